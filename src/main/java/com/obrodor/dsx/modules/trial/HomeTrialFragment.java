/*
 * Shows the signed-in user's trial history as a paged list, with a header of recommended topics
 * and a countdown, and switches to an empty state when the user is logged out. onCreateView
 * creates a TrialHistoryLoader, makes the fragment its listener, builds the views and registers a
 * broadcast receiver; onViewCreated starts the first load only when a user is logged in. The
 * loader then drives the UI through the Listener callbacks below: recommendations, history pages,
 * countdown ticks, empty results and load start/finish. The topics list is shared state: it is
 * read by the header rendering and by the follow click handlers, and updated in place when a
 * follow toggle succeeds.
 */
package com.obrodor.dsx.modules.trial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrodor.dsx.R;
import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.beans.DsxTrialRecommendTopic;
import com.obrodor.dsx.beans.DsxTrialResultItem;
import com.obrodor.dsx.loader.FollowHelper;
import com.obrodor.dsx.loader.FollowHelper.FollowData;
import com.obrodor.dsx.loader.FollowHelper.FollowListener;
import com.obrodor.dsx.loader.FollowHelper.TopicFollowData;
import com.obrodor.dsx.modules.trial.data.TrialHistoryLoader;
import com.obrodor.dsx.modules.trial.widget.CountDownView;
import com.obrodor.dsx.modules.trial.widget.TrialHistoryAdapter;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.AuthClickListener;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.lib.BaseBroadCastReceiver;
import com.obrodor.lib.Logger;
import com.obrodor.lib.model.BaseResponse;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;
import com.obrodor.lib.widget.PageLoadListView;

import java.util.List;

public class HomeTrialFragment extends BaseFragment implements TrialHistoryLoader.Listener {

    public static final String TAG = "HomeTrialFragment";

    private SwipeRefreshLayout swipeRefresh;

    private LinearLayout recommendContainer;

    private CountDownView headerCountDown;
    private CountDownView floatCountDown;

    private TrialHistoryAdapter historyAdapter;

    private TrialHistoryLoader presenter;

    private PageLoadListView listView;

    private View emptyView;

    private View showMoreView;

    private View recommendWrap;
    private View historyHeader;
    private View floatHeader;

    /**
     * The list last passed to onRecommendLoaded. It is null until then, and the header rows and
     * follow handlers look topics up in it by index or by topic_id.
     */
    private List<DsxTrialRecommendTopic> topics;

