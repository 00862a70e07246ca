/*
 * Shows another user's profile page: name, avatar, tags, follow and follower counts, follow
 * buttons and a tab bar whose four tab counts are filled in by the child fragments. The target
 * user's uuid comes from the host activity's intent under "uuid" and is used by every request and
 * navigation here. Once the view exists, the follow-count and user-info requests are queued on the
 * activity, and their callbacks update the views. A follow action triggers another follow-count
 * request and swaps the visible follow layout to the returned status. Scrolling the app bar
 * cross-fades the large header into the compact navbar and flattens the tab bar's top corners.
 */
package com.obrodor.dsx.modules.otherPerson;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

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
import com.obrodor.dsx.beans.DsxUserInfoBean;
import com.obrodor.dsx.beans.DsxUserTotals;
import com.obrodor.dsx.beans.UserInfo;
import com.obrodor.dsx.modules.otherPerson.adapter.ProfilePagerAdapter;
import com.obrodor.dsx.modules.tag.OtherTagShowFragment;
import com.obrodor.dsx.modules.tag.adapter.TagClickListener;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.AuthClickListener;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.util.share.ShareUtils;
import com.obrodor.dsx.widget.taglist.MineTagsView;
import com.obrodor.lib.Logger;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click handler for the message button and both count labels, and also declares the
 * tab-selection callbacks, which are empty.
 */
