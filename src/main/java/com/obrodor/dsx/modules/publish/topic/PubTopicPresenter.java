/*
 * Drives the topic screen by tracking remaining counts for both fields and holding the baseline
 * used to detect unsaved changes. It validates the title, sends it through PubTopicRequest, and
 * routes the result by action. loadIntentData must run before isUnchanged or publishTopic, because
 * it sets the baseline and the action those methods read.
 */
package com.obrodor.dsx.modules.publish.topic;

import android.text.TextUtils;

import com.obrodor.dsx.R;
import com.obrodor.dsx.api.presenter.PubTopicRequest;
import com.obrodor.dsx.beans.EditTopicBean;
import com.obrodor.dsx.beans.PubTopicData;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ToastUtils;

public class PubTopicPresenter implements PubTopicRequest.PubTopicCallback {

    public enum PubTopicAction {
        PUB,
        EDIT
    }

    private PubTopicRequest topicModel;
    private PubTopicContract.PubTopicView view;

    private int titleCount;
    private int descriptionCount;

    public void setTitleCount(int titleCount) {
        this.titleCount = titleCount;
    }

    public void setDescriptionCount(int descriptionCount) {
        this.descriptionCount = descriptionCount;
    }

    public int getTitleCount() {
        // Values at or below zero read as zero.
        return titleCount <= 0 ? 0 : titleCount;
    }

    public int getDescriptionCount() {
        return descriptionCount <= 0 ? 0 : descriptionCount;
    }

    private PubTopicAction action;

    private EditTopicBean baselineTopic;

    private EditTopicBean editTopic;

    private PubTopicActivity activity;

    public PubTopicPresenter(PubTopicContract.PubTopicView view, PubTopicActivity activity) {
        this.view = view;
        this.activity = activity;
        this.topicModel = new PubTopicRequest(this.activity, this);
    }

    public void loadIntentData() {
        // Empty title and content are the baseline for new topics, so any typed text counts as a
        // change.
        initBaseline();
        if (activity.getIntent() != null) {
            action = (PubTopicAction) activity.getIntent().getSerializableExtra("dsx_go_topic_action_type");
            if (action == PubTopicAction.EDIT) {
                editTopic = (EditTopicBean) activity.getIntent().getSerializableExtra("dsx_edit_topic_bean");
                if (editTopic != null) {
                    // In edit mode the loaded topic becomes the baseline, so leaving without edits
                    // needs no confirmation.
                    baselineTopic = editTopic;
                    view.showEditTopic(editTopic);
                }
            }
        }
    }

    public void publishTopic(String title, String content) {
        // Newlines in the title become tabs before the check and the request; the description is
        // sent unchanged.
        String nT = title.replace("\n", "\t");
        if (TextUtils.isEmpty(nT) || AndroidUtils.isBlank(nT)) {
            ToastUtils.makeToast(R.string.all_whitespace_tip);
            return;
        }
        // The existing topic id is sent only in edit mode; new topics send an empty id.
        topicModel.publishTopic(nT, content, action == PubTopicAction.EDIT ? editTopic.topic_id : "");
    }

    public void onTitleChanged(String text, int newCursorPosition, int oldCursorPosition) {
        // Next is enabled only while newCursorPosition is above zero.
        if (newCursorPosition > 0)
            view.setNextEnabled(true);
        else
            view.setNextEnabled(false);
        // The value passed as oldCursorPosition is kept as the title's count and shown at once.
        titleCount = oldCursorPosition;
        view.showRemainCount(titleCount);
    }

    public void onDescriptionChanged(String text, int newCursorPosition, int oldCursorPosition) {
        // The description's count is updated the same way; it has no effect on the Next button.
        descriptionCount = oldCursorPosition;
        view.showRemainCount(descriptionCount);
    }

    public boolean isUnchanged(String title, String description) {
        return baselineTopic.title.equals(title) && baselineTopic.content.equals(description);
    }

    @Override
    public void onTopicLoaded(PubTopicData data) {
        AppNavigator.broadcastPublishSuccess();
        // An action missing from the intent matches neither branch, so only the broadcast and the
        // dialog dismissal happen.
        if (action == PubTopicAction.EDIT) {
            view.returnTopicId(data.topic_id);
        } else if (action == PubTopicAction.PUB) {
            view.onPublished(data);
        }
        view.dismissDialogs();
    }

    @Override
    public void showLoading() {
        view.showLoadingCancelable(true);
    }

    @Override
    public void hideLoading() {
        view.dismissDialogs();
    }

    private void initBaseline() {
        // Fresh empty strings give isUnchanged non-null values to compare against.
        baselineTopic = new EditTopicBean();
        baselineTopic.title = "";
        baselineTopic.content = "";
    }
}
