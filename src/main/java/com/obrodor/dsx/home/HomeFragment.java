/*
 * Hosts the home screen: a looping banner of three images, search and entrance buttons, a question
 * button, and a tab strip tied to a pager of topic lists, one page per tag. Tags come from a
 * TagLoader built in onCreate, which calls onTagsLoaded; the fragment puts a local hot tag at the
 * front and rebuilds the pager pages and then the tabs. The loader runs again when the view is
 * created, on login or logout broadcasts, and through refreshHomeData. The tab strip and pager
 * each carry a listener for the other, so swiping and tapping stay in step, and currentTagKey
 * keeps the selection across rebuilds.
 */
package com.obrodor.dsx.home;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.asksira.loopingviewpager.LoopingPagerAdapter;
import com.asksira.loopingviewpager.LoopingViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.obrodor.dsx.R;
import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.home.tags.TagLoader;
import com.obrodor.dsx.home.widget.HomeBannerIndicator;
import com.obrodor.dsx.modules.trial.HomeTrialFragment;
import com.obrodor.dsx.util.AuthClickListener;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.widget.topiclist.TopicListFragment;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.BaseBroadCastReceiver;
import com.obrodor.lib.Logger;
import com.obrodor.lib.collection.ListFactory;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseHomeFragment
    implements TabLayout.OnTabSelectedListener, TagLoader.TagsCallback {

  /**
   * Order matters: the index of each image is the position passed to BannerClickListener, and the
   * array length sets the indicator's total.
   */
  private final static int[] BANNER_IMAGES = {
      R.drawable.banner_board,
      R.drawable.banner_topic,
      R.drawable.banner_trial
  };

  /**
   * Owned list read by TopicsPagerAdapter; once tags have loaded, index 0 is always the hot tag
   * and the loaded tags follow.
   */
  private List<DsxTag> tags = ListFactory.create();
  private AppBarLayout appBarLayout;
  private TabLayout tabLayout;
  private ViewPager topicsPager;
  private TopicsPagerAdapter topicsAdapter;
  private LoopingViewPager bannerPager;
  private TagLoader homePresenter;
  private HomeBannerIndicator bannerIndicator;

  /**
   * Key in the form tag_id + "_" + type; it starts equal to the hot tag's key, so the first tab
   * build selects the hot tab.
   */
  private String currentTagKey = "-1_-1";
  /**
   * Set by onTabSelected to whether the selected key differs from the previous one.
   */
  private boolean tagChanged = false;
  private BannerAdapter bannerAdapter;
  /**
   * Shared by the search button and the five entrance buttons; it dispatches on view id, logs an
   * event and then opens the matching screen.
   */
  private ThrottledClickListener entranceClickListener = new ThrottledClickListener() {
    @Override
    protected void doClick(View v) {
      switch (v.getId()) {
        case R.id.home_search:
          AnalyticsManager.logEvent("24-2");
          AppNavigator.openSearch(getActivity());
          break;
        case R.id.home_entrance_company:
          AnalyticsManager.logEvent("24-3");
          AppNavigator.openCompanyList(getActivity());
          break;
        case R.id.home_entrance_industry:
          AnalyticsManager.logEvent("24-4");
          AppNavigator.openIndustryList(getActivity());
          break;
        case R.id.home_entrance_function:
          AnalyticsManager.logEvent("24-5");
          AppNavigator.openFunctionList(getActivity());
          break;
        case R.id.home_entrance_board:
          AnalyticsManager.logEvent("24-6");
          AppNavigator.openRankIndex(getActivity());
          break;
        case R.id.home_entrance_trial:
          AnalyticsManager.logEvent("24-7");
          AppNavigator.openTrialEntrance(getActivity());
          break;
        default:
          break;
      }
    }
  };
  /**
   * Only the question button uses this listener, and doClick ignores any other view id.
   */
  private AuthClickListener questionClickListener = new AuthClickListener() {
    @Override
    protected void doClick(View v) {
      if (v.getId() == R.id.home_top_question) {
        AppNavigator.openPublishTopic(getBaseActivity());
      }
    }
  };

  /**
   * Reloads tags after a login or logout; registered in onCreateView and unregistered in
   * onDestroyView, so it is only active while the view exists.
   */
  private BaseBroadCastReceiver loginReceiver = new BaseBroadCastReceiver() {

    @Override
    protected void onReceiveAction(Context context, String action, Intent intent) {
      if ("com.obrodor.dsx.LOGIN_SUCCESS".equals(action)
          || "com.obrodor.dsx.LOGOUT".equals(action)) {
        homePresenter.load();
      }
    }
  };

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built before any view exists, so the receiver and onViewCreated always find a loader.
    homePresenter = new TagLoader(getBaseActivity(), this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    Logger.d("HomeFragment onCreateView");
    registerLoginReceiver();
    View view = inflater.inflate(R.layout.fragment_home, container, false);
    initViews(view, inflater);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unregisterLoginReceiver();
  }

  /**
   * Wires the two-way tab and pager sync, builds the banner items, attaches the click listeners
   * and then sizes the header.
   */
  private void initViews(View view, LayoutInflater inflater) {
    appBarLayout = (AppBarLayout) view.findViewById(R.id.home_appbar);
    tabLayout = (TabLayout) view.findViewById(R.id.tabs);
    tabLayout.addOnTabSelectedListener(this);
    topicsPager = (ViewPager) view.findViewById(R.id.home_topics_pager);
    topicsAdapter = new TopicsPagerAdapter(getChildFragmentManager());
    topicsPager.setAdapter(topicsAdapter);
    // Swipes move the tab selection, and the next line's listener makes tab taps move the pager;
    // this fragment is also a tab listener for the bold text and the key tracking.
    topicsPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(topicsPager));

    bannerPager = (LoopingViewPager) view.findViewById(R.id.home_banner_pager);
    bannerIndicator = (HomeBannerIndicator) view.findViewById(R.id.banner_indicator);
    bannerIndicator.setTotal(BANNER_IMAGES.length);
    bannerPager.setIndicatorPageChangeListener(
        new HomeBannerIndicator.PageListener(bannerIndicator));
    List<BannerItem> banners = new ArrayList<>();
    for (int i = 0; i < BANNER_IMAGES.length; i++) {
      BannerItem item = new BannerItem();
      item.imageRes = BANNER_IMAGES[i];
      item.clickListener = new BannerClickListener(i);
      banners.add(item);
    }
    bannerAdapter = new BannerAdapter(getActivity(), banners, true);
    bannerPager.setAdapter(bannerAdapter);

    view.findViewById(R.id.home_search).setOnClickListener(entranceClickListener);
    view.findViewById(R.id.home_top_question).setOnClickListener(questionClickListener);
    view.findViewById(R.id.home_entrance_company).setOnClickListener(entranceClickListener);
    view.findViewById(R.id.home_entrance_industry).setOnClickListener(entranceClickListener);
    view.findViewById(R.id.home_entrance_function).setOnClickListener(entranceClickListener);
    view.findViewById(R.id.home_entrance_board).setOnClickListener(entranceClickListener);
    view.findViewById(R.id.home_entrance_trial).setOnClickListener(entranceClickListener);

    adjustHeights(view);
  }

  /**
   * Sizes the header from the screen width. For example, at 1080 px wide with 3 px per dp, the
   * image width is 1080 - 120 = 960 and the height is 960 * 130 / 335 = 372 after integer
   * truncation; the app bar becomes 525 + 372 = 897 and the collapsing layout 897 - 138 = 759.
   */
  private void adjustHeights(View view) {
    int screenWidth = ScreenUtil.getScreenWidth();
    int imageWidth = screenWidth - AndroidUtils.dpToPx(getActivity(), 40);
    // banner keeps the 335:130 ratio of its images
    int imageHeight = imageWidth * 130 / 335;
    ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
    params.height = AndroidUtils.dpToPx(getActivity(), 175) + imageHeight;
    appBarLayout.setLayoutParams(params);

    CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) view
        .findViewById(R.id.main_collapsing);
    ViewGroup.LayoutParams params3 = toolbarLayout.getLayoutParams();
    params3.height = params.height - AndroidUtils.dpToPx(getActivity(), 46);
    toolbarLayout.setLayoutParams(params3);

    RelativeLayout bannerLayout = view.findViewById(R.id.home_banner_layout);
    ViewGroup.LayoutParams params2 = bannerLayout.getLayoutParams();
    params2.height = imageHeight;
    bannerLayout.setLayoutParams(params2);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Logger.d("HomeFragment onViewCreated");
    homePresenter.load();
  }

  /**
   * Rebuilds every tab from the given list; it returns early if the view or activity is gone.
   */
  private void setUpTopTagTab(List<DsxTag> tags) {
    Logger.d("HomeFragment setUpTopTagTab current: " + currentTagKey);
    if (tabLayout == null || getActivity() == null) {
      return;
    }
    tabLayout.removeAllTabs();
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    for (int i = 0; i < tags.size(); i++) {
      DsxTag topTag = tags.get(i);
      String indicator = topTag.tag_id + "_" + topTag.type;
      Logger.d("HomeFragment setUpTopTagTab indicator: " + indicator);
      TabLayout.Tab tab = tabLayout.newTab();
      tab.setTag(topTag);
      View root = inflater.inflate(R.layout.view_home_top_tag, tab.view, false);
      // The first tab loses its left padding so it lines up with the edge.
      if (i == 0) {
        root.setPadding(0, root.getPaddingTop(), root.getPaddingRight(), root.getPaddingBottom());
      }
      TextView textView = (TextView) root.findViewById(R.id.tag_tab);
      textView.setText(topTag.tag_name);
      tab.setCustomView(root);
      // A tab is selected only when its key matches currentTagKey, so the earlier choice survives
      // a reload when that tag is still present.
      tabLayout.addTab(tab, indicator.equals(currentTagKey));
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    bannerPager.resumeAutoScroll();
    AnalyticsManager.logEvent("24-1");
  }

  @Override
  public void onPause() {
    super.onPause();
    bannerPager.pauseAutoScroll();
  }

  /**
   * Logs only when the pager shows page 0, which is the hot tag.
   */
  public void trackCurrentTab() {
    if (topicsPager != null
        && topicsPager.getCurrentItem() == 0) {
      AnalyticsManager.logEvent("2-1");
    }
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    View indicator = tab.getCustomView();
    TextView textView = (TextView) indicator.findViewById(R.id.tag_tab);
    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    DsxTag item = (DsxTag) tab.getTag();
    if (item != null) {
      String key = item.tag_id + "_" + item.type;
      tagChanged = !key.equals(currentTagKey);
      currentTagKey = key;
    }
    Logger.d("onTabSelected");
    if (tagChanged && item.tag_id.equals("-1") && item.type == -1) {
      AnalyticsManager.logEvent("2-1");
    }
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {
    View indicator = tab.getCustomView();
    TextView textView = (TextView) indicator.findViewById(R.id.tag_tab);
    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    Logger.d("onTabUnselected");
  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {
    Logger.d("onTabReselected");
  }

  @Override
  public void onTagsLoaded(List<DsxTag> tags) {
    Logger.d("HomeFragment onTopTagLoaded");
    boolean tagChanged = isTagListChanged(tags);
    if (!tagChanged) {
      return;
    }
    this.tags.clear();
    DsxTag hotTag = createHotTag();
    this.tags.add(hotTag);
    this.tags.addAll(tags);
    topicsAdapter.notifyDataSetChanged();
    setUpTopTagTab(this.tags);
  }

  // the current list starts with the hot tag, so loaded tags are compared one position later
  private boolean isTagListChanged(List<DsxTag> newTags) {
    // A null result counts as unchanged, so the current tabs stay.
    if (newTags == null) {
      return false;
    }
    // Before the first load the list is empty, so the expected size is -1 and any result, even an
    // empty one, counts as a change. For example, 3 loaded tags against a current list of 4 (hot
    // plus 3) go on to compare tag_id and type pair by pair.
    if (newTags.size() != tags.size() - 1) {
      Logger.d("size dif");
      return true;
    }
    for (int i = 0; i < newTags.size(); i++) {
      DsxTag newTag = newTags.get(i);
      DsxTag oldTag = tags.get(i + 1);
      if (!newTag.tag_id.equals(oldTag.tag_id) || newTag.type != oldTag.type) {
        return true;
      }
    }
    return false;
  }

  /**
   * Local entry whose id "-1" and type -1 give the key "-1_-1" used by currentTagKey and checked
   * in onTabSelected.
   */
  private DsxTag createHotTag() {
    DsxTag hot = new DsxTag();
    hot.tag_name = AppContext.get().getString(R.string.home_tag_hot);
    hot.tag_id = "-1";
    hot.type = -1;
    return hot;
  }

  private void registerLoginReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.obrodor.dsx.LOGIN_SUCCESS");
    filter.addAction("com.obrodor.dsx.LOGOUT");
    getActivity().registerReceiver(loginReceiver, filter);
  }

  private void unregisterLoginReceiver() {
    getActivity().unregisterReceiver(loginReceiver);
  }

  /**
   * Does nothing before onCreate has made the loader.
   */
  public void refreshHomeData() {
    if (homePresenter != null) {
      homePresenter.load();
    }
  }

  @Override
  public void refresh() {
    Logger.d("onHomeTabSelected");
    trackCurrentTab();
  }

  private static class BannerItem {
    int imageRes;
    ThrottledClickListener clickListener;
  }

  /**
   * Infinite looping adapter whose pages are plain ImageViews filling the pager.
   */
  private static class BannerAdapter extends LoopingPagerAdapter<BannerItem> {

    public BannerAdapter(Context context, List<BannerItem> itemList,
        boolean isInfinite) {
      super(context, itemList, isInfinite);
    }

    @Override
    protected View inflateView(int position, ViewGroup container, int listPosition) {
      ImageView imageView = new ImageView(context);
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      imageView.setLayoutParams(params);
      return imageView;
    }

    @Override
    protected void bindView(View view, int position, int listPosition) {
      BannerItem item = getItem(position);
      ImageView imageView = (ImageView) view;
      imageView.setImageResource(item.imageRes);
      imageView.setOnClickListener(item.clickListener);
    }
  }

  /**
   * One page per entry in tags, including the hot tag.
   */
  private class TopicsPagerAdapter extends FragmentPagerAdapter {

    TopicsPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      Logger.d("HomeFragment getItem");
      DsxTag item = tags.get(position);
      return TopicListFragment
          .newInstance(tags.get(position),
              position, TopicListFragment.ListMode.HOME, appBarLayout.getTotalScrollRange());
    }

    @Override
    public int getCount() {
      return tags.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Logger.d("HomeFragment instantiateItem");
      Fragment fragment = (Fragment) super.instantiateItem(container, position);
      if (fragment instanceof TopicListFragment) {
        ((TopicListFragment) fragment).updateTag(tags.get(position));
      } else if (fragment instanceof HomeTrialFragment) {

      }
      return fragment;
    }

    // POSITION_NONE: pages are recreated whenever the tag list changes
    @Override
    public int getItemPosition(Object object) {
      return -2;
    }
  }

  /**
   * Index-based banner action; index i logs "26-2-" + (i + 1), so the first banner logs "26-2-1".
   * An index outside 0 to 2 only logs.
   */
  private static class BannerClickListener extends ThrottledClickListener {

    int position;

    BannerClickListener(int position) {
      this.position = position;
    }

    @Override
    protected void doClick(View v) {
      AnalyticsManager.logEvent("26-2-" + (position + 1));
      switch (position) {
        case 0:
          AppNavigator.openRank(v.getContext(), "1", "0");
          break;
        case 1:
          AppNavigator.openTopicDetailById(v.getContext(), "1182");
          break;
        case 2:
          AppNavigator.openTrialEntrance(v.getContext());
          break;
        default:
          break;
      }
    }
  }
}
