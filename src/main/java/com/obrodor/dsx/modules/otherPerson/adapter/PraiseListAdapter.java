/*
 * Shows a list of liked articles in a ListView and handles the like, comment and author taps on
 * each row. Entries of type 0 are cast to DsxUserPraise and bound to the topic item layout through
 * a cached ViewHolder. For any other type, getView returns convertView unchanged. getView stores
 * the row's entity as a view tag, or the article id for the like icon, and the click listeners
 * read those tags back. A like tap goes through PraiseHelper, whose callback updates the matching
 * entry's like flag and count in praises and then refreshes the list.
 */
package com.obrodor.dsx.modules.otherPerson.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.api.ApiUrls;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxMinePraise;
import com.obrodor.dsx.beans.DsxRecommendTag;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.DsxTopicArticle;
import com.obrodor.dsx.beans.DsxUserPraise;
import com.obrodor.dsx.beans.DsxUserPraiseEmpty;
import com.obrodor.dsx.beans.DsxUserRecommendAllTags;
import com.obrodor.dsx.loader.PraiseHelper;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.AuthClickListener;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.widget.LikeView;
import com.obrodor.dsx.widget.TopicTagView;
import com.obrodor.lib.collection.ListFactory;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我点赞的列表adapter
 */

public class PraiseListAdapter extends BaseAdapter {

    /**
     * Rows in display order. getCount, getItem, getItemViewType and getView all index into this
     * list, so every change to it is followed by notifyDataSetChanged.
     */
    private List<DsxMinePraise> praises = new ArrayList<>();
    private List<DsxRecommendTag> recommendTags = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Also cast to BaseActivity when a like is toggled, so the adapter must be built with a
     * BaseActivity.
     */
    private Context context;
    /**
     * Searched by tag in praiseCallback to find the on-screen LikeView to animate.
     */
    private ListView listView;
    private int contentWidth = 0;


    public PraiseListAdapter(Context context, ListView listView) {
        this.listView = listView;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Width budget in pixels for the author name plus the date. For example, a 1080 px screen
        // at density 3 gives 1080 − 630 = 450.
        contentWidth = ScreenUtil.getScreenWidth() - AndroidUtils.dpToPx(context, 210.0F);
    }