    /**
     * Pixel value of 151dp, set in onCreate. The scroll listener uses it to show the floating
     * header before the list header has fully left the screen.
     */
    private int floatThreshold;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "onCreate");
        floatThreshold = AndroidUtils.dpToPx(getActivity(),151);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new loader is created each time the view is created, with this fragment as its
        // listener; onDestroy detaches it again.
        presenter = new TrialHistoryLoader(getBaseActivity());
        presenter.setListener(this);
        View view = inflater.inflate(R.layout.fragment_trial_entrance, container, false);
        initViews(view, inflater);
        // Registered together with the view and unregistered in onDestroyView, so broadcasts only
        // reach the fragment while its views exist.
        registerLoginReceiver();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean logged = UserManager.getInstance().isLoggedIn();
        // Only a logged-in user triggers a load; otherwise the empty view is shown and nothing is
        // requested until a login broadcast arrives.
        if (logged) {
            showList();
            if (null != presenter) {
                presenter.loadItems();
            }
        } else {
            showEmptyState();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerLoginReceiver in onCreateView.
        unregisterLoginReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "onDestroy");
        if (null != presenter) {
            // Clearing the listener stops late loader callbacks from reaching a destroyed
            // fragment, and the null checks elsewhere then skip loader calls.
            presenter.setListener(null);
            presenter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.logEvent("2-4");
        // Runs on every resume, so the exposure event repeats each time the fragment returns to
        // the foreground.
        trackRecommendExposure();
    }

    /**
     * 推荐话题 浏览埋点
     */
    public void trackRecommendExposure() {
        // Logs only when the list, not the empty view, is showing and at least one recommended
        // topic has been loaded.
        if (null != listView && listView.getVisibility() == View.VISIBLE) {
            if (topics != null && topics.size() > 0) {
                AnalyticsManager.logEvent("7-1");
            }
        }
    }

    private void initViews(View view, LayoutInflater inflater) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_list);
        swipeRefresh.setColorSchemeResources(R.color.colorPurple);
        // Pull-to-refresh asks the loader to reload; the spinner is stopped in onLoadFinished, not
        // here.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (null != presenter) {
                    presenter.refresh();
                }
            }
        });

        listView = (PageLoadListView) view.findViewById(R.id.page_list);
        listView.setPageLoadListener(new PageLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (null != presenter) {
                    presenter.loadMore();
                }
            }
        });
        listView.setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            protected void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.getAdapter() is the header-wrapping adapter, so tapping the header row
                // yields the null data given to addHeaderView, and the null check skips it.
                DsxTrialResultItem item = (DsxTrialResultItem)parent.getAdapter().getItem(position);
                if (null != item) {
                    AppNavigator.openTrialDelivery(getBaseActivity(),item.delivery_id);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Show the floating header once the list header has mostly scrolled out of view
                if (Math.abs(historyHeader.getTop()) >= historyHeader.getHeight() - floatThreshold) {
                    floatHeader.setVisibility(View.VISIBLE);
                } else {
                    floatHeader.setVisibility(View.GONE);
                }
            }
        });

        // Inflated with the list as parent only to get its layout params; it is attached through
        // addHeaderView below.
        historyHeader = inflater.inflate(R.layout.view_trial_history_header, listView, false);

        recommendWrap = historyHeader.findViewById(R.id.trial_history_header_wrap);
        recommendContainer = (LinearLayout) historyHeader.findViewById(R.id.trial_recommend_container);

        showMoreView = historyHeader.findViewById(R.id.show_more);
        showMoreView.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void doClick(View v) {
                expandRecommend();
            }
        });

        headerCountDown = (CountDownView)historyHeader.findViewById(R.id.count_down_view);
        historyHeader.findViewById(R.id.trial_apply_again).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void doClick(View v) {
                AnalyticsManager.logEvent("2-8");
                AppNavigator.openAiTrial(getActivity());
            }
        });

        // The header is added before setAdapter, which older platform versions require. Passing
        // true makes the header row selectable.
        listView.addHeaderView(historyHeader,null,true);
        historyAdapter = new TrialHistoryAdapter(getActivity());
        listView.setAdapter(historyAdapter);

        // A second copy of the countdown and apply button that sits outside the list;
        // onCountdownTick updates both views so they stay in sync.
        floatHeader = (View) view.findViewById(R.id.float_header);
        floatCountDown = (CountDownView)floatHeader.findViewById(R.id.count_down_view);
        floatHeader.findViewById(R.id.trial_apply_again).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void doClick(View v) {
                AnalyticsManager.logEvent("2-8");
                AppNavigator.openAiTrial(getActivity());
            }
        });

        emptyView = (View) view.findViewById(R.id.history_empty);
        view.findViewById(R.id.real_go_trial).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void doClick(View v) {
                AnalyticsManager.logEvent("2-8");
                AppNavigator.openAiTrial(getBaseActivity());
            }
        });

        // Both images keep a fixed aspect ratio against the screen width using integer math. On a
        // 1080px-wide screen the middle image gets 1080*290/750 = 417px and the bottom image
        // 1080*520/750 = 748px.
        int screenWidth = ScreenUtil.getScreenWidth();
        View middleImg = view.findViewById(R.id.middle_img);
        ViewGroup.MarginLayoutParams middleImgParams = (ViewGroup.MarginLayoutParams) middleImg.getLayoutParams();
        middleImgParams.height = screenWidth * 290 / 750;
        middleImg.setLayoutParams(middleImgParams);
        View bottomImg = view.findViewById(R.id.bottom_img);
        ViewGroup.MarginLayoutParams bottomImgParams = (ViewGroup.MarginLayoutParams) bottomImg.getLayoutParams();
        bottomImgParams.height = screenWidth * 520 / 750;
        bottomImg.setLayoutParams(bottomImgParams);
    }

    /**
     * Needs topics to be non-null. That holds because the show-more view is only made visible by
     * onRecommendLoaded when more than two topics arrived.
     */
    private void expandRecommend() {
        showMoreView.setVisibility(View.GONE);
        renderRecommend(topics.size());
    }

    /**
     * Rebuilds the header from scratch with the first size topics, so size must not exceed
     * topics.size(). Each row gets a topic click and a follow toggle.
     */
    private void renderRecommend(final int size) {

        // Skips rendering when the fragment is detached, since inflating and colour lookups need
        // the activity.
        if (null == getActivity()) {
            return;
        }

        recommendContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0;i < size;i++) {
            final DsxTrialRecommendTopic topic = topics.get(i);
            View itemView = inflater.inflate(R.layout.view_item_trial_recommend,recommendContainer,false);
            TextView txtTopic = itemView.findViewById(R.id.trial_recommend_topic);
            txtTopic.setText(topic.topic);
            // The tag carries the topic itself, so the click handler reads it from the view
            // instead of from the loop variable.
            txtTopic.setTag(topic);
            txtTopic.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void doClick(View v) {
                    final DsxTrialRecommendTopic topic = (DsxTrialRecommendTopic) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putString("topic_id", topic.topic_id);
                    AnalyticsManager.logEvent("7-2-"+topic.type, bundle);
                    AppNavigator.openTopicDetailWithType(getActivity(),topic.topic_id,1,topic.type);
                }
            });
            View followStatus = bindFollowStatus(itemView, topic.is_follow_topic > 0);
            // The topic_id tag has two uses: the click handler finds the topic by it, and
            // onFollowed finds this view again with findViewWithTag.
            followStatus.setTag(topic.topic_id);
            followStatus.setOnClickListener(new AuthClickListener() {
                @Override
                protected void doClick(View v) {
                    String topicId = (String) v.getTag();
                    // The topic is looked up by id in the current list, so the follow flag read
                    // here reflects any earlier toggles.
                    DsxTrialRecommendTopic target = null;
                    for (DsxTrialRecommendTopic t : topics) {
                        if (topicId.equals(t.topic_id)) {
                            target = t;
                            break;
                        }
                    }
                    if (null == target) {
                        return;
                    }
                    // 算是关注
                    if (target.is_follow_topic == 0){
                        Bundle bundle = new Bundle();
                        bundle.putString("topic_id", target.topic_id);
                        AnalyticsManager.logEvent("7-3-"+target.type, bundle);
                    }
                    TopicFollowData data = new TopicFollowData();
                    // The current flag is sent as the cancel flag, so a followed topic (1) is
                    // unfollowed and an unfollowed one (0) is followed.
                    data.cancelFlag = target.is_follow_topic;
                    data.topicId = topicId;
                    data.articleTotal = 0;
                    data.followTotal = 0;
                    data.isOwner = target.is_owner;
                    data.topicTitle = target.topic;
                    FollowHelper.toggleTopicFollow(data, getBaseActivity(), new FollowListener() {
                        @Override
                        public void onFollowed(FollowData data) {
                            TopicFollowData topicData = (TopicFollowData)data;
                            for (DsxTrialRecommendTopic t : topics) {
                                if (topicData.topicId.equals(t.topic_id)) {
                                    // Inverts the cancel flag: a request sent with cancelFlag 1
                                    // leaves the topic unfollowed (0), and one sent with 0 marks
                                    // it followed (1).
                                    t.is_follow_topic = topicData.cancelFlag == 1 ? 0 : 1;
                                    View topicView = recommendContainer.findViewWithTag(topicData.topicId);
                                    // topicView is the follow_status view itself, so
                                    // bindFollowStatus finds the icon and text only because they
                                    // sit inside that view.
                                    bindFollowStatus(topicView,t.is_follow_topic > 0);
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onFollowFailed(FollowData data, BaseResponse baseResponse) {
                            // FollowHelper has already shown the server's message (handleApiError).
                        }
                    });
                }
            });

            recommendContainer.addView(itemView);
            // Traced: with size 2, both rows get a divider because i < 2; with size 5, rows 0–3
            // get one and the last row does not; with size 1, the single row gets one.
            if (i != size - 1 || i < 2) {
                View view = new View(getActivity());
                view.setBackgroundResource(R.color.divider);
                // -1 is MATCH_PARENT width, and the height is 1px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 1);
                params.leftMargin = AndroidUtils.dpToPx(getActivity(), 20);
                recommendContainer.addView(view, params);
            }
        }
    }

    /**
     * 根据关注状态展现
     */
    private View bindFollowStatus(View itemView, boolean isFollowed) {
        // Returns the follow_status view so the caller can attach the click handler and tag to it.
        View followWrap = itemView.findViewById(R.id.follow_status);
        ImageView imgIcon = itemView.findViewById(R.id.follow_icon);
        TextView txtStatus = itemView.findViewById(R.id.follow_status_text);
        if (isFollowed) {
            followWrap.setBackgroundResource(R.drawable.shape_trial_topic_followed);
            imgIcon.setImageResource(R.drawable.fans_already);
            txtStatus.setText(R.string.already_focus);
            txtStatus.setTextColor(ContextCompat.getColor(getActivity(),R.color.dsx_gray_888));
        } else {
            followWrap.setBackgroundResource(R.drawable.shape_trial_topic_follow);
            imgIcon.setImageResource(R.drawable.fans_not);
            txtStatus.setText(R.string.focus);
            txtStatus.setTextColor(ContextCompat.getColor(getActivity(),R.color.dsx_blue_5f4aff));
        }
        return followWrap;
    }

    private void showEmptyState() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void reloadTrial() {
        if (null != presenter) {
            presenter.refresh();
        }
    }

    /**
     * Reacts to three app broadcasts. A login or a finished trial calculation reloads the data. A
     * logout only switches to the empty view and does not clear the loaded data.
     */
    private BroadcastReceiver loginReceiver = new BaseBroadCastReceiver() {
        @Override
        protected void onReceiveAction(Context context,String action, Intent intent) {
            if ("com.obrodor.dsx.LOGIN_SUCCESS".equals(action)) {
                reloadTrial();
            } else if ("com.obrodor.dsx.LOGOUT".equals(action)) {
                showEmptyState();
            } else if ("com.obrodor.dsx.TRIAL_CALCULATE_SUCCESS".equals(action)) {
                reloadTrial();
            }
        }
    };

    private void registerLoginReceiver() {
        if (null == getActivity()) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obrodor.dsx.LOGIN_SUCCESS");
        filter.addAction("com.obrodor.dsx.LOGOUT");
        filter.addAction("com.obrodor.dsx.TRIAL_CALCULATE_SUCCESS");
        // Registered on the activity, so getActivity() must still be non-null when onDestroyView
        // unregisters it.
        getActivity().registerReceiver(loginReceiver,filter);
    }

    private void unregisterLoginReceiver() {
        getActivity().unregisterReceiver(loginReceiver);
    }

    @Override
    public void onRecommendLoaded(List<DsxTrialRecommendTopic> data) {
        // Shows up to two topics at first and the show-more button when there are more. An empty
        // list hides the whole recommendation block.
        topics = data;
        if (data.size() > 0) {
            recommendWrap.setVisibility(View.VISIBLE);
            if (data.size() > 2) {
                showMoreView.setVisibility(View.VISIBLE);
                renderRecommend(2);
            } else {
                showMoreView.setVisibility(View.GONE);
                renderRecommend(topics.size());
            }
        } else {
            recommendWrap.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCountdownTick(long msLeft) {
        // Example: msLeft 3725000 gives 3725 seconds, which becomes 1 hour, 2 minutes and 5
        // seconds. Hours are not wrapped at 24.
        long seconds = msLeft / 1000;
        int hours = (int) (seconds / 3600);
        int minutes = (int) ((seconds % 3600) / 60);
        int remainingSeconds = (int) (seconds % 60);
        if (null != headerCountDown) {
            headerCountDown.setTime(hours,minutes,remainingSeconds);
        }
        if (null != floatCountDown) {
            floatCountDown.setTime(hours,minutes,remainingSeconds);
        }
        // A refresh happens only on an exact zero tick. This reloads the data once the countdown
        // ends.
        if (msLeft == 0) {
            if (null != presenter) {
                presenter.refresh();
            }
        }
    }

    @Override
    public void onHistoryLoaded(List<DsxTrialResultItem> data) {
        // A page of history always switches back from the empty view. The loader's hasMore then
        // picks either a loading footer or an end marker.
        showList();
        historyAdapter.setItems(data);
        if (presenter.hasMore()) {
            listView.showLoading();
        } else {
            listView.showEndView();
        }
    }

    @Override
    public void onEmpty() {
        showEmptyState();
    }

    @Override
    public void onLoadStart() {
        // The null checks allow callbacks that arrive before initViews or after the view is gone.
        if (null != listView) {
            listView.setLoading(true);
        }
    }

    @Override
    public void onLoadFinished() {
        if (null != listView) {
            listView.setLoading(false);
        }
        if (null != swipeRefresh) {
            // Also stops the pull-to-refresh spinner that was started by a swipe.
            swipeRefresh.setRefreshing(false);
        }
    }
}
