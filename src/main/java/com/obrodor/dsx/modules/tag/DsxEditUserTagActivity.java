/*
 * Lets the user edit their interest tags. The current tags come from the session's UserInfo, and
 * the presenter loads every tag category into a TagCategoryAdapter list. The chosen tags appear as
 * chips in a ChooseTagView, where tapping one opens a delete popup. Once categories load,
 * reloadSelectedTags swaps the saved tags for the matching category items. Save sends the chosen
 * tag ids; on success the adapter's selection is written back to UserInfo and the screen closes.
 */
package com.obrodor.dsx.modules.tag;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.DsxTagCategoryData;
import com.obrodor.dsx.beans.UserInfo;
import com.obrodor.dsx.modules.tag.adapter.TagCategoryAdapter;
import com.obrodor.dsx.modules.tag.adapter.TagClickListener;
import com.obrodor.dsx.modules.tag.adapter.TagsChangedListener;
import com.obrodor.dsx.modules.tag.presenter.TagListPresenter;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.DsxUtils;
import com.obrodor.dsx.widget.taglist.ChooseTagView;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑用户感兴趣的tag页面
 */
public class DsxEditUserTagActivity extends BaseActivity implements TagListPresenter.Listener {

    /**
     * Replaced as a whole, never merged, by the saved tags, by adapter changes or by the remapped
     * list.
     */
    private ArrayList<DsxTag> selectedTags;
    private TextView saveText;
    private ScrollView selectedTagsScroll;
    private ChooseTagView tagsLayout;
    private ListView categoryList;
    private TagCategoryAdapter categoryAdapter;
    private TextView selectedCountView;
    private TagListPresenter presenter;
    private com.example.zhouwei.library.CustomPopWindow deletePopup;

    public DsxEditUserTagActivity() {
        selectedTags = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tags are read before initViews, whose last step shows their count and chips;
        // setContentView must also come first because initViews looks up its views.
        loadSelectedTags();
        presenter = new TagListPresenter(this, this);
        setContentView(R.layout.activity_edit_usertags);
        initViews();
        overridePendingTransition(R.anim.activity_open_bottom_to_top_in, R.anim.activity_open_bottom_to_top_out);
        requestTagCategories();
    }

