/*
 * Shows one article with its comments in a RecyclerView and lets the reader page to the previous
 * or next article by pulling the list down or up inside a SmartRefreshLayout. The reader can also
 * comment or reply through an input overlay, like, share, edit or delete the article, and open the
 * author's profile. Article data comes from an ArticleDetailLoader, which reports back through
 * this activity's onResult, onFailure and onNotify. The adapter holds the current, previous and
 * next details. articleStack and pageIndex record the order of articles already paged through, so
 * going back reuses them instead of fetching again. Most handlers end by rebinding the header,
 * topic bar, input bar and refresh state from adapter.articleDetail, so those views follow
 * whichever article is on screen.
 */
package com.obrodor.dsx.modules.article;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxArticleDetail;
import com.obrodor.dsx.beans.DsxComment;
import com.obrodor.dsx.beans.DsxTopic;
import com.obrodor.dsx.listener.CommentListener;
import com.obrodor.dsx.listener.GenericCallback;
import com.obrodor.dsx.loader.PraiseHelper;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.AuthClickListener;
import com.obrodor.dsx.util.DialogUtils;
import com.obrodor.dsx.util.DsxUtils;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.util.share.ShareUtils;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;
import com.obrodor.lib.util.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.util.ArrayList;

/**
 * Serves as the adapter's comment-event listener and as the loader's result callback; onCreate
 * passes this activity to both.
 */
