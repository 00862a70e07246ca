/*
 * Runs the article comment screen. The list loads its first page on resume or pull-to-refresh and
 * loads further pages on scroll. Tapping a comment either asks to delete it, for one's own
 * comment, or starts a reply. The input bar keeps a reply target only while the editor has focus,
 * and a text watcher trims inserted text so the weighted length stays within 200. Sending,
 * deleting and paging each set a loading state that both onResult and onFailure clear, and
 * onResult then updates the adapter, the title count and the list footer.
 */
package com.obrodor.dsx.modules.comment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrodor.dsx.R;
import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxComment;
import com.obrodor.dsx.beans.DsxCommentListBean;
import com.obrodor.dsx.listener.AuthItemClickListener;
import com.obrodor.dsx.listener.CommentListener;
import com.obrodor.dsx.listener.GenericCallback;
import com.obrodor.dsx.modules.article.DsxArticleDetailActivity;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.AuthClickListener;
import com.obrodor.dsx.util.DialogUtils;
import com.obrodor.dsx.util.DsxUtils;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ToastUtils;
import com.obrodor.lib.widget.PageLoadListView;

/**
 * Paged comment list for one article, with an input bar for posting, replying and deleting.
 * Request results arrive in onResult, where the data type and token tell which request
 * finished.
 */
public class DsxCommentListActivity extends BaseActivity implements CommentListener, GenericCallback {

    private View resignBg;
    private String articleId;

    private PageLoadListView listView;

    private SwipeRefreshLayout refreshLayout;

    CommentAdapter commentAdapter;

    CommentRequester commentPresenter;

    RelativeLayout inputBar;

    EditText editText;

    TextView sendButton;

    /**
     * Comment being answered, or null for a plain comment. An item tap sets it, and it is cleared
     * whenever the editor loses focus, so hiding the keyboard also ends the reply.
     */
    private DsxComment replyTarget;

