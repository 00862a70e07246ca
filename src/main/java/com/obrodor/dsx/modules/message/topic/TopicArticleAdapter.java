/*
 * Shows rows from a database cursor as list items with the topic name, article text, author avatar
 * and name, publish time, comment and like counts, a like state and at most five tags. newView
 * inflates the layout and caches its views in an IdViewHolder; bindView parses each row into a
 * DsxMsgNewTopicArticle and fills the row. The parsed item is stored as a tag on the clickable
 * views, so the listeners can read ids from it. A like click sends the toggle through
 * PraiseHelper. The answer comes back in praiseCallback, which writes the new state into the
 * NewTag rows; the list then gets the new state when those rows are bound again.
 */
package com.obrodor.dsx.modules.message.topic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.obrodor.dsx.R;
import com.obrodor.dsx.api.ApiUrls;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxMsgNewTopicArticle;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.dsx.loader.PraiseHelper;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.AuthClickListener;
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

    private LayoutInflater inflater;
    private Context context;
    /**
     * Views the holder caches for each row; bindView can only look up ids listed here.
     */
    private static final int[] topicItemIds = {
            R.id.topic_content,
            R.id.topic_name,
            R.id.topic_article,
            R.id.tags_layout,
            R.id.article_author_avatar,
            R.id.article_author_name,
            R.id.article_pub_time,
            R.id.article_comment,
            R.id.article_good,
            R.id.bottom_divider,
            R.id.article_author_avatar_wrap,
            R.id.like_layout,
            R.id.like,
    };

    /**
     * Width shared by the author name and the publish time, screen width less 210dp; bindView
     * gives the name whatever the time text leaves over.
     */
    private int maxTextWidth = 0;

    public TopicArticleAdapter(Context context) {
        // The adapter starts with no cursor and shows nothing until one is swapped in; true asks
        // CursorAdapter to requery when the data changes.
        super(context, null, true);
        this.context = context;
        inflater = LayoutInflater.from(context);
        maxTextWidth = ScreenUtil.getScreenWidth() - AndroidUtils.dpToPx(context, 210.0F);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_list_tag_new, parent, false);
        // The holder rides on the view's tag, so recycled rows reuse the cached lookups.
        view.setTag(new IdViewHolder(view, topicItemIds));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        IdViewHolder viewHolder = (IdViewHolder) view.getTag();
        // CursorAdapter has already moved the cursor to this row, so the item reflects the row
        // being bound.
        DsxMsgNewTopicArticle item = DatabaseParser.read(cursor, DsxMsgNewTopicArticle.class);
        //标签话题
        TextView tvTopicName = (TextView) viewHolder.findView(R.id.topic_name);
        tvTopicName.setText(item.topic);

        //文章内容
        TextView tvArticle = (TextView) viewHolder.findView(R.id.topic_article);
        // Null or empty content falls back to a default string so the text area is never blank.
        tvArticle.setText(AndroidUtils.isEmptyOrNull(item.content) ? context.getString(R.string.topic_article_empty_default) : item.content);

        //展示头像
        ImageView ivAuthorAvatar = (ImageView) viewHolder.findView(R.id.article_author_avatar);
        // A stored avatar path is relative and gets the API host prefixed; an empty path leaves
        // the URL empty.
        String avatar = "";
        if (!AndroidUtils.isEmptyOrNull(item.avatar)) {
            avatar = ApiUrls.hostUrl + item.avatar;
        }
        Logger.log("avatarUrl: " + avatar);
        // Recycled rows must be reset explicitly, or the previous row's avatar would stay visible.
        if (AndroidUtils.isEmptyOrNull(avatar)) {
            ivAuthorAvatar.setImageResource(R.drawable.dsx_transparent);
        } else {
            ImageLoader.loadImageNoAnimate(avatar, ivAuthorAvatar);
        }
        //头像和昵称
        View avatarWrap = viewHolder.findView(R.id.article_author_avatar_wrap);
        // Tags are set on every bind because recycled views still carry the item of the row they
        // last showed.
        avatarWrap.setTag(item);
        avatarWrap.setOnClickListener(authorClickListener);
        TextView tvAuthorName = (TextView) viewHolder.findView(R.id.article_author_name);
        tvAuthorName.setText(item.name);
        tvAuthorName.setTag(item);
        tvAuthorName.setOnClickListener(authorClickListener);
        //发布时间
        String publishDateText = " " + context.getString(R.string.topic_list_author_info_dot) + " " + item.time;
        TextView tvPublishDate = (TextView) viewHolder.findView(R.id.article_pub_time);
        // The time text is measured in pixels with the view's own paint and rounded up, and the
        // name may use only the rest. For example, 450px available and 120px of time text cap the
        // name at 330px.
        int timeTextWidth = (int) Math.ceil(tvPublishDate.getPaint().measureText(publishDateText));
        tvAuthorName.setMaxWidth(maxTextWidth - timeTextWidth);
        tvPublishDate.setText(publishDateText);
        //评论数
        TextView tvComment = (TextView) viewHolder.findView(R.id.article_comment);
        // Counts above 99 show as "99+", counts from 1 to 99 as the number, and zero or less as a
        // default string; 150 shows "99+" and 42 shows "42".
        if (item.comment_total > 0) {
            if (item.comment_total > 99) {
                tvComment.setText("99+");
            } else {
                tvComment.setText(String.valueOf(item.comment_total));
            }
        } else {
            tvComment.setText(R.string.topic_list_comment_default);
        }
        tvComment.setOnClickListener(commentLikeClickListener);
        tvComment.setTag(item);
        //赞数
        TextView tvGood = (TextView) viewHolder.findView(R.id.article_good);
        if (item.praise_total > 0) {
            if (item.praise_total > 99) {
                tvGood.setText("99+");
            } else {
                tvGood.setText(String.valueOf(item.praise_total));
            }
        } else {
            tvGood.setText(R.string.topic_list_good_default);
        }
        LikeView likeView = (LikeView) viewHolder.findView(R.id.like);
        // Any positive is_praise counts as liked.
        if (item.is_praise > 0) {
            likeView.setIsLike(true);
        } else {
            likeView.setIsLike(false);
        }
        View praiseView = viewHolder.findView(R.id.like_layout);
        praiseView.setOnClickListener(commentLikeClickListener);
        praiseView.setTag(item);

        //标签集合
        TopicTagView ttvTags = (TopicTagView) viewHolder.findView(R.id.tags_layout);
        if (item.tags == null) {
            item.tags = ListFactory.create();
        }
        ArrayList<DsxTag> tags = ListFactory.create();
        for(int i=0; i<item.tags.size(); i++){
            tags.add(item.tags.get(i));
            if(tags.size() >= 5){
                break;
            }
        }
        ttvTags.setTags(tags);
        //底部间隔线
        View divider = viewHolder.findView(R.id.bottom_divider);
        if (cursor.isLast()) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener serves both the comment count and the like area and tells them apart by view
     * id; the row's item comes from the view tag.
     */
    private View.OnClickListener commentLikeClickListener = new AuthClickListener() {
        @Override
        protected void doClick(View v) {
            int viewId = v.getId();
            DsxMsgNewTopicArticle targetArticle = (DsxMsgNewTopicArticle) v.getTag();
            if (viewId == R.id.article_comment) {
                //评论
                AppNavigator.openArticleDetailById(context, targetArticle.article_id);
            } else if (viewId == R.id.like_layout) {
                //点赞
                int is_praise = targetArticle.is_praise == 1 ? 0 : 1;
                // The context is cast to BaseActivity, so this adapter must be built with a
                // BaseActivity or a like click throws ClassCastException. The result arrives in
                // praiseCallback.
                PraiseHelper.togglePraise(targetArticle.topic_id, targetArticle.article_id, is_praise, (BaseActivity) context, praiseCallback);
                // The like animation plays at once, before any answer, and only when liking, not
                // when unliking.
                if (is_praise == 1) {
                    // The heart is looked up inside the clicked like_layout, the view that was
                    // clicked in this row.
                    View likeView = v.findViewById(R.id.like);
                    ((LikeView) likeView).animateLike();
                }
            }
        }
    };

    /**
     * 点击跳转到作者的主页
     */
    private View.OnClickListener authorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // The listener is shared, so the view id decides whether the click is handled.
            if (viewId == R.id.article_author_avatar_wrap || viewId == R.id.article_author_name) {
                DsxMsgNewTopicArticle targetArticle = (DsxMsgNewTopicArticle) v.getTag();
                // The own-profile page opens only when a user is signed in, their info is loaded
                // and the uuid matches; otherwise the other-person page opens.
                if (UserManager.getInstance().isLoggedIn() && UserManager.getInstance().getUserInfo() != null && targetArticle.uuid.equals(UserManager.getInstance().getUserInfo().uuid)) {
                    AppNavigator.openMineProfile(context);
                } else {
                    AppNavigator.openOtherPerson(context, targetArticle.uuid);
                }
            }
        }
    };

    /**
     * PraiseHelper updates the home tables only, so the answer is written into the NewTag rows
     * that this list shows: their loader reloads and the rows are bound again with it.
     */
    private PraiseHelper.PraiseListener praiseCallback = new PraiseHelper.PraiseListener() {
        @Override
        public void onPraiseChanged(int status, String articleId) {
            // Reads the current NewTag row for the article so the count can be adjusted from its
            // stored value.
            Cursor cursor = context.getContentResolver().query(DsxContract.NewTag.CONTENT_URI, null, "article_id = ?", new String[]{articleId}, null);
            if (cursor.moveToFirst()) {
                DsxMsgNewTopicArticle article = DatabaseParser.read(cursor, DsxMsgNewTopicArticle.class);
                ContentValues values = new ContentValues();
                values.put("is_praise", status == 1 ? 1 : 0);
                // The count moves by one in the direction of the new state and never goes below
                // zero. For example, 5 becomes 6 on like, and 0 stays 0 on unlike.
                values.put("praise_total", Math.max(0, article.praise_total + (status == 1 ? 1 : -1)));
                context.getContentResolver().update(DsxContract.NewTag.CONTENT_URI, values, "article_id = ?", new String[]{articleId});
            }
            // The cursor is closed whether or not a matching row was found.
            cursor.close();
        }

        @Override
        public void onAlreadyPraised(String articleId) {
            // Only the flag is set here; the stored count is left as it is.
            ContentValues values = new ContentValues();
            values.put("is_praise", 1);
            context.getContentResolver().update(DsxContract.NewTag.CONTENT_URI, values, "article_id = ?", new String[]{articleId});
        }
    };
}
