/*
 * Lets the signed-in user change their name and avatar, and opens the tag editor. Profile data is
 * read from UserManager. On each resume the screen fills in the avatar and tags, but the name only
 * once, so typing survives a return from another screen. The save button is enabled only for a
 * valid, changed name. Saves go through ProfileEditor, which reports back through onNameSaved and
 * onAvatarSaved. Those callbacks write the new values into the cached UserInfo. An avatar change
 * runs album pick, then square crop into the cache directory, then preview, then upload.
 */
package com.obrodor.dsx.modules.mine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.UserInfo;
import com.obrodor.dsx.modules.mine.content.ProfileEditor;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.DsxUtils;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.widget.taglist.ChooseTagView;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ToastUtils;
import com.obrodor.lib.widget.edittext.CountMaxEditText;
import com.obrodor.lib.widget.edittext.DeleteableCountMaxEditText;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;

public class DsxEditUserInfoActivity extends BaseActivity implements ProfileEditor.ProfileEditListener {

    private ImageView avatarView;

    private DeleteableCountMaxEditText nameEdit;

    /**
     * Set by handleCrop before saveAvatar reads it, so it always holds the latest crop.
     */
    private Uri croppedUri;

    private ImageView tagAddButton;

    private LinearLayout tagEditBox;

    private View noTagsView;
    private ScrollView hasTagsScroll;

    private ChooseTagView tagsLayout;
    private ImageView noTagsImage;

    private TextView saveButton;

    /**
     * Keeps onResume from replacing what the user typed when they come back from the tag editor or
     * the crop screen.
     */
    private boolean nameBound;

    private ProfileEditor presenter;

