/*
 * Web-based trial screen that builds its page address from the configured environment, an action
 * path, the login token and the device, and reacts to requests from the page. When it is started
 * with a file from another app, TrialFileParser reads the file, onDataParsed loads the experience
 * page, and onPageFinished2 runs the stored AssignmentRunnable to pass the parsed text to
 * JavaScript. Picker, crop and OCR results come back through onActivityResult. A login broadcast
 * reloads the page so the new token is used.
 */
package com.obrodor.dsx.modules.trial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.webkit.WebView;

import com.obrodor.dsx.modules.hybrid.DsxHybridActivity;
import com.obrodor.dsx.modules.trial.data.TrialFileParser;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.ActivityRouter;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.lib.AppConfig;
import com.obrodor.lib.BaseBroadCastReceiver;
import com.obrodor.lib.Logger;
import com.obrodor.lib.model.TokenStore;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.DeviceId;
import com.obrodor.lib.util.PrefsUtils;
import com.zhihu.matisse.Matisse;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DsxTrialActivity extends DsxHybridActivity implements TrialFileParser.ParseCallback {

    /**
     * Indexed by AppConfig.environment, so the order must match its values.
     */
    private static final String[] SERVER_URLS = new String[]{
            "https://h5.example",
            "https://h5.testing.example",
            "http://192.168.4.3:8087"
    };

    /**
     * Maps trial_action to a page path; actions 3 and 4 share a page, and action 4 also sends a
     * delivery id.
     */
    private static final SparseArray<String> ACTION_PATHS = new SparseArray<>();

    static {
        ACTION_PATHS.put(1, "jdJobs");
        ACTION_PATHS.put(2, "cvExperience");
        ACTION_PATHS.put(3, "deliveryResult");
        ACTION_PATHS.put(4, "deliveryResult");
    }

    private TrialFileParser presenter;

    /**
     * Set by onDataParsed and run once by onPageFinished2 after the new page loads.
     */
    private Runnable pendingAction;

    private BroadcastReceiver loginReceiver = new BaseBroadCastReceiver() {
        @Override
        protected void onReceiveAction(Context context, String action, Intent intent) {
            if ("com.obrodor.dsx.LOGIN_SUCCESS".equals(action)) {
                reloadPage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the early exits below, so onDestroy can always unregister it.
        registerLoginReceiver();
        presenter = new TrialFileParser(this, this);

        if (!UserManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }

        // Intents without data open the page normally. A file intent is only handled once the
        // dsx_trial_jd_finished flag is set; otherwise the activity closes.
        if (initTitleView()) {
            if (!PrefsUtils.getBoolean("dsx_trial_jd_finished", false)) {
                finish();
            } else {
                handleOpenFileIntent(getIntent());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLoginReceiver();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets initTitleView and later reloads read the new one; here an
        // unfinished trial just ignores the file instead of closing.
        setIntent(intent);
        if (initTitleView()) {
            if (!PrefsUtils.getBoolean("dsx_trial_jd_finished", false)) {
                return;
            }
            handleOpenFileIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. 30101 returns picked images, which go to the crop tip
        // until dsx_crop_jd_tip is set and to preview after that; 30106 returns OCR text for the
        // page; 30107 returns cropped paths for preview.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 30101) {
            List<String> pathList = Matisse.obtainPathResult(data);
            if (pathList != null && pathList.size() > 0) {
                Logger.verbose("DsxHybridActivity", "pathList=" + pathList.toString());
                if (PrefsUtils.getBoolean("dsx_crop_jd_tip", false)) {
                    AppNavigator.openPreview(this, new ArrayList<String>(pathList));
                } else {
                    AppNavigator.openCropTip(this, new ArrayList<String>(pathList));
                }
            }
        } else if (requestCode == 30106) {
            if (data != null) {
                String text = data.getStringExtra("crop_ocr_jd_result");
                Logger.verbose("ocr", "ocr jd result:" + text);
                callJavascript("assignmentJd", new String[]{text});
            }
        } else if (requestCode == 30107 && data != null) {
            AppNavigator.openPreview(this, (ArrayList) data.getSerializableExtra("crop_path_list"));
        }
    }

    @Override
    protected String getHybridUrl(Intent intent) {
        // A missing trial_action means 1. For example, action 4 gives the deliveryResult path plus
        // a delivery_id parameter. The token is read on each call, so a reload after login picks
        // up the new one.
        int trialAction = intent.getIntExtra("trial_action", 1);

        String token = TokenStore.getToken();
        String url = SERVER_URLS[AppConfig.environment] + "/" + ACTION_PATHS.get(trialAction) + "?token=" + token
                + "&from=app&platform=android&device=" + URLEncoder.encode(Build.MODEL + ";" + DeviceId.getDeviceId());
        if (trialAction == 4) {
            url += "&delivery_id=" + intent.getStringExtra("delivery_id");
        }
        return url;
    }

    /**
     * 按 open_type 处理打开参数
     */
    @Override
    protected boolean handleOpenBundle(Bundle bundle) {
        // A non-numeric open_type is ignored, and every path returns true. Types 100 and 101 do
        // nothing, and 11 routes but keeps this screen open. Type 3 with code 7 broadcasts the
        // calculation result and stays; code 5 first marks the trial JD step finished. Other codes
        // and other types route and then close.
        String openType = bundle.getString("open_type");
        if (AndroidUtils.isNumeric(openType)) {
            int type = Integer.valueOf(openType);
            switch (type) {
                case 100:
                case 101:
                    break;

                case 11:
                    ActivityRouter.routeByOpenType(this, bundle);
                    break;

                case 3:
                    String code = bundle.getString("code");
                    if ("7".equals(code)) {
                        Intent intent = new Intent("com.obrodor.dsx.TRIAL_CALCULATE_SUCCESS");
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                    } else {
                        if ("5".equals(code)) {
                            PrefsUtils.putBoolean("dsx_trial_jd_finished", true);
                        }
                        ActivityRouter.routeByOpenType(this, bundle);
                        finish();
                    }
                    break;

                default:
                    ActivityRouter.routeByOpenType(this, bundle);
                    finish();
                    break;
            }
        }

        return true;
    }

    @Override
    public void onPageFinished2(WebView view, String url) {
        super.onPageFinished2(view, url);

        // Clearing the web history keeps back navigation from returning to earlier pages in this
        // WebView; the pending assignment runs once and is then dropped.
        view.clearHistory();
        if (pendingAction != null) {
            runOnUiThread(pendingAction);
            pendingAction = null;
        }
        presenter.dismissLoading();
    }

    /**
     * 是否从系统分享而来
     */
    private boolean initTitleView() {
        // Returns whether the intent carries data, which is how a file opened from another app is
        // recognised.
        Intent intent = getIntent();
        Logger.verbose("DsxHybridActivity checkIsFromOpenFile intent: " + intent);
        return intent.getData() != null;
    }

    private void handleOpenFileIntent(Intent intent) {
        Uri data = intent.getData();
        String mime = intent.getType();
        Logger.verbose("DsxHybridActivity", "data: " + data.toString());
        Logger.verbose("DsxHybridActivity", "mime type: " + mime);
        // Only a present URI is handed to the parser, which calls onDataParsed when it is done.
        if (data != null) {
            presenter.parseFile(data);
        }
    }

    @Override
    public void onDataParsed(String data, String fileName) {
        Intent intent = getIntent();
        // Switching the stored intent to action 2 makes later reloads open the experience page as
        // well.
        intent.putExtra("trial_action", 2);
        String url = getHybridUrl(intent);
        pendingAction = new AssignmentRunnable(data, fileName);
        if (getWebView() != null) {getWebView().loadUrl(url);}
    }

    private class AssignmentRunnable implements Runnable {
        String cvFile;
        String source;

        AssignmentRunnable(String data, String fileName) {
            cvFile = data;
            source = fileName;
        }

        @Override
        public void run() {
            // Passes the parsed file content and its file name to the page's assignmentCv
            // function.
            callJavascript("assignmentCv", cvFile, source);
        }
    }

    private void registerLoginReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.obrodor.dsx.LOGIN_SUCCESS");
        registerReceiver(loginReceiver, intent);
    }

    private void unregisterLoginReceiver() {
        unregisterReceiver(loginReceiver);
    }

    /**
     * Rebuilt from the current intent, so the new login token is included.
     */
    private void reloadPage() {
        if (getWebView() != null) {
            getWebView().loadUrl(getHybridUrl(getIntent()));
        }
    }
}
