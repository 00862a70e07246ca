/*
 * Shows the user's followed tags from a cursor, under a header that holds topic and tag count
 * buttons and an empty state with recommended tags. A FollowTagLoader created in onCreate drives
 * the data: it is started once the views exist and stopped in onDestroyView. It reports back
 * through the MineView callbacks for loading state, cursor rows, totals and the empty case, while
 * pull-to-refresh and load-more call into it. Loaded totals go up to the parent
 * MineFollowFragment, which fans the counts out to both tabs, and to the enclosing mine or profile
 * page. Row clicks read the cursor row and open a detail screen chosen by its gsystem_type.
 */
package com.obrodor.dsx.modules.mine;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrodor.dsx.R;
import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.UserApi;
import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.beans.DsxFollowTag;
import com.obrodor.dsx.beans.DsxRecommendTag;
import com.obrodor.dsx.beans.DsxRecommendTagListResultBean;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.DsxUserTotals;
import com.obrodor.dsx.loader.FollowHelper;
import com.obrodor.dsx.modules.mine.content.FollowTagLoader;
import com.obrodor.dsx.modules.mine.content.MineView;
import com.obrodor.dsx.modules.mine.widget.FollowTagCursorAdapter;
import com.obrodor.dsx.modules.mine.widget.RecommendTagAdapter;
import com.obrodor.dsx.modules.mine.widget.TagSelectListener;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.Logger;
import com.obrodor.lib.model.BaseResponse;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.serializable.DatabaseParser;
import com.obrodor.lib.widget.PageLoadListView;

