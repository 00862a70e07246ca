/*
 * Screen for writing a topic title and description, used both for new topics and for editing
 * existing ones. It hands text changes, publishing and the unsaved-change check to
 * PubTopicPresenter, and implements the view callbacks the presenter calls. The presenter must
 * exist before initViews, which passes the field limits to it. Intent data is loaded after the
 * fields exist, so an edited topic can be shown in them. A shared counter line shows the remaining
 * count for whichever field has focus.
 */
package com.obrodor.dsx.modules.publish.topic;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTopic;
import com.obrodor.dsx.beans.EditTopicBean;
import com.obrodor.dsx.beans.PubTopicData;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.DialogUtils;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ToastUtils;
import com.obrodor.lib.widget.edittext.CountMaxEditText;
import com.obrodor.lib.widget.observerable.ObservableScrollView;
import com.obrodor.lib.widget.observerable.ObservableScrollViewCallbacks;
import com.obrodor.lib.widget.observerable.ScrollState;

public class PubTopicActivity extends BaseActivity implements PubTopicContract.PubTopicView {

    private PubTopicPresenter presenter;
    private CountMaxEditText titleEdit;
    private CountMaxEditText descriptionEdit;
    private TextView preButton;
    private TextView nextButton;
    private TextView remainCountView;
    private View shadowView;
    private View dividerView;
    private ObservableScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_topic);
        // Passes itself twice: once as the view interface and once as the activity whose intent
        // and context the presenter uses.
        presenter = new PubTopicPresenter(this, this);
        addKeyboardListener();
        initViews();
        presenter.loadIntentData();
        // Focus goes to the title field unless it already has it, so its focus listener shows the
        // title count.
        if (!titleEdit.isFocused()) {
            titleEdit.requestFocus();
        }
    }

    private void initViews() {
        shadowView = findViewById(R.id.iv_shadow);
        dividerView = findViewById(R.id.divider_edit_title);
        scrollView = (ObservableScrollView) findViewById(R.id.sv_des);
        scrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                Logger.debug("onScrollChanged scrollY:" + scrollY);
                // Scroll distance is measured in units of 19dp. At density 3, 19dp is 57px, so
                // scrollY 60 gives about 1.05, which shows the shadow and hides the divider;
                // scrollY 57 or less keeps the divider and no shadow.
                float alpha = scrollY * 1.0f / AndroidUtils.dpToPx(PubTopicActivity.this, 19);
                shadowView.setVisibility(alpha > 1.0f ? View.VISIBLE : View.GONE);
                // INVISIBLE keeps the divider's space in the layout, while the shadow is taken out
                // with GONE.
                dividerView.setVisibility(alpha <= 1.0f ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }
        });
        remainCountView = (TextView) findViewById(R.id.tv_bottom);
        preButton = (TextView) findViewById(R.id.tv_pre);
        preButton.setText(R.string.cancel);
        nextButton = (TextView) findViewById(R.id.tv_next);
        nextButton.setText(R.string.pub_topic_next_btn);
        preButton.setOnClickListener(navClickListener);
        nextButton.setOnClickListener(navClickListener);

        titleEdit = (CountMaxEditText) findViewById(R.id.et_topic_title);
        // Seeds the presenter with the field's maximum length, so the count shown on focus before
        // any typing is the full limit.
        presenter.setTitleCount(titleEdit.getMaxLength());
        titleEdit.setOnCountMaxListener(new CountMaxEditText.CountMaxListener() {
            @Override
            public void onTextTruncated(String text) {
                ToastUtils.makeToast(R.string.pub_topic_title_too_long);
            }

            @Override
            public void onCountChanged(String text, int newCursorPosition,
                                       int oldCursorPosition) {
                presenter.onTitleChanged(text, newCursorPosition, oldCursorPosition);
            }
        });
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showRemainCount(presenter.getTitleCount());
            }
        });
        descriptionEdit = (CountMaxEditText) findViewById(R.id.et_topic_description);
        // Same seeding for the description, so each field keeps its own count in the presenter.
        presenter.setDescriptionCount(descriptionEdit.getMaxLength());
        descriptionEdit.setOnCountMaxListener(new CountMaxEditText.CountMaxListener() {
            @Override
            public void onTextTruncated(String text) {
                ToastUtils.makeToast(R.string.pub_topic_des_too_long);
            }

            @Override
            public void onCountChanged(String text, int newCursorPosition,
                                       int oldCursorPosition) {
                presenter.onDescriptionChanged(text, newCursorPosition, oldCursorPosition);
            }
        });

        descriptionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showRemainCount(presenter.getDescriptionCount());
            }
        });
    }

    @Override
    public void onPublished(PubTopicData data) {
        // A null result leaves the screen open.
        if (data != null) {
            DsxTopic topic = new DsxTopic();
            topic.topic_id = data.topic_id;
            // A new topic opens its detail screen, and this screen closes.
            AppNavigator.openTopicDetail(this, topic);
            finish();

        }
    }

    @Override
    public void returnTopicId(String id) {
        Intent intent = new Intent();
        // In edit mode, the caller gets the topic id back under "topic_id" with RESULT_OK.
        intent.putExtra("topic_id", id);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        if (nextButton != null) nextButton.setEnabled(enabled);
    }

    @Override
    public void showRemainCount(int remainCount) {
        if (remainCountView != null)
            remainCountView.setText(getString(R.string.edit_text_remain_num, remainCount));
    }

    /**
     * Created as a field, so it already exists when initViews attaches it to both buttons; the
     * branch is chosen by the clicked view's id.
     */
    private View.OnClickListener navClickListener = new ThrottledClickListener() {
        @Override
        protected void doClick(View v) {
            switch (v.getId()) {
                case R.id.tv_pre:
                    confirmExit();
                    break;
                case R.id.tv_next:
                    // Passes the raw field text; the presenter does the newline replacement and
                    // the blank check.
                    presenter.publishTopic(titleEdit.getText().toString(), descriptionEdit.getText().toString());
                    break;
            }
        }
    };

    @Override
    public void showEditTopic(EditTopicBean editTopicBean) {
        if (titleEdit != null) {
            titleEdit.setText(editTopicBean.title);
        }
        if (descriptionEdit != null) {
            descriptionEdit.setText(editTopicBean.content);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the cancel button.
        confirmExit();
    }

    private void confirmExit() {
        // If the fields were never bound there is nothing to compare, so the screen closes
        // directly.
        if (titleEdit == null || descriptionEdit == null) {
            finish();
            return;
        }
        // Closes at once when both texts equal the presenter's baseline; otherwise it asks first
        // and closes only when the dialog's click listener runs.
        if (presenter.isUnchanged(titleEdit.getText().toString(), descriptionEdit.getText().toString()))
            finish();
        else
            DialogUtils.showExitConfirmDialog(this, getString(R.string.pub_exit_tip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
    }

}
