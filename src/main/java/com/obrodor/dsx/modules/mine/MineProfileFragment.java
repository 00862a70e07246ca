/*
 * onCreateView wires the tabs and pager, builds the four tab headers, then binds the header views.
 * Tab indices 0 to 3 stand for answer, ask, praise and follow, both in setupTabItems and in
 * updateTotals. Each onResume re-reads the user from UserManager, sets the badge from
 * AppUpdateManager and requests follow and fan totals. updateTotals is public: it stores the
 * totals that shareProfile later sends and writes the tab counts. A listener on the collapsing app
 * bar fades the header and rounds the tab strip as it scrolls.
 */
package com.obrodor.dsx.modules.mine;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.obrodor.dsx.R;
import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.beans.DsxMineTabModel;
import com.obrodor.dsx.beans.DsxOtherPersonFollow;
import com.obrodor.dsx.beans.DsxPersonShare;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.DsxUserTotals;
import com.obrodor.dsx.beans.UserInfo;
import com.obrodor.dsx.modules.mine.content.EditorHolder;
import com.obrodor.dsx.modules.mine.widget.MineFragmentAdapter;
import com.obrodor.dsx.modules.tag.TagShowFragment;
import com.obrodor.dsx.modules.tag.adapter.TagClickListener;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.session.UnreadMsgManager;
import com.obrodor.dsx.session.AppUpdateManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.util.share.ShareUtils;
import com.obrodor.dsx.widget.taglist.MineTagsView;
import com.obrodor.lib.Logger;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile screen for the signed-in user: a collapsing header with avatar, name, tags and
 * follow/fan counts, above four tabs backed by a ViewPager. Header icons share this fragment's
 * onClick, and onTabSelected(TabLayout.Tab) records the selected tab index.
 */
public class MineProfileFragment extends BaseFragment implements View.OnClickListener, TabLayout.OnTabSelectedListener, EditorHolder.Callback {
    /**
     * Tab added as selected when setupTabItems builds the tabs; onTabSelected(TabLayout.Tab)
     * overwrites it with the tab's Integer tag.
     */
    private int selectedTabIndex = 0;
    private List<DsxMineTabModel> tabModels = new ArrayList<>();

    private EditorHolder presenter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MineFragmentAdapter pagerAdapter;
    private View badgeView;
    private LinearLayout userInfoLayout;
    private View topView;
    private View simulateDeliveryView;
    private View shareView;
    private MineTagsView tagsView;
    private View tagsEmptyView;
    private ImageView settingIcon;
    private ImageView customerServiceIcon;
    private ImageView backIcon;
    private ImageView userIcon;
    private TextView navUserName;
    private ImageView topIcon;
    private TextView topName;
    private ImageView editIcon;

    private TextView followCountView;
    private TextView fanCountView;

    /**
     * Null until updateTotals is first called; getTotals and shareProfile hand it on as it is.
     */
    private DsxUserTotals totals;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // EditorHolder receives this fragment as its Callback and is created before the layout is
        // inflated.
        presenter = new EditorHolder(getBaseActivity(), this);