public class MineFollowTagFragment extends BaseFragment
        implements FollowHelper.FollowListener,
        MineView, PageLoadListView.OnLoadMoreListener {

    private FollowTagCursorAdapter tagAdapter;

    private SwipeRefreshLayout refreshLayout;
    private PageLoadListView listView;
    private TextView topicButton;
    private TextView tagButton;
    private View emptyView;

    /**
     * Must exist before onCreateView calls start(), which is why it is created in onCreate.
     */
    private FollowTagLoader presenter;
    /**
     * Last totals from the loader, kept so that onFollowed can adjust the tag count locally
     * without a reload; null until loaded.
     */
    private DsxUserTotals userTotals;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FollowTagLoader(getBaseActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_follow_tag, container, false);

        initViews(view, inflater);
        // Started after initViews so that its callbacks find the list, the adapter and the empty
        // view already set up.
        presenter.start();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with start() in onCreateView, so a recreated view begins a fresh load cycle.
        presenter.stop();
    }

    private void initViews(View view, LayoutInflater inflater) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mine_follow_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPurple);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });

        listView = (PageLoadListView) view.findViewById(R.id.follow_tag_list);
        View topicHeader = inflater.inflate(R.layout.view_header_follow_tag, listView, false);
        topicButton = (TextView) topicHeader.findViewById(R.id.follow_btn_topic);
        tagButton = (TextView) topicHeader.findViewById(R.id.follow_btn_tag);
        // Switches the parent to the topic tab; the string must match MineFollowFragment's topic
        // tag.
        topicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof MineFollowFragment) {
                    ((MineFollowFragment) parentFragment).showChildTab("topic");
                }
            }
        });

        listView.setPageLoadListener(this);
        listView.setOnItemClickListener(itemClickListener);
        // The header is selectable and the ListView wraps the adapter, so click positions count
        // the header as position 0.
        listView.addHeaderView(topicHeader, null, true);

        tagAdapter = new FollowTagCursorAdapter(getBaseActivity(), this);
        listView.setAdapter(tagAdapter);

        // The empty view lives inside the header, so it scrolls with the list and stays present
        // even when the cursor has no rows.
        emptyView = topicHeader.findViewById(R.id.empty_view_layout);
    }

    @Override
    public void showLoading() {
        if (listView != null) listView.setLoading(true);
    }

    @Override
    public void hideLoading() {
        if (listView != null) listView.setLoading(false);
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        if (tagAdapter != null) {
            tagAdapter.changeCursor(cursor);
        }

        // Only hides the empty view; showing it is left to showEmpty, so a cursor with zero rows
        // leaves the previous state as it is.
        if (cursor.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void setTagCount(int totalCount) {
        if (tagButton != null) {
            // Resolved through the application context, so it works even when this fragment is not
            // attached; the null check covers calls from the parent before onCreateView.
            tagButton.setText(AppContext.getInstance().getString(R.string.mine_follow_tag_count,
                    String.valueOf(totalCount)));
        }
    }

    public void setTopicCount(int totalCount) {
        if (topicButton != null) {
            topicButton.setText(AppContext.getInstance().getString(R.string.mine_follow_topic_count,
                    String.valueOf(totalCount)));
        }
    }

    @Override
    public void onTotalsLoaded(DsxUserTotals totals) {
        // Stored before the guards, so onFollowed always works on the latest totals, or skips when
        // they are null.
        userTotals = totals;

        if (getActivity() == null) return;
        if (totals == null) return;

        MineFollowFragment followFragment = (MineFollowFragment) getParentFragment();
        if (followFragment != null) {
            // Sent to the parent, which forwards both counts to every tab, including this one.
            followFragment.updateTopicCount(userTotals.follow_topic_total);
            followFragment.updateTagCount(userTotals.follow_tag_total);
        }

        // The page this follow tab sits in (two levels up: the mine tab's MineFragment or the own
        // profile's MineProfileFragment) is looked up in the manager that holds it, and only the
        // first match is updated.
        for (Fragment fragment : getParentFragment().getParentFragment().getFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                ((MineFragment) fragment).updateTotals(totals);
                Logger.log("DsxMineFollowTagFragment", "update total count");
                break;
            } else if (fragment instanceof MineProfileFragment) {
                ((MineProfileFragment) fragment).updateTotals(totals);
                break;
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new ThrottledItemClickListener() {
        @Override
        protected void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the list has a header view, so the item comes from the wrapping adapter
            Cursor c = (Cursor) parent.getAdapter().getItem(position);

            // With the header at position 0, the wrapping adapter returns the header's data, which
            // is null here, so header clicks do nothing; position 1 is the first cursor row.
            if (c != null) {
                DsxFollowTag followTag = DatabaseParser.read(c, DsxFollowTag.class);
                DsxTag tag = new DsxTag();
                // Only type, tag_id and tag_name are copied, and that is all the detail screens
                // below receive.
                tag.type = followTag.type;
                tag.tag_id = followTag.tag_id;
                tag.tag_name = followTag.tag_name;

                // The gsystem_type values "0", "1" and "2" each open their own detail screen with
                // the tag id and the type as a string; any other value, null included, opens the
                // generic tag topic screen.
                if ("0".equals(followTag.gsystem_type)) {
                    //企业
                    AppNavigator.openCompanyDetail(getBaseActivity(), tag.tag_id,
                            String.valueOf(tag.type));
                } else if ("1".equals(followTag.gsystem_type)) {
                    //行业
                    AppNavigator.openIndustryDetail(getBaseActivity(), tag.tag_id,
                            String.valueOf(tag.type));
                } else if ("2".equals(followTag.gsystem_type)) {
                    //职能
                    AppNavigator.openFunctionDetail(getBaseActivity(), tag.tag_id,
                            String.valueOf(tag.type));
                } else {
                    AppNavigator.openTagTopicDetail(getBaseActivity(), tag);
                }
            }
        }
    };

    @Override
    public void showEmpty() {
        //显示空白页推荐标签
        showEmptyRecommendations();
    }

    @Override
    public void onLoadMore() {
        if (presenter != null) {
            presenter.loadNextPage();
        }
    }

    @Override
    public void onFollowed(FollowHelper.FollowData followData) {
        // Only a cancelFlag of 1 lowers the count, clamped at zero, so 3 becomes 2 and 0 stays 0;
        // nothing changes until totals have been loaded.
        if (followData.cancelFlag == 1 && userTotals != null) {

            //更新标签关注数
            userTotals.follow_tag_total = Math.max(userTotals.follow_tag_total - 1, 0);
            MineFollowFragment followFragment = (MineFollowFragment) getParentFragment();
            if (followFragment != null) {
                // Pushed through the parent so that the headers of both tabs show the new tag
                // count.
                followFragment.updateTagCount(userTotals.follow_tag_total);
            }
        }
    }

    @Override
    public void onFollowFailed(FollowHelper.FollowData followData, BaseResponse response) {

    }

    private void showEmptyRecommendations() {
        if (getBaseActivity() == null) return;

        emptyView.setVisibility(View.VISIBLE);

        TextView emptyText = (TextView) emptyView.findViewById(R.id.mine_praise_empty_text);
        emptyText.setText(R.string.mine_follow_tag_empty);
        ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.mine_praise_empty_image);
        emptyImage.setImageResource(R.drawable.empty_praise);

        View recommendLayout = emptyView.findViewById(R.id.mine_recommend_tags_layout);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recommendLayout.getLayoutParams();
        params.topMargin = 0;
        recommendLayout.setLayoutParams(params);

        RecyclerView recyclerView = (RecyclerView) emptyView.findViewById(R.id.mine_recommend_tag);
        // A new adapter and a new request are created on every call, so each empty result fetches
        // the recommendations again.
        final RecommendTagAdapter recommendAdapter = new RecommendTagAdapter(getBaseActivity());
        recommendAdapter.setClickListener(new TagSelectListener() {
            @Override
            public void onTagSelected(DsxRecommendTag tag) {
                openRecommendTag(tag);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getBaseActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(recommendAdapter);

        JsonRequest<DsxRecommendTagListResultBean> request = UserApi.getRecommendTags(
                new BaseResponseListener<DsxRecommendTagListResultBean>(getBaseActivity()) {
                    @Override
                    public void onSuccess(DsxRecommendTagListResultBean data) {
                        if (recommendAdapter != null) {
                            // Replaces the adapter's tags with the list from the response once it
                            // arrives.
                            recommendAdapter.setTags(data.data.list);
                        }
                    }
                },
                new DefaultErrorListener(getBaseActivity()));
        getBaseActivity().addRequest(request);
    }

    private void openRecommendTag(DsxRecommendTag tag) {
        Logger.log("DsxMineFollowTagFragment", "DsxMineFollowTagFragment recommendTagAction... tagName is " + tag.tag_name);
        // Recommended tags always open the generic tag topic screen, without the gsystem_type
        // branching used for followed rows.
        AppNavigator.openTagTopicDetail(getBaseActivity(), tag);
    }
}
