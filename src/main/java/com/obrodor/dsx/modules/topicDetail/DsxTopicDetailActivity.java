/*
 * Shows one topic's detail screen: a collapsing header with the topic text, author and follow
 * state, and below it a paged list of the topic's articles. onCreate builds a DsxTopic from intent
 * extras, binds it at once, and then hands its id to TopicDetailPresenter. The presenter reports
 * back through this activity's GenericCallback methods, where onResult, onFailure and onNotify
 * rebind the header, feed TopicArticleAdapter and clear the refresh and loading indicators.
 * presenter.detail is the state that click handlers and bindTopic share, so the presenter must
 * exist before any view is bound. Owners get an edit, delete and share sheet, while other users
 * share directly.
 */
package com.obrodor.dsx.modules.topicDetail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.obrodor.dsx.R;
import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxArticle;
import com.obrodor.dsx.beans.DsxTopic;
import com.obrodor.dsx.beans.DsxTopicDetail;
import com.obrodor.dsx.listener.GenericCallback;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.AuthClickListener;
import com.obrodor.dsx.util.DialogUtils;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.util.share.ShareUtils;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ToastUtils;
import com.obrodor.lib.widget.PageLoadListView;

/**
 * The activity is passed to the presenter as both context and callback, so the presenter's results
 * come back into onResult, onFailure and onNotify below.
 */
public class DsxTopicDetailActivity extends BaseActivity implements GenericCallback<Object, Object, DsxTopicDetail, String> {

