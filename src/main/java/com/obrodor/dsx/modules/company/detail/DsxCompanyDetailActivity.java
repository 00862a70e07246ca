/*
 * Shows one company's detail screen. onCreate reads a tag id and type from the launching Intent,
 * builds the views, and asks CompanyDetailPresenter to load. The presenter's callbacks then fill
 * the header card, the list adapter and a separate off-screen share layout. Scrolling keeps the
 * list, the app bar and the tab strip in step: list position picks the selected tab, and the app
 * bar offset fades the titles, reshapes the tab corners and turns pull-to-refresh on or off.
 * Sharing runs in this order: storage permission, render the hidden share layout, capture it to a
 * bitmap, save it on a background task, then open the share screen.
 */
package com.obrodor.dsx.modules.company.detail;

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
import com.obrodor.dsx.beans.DsxCompanyDetailBasic;
import com.obrodor.dsx.beans.DsxCompanyDetailCard;
import com.obrodor.dsx.beans.DsxCompanyDetailData;
import com.obrodor.dsx.beans.DsxCompanyDetailSalary;
import com.obrodor.dsx.beans.DsxDetailNews;
import com.obrodor.dsx.beans.DsxDetailTopic;
import com.obrodor.dsx.beans.DsxRank;
import com.obrodor.dsx.beans.DsxTopicArticle;
import com.obrodor.dsx.beans.H5Rank;
import com.obrodor.dsx.loader.FollowHelper;
import com.obrodor.dsx.loader.TagRankLoader;
import com.obrodor.dsx.modules.company.detail.adapter.CompanyDetailAdapter;
import com.obrodor.dsx.modules.company.detail.presenter.CompanyDetailPresenter;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list scroll listener, the rank loader listener, the presenter callback and the tab
 * click listener, so the presenter, the loader and the tab strip all report back into this one
 * activity.
 */
