/*
 * Shows every tag category in a list where the user picks interest tags, with a skip action in the
 * title bar and a confirm button. Each selection change stores the chosen tag ids and enables or
 * disables confirm. Confirming with nothing chosen, or skipping, closes the screen with a toast.
 * Otherwise the ids are saved through the presenter, and on success the adapter's tags go into the
 * session's UserInfo and a one-button dialog is shown; OK or cancel then closes the screen.
 */
package com.obrodor.dsx.modules.tag;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.DsxTagCategoryData;
import com.obrodor.dsx.beans.UserInfo;
import com.obrodor.dsx.modules.tag.adapter.TagCategoryAdapter;
import com.obrodor.dsx.modules.tag.adapter.TagsChangedListener;
import com.obrodor.dsx.modules.tag.presenter.OtherTagListPresenter;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.DialogUtils;
import com.obrodor.dsx.util.DsxUtils;
import com.obrodor.dsx.widget.dialog.CustomDialog;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * tag列表页面
 */
public class DsxTagListActivity extends BaseActivity implements OtherTagListPresenter.Listener {

    private ListView listView;
    private Button confirmButton;
    private TagCategoryAdapter categoryAdapter;
    /**
     * Holds the ids from DsxUtils.extractTagIds; it is replaced on each adapter change and sent by
     * saveInterestTags.
     */
    private List<String> selectedTagNames;
    private OtherTagListPresenter presenter;

    public DsxTagListActivity() {
        selectedTagNames = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new OtherTagListPresenter(this, this);
        Log.v("zsf", "选择tag页面...");
        setContentView(R.layout.activity_tag_list);
        initViews();
        // Loading starts only after initViews, so the adapter exists when onTagsLoaded fills it.
        requestTagCategories();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.tag_category_list);
        confirmButton = (Button) findViewById(R.id.tagList_confirm);
        categoryAdapter = new TagCategoryAdapter(this);
        listView.setAdapter(categoryAdapter);
        addListHeader();
        addListFooter();

        categoryAdapter.setListener(new TagsChangedListener() {
            @Override
            public void onTagsChanged(ArrayList<DsxTag> tags) {
                selectedTagNames = DsxUtils.extractTagIds(tags);
                updateConfirmButton();

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("zsf", "确定,选中的tags为 " + String.valueOf(selectedTagNames));
                // Confirm still checks for an empty selection, because the button's enabled state
                // changes only after the adapter reports a change.
                if (selectedTagNames == null || selectedTagNames.size() == 0) {
                    Logger.log("未选择tag");
                    // Shows the same hard-coded toast text as the skip action, then closes without
                    // saving.
                    ToastUtils.makeToast("登录成功");
                    finish();
                    return;
                }

                saveInterestTags();
            }
        });

        addSkipButton();
    }

    private void addListHeader() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_login_taglist_top, listView, false);
        listView.addHeaderView(view);

    }

    /**
     * A transparent 95 dp footer adds empty space below the last category row.
     */
    private void addListFooter() {
        View footer = new View(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.height = AndroidUtils.dpToPx(this, 95.0F);
        footer.setBackgroundColor(Color.TRANSPARENT);
        footer.setLayoutParams(lp);
        listView.addFooterView(footer);
    }

    private void updateConfirmButton() {
        // Enabled only while at least one tag id is chosen; for example, unselecting the last tag
        // disables it again.
        confirmButton.setEnabled(selectedTagNames.size() > 0);
    }

    private void addSkipButton() {
        TextView skip = new TextView(this);
        skip.setText(getString(R.string.tagList_jumpOver));
        skip.setTextColor(0xFF6C6A7A);
        skip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("zsf", "跳过...");
                ToastUtils.makeToast("登录成功");
                finish();
            }
        });

        setTitleRightContent(skip);
    }

    private void requestTagCategories() {
        Logger.log("zsf", "sendGetTagCategoryListRequest...");
        showLoading2();
        presenter.loadTags();
    }

    private void saveInterestTags() {
        Logger.log("zsf", "sendSaveInterestTagsRequest...");
        showToast2(R.string.save_ing);
        presenter.saveTags(selectedTagNames);
    }

    @Override
    public void onTagsLoaded(List<DsxTagCategoryData> data) {
        Logger.log("zsf", "getTagListSuccess...count is " + data.size());
        dismissDialogs();
        // Categories are shown as loaded; nothing here marks previously saved tags as selected.
        categoryAdapter.setCategories(data);
    }

    @Override
    public void onTagsSaved() {
        dismissDialogs();
        Logger.log("zsf", "saveInterestTagsSuccess...");
        ArrayList<DsxTag> tags = categoryAdapter.getSelectedTags();

        UserInfo userTagInfo = UserManager.getInstance().getUserInfo();
        // The tags are stored before the dialog appears, so they are kept even if the user cancels
        // it.
        userTagInfo.tags = tags;
        UserManager.getInstance().setUserInfo(userTagInfo);
        // OK and cancel both close the screen and show the same success toast.
        CustomDialog alertDialog = DialogUtils.createAndShowDialog(this, "",
                getString(R.string.reg_set_tag_follow_confirm),
                getString(R.string.reg_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        ToastUtils.makeToast(R.string.reg_set_tag_login_success);
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                        ToastUtils.makeToast(R.string.reg_set_tag_login_success);
                    }
                });

        // Restyles the dialog's window views: the title area is hidden, and the message gets 15 dp
        // more top padding, 16 dp text and bold monospace type.
        alertDialog.getWindow().findViewById(R.id.title_area).setVisibility(View.GONE);
        TextView contentText = (TextView) alertDialog.getWindow().findViewById(R.id.text_area_content);
        contentText.setPadding(contentText.getPaddingLeft(), contentText.getPaddingTop() + AndroidUtils.dpToPx(this, 15.0F), contentText.getPaddingRight(), contentText.getPaddingBottom());
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        contentText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
    }
}