public class OtherPersonFragment extends BaseFragment implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProfilePagerAdapter tabPagerAdapter;

    private TextView topViewName, topViewShare, navbarUserName, noTagsText, myFollowCount, followMeCount;
    private ImageView settingButton, messageButton, navbarUserIcon, avatarIcon;
    private LinearLayout navbarUserInfo, eachOtherFollowLayout, alreadyFollowLayout, notFollowLayout, followBoxLayout, conversationLayout;
    private View rootView;
    private MineTagsView tagsView;
    private View topViewLayout;

    /**
     * Decides which tab starts selected when the tabs are built; nothing here changes it from 0.
     */
    private int selectedTab = 0;
    /**
     * Null until the user-info response arrives with data; the share and conversation actions read
     * it.
     */
    private UserInfo userInfo;
    /**
     * Stays null until a child fragment calls showTotals.
     */
    private DsxUserTotals userTotals;

    private List<DsxMineTabModel> tabModels = new ArrayList<>();
    /**
     * followCallback handles the reply to a follow action and followStatsCallback handles the
     * reply carrying the follow counts; both are created in onViewCreated.
     */
    private BaseResponseListener<DsxOtherPersonFollow> followCallback, followStatsCallback;

    private String userUuid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_other_person_page, container, false);
        initViews(rootView, inflater);
        initTabs();
        initTagsView(rootView, inflater);
        // initViews has already run, but it calls getUuid(), which reads the intent itself, so it
        // does not depend on this field being set.
        userUuid = getBaseActivity().getIntent().getStringExtra("uuid");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both listeners have to exist before loadFollowStatus runs below, because the request is
        // built with the current field value and would get null otherwise.
        followCallback = new BaseResponseListener<DsxOtherPersonFollow>(getBaseActivity()) {
            @Override
            public void onSuccess(DsxOtherPersonFollow response) {
                onFollowSuccess(response);
            }

            public void onFollowSuccess(DsxOtherPersonFollow response) {
                getBaseActivity().dismissDialogs();
                // Requests the counts again because they are shown separately from the status that
                // is returned here.
                loadFollowStatus(userUuid);
                updateFollowButtons(response.data.follow_status);
            }

        };
        followStatsCallback = new BaseResponseListener<DsxOtherPersonFollow>(getBaseActivity()) {
            @Override
            public void onSuccess(DsxOtherPersonFollow response) {
                onFollowStatsLoaded(response);
            }

            public void onFollowStatsLoaded(DsxOtherPersonFollow response) {
                getBaseActivity().dismissDialogs();
                // The counts are substituted into format string resources, so the wording and
                // placement of the number come from those resources.
                myFollowCount.setText(String.format(String.valueOf(getBaseActivity().getResources().getString(R.string.other_my_follow_total, response.data.my_follow_total))));
                followMeCount.setText(String.format(String.valueOf(getBaseActivity().getResources().getString(R.string.other_follow_my_total, response.data.follow_me_total))));
            }
        };
        // The follow counts and the user info are requested one after the other; each callback
        // dismisses the loading dialog on its own.
        loadFollowStatus(userUuid);
        loadUserInfo();
    }

    private void initViews(View rootView, LayoutInflater inflater) {
        tabLayout = (TabLayout) rootView.findViewById(R.id.other_login_tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.mine_login_viewpager);
        topViewName = (TextView) rootView.findViewById(R.id.mine_topview_name);
        topViewShare = (TextView) rootView.findViewById(R.id.mine_topview_share);
        navbarUserInfo = (LinearLayout) rootView.findViewById(R.id.mine_navbar_userinfo);
        tagsView = (MineTagsView) rootView.findViewById(R.id.mine_tags_view);
        noTagsText = (TextView) rootView.findViewById(R.id.tv_tag_none);
        navbarUserName = (TextView) rootView.findViewById(R.id.mine_navbar_userName);
        navbarUserIcon = (ImageView) rootView.findViewById(R.id.mine_navbar_userIcon);
        avatarIcon = (ImageView) rootView.findViewById(R.id.mine_topview_icon);
        settingButton = (ImageView) rootView.findViewById(R.id.other_navbar_setting);
        topViewLayout = rootView.findViewById(R.id.mine_topview_layout);
        messageButton = (ImageView) rootView.findViewById(R.id.other_navbar_message);
        conversationLayout = (LinearLayout) rootView.findViewById(R.id.ll_conversation);
        eachOtherFollowLayout = (LinearLayout) rootView.findViewById(R.id.ll_each_other_follow);
        alreadyFollowLayout = (LinearLayout) rootView.findViewById(R.id.ll_already_follow);
        notFollowLayout = (LinearLayout) rootView.findViewById(R.id.ll_not_follow);
        followBoxLayout = (LinearLayout) rootView.findViewById(R.id.ll_follow_box);
        myFollowCount = (TextView) rootView.findViewById(R.id.ll_my_follow);
        followMeCount = (TextView) rootView.findViewById(R.id.ll_follow_my);

        // The pager's fragments are given the same intent uuid the rest of this page uses.
        tabPagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), getUuid());
        viewPager.setAdapter(tabPagerAdapter);
        // These two listeners keep the pager and the tab bar in step in both directions, so a
        // swipe moves the selected tab and a tap changes the page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // This navbar button closes the host activity and does not open any settings.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().finish();
            }
        });
        messageButton.setOnClickListener(this);
        myFollowCount.setOnClickListener(this);
        followMeCount.setOnClickListener(this);

        // All four follow and conversation layouts share one listener, which tells them apart by
        // view id.
        eachOtherFollowLayout.setOnClickListener(followClickListener);
        alreadyFollowLayout.setOnClickListener(followClickListener);
        notFollowLayout.setOnClickListener(followClickListener);
        conversationLayout.setOnClickListener(followClickListener);

        AppBarLayout appBarLayout = (AppBarLayout) rootView.findViewById(R.id.mine_login_abl);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fraction collapsed = |offset| / total range; with a range of 300 and an offset
                // of -150, the header and the navbar both get alpha 0.5.
                int maxOffset = appBarLayout.getTotalScrollRange();
                topViewLayout.setAlpha(1 - Math.abs(verticalOffset) / (float) maxOffset);
                navbarUserInfo.setAlpha(Math.abs(verticalOffset) / (float) maxOffset);

                Drawable bgDrawable = tabLayout.getBackground();
                if (bgDrawable instanceof GradientDrawable) {
                    GradientDrawable myGrad = (GradientDrawable) bgDrawable;
                    // The top corner radius shrinks from 20dp when expanded to 0 when fully
                    // collapsed; at half collapse it is 10dp.
                    float radius = AndroidUtils.dpToPx(getContext(), 20) * (1 - Math.abs(verticalOffset) / (float) maxOffset);
                    // tab layout open radius 20 dp
                    myGrad.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
                }
            }
        });
    }

    private void initTabs() {
        if (tabLayout == null || getActivity() == null)
            return;

        // Clearing the tabs first keeps a repeated call from adding duplicates.
        tabLayout.removeAllTabs();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Tab positions 0 to 3 must stay in the same order as the indexes in showTotals, which
        // writes counts into these same custom views.
        for (int position = 0; position < 4; position++) {
            String tabTitle = "";
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setTag(position);
            View tabItemLayout = inflater.inflate(R.layout.view_person_tab, tab.view, false);
            TextView type = (TextView) tabItemLayout.findViewById(R.id.mine_tab_item_type);
            TextView count = (TextView) tabItemLayout.findViewById(R.id.mine_tab_item_count);
            if (position == 0) {
                tabTitle = getString(R.string.mine_tabtitle_answer);
            } else if (position == 1) {
                tabTitle = getString(R.string.mine_tabtitle_ask);
            } else if (position == 2) {
                tabTitle = getString(R.string.mine_tabtitle_praise);
            } else if (position == 3) {
                tabTitle = getString(R.string.focus);
            }
            DsxMineTabModel tabModel = new DsxMineTabModel();
            tabModel.type = position;
            tabModel.title = tabTitle;
            tabModel.count = 0;
            type.setText(tabTitle);
            count.setText(String.valueOf(0));
            tab.setCustomView(tabItemLayout);
            // Only the tab whose position equals selectedTab is added as selected.
            tabLayout.addTab(tab, selectedTab == position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initTagsView(View rootView, LayoutInflater inflater) {
        tagsView.setTagMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllTags();
            }
        });

        tagsView.setTagOnClickListener(new TagClickListener() {
            @Override
            public void onTagClick(DsxTag tag, View view) {
                AppNavigator.openTagTopicDetail(getContext(), tag);
            }
        });
    }

    private void showAllTags() {
        ArrayList<DsxTag> tags = userInfo.tags;
        // Nothing opens when the user has no tags.
        if (tags == null || tags.size() == 0)
            return;
        OtherTagShowFragment fragment = new OtherTagShowFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("tags", tags);
        bundle.putBoolean("ismine", true);
        fragment.setArguments(bundle);

        // The tag list is placed over the whole activity content and put on the back stack, so
        // pressing back removes it and this page shows again.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("mineTags");
        transaction.add(android.R.id.content, fragment).commit();
    }

    private void loadUserInfo() {
        // The loading dialog is shown and the request is queued below; the success callback
        // dismisses the dialog before it applies the result.
        JsonRequest<DsxUserInfoBean> userInfoRequest = DsxApi.getUserInfo2(userUuid, new BaseResponseListener<DsxUserInfoBean>(getBaseActivity()) {
            @Override
            public void onSuccess(DsxUserInfoBean response) {
                onUserInfoLoaded(response);
            }

            public void onUserInfoLoaded(DsxUserInfoBean response) {
                getBaseActivity().dismissDialogs();
                userInfo = response.data;
                // A response with no data leaves every view in its default state.
                if (userInfo == null) {
                    return;
                }

                updateFollowButtons(userInfo.follow_status);
                ImageLoader.loadImageWithPlaceholder(userInfo.avatar, R.mipmap.default_avatar_icon, avatarIcon);
                ImageLoader.loadImageWithPlaceholder(userInfo.avatar, R.mipmap.default_avatar_small_icon, navbarUserIcon);
                // Exactly one of the tag list and the "no tags" text is shown, depending on
                // whether the user has any tags.
                if (userInfo != null && userInfo.tags != null && userInfo.tags.size() > 0) {
                    tagsView.setVisibility(View.VISIBLE);
                    tagsView.setTags(userInfo.tags);
                    noTagsText.setVisibility(View.GONE);
                } else {
                    noTagsText.setVisibility(View.VISIBLE);
                    tagsView.setVisibility(View.GONE);
                }
                topViewName.setText(userInfo.name);
                navbarUserName.setText(userInfo.name);
            }
        }, new DefaultErrorListener(getBaseActivity()));
        getBaseActivity().showLoading2();
        getBaseActivity().addRequest(userInfoRequest);
    }

    private void loadFollowStatus(String followUuid) {
        // The reply is handled by followStatsCallback, which writes only the two count labels.
        JsonRequest<DsxOtherPersonFollow> followRequest = DsxApi.getFollowPersonTotal(followUuid, followStatsCallback, new DefaultErrorListener(getBaseActivity()));
        getBaseActivity().addRequest(followRequest);
        getBaseActivity().showLoading2();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public void showTotals(DsxUserTotals total) {
        this.userTotals = total;
        for (int index = 0; index < 4; index++) {
            // This assumes initTabs has already built four tabs with custom views; a missing tab
            // or view would fail here.
            View tabView = tabLayout.getTabAt(index).getCustomView();
            TextView count = (TextView) tabView.findViewById(R.id.mine_tab_item_count);
            int tabCount = 0;
            if (index == 0) {
                tabCount = total.article_total;
            } else if (index == 1) {
                tabCount = total.topic_total;
            } else if (index == 2) {
                tabCount = total.praise_total;
            } else if (index == 3) {
                tabCount = total.follow_total;
            }
            count.setText(String.valueOf(tabCount));
            // A tab whose count is zero hides its number instead of showing 0.
            if (tabCount == 0) {
                count.setVisibility(View.GONE);
            } else {
                count.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the intent each time, so it works before userUuid has been assigned; child fragments
     * call it from their own onCreateView.
     */
    public String getUuid() {
        return getBaseActivity().getIntent().getStringExtra("uuid");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.other_navbar_message) {
            // Shares whatever user info and totals have loaded so far; either one can still be
            // null.
            DsxPersonShare shareInfo = new DsxPersonShare();
            shareInfo.info = userInfo;
            shareInfo.total = userTotals;
            AppNavigator.openShareWithUuid(getContext(), shareInfo, ShareUtils.ShareContentType.PERSON, userUuid);
        } else if (id == R.id.ll_my_follow) {
            AppNavigator.openOtherFollowList(getContext(), userUuid);

        } else if (id == R.id.ll_follow_my) {
            AppNavigator.openOtherFansList(getContext(), userUuid);
        }
    }

    /**
     * The request is handled by followCallback, which refreshes both the follow buttons and the
     * counts.
     */
    private void followUser(String uuid, int followStatus) {
        JsonRequest<DsxOtherPersonFollow> followRequest = DsxApi.follow(uuid, followStatus, followCallback, new DefaultErrorListener(getBaseActivity()));
        getBaseActivity().addRequest(followRequest);
        getBaseActivity().showLoading2();
    }

    private View.OnClickListener followClickListener = new AuthClickListener() {

        @Override
        protected void doClick(View v) {
            // The status sent is the one the pressed layout represents: 0 from the not-followed
            // layout and 1 from either followed layout.
            switch (v.getId()) {
                case R.id.ll_not_follow:
                    followUser(userUuid, 0);
                    break;
                case R.id.ll_already_follow:
                    followUser(userUuid, 1);
                    break;
                case R.id.ll_each_other_follow:
                    followUser(userUuid, 1);
                    break;
                case R.id.ll_conversation:
                    // A conversation is opened only after the user info has loaded and has a
                    // non-empty uuid; otherwise only an error is logged.
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.uuid)) {
                        Logger.debug("uuid:" + userInfo.uuid);
                        Logger.debug("userName:" + userInfo.name);
                        AppNavigator.openConversation(getBaseActivity(), userInfo.uuid, userInfo.name);
                    } else {
                        Logger.error("userInfo==null or uuid isEmpty");
                    }
                    break;
            }
        }
    };

    private void updateFollowButtons(int followStatus) {
        // Exactly one of the three layouts is visible for 0, 1 or 2; any other value leaves the
        // current visibility as it is.
        if (followStatus == 0) {//未关注
            notFollowLayout.setVisibility(View.VISIBLE);
            alreadyFollowLayout.setVisibility(View.GONE);
            eachOtherFollowLayout.setVisibility(View.GONE);
        } else if (followStatus == 1) {//已关注
            notFollowLayout.setVisibility(View.GONE);
            alreadyFollowLayout.setVisibility(View.VISIBLE);
            eachOtherFollowLayout.setVisibility(View.GONE);
        } else if (followStatus == 2) {//互相关注
            notFollowLayout.setVisibility(View.GONE);
            alreadyFollowLayout.setVisibility(View.GONE);
            eachOtherFollowLayout.setVisibility(View.VISIBLE);
        }
    }
}
