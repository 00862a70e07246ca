/*
 * Shows the detail screen for one tag, named by the "tag_id" and "tag_type" intent extras. It has
 * a collapsing header with the tag's card, a paged list whose first rows follow four tabs, follow
 * and question buttons, and a screenshot share. FunctionDetailPresenter loads the data and reports
 * back through the DetailCallback methods. The detail and salary results are kept in fields, and
 * the hidden share layout is rebuilt once both have arrived, whichever comes first. Scrolling the
 * list selects the matching tab, and clicking a tab scrolls the list. Sharing renders that hidden
 * layout to a bitmap, saves it in the background and opens the share screen.
 */
package com.obrodor.dsx.modules.function.detail;

import android.app.Activity;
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
import com.obrodor.dsx.R;
import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.api.ApiUrls;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxCity;
import com.obrodor.dsx.beans.DsxDetailNews;
import com.obrodor.dsx.beans.DsxDetailTopic;
import com.obrodor.dsx.beans.DsxFunctionCard;
import com.obrodor.dsx.beans.DsxFunctionDetailData;
import com.obrodor.dsx.beans.DsxFunctionSalary;
import com.obrodor.dsx.beans.DsxRank;
import com.obrodor.dsx.beans.DsxTopicArticle;
import com.obrodor.dsx.beans.H5Rank;
import com.obrodor.dsx.loader.FollowHelper;
import com.obrodor.dsx.loader.TagRankLoader;
import com.obrodor.dsx.session.CityManager;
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
import com.obrodor.lib.Logger;
import com.obrodor.lib.task.BackgroundTask;
import com.obrodor.lib.model.BaseResponse;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.BitmapUtils;
import com.obrodor.lib.widget.PageLoadListView;
import com.obrodor.dsx.modules.function.detail.presenter.FunctionDetailPresenter;
import com.obrodor.dsx.modules.function.detail.adapter.FunctionDetailAdapter;

import java.util.List;

/**
 * The activity registers itself as the list's scroll listener, the rank loader's listener, the
 * presenter's callback and the tab click listener, so each of those components calls back into the
 * overrides below.
 */