public class DsxCompanyDetailActivity extends BaseActivity implements AbsListView.OnScrollListener,
        TagRankLoader.RankListener,
        CompanyDetailPresenter.CompanyDetailCallback, DetailTabLayout.OnTabClickListener {

    private PageLoadListView articleList;
    private CompanyDetailAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private AppBarLayout appBarLayout;
    private DetailTabLayout tabLayout;
    private View tabLayoutContainer;
    private View expandTitle;
    private View collapseTitle;
    private View backToTop;
    private ImageView smallLogoImage;
    private TextView smallNameText;
    private SmallStarRatingView smallStarRating;
    private View smallQuestionView;
    private ImageView defLogoImage;
    private TextView defNameText;
    private TextView defInfoText;
    private TextView scoreText;
    private StarRatingView detailStarRating;
    private TextView boardInfoText;
    private View boardDivider;
    private View boardInfoLayout;
    private TextView boardAllText;
    private View boardAllArrow;
    private ImageView followIcon;
    private TextView followStateText;
    private TextView followCountText;
    private View scoreTipView;

    /**
     * Inflated again by bindFakeShareView whenever a loaded detail has a card, and null until
     * then; shareScreenshot does nothing while it is null.
     */
    private View shareView;
    /**
     * Holds shareView off-screen so that it gets laid out and drawn for capture; it is INVISIBLE
     * while capturing and GONE afterwards.
     */
    private ScrollView shareContainer;

    private CompanyDetailPresenter presenter;
    /**
     * Created lazily on the first "all boards" click and reused for later clicks.
     */
    private TagRankLoader rankPresenter;

    /**
     * Both come from Intent extras and may be null if the extras are absent; they feed the
     * presenter, the adapter, the share screen and the QR query string.
     */
    private String tagId;
    private String tagType;

    /**
     * Set by bindCompanyCard and null until the first card arrives; the follow callback changes
     * its is_follow and follow_total in place.
     */
    private DsxCompanyDetailCard companyCard;

    /**
     * One throttled listener is shared by several header views and picks its action by view id.
     */
    private final View.OnClickListener headerClickListener = new ThrottledClickListener() {

        @Override
        protected void doClick(View v) {
            switch (v.getId()) {
                case R.id.dsx_score_label_layout:
                    PopoverTip.show(scoreTipView, getString(R.string.company_score_tip));
                    break;
                case R.id.back_to_top:
                    scrollToTop();
                    break;
                case R.id.board_all_label:
                case R.id.board_all_arrow:
                    // The loader is only built when a user first asks for the full rank list; its
                    // result arrives in onRanksLoaded.
                    if (rankPresenter == null) {
                        rankPresenter = new TagRankLoader(DsxCompanyDetailActivity.this, DsxCompanyDetailActivity.this);
                    }
                    rankPresenter.loadRanks(tagId);
                    break;
                case R.id.board_info:
                    // Rank navigation needs both a bound card and a rank, so a click before
                    // loading, or on a company without a rank, does nothing.
                    if (companyCard != null && companyCard.rank != null) {
                        AppNavigator.openCompanyRank(DsxCompanyDetailActivity.this, companyCard);
                    }
                    break;
                case R.id.detail_def_share:
                    shareScreenshot();
                    break;
                case R.id.detail_def_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The follow and ask-question actions go through AuthClickListener instead of the throttled
     * listener above.
     */
    private final View.OnClickListener questionClickListener = new AuthClickListener() {
        @Override
        protected void doClick(View v) {
            switch (v.getId()) {
                case R.id.detail_small_question:
                    AppNavigator.openPublishTopic(DsxCompanyDetailActivity.this);
                    break;
                case R.id.def_follow_btn:
                    toggleFollow();
                    break;
                case R.id.def_question_btn:
                    AppNavigator.openPublishTopic(DsxCompanyDetailActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    private final AdapterView.OnItemClickListener topicItemClickListener = new ThrottledItemClickListener() {
        @Override
        protected void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the row through parent.getAdapter() and casts it to DsxTopicArticle; a null
            // item is ignored.
            DsxTopicArticle article = (DsxTopicArticle) parent.getAdapter().getItem(position);
            if (article != null) {
                AnalyticsManager.logEvent("25-2");
                AppNavigator.openArticleDetail(DsxCompanyDetailActivity.this, article.article_id, article.topic);
            }
        }
    };

    /**
     * Order matters: the extras must be read before initViews, because initArticleList hands tagId
     * to the adapter; the presenter is created after the views, because its callbacks use
     * articleList and adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras(getIntent());
        initViews();
        presenter = new CompanyDetailPresenter(this, this);
        presenter.load(tagId, tagType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including returns from screens opened here.
        AnalyticsManager.logEvent("21-1");
    }

    private void readIntentExtras(Intent intent) {
        tagId = intent.getStringExtra("tag_id");
        tagType = intent.getStringExtra("tag_type");
    }

    /**
     * On API 23 and up the status bar background is drawn in dark gray and the layout extends
     * under it; on API 21–22 the bar is just black; below 21 nothing changes.
     */
    @Override
    protected void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.dsx_gray_3c3c46));
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                window.setStatusBarColor(Color.BLACK);
            }
        }
    }


    /**
     * setContentView must come first, since every later step looks views up. The app bar offset
     * listener uses refreshLayout and smallQuestionView, and both are assigned within this method
     * before the listener can fire.
     */
    private void initViews() {

        setContentView(R.layout.activity_company_detail);

        findViewById(R.id.detail_def_back).setOnClickListener(headerClickListener);
        findViewById(R.id.detail_def_share).setOnClickListener(headerClickListener);

        backToTop = findViewById(R.id.back_to_top);
        backToTop.setOnClickListener(headerClickListener);

        shareContainer = (ScrollView) findViewById(R.id.fake_share_container);
        initRefresh();
        initArticleList();
        initTabs();
        initAppBar();
        bindHeaderViews();
    }

    /**
     * Builds five tabs in a fixed order: summary, salary, topic, news, article. onTabClick and
     * onScroll treat a tab's index as a list row index, and bindCompanyCard writes the article
     * count into tab 4.
     */
    private void initTabs() {
        tabLayoutContainer = findViewById(R.id.detail_tab_layout_container);
        tabLayout = (DetailTabLayout) findViewById(R.id.detail_tab);
        tabLayout.addOnTabClickListener(this);
        // The selected tab's name and count are bold and the rest are normal, which keeps the
        // strip's emphasis in step with list scrolling.
        tabLayout.addOnTabSelectListener(new DetailTabLayout.TabSelectionListener() {
            @Override
            public void onTabSelected(DetailTabLayout.Tab tab) {
                TextView nameView = tab.getView().findViewById(R.id.tab_item_name);
                TextView countView = tab.getView().findViewById(R.id.tab_item_count);
                nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                countView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(DetailTabLayout.Tab tab) {
                TextView nameView = tab.getView().findViewById(R.id.tab_item_name);
                TextView countView = tab.getView().findViewById(R.id.tab_item_count);
                nameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                countView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        });
        // Clears any tabs the layout already holds, so that exactly the five below exist and
        // indices 0–4 match the list.
        tabLayout.removeAllTabs();
        LayoutInflater inflater = LayoutInflater.from(this);
        int[] titleArr = new int[]{
                R.string.detail_tab_name_summary,
                R.string.detail_tab_name_salary,
                R.string.detail_tab_name_topic,
                R.string.detail_tab_name_news,
                R.string.detail_tab_name_article
        };
        for (int i = 0; i < titleArr.length; i++) {
            DetailTabLayout.Tab tab = tabLayout.createTab();
            // Inflated against tab.container without attaching, so the item gets that parent's
            // layout params but tab.setContent places it.
            View view = inflater.inflate(R.layout.view_detail_tab_item, tab.container, false);
            TextView title = (TextView) view.findViewById(R.id.tab_item_name);
            title.setText(titleArr[i]);
            tab.setContent(view);
            // Only the first tab (summary) starts selected.
            tabLayout.addTab(tab, i == 0);
        }
        // Called only after all tabs have been added.
        tabLayout.setUp();
    }

    /**
     * The adapter is built with tagId, so readIntentExtras must have run first.
     */
    private void initArticleList() {
        articleList = (PageLoadListView) findViewById(R.id.detail_article_list);
        adapter = new CompanyDetailAdapter(this, tagId);
        articleList.setAdapter(adapter);
        articleList.setOnItemClickListener(topicItemClickListener);
        articleList.setPageLoadListener(new PageLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging goes through the presenter, and its results come back in onTopicsLoaded.
                presenter.loadMore();
            }
        });
        articleList.setOnScrollListener(this);
    }

    private void initAppBar() {
        expandTitle = findViewById(R.id.expend_title);
        collapseTitle = findViewById(R.id.collapse_title);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                int totalRange = appBarLayout.getTotalScrollRange();
                // Pull-to-refresh works only while the bar is fully expanded, and the small
                // ask-question shortcut in the collapsed title only responds once the bar has
                // started to collapse.
                if (i >= 0) {
                    refreshLayout.setEnabled(true);
                    smallQuestionView.setOnClickListener(null);
                } else {
                    refreshLayout.setEnabled(false);
                    smallQuestionView.setOnClickListener(questionClickListener);
                }
                // The two titles cross-fade by the collapsed fraction; for example, with
                // totalRange 300 and i -150 both alphas are 0.5, and at i -300 the expanded title
                // is fully transparent.
                expandTitle.setAlpha(1f - Math.abs(i) / (totalRange * 1f));
                collapseTitle.setAlpha(Math.abs(i) / (totalRange * 1f));
                Drawable drawable = tabLayoutContainer.getBackground();
                // Only a GradientDrawable background has its corners reshaped; any other
                // background is left as it is.
                if (drawable instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                    // The radius shrinks from 14 dp when expanded to 0 when collapsed; for
                    // example, at i -75 of 300 it is 14 × 0.75 = 10.5 dp. The radii array rounds
                    // the two top corners and keeps the two bottom corners square.
                    float tabRadius = AndroidUtils.dpToPx(DsxCompanyDetailActivity.this, 14f) * (1f - Math.abs(i) / (totalRange * 1f));
                    gradientDrawable.setCornerRadii(new float[]{tabRadius, tabRadius, tabRadius, tabRadius, 0, 0, 0, 0});
                }
            }
        });
    }

    private void initRefresh() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.main_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.dsx_gray_3c3c46);
        // A pull asks the presenter to refresh; the spinner is stopped in onLoadEnd.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
    }

    /**
     * Only looks views up and wires the header listeners. The board "all" views get their
     * listeners later in bindCompanyCard, and smallQuestionView gets its listener from the app bar
     * offset callback.
     */
    private void bindHeaderViews() {
        smallLogoImage = (ImageView) findViewById(R.id.detail_small_logo);
        smallNameText = (TextView) findViewById(R.id.detail_small_name);
        defLogoImage = (ImageView) findViewById(R.id.detail_def_logo);
        defNameText = (TextView) findViewById(R.id.detail_def_name);
        defInfoText = (TextView) findViewById(R.id.detail_def_info);
        scoreText = (TextView) findViewById(R.id.def_detail_score);
        detailStarRating = (StarRatingView) findViewById(R.id.def_detail_star);
        boardInfoText = (TextView) findViewById(R.id.board_info);
        boardInfoText.setOnClickListener(headerClickListener);
        boardDivider = findViewById(R.id.board_divider);
        boardInfoLayout = findViewById(R.id.board_info_layout);
        boardAllText = (TextView) findViewById(R.id.board_all_label);
        boardAllArrow = findViewById(R.id.board_all_arrow);
        findViewById(R.id.def_follow_btn).setOnClickListener(questionClickListener);
        findViewById(R.id.def_question_btn).setOnClickListener(questionClickListener);
        followCountText = (TextView) findViewById(R.id.follow_count);
        followStateText = (TextView) findViewById(R.id.follow_state);
        followIcon = (ImageView) findViewById(R.id.def_follow_icon);
        smallStarRating = (SmallStarRatingView) findViewById(R.id.small_rating);
        smallQuestionView = findViewById(R.id.detail_small_question);
        scoreTipView = findViewById(R.id.score_info_tip);
        findViewById(R.id.dsx_score_label_layout).setOnClickListener(headerClickListener);
    }

    /**
     * The card is stored first, because refreshFollowState reads companyCard rather than the
     * parameter.
     */
    private void bindCompanyCard(DsxCompanyDetailCard card) {
        this.companyCard = card;

        // The same icon is loaded twice: with a 5 dp corner radius for the collapsed title and
        // with 10 dp for the expanded header.
        ImageLoader.loadRemoteRoundedImageWithPlaceholder(card.tag_icon, smallLogoImage, AndroidUtils.dpToPx(this, 5f), R.drawable.pic_company);
        ImageLoader.loadRemoteRoundedImageWithPlaceholder(card.tag_icon, defLogoImage, AndroidUtils.dpToPx(this, 10f), R.drawable.pic_company);
        smallNameText.setText(card.tag_name);
        defNameText.setText(card.tag_name);

        // A zero count leaves the article tab's badge unchanged.
        if (card.article_total > 0) {
            String formatCount = DsxUtils.formatCount(card.article_total);
            TextView tabCount = (TextView) (tabLayout.getTab(4).getView().findViewById(R.id.tab_item_count));
            tabCount.setText(formatCount);
            tabCount.setVisibility(View.VISIBLE);
        }

        refreshFollowState();
        // Builds the info line from city, finance and scale, then all industries joined with
        // commas; the parts are joined with "丨". For example, "CityA", "B round" and industries
        // [X, Y] give "CityA丨B round丨X,Y". With no parts at all, a placeholder string is shown.
        List<String> infoList = new ArrayList<>();
        if (!TextUtils.isEmpty(card.city)) {
            infoList.add(card.city);
        }
        if (!TextUtils.isEmpty(card.finance)) {
            infoList.add(card.finance);
        }
        if (!TextUtils.isEmpty(card.scale)) {
            infoList.add(card.scale);
        }
        if (card.industry != null && card.industry.size() > 0) {
            infoList.add(TextUtils.join(",", card.industry));
        }
        String infoStr = infoList.size() > 0 ? TextUtils.join("丨", infoList) : getString(R.string.detail_company_info_empty);
        defInfoText.setText(infoStr);
        // A positive score shows the formatted number and fills both star views; zero or less
        // hides the number and shows the no-score label.
        if (card.score > 0) {
            scoreText.setText(DsxUtils.formatDecimal(card.score));
            scoreText.setTypeface(DsxApp.boldFont, Typeface.BOLD);
            findViewById(R.id.no_score_label).setVisibility(View.GONE);
            detailStarRating.setPoint(card.score, false);
            smallStarRating.setPoint(card.score, true);
        } else {
            scoreText.setVisibility(View.GONE);
            findViewById(R.id.no_score_label).setVisibility(View.VISIBLE);
        }

        // A missing rank or empty rank name hides the whole board row. Otherwise it reads, for
        // example, "NO.3 Name" for num 3.
        if (card.rank == null || TextUtils.isEmpty(card.rank.name)) {
            boardDivider.setVisibility(View.GONE);
            boardInfoLayout.setVisibility(View.GONE);
        } else {
            String rankStr = "NO." + card.rank.num + " " + card.rank.name;
            boardInfoText.setText(rankStr);
            boardDivider.setVisibility(View.VISIBLE);
            boardInfoLayout.setVisibility(View.VISIBLE);
            // The "all" link and arrow are wired only when more than one board exists; the total
            // is passed into the format string.
            if (card.rank.total > 1) {
                boardAllText.setText(getString(R.string.dsx_label_all, card.rank.total));
                boardAllText.setOnClickListener(headerClickListener);
                boardAllArrow.setOnClickListener(headerClickListener);
            } else {
                boardAllText.setVisibility(View.GONE);
                boardAllArrow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets both scrolling parts: the list jumps to row 0 and the app bar expands with animation.
     */
    private void scrollToTop() {
        articleList.setSelection(0);
        appBarLayout.setExpanded(true, true);
    }

    /**
     * Requires companyCard to be set. Any positive is_follow counts as followed, which dims the
     * text and icon to half alpha.
     */
    private void refreshFollowState() {
        followCountText.setText(DsxUtils.formatCount(companyCard.follow_total));
        if (companyCard.is_follow > 0) {
            followStateText.setText(R.string.already_focus);
            followStateText.setAlpha(0.5f);
            followIcon.setImageResource(R.drawable.ic_detail_followed);
            followIcon.setAlpha(0.5f);
        } else {
            followStateText.setText(R.string.focus);
            followStateText.setAlpha(1.0f);
            followIcon.setImageResource(R.drawable.ic_detail_follow);
            followIcon.setAlpha(1f);
        }
    }

    private void toggleFollow() {
        if (companyCard == null) {
            return;
        }

        FollowHelper.TagFollowData data = new FollowHelper.TagFollowData();
        // A cancelFlag of 1 means the company is currently followed, so the request unfollows it.
        data.cancelFlag = companyCard.is_follow == 1 ? 1 : 0;
        data.articleTotal = companyCard.article_total;
        data.followTotal = companyCard.follow_total;
        data.tagId = companyCard.tag_id;
        data.tagName = companyCard.tag_name;
        data.tagIcon = companyCard.tag_icon;
        // Integer.valueOf throws NumberFormatException if tag_type is not a decimal integer.
        data.type = Integer.valueOf(companyCard.tag_type);
        // On success the local card is adjusted by one and repainted without reloading; on failure
        // nothing changes.
        FollowHelper.toggleTagFollow(data, this, new FollowHelper.FollowListener() {
            @Override
            public void onFollowed(FollowHelper.FollowData data) {
                if (data.cancelFlag == 1) {
                    companyCard.is_follow = 0;
                    // The count is clamped at zero; for example, unfollowing with a follow_total
                    // of 0 leaves 0.
                    companyCard.follow_total = Math.max(0, companyCard.follow_total - 1);
                } else {
                    companyCard.is_follow = 1;
                    companyCard.follow_total = Math.max(0, companyCard.follow_total + 1);
                }
                refreshFollowState();
            }

            @Override
            public void onFollowFailed(FollowHelper.FollowData data, BaseResponse result) {

            }
        });

        // Logged right after the request is sent, before its result is known: "21-7" for unfollow,
        // "21-4" for follow.
        String logEvent = data.cancelFlag == 1 ? "21-7" : "21-4";
        AnalyticsManager.logEvent(logEvent);
    }

    /**
     * A null detail is ignored. The card is optional, but the adapter and the share view receive
     * every non-null detail.
     */
    @Override
    public void onDetailLoaded(DsxCompanyDetailData detail) {
        if (detail != null) {
            if (detail.card != null) {
                bindCompanyCard(detail.card);
            }
            adapter.setData(detail);
            bindFakeShareView(detail);
        }
    }

    /**
     * topics must be non-null, because its size is read when noMore is set. With no more pages, an
     * empty result hides the footer and a non-empty one shows the end marker; otherwise the
     * loading footer stays up for the next page.
     */
    @Override
    public void onTopicsLoaded(List<DsxTopicArticle> topics, boolean noMore) {
        adapter.setItems(topics);
        if (noMore) {
            if (topics.size() == 0) {
                articleList.hideEndView();
            } else {
                articleList.showEndView();
            }
        } else {
            articleList.showLoading();
        }
    }

    /**
     * The null check covers a callback that arrives before initArticleList has run.
     */
    @Override
    public void onLoadStart() {
        if (articleList != null) {
            articleList.setLoading(true);
        }
    }

    /**
     * Ends both loading indicators, the list footer and the pull-to-refresh spinner, whichever one
     * started the load.
     */
    @Override
    public void onLoadEnd() {
        if (articleList != null) {
            articleList.setLoading(false);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skips syncing once the last row is visible. For example, with first 3, visible 4 and
        // total 7, the tab stays as it was.
        if (visibleItemCount + firstVisibleItem == totalItemCount) {
            return;
        }
        // Header rows map one-to-one onto tabs, so this assumes the adapter's header count is at
        // most five. Past the headers, the last header's tab stays selected and back-to-top
        // appears.
        if (firstVisibleItem < adapter.getHeaderCount()) {
            tabLayout.getTab(firstVisibleItem).select();
            backToTop.setVisibility(View.GONE);
        } else {
            tabLayout.getTab(adapter.getHeaderCount() - 1).select();
            backToTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the tab index directly as the list row, which relies on the header rows following the
     * same order as the tabs.
     */
    @Override
    public void onTabClick(int position, DetailTabLayout.Tab tab) {
        articleList.setSelection(position);
    }

    @Override
    public void onRanksLoaded(List<DsxRank> ranks, int rootTagPostion) {
        // Shows the rank board sheet with the loaded ranks, the root tag position, "0" and rank
        // data built from companyCard.
        new RankBoardSheet().showBoard(getSupportFragmentManager(), ranks, rootTagPostion, "0", H5Rank.fromCompany(companyCard));
    }

    /**
     * On grant, shareView is placed in the hidden container; INVISIBLE still lets it be laid out
     * and drawn. The pre-draw listener removes itself, so it runs once, then waits 500 ms before
     * capturing at the view's laid-out size. The loading dialog from showLoading2 is dismissed in
     * shareBitmap's onPostExecute.
     */
    private void shareScreenshot() {
        PermissionUtils.requestStoragePermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                if (shareView != null) {
                    showLoading2();
                    shareView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            shareView.getViewTreeObserver().removeOnPreDrawListener(this);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    final Bitmap bmp = BitmapUtils.viewToBitmap(shareView, shareView.getWidth(), shareView.getHeight());
                                    shareContainer.setVisibility(View.GONE);
                                    Logger.log("bmp width: " + bmp.getWidth() + ", height: " + bmp.getHeight());
                                    shareBitmap(bmp);
                                }
                            }, 500);
                            return true;
                        }
                    });
                    // Detaches any earlier shareView before adding the current one, because a
                    // repeated share reuses a view that is still a child, and addView throws
                    // IllegalStateException for a view that already has a parent.
                    shareContainer.removeAllViews();
                    shareContainer.addView(shareView);
                    shareContainer.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Saving runs in the background; onPostExecute then opens the share screen with the saved path
     * and closes the loading dialog.
     */
    private void shareBitmap(Bitmap bmp) {
        new BackgroundTask<Bitmap, Void, String>() {
            @Override
            protected String doInBackground(Bitmap... params) {
                // Missing or empty params give a null path, which is still passed to the share
                // screen.
                if (params == null) {
                    return null;
                }
                if (params.length == 0) {
                    return null;
                }

                //save the bitmap to pictures
                Bitmap finalBmp = BitmapUtils.compressBitmap(10 * 1024 * 1024, params[0]);
                String filePath = BitmapUtils.saveBitmapToPictures(finalBmp);
                return filePath;
            }

            @Override
            protected void onPostExecute(String path) {
                super.onPostExecute(path);
                AppNavigator.openEntityDetailShare(DsxCompanyDetailActivity.this, path, tagId, tagType);
                dismissDialogs();
            }
        }.execute(bmp);
    }

    /**
     * Mirrors the header binding onto a separate layout, without click listeners, that is used
     * only for the screenshot. The adapter's section binders then fill in the basic info, salary,
     * topics and news sections, and a QR code is added.
     */
    private void bindFakeShareView(DsxCompanyDetailData detail) {
        if (detail == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        DsxCompanyDetailCard card = detail.card;
        if (card != null) {
            // A fresh view is inflated on every load with a card, replacing the previous
            // shareView.
            shareView = inflater.inflate(R.layout.layout_fake_company_share, shareContainer, false);
            ImageView logo = shareView.findViewById(R.id.detail_def_logo);
            TextView name = shareView.findViewById(R.id.detail_def_name);
            TextView info = shareView.findViewById(R.id.detail_def_info);
            ImageLoader.loadRemoteRoundedImageWithPlaceholder(card.tag_icon, logo, AndroidUtils.dpToPx(this, 10f), R.drawable.pic_company);
            name.setText(card.tag_name);
            List<String> infoList = new ArrayList<>();
            if (!TextUtils.isEmpty(card.city)) {
                infoList.add(card.city);
            }
            if (!TextUtils.isEmpty(card.finance)) {
                infoList.add(card.finance);
            }
            if (!TextUtils.isEmpty(card.scale)) {
                infoList.add(card.scale);
            }
            if (card.industry != null && card.industry.size() > 0) {
                infoList.add(TextUtils.join(",", card.industry));
            }
            String infoStr = infoList.size() > 0 ? TextUtils.join("丨", infoList) : getString(R.string.detail_company_info_empty);
            info.setText(infoStr);

            TextView score = shareView.findViewById(R.id.def_detail_score);
            StarRatingView starRating = shareView.findViewById(R.id.def_detail_star);
            if (detail.card.score > 0) {
                score.setText(DsxUtils.formatDecimal(detail.card.score));
                score.setTypeface(DsxApp.boldFont, Typeface.BOLD);
                shareView.findViewById(R.id.no_score_label).setVisibility(View.GONE);
                starRating.setPoint(card.score, false);
            } else {
                score.setVisibility(View.GONE);
                shareView.findViewById(R.id.no_score_label).setVisibility(View.VISIBLE);
            }

            TextView boardInfo = shareView.findViewById(R.id.board_info);
            TextView boardAll = shareView.findViewById(R.id.board_all_label);
            View boardArrow = shareView.findViewById(R.id.board_all_arrow);
            View boardDiv = shareView.findViewById(R.id.board_divider);
            View boardLayout = shareView.findViewById(R.id.board_info_layout);
            if (card.rank == null || TextUtils.isEmpty(card.rank.name)) {
                boardDiv.setVisibility(View.GONE);
                boardLayout.setVisibility(View.GONE);
            } else {
                String rankStr = "NO." + card.rank.num + " " + card.rank.name;
                boardInfo.setText(rankStr);
                if (card.rank.total > 1) {
                    boardAll.setText(getString(R.string.dsx_label_all, card.rank.total));
                } else {
                    boardAll.setVisibility(View.GONE);
                    boardArrow.setVisibility(View.GONE);
                }
            }
        }


        // Stops here when no card has ever arrived, since there is no view to fill.
        if (shareView == null) {
            return;
        }
        DsxCompanyDetailBasic basic = detail.basic;
        // Reuses the adapter's section binders, so the screenshot shows the same content as the
        // list sections.
        adapter.bindBasic(shareView, basic);

        DsxCompanyDetailSalary salary = detail.salary;
        adapter.bindSalary(shareView, salary);

        List<DsxDetailTopic> topics = detail.topic;
        adapter.bindDetailTopics(shareView, topics);

        List<DsxDetailNews> news = detail.news;
        adapter.bindRelevantNews(shareView, news);

        ImageView qrView = shareView.findViewById(R.id.qr);
        // The QR code is 120 dp square. For tagId "123" and tagType "1" it encodes hostUrl +
        // "/dashixiong_download/?open_type=14&tag_id=123&tag_type=1".
        qrView.setImageBitmap(QrCodeUtils.createQrCode(ApiUrls.hostUrl + "/dashixiong_download/" + buildQueryString(), AndroidUtils.dpToPx(this, 120f), AndroidUtils.dpToPx(this, 120f)));
        // Hides the bottom divider in the captured image.
        shareView.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
    }

    /**
     * open_type is fixed at 14, and the id and type are appended as they are; a null value becomes
     * the text "null" through string concatenation.
     */
    private String buildQueryString() {
        return "?open_type=14"
                + "&tag_id=" + tagId
                + "&tag_type=" + tagType;
    }
}