        View root = inflater.inflate(R.layout.fragment_mine_profile, container, false);
        // Order matters here: setupTabItems returns early while tabLayout is null, so
        // setupTabsAndListeners must assign it first.
        setupTabsAndListeners(root, inflater);
        setupTabItems();
        initTopViews(root, inflater);
        return root;
    }

    private void setupTabsAndListeners(View root, LayoutInflater inflater) {

        tabLayout = root.findViewById(R.id.mine_login_tabs);
        viewPager = root.findViewById(R.id.mine_login_viewpager);
        pagerAdapter = new MineFragmentAdapter(getChildFragmentManager());

        // The pager and tabs are synced both ways: a swipe selects the matching tab, and a tab tap
        // moves the pager. The last listener lets this fragment record the selected index.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        tabLayout.addOnTabSelectedListener(this);

        root.findViewById(R.id.mine_follow_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppNavigator.openMineFollowList(getContext());
            }
        });

        root.findViewById(R.id.mine_fans_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppNavigator.openMineFansList(getContext());
            }
        });

        AppBarLayout appBarLayout = (AppBarLayout) root.findViewById(R.id.mine_login_abl);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout comp, int verticalOffset) {

                // verticalOffset runs from 0 when fully expanded to -totalScrollRange when
                // collapsed; with a range of 300 and an offset of -150, both views get alpha 0.5.
                int totalScrollRange = comp.getTotalScrollRange();
                // Fade the top view out and the navbar user info in as the app bar collapses
                topView.setAlpha(1 - ((float) Math.abs(verticalOffset)) / ((float) totalScrollRange));
                userInfoLayout.setAlpha(((float) Math.abs(verticalOffset)) / ((float) totalScrollRange));

                Drawable drawable = tabLayout.getBackground();
                // Only a GradientDrawable background gets its corners adjusted; any other
                // background is left as it is.
                if (drawable instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                    // The radius shrinks from 20 dp when expanded to 0 when collapsed; the eight
                    // values are x and y radii, so only the top-left and top-right corners are
                    // rounded.
                    float radius = AndroidUtils.dpToPx(getContext(), 20) * (1 - ((float) Math.abs(verticalOffset)) / ((float) totalScrollRange));
                    gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
                }
            }
        });
    }

    private void initTopViews(View root, LayoutInflater inflater) {
        badgeView = root.findViewById(R.id.setting_badge);
        settingIcon = root.findViewById(R.id.mine_navbar_setting);
        customerServiceIcon = root.findViewById(R.id.mine_navbar_customerService);
        backIcon = root.findViewById(R.id.mine_navbar_back);
        userInfoLayout = root.findViewById(R.id.mine_navbar_userinfo);
        topView = root.findViewById(R.id.mine_topview_layout);
        userIcon = root.findViewById(R.id.mine_navbar_userIcon);
        navUserName = root.findViewById(R.id.mine_navbar_userName);
        topIcon = root.findViewById(R.id.mine_topview_icon);
        topName = root.findViewById(R.id.mine_topview_name);
        // The name's maximum width is the screen width minus the pixel value of 155 dp.
        int width = ScreenUtil.getScreenWidth() - AndroidUtils.dpToPx(getBaseActivity(), 155);
        topName.setMaxWidth(width);

        editIcon = root.findViewById(R.id.mine_topview_editUserInfoIcon);
        shareView = root.findViewById(R.id.mine_topview_share);
        tagsView = root.findViewById(R.id.mine_tags_view);
        tagsEmptyView = root.findViewById(R.id.mine_tags_empty);
        simulateDeliveryView = root.findViewById(R.id.mine_topview_simulateDelivery);
        // The simulate-delivery, setting and customer-service views start hidden, though the last
        // two still get click listeners below.
        simulateDeliveryView.setVisibility(View.GONE);

        settingIcon.setVisibility(View.GONE);
        customerServiceIcon.setVisibility(View.GONE);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().finish();
            }
        });
        tagsEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openTagList(getContext());
            }
        });
        tagsView.setTagMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTagsMore();
            }
        });
        tagsView.setTagOnClickListener(new TagClickListener() {
            @Override
            public void onTagClick(DsxTag tag, View view) {
                AppNavigator.openTagTopicDetail(getContext(),tag);
            }
        });
        // These five views share onClick(View), which picks the action by view id.
        settingIcon.setOnClickListener(this);
        customerServiceIcon.setOnClickListener(this);
        topIcon.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        shareView.setOnClickListener(this);

        // Bound last, and used by updateFollowCounts once the request from onResume answers.
        followCountView = root.findViewById(R.id.mine_follow_count);
        fanCountView = root.findViewById(R.id.mine_fan_count);
    }

    private void setupTabItems() {
        // Builds no tabs if called before tabLayout is bound or while no activity is attached.
        if (null == tabLayout || null == getActivity()) return;

        // Clearing first means a repeat call replaces the four tabs instead of adding four more.
        tabLayout.removeAllTabs();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < 4; i++) {
            String title = "";
            TabLayout.Tab tab = tabLayout.newTab();
            // Must stay an Integer, because onTabSelected(TabLayout.Tab) casts the tag back with
            // (Integer) to get the index.
            Integer tag = i;
            tab.setTag(tag);

            // Inflated against tab.view with attachToRoot false so layout params resolve;
            // setCustomView attaches it afterwards.
            View itemView = inflater.inflate(R.layout.view_person_tab, tab.view, false);
            TextView typeView = (TextView) itemView.findViewById(R.id.mine_tab_item_type);
            TextView countView = (TextView) itemView.findViewById(R.id.mine_tab_item_count);

            if (i == 0) {
                title = getString(R.string.mine_tabtitle_answer);
            } else if (i == 1) {
                title = getString(R.string.mine_tabtitle_ask);
            } else if (i == 2) {
                title = getString(R.string.mine_tabtitle_praise);
            } else if (i == 3) {
                title = getString(R.string.mine_tabtitle_follow);
            }

            DsxMineTabModel model = new DsxMineTabModel();
            model.type = i;
            model.title = title;
            model.count = 0;

            typeView.setText(title);
            // Counts start at 0 and are written later by updateTotals.
            countView.setText(String.valueOf(0));

            tab.setCustomView(itemView);
            // Only the tab whose index equals selectedTabIndex is added as selected; with the
            // default of 0, that is the first tab.
            tabLayout.addTab(tab, selectedTabIndex == i);
        }
    }

    /**
     * Returns the totals from the last updateTotals call, or null before the first one.
     */
    public DsxUserTotals getTotals() {
        return totals;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so changes made on screens opened from here show on return; each
        // resume also sends a new follow-count request.
        super.onResume();
        refreshUserInfo();
        refreshBadge();
        loadFollowCounts();
    }

    private void refreshUserInfo() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // With no signed-in user, the header keeps whatever it showed before.
        if (null == userInfo) return;
        ImageLoader.loadImageWithPlaceholder(userInfo.avatar, R.mipmap.default_avatar_icon, topIcon);
        ImageLoader.loadImageWithPlaceholder(userInfo.avatar, R.mipmap.default_avatar_small_icon, userIcon);
        // A non-empty tag list shows tagsView and hides the placeholder; otherwise the
        // placeholder, which opens the tag list, takes its place.
        if (userInfo != null && userInfo.tags != null && userInfo.tags.size() > 0) {
            tagsView.setVisibility(View.VISIBLE);
            tagsView.setTags(userInfo.tags);
            tagsEmptyView.setVisibility(View.GONE);
        } else {
            tagsView.setVisibility(View.GONE);
            tagsEmptyView.setVisibility(View.VISIBLE);
        }

        topName.setText(userInfo.name);
        navUserName.setText(userInfo.name);
    }

    private void refreshBadge() {
        int unreadMsg = UnreadMsgManager.getInstance().getUnreadCount();
        if (unreadMsg <= 99) {
            String badgeText = "" + unreadMsg;
        }

        // The setting badge's visibility comes only from AppUpdateManager.shouldShowBadge().
        badgeView.setVisibility(AppUpdateManager.getInstance().shouldShowBadge() ? View.VISIBLE : View.GONE);
    }

    private void openSettings() {
        Logger.log("zsf", "settingAction...");
        AppNavigator.openMineSetHome(getBaseActivity());
    }

    private void openCustomerService() {
        Logger.log("zsf", "customerServiceAction...");
        FeedbackAPI.openFeedbackActivity();
    }

    private void openMessages() {
        Logger.log("zsf", "messageAction...");
        AppNavigator.openMessage(getBaseActivity());
    }

    /**
     * Avatar taps only log.
     */
    private void onAvatarClick() {
        Logger.log("zsf", "avatarAction...");
    }

    private void openEditUserInfo() {
        Logger.log("zsf", "editUserInfoAction...");
        AppNavigator.openEditUserInfo(getBaseActivity());
    }

    private void shareProfile() {
        Logger.log("zsf", "shareAction...");
        DsxPersonShare share = new DsxPersonShare();
        share.info = UserManager.getInstance().getUserInfo();
        // Can be null if updateTotals has not run yet.
        share.total = totals;
        AppNavigator.openShare(getBaseActivity(), share, ShareUtils.ShareContentType.PERSON);
    }

    private void openTagsMore() {
        Logger.log("zsf", "tagsMoreAction...");
        // Opens nothing when there is no user or the user has no tags.
        if (UserManager.getInstance().getUserInfo() == null) return;
        ArrayList<DsxTag> tags = UserManager.getInstance().getUserInfo().tags;
        if (tags == null || tags.size() == 0) {
            Logger.log("zsf", "tags为空，return...");
            return;
        }

        // The tag list goes into the arguments under "tags", with "ismine" set to true.
        TagShowFragment tagShowFragment = new TagShowFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tags", tags);
        bundle.putBoolean("ismine", true);
        tagShowFragment.setArguments(bundle);
        // Added over the activity's android.R.id.content and pushed on the back stack as
        // "mineTags", so Back removes this overlay before leaving the screen.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("mineTags");
        transaction.add(android.R.id.content, tagShowFragment).commit();
    }

    @Override
    public void onClick(View v) {
        // Ids without a case are ignored; the mine_navbar_message case runs only if a view with
        // that id is given this listener.
        switch (v.getId()) {
            case R.id.mine_navbar_setting:
                openSettings();
                break;
            case R.id.mine_navbar_customerService:
                openCustomerService();
                break;
            case R.id.mine_navbar_message:
                openMessages();
                break;
            case R.id.mine_topview_icon:
                onAvatarClick();
                break;
            case R.id.mine_topview_editUserInfoIcon:
                openEditUserInfo();
                break;
            case R.id.mine_topview_share:
                shareProfile();
                break;
        }
    }

    private void loadFollowCounts() {
        // On success the reply goes to updateFollowCounts; errors go to the default error
        // listener.
        JsonRequest<DsxOtherPersonFollow> request = DsxApi.getFollowPersonTotal(null,
                new BaseResponseListener<DsxOtherPersonFollow>(getBaseActivity()) {
                    @Override
                    public void onSuccess(DsxOtherPersonFollow loader) {
                        updateFollowCounts(loader);
                    }
                },
                new DefaultErrorListener(getBaseActivity()));
        getBaseActivity().addRequest(request);
    }

    /**
     * Expects the four tabs from setupTabItems, each with its custom view, and a non-null total,
     * because neither is checked before use.
     */
    public void updateTotals(DsxUserTotals total) {
        Logger.log("zsf", "updateTotals...totals is " + total);

        this.totals = total;

        for (int i = 0; i < 4; i++) {

            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View customView = tab.getCustomView();

            TextView countView = (TextView) customView.findViewById(R.id.mine_tab_item_count);
            int count = 0;

            // The index-to-field mapping follows the title order in setupTabItems: 0 answer uses
            // article_total, 1 ask uses topic_total, 2 praise uses praise_total, 3 follow uses
            // follow_total.
            if (i == 0) {
                count = total.article_total;
            } else if (i == 1) {
                count = total.topic_total;
            } else if (i == 2) {
                count = total.praise_total;
            } else if (i == 3) {
                count = total.follow_total;
            }

            countView.setText(String.valueOf(count));

            // A zero count hides its number but keeps the title; for example, praise_total 0
            // leaves only the praise label.
            if (count == 0) {
                countView.setVisibility(View.GONE);
            } else {
                countView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateFollowCounts(DsxOtherPersonFollow loader) {
        // A null reply or null data leaves the previous counts on screen.
        if (loader == null || loader.data == null) return;

        followCountView.setText(String.valueOf(loader.data.my_follow_total));
        fanCountView.setText(String.valueOf(loader.data.follow_me_total));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab changes from swipes also arrive here through TabLayoutOnPageChangeListener, so the
        // index tracks the pager as well.
        selectedTabIndex = (Integer) tab.getTag();
        Logger.log("zsf", "onTabSelected... selectTabIndex is " + selectedTabIndex);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
