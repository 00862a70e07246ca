/*
 * Shows the detail page for one industry tag: a collapsing header card with score, rank, follow
 * state and share action, a tab strip, and a paged list whose leading rows are section headers
 * followed by articles. The tag id and type come from the launching intent, views are built, and
 * then an IndustryDetailPresenter loads data and pushes it back through showDetail, showArticles,
 * showLoading and hideLoading. The tab strip and the list stay in step in both directions:
 * scrolling selects the tab matching the first visible header row, and clicking a tab jumps the
 * list to that row. The card field holds the last bound card and is shared by the header, follow
 * toggling, rank navigation and sharing. Sharing builds a hidden copy of the header and sections
 * from the same detail data, captures it as a bitmap, saves it in the background and opens a share
 * screen with the file path.
 */
package com.obrodor.dsx.modules.industry.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.obrodor.dsx.DsxApp;
import com.obrodor.dsx.R;
import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.api.ApiUrls;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxDetailNews;
import com.obrodor.dsx.beans.DsxDetailTopic;
import com.obrodor.dsx.beans.DsxIndustryCard;
import com.obrodor.dsx.beans.DsxIndustryDetailData;
import com.obrodor.dsx.beans.DsxIndustryHotCompany;
import com.obrodor.dsx.beans.DsxIndustrySalary;
import com.obrodor.dsx.beans.DsxRank;
import com.obrodor.dsx.beans.DsxTopicArticle;
import com.obrodor.dsx.beans.H5Rank;
import com.obrodor.dsx.loader.FollowHelper;
import com.obrodor.dsx.loader.TagRankLoader;
import com.obrodor.dsx.modules.industry.detail.adapter.IndustryDetailAdapter;
import com.obrodor.dsx.modules.industry.detail.presenter.IndustryDetailPresenter;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.AuthClickListener;
import com.obrodor.dsx.util.DsxUtils;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.util.permission.PermissionUtils;
import com.obrodor.dsx.util.qrcode.QrCodeUtils;
import com.obrodor.dsx.widget.DetailTabLayout;
import com.obrodor.dsx.widget.PopoverTip;
import com.obrodor.dsx.widget.RankBoardSheet;
import com.obrodor.dsx.widget.SmallStarRatingView;
import com.obrodor.dsx.widget.StarRatingView;
import com.obrodor.lib.Logger;
import com.obrodor.lib.task.BackgroundTask;
import com.obrodor.lib.model.BaseResponse;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.BitmapUtils;
import com.obrodor.lib.widget.PageLoadListView;

import java.util.List;

/**
 * Plays four callback roles at once: list scroll listener, rank loader listener, the presenter's
 * view, and tab click listener.
 */
public class DsxIndustryDetailActivity extends BaseActivity implements AbsListView.OnScrollListener, TagRankLoader.RankListener, IndustryDetailPresenter.IndustryDetailView, DetailTabLayout.OnTabClickListener {

    private SwipeRefreshLayout refreshLayout;
    private DetailTabLayout tabLayout;
    private PageLoadListView articleList;
    private AppBarLayout appBarLayout;
    private TextView smallName, defName, defInfo, defScore;
    private StarRatingView defStarRating;
    private ImageView defLogo, smallLogo, followIcon;
    private TextView followState, followCount;
    private SmallStarRatingView smallRating;
    private ScrollView fakeShareContainer;
    private View backToTopView, tabContainer, expandTitle, collapseTitle, scoreInfoTip, hotTip, detailSmallQuestion;
    private IndustryDetailPresenter presenter;
    private IndustryDetailAdapter articleAdapter;
    /**
     * Both come straight from intent extras and are used for loading, adapter setup, rank loading,
     * navigation and the share query.
     */
    private String tagId, tagType;
    private TextView boardInfo, boardAllLabel;
    private View boardDivider, boardInfoLayout, boardAllArrow;
    private View shareView;

    /**
     * Null until a detail response with a card arrives; set in bindCard and then mutated locally
     * when follow state changes.
     */
    private DsxIndustryCard card;

