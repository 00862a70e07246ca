/*
 * Shows the about screen: the installed version, whether an update is waiting, and rows for the
 * user agreement, a WeChat mini program and the update dialog. onCreate copies the update flag
 * from AppUpdateManager into hasNewVersion. initViews then binds the views, lets
 * updateVersionState pick which version views to show, and wires click handlers that read the same
 * flag. A long press on the QR code image asks for storage permission. Once permission is granted,
 * it decodes the bundled drawable and passes it to saveBitmap, which writes a PNG to external
 * storage and registers it with the media store.
 */
package com.obrodor.dsx.modules.mine.set;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.session.AppUpdateManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.permission.PermissionUtils;
import com.obrodor.lib.AppConfig;
import com.obrodor.lib.util.AppVersion;
import com.obrodor.lib.util.ToastUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 关于大实习
 */
public class MineSetAbout extends BaseActivity {
    private TextView versionText;
    private TextView newVersionText;
    private TextView versionDescText;
    private ImageView qrCodeImage;
    private ImageView newVersionImage;
    private RelativeLayout updateVersionLayout;
    private RelativeLayout userAgreementLayout;
    private RelativeLayout smallProgramLayout;
    /**
     * Defaults to true, but onCreate overwrites it before initViews or any click handler reads it.
     */
    private Boolean hasNewVersion = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_set_about);
        // This must run before initViews, because updateVersionState and the update
        // row's click handler both read hasNewVersion.
        hasNewVersion = AppUpdateManager.getInstance().hasUpdate();
        initViews();
    }

    /**
     * 初始化界面监听
     */
    private void initViews() {
        versionText = (TextView) findViewById(R.id.tv_version);
        newVersionImage = (ImageView) findViewById(R.id.img_new_img);
        newVersionText = (TextView) findViewById(R.id.tv_new_version);

        qrCodeImage = (ImageView) findViewById(R.id.img_qy_code);
        userAgreementLayout = (RelativeLayout) findViewById(R.id.rl_user_agreement);
        versionDescText = (TextView) findViewById(R.id.tv_version_des);
        smallProgramLayout = (RelativeLayout) findViewById(R.id.rl_small_program);
        updateVersionLayout = (RelativeLayout) findViewById(R.id.rl_update_version);
        updateVersionState();

        qrCodeImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Decoding and saving happen only inside onGranted; no denial branch is given, so
                // a refusal writes nothing.
                PermissionUtils.requestStoragePermission(MineSetAbout.this, new PermissionUtils.PermissionCallback() {

                    @Override
                    public void onGranted() {
                        Bitmap bitmap = BitmapFactory.decodeResource
                                (MineSetAbout.this.getResources(), R.drawable.qy_code_wechat);
                        saveBitmap(MineSetAbout.this, bitmap);
                    }
                });
                // Returning true consumes the long press, so no ordinary click is also delivered
                // for it.
                return true;
            }
        });

        userAgreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openLoginAgreement(MineSetAbout.this);
            }
        });

        smallProgramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String APP_ID = "YOUR_WECHAT_APP_ID";
                // The debug build flag only switches the app ID used to create the WeChat API; the
                // mini program named in the request stays the same in both builds.
                if (AppConfig.debug) {
                    APP_ID = "YOUR_DEBUG_WECHAT_APP_ID";
                }
                IWXAPI api = WXAPIFactory.createWXAPI(MineSetAbout.this, APP_ID);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID";
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                api.sendReq(req);
            }
        });

        // getString fills the installed version name into the R.string.version template, and the
        // result is passed to String.format with no arguments.
        versionDescText.setText(String.format(String.valueOf(
                getResources().getString(R.string.version, AppVersion.getVersionName(this)))));
        updateVersionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no update exists, tapping the row does nothing.
                if (hasNewVersion) {
                    AppNavigator.openUpdateDialog(MineSetAbout.this);
                }
            }
        });
    }

    /**
     * 显示新版本红点情况
     */
    private void updateVersionState() {
        if (hasNewVersion) {
            // 清除角标状态
            AppUpdateManager.getInstance().markBadgeShown();
            // getUpdateData is read only in this branch, where hasUpdate reported true in
            // onCreate.
            String version = AppUpdateManager.getInstance().getUpdateData().version;
            newVersionText.setText(version);
            newVersionText.setVisibility(View.VISIBLE);
            newVersionImage.setVisibility(View.VISIBLE);
            // The plain version text and the new-version text-plus-dot pair are exclusive: each
            // branch shows one side and hides the other.
            versionText.setVisibility(View.GONE);
        } else {
            versionText.setVisibility(View.VISIBLE);
            newVersionImage.setVisibility(View.GONE);
            newVersionText.setVisibility(View.GONE);

        }

    }

    /**
     * 保存二维码到指定文件
     */
    private void saveBitmap(Context context, Bitmap bitmap) {
        // Images go into a folder named dashixiong at the external storage root; mkdir creates
        // only that one level, and its result is not checked.
        File path = new File(Environment.getExternalStorageDirectory(),
                "dashixiong");
        if (!path.exists()) {
            path.mkdir();
        }
        // png格式的文件名
        String filename = System.currentTimeMillis() + ".png";
        // The name comes from the current time in milliseconds, so saves made in different
        // milliseconds get distinct files.
        File file = new File(path, filename);
        FileOutputStream fos = null;

        try {

            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the written file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            //bitmap.compress(format, quality, stream)的作用是把位图的压缩信息写入到一个指定的输出流中
            //参数：format为压缩的格式， quality为压缩的质量，0-100， stream为输出流

            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            ToastUtils.makeToast("保存失败");
            e.printStackTrace();
        } catch (IOException e) {
            ToastUtils.makeToast("保存失败");
            e.printStackTrace();
            // Only the IOException path returns early; after a FileNotFoundException the method
            // still goes on to the media-store step below.
            return;
        } finally {
            // Runs on every path where the stream was opened, including when compress or flush
            // throws, so the file handle is released.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }

        try {
            // Copies the saved file into the system image collection with the file name as its
            // title; a FileNotFoundException here shows the failure toast instead of the success
            // one.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), filename, null);
            ToastUtils.makeToast("保存成功");
        } catch (FileNotFoundException e) {
            ToastUtils.makeToast("保存失败");
        }
        // Sent whether or not the insert succeeded, asking the media scanner to index the PNG at
        // its own path.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
    }

}
