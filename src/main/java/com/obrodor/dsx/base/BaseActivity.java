/*
 * Base class for the app's activities. It sends Volley requests through the application's two
 * queues with tags and cancels this activity's cacheable requests on destroy. It styles the status
 * bar and keeps the activity in ActivityStack between onCreate and onDestroy. It binds the
 * title-bar back button on setContentView and lets Back close an open sheet first. Dialogs show
 * only while created is true, and after addKeyboardListener it reports keyboard show and hide from
 * changes in the visible window height.
 */
package com.obrodor.dsx.base;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.obrodor.dsx.DsxApp;
import com.obrodor.dsx.R;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.ActivityStack;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.widget.ActionSheet;
import com.obrodor.lib.Logger;
import com.obrodor.lib.model.BaseResponse;
import com.obrodor.lib.model.Cacheable;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ToastUtils;
import com.obrodor.lib.widget2.ProgressDialog;
import com.obrodor.lib.widget2.SlideFragment;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the activity.
     */
    protected Handler handler = new Handler();
    private final String tag = BaseActivity.class.getSimpleName();
    /**
     * Read from the "trace" intent extra in onCreate and onNewIntent; 0 when the extra is absent.
     */
    public int traceId;
    private ProgressDialog loadingDialog;
    private ProgressDialog messageDialog;
    /**
     * True between onCreate and onDestroy; the dialog and message methods do nothing outside that
     * window.
     */
    private boolean created;
    /**
     * Compares the visible window height across layout passes: the first pass only records it, and
     * a change of more than 60 dp counts as the keyboard. Example: with a 180 px threshold, a drop
     * from 1800 to 1000 px calls onKeyboardShown(800), and a later rise of more than 180 px calls
     * onKeyboardHidden.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // Computed lazily on the first height change, since dpToPx needs the activity.
        private int threshold;
        private int lastHeight;
        private View decorView;

        @Override
        public void onGlobalLayout() {
            decorView = getWindow().getDecorView();

            Rect r = new Rect();
            // 当前页面Window中显示区域(去除状态栏等)
            decorView.getWindowVisibleDisplayFrame(r);

            int height = r.height();
            if(lastHeight == 0){
                lastHeight = height;
                return;
            }
            if(lastHeight == height){
                return;
            }
            if(threshold == 0){
                threshold = AndroidUtils.dpToPx(BaseActivity.this ,60);
            }
            // Changes within the threshold leave lastHeight alone, so several small shifts are
            // measured from the same baseline.
            if(lastHeight - height > threshold){
                onKeyboardShown(lastHeight - height);
                lastHeight = height;
            }else if(height - lastHeight > threshold){
                onKeyboardHidden();
                lastHeight = height;
            }
        }
    };
    private boolean layoutListenerAdded = false;


    public void addRequest(Request<?> request) {
        if (request == null) {
            return;
        }
        RequestQueue requestQueue = ((DsxApp) getApplication()).getRequestQueue();
        // Tagged with this activity's toString so onDestroy can match it.
        request.setTag(toString());
        requestQueue.add(request);
    }

    /**
     * Uses the secondary queue. A null or empty tag is not set, and cancelRequests ignores such
     * tags, so that request cannot be cancelled through it.
     */
    public void addRequestWithTag(Request<?> request, final String tag) {
        if (request == null) {
            return;
        }
        RequestQueue requestQueue = ((DsxApp) getApplication()).getSecondaryQueue();
        if (!AndroidUtils.isEmptyOrNull(tag)) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }

    /**
     * Cancels only secondary-queue requests whose tag equals the given one; the main queue is
     * untouched.
     */
    public void cancelRequests(final String tag){
        if(AndroidUtils.isEmptyOrNull(tag)){
            return;
        }
        RequestQueue requestQueue = ((DsxApp) getApplication()).getSecondaryQueue();
        if(requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return tag.equals(request.getTag());
                }
            });
        }
    }

    /**
     * On API 23 and above, the status bar is white with dark icons and the layout extends under
     * it. On API 21 and 22, where light status-bar icons are unavailable, it is black. Below API
     * 21 nothing changes.
     */
    protected void applyStatusBarStyle(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                //needs to api 23++
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(0xFFFFFFFF);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }else {
                window.setStatusBarColor(0xFF000000);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        traceId = getIntent().getIntExtra("trace", 0);
        created = true;
        applyStatusBarStyle();
        // Pushed here and popped in onDestroy, so ActivityStack holds each activity between those
        // two calls.
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        traceId = intent.getIntExtra("trace", 0);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Logger.log(tag, "onPostCreate");
        // Runs after onCreate has set the content view, so the root child can be found.
        setRootFocusHighlight();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only the resource-id overload binds the back button; other setContentView overloads do
        // not.
        bindBackButton();
    }

    /**
     * Looks up the shared title-bar back view; layouts without it are skipped.
     */
    protected void bindBackButton(){
        View backButton = findViewById(R.id.dsx_title_back);
        if(backButton != null){
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClicked();
                }
            });
        }
    }

    protected final void setTitleContent(View contentView){
        RelativeLayout titleContent = (RelativeLayout) findViewById(R.id.dsx_title_real_content);
        if(titleContent != null){
            titleContent.removeAllViews();
            titleContent.addView(contentView);
        }
    }

    protected final void setTitleRightContent(View contentView){
        RelativeLayout titleContent = (RelativeLayout) findViewById(R.id.dsx_title_right_content);
        if(titleContent != null){
            // Passing null just clears the right-hand title area.
            if(contentView == null){
                titleContent.removeAllViews();
            }else{
                titleContent.removeAllViews();
                titleContent.addView(contentView);
            }
        }
    }

    /**
     * Subclasses override this to change what the title back button does without touching the
     * system back key.
     */
    protected void onBackClicked(){
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().pop(this);
        created = false;
        // Cancels only requests tagged by this activity that are Cacheable and report shouldCache;
        // other requests on the main queue keep running after destroy.
        RequestQueue requestQueue = ((DsxApp) getApplication()).getRequestQueue();
        if(requestQueue != null) {
            final String tag = toString();
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    if(request == null){
                        return false;
                    }
                    return request.getTag() != null && request.getTag().equals(tag) && (request instanceof Cacheable && ((Cacheable)request).shouldCache());
                }
            });
        }

        // Paired with addKeyboardListener; the flag prevents removing a listener that was never
        // added.
        if(layoutListenerAdded) {
            findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListenerAdded = false;
        }
    }

    @Override
    public void onBackPressed() {
        // An open sheet is closed first, then subclasses may intercept, and only then does normal
        // back handling run.
        if(dismissTopOverlay()){
            return;
        }
        if(shouldInterceptBack()){
            return;
        }
        super.onBackPressed();
    }

    protected boolean shouldInterceptBack(){
        return false;
    }

    /**
     * Walks the back stack from the top down and closes the topmost entry whose name starts with
     * one of the two sheet prefixes. The fragment is found by the entry name, so a sheet's
     * fragment tag must equal its back-stack name.
     */
    protected boolean dismissTopOverlay(){
        FragmentManager fm = getSupportFragmentManager();
        for (int i = fm.getBackStackEntryCount()-1; i >=0 ; --i) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
            if(!TextUtils.isEmpty(entry.getName()) && entry.getName().startsWith("DsxActionSheetStack")){
                ((ActionSheet)fm.findFragmentByTag(entry.getName())).hideSheet();
                return true;
            }else if(!TextUtils.isEmpty(entry.getName()) && entry.getName().startsWith("SlideSheetStack")){
                ((SlideFragment)fm.findFragmentByTag(entry.getName())).slideOut();
                return true;
            }
        }
        return false;
    }

    public void handleApiError(BaseResponse response){
        if(response == null){
            return;
        }
        Logger.log(tag, "error_no:" + response.code +"message:" + response.message);
        ToastUtils.makeToast(response.message);
        // Codes 4000 and 4001 log the user out and open login after the toast; other codes only
        // show the message.
        switch (response.code) {
            case 4000:
            case 4001:
                UserManager.getInstance().logout();
                AppNavigator.openLogin(this);
                break;
        }
    }

    public void handleNetworkError(VolleyError volleyError){
        Logger.log(volleyError);
        ToastUtils.makeToast(R.string.dsx_net_err);
    }


    public void showLoading2(){
        Logger.log("isshowing: " + created);
        if (!created) {
            return;
        }
        // One dialog is reused; if it is already showing it is left as is, keeping its earlier
        // cancelable setting.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        else if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.show();
    }


    /**
     *
     * @param cancelable 是否可以被关闭
     */
    public void showLoadingCancelable(boolean cancelable) {
        Logger.log("isshowing: " + created);
        if (!created) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        else if (loadingDialog.isShowing()) {
            // Dismissed and shown again so the new cancelable setting takes effect.
            loadingDialog.dismiss();
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    /**
     * Each dismiss has its own try, so a failure on the first dialog does not stop the second.
     */
    public void dismissDialogs() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            // no action
        }
        try {
            if (messageDialog != null) {
                messageDialog.dismiss();
            }
        } catch (Exception e) {
            // no action
        }

    }

    public void showToast2(int res) {
        if (!created) {
            return;
        }
        // Despite its name, this shows the text in the message dialog, not a toast.
        showMessage(getString(res));
    }

    public void showMessage(final String msg) {
        if (!created) {
            return;
        }
        // The message dialog is separate from the loading dialog, so both can be open at once.
        if (messageDialog == null) {
            messageDialog = new ProgressDialog(this);
        }
        if (messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        messageDialog.setMessage(msg);
        messageDialog.show();
    }


    protected void onKeyboardShown(int keyboardHeight){
        Logger.log(tag, "onShowKeyboard keyboardHeight:" + keyboardHeight);
    }

    protected void onKeyboardHidden(){
        Logger.log(tag, "onHideKeyboard");
        // Moves focus to the content view, taking it away from the field that held it while
        // typing.
        findViewById(android.R.id.content).requestFocusFromTouch();
    }

    /**
     * 注册软键盘显示/隐藏监听，onDestroy 中会自动移除。
     */
    protected void addKeyboardListener(){
        // Keeps the same listener from being registered twice.
        if(layoutListenerAdded){
            return;
        }
        findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        layoutListenerAdded = true;
    }

    private void setRootFocusHighlight(){
        // From API 26, the content root becomes focusable with its default focus highlight off, so
        // focus on it draws no highlight.
        if(Build.VERSION.SDK_INT >= 26){
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            View root = content.getChildAt(0);
            if(root != null){
                Logger.log(tag, "setRootViewDefaultFocusHighlight");
                root.setFocusable(true);
                root.setFocusableInTouchMode(true);
                root.setDefaultFocusHighlightEnabled(false);
            }
        }
    }

}