public class DsxFunctionDetailActivity extends BaseActivity implements AbsListView.OnScrollListener,
        TagRankLoader.RankListener,
        FunctionDetailPresenter.DetailCallback,
        DetailTabLayout.OnTabClickListener {
    /**
     * Both read from the intent extras and may be null if an extra is absent; they feed the
     * presenter, the adapter, rank loading, the news list and the share query.
     */
    private String tagId;
    private String tagType;
    /**
     * Starts as the all-country city from CityManager and is replaced by the city returned from
     * the city picker; its city_id is sent to the picker and the whole object goes to the adapter
     * with salary data.
     */
    private DsxCity city;
    private TextView smallName;
    private TextView defName;
    private TextView defInfo;
    private TextView boardInfo;
    private TextView boardAllLabel;
    private View boardInfoLayout;
    private TextView smallInfo;
    private TextView followCount;
    private TextView followState;
    private ImageView followIcon;
    private ImageView defLogo;
    private ImageView smallLogo;

    // small question
    private View smallQuestion;
    // board all
    private View boardAllArrow;

    private PageLoadListView articleList;
    private SwipeRefreshLayout refreshLayout;
    private FunctionDetailAdapter articleAdapter;
    private View expandTitle;
    private View collapseTitle;
    private DetailTabLayout tabLayout;
    private View tabContainer;
    private View backToTop;
    private AppBarLayout appBarLayout;


    /**
     * Card last shown in the header; null until a detail with a card arrives. Follow toggling
     * updates its is_follow and follow_total in place.
     */
    private DsxFunctionCard card;

    /**
     * Salary and detailData are cached so the share view can be bound when the second of the two
     * arrives; pull-to-refresh clears both.
     */
    private DsxFunctionSalary salary;
    private DsxFunctionDetailData detailData;

    /**
     * Created on the first click on the "all" rank label or arrow and reused after that.
     */
    private TagRankLoader rankPresenter;

    /**
     * Holds shareView off-screen (INVISIBLE) so it gets measured and laid out before it is drawn
     * to a bitmap.
     */
    private ScrollView shareContainer;
    private View hotTip;

    /**
     * Inflated once by bindShareView, only when a card is present, and reused on later binds;
     * sharing does nothing while it is null.
     */
    private View shareView;
    private FunctionDetailPresenter presenter;

    /**
     * Dispatches on the view id; the board ids are also wired to the copies inside shareView by
     * bindShareView.
     */
    private View.OnClickListener clickListener = new ThrottledClickListener() {
        @Override
        protected void doClick(View v) {
            switch (v.getId()) {
                case R.id.detail_def_back:
                    DsxFunctionDetailActivity.this.finish();
                    break;
                case R.id.detail_def_share:
                    shareScreenshot();
                    break;
                case R.id.back_to_top:
                    scrollToTop();
                    break;
                case R.id.board_info:
                    if (card != null && card.rank != null) {
                        AppNavigator.openFunctionRank(DsxFunctionDetailActivity.this, card);
                    }
                    break;
                case R.id.board_all_label:
                case R.id.board_all_arrow:
                    // Results come back through onRanksLoaded, because the activity is passed as
                    // the loader's listener.
                    if (rankPresenter == null) {
                        rankPresenter = new TagRankLoader(DsxFunctionDetailActivity.this, DsxFunctionDetailActivity.this);
                    }
                    rankPresenter.loadRanks(tagId);
                    break;
                case R.id.go_all_news:
                    AppNavigator.openNewsList(DsxFunctionDetailActivity.this, tagId);
                    break;
                case R.id.detail_info_layout:
                    PopoverTip.show(hotTip, getString(R.string.function_hot_tip));
                    break;
            }
        }
    };

    /**
     * Both question ids open topic publishing; the follow button toggles the follow state. The
     * small question view gets this listener only while the app bar is not fully expanded.
     */
    private View.OnClickListener followClickListener = new AuthClickListener() {
        @Override
        protected void doClick(View v) {
            switch (v.getId()) {
                case R.id.detail_small_question:
                case R.id.def_question_btn:
                    AppNavigator.openPublishTopic(DsxFunctionDetailActivity.this);
                    break;
                case R.id.def_follow_btn:
                    toggleFollow();
                    break;
            }
        }
    };

    /**
     * The item comes from the parent's adapter, so the cast expects rows at clickable positions to
     * be DsxTopicArticle or null; null items are ignored and nothing is logged.
     */
    private AdapterView.OnItemClickListener articleClickListener = new ThrottledItemClickListener() {
        @Override
        protected void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
            DsxTopicArticle article = (DsxTopicArticle) parent.getAdapter().getItem(position);
            if (article != null) {
                AnalyticsManager.logEvent("25-2");
                AppNavigator.openArticleDetail(DsxFunctionDetailActivity.this, article.article_id, article.topic);
            }
        }
    };

    /**
     * On API 23 and up, draws a gray status bar and lays content out under it with stable insets;
     * on API 21–22 the bar is black; below 21 nothing changes.
     */
    @Override
    protected void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.dsx_gray_3c3c46));
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                window.setStatusBarColor(Color.BLACK);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras(getIntent());
        initViews();

        // Assigned after initViews, which is fine: the adapter's city listener reads this field
        // only when the user taps, not at setup.
        city = CityManager.getInstance().getAllCountryCity();

        presenter = new FunctionDetailPresenter(this, this);
        presenter.load(tagId, tagType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.logEvent("21-3");
    }

    private void readExtras(Intent intent) {
        tagId = intent.getStringExtra("tag_id");
        tagType = intent.getStringExtra("tag_type");
    }

    private void initViews() {
        setContentView(R.layout.activity_function_detail);
        findViewById(R.id.detail_def_back).setOnClickListener(clickListener);
        findViewById(R.id.detail_def_share).setOnClickListener(clickListener);

        shareContainer = (ScrollView) findViewById(R.id.fake_share_container);

        backToTop = findViewById(R.id.back_to_top);
        backToTop.setOnClickListener(clickListener);
        // The app bar's offset listener uses refreshLayout and smallQuestion, which
        // initRefreshLayout and bindViews assign here, before any layout pass can fire it.
        initRefreshLayout();
        initArticleList();
        initTabs();
        initAppBar();
        bindViews();
    }

    private void initRefreshLayout() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.main_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.dsx_gray_3c3c46);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                detailData = null;
                salary = null;
                presenter.refresh();
            }
        });
    }

    private void initArticleList() {
        articleList = (PageLoadListView) findViewById(R.id.detail_article_list);
        articleAdapter = new FunctionDetailAdapter(this, tagId, articleList);
        articleAdapter.setListener(new FunctionDetailAdapter.CityClickListener() {
            @Override
            public void onChooseCity() {
                // Request code 40000 is the one onActivityResult matches to pick up the chosen
                // city.
                AppNavigator.openCityChoice(DsxFunctionDetailActivity.this, city.city_id, 40000);
            }
        });
        articleList.setAdapter(articleAdapter);
        articleList.setOnItemClickListener(articleClickListener);
        articleList.setOnScrollListener(this);
        articleList.setPageLoadListener(new PageLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Next-page results come back through onTopicsLoaded.
                presenter.loadNextPage();
            }
        });
    }

    /**
     * Builds four tabs in the order salary, topic, news, article. A tab's index is used directly
     * as a list position in onTabClick and onScroll, and tab 3 shows the article count.
     */
    private void initTabs() {
        tabContainer = findViewById(R.id.detail_tab_layout_container);
        tabLayout = (DetailTabLayout) findViewById(R.id.detail_tab);
        tabLayout.addOnTabClickListener(this);
        // Bold name and count mark the selected tab; unselecting restores normal weight.
        tabLayout.addOnTabSelectListener(new DetailTabLayout.TabSelectionListener() {
            @Override
            public void onTabSelected(DetailTabLayout.Tab tab) {
                TextView nameTv = (TextView) tab.getView().findViewById(R.id.tab_item_name);
                TextView countTv = (TextView) tab.getView().findViewById(R.id.tab_item_count);
                nameTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                countTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(DetailTabLayout.Tab tab) {
                TextView nameTv = (TextView) tab.getView().findViewById(R.id.tab_item_name);
                TextView countTv = (TextView) tab.getView().findViewById(R.id.tab_item_count);
                nameTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                countTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        });
        tabLayout.removeAllTabs();
        LayoutInflater inflater = LayoutInflater.from(this);
        int[] names = new int[]{
                R.string.detail_tab_name_salary,
                R.string.detail_tab_name_topic,
                R.string.detail_tab_name_news,
                R.string.detail_tab_name_article
        };
        for (int i = 0; i < names.length; i++) {
            DetailTabLayout.Tab tab = tabLayout.createTab();
            View view = inflater.inflate(R.layout.view_detail_tab_item, tab.container, false);
            TextView nameTv = (TextView) view.findViewById(R.id.tab_item_name);
            nameTv.setText(names[i]);
            tab.setContent(view);
            // Only the first tab, salary, starts out selected.
            tabLayout.addTab(tab, i == 0);
        }
        tabLayout.setUp();
    }

    private void initAppBar() {
        expandTitle = findViewById(R.id.expend_title);
        collapseTitle = findViewById(R.id.collapse_title);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int totalRange = appBarLayout.getTotalScrollRange();
                if (verticalOffset >= 0) {
                    refreshLayout.setEnabled(true);
                    smallQuestion.setOnClickListener(null);
                } else {
                    refreshLayout.setEnabled(false);
                    smallQuestion.setOnClickListener(followClickListener);
                }
                expandTitle.setAlpha(1 - (float) Math.abs(verticalOffset) / totalRange);
                collapseTitle.setAlpha((float) Math.abs(verticalOffset) / totalRange);
                Drawable drawable = tabContainer.getBackground();
                if (drawable instanceof GradientDrawable) {
                    GradientDrawable gd = (GradientDrawable) drawable;
                    float cornerRadius = AndroidUtils.dpToPx(DsxFunctionDetailActivity.this,
                            14f) * (1 - (float) Math.abs(verticalOffset) / totalRange);
                    // GradientDrawable radii come as x,y pairs for top-left, top-right,
                    // bottom-right and bottom-left, so only the top corners are rounded.
                    gd.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 40000) {
                city = (DsxCity) data.getSerializableExtra("city");
                presenter.loadSalary(city.city_id);
            }
        }
    }

    /**
     * Looks up the header, board and follow views. It wires the follow and question buttons and
     * the hot-score area; the board's "all" views are wired later in showCard, only when there is
     * more than one rank.
     */
    private void bindViews() {
        smallLogo = (ImageView) findViewById(R.id.detail_small_logo);
        smallName = (TextView) findViewById(R.id.detail_small_name);

        defLogo = (ImageView) findViewById(R.id.detail_def_logo);
        defName = (TextView) findViewById(R.id.detail_def_name);

        defInfo = (TextView) findViewById(R.id.detail_def_info);
        smallInfo = (TextView) findViewById(R.id.detail_small_info);
        smallQuestion = findViewById(R.id.detail_small_question);

        // board
        boardInfoLayout = findViewById(R.id.board_info_layout);
        boardInfo = (TextView) findViewById(R.id.board_info);
        boardInfo.setOnClickListener(clickListener);
        boardAllLabel = (TextView) findViewById(R.id.board_all_label);
        boardAllArrow = findViewById(R.id.board_all_arrow);

        // follow
        findViewById(R.id.def_follow_btn).setOnClickListener(followClickListener);
        findViewById(R.id.def_question_btn).setOnClickListener(followClickListener);

        followCount = (TextView) findViewById(R.id.follow_count);
        followState = (TextView) findViewById(R.id.follow_state);
        followIcon = (ImageView) findViewById(R.id.def_follow_icon);
        hotTip = findViewById(R.id.hot_tip);
        findViewById(R.id.detail_info_layout).setOnClickListener(clickListener);
    }

    /**
     * Fills both the collapsed (small) header and the expanded (def) header from the card; their
     * logos use 5dp and 10dp rounded corners.
     */
    private void showCard(DsxFunctionCard card) {
        this.card = card;
        ImageLoader.loadRemoteRoundedImageWithPlaceholder(card.tag_icon, smallLogo,
                AndroidUtils.dpToPx(this, 5f), R.drawable.pic_position);
        ImageLoader.loadRemoteRoundedImageWithPlaceholder(card.tag_icon, defLogo,
                AndroidUtils.dpToPx(this, 10f), R.drawable.pic_position);
        smallName.setText(card.tag_name);
        defName.setText(card.tag_name);

        // The count goes on tab 3, the article tab, and is shown only when article_total is
        // positive.
        if (card.article_total > 0) {
            String articleCount = DsxUtils.formatCount(card.article_total);
            TextView countTv = (TextView) tabLayout.getTab(3).getView().findViewById(R.id.tab_item_count);
            countTv.setText(articleCount);
            countTv.setVisibility(View.VISIBLE);
        }

        refreshFollowState();

        defInfo.setText(getString(R.string.function_hot_score, String.valueOf(card.hot)));
        smallInfo.setText(getString(R.string.function_hot_score, String.valueOf(card.hot)));
        // The board shows "NO.<num> <name>", e.g. num 3 and name "Top" give "NO.3 Top". The "all"
        // label and arrow become clickable only when total is above 1; otherwise they are hidden.
        if (card.rank == null || TextUtils.isEmpty(card.rank.name)) {
            boardInfoLayout.setVisibility(View.GONE);
        } else {
            boardInfoLayout.setVisibility(View.VISIBLE);
            String rank = "NO." + card.rank.num + " " + card.rank.name;
            boardInfo.setText(rank);
            if (card.rank.total > 1) {
                boardAllLabel.setText(getString(R.string.dsx_label_all, card.rank.total));
                boardAllLabel.setOnClickListener(clickListener);
                boardAllArrow.setOnClickListener(clickListener);
            } else {
                boardAllLabel.setVisibility(View.GONE);
                boardAllArrow.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Expanding the app bar brings verticalOffset back to 0, which also re-enables pull-to-refresh
     * through the offset listener.
     */
    private void scrollToTop() {
        articleList.setSelection(0);
        appBarLayout.setExpanded(true, true);
    }

    /**
     * Needs a non-null card. When is_follow is positive, it shows the followed text and icon at
     * half opacity.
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
            followState.setAlpha(1f);
            followIcon.setImageResource(R.drawable.ic_detail_follow);
            followIcon.setAlpha(1f);
        }
    }

    /**
     * cancelFlag 1 asks to unfollow and is set only when is_follow equals 1. Integer.valueOf
     * throws NumberFormatException if tag_type is not numeric.
     */
    private void toggleFollow() {
        if (card == null) {
            return;
        }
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
                // Uses the flag from the callback data and adjusts counts locally, clamped at
                // zero; e.g. follow_total 0 with an unfollow stays 0. A failure leaves the card
                // unchanged.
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
            public void onFollowFailed(FollowHelper.FollowData data, BaseResponse response) {
            }
        });
        // Logged as soon as the request is issued, not on its result; the event is chosen by the
        // requested cancelFlag.
        AnalyticsManager.logEvent(data.cancelFlag == 1 ? "21-9" : "21-6");
    }


    @Override
    public void onDetailLoaded(DsxFunctionDetailData detailData) {
        if (detailData != null) {
            articleAdapter.setDetail(detailData);
            if (detailData.card != null) {
                showCard(detailData.card);
            }

            this.detailData = detailData;

            if (salary != null) {
                bindShareView(this.detailData, salary);
            }
        }
    }

    @Override
    public void onSalaryLoaded(DsxFunctionSalary salary) {
        if (articleAdapter != null) {
            articleAdapter.setSalary(salary, city);
        }

        this.salary = salary;

        if (detailData != null) {
            bindShareView(this.detailData, this.salary);
        }
    }

    @Override
    public void onTopicsLoaded(List<DsxTopicArticle> topics, boolean noMore) {
        articleAdapter.setItems(topics);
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


    @Override
    public void showLoading() {
        if (articleList != null) {
            articleList.setLoading(true);
        }
    }

    @Override
    public void hideLoading() {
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
    public void onTabClick(final int position, DetailTabLayout.Tab tab) {
        articleList.setSelection(position);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount + firstVisibleItem == totalItemCount) {

        } else {
            if (firstVisibleItem < articleAdapter.getHeaderCount()) {
                tabLayout.getTab(firstVisibleItem).select();
                backToTop.setVisibility(View.GONE);
            } else {
                tabLayout.getTab(articleAdapter.getHeaderCount() - 1).select();
                backToTop.setVisibility(View.VISIBLE);
            }
        }
    }

    private void shareScreenshot() {
        PermissionUtils.requestStoragePermission(DsxFunctionDetailActivity.this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                if (shareView != null) {
                    showLoading2();
                    // The pre-draw listener is registered before shareView is attached, so the
                    // first draw after layout triggers it. It removes itself to run only once,
                    // then waits 500 ms before rendering the view at its laid-out size and hiding
                    // the container again.
                    shareView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            shareView.getViewTreeObserver().removeOnPreDrawListener(this);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap bitmap = BitmapUtils.viewToBitmap(shareView, shareView.getWidth(), shareView.getHeight());
                                    shareContainer.setVisibility(View.GONE);
                                    Logger.log("bmp width: " + bitmap.getWidth() + ", height: " + bitmap.getHeight());
                                    uploadShare(bitmap);
                                }
                            }, 500L);
                            return true;
                        }
                    });
                    // addView throws if the child already has a parent, so any earlier copy of
                    // shareView is detached first.
                    shareContainer.removeAllViews();
                    shareContainer.addView(shareView);
                    // INVISIBLE rather than GONE, so the container and shareView get measured and
                    // laid out without being seen.
                    shareContainer.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Compresses the bitmap with the limit 10 * 1024 * 1024 (10485760) and saves it to pictures on
     * a background thread, returning the saved path. With no bitmap it returns null, and the share
     * screen is still opened with that null path on the main thread.
     */
    private void uploadShare(Bitmap bitmap) {
        new BackgroundTask<Bitmap, Void, String>() {

            @Override
            protected String doInBackground(Bitmap... params) {
                if (params == null) {
                    return null;
                }
                if (params.length == 0) {
                    return null;
                }
                return BitmapUtils.saveBitmapToPictures(BitmapUtils.compressBitmap(10 * 1024 * 1024, params[0]));
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                AppNavigator.openEntityDetailShare(DsxFunctionDetailActivity.this, s, tagId, tagType);
                dismissDialogs();
            }
        }.execute(bitmap);
    }

    /**
     * Needs detailData; it returns at once without it. shareView is inflated on the first call
     * with a card, using shareContainer only for layout params. If a later detail has no card, the
     * old header is kept and only salary, topics, news and the QR code are rebound.
     */
    private void bindShareView(DsxFunctionDetailData detailData, DsxFunctionSalary salary) {
        if (detailData == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        DsxFunctionCard card = detailData.card;
        if (card != null) {
            if (shareView == null) {
                shareView = inflater.inflate(R.layout.layout_fake_function_share, shareContainer, false);
            }
            ImageView logo = (ImageView) shareView.findViewById(R.id.detail_def_logo);
            TextView name = (TextView) shareView.findViewById(R.id.detail_def_name);
            TextView info = (TextView) shareView.findViewById(R.id.detail_def_info);
            ImageLoader.loadRemoteRoundedImageWithPlaceholder(card.tag_icon, logo,
                    AndroidUtils.dpToPx(this, 10f), R.drawable.pic_position);
            name.setText(card.tag_name);
            info.setText(getString(R.string.function_hot_score, String.valueOf(card.hot)));

            TextView boardInfo = (TextView) shareView.findViewById(R.id.board_info);
            TextView boardAll = (TextView) shareView.findViewById(R.id.board_all_label);
            View boardAllArrow = shareView.findViewById(R.id.board_all_arrow);
            View boardLayout = shareView.findViewById(R.id.board_info_layout);

            if (card.rank == null || TextUtils.isEmpty(card.rank.name)) {
                boardLayout.setVisibility(View.GONE);
            } else {
                boardLayout.setVisibility(View.VISIBLE);
                String rank = "NO." + card.rank.num + " " + card.rank.name;
                boardInfo.setText(rank);
                if (card.rank.total > 1) {
                    boardAll.setText(getString(R.string.dsx_label_all, card.rank.total));
                    boardAll.setOnClickListener(clickListener);
                    boardAllArrow.setOnClickListener(clickListener);
                } else {
                    boardAll.setVisibility(View.GONE);
                    boardAllArrow.setVisibility(View.GONE);
                }
            }
        }
        if (shareView == null) {
            return;
        }
        // Reuses the adapter's binders so the share layout shows the same salary, topic and news
        // sections as the list.
        articleAdapter.bindSalaryView(shareView, salary);

        List<DsxDetailTopic> topics = detailData.topic;
        articleAdapter.bindDetailTopics(shareView, topics);

        List<DsxDetailNews> news = detailData.news;
        articleAdapter.bindRelevantNews(shareView, news);

        ImageView qrIv = (ImageView) shareView.findViewById(R.id.qr);
        // The QR code is 120dp square and encodes the API host URL, a download path and the query
        // from buildShareQuery.
        qrIv.setImageBitmap(QrCodeUtils.createQrCode(ApiUrls.hostUrl + "/dashixiong_download/" + buildShareQuery(), AndroidUtils.dpToPx(this, 120f), AndroidUtils.dpToPx(this, 120f)));
        shareView.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
    }

    /**
     * Example: tagId "12" and tagType "2" give "?open_type=16&tag_id=12&tag_type=2"; a null value
     * appears as the text "null".
     */
    private String buildShareQuery() {
        return "?open_type=16&tag_id=" + tagId + "&tag_type=" + tagType;
    }

    @Override
    public void onRanksLoaded(List<DsxRank> ranks, int total) {
        new RankBoardSheet().showBoard(getSupportFragmentManager(), ranks, total, "2", H5Rank.fromFunction(card));
    }
}
