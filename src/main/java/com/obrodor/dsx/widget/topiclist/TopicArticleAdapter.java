/*
 * Turns rows of a topic-article cursor into list items. newView inflates each row and attaches an
 * IdViewHolder built over holderViewIds. bindView parses the current row into a DsxTopicArticle
 * and fills in the topic, content, avatar, author line, counts, like state, up to five tags and
 * the divider. Every clickable view gets that row's article as its tag, and the shared listeners
 * read it back to navigate or to toggle praise. The adapter starts with no cursor, and rows appear
 * only after one is supplied.
 */
package com.obrodor.dsx.widget.topiclist;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.obrodor.dsx.R;
import com.obrodor.dsx.api.ApiUrls;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.DsxTopicArticle;
import com.obrodor.dsx.loader.PraiseHelper;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.AuthClickListener;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.widget.IdViewHolder;
import com.obrodor.dsx.widget.LikeView;
import com.obrodor.dsx.widget.TopicTagView;
import com.obrodor.lib.Logger;
import com.obrodor.lib.collection.ListFactory;
import com.obrodor.lib.serializable.DatabaseParser;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;

import java.util.ArrayList;

public class TopicArticleAdapter extends CursorAdapter {

    /**
     * With value 0, the row at position 0 gets its own background and every other row is white.
     */
    private final int listType;
    /**
     * Shared width budget in pixels for the author name plus the time text: the screen width minus
     * 210 dp.
     */
    private int maxContentWidth = 0;
    /**
     * Ids handed to each row's IdViewHolder. bindView looks views up by these same ids.
     */
    private static final int[] holderViewIds = {R.id.topic_content,R.id.topic_name,R.id.topic_article,R.id.tags_layout,R.id.article_author_avatar, R.id.article_author_name,
            R.id.article_pub_time, R.id.article_comment, R.id.article_good, R.id.bottom_divider, R.id.article_author_avatar_wrap,R.id.like_layout,R.id.like};

    private Context context;
    private LayoutInflater inflater;

    public TopicArticleAdapter(Context context, int listType) {
        // Starts with a null cursor and the auto-requery flag set.
        super(context, null, true);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listType = listType;
        maxContentWidth = ScreenUtil.getScreenWidth() - AndroidUtils.dpToPx(context, 210.0F);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View itemView = inflater.inflate(R.layout.item_list_home_topic, viewGroup, false);
        // bindView casts this tag back to IdViewHolder, so every view it binds must come from
        // newView.
        itemView.setTag(new IdViewHolder(itemView, holderViewIds));
        return itemView;
    }

