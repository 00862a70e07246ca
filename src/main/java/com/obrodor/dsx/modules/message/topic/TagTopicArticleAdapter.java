/*
 * Shows rows from a database cursor as list items with an article's text, the author's avatar and
 * name, the publish time and at most five tags. newView inflates the item layout once and caches
 * its child views in an IdViewHolder. bindView then parses the current cursor row into a
 * DsxMsgNewTagTopicArticle and fills those views from it. The parsed item is also stored as the
 * tag of the avatar wrapper and the name view, so the shared click listener can read the author's
 * uuid and open either the signed-in user's own profile or another person's page.
 */
package com.obrodor.dsx.modules.message.topic;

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
import com.obrodor.dsx.beans.DsxMsgNewTagTopicArticle;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.widget.IdViewHolder;
import com.obrodor.dsx.widget.TopicTagView;
import com.obrodor.lib.Logger;
import com.obrodor.lib.collection.ListFactory;
import com.obrodor.lib.serializable.DatabaseParser;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;

import java.util.ArrayList;

public class TagTopicArticleAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Views the holder caches for each row; bindView can only look up ids listed here.
     */
    private static final int[] tagItemIds = {
            R.id.new_topic_content,
            R.id.new_topic_article,
            R.id.new_tags_layout,
            R.id.article_author_avatar,
            R.id.article_author_name,
            R.id.article_pub_time,
            R.id.bottom_divider,
            R.id.article_author_avatar_wrap,
    };
    /**
     * Screen width less 210dp, computed once; for example a 1080px screen at density 3 gives 1080
     * - 630 = 450px.
     */
    private int maxTextWidth = 0;

    public TagTopicArticleAdapter(Context context) {
        // The adapter starts with no cursor and shows nothing until one is swapped in; true asks
        // CursorAdapter to requery when the data changes.
        super(context, null, true);
        this.context = context;
        inflater = LayoutInflater.from(context);
        maxTextWidth = ScreenUtil.getScreenWidth() - AndroidUtils.dpToPx(context, 210.0F);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_list_topic_new, parent, false);
        // The holder rides on the view's tag, so recycled rows reuse the cached lookups instead of
        // searching the layout again.
        view.setTag(new IdViewHolder(view, tagItemIds));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        IdViewHolder viewHolder = (IdViewHolder) view.getTag();
        // CursorAdapter has already moved the cursor to this row's position, so the row is read as
        // it stands.
        DsxMsgNewTagTopicArticle item = DatabaseParser.read(cursor, DsxMsgNewTagTopicArticle.class);
        //文章内容
        TextView tvArticle = (TextView) viewHolder.findView(R.id.new_topic_article);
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
        // The tag is set on every bind because a recycled view still carries the item of the row
        // it last showed.
        avatarWrap.setTag(item);
        avatarWrap.setOnClickListener(authorClickListener);
        TextView tvAuthorName = (TextView) viewHolder.findView(R.id.article_author_name);
        tvAuthorName.setText(item.name);
        tvAuthorName.setTag(item);
        tvAuthorName.setOnClickListener(authorClickListener);
        //发布时间
        TextView tvPublishDate = (TextView) viewHolder.findView(R.id.article_pub_time);
        tvPublishDate.setText(item.time);

        //标签集合
        TopicTagView ttvTags = (TopicTagView) viewHolder.findView(R.id.new_tags_layout);
        // A null tag list becomes an empty one so the loop below can run; this changes only the
        // freshly parsed item.
        if (item.tags == null) {
            item.tags = ListFactory.create();
        }
        // Copies tags in order and stops after five, so a row with 7 tags shows the first 5.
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
        // The last row has no divider; both branches are needed because recycled views keep their
        // old visibility.
        if (cursor.isLast()) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击跳转到作者的主页
     */
    private View.OnClickListener authorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // The listener is shared, so the view id decides whether the click is handled; other
            // views are ignored.
            if (viewId == R.id.article_author_avatar_wrap || viewId == R.id.article_author_name) {
                DsxMsgNewTagTopicArticle targetArticle = (DsxMsgNewTagTopicArticle) v.getTag();
                // The own-profile page opens only when a user is signed in, their info is loaded
                // and the uuid matches; in every other case, including signed out, the
                // other-person page opens.
                if (UserManager.getInstance().isLoggedIn() && UserManager.getInstance().getUserInfo() != null && targetArticle.uuid.equals(UserManager.getInstance().getUserInfo().uuid)) {
                    AppNavigator.openMineProfile(context);
                } else {
                    AppNavigator.openOtherPerson(context, targetArticle.uuid);
                }
            }
        }
    };


}