    private TextView titleView;
    private String noticeId;
    private Class sourceClass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_list);

        Intent intent = getIntent();
        articleId = intent.getStringExtra("article_id");
        noticeId = intent.getStringExtra("notice_id");

        sourceClass = (Class) intent.getSerializableExtra("source_class");

        ImageView btnBack = (ImageView) findViewById(R.id.backBtn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView openArticleView = (TextView) findViewById(R.id.openArticleDetail);
        // When this screen was opened from the article detail screen, the link to the article is
        // hidden instead of opening it again.
        if (sourceClass != null && sourceClass == DsxArticleDetailActivity.class) {
            openArticleView.setVisibility(View.INVISIBLE);
        } else {
            openArticleView.setVisibility(View.VISIBLE);
            openArticleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.openArticleDetailById(DsxCommentListActivity.this, articleId);
                }
            });
        }
        titleView = (TextView) findViewById(R.id.topBarTitle);
        commentAdapter = new CommentAdapter(this, noticeId, this);

        commentPresenter = new CommentRequester(this, this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from the first page, and onResult or onFailure turns the
                // indicator off.
                loadComments();
            }
        };

        refreshLayout.setOnRefreshListener(refreshListener);


        listView = (PageLoadListView) findViewById(R.id.pageLoadList);
        listView.setAdapter(commentAdapter);
        listView.setOnItemClickListener(new AuthItemClickListener() {
            @Override
            public void onAuthorizedItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0) {
                    final DsxComment comment = commentAdapter.getComment(position);
                    if (comment != null) {
                        // Own comments (is_owner 1) get a delete prompt, and any other comment
                        // becomes the reply target.
                        if (comment.is_owner == 1) {
                            //自己的评论
                            DialogUtils.showDeleteConfirmDialog(DsxCommentListActivity.this, getString(R.string.delete_comment_alert),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (commentPresenter.deleteComment(articleId, comment.comment_id)) {
                                                // The loading dialog shows only when the requester
                                                // reports that the request went out. onResult
                                                // and onFailure dismiss it.
                                                showLoading2();
                                            }
                                        }
                                    });
                        } else {
                            // The target is stored before showKeyboard so the focus listener can
                            // put the replied-to name into the hint when focus arrives.
                            replyTarget = comment;
                            showKeyboard();
                        }
                    }
                }
            }
        });

        listView.setPageLoadListener(new PageLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page is requested only while fewer comments are loaded than the
                // reported total. setLoading(true) is undone in onResult or onFailure.
                if (commentAdapter.comments.size() < commentAdapter.total) {
                    commentPresenter.loadNextPage(articleId, noticeId);
                    listView.setLoading(true);
                }
            }
        });

        initInputBar();

        setupListFooter();

        // The trimming state starts cleared so the first edit is not cut at leftover positions.
        inserting = false;
        cutEnd = 0;
        cutStart = 0;
    }

    private void initInputBar() {
        inputBar = (RelativeLayout) findViewById(R.id.realInputer);
        editText = (EditText) inputBar.findViewById(R.id.editor);
        sendButton = (TextView) inputBar.findViewById(R.id.sendBtn);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The background behind the bar appears while typing, and tapping it hides the
                // keyboard through the listener set at the end of this method.
                if (hasFocus) {
                    if (resignBg.getVisibility() != View.VISIBLE) {
                        resignBg.setVisibility(View.VISIBLE);
                    }
                    if (replyTarget != null) {
                        editText.setHint(getString(R.string.comment_input_reply, replyTarget.name));
                    }
                } else {
                    if (resignBg.getVisibility() != View.GONE) {
                        resignBg.setVisibility(View.GONE);
                    }
                    editText.setHint(R.string.comment_input_default_text);
                    // Losing focus ends any reply, so the next send posts a plain comment unless
                    // another comment is tapped first.
                    replyTarget = null;
                }
            }
        });


        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // An edit counts as an insert only when it adds more characters than it replaces,
                // so deletions and same-length replacements skip the length check.
                if (after > count) {
                    inserting = true;
                } else {
                    inserting = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (inserting) {
                    int weightedCount = DsxUtils.weightedLength(s.toString());
                    if (weightedCount > 200) {
                        ToastUtils.makeToast(getString(R.string.comment_text_toast, 200));
                        String content = s.toString();
                        int totalCodePoint;

                        // Only the newly inserted span [start, start + count) is cut from, so text
                        // that was already there is never shortened.
                        String newInserted = content.substring(start, start + count);
                        totalCodePoint = newInserted.codePointCount(0, newInserted.length());
                        cutEnd = start + count;
                        float tempSum = weightedCount;
                        int cutCount = 0;
                        // drop inserted code points from the end until the text fits the limit
                        for (int i = totalCodePoint - 1; i >= 0; i--) {
                            // A single-char printable code point counts 0.5 and anything else
                            // counts 1. For example, with weightedCount 201 and the inserted text
                            // "ab" both printable, dropping b leaves 200.5 and dropping a leaves
                            // 200, so cutCount ends at 2.
                            int index = newInserted.offsetByCodePoints(0, i);
                            int codepoint = newInserted.codePointAt(index);
                            String codepointstr = new StringBuilder().appendCodePoint(codepoint).toString();
                            // cutCount is measured in UTF-16 chars, so a surrogate-pair code point
                            // adds 2 and the cut range stays a valid index span of the text.
                            cutCount += codepointstr.length();
                            if (codepointstr.length() == 1 && DsxUtils.isPrintableChar(codepointstr.charAt(0))) {
                                tempSum -= 0.5;
                            } else {
                                tempSum -= 1;
                            }
                            if (tempSum <= 200) {
                                break;
                            }
                        }
                        // If the loop runs out of inserted code points while the total is still
                        // above 200, cutCount covers the whole insert and all of it is cut.
                        cutStart = cutEnd - cutCount;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (AndroidUtils.isEmptyOrNull(s.toString())) {
                    sendButton.setTextColor(ContextCompat.getColor(DsxCommentListActivity.this, R.color.dsx_light_grey_text_color));
                } else {
                    sendButton.setTextColor(ContextCompat.getColor(DsxCommentListActivity.this, R.color.colorPurple));
                }

                // The cut is applied here, after the change callbacks, rather than inside
                // onTextChanged.
                if (inserting && cutEnd > cutStart) {
                    int cursor = cutStart;
                    s.delete(cutStart, cutEnd);
                    editText.setText(s);
                    // The cursor goes back to where the removed text began.
                    editText.setSelection(cursor);
                    // Resetting both positions to 0 makes cutEnd > cutStart false, so later edits
                    // do not repeat the cut.
                    cutStart = 0;
                    cutEnd = 0;
                }
            }
        });

        sendButton.setOnClickListener(new AuthClickListener() {
            @Override
            protected void doClick(View view) {
                //if valid input
                if (!AndroidUtils.isEmptyOrNull(editText.getText())) {
                    String content = editText.getText().toString();
                    // submitComment returns whether a request went out. The reply target goes with
                    // it, and a successful post clears the editor and hides the keyboard in
                    // onResult.
                    if (commentPresenter.submitComment(articleId, content, replyTarget)) {
                        showLoading2();
                    }
                }
            }
        });

        inputBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        resignBg = findViewById(R.id.resignBg);
        resignBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
    }

    /**
     * Set before each edit: true when the edit inserts more than it replaces.
     */
    private boolean inserting;

    /**
     * Start and end of the span to remove after an over-long insert; both are 0 when no cut is
     * pending.
     */
    private int cutStart;

    private int cutEnd;

    private void showKeyboard() {
        AndroidUtils.showKeyboard(editText);
    }

    private void hideKeyboard() {
        editText.getContext();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        // Clearing focus fires the focus listener, which resets the hint and drops the reply
        // target.
        editText.clearFocus();

        resignBg.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume turns on the refresh indicator and reloads the first page, but only while
        // the requester's canLoadMore returns true.
        if (commentPresenter != null && commentPresenter.canLoadMore()) {
            refreshLayout.setRefreshing(true);
            loadComments();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        hideKeyboard();
    }

    private void setupListFooter() {
        // The end view is made 45dp taller in both bottom padding and layout height, then hidden
        // until updateFooter shows it when no pages remain.
        View footerView = listView.getDefEnd();
        int padding = AndroidUtils.dpToPx(this, 45);
        footerView.setPadding(footerView.getPaddingLeft(),
                footerView.getPaddingTop(), footerView.getPaddingRight(),
                footerView.getPaddingBottom() + padding);
        ViewGroup.LayoutParams lp = footerView.getLayoutParams();
        lp.height += padding;
        footerView.setLayoutParams(lp);
        listView.hideEndView();
    }

    private void updateFooter(boolean hasMore) {
        if (hasMore) {
            listView.hideEndView();
        } else {
            listView.showEndView();
        }
    }

    private void loadComments() {
        commentPresenter.loadFirstPage(articleId, noticeId);
    }

    private void showCommentCount(int count) {
        titleView.setText(getString(R.string.all_count_comments, count));
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onResult(Object data, Object token) {
        dismissDialogs();
        refreshLayout.setRefreshing(false);
        listView.setLoading(false);
        if (data instanceof DsxCommentListBean) {
            DsxCommentListBean result = (DsxCommentListBean) data;
            // Token 1 marks a first-page result, which replaces the adapter's data; any other list
            // result is appended as a further page.
            if ((int) token == 1) {
                commentAdapter.setData(result);
            } else {
                commentAdapter.appendComments(result.list);
            }
            showCommentCount(result.total);

            // The end view shows only when the adapter reports no more pages.
            if (commentAdapter.hasMore()) {
                updateFooter(true);
            } else {
                updateFooter(false);
            }
        } else if (data instanceof DsxComment) {
            // A single comment is the result of a post. It is added locally and the title uses the
            // adapter's updated total without a reload.
            DsxComment comment = (DsxComment) data;
            commentAdapter.addComment(comment);
            showCommentCount(commentAdapter.total);
            editText.setText("");
            hideKeyboard();
            if (traceId == 1) {
                AnalyticsManager.logEvent("6-3");
            }
        } else if (data instanceof String && token instanceof String) {
            // For a delete, the token carries the removed comment's id, and the adapter uses it to
            // drop that row.
            String commentId = (String) token;
            commentAdapter.removeComment(commentId);
            showCommentCount(commentAdapter.total);
            ToastUtils.makeToast(R.string.delete_comment_toast);
        }
    }

    @Override
    public void onCommentLoaded(DsxComment comment) {

    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        // A failure clears every loading state just as onResult does, but leaves the list and the
        // editor unchanged.
        dismissDialogs();
        refreshLayout.setRefreshing(false);
        listView.setLoading(false);
    }

    @Override
    public void onCommentError(String errorMsg) {

    }

    @Override
    public void onLoadEnd() {

    }

    @Override
    public void onNotify(Object data, Object token) {

    }

    @Override
    public void onRefresh2() {

    }
}
