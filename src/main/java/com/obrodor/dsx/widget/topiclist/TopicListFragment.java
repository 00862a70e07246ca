/*
 * Shows one tag's topic articles in a paging list with swipe-to-refresh. onCreate reads the
 * arguments, derives sourceKey and pageType from the mode, picks a loader by tag id and registers
 * for the logout broadcast. onViewCreated then asks the loader for the tag. The loader reports
 * back through the TopicListListener callbacks, which feed the cursor into the adapter and update
 * the footer, refresh spinner and empty view. Swipe refresh is turned off when the app bar leaves
 * offset 0 and turned back on when a scroll goes idle at offset 0. updateTag switches to a new tag
 * later.
 */
package com.obrodor.dsx.widget.topiclist;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.DsxTopicArticle;
import com.obrodor.dsx.home.HomeActivity;
import com.obrodor.dsx.loader.TagTopicListLoader;
import com.obrodor.dsx.loader.TopicListLoader;
import com.obrodor.dsx.loader.TopicListLoader2;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.lib.BaseBroadCastReceiver;
import com.obrodor.lib.Logger;
import com.obrodor.lib.serializable.DatabaseParser;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.widget.PageLoadListView;

public class TopicListFragment extends BaseFragment implements AbsListView.OnScrollListener, TopicListLoader2.TopicListListener,
        PageLoadListView.OnLoadMoreListener {

    /**
     * May be set by updateTag before onCreate. onCreate takes the tag from the arguments only
     * while this is still null.
     */
    private DsxTag tag;
    private ListMode mode;
    /**
     * Both modes set this to 1 in onCreate. It is passed to the adapter as listType.
     */
    private int pageType;
    private TopicClickListener clickListener;
    private TopicListLoader2 dataLoader;
    private SwipeRefreshLayout swipeRefresh;
    private PageLoadListView listView;
    private TopicArticleAdapter adapter;
    private View emptyView;
    /**
     * Holds the last noMore value from onHasMore. While it is true, onLoadMore does not request a
     * page.
     */
    private boolean endReached = false;
    /**
     * Sent with every changeTag call. TAG_DETAIL uses this fragment's hashCode, and HOME uses the
     * tab position plus 16, so position 2 gives 18.
     */
    private int sourceKey;
    /**
     * The last app bar offset received. Swipe refresh is turned back on only while this is 0.
     */
    private int scrollOffset = 0;
    /**
     * Used as the bottom padding of the empty view.
     */
    private int topScrollRange = 0;

    /**
     * The argument keys written here are read back under the same names in onCreate.
     */
    public static TopicListFragment newInstance(DsxTag tag, int position, ListMode mode, int topScrollRange) {
        TopicListFragment fragment = new TopicListFragment();
        Bundle args = new Bundle();
        args.putSerializable("tag", tag);
        args.putSerializable("mode", mode);
        args.putInt("index", position);
        args.putInt("top_scroll_range", topScrollRange);
        fragment.setArguments(args);
        return fragment;
    }

    public void setClickListener(TopicClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (tag == null) {
            tag = (DsxTag) args.getSerializable("tag");
        }
        mode = (ListMode) args.getSerializable("mode");
        int position = args.getInt("index");
        switch (mode) {
            case TAG_DETAIL:
                sourceKey = hashCode();
                pageType = 1;
                break;

            case HOME:
                sourceKey = position + 16;
                pageType = 1;
                break;

            default:
                break;
        }

        topScrollRange = args.getInt("top_scroll_range");

        // The tag must be non-null by now, from the arguments or from updateTag. Id "-1" selects
        // TopicListLoader, and any other id selects TagTopicListLoader.
        if ("-1".equals(tag.tag_id)) {
            dataLoader = new TopicListLoader(getBaseActivity(), this);
        } else {
            dataLoader = new TagTopicListLoader(getBaseActivity(), this);
        }
        // Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
        // fragment.
        getActivity().registerReceiver(logoutReceiver, new IntentFilter("com.obrodor.dsx.LOGOUT"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(logoutReceiver);
    }

    /**
     * Logging out empties the topics tables (UserManager.logout), so page 1 of the tag is loaded
     * again; a tab shown later (its view made again) would not load it, as its tag is unchanged.
     */
    private BaseBroadCastReceiver logoutReceiver = new BaseBroadCastReceiver() {
        @Override
        protected void onReceiveAction(Context context, String action, Intent intent) {
            dataLoader.reload();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_list, container, false);
        initViews(view, inflater);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // dataLoader already exists here, because onCreate runs before the view is created.
        if (tag != null) {
            dataLoader.changeTag(tag, sourceKey);
        }
    }

    private void initViews(View view, LayoutInflater inflater) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_list);
        listView = (PageLoadListView) view.findViewById(R.id.page_list);

        // Adds 15 dp of bottom padding to the list footer.
        listView.getFooterLayout().setPadding(0,0, 0,AndroidUtils.dpToPx(getActivity(),15.0F));

        swipeRefresh.setColorSchemeResources(R.color.colorPurple);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing the tag with type -1 and id "-1" also asks HomeActivity to refresh
                // its home data.
                if(tag != null && tag.type == -1 && tag.tag_id.equals("-1")){
                    FragmentActivity activity = getActivity();
                    if(activity instanceof HomeActivity){
                        ((HomeActivity) activity).refreshHomeData();
                    }
                }
                // Runs on every pull, after the optional home refresh.
                dataLoader.refresh();
            }
        });

        // pageType was fixed in onCreate, which runs before this.
        adapter = new TopicArticleAdapter(getBaseActivity(), pageType);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setPageLoadListener(this);
        listView.setOnScrollListener(this);

        emptyView = view.findViewById(R.id.topic_list_empty);
        Logger.log("totalRange: " + topScrollRange);
        emptyView.setPadding(0, 0, 0, topScrollRange);
        listView.setEmptyView(emptyView);
    }

    /**
     * Ignores a null tag, and ignores a tag whose id and type both match the current one.
     * Otherwise it stores the tag and, if the loader exists, calls changeTag. Before onCreate the
     * tag is only stored, and onViewCreated loads it later.
     */
    public void updateTag(DsxTag tag) {
        if (tag == null) {
            return;
        }
        if (this.tag == null) {
            this.tag = tag;
            if(dataLoader != null){
                dataLoader.changeTag(this.tag, sourceKey);
            }
        } else if ((tag.tag_id.equals(this.tag.tag_id)) && tag.type == this.tag.type) {
            return;
        }else {
            this.tag = tag;
            if(dataLoader != null){
                dataLoader.changeTag(this.tag, sourceKey);
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new ThrottledItemClickListener() {
        @Override
        protected void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.log("item click position: " + position);
            // CursorAdapter.getItem moves the cursor to the clicked row, so the parse reads that
            // row.
            Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
            DsxTopicArticle article = DatabaseParser.read(cursor, DsxTopicArticle.class);
            AppNavigator.openArticleDetail(getBaseActivity(), article.article_id, article.topic);
        }
    };

    public enum ListMode {
        HOME, TAG_DETAIL
    }

    /**
     * Turns swipe refresh off whenever the app bar is not fully expanded. Only
     * onScrollStateChanged turns it back on.
     */
    public void onAppBarOffset(AppBarLayout appBarLayout, int verticalOffset) {
        scrollOffset = verticalOffset;
        Logger.log("offset: " + verticalOffset);
        Logger.log("out enable: " + swipeRefresh.isEnabled());
        if(verticalOffset != 0) {
            if(swipeRefresh.isEnabled()){
                Logger.log("enable: " + swipeRefresh.isEnabled());
                swipeRefresh.setEnabled(false);
            }
        }
    }


    @Override
    public void onCursorLoaded(Cursor cursor) {
        Logger.log("TopicListFragment", "tagName: " + tag.tag_name + " onLoadTopicListFinished: " + cursor.getCount());
        // CursorAdapter.changeCursor closes the previous cursor.
        adapter.changeCursor(cursor);
    }

    @Override
    public void onFirstArticle(int position, DsxTopicArticle article, DsxTag tag) {
        // The first-article report is dropped when no listener has been set.
        if (clickListener != null) {
            TopicClickEvent event = new TopicClickEvent();
            event.position = position;
            event.tag = tag;
            event.article = article;
            clickListener.onTopicClick(event);
        }
    }

    @Override
    public void onLoading() {
        // listView is null until initViews runs, so loader callbacks are guarded.
        if (listView != null) {
            listView.setLoading(true);
        }
    }

    @Override
    public void onHasMore(boolean noMore) {
        if (listView != null) {
            listView.setLoading(false);
            // noMore shows the end footer. Otherwise the footer shows the loading view.
            if (noMore) {
                listView.showEndView();
            } else {
                listView.showLoading();
            }
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        endReached = noMore;
        if(emptyView != null) {
            // Reveals the empty icon and label 1000 ms after each load result. Nothing here hides
            // them again.
            emptyView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emptyView.findViewById(R.id.topic_list_empty_icon).setVisibility(View.VISIBLE);
                    emptyView.findViewById(R.id.topic_list_empty_label).setVisibility(View.VISIBLE);
                }
            }, 1000);
        }
    }

    @Override
    public void onLoadMore() {
        // Pages stop loading once onHasMore has reported that there are no more.
        if (!endReached) {
            dataLoader.loadNextPage();
        }
    }


    /**
     * Filled by onFirstArticle and passed to TopicClickListener.
     */
    public static class TopicClickEvent {
        public int position;
        public DsxTag tag;
        public DsxTopicArticle article;
    }

    public interface TopicClickListener {
        void onTopicClick(TopicClickEvent event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only an idle scroll with the app bar at offset 0 turns swipe refresh back on.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            if(scrollOffset == 0){
                swipeRefresh.setEnabled(true);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
