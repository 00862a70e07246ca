/*
 * Lets a signed-in user set a nickname and an avatar, then save both and move on to the tag list.
 * On creation it asks one presenter for a random nickname and another for a list of avatars. Their
 * callbacks fill the name field and preselect the first avatar. The avatar comes either from that
 * list (avatarUrl) or from a gallery image cropped square (croppedUri), and each new choice clears
 * the other. The Next buttons stay disabled until the name is valid and an avatar exists. On a
 * successful upload the callback stores the result, opens the tag list and closes the screen;
 * leaving by Back before that logs the user out.
 */
package com.obrodor.dsx.modules.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxModifyAvatarItem;
import com.obrodor.dsx.beans.DsxModifyNicknameListData;
import com.obrodor.dsx.beans.UserInfo;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.modules.login.profile.AvatarUploader;
import com.obrodor.dsx.modules.login.profile.NicknamePresenter;
import com.obrodor.dsx.modules.login.profile.RandomAvatarPresenter;
import com.obrodor.dsx.modules.mine.widget.AvatarPickerPopup;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.DsxUtils;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ToastUtils;
import com.obrodor.lib.widget.edittext.CountMaxEditText;
import com.obrodor.lib.widget.edittext.DeleteableCountMaxEditText;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.List;

public class DsxNameAndAvatarActivity extends BaseActivity implements RandomAvatarPresenter.AvatarListener, NicknamePresenter.NicknameListener,
        AvatarUploader.UploadListener {
    /**
     * Avatars offered in the picker popup. Stays null until onAvatarsLoaded runs, and is passed to
     * the popup as it is.
     */
    private List<DsxModifyAvatarItem> avatarItems;
    /**
     * Sends the name plus the cropped image or chosen URL, and reports success through onUploaded.
     */
    private AvatarUploader nameAvatarPresenter;
    private RandomAvatarPresenter randomNamePresenter;
    /**
     * Fetches a random nickname at start and again each time randomNameIcon is tapped; the result
     * arrives in onNicknameLoaded.
     */
    private NicknamePresenter avatarPresenter;
    private TextView titleView;
    private ImageView avatarView;
    private TextView tipView;
    private DeleteableCountMaxEditText nameEdit;
    /**
     * Both Next buttons share one click action. updateButtons shows the first while the keyboard
     * is up and the second otherwise, and always gives them the same enabled state.
     */
    private Button activeNextButton;
    private Button inactiveNextButton;
    private ImageView randomNameIcon;
    private boolean keyboardVisible = false;
    private AvatarPickerPopup avatarPicker;
    private RelativeLayout avatarBox;
    private Uri croppedUri;//剪裁后临时图片
    private String avatarUrl;//选择的头像地址
    /**
     * Set only in onUploaded; onBackPressed reads it to decide whether to log out.
     */
    private boolean saveSucceeded = false;
    /**
     * Last length-warning toast, kept so that a new truncation can cancel it instead of queueing
     * another one.
     */
    private Toast lengthToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each helper gets this activity as both context and listener, so results come back
        // through the interface methods at the end of the class.
        nameAvatarPresenter = new AvatarUploader(this, this);
        randomNamePresenter = new RandomAvatarPresenter(this, this);
        avatarPresenter = new NicknamePresenter(this, this);
        randomNamePresenter.loadRandomAvatars();
        avatarPresenter.loadNickname();
        setContentView(R.layout.activity_nameavatar);
        initViews();
        addKeyboardListener();
        // Must run after initViews because it writes into nameEdit and avatarView.
        fillUserInfo();
    }

    @Override
    public void onBackPressed() {
        // saveSucceeded turns true only in onUploaded, so any Back press before a successful save
        // takes this branch.
        if (!saveSucceeded) {
            //如果用户没有保存修改，退出后需要将账号清空
            UserManager.getInstance().logout();
        }
        super.onBackPressed();
    }

    /**
     * Shows what UserManager already holds, and returns early when there is no user info. The name
     * is copied only when hasName is true, while the stored avatar is always loaded, with the
     * default icon as placeholder.
     */
    private void fillUserInfo() {
        UserManager userManager = UserManager.getInstance();
        if (userManager.getUserInfo() == null) {
            return;
        }
        String name = userManager.getUserInfo().name;
        if (userManager.hasName()) {
            nameEdit.setText(name);
        }
        ImageLoader.loadImageWithPlaceholder(
                userManager.getUserInfo().avatar,
                R.mipmap.default_avatar_icon,
                avatarView
        );
    }

    @Override
    protected void onKeyboardShown(int height) {
        super.onKeyboardShown(height);
        Log.d("NameAvatar", "键盘弹起。。。");
        keyboardVisible = true;
        updateLayout();
        randomNameIcon.setVisibility(View.GONE);
    }

    @Override
    protected void onKeyboardHidden() {
        super.onKeyboardHidden();
        Log.d("NameAvatar", "键盘回收。。。");
        keyboardVisible = false;
        updateLayout();
        randomNameIcon.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        avatarPicker = new AvatarPickerPopup();
        titleView = findViewById(R.id.nameAvatar_title);
        avatarView = findViewById(R.id.nameAvatar_avatar);
        tipView = findViewById(R.id.nameAvatar_tip);
        nameEdit = findViewById(R.id.nameAvatar_name);
        activeNextButton = findViewById(R.id.nameAvatar_activedNextBtn);
        inactiveNextButton = findViewById(R.id.nameAvatar_unActivedNextBtn);
        avatarBox = findViewById(R.id.rl_avatar_box);
        randomNameIcon = findViewById(R.id.random_nickname_icon);
        randomNameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                avatarPresenter.loadNickname();
            }
        });
        // A truncation warns with a toast, and every count change re-runs updateButtons so that
        // the Next state follows each keystroke.
        nameEdit.setmOnCountMaxListener(new CountMaxEditText.CountMaxListener() {
            @Override
            public void onTextTruncated(String truncated) {
                if (lengthToast != null) {
                    lengthToast.cancel();
                }
                lengthToast = ToastUtils.makeToast(R.string.nameAndAvatar_nameLengthError);
            }

            @Override
            public void onCountChanged(String content, int start, int length) {
                updateButtons();
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup gets the current avatarUrl as the selected entry. Choosing a listed
                // image makes it the avatar and drops any cropped file, while the camera entry
                // starts the gallery-and-crop flow.
                avatarPicker.show(getSupportFragmentManager(), avatarItems, new AvatarPickerPopup.AvatarPickListener() {
                    @Override
                    public void onAvatarSelected(String picture) {
                        avatarUrl = picture;
                        ImageLoader.loadRemoteImageNoAnimate(avatarUrl, avatarView);
                        croppedUri = null;//如果点了网络图片 图片本地地址里面就清空了
                    }

                    @Override
                    public void onCameraClick() {
                        onAvatarClicked();
                    }

                }, avatarUrl);

            }
        });
        activeNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
        inactiveNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });

    }

    private void hideKeyboard(TextView edit) {
        InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        // Uses the decor view's window token, so it works whichever view has focus.
        manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    private void updateLayout() {
        // With the keyboard up it hides the title and sets fixed top margins: 46dp above the
        // avatar box and 60dp above the tip. Both views must sit in a LinearLayout, or these casts
        // fail. With the keyboard down only the title is shown again.
        if (keyboardVisible) {
            titleView.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) avatarBox.getLayoutParams();
            params.topMargin = AndroidUtils.dpToPx(this, 46.0F);
            avatarBox.setLayoutParams(params);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tipView.getLayoutParams();
            params2.topMargin = AndroidUtils.dpToPx(this, 60.0F);
            tipView.setLayoutParams(params2);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        // Always re-runs updateButtons so that the visible Next button matches the keyboard state.
        updateButtons();
    }

    private void updateButtons() {
        //判断名字是否合法
        String name = nameEdit.getText().toString();
        // The length from countEditLength is rounded up before the 12 limit is applied. For
        // example, 11.5 becomes 12 and passes, while 12.5 becomes 13 and fails.
        int count = (int) Math.ceil(AndroidUtils.countEditLength(name));
        // Whitespace-only text fails even though its length is above zero.
        boolean isNameLegal = !DsxUtils.isBlankText((CharSequence) name) && name.length() > 0 && count <= 12;
        //判断头像是否合法
        boolean isAvatarLegal = croppedUri != null || avatarUrl != null;

        Log.v("NameAvatar", "isNameLegal is " + isNameLegal + ",isAvatarLegal is " + isAvatarLegal);
        // Visibility depends only on the keyboard, and the enabled state depends only on validity.
        if (keyboardVisible) {
            activeNextButton.setVisibility(View.VISIBLE);
            inactiveNextButton.setVisibility(View.GONE);
        } else {
            activeNextButton.setVisibility(View.GONE);
            inactiveNextButton.setVisibility(View.VISIBLE);
        }
        if (isNameLegal && isAvatarLegal) {
            activeNextButton.setEnabled(true);
            inactiveNextButton.setEnabled(true);
        } else {
            activeNextButton.setEnabled(false);
            inactiveNextButton.setEnabled(false);
        }
    }

    private void onNextClicked() {
        Log.v("NameAvatar", "nextBtnAction...");
        hideKeyboard(nameEdit);
        showToast2(R.string.save_ing);
        // Passes both avatar sources as they stand, together with the raw field text; success
        // returns through onUploaded.
        nameAvatarPresenter.uploadAvatar(nameEdit.getText().toString(), croppedUri, avatarUrl);
    }

    private Uri tempUri = Uri.parse("file:///sdcard/temp.jpg");

    private void onAvatarClicked() {
        Log.v("NameAvatar", "avatarAction...");
        chooseImageFromAlbum();
    }

    /**
     * Opens the gallery picker through the Crop library; the choice comes back to onActivityResult
     * with Crop.REQUEST_PICK.
     */
    private void chooseImageFromAlbum() {
        Log.d("NameAvatar", "chooseImageFromAlbum...");
        //打开相册
        Crop.pickImage(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("NameAvatar", "onActivityResult... " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. A picked image goes to beginCrop, and the crop result
        // then returns here with REQUEST_CROP, so picking and cropping take two rounds through
        // this method.
        if (resultCode == RESULT_OK) {
            if (requestCode == Crop.REQUEST_PICK) {
                beginCrop(data.getData());
            } else if (requestCode == Crop.REQUEST_CROP) {
                handleCrop(resultCode, data);
            }

        }
    }

    private void beginCrop(Uri source) {
        Log.d("NameAvatar", "beginCrop...");
        // Every crop writes to the same cache file, so a new crop replaces the previous one at an
        // unchanged path.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped.jpg"));
        Crop.of(source, destination)
                .asSquare()
                .start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        Log.d("NameAvatar", "handleCrop...");
        if (resultCode == RESULT_OK) {
            // Reads the output Uri from the result intent and shows the file by its path with the
            // skip-cache loader.
            croppedUri = Crop.getOutput(result);
            Logger.d("NameAvatar", "albumUri is " + croppedUri);
            Logger.d("NameAvatar", "path is" + croppedUri.getPath());
            ImageLoader.loadImageSkipCache(croppedUri.getPath(), avatarView);
            // A cropped image replaces any listed avatar, the same way picking from the list
            // clears croppedUri.
            avatarUrl = null;
            updateButtons();
        } else if (resultCode == Crop.RESULT_ERROR) {
            Log.e("NameAvatar", "Crop.RESULT_ERROR");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 123, a granted first permission reopens the gallery; any other outcome
        // only shows a toast.
        if (requestCode == 123) {
            // an interrupted request delivers an empty result array
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chooseImageFromAlbum();
            } else {
                ToastUtils.makeToast("不允许将无法从相册选择照片");

            }
        }
    }

    @Override
    public void onUploaded(final String avatar, String name) {
        // Marks the save as done first, so onBackPressed no longer logs out. It then writes the
        // avatar and name into the cached user info and stores it back.
        saveSucceeded = true;
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        userInfo.avatar = avatar;
        userInfo.name = name;
        UserManager.getInstance().setUserInfo(userInfo);
        dismissDialogs();
        // traceId is inherited; the analytics event is logged only when it equals 2.
        if (traceId == 2) {
            AnalyticsManager.logEvent("5-3");
        }
        // Opens the tag list and finishes this screen, so it is removed from the back stack.
        AppNavigator.openTagList(this);
        finish();
    }


    @Override
    public void onAvatarsLoaded(List<DsxModifyAvatarItem> avatars) {
        this.avatarItems = avatars;
        // The list is stored even when it is null. A null or empty list leaves avatarUrl
        // unchanged; otherwise the first entry becomes the default avatar, which makes the avatar
        // check in updateButtons pass.
        if (avatarItems != null && avatarItems.size() > 0) {
            avatarUrl = avatars.get(0).content;
            ImageLoader.loadRemoteImageNoAnimate(avatarUrl, avatarView);
            updateButtons();
        }
    }

    @Override
    public void onNicknameLoaded(DsxModifyNicknameListData nickname) {
        // A null result keeps the current text. Otherwise the random name replaces whatever the
        // field holds, including a name from fillUserInfo or one the user typed.
        if (nickname != null) {
            nameEdit.setText(nickname.rand_name);
            updateButtons();
        }
    }
}