    public void clearPraises(){
        this.praises.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * reach the adapter. A null argument throws from addAll.
     */
    public void setPraises(List<DsxMinePraise> praises) {
        this.praises.clear();
        this.praises.addAll(praises);
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void setRecommendTags(List<DsxRecommendTag> recommendTags) {
        this.recommendTags = recommendTags;
    }

    /**
     * Appends one entry at the end. The layout it gets depends on its getType().
     */
    public void addRecommendAllTags( DsxUserRecommendAllTags recommendTags) {
       this.praises.add(recommendTags);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return praises.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the stored entry itself. The casts are assigned back to a DsxMinePraise
        // variable, so they only check that type 0 is a DsxUserPraise and type 1 a
        // DsxUserPraiseEmpty, and throw ClassCastException otherwise.
        DsxMinePraise object = praises.get(position);
        if (object.getType() == 0) {
            object = (DsxUserPraise) object;
        } else  if (object.getType() == 1) {
            object = (DsxUserPraiseEmpty) object;
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps one recycling pool per view type, so every entry's getType() must be 0 or
        // 1.
        return  2;
    }

    @Override
    public int getItemViewType(int position) {
        return praises.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DsxMinePraise object = praises.get(position);
        // Only type 0 is bound. Any other entry gets convertView back exactly as it was passed in.
        if (object.getType() == 0) {
            DsxUserPraise praiseEntity = (DsxUserPraise) object;
            View itemView;
            ViewHolder holder;
            // ListView hands back only views of the same view type, so a recycled view here came
            // from this branch and carries a ViewHolder tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_home_topic,parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            itemView = holder.contentView;
            TextView recommendTopicName = holder.titleView;
            TextView recommendTopicExcerpt = holder.bodyView;
            ImageView recommendTopicAuthorAvatar = holder.avatarView;
            TextView recommendTopicAuthorName = holder.authorNameView;
            View recommendTopicAuthor= holder.authorWrap;
            TextView recommendTopicPubTime = holder.timeView;
            TextView recommendTopicComment = holder.commentCountView;
            TopicTagView recommendTopicTags = holder.tagsView;
            TextView recommendTopicPraiseTotal = holder.praiseCountView;
            View bottomDivider = holder.dividerView;
            LikeView recommendPraiseIcon = holder.likeView;
            View like = holder.likeWrap;

            // The entity rides on both author views as a tag so authorClickListener can open the
            // right profile.
            recommendTopicAuthor.setOnClickListener(authorClickListener);
            recommendTopicAuthorName.setOnClickListener(authorClickListener);
            recommendTopicAuthor.setTag(praiseEntity);
            recommendTopicAuthorName.setTag(praiseEntity);
            // Any positive is_praise shows the icon as liked.
            if (praiseEntity.is_praise > 0) {
                recommendPraiseIcon.setIsLike(true);
            } else {
                recommendPraiseIcon.setIsLike(false);
            }
            like.setOnClickListener(actionClickListener);
            like.setTag(praiseEntity);
            // This article id tag lets praiseCallback find this icon with findViewWithTag.
            recommendPraiseIcon.setTag(praiseEntity.article_id);
            itemView.setBackgroundColor(Color.WHITE);
            recommendTopicName.setText(praiseEntity.topic);
            recommendTopicExcerpt.setText(AndroidUtils.isEmptyOrNull(praiseEntity.content) ? context.getString(R.string.topic_article_empty_default) : praiseEntity.content);
            String authorAvatarUrl = "";
            if (!AndroidUtils.isEmptyOrNull(praiseEntity.avatar)) {
                authorAvatarUrl = ApiUrls.hostUrl + praiseEntity.avatar;
            }
            // With no avatar, the image is reset to a transparent drawable so a recycled row does
            // not keep the previous author's picture.
            if (AndroidUtils.isEmptyOrNull(authorAvatarUrl)) {
                recommendTopicAuthorAvatar.setImageResource(R.drawable.dsx_transparent);
            } else {
                ImageLoader.loadImageNoAnimate(authorAvatarUrl, recommendTopicAuthorAvatar);
            }
            recommendTopicAuthorName.setText(praiseEntity.name);
            final String date = " " + context.getString(R.string.topic_list_author_info_dot) + " " + praiseEntity.answer_time;
            // Measures the date with the time view's own paint and caps the name at the space
            // left. For example, contentWidth 450 and a date measuring 120.3 px give ceil 121 and
            // a name limit of 329 px.
            final int w = (int) Math.ceil(recommendTopicPubTime.getPaint().measureText(date)); //TextView 计算时间的宽度 根据宽度 adjust name max width
            recommendTopicAuthorName.setMaxWidth(contentWidth - w);
            recommendTopicPubTime.setText(date);
            // Counts above 99 show "99+", counts from 1 to 99 show the number, and zero or less
            // shows the default string. For example, 150 gives "99+" and 42 gives "42".
            if (praiseEntity.comment_total > 0) {
                if (praiseEntity.comment_total > 99) {
                    recommendTopicComment.setText("99+");
                } else {
                    recommendTopicComment.setText(String.valueOf(praiseEntity.comment_total));
                }
            } else {
                recommendTopicComment.setText(R.string.topic_list_comment_default);
            }
            // Shares actionClickListener with the like area, and the listener tells the two apart
            // by view id.
            recommendTopicComment.setOnClickListener(actionClickListener);
            recommendTopicComment.setTag(praiseEntity);
            if (praiseEntity.praise_total > 0) {
                if (praiseEntity.praise_total > 99) {
                    recommendTopicPraiseTotal.setText("99+");
                } else {
                    recommendTopicPraiseTotal.setText(String.valueOf(praiseEntity.praise_total));
                }
            } else {
                recommendTopicPraiseTotal.setText(R.string.topic_list_good_default);
            }
            recommendTopicPraiseTotal.setTag(praiseEntity);

            // A null tag list is replaced on the entity itself, so later binds of the same entry
            // see an empty list.
            if (praiseEntity.tags == null) { // tags 为空时先初始化
                praiseEntity.tags = ListFactory.create();
            }
            // 最多显示5个标签
            ArrayList<DsxTag> tagArray = ListFactory.create();
            // Copies tags in order and stops once five are taken. For example, seven tags show the
            // first five.
            for (int i = 0; i < praiseEntity.tags.size(); i++) {
                tagArray.add(praiseEntity.tags.get(i));
                if (tagArray.size() >= 5) {
                    break;
                }
            }
            recommendTopicTags.setTags(tagArray);
            // Only the last row hides its divider. Every other row sets it visible again because
            // recycled views may carry the hidden state.
            if (position == praises.size() - 1) {
                bottomDivider.setVisibility(View.GONE);
            } else {
                bottomDivider.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * The view tag is the entity set in getView, read here as a DsxTopicArticle, so bound
     * DsxUserPraise entries must be DsxTopicArticle instances.
     */
    private View.OnClickListener actionClickListener = new AuthClickListener() {
        @Override
        protected void doClick(View view) {
            final int id = view.getId();
            final DsxTopicArticle entity = (DsxTopicArticle)view.getTag();
            switch (id)
            {
                case R.id.like_layout:
                    // Requests the opposite state: 1 becomes 0, and any other value becomes 1.
                    int isPraise = entity.is_praise == 1 ? 0 : 1;
                    // The outcome arrives in praiseCallback with the new state and the article id.
                    PraiseHelper.togglePraise(entity.topic_id, entity.article_id, isPraise, (BaseActivity) context, praiseCallback);
                    break;
                case R.id.article_comment:
                    AppNavigator.openArticleDetailById(context, entity.article_id);
                    break;
            }
        }
    };

    private PraiseHelper.PraiseListener praiseCallback = new PraiseHelper.PraiseListener() {
        @Override
        public void onPraiseChanged(int isPraise, String articleId) {
            // Finds the first type-0 entry with the given article id, applies the new state, moves
            // praise_total by one, refreshes the list and stops.
            for (DsxMinePraise object : praises) {
                if (object.getType() == 0) {
                    DsxTopicArticle entity = (DsxTopicArticle) object;
                    if (entity.article_id.equals(articleId)) {
                        entity.is_praise = isPraise;
                        if (isPraise == 0) {
                            entity.is_praise = 0;
                            entity.praise_total--;
                        } else {
                            // Returns null when the row is off screen. In that case only the data
                            // changes and no animation plays.
                            LikeView likeView = (LikeView) listView.findViewWithTag(articleId);
                            entity.is_praise = 1;
                            if (likeView != null) {
                                likeView.animateLike();
                            }
                            // For example, praise_total 99 becomes 100, which getView then shows
                            // as "99+".
                            entity.praise_total++;
                        }
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        @Override
        public void onAlreadyPraised(String articleId) {

        }
    };

    private View.OnClickListener authorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.article_author_avatar_wrap:
                case R.id.article_author_name:
                    DsxTopicArticle entity = (DsxTopicArticle) v.getTag();
                    // Opens the user's own profile only when the entry has is_owner 1 and someone
                    // is logged in. Otherwise it opens the other person's profile by uuid.
                    if (entity.is_owner == 1 && UserManager.getInstance().isLoggedIn()) {
                        AppNavigator.openMineProfile(context);
                    } else {
                        AppNavigator.openOtherPerson(context, entity.uuid);
                    }
                    break;
            }
        }
    };


    /**
     * Caches the child views once per inflated row so rebinding skips repeated findViewById calls.
     */
    public class ViewHolder {
        View contentView;
        TextView titleView;
        TextView bodyView;
        ImageView avatarView;
        TextView authorNameView;
        View authorWrap;
        TextView timeView;
        TextView commentCountView;
        TopicTagView tagsView;
        TextView praiseCountView;
        View dividerView;
        LikeView likeView;
        View likeWrap;

        public ViewHolder(View contentView) {
            // This is the topic_content child, not the row root, and getView paints it white.
            this.contentView = contentView.findViewById(R.id.topic_content);
            this.titleView = (TextView) contentView.findViewById(R.id.topic_name);
            this.bodyView = (TextView) contentView.findViewById(R.id.topic_article);
            this.avatarView = (ImageView) contentView.findViewById(R.id.article_author_avatar);
            this.authorNameView = (TextView) contentView.findViewById(R.id.article_author_name);
            this.authorWrap = contentView.findViewById(R.id.article_author_avatar_wrap);
            this.timeView = (TextView) contentView.findViewById(R.id.article_pub_time);
            this.commentCountView = (TextView) contentView.findViewById(R.id.article_comment);
            this.tagsView =  (TopicTagView) contentView.findViewById(R.id.tags_layout);
            this.praiseCountView = (TextView)contentView.findViewById(R.id.article_good);
            this.dividerView = contentView.findViewById(R.id.bottom_divider);
            this.likeView = (LikeView) contentView.findViewById(R.id.like);
            this.likeWrap = contentView.findViewById(R.id.like_layout);
        }
    }

}
