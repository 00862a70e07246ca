/*
 * Fills topic-article rows with the topic name, content text, author avatar and name, publish
 * time, comment and like counts, a like toggle and up to five tags. getView reuses convertView and
 * its IdViewHolder, then bindItem writes every field so nothing stale survives recycling, and
 * stores the item as a tag on each clickable view. Like and comment clicks go through
 * actionClickListener. A like calls PraiseHelper.togglePraise, whose praiseCallback edits the
 * matching item and calls notifyDataSetChanged to redraw. Avatar and name clicks open either the
 * user's own profile or another person's.
 */
package com.obrodor.dsx.modules.mine.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.loader.PraiseHelper;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTopicArticle;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.api.ApiUrls;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.AuthClickListener;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.widget.IdViewHolder;
import com.obrodor.dsx.widget.LikeView;
import com.obrodor.dsx.widget.TopicTagView;
import com.obrodor.lib.Logger;
import com.obrodor.lib.collection.ListFactory;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;
import com.obrodor.lib.widget.BaseListAdapter;

import java.util.ArrayList;

/**
 * 话题 文章列表适配器
 */
public class TopicArticleAdapter extends BaseListAdapter<DsxTopicArticle> {

    private static final int[] itemViewIds = {R.id.topic_content, R.id.topic_name, R.id.topic_article, R.id.tags_layout,
            R.id.article_author_avatar, R.id.article_author_name, R.id.article_pub_time, R.id.article_comment,
            R.id.article_good, R.id.bottom_divider, R.id.article_author_avatar_wrap, R.id.like_layout, R.id.like};

    /**
     * Shared width budget for the author name plus the publish-time text, set once from the screen
     * width.
     */
    private int nameMaxWidth = 0;

