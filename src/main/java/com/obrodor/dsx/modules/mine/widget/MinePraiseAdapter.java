/*
 * ListView adapter for a mixed list of DsxMinePraise entries, where getType picks the row kind: 0
 * is a praised article, 1 is an empty-state placeholder, and 2 is a horizontal strip of
 * recommended tags. Row holders live in the view tags, and click listeners read the row's bean
 * back from the tag of the clicked view. A like tap goes through PraiseHelper.togglePraise.
 * praiseCallback then updates the matching article in place, animates its LikeView if that row is
 * on screen, and notifies the optional PraiseListener. The recommended tags are held apart from
 * the rows and handed to every type 2 row when it is bound.
 */
package com.obrodor.dsx.modules.mine.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.api.ApiUrls;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxMinePraise;
import com.obrodor.dsx.beans.DsxRecommendTag;
import com.obrodor.dsx.beans.DsxRecommendTopic;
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
import com.obrodor.lib.Logger;
import com.obrodor.lib.collection.ListFactory;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class MinePraiseAdapter extends BaseAdapter {
    private Context context;
    private List<DsxMinePraise> praises = new ArrayList<>();
    private List<DsxRecommendTag> recommendTags = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Used only to find an on-screen LikeView by its article id tag when a praise is added.
     */
    private ListView listView;
    private PraiseListener praiseListener;
    /**
     * The width available to the author name and the time text together: screen width minus 210dp.
     */
    private int maxTextWidth = 0;

    public MinePraiseAdapter(Context context, ListView listView) {
        this.listView = listView;
        this.context = context;
        inflater = LayoutInflater.from(context);
        maxTextWidth = ScreenUtil.getScreenWidth() - AndroidUtils.dpToPx(context, 210.0F);
    }

    /**
     * Empties only the rows. recommendTags is kept.
     */
    public void clear() {
        praises.clear();
        notifyDataSetChanged();
    }

    public void setPraiseListener(PraiseListener praiseListener) {
        this.praiseListener = praiseListener;
    }

    /**
     * Copies the entries into the adapter's own list and refreshes.
     */
    public void setPraises(List<DsxMinePraise> others) {
        praises.clear();
        praises.addAll(others);
        notifyDataSetChanged();
    }

    /**
     * Stores the reference without notifying. The tags appear the next time a type 2 row is bound.
     */
    public void setRecommendTags(List<DsxRecommendTag> tags) {
        recommendTags = tags;
    }

    public void addPraise(DsxMinePraise other) {
        praises.add(other);
        notifyDataSetChanged();
    }

    /**
     * The recommend-tags entry is stored as an ordinary row, which getType marks as type 2.
     */
    public void addRecommendTags(DsxUserRecommendAllTags recommendAllTags) {
        praises.add(recommendAllTags);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return praises.size();
    }

    @Override
    public Object getItem(int i) {
        // The casts do not change the returned reference. They only check the entry's class
        // against its type code.
        DsxMinePraise praise = praises.get(i);
        if (praise.getType() == 0) {
            praise = (DsxUserPraise) praise;
        } else if (praise.getType() == 1) {
            praise = (DsxUserPraiseEmpty) praise;
        } else if (praise.getType() == 2) {
            praise = (DsxUserRecommendAllTags) praise;
        }
        return praise;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The entry type doubles as the view type, so it must stay within 0 to 2 to match
     * getViewTypeCount. ListView requires view types below that count.
     */
    @Override
    public int getItemViewType(int position) {
        return praises.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DsxMinePraise minePraise = praises.get(i);
        if (minePraise.getType() == 1) {
            if (view == null) {
                view = inflater.inflate(R.layout.view_mine_praise_empty, viewGroup, false);
                // The holder is created only when a view is inflated, so the container is sized
                // once per view.
                view.setTag(new EmptyPraiseHolder(view));
            }
            EmptyPraiseHolder emptyPraiseHolder = (EmptyPraiseHolder) view.getTag();
            ImageLoader.loadResourceRoundedImage(R.drawable.empty_praise, emptyPraiseHolder.image, 1);
        } else if (minePraise.getType() == 2) {
            DsxUserRecommendAllTags recommendAllTags = (DsxUserRecommendAllTags) minePraise;
            if (view == null) {
                view = inflater.inflate(R.layout.view_mine_recommend_tags, viewGroup, false);
                view.setTag(new RecommendTagsHolder(view));
            }
            RecommendTagsHolder recommendTagsHolder = (RecommendTagsHolder) view.getTag();
            RecyclerView recyclerView = recommendTagsHolder.tagList;
            // A new tag adapter and a new horizontal layout manager are attached on every bind,
            // recycled view or not. The adapter then receives the current recommendTags.
            RecommendTagAdapter recyclerViewAdapter = new RecommendTagAdapter(context);
            recyclerViewAdapter.setClickListener(new TagSelectListener() {
                @Override
                public void onTagSelected(DsxRecommendTag tag) {
                    onRecommendTagClick(tag);
                }
            });
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(recyclerViewAdapter);
            recyclerViewAdapter.setTags(recommendTags);
        } else {
            // An entry whose type is not 0, 1 or 2 leaves the passed view as it is.
            if (minePraise.getType() == 0) {
                DsxUserPraise item = (DsxUserPraise) minePraise;
                TopicHolder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.item_list_home_topic, viewGroup, false);

                    holder = new TopicHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (TopicHolder) view.getTag();
                }
                View topicContent = holder.topicContent;
                TextView topicName = holder.topicName;
                TextView topicArticle = holder.topicArticle;
                ImageView authorAvatar = holder.authorAvatar;
                TextView authorName = holder.authorName;
                View authorAvatarWrap = holder.authorAvatarWrap;
                TextView pubTime = holder.pubTime;
                TextView commentView = holder.commentView;
                TopicTagView tagsLayout = holder.tagsLayout;
                TextView goodView = holder.goodView;
                View bottomDivider = holder.bottomDivider;
                LikeView likeView = holder.likeView;
                View likeLayout = holder.likeLayout;
                // The author listeners are shared. They read the article from the tag set below.
                authorAvatarWrap.setOnClickListener(authorClickListener);
                authorName.setOnClickListener(authorClickListener);
                authorAvatarWrap.setTag(item);
                authorName.setTag(item);
                // Any positive is_praise counts as liked.
                if (item.is_praise > 0) {
                    likeView.setIsLike(true);
                } else {
                    likeView.setIsLike(false);
                }

                likeLayout.setOnClickListener(actionClickListener);
                likeLayout.setTag(item);
                // Tagging the LikeView with the article id lets praiseCallback find it through
                // listView.findViewWithTag.
                likeView.setTag(item.article_id);
                topicContent.setBackgroundColor(Color.WHITE);
                topicName.setText(item.topic);
                String content = item.content;
                if (AndroidUtils.isEmptyOrNull(content)) {
                    content = context.getString(R.string.topic_article_empty_default);
                }
                topicArticle.setText(content);
                // The relative avatar path is prefixed with the API host. An empty path stays
                // empty and shows a transparent image.
                String avatar = "";
                if (!AndroidUtils.isEmptyOrNull(item.avatar)) {
                    avatar = ApiUrls.hostUrl + item.avatar;
                }
                Logger.debug("avatarUrl: " + avatar);
                if (AndroidUtils.isEmptyOrNull(avatar)) {
                    authorAvatar.setImageResource(R.drawable.dsx_transparent);
                } else {
                    ImageLoader.loadImageNoAnimate(avatar, authorAvatar);
                }
                authorName.setText(item.name);
                String dot = " " + context.getString(R.string.topic_list_author_info_dot) + " ";
                String timeInfo = dot + item.answer_time;
                // The name gets whatever width the time text leaves. With a 1080px screen at
                // density 3 the budget is 1080 - 630 = 450px, so a time text measuring 150px caps
                // the name at 300px.
                int textWidth = (int) Math.ceil(pubTime.getPaint().measureText(timeInfo));
                authorName.setMaxWidth(maxTextWidth - textWidth);
                pubTime.setText(timeInfo);

                // Counts above 99 show as "99+": 150 shows "99+" and 42 shows "42". Zero or less
                // shows the default string.
                if (item.comment_total > 0) {
                    if (item.comment_total > 99) {
                        commentView.setText("99+");
                    } else {
                        commentView.setText(String.valueOf(item.comment_total));
                    }
                } else {
                    commentView.setText(R.string.topic_list_comment_default);
                }
                commentView.setOnClickListener(actionClickListener);
                commentView.setTag(item);

                if (item.praise_total > 0) {
                    if (item.praise_total > 99) {
                        goodView.setText("99+");
                    } else {
                        goodView.setText(String.valueOf(item.praise_total));
                    }
                } else {
                    goodView.setText(R.string.topic_list_good_default);
                }
                goodView.setTag(item);

                // Replacing a null list lets the copy loop below run on an empty list.
                if (item.tags == null) {
                    item.tags = ListFactory.create();
                }
                // 最多展示5个标签
                List<com.obrodor.dsx.beans.DsxTag> tags = ListFactory.create();
                // The loop stops right after the fifth tag is added, so an article with 7 tags
                // shows 5.
                for (int k = 0; k < item.tags.size(); k++) {
                    tags.add(item.tags.get(k));
                    if (tags.size() >= 5) {
                        break;
                    }
                }
                tagsLayout.setTags(tags);

                // Only the last row hides its bottom divider.
                if (i == (praises.size() - 1)) {
                    bottomDivider.setVisibility(View.GONE);
                } else {
                    bottomDivider.setVisibility(View.VISIBLE);
                }
            }

        }
        return view;
    }

    /**
     * The clicked view's id picks the action. The comment count opens the article, and the like
     * area requests the opposite praise state: is_praise 1 requests 0, anything else requests 1.
     */
    private View.OnClickListener actionClickListener = new AuthClickListener() {
        @Override
        protected void doClick(View v) {
            int id = v.getId();
            DsxTopicArticle topic = (DsxTopicArticle) v.getTag();
            if (id == R.id.article_comment) {
                AppNavigator.openArticleDetailById(context, topic.article_id);
            } else if (id == R.id.like_layout) {
                int dest = topic.is_praise == 1 ? 0 : 1;
                PraiseHelper.togglePraise(topic.topic_id, topic.article_id, dest, (BaseActivity) context, praiseCallback);
            }
        }
    };

    private View.OnClickListener topicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DsxRecommendTopic topic = (DsxRecommendTopic) v.getTag();
            AppNavigator.openTopicDetailById(context, topic.topic_id);
        }
    };

    /**
     * Opens the user's own profile only when the article is theirs and they are logged in.
     * Otherwise it opens the author's page by uuid.
     */
    private View.OnClickListener authorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.article_author_avatar_wrap || id == R.id.article_author_name) {
                DsxTopicArticle topic = (DsxTopicArticle) v.getTag();
                if (topic.is_owner == 1 && UserManager.getInstance().isLoggedIn()) {
                    AppNavigator.openMineProfile(context);
                } else {
                    AppNavigator.openOtherPerson(context, topic.uuid);
                }
            }
        }
    };

    /**
     * Scans only type 0 rows for the article id. Only the first match is updated and one refresh
     * follows. Action 0 decrements the count and reports a removal. Any other action increments
     * it, animates the like and reports an addition. With no match, nothing changes.
     */
    private PraiseHelper.PraiseListener praiseCallback = new PraiseHelper.PraiseListener() {
        @Override
        public void onPraiseChanged(int action, String articleId) {
            for (DsxMinePraise item : praises) {
                if (item.getType() != 0) {
                    continue;
                }
                boolean matched = false;
                DsxTopicArticle topic = (DsxTopicArticle) item;
                if (topic.article_id.equals(articleId)) {
                    matched = true;
                    topic.is_praise = action;
                    if (action == 0) {
                        topic.praise_total--;
                        if (MinePraiseAdapter.this.praiseListener != null) {
                            MinePraiseAdapter.this.praiseListener.onPraiseRemoved();
                        }
                    } else {
                        // Returns null when the row for this article is not currently in the
                        // list's view hierarchy, so the animation is skipped.
                        LikeView likeView = (LikeView) listView.findViewWithTag(articleId);
                        if (likeView != null) {
                            likeView.animateLike();
                        }
                        topic.praise_total++;
                        if (MinePraiseAdapter.this.praiseListener != null) {
                            MinePraiseAdapter.this.praiseListener.onPraiseAdded();
                        }
                    }
                }
                if (matched) {
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void onAlreadyPraised(String articleId) {

        }
    };

    /**
     * Fills the empty state to the screen height minus 470dp. A 1920px screen at density 3 gives
     * 1920 - 1410 = 510px.
     */
    public class EmptyPraiseHolder {
        ImageView image;
        View container;

        public EmptyPraiseHolder(View view) {
            image = (ImageView) view.findViewById(R.id.mine_praise_empty_image);
            container = view.findViewById(R.id.ll_mine_praise_empty);
            int containerHeight = ScreenUtil.getScreenHeight() - AndroidUtils.dpToPx(context, 470.0F);
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.height = containerHeight;
            container.setLayoutParams(params);
        }
    }

    public class RecommendTagsHolder {
        RecyclerView tagList;

        public RecommendTagsHolder(View view) {
            tagList = (RecyclerView) view.findViewById(R.id.mine_recommend_tag);
        }

    }

    /**
     * Holds the article row's views so a recycled row is rebound without new lookups.
     */
    public class TopicHolder {
        View topicContent;
        TextView topicName;
        TextView topicArticle;
        ImageView authorAvatar;
        View authorAvatarWrap;
        TextView authorName;
        TextView pubTime;
        TextView commentView;
        TopicTagView tagsLayout;
        TextView goodView;
        View bottomDivider;
        LikeView likeView;
        View likeLayout;

        public TopicHolder(View v) {
            topicContent = v.findViewById(R.id.topic_content);
            topicName = (TextView) v.findViewById(R.id.topic_name);
            topicArticle = (TextView) v.findViewById(R.id.topic_article);
            authorAvatar = (ImageView) v.findViewById(R.id.article_author_avatar);
            authorName = (TextView) v.findViewById(R.id.article_author_name);
            authorAvatarWrap = v.findViewById(R.id.article_author_avatar_wrap);
            pubTime = (TextView) v.findViewById(R.id.article_pub_time);
            commentView = (TextView) v.findViewById(R.id.article_comment);
            tagsLayout = (TopicTagView) v.findViewById(R.id.tags_layout);
            goodView = (TextView) v.findViewById(R.id.article_good);
            bottomDivider = v.findViewById(R.id.bottom_divider);
            likeView = (LikeView) v.findViewById(R.id.like);
            likeLayout = v.findViewById(R.id.like_layout);
        }

    }

    public interface PraiseListener {
        void onPraiseRemoved();

        void onPraiseAdded();
    }


    /**
     * Opens the detail page for the tapped recommended tag.
     */
    private void onRecommendTagClick(DsxRecommendTag tag) {
        Logger.debug("dev", "minePraiseAdapter recommendTagAction... tagName is " + tag.tag_name);
        AppNavigator.openTagTopicDetail(context, tag);
    }
}
