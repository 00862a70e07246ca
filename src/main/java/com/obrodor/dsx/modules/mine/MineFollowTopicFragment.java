/*
 * Shows the signed-in user's followed topics in a paged, pull-to-refresh list backed by a database
 * cursor, with a header that holds topic and tag counts. A FollowTopicLoader drives it through the
 * MineView callbacks: it reports loading state, delivers cursors and user totals, and signals an
 * empty result. On an empty result, the header's empty area is filled with hot topics fetched from
 * the server, each with its own follow toggle. Totals are pushed up to the parent follow tab and
 * on to the page above it, and unfollowing a topic from the list lowers the kept topic total.
 */
package com.obrodor.dsx.modules.mine;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrodor.dsx.R;
import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.beans.DsxFollowTopic;
import com.obrodor.dsx.beans.DsxFollowTopicRecommend;
import com.obrodor.dsx.beans.DsxFollowTopicRecommendBean;
import com.obrodor.dsx.beans.DsxUserTotals;
import com.obrodor.dsx.loader.FollowHelper;
import com.obrodor.dsx.modules.mine.content.FollowTopicLoader;
import com.obrodor.dsx.modules.mine.content.MineView;
import com.obrodor.dsx.modules.mine.widget.FollowTopicAdapter;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.Logger;
import com.obrodor.lib.model.BaseResponse;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.serializable.DatabaseParser;
import com.obrodor.lib.widget.PageLoadListView;

import java.util.List;

/**
 * Acts as the loader's view, as the list's load-more listener and as the follow listener handed to
 * the topic adapter, so follow changes made from list rows come back to onFollowed here.
 */
public class MineFollowTopicFragment extends BaseFragment implements FollowHelper.FollowListener,MineView, PageLoadListView.OnLoadMoreListener{

    /**
     * Holds the last totals from the loader so that onFollowed can lower the topic count without
     * another request; it is null until the first totals arrive.
     */
    private DsxUserTotals totals;
    private FollowTopicLoader presenter;
    private FollowTopicAdapter adapter;
    private PageLoadListView listView;
    private SwipeRefreshLayout refreshLayout;
    private TextView topicCountView;
    private TextView tagCountView;
    /**
     * The empty-state block is found inside the list header, so it scrolls with the list and stays
     * visible even when the cursor has no rows.
     */
    private View emptyView;


    /**
     * The list has a header, so the adapter returned by parent is the header-wrapping one. A tap
     * on the header yields the null data given to addHeaderView, and the null check skips it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new ThrottledItemClickListener() {
        @Override
        protected void handleItemClick(AdapterView<?> parent, View view, int position, long id) {

            Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
            if (cursor != null) {
                // Reads the row at the cursor's current position into a bean to get the id of the
                // topic to open.
                DsxFollowTopic data = DatabaseParser.read(cursor, DsxFollowTopic.class);
                AppNavigator.openTopicDetailById(getBaseActivity(), data.topic_id);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loader is made once per fragment instance here, while start and stop follow the
        // view's life, so the loader survives the view being torn down and rebuilt.
        presenter = new FollowTopicLoader(getBaseActivity(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mine_follow_topic, container, false);
        initViews(root,inflater);
        // Started only after initViews, because the loader's callbacks write into the list, the
        // adapter and the header views.
        presenter.start();

        return root;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with start in onCreateView, so loader callbacks stop once the view is gone.
        presenter.stop();

    }

    private void initViews(View view, LayoutInflater inflater) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mine_follow_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPurple);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh reloads through the loader, and hideLoading clears the spinner
                // afterwards.
                presenter.refresh();
            }
        });

        listView = (PageLoadListView) view.findViewById(R.id.follow_topic_list);

        // Inflated against the list to get layout params but not attached; addHeaderView below
        // attaches it.
        View viewHeader = inflater.inflate(R.layout.view_header_follow_topic, listView,false);
        topicCountView = (TextView) viewHeader.findViewById(R.id.follow_btn_topic);
        tagCountView = (TextView) viewHeader.findViewById(R.id.follow_btn_tag);
        tagCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Logger.debug("DsxMineFollowTopicFragment","header onClick");
                // The tag count button switches to the sibling tab through the parent; under any
                // other parent the tap does nothing.
                Fragment fragment = getParentFragment();
                if(fragment instanceof MineFollowFragment){
                    ((MineFollowFragment) fragment).showChildTab("tag");
                }
            }

        });

        listView.setPageLoadListener(this);
        listView.setOnItemClickListener(itemClickListener);
        // The header is added before setAdapter, the order that older ListView versions require.
        listView.addHeaderView(viewHeader, null, true);

        // The adapter gets this fragment as its follow listener, so unfollow taps on rows land in
        // onFollowed.
        adapter = new FollowTopicAdapter(getBaseActivity(), this);
        listView.setAdapter(adapter);

        emptyView = viewHeader.findViewById(R.id.empty_view_layout);
    }

    @Override
    public void showLoading() {
        // Null guards cover loader callbacks that arrive before initViews has run.
        if (listView != null) {
            listView.setLoading(true);
        }
    }

    @Override
    public void hideLoading() {
        if (listView != null) {
            listView.setLoading(false);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        if (adapter != null) {
            // changeCursor swaps in the new cursor and closes the previous one.
            adapter.changeCursor(cursor);
        }

        // Rows present hide the empty block; only showEmpty, through loadRecommendTopics, makes it
        // visible.
        if(cursor.getCount() > 0){
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The count is passed to the format string as text, so 3 becomes "3".
     */
    public void setTagCount(int text) {
        if (tagCountView != null) {
            tagCountView.setText(AppContext.getContext().getString(R.string.mine_follow_tag_count,String.valueOf(text)));
        }
    }

