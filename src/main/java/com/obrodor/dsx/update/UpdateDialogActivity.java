/*
 * Shows an update prompt in a dialog-sized activity, using data from AppUpdateManager, and
 * finishes at once if that data is absent or has no version. The user can open the app-store page,
 * offered only if some app can handle it, or download the APK into internal files storage.
 * Download callbacks drive the progress bar and percentage. On completion, the layout switches to
 * an install button and the installer is launched through a FileProvider URI. update_model 1
 * blocks back and outside-touch dismissal; 2 lets the market button close the dialog.
 */
package com.obrodor.dsx.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.obrodor.dsx.R;
import com.obrodor.dsx.api.ApiUrls;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxUpdateData;
import com.obrodor.dsx.session.AppUpdateManager;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class UpdateDialogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Click and download handlers use this without checks; they are only wired after onCreate
     * confirms it is present and has a version.
     */
    private DsxUpdateData updateData;
    private Intent marketIntent;
    private View buttonLayout;
    private View progressLayout;
    private ProgressBar progressBar;
    private TextView percentView;
    private View finishInstallButton;
    /**
     * Reset to 0 at each download start; progress redraws only when the computed percent differs
     * from this value.
     */
    private int lastPercent = 0;

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);

        setContentView(R.layout.dialog_activity_update);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is the screen width minus 80dp converted to pixels. E.g. a 1080px screen at
        // density 3 gives 1080 - 240 = 840px.
        params.width = ScreenUtil.getScreenWidth() - AndroidUtils.dpToPx(this, 80.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        updateData = AppUpdateManager.getInstance().getUpdateData();
        if (updateData == null || TextUtils.isEmpty(updateData.version)) {
            finish();
            return;
        }

        // Built before the views are bound because the market button's visibility depends on
        // whether this intent resolves.
        marketIntent = buildMarketIntent();

        if (updateData != null && updateData.update_model == 1) {
            setFinishOnTouchOutside(false);
        } else {
            setFinishOnTouchOutside(true);
        }

        // 绑定事件
        TextView titleView = ((TextView) findViewById(R.id.update_title));
        TextView contentView = ((TextView) findViewById(R.id.update_content));

        titleView.setText(updateData.title);
        contentView.setText(updateData.content);
        View marketButton = findViewById(R.id.update_go_market);
        View verticalDivider = findViewById(R.id.vertical_divider);

        // 如果本机没有应用市场应用的话，不显示去应用市场的按钮
        if (marketIntent.resolveActivity(getPackageManager()) == null) {
            marketButton.setVisibility(View.GONE);
            verticalDivider.setVisibility(View.GONE);
        } else {
            marketButton.setOnClickListener(this);
        }

        findViewById(R.id.update_do_now).setOnClickListener(this);

        buttonLayout = findViewById(R.id.update_btn_layout);
        progressLayout = findViewById(R.id.update_progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.update_progress);
        percentView = (TextView) findViewById(R.id.update_percent);
        finishInstallButton = findViewById(R.id.finish_install_btn);
        finishInstallButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        if (updateData != null && updateData.update_model == 1) {
            // 强制更新时不允许用户取消更新
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_go_market:
                openMarket();
                break;
            case R.id.update_do_now:
                startDownload();
                break;
            case R.id.finish_install_btn:
                installApk();
                break;
        }
    }

    private void showInstallButton() {
        buttonLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        finishInstallButton.setVisibility(View.VISIBLE);
    }

    private void startDownload() {
        buttonLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        lastPercent = 0;
        // The APK comes from a fixed endpoint under ApiUrls.appUrl and is saved at getApkPath(),
        // so downloads of the same version target the same file.
        final String url = ApiUrls.appUrl + "tool/downloadApk";
        String apkPath = getApkPath();
        // setup must run before getImpl; passing the application context keeps the downloader from
        // holding this activity.
        FileDownloader.setup(this.getApplicationContext());
        FileDownloader.getImpl().create(url)
                .setPath(apkPath)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // 这里解决不了无法针对总长度的Progress
                        Logger.debug("FileDownloader pending totalBytes: " + totalBytes);
                        // The percent uses the server-reported size, not totalBytes. E.g.
                        // 5,000,000 of 20,000,000 bytes gives 500,000,000 / 20,000,000 = 25. The
                        // long cast keeps soFarBytes * 100 from overflowing int beyond about 21
                        // MB, and a size of 0 shows 0.
                        int progress = updateData.size > 0 ? (int) ((long) soFarBytes * 100 / updateData.size) : 0;
                        progressBar.setProgress(progress);
                        percentView.setText(progress + "%");
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Logger.debug("FileDownloader progress: soFarBytes/totalBytes: " + soFarBytes + "/" + updateData.size);
                        int progress = updateData.size > 0 ? (int) ((long) soFarBytes * 100 / updateData.size) : 0;
                        if (progress != lastPercent) {
                            progressBar.setProgress(progress);
                            percentView.setText(progress + "%");
                        }
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Logger.debug("FileDownloader completed");
                        // Forces 100% whatever was last computed, then leaves the install button
                        // as the only control, which relaunches the installer if it is dismissed.
                        progressBar.setProgress(100);
                        percentView.setText("100%");
                        showInstallButton();
                        installApk();
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Logger.debug("FileDownloader paused");
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        Logger.debug("FileDownloader error");
                        // On failure the original buttons return, so the download or market option
                        // can be chosen again.
                        progressLayout.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        Logger.debug("FileDownloader warn");
                    }
                }).start();
    }

    private void openMarket() {
        if (marketIntent != null) {
            startActivity(marketIntent);
        }
        // An optional update (2) closes the dialog; a forced one (1) keeps it up.
        if (updateData.update_model == 2) {
            finish();
        }
    }

    /**
     * Points at the market details page for this app's own package; onCreate checks whether any
     * app resolves it.
     */
    private Intent buildMarketIntent() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Installs through a content URI from the "<package>.fileprovider" authority with read
     * permission granted, because the APK sits in private files storage that the installer cannot
     * open by path.
     */
    private void installApk() {
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(getApkPath()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private String getApkPath() {
        // E.g. version "2.3.0" gives <filesDir>/dashixiong_2.3.0.apk. Download and install both
        // call this, so they agree on the file.
        return getFilesDir().getAbsolutePath() + File.separator + "dashixiong_" + updateData.version + ".apk";
    }
}
