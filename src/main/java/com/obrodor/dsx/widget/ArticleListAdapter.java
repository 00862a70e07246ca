/*
 * Backs a ListView whose rows are some header rows defined by a subclass, followed by article
 * cards, or by a single empty-state row when the base adapter holds no articles. Positions below
 * getHeaderCount() go to the abstract header methods. Later positions map to base-list items,
 * shifted down by the header count. getView picks the row kind from the view type, inflates each
 * article row once with an IdViewHolder tag, and rebinds it on every call. Shared click listeners
 * read the bound article from the clicked view's tag, and the praise callback updates that article
 * in memory before refreshing the list. Helpers that inflate and fill topic, related-news and
 * label header sections are also included.
 */
package com.obrodor.dsx.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.api.ApiUrls;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxDetailNews;
import com.obrodor.dsx.beans.DsxDetailTopic;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.DsxTopicArticle;
import com.obrodor.dsx.loader.PraiseHelper;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.AuthClickListener;
import com.obrodor.dsx.util.DsxUtils;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.lib.Logger;
import com.obrodor.lib.collection.ListFactory;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;
import com.obrodor.lib.widget.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ArticleListAdapter extends BaseListAdapter {

    /**
     * Number of rows placed before the articles; every position calculation here subtracts it, so
     * positions at or above it index the article list.
     */
    public abstract int getHeaderCount();

    public abstract View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Must return a type from 2 up to getHeaderCount() + 1, because getView treats 0 as the empty
     * row and 1 as an article row, and ListView requires types below getViewTypeCount().
     */
    public abstract int getHeaderViewType(int position);

    /**
     * Topic passed to the news list when the related-news "see all" view is tapped.
     */
    private String topicId;
    /**
     * Pixel budget shared by the author name and the publish-time text on one line.
     */
    private int maxNameWidth = 0;

    /**
     * Child ids cached per article row by IdViewHolder; bindArticleView can only reach views whose
     * ids are listed here.
     */
    private static final int[] viewIds = new int[]{
            R.id.topic_content, R.id.topic_name, R.id.topic_article, R.id.tags_layout,
            R.id.article_author_avatar, R.id.article_author_name, R.id.article_pub_time,
            R.id.article_comment, R.id.article_good, R.id.bottom_divider, R.id.article_author_avatar_wrap,
            R.id.like_layout, R.id.like
    };

    public ArticleListAdapter(Context c, String topicId) {
        super(c);
        this.topicId = topicId;
        // E.g. on a 1080px-wide screen at density 3, 210dp is 630px, so the budget is 450px.
        this.maxNameWidth = ScreenUtil.getScreenWidth() - AndroidUtils.dpToPx(c, 210);
    }

    @Override
    public int getViewTypeCount() {
        // Two types beyond the headers: 0 for the empty-state row and 1 for article rows.
        return getHeaderCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return getHeaderViewType(position);
        } else {
            // With no articles, the single row after the headers is the empty-state row.
            if (super.getCount() == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        return getArticle(position);
    }

    @Override
    public int getCount() {
        // E.g. with 2 headers: 0 articles give 3 rows (headers plus the empty row), and 5 articles
        // give 7.
        if (super.getCount() == 0) {
            return getHeaderCount() + 1;
        } else {
            return super.getCount() + getHeaderCount();
        }
    }

    /**
     * Returns null for header positions, so callers must check before use.
     */
    public DsxTopicArticle getArticle(int position) {
        if (position < getHeaderCount()) {
            return null;
        } else {
            return (DsxTopicArticle) super.getItem(position - getHeaderCount());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        // Types 0 and 1 are fixed here; any other type is treated as a header.
        if (viewType == 0) {
            return getEmptyView(position, convertView, parent);
        } else if (viewType == 1) {
            View rowView = convertView;
            // ListView only hands back a convertView of the same type, so a recycled article row
            // already carries the IdViewHolder tag that bindArticleView needs.
            if (rowView == null) {
                rowView = createItemView(position, parent);
            }
            bindArticleView(rowView, position);
            return rowView;
        } else {
            return getHeaderView(position, convertView, parent);
        }
    }

    /**
     * The empty row carries no data, so a recycled one is returned unchanged.
     */
    private View getEmptyView(int position, View convertView, ViewGroup parent) {
        if (null != convertView) {
            return convertView;
        }
        return inflater.inflate(R.layout.item_detail_article_empty, parent, false);
    }

    /**
     * Builds the row and caches its children once, so later binds skip findViewById.
     */
    public View createItemView(int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_list_home_topic, parent, false);
        view.setTag(new IdViewHolder(view, viewIds));
        return view;
    }

    /**
     * Handles comment and like taps on every article row; each view's tag holds the article set in
     * bindArticleView.
     */
    private View.OnClickListener actionClickListener = new AuthClickListener() {
        @Override
        protected void doClick(View v) {
            switch (v.getId()) {
                case R.id.article_comment:
                    DsxTopicArticle article = (DsxTopicArticle) v.getTag();
                    AppNavigator.openArticleDetailById(context, article.article_id);
                    break;
                case R.id.like_layout:
                    DsxTopicArticle likeArticle = (DsxTopicArticle) v.getTag();
                    // Requests the opposite of the current state: is_praise 1 sends 0, and any
                    // other value sends 1.
                    int isLike = likeArticle.is_praise == 1 ? 0 : 1;
                    // The adapter's context must be a BaseActivity for this cast; the article's
                    // fields change later, in likeCallback.
                    PraiseHelper.togglePraise(likeArticle.topic_id, likeArticle.article_id, isLike,
                            (BaseActivity) context, likeCallback);
                    // The animation plays only when liking, not when unliking.
                    if (isLike == 1) {
                        LikeView likeView = (LikeView) v.findViewById(R.id.like);
                        likeView.animateLike();
                    }
                    break;
            }
        }
    };

    /**
     * Serves author avatar and name taps in article rows, and also the related-news "see all"
     * view, which is registered in bindRelevantNews.
     */
    private View.OnClickListener authorClickListener = new ThrottledClickListener() {
        @Override
        protected void doClick(View v) {
            switch (v.getId()) {
                case R.id.article_author_avatar_wrap:
                case R.id.article_author_name:
                    DsxTopicArticle article = (DsxTopicArticle) v.getTag();
                    // Opens the user's own profile if the article is marked as theirs while logged
                    // in, or if its uuid equals the current user's uuid; any other author opens
                    // the other-person page.
                    if ((article.is_owner == 1 && UserManager.getInstance().isLoggedIn())
                            || (UserManager.getInstance().getUserInfo() != null
                            && article.uuid.equals(UserManager.getInstance().getUserInfo().uuid))) {
                        AppNavigator.openMineProfile(context);
                    } else {
                        AppNavigator.openOtherPerson(context, article.uuid);
                    }
                    break;
                case R.id.go_all_news:
                    AppNavigator.openNewsList(context, topicId);
                    break;
            }
        }
    };

    private PraiseHelper.PraiseListener likeCallback = new PraiseHelper.PraiseListener() {
        @Override
        public void onPraiseChanged(int status, String articleId) {
            // These rows come from the network, not from the table PraiseHelper updates.
            for (Object item : getItems()) {
                DsxTopicArticle article = (DsxTopicArticle) item;
                if (article.article_id.equals(articleId)) {
                    // Status 1 marks the article liked and adds one to the count; any other status
                    // clears it and subtracts one. Only the first article with a matching id
                    // changes.
                    article.is_praise = status == 1 ? 1 : 0;
                    article.praise_total += status == 1 ? 1 : -1;
                    break;
                }
            }
            // Runs even when no article matched, so the list is redrawn in every case.
            notifyDataSetChanged();
        }

        @Override
        public void onAlreadyPraised(String articleId) {

        }
    };

    /**
     * Fills an article row from the article at this position. Every field is set on each call
     * because rows are recycled and would otherwise show a previous article's values.
     */
    public void bindArticleView(View view, int position) {

        IdViewHolder holder = (IdViewHolder) view.getTag();
        DsxTopicArticle article = (DsxTopicArticle) getArticle(position);
        // Header positions have no article, so nothing is bound.
        if (article == null) {
            return;
        }
        holder.findView(R.id.topic_content).setBackgroundColor(Color.WHITE);
        ((TextView) holder.findView(R.id.topic_name)).setText(article.topic);
        ((TextView) holder.findView(R.id.topic_article)).setText(
                AndroidUtils.isEmptyOrNull(article.content) ?
                        context.getString(R.string.topic_article_empty_default) : article.content);
        ImageView headerIcon = (ImageView) holder.findView(R.id.article_author_avatar);
        // The server returns a relative avatar path, so the host is prefixed; an empty path stays
        // empty.
        String avatarUrl = "";
        if (!AndroidUtils.isEmptyOrNull(article.avatar)) {
            avatarUrl = ApiUrls.hostUrl + article.avatar;
        }
        Logger.log("avatarUrl: " + avatarUrl);
        if (AndroidUtils.isEmptyOrNull(avatarUrl)) {
            // A transparent image replaces any avatar left over from the recycled row.
            headerIcon.setImageResource(R.drawable.dsx_transparent);
        } else {
            ImageLoader.loadImageNoAnimate(avatarUrl, headerIcon);
        }
        View authorAvatar = holder.findView(R.id.article_author_avatar_wrap);
        // The tag lets authorClickListener find the article; the name view gets the same tag
        // below.
        authorAvatar.setTag(article);
        authorAvatar.setOnClickListener(authorClickListener);

        TextView authirName = (TextView) holder.findView(R.id.article_author_name);
        authirName.setText(article.name);
        authirName.setTag(article);
        authirName.setOnClickListener(authorClickListener);
        // 动态计算用户授权名的宽度
        String pubTimeStr = " " + context.getString(R.string.topic_list_author_info_dot) + " " + article.answer_time;
        TextView pubTime = (TextView) holder.findView(R.id.article_pub_time);
        int pubTimeWidth = (int) Math.ceil(pubTime.getPaint().measureText(pubTimeStr));
        // The name gets what remains after the time text, e.g. a 450px budget minus a 150px time
        // leaves 300px for the name.
        authirName.setMaxWidth(maxNameWidth - pubTimeWidth);
        pubTime.setText(pubTimeStr);

        TextView commentCount = (TextView) holder.findView(R.id.article_comment);
        // Counts above 99 show "99+", 1 to 99 show the number, and zero or less shows a default
        // string.
        if (article.comment_total > 0) {
            if (article.comment_total > 99) {
                commentCount.setText("99+");
            } else {
                commentCount.setText(String.valueOf(article.comment_total));
            }
        } else {
            commentCount.setText(R.string.topic_list_comment_default);
        }
        commentCount.setOnClickListener(actionClickListener);
        commentCount.setTag(article);

        TextView goodCount = (TextView) holder.findView(R.id.article_good);
        if (article.praise_total > 0) {
            if (article.praise_total > 99) {
                goodCount.setText("99+");
            } else {
                goodCount.setText(String.valueOf(article.praise_total));
            }
        } else {
            goodCount.setText(R.string.topic_list_good_default);
        }

        LikeView likeView = (LikeView) holder.findView(R.id.like);
        // Any positive is_praise value counts as liked.
        if (article.is_praise > 0) {
            likeView.setIsLike(true);
        } else {
            likeView.setIsLike(false);
        }
        View likeLayout = holder.findView(R.id.like_layout);
        likeLayout.setOnClickListener(actionClickListener);
        likeLayout.setTag(article);

        final TopicTagView tagView = (TopicTagView) holder.findView(R.id.tags_layout);
        // A null tag list is replaced on the article itself, so later binds see an empty list.
        if (article.tags == null) {
            article.tags = ListFactory.create();
        }
        ArrayList<DsxTag> showTags = ListFactory.create();
        // At most five tags are shown, e.g. seven tags display the first five.
        for (int i = 0; i < article.tags.size(); i++) {
            showTags.add(article.tags.get(i));
            if (showTags.size() >= 5) {
                break;
            }
        }
        tagView.setTags(showTags);

        View bottomDivider = holder.findView(R.id.bottom_divider);
        // The last row of the whole list hides its divider.
        if (position == getCount() - 1) {
            bottomDivider.setVisibility(View.GONE);
        } else {
            bottomDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses convertView without filling it; its content comes from bindDetailTopics.
     */
    protected View getTopicView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.layout_shixiong_topic, parent, false);
        }
        return rowView;
    }

    /**
     * Rebuilds the topic section from the given list, or shows the no-data view when the list is
     * null or empty.
     */
    public void bindDetailTopics(View rowView, List<DsxDetailTopic> topics) {
        LinearLayout topicLayout = (LinearLayout) rowView.findViewById(R.id.detail_shixiong_topic_layout);
        View noDataView = rowView.findViewById(R.id.detail_topic_empty);
        if (topics == null || topics.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            topicLayout.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            topicLayout.setVisibility(View.VISIBLE);
            // Clearing first stops a rebound header from collecting duplicate topic rows.
            topicLayout.removeAllViews();
            for (int i = 0; i < topics.size(); i++) {
                // A 1px divider with 18dp side margins goes between topics, not before the first.
                if (i > 0) {
                    View divider = new View(context);
                    divider.setBackgroundResource(R.color.divider);
                    LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    infoParams.leftMargin = AndroidUtils.dpToPx(context, 18);
                    infoParams.rightMargin = AndroidUtils.dpToPx(context, 18);
                    divider.setLayoutParams(infoParams);
                    topicLayout.addView(divider);
                }
                DsxDetailTopic topic = topics.get(i);
                View topicView = inflater.inflate(R.layout.item_layout_shixiong_topic, topicLayout, false);
                TextView topicName = (TextView) topicView.findViewById(R.id.topic_name);
                topicName.setText(topic.topic);

                // Avatars and the article count appear only when the topic has articles; otherwise
                // the author area is hidden.
                if (topic.total > 0) {
                    LinearLayout avatars = (LinearLayout) topicView.findViewById(R.id.article_author_avatars_layout);
                    TextView count = (TextView) topicView.findViewById(R.id.topic_article_count);
                    for (int j = 0; j < topic.avatars.size(); j++) {
                        String avatar = topic.avatars.get(j);
                        ImageView avatarView = new ImageView(context);
                        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                                AndroidUtils.dpToPx(context, 24), AndroidUtils.dpToPx(context, 24));
                        if (j > 0) {
                            // A negative margin makes each avatar after the first overlap the
                            // previous one by 8dp.
                            imageParams.leftMargin = AndroidUtils.dpToPx(context, -8);
                        }
                        avatarView.setBackgroundResource(R.drawable.shape_avatar_white_circle);
                        ImageLoader.loadRemoteImageNoAnimate(avatar, avatarView);
                        avatars.addView(avatarView, imageParams);
                    }
                    count.setText(context.getString(R.string.detail_topic_article_count, topic.total));
                } else {
                    topicView.findViewById(R.id.author_layout).setVisibility(View.GONE);
                }
                // The tag lets the shared-style click listener find which topic to open.
                topicView.setTag(topic);
                topicView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    protected void doClick(View v) {
                        DsxDetailTopic topic = (DsxDetailTopic) v.getTag();
                        AppNavigator.openTopicDetailById(context, topic.topic_id);
                    }
                });

                topicLayout.addView(topicView);
            }
        }
    }

    protected View getRelevantNewsView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.layout_relevant_news, parent, false);
        }
        return rowView;
    }

    /**
     * Rebuilds the related-news section; the "see all" view is hidden along with the list when
     * there is no news.
     */
    public void bindRelevantNews(View rowView, List<DsxDetailNews> newsList) {
        final LinearLayout newsLayout = (LinearLayout) rowView.findViewById(R.id.detail_relevant_news_layout);
        View noDataView = rowView.findViewById(R.id.detail_news_empty);
        View seeAll = rowView.findViewById(R.id.go_all_news);
        // authorClickListener opens the news list for this adapter's topicId.
        seeAll.setOnClickListener(authorClickListener);
        if (newsList == null || newsList.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            newsLayout.setVisibility(View.GONE);
            seeAll.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            newsLayout.setVisibility(View.VISIBLE);
            seeAll.setVisibility(View.VISIBLE);
            // Existing rows are removed before rebuilding, so rebinding does not stack duplicates.
            for (int i = 0; i < newsList.size(); i++) {
                newsLayout.removeAllViews();
            }
            for (int i = 0; i < newsList.size(); i++) {
                // Dividers match the topic section: 1px high with 18dp side margins, between items
                // only.
                if (i > 0) {
                    View divider = new View(context);
                    divider.setBackgroundResource(R.color.divider);
                    LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    infoParams.leftMargin = AndroidUtils.dpToPx(context, 18);
                    infoParams.rightMargin = AndroidUtils.dpToPx(context, 18);
                    divider.setLayoutParams(infoParams);
                    newsLayout.addView(divider);
                }
                DsxDetailNews news = newsList.get(i);
                View topicView = inflater.inflate(R.layout.item_layout_news, newsLayout, false);
                TextView topicName = (TextView) topicView.findViewById(R.id.news_name);
                topicName.setText(news.title);
                TextView newsInfo = (TextView) topicView.findViewById(R.id.news_info);
                // Source and release time are joined by a single space.
                newsInfo.setText(news.src + " " + news.released_at);
                topicView.setTag(news);
                topicView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    protected void doClick(View v) {
                        // The analytics event is logged before the news URL opens in the web view.
                        AnalyticsManager.logEvent("25-1");
                        DsxDetailNews detailNews = (DsxDetailNews) v.getTag();
                        AppNavigator.openWebView(context, detailNews.url);
                    }
                });

                newsLayout.addView(topicView);
            }
        }
    }

    protected View getLabelView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.layout_article_label, parent, false);
        }
        return rowView;
    }

    /**
     * Sets the label only for a positive amount, formatted by DsxUtils.formatCount; for zero or
     * less the label's current text is left as it is.
     */
    protected void bindArticleLabel(View view, int articleAmount) {
        if (articleAmount > 0) {
            String formatArticleAmount = DsxUtils.formatCount(articleAmount);
            TextView label = (TextView) view.findViewById(R.id.detail_article_label);
            label.setText(context.getString(R.string.detail_relevant_article_label, formatArticleAmount));
        }
    }

}