    public TopicArticleAdapter(Context context) {
        super(context);
        // Example: on a 1080px-wide screen where 210dp comes to 630px, this is 450px.
        nameMaxWidth = ScreenUtil.getScreenWidth() - AndroidUtils.dpToPx(context, 210.0F);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IdViewHolder holder;
        // A new row is inflated only when there is no view to recycle; otherwise the holder saved
        // in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_home_topic, parent, false);
            holder = new IdViewHolder(convertView, itemViewIds);
            convertView.setTag(holder);
        } else {
            holder = (IdViewHolder) convertView.getTag();
        }
        bindItem(position, holder);
        return convertView;
    }

    private void bindItem(int position, IdViewHolder holder) {
        final DsxTopicArticle item = getItem(position);
        // Reset on every bind so a recycled row always starts from a white background.
        holder.findView(R.id.topic_content).setBackgroundColor(Color.WHITE);
        ((TextView) holder.findView(R.id.topic_name)).setText(item.topic);
        ((TextView) holder.findView(R.id.topic_article)).setText(AndroidUtils.isEmptyOrNull(item.content) ? context.getString(R.string.topic_article_empty_default) : item.content);

        ImageView avatarView = (ImageView) holder.findView(R.id.article_author_avatar);
        // A non-empty avatar is appended to ApiUrls.hostUrl; an empty or null avatar yields an
        // empty url.
        String url = AndroidUtils.isEmptyOrNull(item.avatar) ? "" : ApiUrls.hostUrl + item.avatar;
        Logger.log("avatarUrl: " + url);
        if (AndroidUtils.isEmptyOrNull(url)) {
            // The transparent placeholder replaces whatever image a recycled row still showed.
            avatarView.setImageResource(R.drawable.dsx_transparent);
        } else {
            ImageLoader.loadImageNoAnimate(url, avatarView);
        }
        View avatarContainerView = holder.findView(R.id.article_author_avatar_wrap);
        avatarContainerView.setTag(item);
        avatarContainerView.setOnClickListener(authorClickListener);

        TextView authorName = (TextView) holder.findView(R.id.article_author_name);
        authorName.setText(item.name);
        authorName.setTag(item);
        authorName.setOnClickListener(authorClickListener);

        String author = " " + context.getString(R.string.topic_list_author_info_dot) + " " + item.answer_time;
        TextView authorView = (TextView) holder.findView(R.id.article_pub_time);
        int targetWidth = (int) Math.ceil(authorView.getPaint().measureText(author));
        // The name gets what is left after the time text: with nameMaxWidth at 450px and a 120px
        // time string, the name may use at most 330px while the time keeps its full width.
        authorName.setMaxWidth(nameMaxWidth - targetWidth);
        authorView.setText(author);

        TextView articleCommentView = (TextView) holder.findView(R.id.article_comment);
        // Zero or less shows the default label, 1 to 99 shows the exact number, and anything above
        // 99 is capped, so 150 shows "99+".
        if (item.comment_total > 0) {
            if (item.comment_total > 99) {
                articleCommentView.setText("99+");
            } else {
                articleCommentView.setText(String.valueOf(item.comment_total));
            }
        } else {
            articleCommentView.setText(R.string.topic_list_comment_default);
        }
        // The comment count opens the article detail through actionClickListener, which reads the
        // item from this tag.
        articleCommentView.setOnClickListener(actionClickListener);
        articleCommentView.setTag(item);

        TextView articleLikeView = (TextView) holder.findView(R.id.article_good);
        // Same capping as the comment count, applied to praise_total.
        if (item.praise_total > 0) {
            if (item.praise_total > 99) {
                articleLikeView.setText("99+");
            } else {
                articleLikeView.setText(String.valueOf(item.praise_total));
            }
        } else {
            articleLikeView.setText(R.string.topic_list_good_default);
        }

        LikeView likeView = (LikeView) holder.findView(R.id.like);
        // Any positive is_praise shows the liked state.
        if (item.is_praise > 0) {
            likeView.setIsLike(true);
        } else {
            likeView.setIsLike(false);
        }
        View likeLayout = holder.findView(R.id.like_layout);
        likeLayout.setOnClickListener(actionClickListener);
        likeLayout.setTag(item);

        TopicTagView tagView = (TopicTagView) holder.findView(R.id.tags_layout);
        // A null tag list is replaced on the item itself, so later binds find a list.
        if (item.tags == null) {
            item.tags = ListFactory.create();
        }
        // show at most 5 tags
        ArrayList allTags = ListFactory.create();
        // Copies tags in order and stops once five are taken: seven tags yield the first five, and
        // two yield both.
        for (int i = 0; i < item.tags.size(); i++) {
            allTags.add(item.tags.get(i));
            if (allTags.size() >= 5) {
                break;
            }
        }
        tagView.setTags(allTags);

        View bottomDivider = holder.findView(R.id.bottom_divider);
        // The last row hides its divider; every other row sets it visible again because a recycled
        // view may still carry the hidden state.
        if (position == getCount() - 1) {
            bottomDivider.setVisibility(View.GONE);
        } else {
            bottomDivider.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener actionClickListener = new AuthClickListener() {
        @Override
        protected void doClick(View v) {
            int id = v.getId();
            DsxTopicArticle item = (DsxTopicArticle) v.getTag();
            switch (id) {
                case R.id.like_layout:
                    // Flips the state: is_praise 1 sends action 0, and any other value sends
                    // action 1.
                    int action = item.is_praise == 1 ? 0 : 1;
                    PraiseHelper.togglePraise(item.topic_id, item.article_id, action, (BaseActivity) context, praiseCallback);
                    if (action == 1) {
                        // The animation plays right away when liking, before praiseCallback
                        // reports back; the LikeView must sit inside like_layout for this lookup
                        // to find it.
                        LikeView likeView = (LikeView) v.findViewById(R.id.like);
                        likeView.animateLike();
                    }
                    break;
                case R.id.article_comment:
                    AppNavigator.openArticleDetailById(context, item.article_id);
                    break;
            }
        }
    };

    private PraiseHelper.PraiseListener praiseCallback = new PraiseHelper.PraiseListener() {
        @Override
        public void onPraiseChanged(int action, String articleId) {
            // Updates only the first item whose article_id matches, moving is_praise and
            // praise_total together, so liking an article with 12 likes shows 13.
            for (int i = 0; i < getCount(); i++) {
                DsxTopicArticle articleInList = getItem(i);
                if (articleInList != null && articleInList.article_id.equals(articleId)) {
                    if (action == 1) {
                        articleInList.is_praise = 1;
                        articleInList.praise_total++;
                    } else {
                        articleInList.is_praise = 0;
                        articleInList.praise_total--;
                    }
                    break;
                }
            }
            // The redraw runs even when no item matched.
            notifyDataSetChanged();
        }

        @Override
        public void onAlreadyPraised(String articleId) {
            for (int i = 0; i < getCount(); i++) {
                DsxTopicArticle articleInList = getItem(i);
                if (articleInList != null && articleInList.article_id.equals(articleId)) {
                    // Only the flag changes here; praise_total is left as it was.
                    articleInList.is_praise = 1;
                    break;
                }
            }
            notifyDataSetChanged();
        }
    };

    private View.OnClickListener authorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.article_author_avatar_wrap:
                case R.id.article_author_name:
                    DsxTopicArticle topic = (DsxTopicArticle) v.getTag();
                    // Opens the own profile only when the author is marked as owner and a user is
                    // logged in; otherwise the author's uuid opens their person page.
                    if ((topic.is_owner == 1) && UserManager.getInstance().isLoggedIn()) {
                        AppNavigator.openMineProfile(context);
                    } else {
                        AppNavigator.openOtherPerson(context, topic.uuid);
                    }
                    break;

            }
        }
    };


}