    @Override
    public void bindView(View itemView, Context context, Cursor cursor) {
        IdViewHolder holder = (IdViewHolder) itemView.getTag();
        // A new article object is made for each bind. Tagging views with it ties the listeners to
        // this row's data.
        DsxTopicArticle article = DatabaseParser.read(cursor, DsxTopicArticle.class);
        int position = cursor.getPosition();

        View topicContent = holder.findView(R.id.topic_content);
        // Both branches set the background because rows are recycled. Without the white reset, a
        // reused first-row view would keep the special background.
        if(position == 0 && listType == 0){
            topicContent.setBackgroundResource(R.drawable.shape_home_first_topic_bg);
        }else {
            topicContent.setBackgroundColor(Color.WHITE);
        }
        TextView topicName = (TextView) holder.findView(R.id.topic_name);
        topicName.setText(article.topic);

        TextView content = (TextView) holder.findView(R.id.topic_article);
        content.setText(AndroidUtils.isEmptyOrNull(article.content) ? context.getString(R.string.topic_article_empty_default) : article.content);

        ImageView authorAvatar = (ImageView) holder.findView(R.id.article_author_avatar);
        String avatarUrl = "";
        // The stored avatar is a path, so the host is prefixed. An empty path leaves avatarUrl
        // empty, which selects the transparent image and also clears any avatar left on a recycled
        // row.
        if (!AndroidUtils.isEmptyOrNull(article.avatar)) {
            avatarUrl = ApiUrls.hostUrl + article.avatar;
        }
        Logger.log("avatarUrl: " + avatarUrl);
        if (AndroidUtils.isEmptyOrNull(avatarUrl)) {
            authorAvatar.setImageResource(R.drawable.dsx_transparent);
        } else {
            ImageLoader.loadImageNoAnimate(avatarUrl, authorAvatar);
        }

        View avatarWrap = holder.findView(R.id.article_author_avatar_wrap);
        avatarWrap.setTag(article);
        avatarWrap.setOnClickListener(authorClickListener);

        TextView authorName = (TextView) holder.findView(R.id.article_author_name);
        authorName.setText(article.name);
        authorName.setTag(article);
        authorName.setOnClickListener(authorClickListener);

        // Limit the author name so that the publish time still fits
        String authorSpliter = " " + context.getString(R.string.topic_list_author_info_dot) + " ";
        String authorInfo = authorSpliter + article.answer_time;
        TextView authorInfoView = (TextView) holder.findView(R.id.article_pub_time);
        // Example: a budget of 500 px and a time text that measures 120.4 px (ceil gives 121) cap
        // the name at 379 px, so the time still fits.
        int authorInfoTextWidth = (int) Math.ceil(authorInfoView.getPaint().measureText(authorInfo));
        authorName.setMaxWidth(maxContentWidth - authorInfoTextWidth);
        authorInfoView.setText(authorInfo);

        TextView comment = (TextView) holder.findView(R.id.article_comment);
        // Counts above 99 show as "99+". A count of zero or below shows the default string. The
        // praise count below follows the same rule.
        if (article.comment_total > 0) {
            if (article.comment_total > 99) {
                comment.setText("99+");
            } else {
                comment.setText(String.valueOf(article.comment_total));
            }
        } else {
            comment.setText(R.string.topic_list_comment_default);
        }
        comment.setOnClickListener(actionClickListener);
        comment.setTag(article);

        TextView good = (TextView) holder.findView(R.id.article_good);
        if (article.praise_total > 0) {
            if (article.praise_total > 99) {
                good.setText("99+");
            } else {
                good.setText(String.valueOf(article.praise_total));
            }
        } else {
            good.setText(R.string.topic_list_good_default);
        }

        LikeView likeView = (LikeView) holder.findView(R.id.like);
        // Set in both directions, since a recycled LikeView keeps its last state. Any value above
        // 0 counts as liked.
        if(article.is_praise > 0){
            likeView.setIsLike(true);
        }else {
            likeView.setIsLike(false);
        }
        View likeLayout = holder.findView(R.id.like_layout);
        likeLayout.setOnClickListener(actionClickListener);
        likeLayout.setTag(article);

        TopicTagView tagsLayout = (TopicTagView) holder.findView(R.id.tags_layout);
        if (article.tags == null) {
            // A null tag list is replaced by an empty one stored on the article, so the loop and
            // setTags always get a list.
            article.tags = ListFactory.create();
        }
        ArrayList<DsxTag> tagNames = ListFactory.create();
        DsxTag tagTitle = null;
        for (int i = 0; i < article.tags.size(); i++) {
            tagTitle = article.tags.get(i);
            tagNames.add(tagTitle);
            // Stops after the fifth tag is added, so an article with 8 tags shows 5 of them.
            if (tagNames.size() >= 5) {
                break;
            }
        }
        tagsLayout.setTags(tagNames);

        View bottomDivider = holder.findView(R.id.bottom_divider);
        // isLast tests the cursor's current row, so only the last item hides its divider.
        if (cursor.isLast()) {
            bottomDivider.setVisibility(View.GONE);
        } else {
            bottomDivider.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Handles comment and like taps. Both read the article from the view tag that bindView set.
     */
    private View.OnClickListener actionClickListener = new AuthClickListener() {
        @Override
        protected void doClick(View v) {
            final int viewId = v.getId();
            final DsxTopicArticle article = (DsxTopicArticle) v.getTag();
            switch (viewId) {
                case R.id.article_comment:

                    AppNavigator.openArticleDetailById(context, article.article_id);

                    break;
                case R.id.like_layout:
                    // Sends 0 when is_praise is exactly 1, and 1 for any other value.
                    final int status = article.is_praise == 1 ? 0 : 1;
                    // Casts the adapter's context to BaseActivity, so the adapter must be built
                    // with a BaseActivity.
                    PraiseHelper.togglePraise(article.topic_id, article.article_id, status, (BaseActivity) context, likeCallback);

                    if(status == 1){
                        // v is like_layout, so the LikeView is searched for inside it. The
                        // animation plays only when the status sent is 1.
                        LikeView likeView = v.findViewById(R.id.like);
                        likeView.animateLike();
                    }
                    break;
            }
        }
    };

    /**
     * Opens the user's own profile or another user's profile when the avatar or author name is
     * tapped.
     */
    private View.OnClickListener authorClickListener = new ThrottledClickListener() {
        @Override
        protected void doClick(View v) {
            int viewId = v.getId();
            switch (viewId){
                case R.id.article_author_avatar_wrap:
                case R.id.article_author_name:
                    DsxTopicArticle article = (DsxTopicArticle) v.getTag();
                    // The own profile opens when the article is flagged as the owner's and someone
                    // is logged in, or when the logged-in user's uuid equals the article's uuid.
                    // Otherwise the other person's page opens with the article's uuid.
                    if((article.is_owner == 1 && UserManager.getInstance().isLoggedIn())||
                            (UserManager.getInstance().getUserInfo() != null && article.uuid.equals(UserManager.getInstance().getUserInfo().uuid))){
                        AppNavigator.openMineProfile(context);
                    }else {
                        AppNavigator.openOtherPerson(context,article.uuid);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passed to togglePraise on each like tap. Neither callback does anything here.
     */
    private PraiseHelper.PraiseListener likeCallback = new PraiseHelper.PraiseListener() {
        @Override
        public void onPraiseChanged(int status, String source) {
            // 赞踩状态改变时的回调
        }

        @Override
        public void onAlreadyPraised(String source) {
        }

    };

}