    /**
     * 从相册选择图片的请求码
     */
    private static final int PICK_PHOTO = 9162;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets this activity as its listener, so save results come back to
        // onNameSaved and onAvatarSaved.
        presenter = new ProfileEditor(this, this);
        //Set layout View
        setContentView(R.layout.activity_edit_userinfo);
        //Init Views
        initViews();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Rebinding on every resume lets tag changes made in the tag editor show up here.
        bindUserInfo();
    }

    private void bindUserInfo() {
        UserManager userManager = UserManager.getInstance();
        // Without loaded user info nothing is bound and the views keep their layout defaults.
        if (userManager.getUserInfo() == null) return;
        String nameStr = userManager.getUserInfo().name;
        if (userManager.hasName() && !nameBound) {
            nameEdit.setText(nameStr);
            nameBound = true;
        }
        ImageLoader.loadImageWithPlaceholder(userManager.getUserInfo().avatar, R.mipmap.default_avatar_icon, avatarView);
        ArrayList<DsxTag> tags = new ArrayList<>();
        // A null or empty tag list shows the empty-state view; otherwise the scrollable tag list
        // shows every line.
        if (userManager.getUserInfo().tags == null || userManager.getUserInfo().tags.size() <= 0) {
            noTagsView.setVisibility(View.VISIBLE);
            hasTagsScroll.setVisibility(View.GONE);
            tagsLayout.setVisibility(View.GONE);
        } else {
            tags = userManager.getUserInfo().tags;
            noTagsView.setVisibility(View.GONE);
            hasTagsScroll.setVisibility(View.VISIBLE);
            tagsLayout.setVisibility(View.VISIBLE);
            tagsLayout.setTags(tags);
            tagsLayout.setIsShowAllLines(true);
        }
    }
    /**
     * 初始化Views
     */
    private void initViews() {
        //TitleBar
        initTitleBar();

        avatarView = (ImageView) findViewById(R.id.editUserInfo_avatar);
        nameEdit = (DeleteableCountMaxEditText) findViewById(R.id.editUserInfo_name);
        tagAddButton = (ImageView) findViewById(R.id.editUserInfo_tag);
        tagEditBox = (LinearLayout) findViewById(R.id.ll_edit_tag_box);
        noTagsView = findViewById(R.id.editUserInfo_noTagsView);
        hasTagsScroll = (ScrollView) findViewById(R.id.editUserInfo_hasTagsView);
        tagsLayout = (ChooseTagView)findViewById(R.id.editUserInfo_tags_layout);
        noTagsImage = (ImageView)findViewById(R.id.editUserInfo_noTagsImage);
        // The empty-state picture is loaded once here rather than on each bind.
        ImageLoader.loadResourceRoundedImage(R.mipmap.mine_tags_empty, noTagsImage, 1);
        //标签配置
        tagsLayout.setmShowTagSelected(false);
        tagsLayout.setTagItemRightSep(8);
        tagsLayout.setTagItemBottomMargin(12);
        tagsLayout.setmTagItemTextSize(13);
        tagsLayout.setmTagItemHeight(29);

        // Text past the limit triggers the limit toast, and every change re-checks whether saving
        // is allowed.
        nameEdit.setmOnCountMaxListener(new CountMaxEditText.CountMaxListener() {
            @Override
            public void onTextTruncated(String truncateText) {
                ToastUtils.makeToast("最多12个字");
            }

            @Override
            public void onCountChanged(String currentText, int currentCount, int maxCount) {
                updateSaveButton();
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAvatarClick();
            }
        });

        tagEditBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTagEditor();
            }
        });
        // At this point the field is still empty, so the button starts disabled until a valid new
        // name is typed.
        updateSaveButton();
    }

    /**
     * 关闭软键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow()
                .getDecorView().getWindowToken(), 0);
    }

    private void initTitleBar() {
        hideKeyboard();
        //Save Button
        saveButton = new TextView(this);
        saveButton.setText(R.string.editUserInfo_save);
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("EditUserInfo", "保存用户信息...");
                saveName();
            }
        });
        // The save button sits on the right of the title bar.
        setTitleRightContent(saveButton);
    }

    /**
     * 设置保存按钮的状态
     */
    private void updateSaveButton() {
        if (UserManager.getInstance().getUserInfo() == null) return;
        String oriName = UserManager.getInstance().getUserInfo().name;
        String currentName = nameEdit.getText().toString();
        // The edit length is rounded up before the limit check, so a width of 12.5 counts as 13
        // and fails the 12 limit.
        int currentNameWidth = (int) Math.ceil(AndroidUtils.countEditLength(currentName));
        // A savable name is non-blank, non-empty, at most 12 wide and different from the stored
        // name; anything else disables the button.
        boolean isNameChanged = !DsxUtils.isBlankText(currentName) && currentName.length() > 0 && currentNameWidth <= 12;
        boolean hasChanged = isNameChanged && !currentName.equals(oriName);
        if (hasChanged) {
            saveButton.setTextColor(ContextCompat.getColor(this, R.color.editUserInfo_canSave));
            saveButton.setEnabled(true);
        } else {
            saveButton.setTextColor(ContextCompat.getColor(this, R.color.editUserInfo_canNotSave));
            saveButton.setEnabled(false);
        }
    }

    //Open tag Editor
    private void openTagEditor() {
        Log.v("EditUserInfo", "editTagAction...");
        AppNavigator.openEditUserTags(this);
    }

    /**
     * 头像点击事件
     */
    private void onAvatarClick() {
        Log.v("EditUserInfo", "avatarAction...");
        chooseImageFromAlbum();
    }

    /**
     * 从相册获取图片源
     */
    private void chooseImageFromAlbum() {
        Log.d("EditUserInfo", "chooseImageFromAlbum...");
        // Opens the album picker; the picked image comes back through onActivityResult.
        Crop.pickImage(this);//调用系统相册
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("EditUserInfo", "onActivityResult... " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns are dropped here before the request code is checked.
        if (resultCode != RESULT_OK) {
            return;
        }

        // A picked image goes on to cropping; a crop result is shown and uploaded.
        if (requestCode == PICK_PHOTO) {
            beginCrop(data.getData());//跳转到剪辑步骤
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);//展示剪辑结果
        }
    }

    /**
     * 剪辑图片
     */
    private void beginCrop(Uri source) {
        Log.d("EditUserInfo", "beginCrop...");
        // The crop is written to one fixed file in the cache directory, so each new crop replaces
        // the previous one.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped.jpg"));//新建destination
        Crop.of(source, destination).asSquare().start(this);//source为选择出来的图片,destination为新的存放截图文件
    }

    /**
     * 在头像上预览剪辑结果
     */
    private void handleCrop(int resultCode, Intent result) {
        Log.d("EditUserInfo", "handleCrop...");
        if (resultCode == RESULT_OK) {
            croppedUri = Crop.getOutput(result);
            Logger.log("EditUserInfo" , "albumUri is " + croppedUri);
            Logger.log("EditUserInfo", "path is" + croppedUri.getPath());
            // The crop is previewed on the avatar before the upload starts.
            ImageLoader.loadImageSkipCache(croppedUri.getPath(), avatarView);
            saveAvatar();
        } else if (resultCode == Crop.RESULT_ERROR) {
            Log.e("EditUserInfo", "Crop.RESULT_ERROR");
        }
    }

    /**
     * saveName
     */
    private void saveName() {
        hideKeyboard();//关闭软键盘
        // The progress dialog shown here is closed by dismissDialogs in onNameSaved.
        showToast2(R.string.save_ing);
        presenter.updateName(nameEdit.getText().toString());
    }

    /**
     * 保存用户图片头像
     */
    private void saveAvatar() {
        hideKeyboard();//关闭软键盘
        presenter.updateAvatar(croppedUri);
    }

    @Override
    public void onNameSaved(String newName) {
        Logger.log("EditUserInfo", "saveNameSuccess...");
        ToastUtils.makeToast(R.string.save_suc);
        dismissDialogs();
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // The cached user info is updated and stored again, and the save button is re-checked; the
        // typed name now equals the stored one, so the button turns disabled.
        userInfo.name = newName;
        UserManager.getInstance().setUserInfo(userInfo);
        updateSaveButton();
    }

    @Override
    public void onAvatarSaved(String newAvatar) {
        Logger.log("EditUserInfo", "saveAvatarSuccess...");
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // The stored avatar takes the value returned by the save; the avatar view already shows
        // the local crop.
        userInfo.avatar = newAvatar;
        UserManager.getInstance().setUserInfo(userInfo);
    }
}