    @SuppressLint("SetTextI18n")
    public void setTopicCount(int text) {
        if (topicCountView != null) {
            topicCountView.setText(AppContext.getContext().getString(R.string.mine_follow_topic_count,String.valueOf(text)));
        }
    }

    @Override
    public void onTotalsLoaded(DsxUserTotals totals) {
        // Stored before the activity check, so onFollowed can still adjust it even if this call
        // arrives while the fragment is detached.
        this.totals = totals;
        if (getActivity() == null) {
            return;
        }

        if(totals == null){
            return;
        }

        // The counts go first to the follow tab that holds this fragment.
        MineFollowFragment parentFragment = (MineFollowFragment)getParentFragment();
        if(parentFragment != null){
            parentFragment.updateTopicCount(this.totals.follow_topic_total);
            parentFragment.updateTagCount(this.totals.follow_tag_total);
        }

        // The same totals are pushed to the page this follow tab sits in (two levels up: the mine
        // tab's MineFragment or the own profile's MineProfileFragment), found in the manager that
        // holds it. The loop stops after it.
        if (parentFragment == null || parentFragment.getParentFragment() == null) {
            return;
        }
        List<Fragment> fragments = parentFragment.getParentFragment().getFragmentManager().getFragments();
        // Fragments are checked in list order, so whichever of the two page types comes first
        // receives the totals.
        for (Fragment fragment : fragments) {
            if(fragment instanceof MineFragment){
                ((MineFragment) fragment).updateTotals(totals);
                Logger.debug("DsxMineFollowTopicFragment","update total count");
                break;
            } else if (fragment instanceof MineProfileFragment) {
                ((MineProfileFragment) fragment).updateTotals(totals);
                break;
            }
        }

    }

    @Override
    public void showEmpty() {
        // An empty result from the loader triggers hot topic recommendations instead of a plain
        // empty message.
        loadRecommendTopics();
    }

    @Override
    public void onLoadMore() {
        if (presenter != null) {
            presenter.loadNextPage();
        }
    }

    private void loadRecommendTopics() {
        if (getBaseActivity() == null) {
            return;
        }
        // The block is shown and its old rows are cleared before the request, so repeated empty
        // results don't stack recommendations.
        emptyView.setVisibility(View.VISIBLE);
        final LinearLayout recommendLayout = (LinearLayout) emptyView.findViewById(R.id.follow_topic_recommend_layout);
        recommendLayout.removeAllViews();

        JsonRequest<DsxFollowTopicRecommendBean> request = DsxApi.getHotTopicList(
                new BaseResponseListener(getBaseActivity()) {
                    @Override
                    public void onSuccess(Object response) {
                        showRecommendTopics((DsxFollowTopicRecommendBean)response);
                    }

                    private void showRecommendTopics(DsxFollowTopicRecommendBean response) {
                        // The response can arrive after the fragment has left its activity; in
                        // that case nothing is built.
                        if (getBaseActivity() == null) {
                            return;
                        }
                        if(response == null || response.data == null || response.data.list == null){
                            return;
                        }

                        for (DsxFollowTopicRecommend topic : response.data.list) {
                            View view = createRecommendView(topic, recommendLayout);
                            recommendLayout.addView(view);
                        }

                    }
                },
                new DefaultErrorListener(getBaseActivity())
        );

        // The request is queued through the activity, which sends it.
        getBaseActivity().addRequest(request);

    }