    @Override
    protected void applyStatusBarStyle() {
        super.applyStatusBarStyle();
        // Android M and later get a transparent status bar; older versions get an opaque grey one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Window window = getWindow();
            window.setStatusBarColor(0xFFBBBBBB);//设置状态栏背景色
        }
    }

    private void loadSelectedTags() {
        UserInfo user = UserManager.getInstance().getUserInfo();
        // This assigns the session's own list object rather than a copy, so in-place edits such as
        // removeTag reach it until reloadSelectedTags replaces the field.
        if (user.tags != null) {
            selectedTags = user.tags;
        }
    }

    private void initViews() {
        initSaveButton();
        ImageView backBtn = (ImageView) findViewById(R.id.dsx_title_back);
        backBtn.setImageResource(R.drawable.icon_close);

        selectedCountView = (TextView) findViewById(R.id.editUserTag_selectedCount);
        selectedTagsScroll = (ScrollView) findViewById(R.id.editUserTag_hasTagsView);
        tagsLayout = (ChooseTagView) findViewById(R.id.editUserTag_tags_layout);
        categoryList = (ListView) findViewById(R.id.editUserTag_tag_category_list);
        categoryAdapter = new TagCategoryAdapter(this);
        categoryList.setAdapter(categoryAdapter);
        tagsLayout.setTagItemRightSep(8);
        tagsLayout.setTagItemBottomMargin(12);
        tagsLayout.setmTagItemTextSize(13);
        tagsLayout.setmTagItemHeight(27);
        tagsLayout.setmShowTagSelected(true);
        tagsLayout.setmShowCloseIcon(true);
        tagsLayout.setIsShowAllLines(true);

        tagsLayout.setTagOnClickListener(new TagClickListener() {
            @Override
            public void onTagClick(final DsxTag tag, View view) {
                showDeletePopup(view, tag);
            }
        });
        // The adapter hands over the full selection after each change. The scroll is posted so it
        // runs after the new chips are laid out, which keeps the newest tag in view.
        categoryAdapter.setListener(new TagsChangedListener() {
            @Override
            public void onTagsChanged(ArrayList<DsxTag> tags) {
                selectedTags = tags;
                refreshSelectedTagsView();
                selectedTagsScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        selectedTagsScroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });
        refreshSelectedTagsView();
    }

    /**
     * A new popup is built on every tap; the delete handler dismisses it through the field, which
     * holds the latest popup.
     */
    private void showDeletePopup(View anchor, final DsxTag tag) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_pop_delete, null);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeTag(tag);
                deletePopup.dissmiss();
            }
        };
        view.findViewById(R.id.pop_delete_view).setOnClickListener(listener);
        deletePopup = new com.example.zhouwei.library.CustomPopWindow
                .PopupWindowBuilder(this)
                .setView(view)
                .setOutsideTouchable(true)
                .create();
        // Centres the popup over the anchor and lifts it above the anchor, since showAsDropDown
        // places it below. Subtracting the anchor height, the popup height and 5 dp puts the
        // popup's bottom 5 dp above the anchor's top. Example: anchor 100×40 px, popup 60×30 px
        // and 5 dp = 10 px give offsets 20 and -80.
        int xOffset = (anchor.getWidth() - deletePopup.getWidth()) / 2;
        int yOffset = -AndroidUtils.dpToPx(this, 5.0F) - (anchor.getHeight()
                + deletePopup.getHeight());
        deletePopup.showAsDropDown(anchor, xOffset, yOffset);
    }

    private void removeTag(DsxTag tag) {
        if (selectedTags.contains(tag)) {
            selectedTags.remove(tag);
        }
        // Both the chip row and the adapter are redrawn from the updated list.
        refreshSelectedTagsView();
        categoryAdapter.refresh();
    }

    private void reloadSelectedTags() {
        Logger.log("zsf", "reloadSelectedTagsAfterGetTagCategorys...");

        // Runs only when there are saved tags and loaded categories; otherwise the list is left as
        // it is.
        if (selectedTags != null && selectedTags.size() > 0 && categoryAdapter.getCategories() != null && categoryAdapter.getCategories().size() > 0) {
            ArrayList<DsxTag> newSelectedTags = new ArrayList<>();
            for (DsxTag tag : selectedTags) {
                for (DsxTagCategoryData category : categoryAdapter.getCategories()) {
                    for (DsxTag item : category.list) {
                        // Tags are matched by DsxUtils.tagKey rather than by object identity. The
                        // category item is marked selected and kept; saved tags with no match are
                        // dropped, and a tag matching items in two categories is kept twice.
                        // Example: saved [A, B] with only A in the categories gives [the
                        // category's A].
                        if (DsxUtils.tagKey(tag).equals(DsxUtils.tagKey(item))) {
                            item.isSelected = true;
                            newSelectedTags.add(item);
                        }
                    }
                }
            }
            selectedTags = newSelectedTags;
            // The tag view, the adapter and this activity now share one list object.
            tagsLayout.selectedTags = selectedTags;
            categoryAdapter.selectedTags = selectedTags;
        }
    }

    private void refreshSelectedTagsView() {
        Logger.log("zsf", "reloadSelectedTagsView...mSelectedTags count is " + selectedTags.size());
        selectedCountView.setText("" + selectedTags.size());
        tagsLayout.setTags(selectedTags);
        int tagsViewTotalHeight = tagsLayout.getmTotalHeight();
        Logger.log("zsf", "tagsViewTotalHeight is " + tagsViewTotalHeight);
        // Once the chips reach a total height of 100, the scroll view is fixed at 100 dp; below
        // that its height is left as it is.
        if (tagsViewTotalHeight >= 100) {
            ViewGroup.LayoutParams params = selectedTagsScroll.getLayoutParams();
            params.height = AndroidUtils.dpToPx(this, 100);
            selectedTagsScroll.setLayoutParams(params);
        }
    }

    private void initSaveButton() {
        saveText = new TextView(this);
        saveText.setText(R.string.editUserInfo_save);
        saveText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        saveText.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.editUserInfo_canSave));
        saveText.setEnabled(true);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInterestTags();
            }
        });
        setTitleRightContent(saveText);
    }

    private void requestTagCategories() {
        Logger.log("zsf", "sendGetTagCategoryListRequest...");
        showLoading2();
        presenter.loadTags();
    }

    private void saveInterestTags() {
        Logger.log("zsf", "sendSaveInterestTagsRequest...");
        showToast2(R.string.save_ing);
        // Only the ids of the current list are sent; the stored UserInfo changes only in
        // onTagsSaved.
        presenter.saveTags(DsxUtils.extractTagIds(selectedTags));
    }


    @Override
    public void onTagsLoaded(List<DsxTagCategoryData> data) {
        Logger.log("zsf", "getTagListSuccess...count is " + data.size());
        dismissDialogs();
        categoryAdapter.setCategories(data);
        // Remapping has to come after setCategories, because it reads the adapter's categories,
        // and before the refresh, so the chips show the category items.
        reloadSelectedTags();
        refreshSelectedTagsView();
    }

    @Override
    public void onTagsSaved() {
        dismissDialogs();
        Logger.log("zsf", "saveInterestTagsSuccess...");
        ToastUtils.makeToast(R.string.save_suc);
        // The stored value comes from the adapter's selection, not from selectedTags.
        ArrayList<DsxTag> tags = categoryAdapter.getSelectedTags();
        UserInfo userTagInfo = UserManager.getInstance().getUserInfo();
        userTagInfo.tags = tags;
        UserManager.getInstance().setUserInfo(userTagInfo);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The closing slide pairs with the opening animation set in onCreate.
        overridePendingTransition(R.anim.activity_close_top_to_bottom_in, R.anim.activity_close_top_to_bottom_out);
    }
}