    private SwipeRefreshLayout refreshLayout;
    private PageLoadListView listView;
    private LinearLayout headerView;
    private TextView headerTitle;
    private TopicArticleAdapter adapter;
    private TopicDetailPresenter presenter;
    private TextView contentView;
    /**
     * True once the user taps the text cover. It is set to false only in onCreate, so the topic
     * text stays expanded for the rest of this activity's life, across every rebind.
     */
    private boolean expand;
    private RelativeLayout moreActionsLayout;
    /**
     * Kept in a field so that onDestroy can remove the same listener instance that initViews
     * registered.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Read from the intent and passed on to the article detail screen. It also forms the suffix of
     * an analytics event name, and a null value skips that event.
     */
    private String topicType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
       // Seeds the topic from intent extras so the header can render before any load. Fields that
       // are not carried in the extras are filled only by the presenter's results.
       DsxTopic topic = new DsxTopic();
        Intent intent = getIntent();
        topic.topic_id = intent.getStringExtra("topic_id");
        topic.topic = intent.getStringExtra("topic");
        topic.content = intent.getStringExtra("content");
        topic.name = intent.getStringExtra("dsx_topic_writer_name");
        topic.avatar = intent.getStringExtra("dsx_topic_writer_avatar");
        topic.release_time = intent.getStringExtra("dsx_topic_time");
        topicType = intent.getStringExtra("topic_type");
        presenter = new TopicDetailPresenter(topic, this, this);
        expand = false;

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_list);
        // A pull starts a reload through finishRefresh. The spinner is stopped either there or
        // later by onResult or onFailure.
        SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                finishRefresh();
            }
        };
        refreshLayout.setOnRefreshListener(refreshListener);

        listView = (PageLoadListView) findViewById(R.id.page_list);
        adapter = new TopicArticleAdapter(this);
        listView.setAdapter(adapter);
        listView.hideEndView();
        listView.setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            protected void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views take list positions, so the position is shifted down by one to
                // index the adapter, and position 0 never opens an article.
                if (position > 0) {
                    position = position - 1;
                    DsxArticle article = (DsxArticle) adapter.getItem(position);
                    if (null != article) {
                        AppNavigator.openArticleDetailWithType(DsxTopicDetailActivity.this, article.article_id, presenter.detail.topic.topic, traceId, topicType);
                    }
                }
            }
        });
        PageLoadListView.OnLoadMoreListener listener = new PageLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loads another page only while fewer articles are held than the server total. For
                // example, with 20 loaded and total "45" it loads; with 45 loaded it does not.
                // total is a numeric string parsed on each check.
                if (presenter.detail.list != null && presenter.detail.list.size() < Integer.parseInt(presenter.detail.total)) {
                    presenter.loadNextPage();
                    // The loading flag stays set until onResult or onFailure calls
                    // setLoading(false).
                    listView.setLoading(true);
                }
            }
        };
        listView.setPageLoadListener(listener);
        RelativeLayout emptyLayout = (RelativeLayout)findViewById(R.id.topicEmpty);
        listView.setEmptyView(emptyLayout);
        initViews();
        setupMoreActions();
        initHeader();

        // Shows the intent data at once, before the server detail arrives. bindTopic reads
        // contentView (set in initViews) and presenter.detail, so the presenter and
        // the view setup above must run first.
        bindTopic(topic);

        // Runs after all view setup, so any result the presenter reports can find the views that
        // it binds.
        presenter.setTopicId(topic.topic_id);
    }

    private void initViews() {
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        final LinearLayout collapseTitle = (LinearLayout) findViewById(R.id.collapse_title);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                final int totalScrollRange = appBarLayout.getTotalScrollRange();
                // The title bar shows only when the app bar is fully collapsed. For example, with
                // a scroll range of 300 an offset of -300 shows it and -150 hides it.
                if (Math.abs(i) >= totalScrollRange) {
                    collapseTitle.setVisibility(View.VISIBLE);
                } else {
                    collapseTitle.setVisibility(View.INVISIBLE);
                }
            }
        });
        final RelativeLayout textCover = (RelativeLayout) findViewById(R.id.textCover);
        contentView = (TextView) findViewById(R.id.topic_content);

        textCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding also clears the line limit and the cover at once, so there is no need
                // to wait for the next pre-draw pass.
                expand = true;
                contentView.setMaxLines(Integer.MAX_VALUE);
                textCover.setVisibility(View.INVISIBLE);
                adapter.notifyDataSetChanged();
            }
        });

        // Keeps the content collapsed to three lines with the cover shown until the user expands it
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs before every frame, so each setter is guarded to change a value only when
                // it differs. Calling setMaxLines unconditionally would request a new layout from
                // inside every pre-draw.
                if (!expand) {
                    if (contentView.getMaxLines() != 3) {
                        contentView.setMaxLines(3);
                    }
                    int lineCount = contentView.getLineCount();
                    // While collapsed, the cover is shown when the text lays out to more than two
                    // lines. For example, five lines show the cover and two lines hide it.
                    if(lineCount > 2)
                    {
                        if(textCover.getVisibility() != View.VISIBLE){
                            textCover.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    if (textCover.getVisibility() != View.INVISIBLE){
                            textCover.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (contentView.getMaxLines() != Integer.MAX_VALUE) {
                        contentView.setMaxLines(Integer.MAX_VALUE);
                    }
                    if (textCover.getVisibility() != View.INVISIBLE)
                        textCover.setVisibility(View.INVISIBLE);
                }
                // Returning true lets the current frame draw.
                return true;
            }
        };

        contentView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        ((TextView) findViewById(R.id.add_attention)).setOnClickListener(new AuthClickListener() {
            @Override
            protected void doClick(View v) {
                // Passes the current follow_status so the presenter can flip it. The button's look
                // is refreshed only when bindTopic runs again.
                presenter.toggleFollow(presenter.detail.topic.topic_id, presenter.detail.topic.follow_status);
            }
        });

        // One listener is shared by the inline write button and the bar write button; both open
        // the publish screen for this topic.
        View.OnClickListener writeArticleListener = new AuthClickListener() {
            @Override
            public void doClick(View v) {
                AppNavigator.openPublishArticleWithTrace(DsxTopicDetailActivity.this, presenter.detail.topic.topic_id, presenter.detail.topic.topic, traceId);
            }
        };
        ((TextView) findViewById(R.id.write_answer)).setOnClickListener(writeArticleListener);
        ((TextView) findViewById(R.id.bar_write_answer)).setOnClickListener(writeArticleListener);

        ((ImageView) findViewById(R.id.tag_def_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((ImageView) findViewById(R.id.tag_def_share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Owners get the more-actions sheet, which holds share, edit and delete. Everyone
                // else goes straight to sharing.
                if (presenter.detail.topic.is_owner == 1) {
                    moreActionsLayout.setVisibility(View.VISIBLE);
                } else {
                    AppNavigator.openShare(DsxTopicDetailActivity.this, presenter.detail, ShareUtils.ShareContentType.TOPIC);
                }
            }
        });

        ((ImageView) findViewById(R.id.topic_writer_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no uuid, so until the presenter fills detail.topic this may
                // be null, and openAuthorProfile then does nothing.
                openAuthorProfile(presenter.detail.topic.uuid);
            }
        });

    }

    private void setupMoreActions() {
        moreActionsLayout = (RelativeLayout)findViewById(R.id.moreActionsBg);
        // Tapping the dimmed background outside the buttons dismisses the sheet.
        moreActionsLayout.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             moreActionsLayout.setVisibility(View.INVISIBLE);
                                         }
                                     }
        );

        LinearLayout shareBtn = (LinearLayout)moreActionsLayout.findViewById(R.id.bottomShareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreActionsLayout.setVisibility(View.INVISIBLE);
                AppNavigator.openShare(DsxTopicDetailActivity.this, presenter.detail, ShareUtils.ShareContentType.TOPIC);
            }
        });

        LinearLayout editBtn = (LinearLayout)moreActionsLayout.findViewById(R.id.bottomEditBtn);
        editBtn.setOnClickListener(createEditClickListener());

        LinearLayout deleteBtn = (LinearLayout)moreActionsLayout.findViewById(R.id.bottomDeleteBtn);
        deleteBtn.setOnClickListener(createDeleteClickListener());
    }

    private AuthClickListener createEditClickListener() {
        return new AuthClickListener() {
            @Override
            protected void doClick(View v) {
                moreActionsLayout.setVisibility(View.INVISIBLE);
                // The edit screen receives the bean that the presenter builds from its current
                // detail.
                AppNavigator.openEditTopic(DsxTopicDetailActivity.this, presenter.toEditBean());
            }
        };
    }

    private AuthClickListener createDeleteClickListener() {
        return new AuthClickListener() {
            @Override
            protected void doClick(View v) {
                moreActionsLayout.setVisibility(View.INVISIBLE);
                DialogUtils.showDeleteConfirmDialog(DsxTopicDetailActivity.this, getString(R.string.delete_topic_alert), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // deleteTopic returns whether a request was started, and the loading
                        // dialog shows only then. On success the deleted DsxTopic reaches
                        // onResult, which closes this screen.
                        final boolean delSucceed = presenter.deleteTopic(presenter.detail.topic.topic_id);
                        if(delSucceed)
                            showLoading2();
                    }
                });
            }
        };
    }

    /**
     * Fills the header from the given topic. Follow state and owner-dependent controls are read
     * from presenter.detail.topic instead, so both must be current before this is called.
     */
    private void bindTopic(DsxTopic topic) {
        LinearLayout topicEmpty = (LinearLayout)findViewById(R.id.topTopicEmpty);
        RelativeLayout topicNormal = (RelativeLayout)findViewById(R.id.topicNormal);
        ImageView shareView = (ImageView) findViewById(R.id.tag_def_share);
        // A missing or deleted topic swaps in the empty layout, hides the share button, and skips
        // all other binding.
        if(topic == null || topic.is_deleted == 1) {
            topicEmpty.setVisibility(View.VISIBLE);
            topicNormal.setVisibility(View.GONE);
            shareView.setVisibility(View.GONE);
            return;
        }
        topicEmpty.setVisibility(View.GONE);
        topicNormal.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.topic_title)).setText(topic.topic);
        contentView.setText(topic.content);
        final RelativeLayout textCover = (RelativeLayout) findViewById(R.id.textCover);
        // The text was just replaced, so the expanded state is reapplied here rather than waiting
        // for the pre-draw listener.
        if (expand) {
            if (contentView.getMaxLines() != Integer.MAX_VALUE) {
                contentView.setMaxLines(Integer.MAX_VALUE);
            }
            if (textCover.getVisibility() != View.INVISIBLE)
                textCover.setVisibility(View.INVISIBLE);
        }
        ImageView topicWriterIcon = (ImageView) findViewById(R.id.topic_writer_icon);
        ImageLoader.loadRemoteImageNoAnimate(topic.avatar,
                topicWriterIcon);
        ((TextView) findViewById(R.id.topic_writer_name)).setText(topic.name);
        TextView topicWriterTime = ((TextView) findViewById(R.id.topic_writer_time));
        // An empty release time leaves the time view's existing text unchanged.
        if (!AndroidUtils.isEmptyOrNull(topic.release_time)) {
            topicWriterTime.setText(getString(R.string.ask_time_format, topic.release_time));
        }
        ((TextView) findViewById(R.id.top_bar_title)).setText(topic.topic);
        ((TextView) findViewById(R.id.top_bar_title)).setText(topic.topic);
        TextView addAttention = (TextView) findViewById(R.id.add_attention);
        // A follow_status of 1 shows the followed icon, label and gray color; any other value
        // shows the follow prompt.
        if (presenter.detail.topic.follow_status == 1) {
            addAttention.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topic_followed, 0, 0, 0);
            addAttention.setText(R.string.attentioned);
            addAttention.setTextColor(ContextCompat.getColor(this, R.color.dsx_gray_999));
        } else {
            addAttention.setCompoundDrawablesWithIntrinsicBounds(R.drawable.attention_topic, 0, 0, 0);
            addAttention.setText(R.string.attention);
            addAttention.setTextColor(ContextCompat.getColor(this, R.color.colorPurple));
        }
        TextView barWriteAnswer = (TextView) findViewById(R.id.bar_write_answer);
        // Replaces the listener set in initViews with one of the same action on each
        // bind.
        barWriteAnswer.setOnClickListener(new AuthClickListener() {
            @Override
            public void doClick(View v) {
                AppNavigator.openPublishArticleWithTrace(DsxTopicDetailActivity.this, presenter.detail.topic.topic_id, presenter.detail.topic.topic, traceId);
            }
        });
        // Owners get the more icon and other users get the share icon. Either one is hidden when
        // the presenter's topic is null or deleted.
        if (presenter.detail.topic.is_owner == 1) {
            shareView.setImageResource(R.drawable.more_btn);
            if (presenter.detail.topic == null || presenter.detail.topic.is_deleted == 1) {
                shareView.setVisibility(View.INVISIBLE);
            } else
                shareView.setVisibility(View.VISIBLE);
        } else {
            shareView.setImageResource(R.mipmap.ic_top_share);
            if (presenter.detail.topic == null || presenter.detail.topic.is_deleted == 1) {
                shareView.setVisibility(View.INVISIBLE);
            } else
                shareView.setVisibility(View.VISIBLE);
        }
    }


    private void initHeader() {
        // Inflated once without a parent. It is attached to the list only when updateAnswerCount
        // first sees answers.
        headerView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.layout_topic_list_header, null);
        headerTitle = (TextView)headerView.findViewById(R.id.titleText);
    }

    private void updateAnswerCount(int answerCount, int followCount) {
        // The header is added at most once, checked through getHeaderViewsCount. For example, 5
        // answers and 12 followers format R.string.answer_title_count with 5 and 12.
        if(answerCount > 0) {
            if(listView.getHeaderViewsCount() == 0)
                listView.addHeaderView(headerView);
            headerTitle.setText(headerTitle.getContext().getString(R.string.answer_title_count,
                    answerCount, followCount));

        }
        else{
            // With no answers the text is cleared, but a header that was already added stays in
            // the list.
            headerTitle.setText("");
        }
    }

    private void openAuthorProfile(String uuid) {
        if(uuid != null){
            // A uuid equal to the logged-in user's opens that user's own profile; any other
            // non-null uuid opens the other person's page.
            if (UserManager.getInstance().isLoggedIn() && uuid.equals(UserManager.getInstance().getUserInfo().uuid)) {
                AppNavigator.openMineProfile(DsxTopicDetailActivity.this);
            } else {
                AppNavigator.openOtherPerson(DsxTopicDetailActivity.this, uuid);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the presenter reports that more can be loaded, the spinner is shown and a refresh
        // is started each time the screen resumes.
        if(presenter.canLoadMore()){
            refreshLayout.setRefreshing(true);
            finishRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener that initViews added so the activity is not called back after
        // it is destroyed.
        contentView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    private void finishRefresh() {
        // refresh returning false means no request was started, so nothing would stop the spinner
        // later and it is stopped here.
        if(!presenter.refresh()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Every result first clears the refresh spinner, the paging flag and dialogs, and is then
     * dispatched by the type of result and the type of params.
     */
    @Override
    public <T, K> void onResult(T result, K params) {
        refreshLayout.setRefreshing(false);
        listView.setLoading(false);
        dismissDialogs();
        if (result instanceof DsxTopicDetail) {
            adapter.setArticles(((DsxTopicDetail) result).list);
            // Only a params value of 1 rebinds the header and answer count; other values only
            // replace the article list.
            if (((Integer) params).intValue() == 1) {
                bindTopic(((DsxTopicDetail) result).topic);
                updateAnswerCount(Integer.parseInt(((DsxTopicDetail) result).total),
                        (((DsxTopicDetail) result).topic == null ? 0 : ((DsxTopicDetail) result).topic.follow_total));
            }

            // Shows the end marker once the list holds the full total. For example, total "30"
            // with 20 items hides the marker, while 30 items shows it.
            if (Integer.parseInt(((DsxTopicDetail) result).total) > ((DsxTopicDetail) result).list.size()) {
                listView.hideEndView();
            } else
                listView.showEndView();
        } else if(params!=null && params instanceof Integer) {
            DsxTopic topic = (DsxTopic)result;
            bindTopic(topic);
            updateAnswerCount(topic.total, topic.follow_total);

            // Logged only when traceId is 1 and a topic type was passed in. For example, topicType
            // "hot" logs the event "7-3_hot" with this topic's id.
            if (traceId == 1 && null != topicType) {
                Bundle mpBundle = new Bundle();
                mpBundle.putString("topic_id", presenter.detail.topic_id);
                AnalyticsManager.logEvent("7-3_" + topicType, mpBundle);
            }
        }
        else if(result instanceof DsxTopic){
            // A deleted topic is broadcast so other screens can drop it, then the screen closes
            // and a toast confirms the deletion.
            AppNavigator.broadcastDeleteTopic(((DsxTopic)result).topic_id);
            finish();
            ToastUtils.makeToast(R.string.delete_topic_toast);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        refreshLayout.setRefreshing(false);
        listView.setLoading(false);
        dismissDialogs();
        // Code 1217 closes the screen; any other failure only clears the indicators above.
        if(code == 1217)
        {
            finish();
        }
    }

    @Override
    public <M, N> void onNotify(M data, N params) {
        // Rebinds the header, articles and count from pushed data. Unlike onResult, it leaves the
        // spinner and loading flags untouched.
        DsxTopicDetail details = (DsxTopicDetail) data;
        bindTopic(details.topic);
        adapter.setArticles(details.list);
        updateAnswerCount(Integer.parseInt(details.total), details.topic.follow_total);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 30103:
                // After request 30103 returns OK for this same topic, the detail is refreshed. The
                // cancelable loading dialog shows only if a request actually started.
                if(resultCode == Activity.RESULT_OK) {
                    String topic_id = data.getStringExtra("topic_id");
                    if(topic_id != null && topic_id.equals(presenter.detail.topic_id)) {
                        if(presenter.refresh())
                            showLoadingCancelable(true);
                    }
                }
                break;
        }
    }
}