    /**
     * Builds one recommendation row. The follow button carries the bean as its tag and the row
     * carries the topic id, which followListener later uses to find this row.
     */
    private View createRecommendView(DsxFollowTopicRecommend data, LinearLayout recommendLayout) {
        LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
        View view = inflater.inflate(R.layout.item_follow_topic_recommend, recommendLayout, false);

        TextView nameText = (TextView) view.findViewById(R.id.follow_topic_name);
        nameText.setText(data.topic);

        TextView infoText = (TextView) view.findViewById(R.id.follow_topic_info);
        infoText.setText(AppContext.getContext().getString(R.string.mine_follow_topic_item_info,data.article_total,data.follow_total));

        final TextView followTopic = (TextView) view.findViewById(R.id.follow_btn);
        // A value of is_follow_topic above zero means the topic is already followed, which gives
        // the gray "followed" style; otherwise the button uses the blue "follow" style.
        if (data.is_follow_topic > 0) {
            followTopic.setText(R.string.mine_follow_topic_followed);
            followTopic.setBackgroundResource(R.drawable.shape_mine_follow_btn_gray);
            followTopic.setTextColor(ContextCompat.getColor(AppContext.getContext(),R.color.dsx_gray_888));
        } else {
            followTopic.setText(R.string.mine_follow_topic_follow);
            followTopic.setBackgroundResource(R.drawable.shape_mine_follow_btn_blue);
            followTopic.setTextColor(ContextCompat.getColor(AppContext.getContext(),R.color.dsx_blue_5f4aff));
        }
        followTopic.setTag(data);
        followTopic.setOnClickListener(recommendClickListener);
        followTopic.setOnTouchListener(touchListener);

        view.setTag(data.topic_id);
        view.setOnClickListener(tagClickListener);

        return view;
    }

    /**
     * Stops the list and refresh layout from taking over a gesture that starts on a follow button,
     * so a small finger move doesn't become a scroll. Returning false lets the click listener
     * still run.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if(event.getAction() ==  MotionEvent.ACTION_MOVE){
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if(event.getAction() ==  MotionEvent.ACTION_UP){
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        }
    };

    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String topicId = (String) view.getTag();
            //如果是话题
            AppNavigator.openTopicDetailById(getBaseActivity(), topicId);
        }
    };

    private View.OnClickListener recommendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag set in createRecommendView carries the whole bean, so the request is built
            // without a lookup.
            DsxFollowTopicRecommend topic = (DsxFollowTopicRecommend) view.getTag();
            FollowHelper.TopicFollowData data = new FollowHelper.TopicFollowData();
            data.topicTitle = topic.topic;
            data.topicId = topic.topic_id;
            data.isOwner = topic.is_owner;
            // The current state becomes the cancel flag: a followed topic (1) is sent as a cancel
            // and an unfollowed one (0) as a follow.
            data.cancelFlag = topic.is_follow_topic;
            data.articleTotal = topic.article_total;
            data.followTotal = topic.follow_total;

            FollowHelper.toggleTopicFollow(data, getBaseActivity(), followListener);
        }
    };

    private FollowHelper.FollowListener followListener = new FollowHelper.FollowListener() {
        @Override
        public void onFollowed(FollowHelper.FollowData result) {
            FollowHelper.TopicFollowData data = (FollowHelper.TopicFollowData) result;

                // Finds the row by the topic id tag set in createRecommendView. If the block was
                // rebuilt and the row is gone, nothing changes.
                View view = emptyView.findViewWithTag(data.topicId);
                if (view == null) {
                    return;
                }
                TextView followText = (TextView) view.findViewById(R.id.follow_btn);
                DsxFollowTopicRecommend topic = (DsxFollowTopicRecommend) followText.getTag();
                // Flips the stored state from the flag that was sent: cancelFlag 1 leaves
                // is_follow_topic at 0 (blue "follow") and cancelFlag 0 leaves it at 1 (gray
                // "followed"). The bean keeps the new state for the next tap.
                topic.is_follow_topic = data.cancelFlag > 0 ? 0 : 1;
                if (topic.is_follow_topic > 0) {
                    followText.setText(R.string.mine_follow_topic_followed);
                    followText.setBackgroundResource(R.drawable.shape_mine_follow_btn_gray);
                    followText.setTextColor(ContextCompat.getColor(AppContext.getContext(),R.color.dsx_gray_888));
                } else {
                    followText.setText(R.string.mine_follow_topic_follow);
                    followText.setBackgroundResource(R.drawable.shape_mine_follow_btn_blue);
                    followText.setTextColor(ContextCompat.getColor(AppContext.getContext(),R.color.dsx_blue_5f4aff));
                }
        }




        // On failure the button keeps its current text and style.
        @Override
        public void onFollowFailed(FollowHelper.FollowData data, BaseResponse error) {

        }
    };

    @Override
    public void onFollowed(FollowHelper.FollowData data) {
        // Only unfollows (cancelFlag 1) change the count. The total is floored at zero, so 1
        // becomes 0 and 0 stays 0, and only the follow tab is told, not the page above.
        if(data.cancelFlag == 1){
            if(totals != null){
                totals.follow_topic_total = Math.max(totals.follow_topic_total-1,0);
                MineFollowFragment parentFragment = (MineFollowFragment)getParentFragment();
                if(parentFragment != null){
                    parentFragment.updateTopicCount(totals.follow_topic_total);
                }
            }
        }
    }

    @Override
    public void onFollowFailed(FollowHelper.FollowData data, BaseResponse error) {

    }
}