public class DsxArticleDetailActivity extends BaseActivity implements CommentListener,
        GenericCallback<Object, Object, DsxArticleDetail, String> {
    DsxArticleDetailAdapter adapter;
    ArticleDetailLoader articlePresenter;
    /**
     * Articles loaded so far, in page order. pageIndex is the position of the one on screen.
     */
    private ArrayList<DsxArticleDetail> articleStack;
    /**
     * Index into articleStack of the article on screen; starts at 0, moves by one on each
     * successful page, and is never negative.
     */
    private int pageIndex;
    private RecyclerView contentList;
    private LinearLayoutManager layoutManager;
    private LinearLayout topBar;

    private RelativeLayout inputBar;
    private TextView inputEditor;

    private RelativeLayout inputBg;
    private EditText editor;
    private TextView sendBtn;

    /**
     * Comment being replied to; null means the next post is a top-level comment. It is cleared
     * when the editor loses focus and after a post succeeds.
     */
    private DsxComment replyTarget;

    private SmartRefreshLayout refreshLayout;
    /**
     * Distance used by the page-change slide animations; set in setupContentList from the screen
     * width.
     */
    private int pageScrollDistance;
    private boolean loading;

    private LinearLayout nextArticleBtn;

    private RelativeLayout moreActionsBg;

    /**
     * Whether the next-article button is in its compact, arrow-only form; updateNextButton
     * animates only when asked for the other form.
     */
    private boolean nextShown;

    private DsxArticleDetailRefreshHeader refreshHeader;
    private DsxArticleDetailRefreshFooter refreshFooter;

    private BroadcastReceiver deleteTopicReceiver;

    /**
     * True while the latest edit inserts more characters than it removes; only such edits are
     * checked against the length limit and trimmed.
     */
    private boolean inputGrowing;

    /**
     * trimStart and trimEnd are the character range to cut from the editor. onTextChanged computes
     * them, afterTextChanged deletes them and resets both to 0, and equal values mean nothing to
     * cut.
     */
    private int trimStart;
    private int trimEnd;

    /**
     * Topic type from the launching intent; only used to name the analytics event for topic
     * results.
     */
    private String topicType;

    private boolean inputActive;

    @SuppressLint("ResourceAsColor")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        // Tapping the left area of the top bar closes the screen.
        RelativeLayout leftTouchArea = (RelativeLayout) findViewById(R.id.leftTouchArea);
        leftTouchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before bindHeaderActions, which shows and hides layouts inside moreActionsBg.
        bindMoreActions();

        topBar = (LinearLayout) findViewById(R.id.article_top);

        // Binds inputBar, editor and inputBg first, because refreshInputBar, updateNextButton and
        // the scroll listener read them.
        bindInputBar();

        articleStack = new ArrayList<DsxArticleDetail>();
        pageIndex = 0;

        articlePresenter = new ArticleDetailLoader(this, this);
        adapter = new DsxArticleDetailAdapter(this, articlePresenter, this);

        Intent articleIntent = getIntent();
        String currentArticleId = articleIntent.getStringExtra("article_id");
        String forceRefresh = articleIntent.getStringExtra("dsx_article_topic");
        // Seeds the adapter with the article id from the intent before any bind method reads
        // adapter.articleDetail.
        adapter.resetArticle(currentArticleId, forceRefresh);
        topicType = articleIntent.getStringExtra("topic_type");

        bindHeaderActions();
        bindTopicBar();

        refreshInputBar();

        // setupContentList creates refreshLayout, which updateRefreshState needs, so these two
        // calls must stay in this order.
        setupContentList();
        updateRefreshState();

        bindNextButton();
        // nextShown starts false, so this call only sets the button's visibility and runs no
        // animation.
        updateNextButton(false);

        // Starts loading the article from local storage; the outcome reaches this activity through
        // its callback methods.
        articlePresenter.loadFromDatabase(currentArticleId);

        registerDeleteReceiver();

        inputGrowing = false;
        trimStart = 0;
        trimEnd = 0;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-fetches the current article from the network whenever the loader allows it; onResult
        // or onFailure dismisses the loading dialog.
        if (articlePresenter.canLoad()) {
            articlePresenter.fetchArticleDetail(adapter.articleDetail.article_id);
            showLoadingCancelable(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard and saves any draft into the adapter before the screen goes to the
        // background.
        closeInput();
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in registerDeleteReceiver, called from onCreate.
        unregisterDeleteReceiver();
        super.onDestroy();

    }

    @Override
    protected void applyStatusBarStyle() {
        super.applyStatusBarStyle();
        // On API 23 and above, the status bar is made transparent after the base style is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void registerDeleteReceiver() {
        // Another screen deletes a topic by broadcasting this action with a topic_id extra.
        IntentFilter filter = new IntentFilter("com.obrodor.dsx.DELETE_TOPIC");
        deleteTopicReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String topicId = intent.getStringExtra("topic_id");
                if (topicId != null) {
                    // Acts only when the deleted topic is the current article's topic. After
                    // adapter.deleteTopic, the rebinds hide the topic bar and input bar, since
                    // both hide when the topic is null.
                    if (adapter.articleDetail.topic != null && adapter.articleDetail.topic.topic_id != null) {
                        if (topicId.equals(adapter.articleDetail.topic.topic_id)) {
                            adapter.deleteTopic();
                            bindTopicBar();
                            refreshInputBar();
                        }
                    }
                }
            }
        };
        registerReceiver(deleteTopicReceiver, filter);
    }

    private void unregisterDeleteReceiver() {
        unregisterReceiver(deleteTopicReceiver);
    }

    private void bindNextButton() {
        nextArticleBtn = (LinearLayout) findViewById(R.id.next_article_btn);
        nextArticleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPullUpPage();
                closeInput();
            }
        });
    }

    /**
     * Sets the next-article button's visibility and, when showNext differs from nextShown,
     * switches it between full and compact form. With no next article the button is removed.
     * Otherwise it is shown, but only while the input overlay is hidden, so a next button hidden
     * by openInput stays hidden.
     */
    private void updateNextButton(boolean showNext) {

        if (adapter.nextArticleDetail == null) {
            nextArticleBtn.setVisibility(View.GONE);
        } else {
            if (inputBg.getVisibility() != View.VISIBLE) {
                nextArticleBtn.setVisibility(View.VISIBLE);
            }
        }

        if (showNext != nextShown) {
            nextShown = showNext;

            nextArticleBtn.getLayoutParams();
            final ImageView nextArrow = (ImageView) nextArticleBtn.findViewById(R.id.nextArrow);
            final TextView nextText = (TextView) nextArticleBtn.findViewById(R.id.nextArticleText);

            if (showNext) {
                nextText.setVisibility(View.INVISIBLE);
                // Compacting slides the arrow 60dp to the right over 150ms with the label already
                // invisible. For example, at value 0.5 the arrow sits 30dp along.
                ValueAnimator translateAnimator = ValueAnimator.ofFloat(0, 1);
                translateAnimator.setDuration(150);
                translateAnimator.setInterpolator(new AccelerateInterpolator());
                translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        // The last frame of a 0-to-1 animator reports exactly 1, so the slide ends
                        // here: the label is removed, the arrow goes back to its place and 21dp
                        // horizontal padding sizes the arrow-only button.
                        if (value == 1.0f) {
                            nextText.setVisibility(View.GONE);
                            nextArrow.setTranslationX(0);
                            nextArticleBtn.setPadding(
                                    AndroidUtils.dpToPx(nextText.getContext(), 21),
                                    0,
                                    AndroidUtils.dpToPx(nextText.getContext(), 21),
                                    0
                            );
                        } else {
                            nextArrow.setTranslationX(value * AndroidUtils.dpToPx(nextArticleBtn.getContext(), 60));
                        }
                    }
                });
                translateAnimator.start();
            } else {
                // Expanding is immediate: the label comes back and the arrow offset is cleared.
                nextText.setVisibility(View.VISIBLE);
                nextArrow.setTranslationX(0);
            }
        }
    }

    private void setupContentList() {
        loading = false;
        contentList = (RecyclerView) findViewById(R.id.article_content);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contentList.setLayoutManager(layoutManager);
        contentList.setAdapter(adapter);
        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Position 0 is the article header; once it scrolls off, the next button turns
                // compact. Back at the top, the topic bar is hidden.
                int firstSeen = layoutManager.findFirstVisibleItemPosition();
                int lastSeen = layoutManager.findLastVisibleItemPosition();

                if (firstSeen > 0) {
                    updateNextButton(true);
                } else {
                    if (topBar.getVisibility() != View.INVISIBLE) {
                        topBar.setVisibility(View.INVISIBLE);
                    }
                }

                // When the last visible row is the inline input row or the next-article row, the
                // bottom input bar is hidden, because that row takes its place. Otherwise it is
                // shown, but only for an article that is not deleted and has a topic. The size
                // check keeps the type lookup inside the list.
                if (lastSeen < adapter.getDataSourceTypes().size()
                        && (adapter.getDataSourceTypes().get(lastSeen).type == DsxArticleDetailAdapter.ArticleDetailItemType.ARTICLE_DETAIL_ITEM_INPUT ||
                        adapter.getDataSourceTypes().get(lastSeen).type == DsxArticleDetailAdapter.ArticleDetailItemType.ARTICLE_DETAIL_ITEM_NEXT)) {
                    inputBar.setVisibility(View.INVISIBLE);
                } else {
                    if (adapter.articleDetail.is_deleted == 0 && adapter.articleDetail.topic != null) {
                        inputBar.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                int firstSeen = layoutManager.findFirstVisibleItemPosition();

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:

                        // The topic bar appears only when scrolling stops past the header row and
                        // the article has a topic. DRAGGING falls through to SETTLING, so the bar
                        // is hidden during any movement.
                        int currentState = topBar.getVisibility();
                        if (firstSeen > 0) {
                            if (topBar.getVisibility() != View.VISIBLE) {
                                if (adapter.articleDetail.topic != null) {
                                    topBar.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (topBar.getVisibility() != View.INVISIBLE) {
                                topBar.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:

                    case RecyclerView.SCROLL_STATE_SETTLING:

                        if (topBar.getVisibility() != View.INVISIBLE) {
                            topBar.setVisibility(View.INVISIBLE);
                        }

                        break;
                }
            }
        });
        // Intercepts no touches, so every event still reaches the list and its rows.
        contentList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }
        });

        // Screen width minus 45dp. For example, 1080px at density 3 gives 1080 - 135 = 945px; the
        // slide animations start at 0.8 of it, about 756px.
        pageScrollDistance = ScreenUtil.getScreenWidth() - AndroidUtils.dpToPx(contentList.getContext(), 45);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Reaching the bottom must not page by itself; the next article loads only when the footer
        // is pulled and released.
        refreshLayout.setEnableAutoLoadMore(false);

        refreshHeader = new DsxArticleDetailRefreshHeader(DsxArticleDetailRefreshHeader.createLayout(this));
        // Header and footer are each 50dp tall, and pull percentages are measured against that
        // height.
        refreshLayout.setRefreshHeader(refreshHeader, ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dpToPx(this, 50));

        refreshFooter = new DsxArticleDetailRefreshFooter(DsxArticleDetailRefreshFooter.createLayout(this));
        refreshLayout.setRefreshFooter(refreshFooter, ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dpToPx(this, 50));

        SimpleMultiPurposeListener onMultiPurposeListener = new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, maxDragHeight);
                // A percent of 1 or more means the header is pulled past its full height, so
                // releasing it now pages back; the header switches to its release state.
                if (percent >= 1.0f) {
                    refreshHeader.setState(true);
                } else {
                    refreshHeader.setState(false);
                }
            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int headerHeight, int maxDragHeight) {
                super.onHeaderReleased(header, headerHeight, maxDragHeight);
                // Releasing the header triggers paging to the previous article.
                onPullDownPage();
            }

            //上拉状态
            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {
                super.onFooterMoving(footer, isDragging, percent, offset, footerHeight, maxDragHeight);

                if (percent >= 1.0f) {
                    // Past the threshold, the footer text and state tell the reader that releasing
                    // opens the next article; below it they ask to keep dragging.
                    adapter.footerTips.setText(R.string.article_bottom_next_release);
                    refreshFooter.setState(true);
                } else {
                    if (adapter.footerTips != null) {
                        adapter.footerTips.setText(R.string.article_bottom_next_drag);
                        refreshFooter.setState(false);
                    }
                }
            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int footerHeight, int maxDragHeight) {
                super.onFooterReleased(footer, footerHeight, maxDragHeight);
                // Releasing the footer triggers paging to the next article.
                onPullUpPage();
            }

            // Once the load-more finish animation ends, the list jumps to its first row, so the
            // newly shown article starts at its header.
            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {
                super.onFooterFinish(footer, success);
                resetScroll();
            }
        };
        refreshLayout.setOnMultiPurposeListener(onMultiPurposeListener);
    }

    /**
     * Pulling down is enabled only when a previous article exists, and pulling up only when a next
     * one does; this is rechecked after every page change and every loaded detail.
     */
    private void updateRefreshState() {
        if (adapter.preArticleDetail != null) {
            refreshLayout.setEnableRefresh(true);
        } else {
            refreshLayout.setEnableRefresh(false);
        }

        if (adapter.nextArticleDetail != null) {
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
    }

    private void bindMoreActions() {
        moreActionsBg = (RelativeLayout) findViewById(R.id.moreActionsBg);
        // Tapping the dimmed background closes the action sheet.
        moreActionsBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreActionsBg.setVisibility(View.INVISIBLE);
            }
        });

        LinearLayout bottomShareBtn = (LinearLayout) moreActionsBg.findViewById(R.id.bottomShareBtn);
        bottomShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreActionsBg.setVisibility(View.INVISIBLE);
                AppNavigator.openShare(DsxArticleDetailActivity.this, adapter.articleDetail, ShareUtils.ShareContentType.ARTICLE);
            }
        });

        LinearLayout bottomEditBtn = (LinearLayout) moreActionsBg.findViewById(R.id.bottomEditBtn);
        bottomEditBtn.setOnClickListener(createEditAction());

        LinearLayout bottomDeleteBtn = (LinearLayout) moreActionsBg.findViewById(R.id.bottomDeleteBtn);
        LinearLayout bottomDeleteBtnWithoutShare = (LinearLayout) moreActionsBg.findViewById(R.id.bottomDeleteBtnWithoutShare);
        // The two delete buttons sit in the two sheet layouts, with and without share;
        // bindHeaderActions decides which layout is visible, and both run the same delete flow.
        bottomDeleteBtn.setOnClickListener(createDeleteAction());
        bottomDeleteBtnWithoutShare.setOnClickListener(createDeleteAction());

        RelativeLayout rightTouchArea = (RelativeLayout) findViewById(R.id.rightTouchArea);
        rightTouchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owner gets the action sheet; anyone else goes straight to sharing.
                if (adapter.articleDetail.is_owner == 1) {
                    moreActionsBg.setVisibility(View.VISIBLE);
                } else {
                    AppNavigator.openShare(DsxArticleDetailActivity.this, adapter.articleDetail, ShareUtils.ShareContentType.ARTICLE);
                }
            }
        });

        ImageView topIcon = (ImageView) findViewById(R.id.topIcon);
        topIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author's profile, or the reader's own profile when the author is the
                // signed-in user.
                openUserProfile(adapter.articleDetail.uuid);
            }
        });
    }

    private AuthClickListener createEditAction() {
        return new AuthClickListener() {
            @Override
            protected void doClick(View v) {
                moreActionsBg.setVisibility(View.INVISIBLE);
                // Closes the sheet, then opens the editor with the adapter's edit data. After
                // saving, onActivityResult reloads the article.
                AppNavigator.openEditArticle(DsxArticleDetailActivity.this, adapter.getEditBean());
            }
        };
    }

    private AuthClickListener createDeleteAction() {
        return new AuthClickListener() {
            @Override
            protected void doClick(View v) {
                moreActionsBg.setVisibility(View.INVISIBLE);
                DialogUtils.showDeleteConfirmDialog(
                        DsxArticleDetailActivity.this,
                        getString(R.string.delete_article_alert),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The loading dialog is shown only when the loader reports that
                                // the request started. Success comes back as a String result with
                                // no comment id, which closes this screen.
                                if (articlePresenter.removeArticle(adapter.articleDetail.article_id)) {
                                    showLoading2();
                                }
                            }
                        }
                );
            }
        };
    }

    /**
     * Rebinds the header for the current article: author avatar, then the icon and visibility of
     * the top-right button, which depend on ownership, deletion and whether there is a topic.
     */
    private void bindHeaderActions() {
        ImageView topIcon = (ImageView) findViewById(R.id.topIcon);
        // With no avatar URL the previous image stays, which matters after paging between
        // articles.
        if (adapter.articleDetail.avatar != null) {
            ImageLoader.loadRemoteImageNoAnimate(adapter.articleDetail.avatar, topIcon);
        }

        ImageView shareBtn = (ImageView) (findViewById(R.id.shareBtn));
        if (adapter.articleDetail.is_owner == 1) {
            shareBtn.setImageResource(R.drawable.more_btn);
            //自己的 已删除要隐藏更多按钮
            if (adapter.articleDetail.is_deleted == 1) {
                shareBtn.setVisibility(View.INVISIBLE);
            } else {
                //没删除的自己文章无论有无topic都显示按钮
                shareBtn.setVisibility(View.VISIBLE);
                //更多按钮有两个样式
                if (adapter.articleDetail.topic == null) {
                    moreActionsBg.findViewById(R.id.actionsFull).setVisibility(View.GONE);
                    moreActionsBg.findViewById(R.id.actionsWithoutShare).setVisibility(View.VISIBLE);
                } else {
                    moreActionsBg.findViewById(R.id.actionsFull).setVisibility(View.VISIBLE);
                    moreActionsBg.findViewById(R.id.actionsWithoutShare).setVisibility(View.GONE);
                }
            }
        } else {
            shareBtn.setImageResource(R.mipmap.ic_top_share);
            if (adapter.articleDetail.is_deleted != 1 && adapter.articleDetail.topic != null) {
                //别人的没删除的文章 有话题才显示按钮
                shareBtn.setVisibility(View.VISIBLE);
            } else {
                //别人的 删除的或者没有话题的 隐藏按钮
                shareBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fills the mini topic bar with the title and answer count, and wires its two actions. Without
     * a topic the bar is hidden instead.
     */
    private void bindTopicBar() {
        if (adapter.articleDetail.topic != null) {
            TextView topicTitle = (TextView) topBar.findViewById(R.id.mini_title);
            topicTitle.setText(adapter.articleDetail.topic.topic);
            TextView topicAnswers = (TextView) topBar.findViewById(R.id.mini_answers);
            SpannableString totalStr = new SpannableString(topBar.getContext().getString(R.string.topic_answers_text, adapter.articleDetail.topic.total));

            // Bolds the count, assuming the formatted string places the number at index 5. A total
            // of 128 has three digits, so characters 5 to 8 are bolded.
            totalStr.setSpan(new StyleSpan(Typeface.BOLD), 5, 5 +  (Integer.toString(adapter.articleDetail.topic.total).length()), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            topicAnswers.setText(totalStr);
            topicAnswers.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void doClick(View v) {
                    AppNavigator.openTopicDetail(topBar.getContext(), adapter.articleDetail.topic);
                }
            });

            TextView topicWrite = (TextView) topBar.findViewById(R.id.mini_write);
            // Opens the publish screen for the same topic, so the reader can write an answer.
            topicWrite.setOnClickListener(new AuthClickListener() {
                @Override
                public void doClick(View v) {
                    AppNavigator.openPublishArticle(
                            topBar.getContext(),
                            adapter.articleDetail.topic_id,
                            adapter.articleDetail.topic != null ? adapter.articleDetail.topic.topic : ""
                    );
                }
            });

        } else {
            topBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds the bottom bar, which is a read-only preview with comment, share and like actions, and
     * the overlay editor that does the actual typing. Also sets up the editor's length limit and
     * the send action.
     */
    private void bindInputBar() {
        inputBar = (RelativeLayout) findViewById(R.id.article_input);
        View topSep = inputBar.findViewById(R.id.topSep);
        topSep.setVisibility(View.VISIBLE);
        inputEditor = (TextView) inputBar.findViewById(R.id.article_input_editor);
        // The bottom bar's text only opens the real editor overlay.
        inputEditor.setOnClickListener(new AuthClickListener() {
            @Override
            protected void doClick(View v) {
                openInput();
            }
        });

        ImageView forwardIcon = (ImageView) inputBar.findViewById(R.id.article_forward);
        TextView forwardTitle = (TextView) inputBar.findViewById(R.id.article_forward_title);
        // Both forward views share through onRefresh2.
        View.OnClickListener forwardListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh2();
            }
        };
        forwardIcon.setOnClickListener(forwardListener);
        forwardTitle.setOnClickListener(forwardListener);

        ImageView likeIcon = (ImageView) inputBar.findViewById(R.id.article_like);
        TextView likeTitle = (TextView) inputBar.findViewById(R.id.article_like_title);
        // Both like views toggle the like through onLoadStart.
        AuthClickListener likeListener = new AuthClickListener() {
            @Override
            protected void doClick(View v) {
                onLoadStart();
            }
        };
        likeIcon.setOnClickListener(likeListener);
        likeTitle.setOnClickListener(likeListener);

        inputActive = false;

        inputBg = (RelativeLayout) findViewById(R.id.inputBg);
        editor = (EditText) findViewById(R.id.editor);
        sendBtn = (TextView) findViewById(R.id.sendBtn);

        editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the hint names the comment being replied to. Losing focus drops the
                // reply target, so a later post becomes a top-level comment.
                if (hasFocus) {
                    if (replyTarget != null) {
                        editor.setHint(getString(R.string.comment_input_reply, replyTarget.name));
                    }
                } else {
                    replyTarget = null;
                    editor.setHint(R.string.comment_input_default_text);
                }
            }
        });

        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // An insertion or paste has after greater than count, while a deletion or
                // shrinking replacement does not. Only insertions may need trimming.
                if (after > count) {
                    inputGrowing = true;
                } else {
                    inputGrowing = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (inputGrowing) {
                    // Over the 200 limit, the inserted text is walked from its last code point
                    // backwards. Each single printable char lowers the weight by 0.5, and anything
                    // else by 1, until the weight is 200 or less. For example, from 201, two
                    // trailing half-weight chars give 200.5 and then 200, so nl is 2 and those two
                    // chars are cut.
                    if (DsxUtils.weightedLength(s.toString()) > 200) {
                        ToastUtils.makeToast(getString(R.string.comment_text_toast, 200));

                        //从新输入内容的末尾往前数，算出要截掉的区间
                        String ns = s.toString();
                        String fs = ns.substring(start, start + count);
                        int codePointLength = fs.codePointCount(0, fs.length());

                        trimEnd = start + count;
                        String nc;
                        int wi = DsxUtils.weightedLength(s.toString());
                        float wc = wi;
                        int nl = 0;
                        for (int i = codePointLength - 1; i >= 0; i--) {
                            int codePointIndex = fs.offsetByCodePoints(0, i);
                            int codePoint = fs.codePointAt(codePointIndex);
                            nc = new StringBuilder().appendCodePoint(codePoint).toString();
                            // nl counts UTF-16 units. A surrogate pair is one code point, so it
                            // adds 2 here and costs 1 in weight, and a pair is never split.
                            nl += nc.length();

                            if (nc.length() == 1 && DsxUtils.isPrintableChar(nc.charAt(0))) {
                                wc = (float) (wc - 0.5);
                            } else {
                                wc -= 1;
                            }

                            if (wc <= 200) {
                                break;
                            }
                        }

                        // If the whole insertion is walked without reaching 200, the range covers
                        // all the inserted text.
                        trimStart = trimEnd - nl;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is grey while the editor is empty and purple once there is text.
                if (AndroidUtils.isEmptyOrNull(s.toString())) {
                    sendBtn.setTextColor(ContextCompat.getColor(DsxArticleDetailActivity.this, R.color.dsx_light_grey_text_color));
                } else {
                    sendBtn.setTextColor(ContextCompat.getColor(DsxArticleDetailActivity.this, R.color.colorPurple));
                }

                if (inputGrowing) {
                    // The cursor position is saved before cutting. s.delete and setText both fire
                    // this watcher again, but neither inserts text, so inputGrowing turns false
                    // and no second cut runs. The cursor then lands where the removed text began.
                    if (trimEnd > trimStart) {
                        int selectionIndex = trimStart;
                        s.delete(trimStart, trimEnd);
                        editor.setText(s);
                        editor.setSelection(selectionIndex);

                        trimStart = 0;
                        trimEnd = 0;
                    }
                }
            }
        });

        sendBtn.setOnClickListener(new AuthClickListener() {
            @Override
            protected void doClick(View v) {
                // Sends only non-empty text. The reply target goes along, with null meaning
                // top-level, and a successful post returns as a DsxComment in onResult.
                if (!AndroidUtils.isEmptyOrNull(editor.getText())) {
                    final String commentText = editor.getText().toString();
                    if (articlePresenter.postComment(adapter.articleDetail.article_id, commentText, replyTarget)) {
                        showLoading2();
                    }
                }
            }
        });

        // Tapping outside the editor closes the overlay.
        inputBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInput();
            }
        });
    }

    /**
     * Closes the input overlay and keeps its text as a draft. It brings back the next button
     * hidden by openInput, hides the keyboard and clears focus, which also drops replyTarget. Then
     * it copies the draft into the adapter and the bottom bar.
     */
    private void closeInput() {
        if (adapter.nextArticleDetail != null) {
            nextArticleBtn.setVisibility(View.VISIBLE);
        }

        Context context = editor.getContext();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard closes whichever view has focus.
        imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        editor.clearFocus();

        Handler handler = new Handler();
        // The overlay is hidden 200ms later, giving the keyboard time to slide away first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputBg.setVisibility(View.INVISIBLE);
            }
        }, 200);

        // The adapter gets the draft text, or null when empty, so the inline input row shows the
        // same draft as the bottom bar.
        if (editor != null && !AndroidUtils.isEmptyOrNull(editor.getText())) {
            String commentText = editor.getText().toString();
            adapter.updateComment(commentText);
        } else {
            adapter.updateComment(null);
        }
        refreshInputBar();
    }

    private void refreshInputBar() {

        // The bar is filled only for an article that is not deleted and has a topic; otherwise it
        // is hidden. It shows the draft if there is one, or the default prompt.
        if (!(adapter.articleDetail.is_deleted == 1 || adapter.articleDetail.topic == null)) {
            if (!AndroidUtils.isEmptyOrNull(editor.getText())) {
                inputEditor.setText(editor.getText());
            } else {
                inputEditor.setText(R.string.comment_input_default_text);
            }

            ImageView likeIcon = (ImageView) inputBar.findViewById(R.id.article_like);
            TextView likeTitle = (TextView) inputBar.findViewById(R.id.article_like_title);
            if (adapter.articleDetail.is_praise > 0) {
                likeIcon.setImageResource(R.drawable.liked_big);
            } else {
                likeIcon.setImageResource(R.drawable.like_big);
            }
            // praise_total is a numeric string. When it is null or 0, the word label is shown
            // instead of a count.
            if (adapter.articleDetail.praise_total != null && Integer.parseInt(adapter.articleDetail.praise_total) > 0) {
                likeTitle.setText(adapter.articleDetail.praise_total);
            } else {
                likeTitle.setText(R.string.article_like);
            }
        } else {
            inputBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pages back one article once the header is released. pageIndex falls by one and the previous
     * slot is refilled from articleStack. For example, going from 2 to 1 makes stack[0] the
     * previous article.
     */
    private void onPullDownPage() {
        if (pageIndex > 0) {
            // The adapter decides whether a previous article is available; pageIndex changes only
            // when it agrees.
            boolean canPageUp = adapter.doPageUp();
            if (canPageUp) {
                pageIndex--;
                if (pageIndex > 0 && articleStack.size() > pageIndex) {
                    adapter.preArticleDetail = articleStack.get(pageIndex - 1);
                }
                // A negative offset shifts the list up by 0.8 of the page distance, then slides it
                // back to 0 in 300ms, so the earlier article seems to come in from above.
                final ValueAnimator preAnimator = ValueAnimator.ofFloat(.8f, 0f);
                preAnimator.setDuration(300);
                preAnimator.setInterpolator(new AccelerateInterpolator());
                preAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        refreshLayout.setTranslationY(-pageScrollDistance * value);
                    }
                });
                preAnimator.start();
                bindHeaderActions();
                bindTopicBar();
                refreshInputBar();
            }
        }
        // Closes the header even when no page change happened, then updates the pull options and
        // compacts the next button.
        refreshLayout.finishRefresh(300);
        updateRefreshState();
        updateNextButton(true);
    }

    /**
     * Pages forward one article, either when the footer is released or when the next button is
     * tapped.
     */
    private void onPullUpPage() {
        boolean canPageDown = adapter.doPageDown();
        if (canPageDown) {
            topBar.setVisibility(View.INVISIBLE);
            pageIndex++;
            // Reuses a detail already in the stack when the reader has been this far before. For
            // example, with 3 stacked details, moving to page 1 reuses stack[2], while moving to
            // page 2 fetches. The fetched detail arrives in onResult with extra false, is appended
            // and becomes the next article.
            if (pageIndex + 1 < articleStack.size()) {
                adapter.reloadNext(articleStack.get(pageIndex + 1));
            } else {
                articlePresenter.fetchNextArticle(adapter.articleDetail);
            }
            bindHeaderActions();
            bindTopicBar();
            refreshInputBar();
            // A positive offset starts the list 0.8 of the page distance lower and slides it up,
            // so the new article seems to come in from below.
            final ValueAnimator nextAnimator = ValueAnimator.ofFloat(.8f, 0f);
            nextAnimator.setDuration(300);
            nextAnimator.setInterpolator(new AccelerateInterpolator());
            nextAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    refreshLayout.setTranslationY(pageScrollDistance * value);
                }
            });
            nextAnimator.start();
        }
        // Finishing load-more triggers onFooterFinish, which scrolls the list back to the top.
        refreshLayout.finishLoadMore(400);
        updateRefreshState();
        updateNextButton(true);
    }

    /**
     * Shows the editor overlay and keyboard. The next button is removed so it does not sit over
     * the editor, and closeInput brings it back.
     */
    private void openInput() {
        inputBg.setVisibility(View.VISIBLE);
        AndroidUtils.showKeyboard(editor);

        nextArticleBtn.setVisibility(View.GONE);
    }

    private void toggleLike() {
        // Asks for the opposite of the current like state. The list is updated only from the state
        // the callback returns.
        final int target = adapter.articleDetail.is_praise == 1 ? 0 : 1;
        PraiseHelper.togglePraise(
                adapter.articleDetail.topic_id,
                adapter.articleDetail.article_id,
                target,
                this,
                new PraiseHelper.PraiseListener() {
                    @Override
                    public void onAlreadyPraised(String userId) {

                    }

                    @Override
                    public void onPraiseChanged(int isPraise, String userId) {
                        applyLikeResult(isPraise);
                        // The analytics event is logged only for a new like when traceId is 1.
                        if (target == 1 && traceId == 1) {
                            AnalyticsManager.logEvent("6-2");
                        }
                    }
                }
        );
    }

    /**
     * A null uuid does nothing.
     */
    private void openUserProfile(String uuid) {
        if (uuid != null) {
            if (UserManager.getInstance().isLoggedIn() && uuid.equals(UserManager.getInstance().getUserInfo().uuid)) {
                AppNavigator.openMineProfile(this);
            } else {
                AppNavigator.openOtherPerson(this, uuid);
            }
        }
    }

    /**
     * Stores the new like state in the adapter and refreshes the bottom bar's icon and count.
     */
    private void applyLikeResult(int resultIsLike) {
        adapter.updateLikeStatus(resultIsLike);
        refreshInputBar();
    }

    private void resetScroll() {
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * Handles each loader result by its type; every result first dismisses any loading dialog.
     */
    @Override
    public <T, K> void onResult(T result, K extra) {
        dismissDialogs();
        // A null result updates the author's follow state. Row 1 is redrawn, and the new
        // follow_user_status is copied to every stacked detail by the same author, so paging back
        // shows it too.
        if (result == null) {
            adapter.notifyItemChanged(1);
            for (int i = 0; i < articleStack.size(); i++) {
                DsxArticleDetail ad = articleStack.get(i);
                if (ad.uuid.equals(adapter.articleDetail.uuid)) {
                    ad.follow_user_status = adapter.articleDetail.follow_user_status;
                }
            }
        } else if (result instanceof DsxComment) {
            // A posted comment is inserted. Clearing the editor before closeInput makes the saved
            // draft null and resets the bottom bar to its prompt.
            adapter.insertComment((DsxComment) result);
            replyTarget = null;
            editor.setText("");
            closeInput();
            if (traceId == 1) {
                AnalyticsManager.logEvent("6-3");
            }
        } else if (result instanceof DsxArticleDetail) {
            DsxArticleDetail resultDetail = (DsxArticleDetail) result;
            // The extra is true when the current article was reloaded, for example in onResume or
            // after an edit, and false when the next article was fetched.
            boolean forceRefresh = (Boolean) extra;
            // Loaded details are kept in page order, as the paging code indexes this list by
            // pageIndex: a reload of the article on screen (after an edit) takes its place, any
            // other detail is appended.
            if (forceRefresh && pageIndex < articleStack.size()) {
                articleStack.set(pageIndex, resultDetail);
            } else {
                articleStack.add(resultDetail);
            }
            if (forceRefresh) {
                adapter.reloadData(resultDetail);
                bindHeaderActions();
                bindTopicBar();
                refreshInputBar();
                // If the reloaded article has no next article yet, one is fetched so paging
                // forward becomes possible.
                if (adapter.nextArticleDetail == null) {
                    articlePresenter.fetchNextArticle(resultDetail);
                }
            } else {
                adapter.reloadNext(resultDetail);
            }
            updateRefreshState();
            updateNextButton(nextShown);
        } else if (result instanceof String) {
            // For deletions, the comment id comes in the extra. A non-empty id removes that
            // comment, while an empty or null one means the article itself was deleted and the
            // screen closes.
            String commentId = (String) extra;
            if (!AndroidUtils.isEmptyOrNull(commentId)) {
                adapter.deleteComment(commentId);
                ToastUtils.makeToast(R.string.delete_comment_toast);
            } else {
                adapter.deleteArticle();
                finish();
                ToastUtils.makeToast(R.string.delete_article_toast);
            }
        } else if (result instanceof DsxTopic) {
            // A topic result redraws the header row and, when traced, logs an event named after
            // the topic type.
            adapter.notifyItemChanged(0);
            if (traceId == 1 && topicType != null) {
                Bundle bundle = new Bundle();
                bundle.putString("topic_id", adapter.articleDetail.topic.topic_id);
                AnalyticsManager.logEvent("7-3_" + topicType, bundle);
            }
        }
    }

    @Override
    public void onFailure(int errCode, String failureMessage) {
        // Only the loading dialog is dismissed on failure.
        dismissDialogs();
    }

    @Override
    public <M, N> void onNotify(M result, N extra) {
        // Data from local storage is applied only if it belongs to the article still on screen.
        if (result != null) {
            DsxArticleDetail detail = (DsxArticleDetail) result;
            if (detail.article_id.equals(adapter.articleDetail.article_id)) {
                adapter.reloadCacheData(detail);
            }
        }
    }

    @Override
    public void onCommentError(String message) {
        // Reopens the editor after a failed post, so the text is still there to retry.
        openInput();
    }

    @Override
    public void onRefresh2() {
        // Adapter share action: opens the share sheet for the current article.
        AppNavigator.openShare(this, adapter.articleDetail, ShareUtils.ShareContentType.ARTICLE);
    }

    @Override
    public void onLoadStart() {
        // Adapter like action: toggles the like.
        toggleLike();
    }

    @Override
    public void onCommentLoaded(final DsxComment comment) {
        if (comment != null) {
            // Tapping one's own comment asks to delete it. Tapping anyone else's comment starts a
            // reply to it, and the focus listener then names that author in the hint.
            if (comment.is_owner == 1) {
                DialogUtils.showDeleteConfirmDialog(
                        DsxArticleDetailActivity.this,
                        getString(R.string.delete_comment_alert),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (articlePresenter.deleteComment(adapter.articleDetail.article_id, comment.comment_id)) {
                                    showLoading2();
                                }
                            }
                        }
                );
            } else {
                replyTarget = comment;
                openInput();
            }
        }
    }

    @Override
    public void onLoadEnd() {
        // Opens the full comment list for this article, passing this class and traceId.
        AppNavigator.openCommentListWithTrace(this, adapter.articleDetail.article_id, null, DsxArticleDetailActivity.class, traceId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the request with this code returns OK for the article on screen, the article is
        // re-fetched. The reload arrives with extra true and replaces this page's entry in
        // articleStack.
        if (requestCode == 30102 && resultCode == RESULT_OK) {
            String focusMe = data.getStringExtra("article_id");
            if (focusMe != null && focusMe.equals(adapter.articleDetail.article_id)) {
                boolean isFetched = articlePresenter.fetchArticleDetail(focusMe);
                if (isFetched) {
                    showLoadingCancelable(true);
                }
            }
        }
    }
}
