/*
 * Builds the signed-in user's profile screen: header with avatar, name, tags and follow and fan
 * counts, navbar buttons, and four tabs whose pages live in a ViewPager. onCreateView creates the
 * editor callback holder, registers a broadcast receiver and builds the tabs and navbar; onResume
 * then refreshes the header from UserManager, the unread and update badges, and requests follow
 * counts from the API. Child pages call updateTotals, which stores the totals used by the
 * more-actions dialog and sharing and writes the tab counters. Scrolling the app bar fades the
 * large header out and the compact navbar info in while flattening the tab strip's top corners.
 */
package com.obrodor.dsx.modules.mine;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.obrodor.dsx.analytics.AnalyticsManager;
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
import com.obrodor.dsx.modules.mine.widget.MoreActionDialog;
import com.obrodor.dsx.modules.mine.widget.UnreadMsgNumberView;
import com.obrodor.dsx.modules.tag.TagShowFragment;
import com.obrodor.dsx.modules.tag.adapter.TagClickListener;
import com.obrodor.dsx.session.AppUpdateManager;
import com.obrodor.dsx.session.UnreadMsgManager;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.util.share.ShareUtils;
import com.obrodor.dsx.widget.taglist.MineTagsView;
import com.obrodor.lib.BaseBroadCastReceiver;
import com.obrodor.lib.Logger;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends BaseFragment implements View.OnClickListener, TabLayout.OnTabSelectedListener,EditorHolder.Callback {

    private ImageView settingButton, customerServiceButton, messageButton;
    private UnreadMsgNumberView unreadMsgView;
    private TextView userNameView;
    private ImageView avatarIcon, smallAvatarIcon;
    private TextView nameView, followCountView, fanCountView;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private MineFragmentAdapter tabAdapter;
    /**
     * Index of the selected tab; written from the tab's Integer tag in onTabSelected and used by
     * initTabItems to choose which tab starts selected.
     */
    private int selectedTabIndex = 0;

    private List<DsxMineTabModel> tabModels = new ArrayList<>();
    private EditorHolder presenter;
    /**
     * Null until a child page calls updateTotals; the more-actions dialog will not open while it
     * is null, while sharing passes it along as is.
     */
    private DsxUserTotals totals;
    private ImageView editInfoIcon;
    private View settingBadge;
    private View shareButton;
    private View simulateDeliveryButton;
    private MineTagsView tagsView;
    private View tagsEmptyView;
    private LinearLayout userInfoLayout,nameInfoLayout;
    private View topView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter = new EditorHolder(getBaseActivity(),this);
        View rootView = inflater.inflate(R.layout.fragment_login_mine, container, false);
        // The receiver is registered with the activity here and unregistered in onDestroyView, so
        // moving either call means moving the other.
        registerAccountReceiver();
        initTabs(rootView, inflater);
        initTabItems();
        initNavbar(rootView, inflater);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterAccountReceiver();
    }

    private void initTabs(View rootView, LayoutInflater inflater) {
        tabLayout = (TabLayout) rootView.findViewById(R.id.mine_login_tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.mine_login_viewpager);

        // The child fragment manager makes this fragment the parent of its pages, which is how a
        // page can reach updateTotals through getParentFragment.
        tabAdapter = new MineFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabAdapter);
        // These two listeners keep pager and tabs in sync in both directions: a swipe selects the
        // tab, and a tab tap moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        tabLayout.addOnTabSelectedListener(this);

        rootView.findViewById(R.id.mine_follow_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppNavigator.openMineFollowList(getContext());
            }
        });
        rootView.findViewById(R.id.mine_fans_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppNavigator.openMineFansList(getContext());
            }
        });

        AppBarLayout mineAbl = rootView.findViewById(R.id.mine_login_abl);
        mineAbl.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fraction scrolled is |offset| / range; e.g. range 300 and offset -150 give 0.5,
                // so both views sit at alpha 0.5 and the corner radius is 10dp of 20dp.
                int maxScrollSize = appBarLayout.getTotalScrollRange();
                topView.setAlpha(1-Math.abs(verticalOffset)*1f / maxScrollSize);
                userInfoLayout.setAlpha(Math.abs(verticalOffset)*1f / maxScrollSize);
                Drawable drawable = tabLayout.getBackground();
                if (drawable instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                    float cornerRadius = AndroidUtils.dpToPx(getContext(), 20f) * (1-Math.abs(verticalOffset)*1f / maxScrollSize);
                    // GradientDrawable reads the eight values as x/y radius pairs for top-left,
                    // top-right, bottom-right, bottom-left, so only the top two corners are
                    // rounded.
                    gradientDrawable.setCornerRadii(new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius,0,0,0,0});
                }

            }
        });

    }

    private void initNavbar(View rootView, LayoutInflater inflater) {

        settingBadge = rootView.findViewById(R.id.setting_badge);
        settingButton = (ImageView) rootView.findViewById(R.id.mine_navbar_setting);
        customerServiceButton = (ImageView) rootView.findViewById(R.id.mine_navbar_customerService);
        messageButton = (ImageView) rootView.findViewById(R.id.mine_navbar_message);
        unreadMsgView = (UnreadMsgNumberView) rootView.findViewById(R.id.mine_navbar_message_count);
        userInfoLayout = rootView.findViewById(R.id.mine_navbar_userinfo);
        topView=rootView.findViewById(R.id.mine_topview_layout);
        smallAvatarIcon = rootView.findViewById(R.id.mine_navbar_userIcon);
        userNameView = rootView.findViewById(R.id.mine_navbar_userName);
        avatarIcon = (ImageView) rootView.findViewById(R.id.mine_topview_icon);
        nameView = rootView.findViewById(R.id.mine_topview_name);
        // Name width is capped at screen width minus 220dp, e.g. 1080px minus 660px at 3x density
        // gives 420px, leaving room for the views beside it.
        int maxSize = ScreenUtil.getScreenWidth() - AndroidUtils.dpToPx(getBaseActivity(),220f);
        nameView.setMaxWidth(maxSize);
        editInfoIcon = (ImageView) rootView.findViewById(R.id.mine_topview_editUserInfoIcon);
        shareButton = rootView.findViewById(R.id.mine_topview_share);
        simulateDeliveryButton = rootView.findViewById(R.id.mine_topview_simulateDelivery);
        tagsView = rootView.findViewById(R.id.mine_tags_view);
        tagsEmptyView = rootView.findViewById(R.id.mine_tags_empty);
        nameInfoLayout = rootView.findViewById(R.id.mine_nameInfo);
        tagsEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onTagClick(DsxTag tag, View v) {
                AppNavigator.openTagTopicDetail(getContext(),tag);
            }
        });

        followCountView = (TextView) rootView.findViewById(R.id.mine_follow_count);
        fanCountView = (TextView) rootView.findViewById(R.id.mine_fan_count);

        (rootView.findViewById(R.id.mine_rightTouchArea)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.debug("dev", "我的页面 settings");
                if (totals != null) {
                    // Needs totals loaded by a child page first; before that the tap only logs.
                    new MoreActionDialog().show(getActivity().getSupportFragmentManager(), totals);
                }
            }
        });

        settingButton.setOnClickListener(this);
        customerServiceButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        avatarIcon.setOnClickListener(this);
        nameInfoLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        simulateDeliveryButton.setOnClickListener(this);
    }



    private void initTabItems() {
        // Tabs can only be built once the views exist and the fragment is attached.
        if (tabLayout == null || getActivity() == null)
            return;

        tabLayout.removeAllTabs();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        String title = "";
        // Tab order 0 answer, 1 ask, 2 praise, 3 follow must match the index mapping in
        // updateTotals; each tab's Integer tag is what onTabSelected reads back.
        for (int i = 0; i < 4; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setTag(Integer.valueOf(i));
            View customView = inflater.inflate(R.layout.view_person_tab, tab.view, false);

            TextView typeView = customView.findViewById(R.id.mine_tab_item_type);
            TextView countView = customView.findViewById(R.id.mine_tab_item_count);

            if (i == 0) {
                title = getString(R.string.mine_tabtitle_answer);
            } else if (i == 1) {
                title = getString(R.string.mine_tabtitle_ask);
            } else if (i == 2) {
                title = getString(R.string.mine_tabtitle_praise);
            } else if (i == 3) {
                title = getString(R.string.mine_tabtitle_follow);
            }

            final DsxMineTabModel tabModel = new DsxMineTabModel();
            tabModel.type = i;
            tabModel.title = title;
            tabModel.count = 0;

            typeView.setText(title);
            countView.setText(String.valueOf(0));

            tab.setCustomView(customView);
            // Only the tab equal to selectedTabIndex is added as selected, so a rebuild keeps the
            // previous choice.
            tabLayout.addTab(tab, selectedTabIndex == i);
        }
    }

    public DsxUserTotals getTotals() {
        return totals;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
        refreshUnreadState();
        loadFollowCounts();
    }

    private void loadFollowCounts() {
        JsonRequest<DsxOtherPersonFollow> request = DsxApi.getFollowPersonTotal(null, new BaseResponseListener(getBaseActivity()) {
            @Override
            public void onSuccess(Object data) {
                // The response is cast to DsxOtherPersonFollow; a response missing either level of
                // data leaves both counters unchanged.
                updateFollowCounts((DsxOtherPersonFollow)data);
            }

            public void updateFollowCounts(DsxOtherPersonFollow followData) {
                if (followData == null || followData.data == null)
                    return;
                followCountView.setText(String.valueOf(followData.data.my_follow_total));
                fanCountView.setText(String.valueOf(followData.data.follow_me_total));
            }
        }, new DefaultErrorListener(getBaseActivity()));

        // The request runs only once queued on the hosting activity.
        getBaseActivity().addRequest(request);
    }

    private void refreshUserInfo() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // Without a stored user the header keeps its current content.
        if (userInfo == null)
            return;

        ImageLoader.loadImageWithPlaceholder(userInfo.avatar, R.mipmap.default_avatar_icon, avatarIcon);
        ImageLoader.loadImageWithPlaceholder(userInfo.avatar, R.mipmap.default_avatar_small_icon, smallAvatarIcon);
        // Tags and the empty placeholder are mutually exclusive; the placeholder opens the tag
        // list when tapped.
        if (userInfo != null && userInfo.tags != null && userInfo.tags.size() > 0){
            tagsView.setVisibility(View.VISIBLE);
            tagsView.setTags(userInfo.tags);
            tagsEmptyView.setVisibility(View.GONE);
        }else {
            tagsView.setVisibility(View.GONE);
            tagsEmptyView.setVisibility(View.VISIBLE);
        }
        nameView.setText(userInfo.name);
        userNameView.setText(userInfo.name);
    }

    private void refreshUnreadState() {
        int unreadCount = UnreadMsgManager.getInstance().getUnreadCount();
        unreadMsgView.setUnReadNumber(unreadCount);
        // The settings badge shares this refresh, so a new-version broadcast updates it as well.
        settingBadge.setVisibility(AppUpdateManager.getInstance().shouldShowBadge()? View.VISIBLE:View.GONE);
    }

    private void openSettings() {
        Logger.debug("dev", "settingAction...");
        AppNavigator.openMineSetHome(getBaseActivity());
    }

    private void openCustomerService() {
        Logger.debug("dev", "customerServiceAction...");
        //打开用户反馈
        FeedbackAPI.openFeedbackActivity();
    }

    private void openMessages() {
        Logger.debug("dev", "messageAction...");
        AppNavigator.openMessage(getBaseActivity());
    }

    private void onAvatarClick() {
        Logger.debug("dev", "avatarAction...");
    }

    private void openEditUserInfo() {
        Logger.debug("dev", "editUserInfoAction...");
        AppNavigator.openEditUserInfo(getBaseActivity());
    }

    private void shareUserInfo() {
        Logger.debug("dev", "shareAction...");
        final DsxPersonShare share = new DsxPersonShare();
        share.info = UserManager.getInstance().getUserInfo();
        share.total = totals;
        AppNavigator.openShare(getBaseActivity(), share, ShareUtils.ShareContentType.PERSON);
    }

    private void openTagsMore(){
        Logger.debug("dev", "tagsMoreAction...");
        // Both a missing user and an empty tag list return without opening anything.
        if (UserManager.getInstance().getUserInfo() == null) {
            return;
        }
        ArrayList<DsxTag> tags = UserManager.getInstance().getUserInfo().tags;
        if (tags == null || tags.size() == 0){
            Logger.debug("dev","tags为空，return...");
            return;
        }
        TagShowFragment fragment = new TagShowFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tags",tags);
        bundle.putBoolean("ismine",true);
        fragment.setArguments(bundle);
        // The tag screen is added over android.R.id.content on the back stack, so this fragment
        // stays underneath and Back pops the tag screen.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("mineTags");
        FragmentTransaction replace = transaction.add(android.R.id.content, fragment);
        replace.commit();
    }


    @Override
    public void onClick(View v) {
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
            case R.id.mine_nameInfo:
                openEditUserInfo();
                break;
            case R.id.mine_topview_share:
                shareUserInfo();
                break;
            case R.id.mine_topview_simulateDelivery:
                Logger.debug("dev","模拟投递。。。");
                AnalyticsManager.logEvent("2-7");
                AppNavigator.openAiTrial(getActivity());
                break;
        }
    }

    /**
     * Expects initTabItems to have created all four tabs with custom views and totals to be
     * non-null; a zero count hides that tab's counter instead of showing 0.
     */
    public void updateTotals(DsxUserTotals totals) {
        Logger.debug("dev", "updateTotals...totals is " + totals);
        this.totals = totals;
        for (int i = 0; i < 4; i++) {
            TabLayout.Tab fTab = tabLayout.getTabAt(i);
            View customView = fTab.getCustomView();
            TextView countView = customView.findViewById(R.id.mine_tab_item_count);
            int total = 0;
            if (i == 0) {
                total = totals.article_total;
            } else if (i == 1) {
                total = totals.topic_total;
            } else if (i == 2) {
                total = totals.praise_total;
            } else if (i == 3) {
                total = totals.follow_total;
            }
            countView.setText(String.valueOf(total));

            if (total == 0) {
                countView.setVisibility(View.GONE);
            } else {
                countView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tag is the Integer set in initTabItems, so the cast depends on tabs being built
        // there.
        selectedTabIndex = (Integer) tab.getTag();
        Logger.debug("dev", "onTabSelected... selectTabIndex is " + selectedTabIndex);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void registerAccountReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obrodor.dsx.ACTION_UNREAD_MSG");
        filter.addAction("com.obrodor.dsx.USERINFO_UPDATE");
        filter.addAction("com.obrodor.dsx.NEW_APP_VERSION");
        // Registered on the activity rather than the fragment, so it must be unregistered there
        // too, as onDestroyView does.
        getActivity().registerReceiver(accountReceiver, filter);
    }

    private void unregisterAccountReceiver() {
        getActivity().unregisterReceiver(accountReceiver);
    }

    private BaseBroadCastReceiver accountReceiver = new BaseBroadCastReceiver() {
        @Override
        protected void onReceiveAction(Context context, String action, Intent intent) {
            // Unread messages and new app versions both refresh the message count and settings
            // badge; a user-info update redraws the header.
            if ("com.obrodor.dsx.ACTION_UNREAD_MSG".equals(action)
                    || "com.obrodor.dsx.NEW_APP_VERSION".equals(action)) {
                refreshUnreadState();
            } else if ("com.obrodor.dsx.USERINFO_UPDATE".equals(action)) {
                refreshUserInfo();
            }
        }
    };
}