    /**
     * On API 23 and up the status bar gets the dark gray color and content is laid out behind it;
     * on API 21 and 22 it is plain black; older versions keep the default.
     */
    @Override
    protected void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.dsx_gray_3c3c46));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                window.setStatusBarColor(Color.BLACK);
            }
        }
    }

    /**
     * parseIntent must run before initViews because the adapter is built with tagId, and the views
     * must exist before the presenter starts delivering callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent(getIntent());
        initViews();

        presenter = new IndustryDetailPresenter(this, this);
        presenter.load(tagId, tagType);
    }

    /**
     * Logs on every resume, so returning from a child screen counts again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.logEvent("21-2");
    }

    private void parseIntent(Intent intent) {
        tagId = intent.getStringExtra("tag_id");
        tagType = intent.getStringExtra("tag_type");
    }

    /**
     * The click listener fields are initialized when the activity object is constructed, so they
     * already exist when the views are wired here.
     */
    private void initViews() {
        setContentView(R.layout.activity_industry_detail);
        findViewById(R.id.detail_def_back).setOnClickListener(tabClickListener);
        findViewById(R.id.detail_def_share).setOnClickListener(tabClickListener);
        backToTopView = findViewById(R.id.back_to_top);
        backToTopView.setOnClickListener(tabClickListener);
        fakeShareContainer = (ScrollView) findViewById(R.id.fake_share_container);

        initRefreshLayout();

        initArticleList();

        initTabs();

        initAppBar();

        bindHeaderViews();
    }

    /**
     * A pull-down only asks the presenter to refresh; the spinner is stopped later by hideLoading,
     * not here.
     */
    private void initRefreshLayout() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.main_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.dsx_gray_3c3c46);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
    }

    /**
     * The activity itself is the scroll listener so it can keep the tab strip in step with the
     * list; reaching the end asks the presenter for the next page.
     */
    private void initArticleList() {
        articleList = (PageLoadListView) findViewById(R.id.detail_article_list);
        articleList.setOnItemClickListener(itemClickListener);
        articleList.setOnScrollListener(this);
        articleList.setPageLoadListener(new PageLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });
        articleAdapter = new IndustryDetailAdapter(this, tagId);
        articleList.setAdapter(articleAdapter);
    }

    /**
     * Builds five tabs whose indexes are meant to match the list positions of the adapter's header
     * rows: onTabClick uses the tab index as a list position and onScroll uses a list position as
     * a tab index. Only the first tab starts selected, and the selection listener bolds the name
     * and count of the selected tab and resets the others to normal weight.
     */
    private void initTabs() {
        tabContainer = findViewById(R.id.detail_tab_layout_container);
        tabLayout = (DetailTabLayout) findViewById(R.id.detail_tab);
        tabLayout.addOnTabClickListener(this);
        tabLayout.addOnTabSelectListener(new DetailTabLayout.TabSelectionListener() {
            @Override
            public void onTabSelected(DetailTabLayout.Tab tab) {
                TextView nameView = (TextView) tab.getView().findViewById(R.id.tab_item_name);
                TextView countView = (TextView) tab.getView().findViewById(R.id.tab_item_count);
                nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                countView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(DetailTabLayout.Tab tab) {
                TextView nameView = (TextView) tab.getView().findViewById(R.id.tab_item_name);
                TextView countView = (TextView) tab.getView().findViewById(R.id.tab_item_count);
                nameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                countView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        });
        // Starts from an empty strip so the tabs added below get exactly the indexes 0 to 4, which
        // bindCard relies on when it writes the article count into tab 4.
        tabLayout.removeAllTabs();

        LayoutInflater inflater = LayoutInflater.from(this);
        int[] tabNames = {
                R.string.detail_tab_name_salary,
                R.string.detail_tab_name_company,
                R.string.detail_tab_name_topic,
                R.string.detail_tab_name_news,
                R.string.detail_tab_name_article
        };
        for (int i = 0; i < tabNames.length; i++) {
            DetailTabLayout.Tab tab = tabLayout.createTab();
            ViewGroup itemFrame = tab.container;
            // Inflated against the tab container without attaching, so the container supplies
            // layout params while setContent does the attaching.
            View item = inflater.inflate(R.layout.view_detail_tab_item, itemFrame, false);
            ((TextView) item.findViewById(R.id.tab_item_name)).setText(tabNames[i]);
            tab.setContent(item);
            tabLayout.addTab(tab, i == 0);
        }

        tabLayout.setUp();
    }

    /**
     * AppBarLayout reports an offset of 0 when fully expanded and down to minus the total scroll
     * range when fully collapsed. Pull-to-refresh works only when fully expanded, so a downward
     * drag on a collapsed header scrolls instead of refreshing, and the small question button gets
     * its click handler only while collapsed.
     */
    private void initAppBar() {
        expandTitle = findViewById(R.id.expend_title);
        collapseTitle = findViewById(R.id.collapse_title);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                int range = appBarLayout.getTotalScrollRange();
                if (i >= 0) {
                    refreshLayout.setEnabled(true);
                    detailSmallQuestion.setOnClickListener(null);
                } else {
                    refreshLayout.setEnabled(false);
                    detailSmallQuestion.setOnClickListener(followClickListener);
                }
                // The two titles cross-fade by collapse fraction; with a range of 300 and an
                // offset of -150, both sit at alpha 0.5.
                expandTitle.setAlpha(1 - Math.abs(i) * 1f / range);
                collapseTitle.setAlpha(Math.abs(i) * 1f / range);

                // Top corners of the tab bar flatten as the header collapses
                Drawable background = tabContainer.getBackground();
                if (background instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) background;
                    // The eight values are x/y radius pairs for top-left, top-right, bottom-right
                    // and bottom-left, so only the top corners round; they go from 14dp when
                    // expanded to 0 when collapsed, for example 7dp at half collapse.
                    float angle = AndroidUtils.dpToPx(DsxIndustryDetailActivity.this, 14) * (1 - Math.abs(i) * 1f / range);
                    gradientDrawable.setCornerRadii(new float[]{
                            angle, angle, angle, angle, 0, 0, 0, 0
                    });
                }
            }
        });
    }

    /**
     * Looks up the header views and wires the throttled handler to the rank and tip areas and the
     * follow handler to the follow and question buttons. The small question button is left without
     * a handler here because the app bar listener attaches and detaches it.
     */
    private void bindHeaderViews() {
        smallLogo = (ImageView) findViewById(R.id.detail_small_logo);
        smallName = (TextView) findViewById(R.id.detail_small_name);
        defLogo = (ImageView) findViewById(R.id.detail_def_logo);
        defName = (TextView) findViewById(R.id.detail_def_name);
        defInfo = (TextView) findViewById(R.id.detail_def_info);
        defScore = (TextView) findViewById(R.id.def_detail_score);
        defStarRating = (StarRatingView) findViewById(R.id.def_detail_star);
        boardInfo = (TextView) findViewById(R.id.board_info);
        boardInfo.setOnClickListener(tabClickListener);
        boardDivider = findViewById(R.id.board_divider);
        boardInfoLayout = findViewById(R.id.board_info_layout);
        boardAllLabel = (TextView) findViewById(R.id.board_all_label);
        boardAllArrow = findViewById(R.id.board_all_arrow);
        findViewById(R.id.def_follow_btn).setOnClickListener(followClickListener);
        findViewById(R.id.def_question_btn).setOnClickListener(followClickListener);
        followCount = (TextView) findViewById(R.id.follow_count);
        followState = (TextView) findViewById(R.id.follow_state);
        followIcon = (ImageView) findViewById(R.id.def_follow_icon);
        smallRating = (SmallStarRatingView) findViewById(R.id.small_rating);
        detailSmallQuestion = findViewById(R.id.detail_small_question);

        scoreInfoTip = findViewById(R.id.score_info_tip);
        hotTip = findViewById(R.id.hot_tip);
        findViewById(R.id.dsx_score_label_layout).setOnClickListener(tabClickListener);
        findViewById(R.id.detail_info_layout).setOnClickListener(tabClickListener);

    }

    /**
     * Binds the card to the header and stores it for the follow, rank and share code. The two
     * logos use the same icon with different corner radii, 5dp for the small collapsed one and
     * 10dp for the large one. A score above zero fills the number and both star views; otherwise
     * the number is hidden and the no-score label is shown.
     */
    private void bindCard(DsxIndustryCard card) {
        this.card = card;
        ImageLoader.loadRemoteRoundedImageWithPlaceholder(card.tag_icon, smallLogo, AndroidUtils.dpToPx(this, 5), R.drawable.pic_industry);
        ImageLoader.loadRemoteRoundedImageWithPlaceholder(card.tag_icon, defLogo, AndroidUtils.dpToPx(this, 10), R.drawable.pic_industry);
        smallName.setText(card.tag_name);
        defName.setText(card.tag_name);

        // The article count goes on tab 4, the last tab; when the total is zero or less that count
        // view is left as the layout defines it.
        if (card.article_total > 0) {
            String count = DsxUtils.formatCount(card.article_total);
            TextView countView = (TextView) tabLayout.getTab(4).getView().findViewById(R.id.tab_item_count);
            countView.setText(count);
            countView.setVisibility(View.VISIBLE);
        }

        refreshFollowState();

        defInfo.setText(getString(R.string.industry_hot_score, String.valueOf(card.hot)));
        if (card.score > 0) {
            defScore.setText(DsxUtils.formatDecimal(card.score));
            defScore.setTypeface(DsxApp.boldFont, Typeface.BOLD);
            findViewById(R.id.no_score_label).setVisibility(View.GONE);
            defStarRating.setPoint(card.score, false);
            smallRating.setPoint(card.score, true);
        } else {
            defScore.setVisibility(View.GONE);
            findViewById(R.id.no_score_label).setVisibility(View.VISIBLE);
        }
        // The rank row shows only when a rank with a non-empty name exists; the "all" label and
        // arrow become clickable only when more than one rank exists, for example a total of 3
        // shows the label and a total of 1 hides both.
        if (card.rank == null || TextUtils.isEmpty(card.rank.name)) {
            boardDivider.setVisibility(View.GONE);
            boardInfoLayout.setVisibility(View.GONE);
        } else {
            boardDivider.setVisibility(View.VISIBLE);
            boardInfoLayout.setVisibility(View.VISIBLE);
            // A rank with num 3 and name "Tech" shows as "NO.3 Tech".
            String rankInfo = "NO." + card.rank.num + " " + card.rank.name;
            boardInfo.setText(rankInfo);
            if (card.rank.total > 1) {
                boardAllLabel.setText(getString(R.string.dsx_label_all, card.rank.total));
                boardAllLabel.setOnClickListener(tabClickListener);
                boardAllArrow.setOnClickListener(tabClickListener);
            } else {
                boardAllLabel.setVisibility(View.GONE);
                boardAllArrow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Jumping the list alone would leave the header collapsed, so the app bar is also expanded,
     * with animation.
     */
    private void scrollToTop() {
        articleList.setSelection(0);
        appBarLayout.setExpanded(true, true);
    }

    /**
     * Needs card to be set; any is_follow above zero counts as followed, and the followed look
     * dims the label and icon to half opacity.
     */
    private void refreshFollowState() {
        followCount.setText(DsxUtils.formatCount(card.follow_total));
        if (card.is_follow > 0) {
            followState.setText(R.string.already_focus);
            followState.setAlpha(0.5f);
            followIcon.setImageResource(R.drawable.ic_detail_followed);
            followIcon.setAlpha(0.5f);
        } else {
            followState.setText(R.string.focus);
            followState.setAlpha(1.0f);
            followIcon.setImageResource(R.drawable.ic_detail_follow);
            followIcon.setAlpha(1.0f);
        }
    }

    /**
     * cancelFlag is 1 when the card is currently followed (is_follow equals 1), so the same button
     * unfollows or follows. The analytics event is chosen from that flag and logged right after
     * the request is started, before its result is known.
     */
    private void toggleFollow() {
        if (card == null) return;
        FollowHelper.TagFollowData data = new FollowHelper.TagFollowData();
        data.cancelFlag = card.is_follow == 1 ? 1 : 0;
        data.articleTotal = card.article_total;
        data.followTotal = card.follow_total;
        data.tagId = card.tag_id;
        data.tagName = card.tag_name;
        data.tagIcon = card.tag_icon;
        data.type = Integer.valueOf(card.tag_type);
        FollowHelper.toggleTagFollow(data, this, new FollowHelper.FollowListener() {
            @Override
            public void onFollowed(FollowHelper.FollowData data) {
                // Inside the callback, data is the helper's callback parameter, which shadows the
                // local object. The count is adjusted by one locally rather than reloaded;
                // Math.max keeps it from going below zero, so an unfollow with a total of 0 stays
                // 0.
                if (data.cancelFlag == 1) {
                    card.is_follow = 0;
                    card.follow_total = Math.max(0, card.follow_total - 1);
                } else {
                    card.is_follow = 1;
                    card.follow_total = Math.max(0, card.follow_total + 1);
                }
                refreshFollowState();
            }

            @Override
            public void onFollowFailed(FollowHelper.FollowData data, BaseResponse baseResponse) {

            }
        });

        AnalyticsManager.logEvent(data.cancelFlag == 1 ? "21-8" : "21-5");
    }

    /**
     * Nothing is done on scroll state changes; tab syncing is driven entirely by onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Returns early when the last visible row is the last row, so at the bottom of the list, or
     * when everything fits (including an empty list where 0 + 0 equals 0), the tab selection is
     * left alone. Otherwise, with 5 header rows, a first visible position of 2 selects tab 2 and
     * hides back-to-top, while a position of 7 selects tab 4 and shows it. This depends on the
     * header count never exceeding the tab count.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount + firstVisibleItem == totalItemCount) return;
        if (firstVisibleItem < articleAdapter.getHeaderCount()) {
            tabLayout.getTab(firstVisibleItem).select();
            backToTopView.setVisibility(View.GONE);
        } else {
            tabLayout.getTab(articleAdapter.getHeaderCount() - 1).select();
            backToTopView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null response is ignored. The adapter gets the whole data for its header rows, the header
     * is rebound only when a card is present, and the share view is rebuilt each time so sharing
     * reflects the latest data.
     */
    @Override
    public void showDetail(DsxIndustryDetailData data) {
        if (data != null) {
            articleAdapter.setDetailData(data);
            if (data.card != null) {
                bindCard(data.card);
            }

            bindShareView(data);
        }
    }

    /**
     * When no more pages remain, the end marker shows only if there are articles; when more remain
     * the list shows its loading footer so load-more can trigger.
     */
    @Override
    public void showArticles(List<DsxTopicArticle> articles, boolean noMore) {
        articleAdapter.setItems(articles);
        if (noMore) {
            if (articles.size() == 0) {
                articleList.hideEndView();
            } else {
                articleList.showEndView();
            }
        } else {
            articleList.showLoading();
        }
    }

    /**
     * The null checks let the presenter call this before initViews has assigned the list.
     */
    @Override
    public void showLoading() {
        if (articleList != null) {
            articleList.setLoading(true);
        }
    }

    /**
     * Ends both the list's loading state and the pull-to-refresh spinner, so one call covers first
     * load, load-more and refresh.
     */
    @Override
    public void hideLoading() {
        if (articleList != null) {
            articleList.setLoading(false);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * The tab index is used directly as the list position because the header rows sit at the top
     * of the list in tab order; the app bar is not expanded or collapsed by this jump.
     */
    @Override
    public void onTabClick(int tabIndex, DetailTabLayout.Tab tab) {
        articleList.setSelection(tabIndex);
    }

    /**
     * Created on the first "all ranks" click and reused afterwards.
     */
    private TagRankLoader rankLoader;

    /**
     * One throttled handler shared by navigation, share, rank and tip views, dispatching on view
     * id.
     */
    private View.OnClickListener tabClickListener = new ThrottledClickListener() {
        @Override
        protected void doClick(View v) {
            switch (v.getId()) {
                case R.id.detail_def_back:
                    finish();
                    break;
                case R.id.go_all_news:
                    AppNavigator.openNewsList(DsxIndustryDetailActivity.this, tagId);
                    break;
                case R.id.back_to_top:
                    scrollToTop();
                    break;
                case R.id.detail_def_share:
                    share();
                    break;
                case R.id.board_info:
                    // Opens the rank page only once a card with a rank has been bound.
                    if (card != null && card.rank != null) {
                        AppNavigator.openIndustryRank(DsxIndustryDetailActivity.this, card);
                    }
                    break;
                case R.id.board_all_label:
                case R.id.board_all_arrow:
                    // The rank list loads asynchronously and arrives in onRanksLoaded.
                    if (rankLoader == null) {
                        rankLoader = new TagRankLoader(DsxIndustryDetailActivity.this, DsxIndustryDetailActivity.this);
                    }
                    rankLoader.loadRanks(tagId);
                    break;
                case R.id.dsx_score_label_layout:
                    // Each tip is anchored to its own view, so the popover appears beside the
                    // tapped area.
                    PopoverTip.show(scoreInfoTip, getString(R.string.industry_score_tip));
                    break;
                case R.id.detail_info_layout:
                    PopoverTip.show(hotTip, getString(R.string.industry_hot_tip));
                    break;
            }
        }
    };

    /**
     * card is set here, because the views that start the rank load only get their click handler
     * inside bindCard.
     */
    @Override
    public void onRanksLoaded(List<DsxRank> ranks, int total) {
        new RankBoardSheet().showBoard(getSupportFragmentManager(), ranks, total, "1",
                H5Rank.fromIndustry(card));
    }

    /**
     * Shared by the follow button and both question buttons; the small and large question buttons
     * open the same publish screen.
     */
    private View.OnClickListener followClickListener = new AuthClickListener() {
        @Override
        protected void doClick(View v) {
            switch (v.getId()) {
                case R.id.def_follow_btn:
                    toggleFollow();
                    break;
                case R.id.detail_small_question:
                case R.id.def_question_btn:
                    AppNavigator.openPublishTopic(DsxIndustryDetailActivity.this);
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new ThrottledItemClickListener() {
        @Override
        protected void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read from the list's own adapter at the clicked position; a null item is
            // ignored and neither logs nor navigates.
            DsxTopicArticle item = (DsxTopicArticle) parent.getAdapter().getItem(position);
            if (item != null) {
                AnalyticsManager.logEvent("25-2");
                AppNavigator.openArticleDetail(DsxIndustryDetailActivity.this, item.article_id, item.topic);
            }
        }
    };

    /**
     * Storage permission is requested first because the captured image is saved to the pictures
     * folder. Nothing happens unless a share view has been built, which needs a detail response
     * with a card.
     */
    private void share() {
        PermissionUtils.requestStoragePermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                if (shareView != null) {
                    showLoading2();
                    // The share card is laid out invisibly, then captured as a bitmap shortly after its first draw
                    shareView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            shareView.getViewTreeObserver().removeOnPreDrawListener(this);
                            // The capture runs 500 ms after the first draw rather than inside
                            // onPreDraw, then the container is hidden again before the bitmap is
                            // handed on.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap bmp = BitmapUtils.viewToBitmap(shareView, shareView.getWidth(), shareView.getHeight());
                                    fakeShareContainer.setVisibility(View.GONE);
                                    Logger.log("bmp width: " + bmp.getWidth() + ", height: " + bmp.getHeight());
                                    shareBitmap(bmp);
                                }
                            }, 500);
                            return true;
                        }
                    });
                    // A ScrollView may hold only one child, and a repeated share re-adds the same
                    // or a rebuilt view, so the previous child is removed first.
                    fakeShareContainer.removeAllViews();
                    fakeShareContainer.addView(shareView);
                    // INVISIBLE rather than GONE, so the view is measured, laid out and drawn,
                    // giving it a real width and height to capture while staying unseen.
                    fakeShareContainer.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Compression and saving run off the main thread; the resulting path, null when no bitmap was
     * passed, is handed to the share screen together with the tag id and type.
     */
    private void shareBitmap(Bitmap bitmap) {
        new BackgroundTask<Bitmap, Void, String>() {
            @Override
            protected String doInBackground(Bitmap... params) {
                if (params == null) return null;
                if (params.length == 0) return null;
                return BitmapUtils.saveBitmapToPictures(BitmapUtils.compressBitmap(
                        10485760, params[0]
                ));
            }

            @Override
            protected void onPostExecute(String filePath) {
                super.onPostExecute(filePath);
                AppNavigator.openEntityDetailShare(DsxIndustryDetailActivity.this, filePath, tagId, tagType);
                dismissDialogs();
            }
        }.execute(bitmap);
    }

    /**
     * Fills a fresh share layout with the same header values and section content as the screen,
     * reusing the adapter's binders against the share layout instead of list rows. The locals
     * shadow the header fields of the same names, so the visible header is not touched. Without a
     * card, shareView keeps whatever it held before and none of the sections are bound.
     */
    private void bindShareView(DsxIndustryDetailData data) {
        if (data == null) return;
        LayoutInflater inflater = LayoutInflater.from(this);

        DsxIndustryCard card = data.card;
        if (card != null) {
            shareView = inflater.inflate(R.layout.layout_fake_industry_share, fakeShareContainer, false);
            ImageView defLogo = (ImageView) shareView.findViewById(R.id.detail_def_logo);
            TextView defName = (TextView) shareView.findViewById(R.id.detail_def_name);
            TextView defInfo = (TextView) shareView.findViewById(R.id.detail_def_info);
            ImageLoader.loadRemoteRoundedImageWithPlaceholder(card.tag_icon, defLogo, AndroidUtils.dpToPx(this, 10), R.drawable.pic_industry);
            defName.setText(card.tag_name);
            defInfo.setText(getString(R.string.industry_hot_score, String.valueOf(card.hot)));

            TextView defScore = (TextView) shareView.findViewById(R.id.def_detail_score);
            StarRatingView defStarRating = (StarRatingView) shareView.findViewById(R.id.def_detail_star);

            // Same score rule as the visible header: a score above zero shows the number and
            // stars, otherwise the no-score label.
            if (data.card.score > 0) {
                defScore.setText(DsxUtils.formatDecimal(data.card.score));
                defScore.setTypeface(DsxApp.boldFont, Typeface.BOLD);
                shareView.findViewById(R.id.no_score_label).setVisibility(View.GONE);
                defStarRating.setPoint(card.score, false);
            } else {
                defScore.setVisibility(View.GONE);
                shareView.findViewById(R.id.no_score_label).setVisibility(View.VISIBLE);
            }
            TextView boardInfo = (TextView) shareView.findViewById(R.id.board_info);
            TextView boardAllLabel = (TextView) shareView.findViewById(R.id.board_all_label);
            View arrow = shareView.findViewById(R.id.board_all_arrow);
            View divider = shareView.findViewById(R.id.board_divider);
            View rankLayout = shareView.findViewById(R.id.board_info_layout);
            // The rank row follows the header's rules but gets no click handlers, since it only
            // ends up in an image.
            if (card.rank == null || TextUtils.isEmpty(card.rank.name)) {
                divider.setVisibility(View.GONE);
                rankLayout.setVisibility(View.GONE);
            } else {
                String rankInfo = "NO." + card.rank.num + " " + card.rank.name;
                boardInfo.setText(rankInfo);
                if (card.rank.total > 1) {
                    boardAllLabel.setText(getString(R.string.dsx_label_all, card.rank.total));
                } else {
                    boardAllLabel.setVisibility(View.GONE);
                    arrow.setVisibility(View.GONE);
                }
            }
        }
        // The section binders need the share layout and the card's gsystem_id, both of which exist
        // only when a card was present.
        if (card == null) return;
        DsxIndustrySalary salary = data.salary;
        articleAdapter.bindSalary(shareView, salary);

        List<DsxIndustryHotCompany> companies = data.top;
        articleAdapter.bindHotCompanies(shareView, companies, card.gsystem_id);

        List<DsxDetailTopic> topic = data.topic;
        articleAdapter.bindDetailTopics(shareView, topic);

        List<DsxDetailNews> news = data.news;
        articleAdapter.bindRelevantNews(shareView, news);

        // The QR code is rendered at 120dp square and encodes the host URL, a fixed path and the
        // query from buildShareQuery.
        ImageView qr = (ImageView) shareView.findViewById(R.id.qr);
        qr.setImageBitmap(QrCodeUtils.createQrCode(ApiUrls.hostUrl
                + "/dashixiong_download/" + buildShareQuery(), AndroidUtils.dpToPx(this, 120), AndroidUtils.dpToPx(this, 120)));

        shareView.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
    }

    /**
     * Values are appended verbatim; with tag id 12 and type 1 the result is
     * "?open_type=15&tag_id=12&tag_type=1".
     */
    private String buildShareQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        sb.append("open_type").append("=").append("15").append("&");
        sb.append("tag_id").append("=").append(tagId).append("&");
        sb.append("tag_type").append("=").append(tagType);
        return sb.toString();
    }
}
