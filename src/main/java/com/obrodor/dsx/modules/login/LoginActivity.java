/*
 * Drives phone-number login by SMS or voice code, with an image captcha step and a WeChat login
 * path, and sends the user on to profile setup or phone binding once the server accepts them.
 * Editing the fields recomputes whether login is enabled. Requesting a code hides the code button
 * behind a spinner until a success callback starts a one-second countdown on a Handler. Server
 * errors restore the buttons unless a countdown is running, and error code 1150 opens the captcha
 * panel, whose verification retries the SMS request. WeChat login reaches wechatLogin through a
 * broadcast receiver registered in onCreate and unregistered in onDestroy.
 */
package com.obrodor.dsx.modules.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.share.android.api.AuthListener;
import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.model.BaseResponseInfo;
import cn.jiguang.share.wechat.Wechat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrodor.dsx.R;
import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxUserInfoBean;
import com.obrodor.dsx.beans.LoginBean;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.lib.BaseBroadCastReceiver;
import com.obrodor.lib.Logger;
import com.obrodor.lib.model.BaseResponse;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ToastUtils;
import com.obrodor.lib.widget.ProgressWheel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity {

    /**
     * phone and code are re-read from the fields before each use; wechatCode keeps the last code
     * delivered by the broadcast.
     */
    private String phone, code, wechatCode;
    /**
     * The toast shown last, kept so showToast can cancel it before showing the next one.
     */
    private Toast toast;
    private View promptView, treatyView;
    private TextView voiceButton;
    private ProgressWheel progressWheel;
    private EditText phoneEdit, codeEdit, imgCodeEdit;
    private Button loginButton, codeButton, checkImgButton;
    private LinearLayout imgPopLayout;
    private ImageView refreshImage, captchaImage;
    private RelativeLayout verifyCodeLayout;
    /**
     * Set from the WeChat login response; it stays null until that response arrives, and login
     * passes it to checkVerifyCode.
     */
    private String uuid;
    /**
     * Seconds left on each countdown. 60 means no countdown is running: both timers reset to 60
     * when they end, and restoreCodeButtons only re-enables a button whose counter is 60.
     */
    private int codeCountdown = 60, voiceCountdown = 60;
    //获取验证码定时
    private final Handler codeHandler = new Handler();
    /**
     * One tick of the SMS countdown, reposted every second while the counter is positive. Starting
     * at 60, the first tick shows 59, and the prompt appears on the tick that reaches 39,
     * twenty-one seconds in. The tick that reaches 0 resets the counter to 60 and re-enables the
     * button.
     */
    private final Runnable codeTimer = new Runnable() {
        @Override
        public void run() {
            codeCountdown--;
            if (codeCountdown > 0) {
                codeHandler.postDelayed(codeTimer, 1000);
                codeButton.setText(String.format(String.valueOf(getResources()
                        .getString(R.string.login_send_code, codeCountdown))));
                if (codeCountdown < 40) {
                    promptView.setVisibility(View.VISIBLE);
                }
            } else {
                codeCountdown = 60;
                codeButton.setEnabled(true);
                codeButton.setText(getResources()
                        .getString(R.string.login_to_obtain));
            }

            // This runs on every tick, so the first tick swaps the spinner shown by sendCode back
            // for the button, which stays disabled and shows the remaining seconds.
            progressWheel.setVisibility(View.GONE);
            codeButton.setVisibility(View.VISIBLE);
        }
    };

    //获取语音更新定时
    private final Handler voiceHandler = new Handler();
    /**
     * One tick of the voice countdown. While the counter is positive it greys the voice button,
     * hides the SMS-retry hint and reposts itself. At 0 it resets the counter to 60, re-enables
     * the button and restores its label, its colour and the hint.
     */
    private final Runnable voiceTimer = new Runnable() {
        @Override
        public void run() {
            voiceCountdown--;
            if (voiceCountdown > 0) {
                voiceButton.setTextColor(getResources()
                        .getColor(R.color.dsx_topic_time_color));
                findViewById(R.id.login_sms_try).setVisibility(
                        View.GONE);
                voiceHandler.postDelayed(voiceTimer, 1000);
                voiceButton.setText(String
                        .format(String.valueOf(getResources().getString(
                                R.string.login_get_voice_code, voiceCountdown))));
            } else {
                voiceCountdown = 60;
                voiceButton.setEnabled(true);
                findViewById(R.id.login_sms_try).setVisibility(
                        View.VISIBLE);
                voiceButton.setTextColor(getResources()
                        .getColor(R.color.colorPurple));
                voiceButton.setText(getResources().getString(
                        R.string.login_sms_voice));
            }
        }
    };

    /**
     * Only a successful SMS request starts the countdown, one second later; a failure goes through
     * handleApiError or handleNetworkError instead.
     */
    private BaseResponseListener<BaseResponse> sendCodeCallback = new BaseResponseListener<BaseResponse>(this) {
        @Override
        public void onSuccess(BaseResponse returnData) {
            onCodeSent(returnData);
        }
        public void onCodeSent(BaseResponse data) {
            AndroidUtils.showKeyboard(codeEdit);
            codeHandler.postDelayed(codeTimer, 1000);
        }
    };

    /**
     * On success the voice countdown starts after one second; the voice button was disabled before
     * sending and stays disabled until the countdown ends.
     */
    private BaseResponseListener<BaseResponse> voiceCodeCallback = new BaseResponseListener<BaseResponse>(this) {
        @Override
        public void onSuccess(BaseResponse returnData) {
            onVoiceCodeSent(returnData);
        }

        public void onVoiceCodeSent(BaseResponse data) {
            showToast("语音验证码已发送");
            voiceHandler.postDelayed(voiceTimer, 1000);
            dismissDialogs();
        }
    };

    private BaseResponseListener<LoginBean> loginCallback = new BaseResponseListener<LoginBean>(this) {
        @Override
        public void onSuccess(LoginBean returnData) {
            onLogin(returnData);
        }

        // Queues a user-info request for the new uuid and stores the login in UserManager. Both
        // branches then finish: users lacking a name or an avatar go to the profile setup page,
        // and the others get the tracked event and a success toast.
        public void onLogin(LoginBean data) {
            JsonRequest<DsxUserInfoBean> request = DsxApi.getUserInfo(data.data.uuid, userInfoListener, new DefaultErrorListener(LoginActivity.this));
            showLoading2();
            addRequest(request);

            dismissDialogs();
            UserManager.getInstance().onLoginSuccess(data.data);

            if (TextUtils.isEmpty(data.data.name) || TextUtils.isEmpty(data.data.avatar)) {
                AppNavigator.openNameAndAvatarWithTrace(LoginActivity.this, traceId);
                finish();
            } else {
                trackLoginEvent();
                showToast(getResources().getString(R.string.login_success));
                finish();
            }
        }

    };

    private Response.Listener<DsxUserInfoBean> userInfoListener = new Response.Listener<DsxUserInfoBean>() {
        @Override
        public void onResponse(DsxUserInfoBean bean) {
            // Only a response with code 0 replaces the stored user info; a response with any other
            // code is dropped here.
            if (bean.code == 0) {
                UserManager.getInstance().setUserInfo(bean.data);
            }
        }
    };

    private BaseResponseListener<LoginBean> imgCodeCallback = new BaseResponseListener<LoginBean>(this) {
        @Override
        public void onSuccess(LoginBean returnData) {
            onImageCode(returnData);
        }

        // Shows the captcha panel with the image loaded from the returned URL.
        public void onImageCode(LoginBean bean) {
            // Each setSoftInputMode call replaces the previous mode, so after these three calls
            // the window is left with SOFT_INPUT_STATE_ALWAYS_VISIBLE.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            dismissDialogs();
            final String url = bean.data.url;
            codeHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshImage.setVisibility(View.VISIBLE);
                    captchaImage.setVisibility(View.VISIBLE);
                    verifyCodeLayout.setVisibility(View.VISIBLE);
                    ImageLoader.loadRemoteImage(url, captchaImage);

                    // The keyboard request is posted as a later main-thread message, so it runs
                    // after the panel and its input have been made visible.
                    codeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AndroidUtils.showKeyboard(imgCodeEdit);
                        }
                    });
                }
            });
        }
    };



    private BaseResponseListener<LoginBean> imgVerifyCallback = new BaseResponseListener<LoginBean>(this) {
        @Override
        public void onSuccess(LoginBean returnData) {
            onImageVerified(returnData);
        }

        // After the captcha passes, the panel is closed and cleared. The counter is reset to 60 so
        // restoreCodeButtons can still act on a later error, and the SMS code request is sent
        // again.
        public void onImageVerified(LoginBean bean) {
            dismissDialogs();
            verifyCodeLayout.setVisibility(View.GONE);
            refreshImage.setVisibility(View.GONE);
            captchaImage.setVisibility(View.GONE);
            imgCodeEdit.setText("");
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            codeCountdown = 60;
            sendCode();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver needs only its filter, so it is registered before any view exists;
        // onDestroy unregisters it.
        registerWechatReceiver();
        setContentView(R.layout.activity_login);
        initViews();
        // Must follow initViews, which assigns phoneEdit.
        setTitleContent(phoneEdit);
        addKeyboardListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wechatReceiver);
        // Dropping the pending ticks keeps the timers from touching the views of a destroyed
        // activity.
        codeHandler.removeCallbacksAndMessages(null);
        voiceHandler.removeCallbacksAndMessages(null);
    }

    private void showToast(String msg) {
        // Cancelling first makes a new message replace the visible one instead of queueing after
        // it.
        if (toast != null) toast.cancel();
        toast = ToastUtils.makeToast(msg);
    }

    @Override
    protected void onKeyboardShown(int keyboardHeight) {
        super.onKeyboardShown(keyboardHeight);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // While the keyboard is up, the captcha panel's bottom margin follows the reported
        // keyboard height so the panel sits above the keyboard.
        KeyboardVisibilityHelper.attach(this, new KeyboardVisibilityHelper.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardShown(int height) {
                adjustBottomMargin(height);
            }

            @Override
            public void onKeyboardHidden(int height) {
                Logger.log("测试高度 3 keyBoardHide" + height);
            }
        });
    }

    @Override
    protected void onKeyboardHidden() {
        super.onKeyboardHidden();
        // Puts the panel back at the bottom once the keyboard closes.
        adjustBottomMargin(0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void adjustBottomMargin(int margin) {
        // The cast requires the panel's layout params to be RelativeLayout.LayoutParams; any other
        // params would throw ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgPopLayout.getLayoutParams();
        params.bottomMargin = margin;
        imgPopLayout.setLayoutParams(params);
    }

    private void initViews() {
        loginButton = (Button) findViewById(R.id.login_btn);
        codeButton = (Button) findViewById(R.id.login_code_btn);
        promptView = findViewById(R.id.login_prompt);
        treatyView = findViewById(R.id.login_treaty);
        voiceButton = (TextView) findViewById(R.id.login_btn_voice);
        phoneEdit = (EditText) findViewById(R.id.dt_login_phone);

        captchaImage = (ImageView) findViewById(R.id.img_login_get_img);
        verifyCodeLayout = (RelativeLayout) findViewById(R.id.rl_verify_code);
        refreshImage = (ImageView) findViewById(R.id.img_refresh);
        imgPopLayout = (LinearLayout) findViewById(R.id.ll_img_pop);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_bar);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any edit to the phone number cancels a running SMS countdown and restores the
                // code button, so a new number can request a code at once. The voice countdown
                // keeps running.
                codeCountdown = 60;
                codeHandler.removeCallbacksAndMessages(null);
                codeButton.setEnabled(true);
                loginButton.setTextColor(getResources().getColor(R.color.color_write));
                codeButton.setText(getResources().getString(R.string.login_btn_code));
                codeButton.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                updateLoginButtonState();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        codeEdit = (EditText) findViewById(R.id.login_code);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                updateLoginButtonState();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Only updateLoginButtonState enables this button, so a click comes with an 11-character
        // number and a 4-character code; login still checks the number's format.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is kept in the field phone, which sendCode reads again from the edit
                // text.
                phone = phoneEdit.getText().toString().trim();
                if (!isValidPhone(phone))
                    showToast(getResources().getString(R.string.login_toast_phone_correct));
                else {
                    Logger.log("getCode num");
                    sendCode();
                }
            }
        });
        treatyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openLoginAgreement(LoginActivity.this);
            }
        });
        findViewById(R.id.img_login_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = phoneEdit.getText().toString().trim();
                if (!isValidPhone(s)) {
                    showToast(getResources().getString(R.string.login_toast_phone_correct));
                    return;
                }
                dismissDialogs();
                // The button is disabled before sending so repeated taps cannot queue more
                // requests. It is enabled again by restoreCodeButtons on an error or by the end of
                // the voice countdown.
                voiceButton.setEnabled(false);
                loginButton.setTextColor(getResources().getColor(R.color.color_write));
                JsonRequest<BaseResponse> voiceCodeRequest = DsxApi.getSingleCode(phone, voiceCodeCallback, new DefaultErrorListener(LoginActivity.this));
                showLoading2();
                addRequest(voiceCodeRequest);
            }
        });
        findViewById(R.id.login_wechat).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void doClick(View v) {
                // The auth callbacks only log; the login itself continues when the code arrives
                // through wechatReceiver.
                JShareInterface.authorize(Wechat.Name, new AuthListener() {
                    @Override
                    public void onComplete(Platform platform, int i, final BaseResponseInfo baseResponseInfo) {
                        Logger.logWithTag("LOGINACTIVITY", "WECHAT AUTH COMPLETE");
                    }

                    @Override
                    public void onError(Platform platform, int i, final int i1, Throwable throwable) {
                        Logger.logWithTag("LOGINACTIVITY", "WECHAT AUTH ERROR");
                        Logger.logWithTag("LOGINACTIVITY", throwable.toString());
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Logger.logWithTag("LOGINACTIVITY", "WECHAT AUTH CANCEL");
                    }
                });
            }
        });

        //图形验证码弹窗
        imgCodeEdit = (EditText) findViewById(R.id.et_img_code);
        checkImgButton = (Button) findViewById(R.id.bt_login_check_img);
        imgCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check button becomes enabled once the captcha input reaches exactly four
                // characters.
                if (s.toString().length() == 4) {
                    checkImgButton.setEnabled(true);
                    checkImgButton.setTextColor(getResources().getColor(R.color.color_write));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        checkImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imgCode = imgCodeEdit.getText().toString().trim();
                phone = phoneEdit.getText().toString().trim();
                // On success, imgVerifyCallback closes the panel and resends the SMS code request;
                // an error goes through handleApiError.
                JsonRequest<LoginBean> imgCodeRequest = DsxApi.checkImageCode(phone, imgCode, imgVerifyCallback, new DefaultErrorListener(LoginActivity.this));
                showLoading2();
                addRequest(imgCodeRequest);

            }
        });
        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshImageCode();
            }
        });
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshImageCode();
            }
        });
        // Tapping the captcha overlay closes the panel and clears its input without sending
        // anything.
        verifyCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeLayout.setVisibility(View.GONE);
                imgCodeEdit.setText("");
                refreshImage.setVisibility(View.GONE);
                captchaImage.setVisibility(View.GONE);
            }
        });
        // Down and move events ask the parent not to intercept, so the parent does not take over
        // the gesture; an up event lets it intercept again. Returning true consumes every touch on
        // the panel.
        imgPopLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }
        });
    }

    /**
     * Requests a new captcha for the current number, which imgCodeCallback then shows. The refresh
     * icon, a tap on the image and error code 1150 all use it.
     */
    private void refreshImageCode() {
        phone = phoneEdit.getText().toString().trim();
        JsonRequest<LoginBean> imgCodeRequest = DsxApi.getImageCode(phone, imgCodeCallback, new DefaultErrorListener(LoginActivity.this));
        showLoading2();
        addRequest(imgCodeRequest);
    }

    private void updateLoginButtonState() {
        phone = phoneEdit.getText().toString().trim();
        code = ((EditText) findViewById(R.id.login_code)).getText().toString().trim();
        loginButton.setTextColor(getResources().getColor(R.color.color_write));
        // trim only strips the ends. "13812345678" with the code "1234" enables login, while "138
        // 1234 5678" counts 13 characters and leaves the button disabled.
        if (phone.length() == 11 && code.length() == 4)
            loginButton.setEnabled(true);
        else loginButton.setEnabled(false);
    }

    /**
     * Reacts only to the WeChat code action. The "wechat_code" extra goes to wechatLogin, and it
     * is passed as null if the extra is absent.
     */
    private BroadcastReceiver wechatReceiver = new BaseBroadCastReceiver() {
        @Override
        protected void onReceiveAction(Context context, String action, Intent intent) {
            if ("com.obrodor.dsx.WECHAT_CODE".equals(action)) {
                wechatCode = intent.getStringExtra("wechat_code");
                wechatLogin(wechatCode);
            }
        }
    };

    private BaseResponseListener<LoginBean> wechatLoginCallback = new BaseResponseListener<LoginBean>(this) {
        @Override
        public void onSuccess(LoginBean returnData) {
            onWechatLogin(returnData);
        }

        // Stores the uuid and queues a user-info request, then branches on has_mobile. A value of
        // 1 means the account has a phone, so the user is logged in and sent on as after SMS
        // login. Any other value opens the bind-phone page with the uuid. Each branch finishes the
        // activity.
        public void onWechatLogin(LoginBean data) {
            dismissDialogs();
            uuid = data.data.uuid;
            JsonRequest<DsxUserInfoBean> request = DsxApi.getUserInfo("", userInfoListener, new DefaultErrorListener(LoginActivity.this));
            showLoading2();
            addRequest(request);
            if (data.data.has_mobile == 1) {
                UserManager.getInstance().onLoginSuccess(data.data);
                if (TextUtils.isEmpty(data.data.name) || TextUtils.isEmpty(data.data.avatar)) {
                    AppNavigator.openNameAndAvatarWithTrace(LoginActivity.this, traceId);
                    finish();
                } else {
                    trackLoginEvent();
                    finish();
                }
            } else {
                AppNavigator.openBindPhone(LoginActivity.this, uuid, traceId);
                finish();
            }
        }

    };

    private void registerWechatReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obrodor.dsx.WECHAT_CODE");
        // On API 33 and above the receiver is registered as not exported, so only this app's
        // broadcasts reach it. Older versions take no such flag, so the app's own signature
        // permission guards the receiver instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wechatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wechatReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        // The button stays hidden behind the spinner until the first countdown tick or
        // restoreCodeButtons shows it again.
        codeButton.setEnabled(false);
        codeButton.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);
        phone = phoneEdit.getText().toString().trim();
        JsonRequest<BaseResponse> codeRequest = DsxApi.getVerifyCode(phone, sendCodeCallback, new DefaultErrorListener(this));
        addRequest(codeRequest);
    }

    /**
     * 登录
     */
    private void login() {
        phone = phoneEdit.getText().toString().trim();
        code = ((EditText) findViewById(R.id.login_code)).getText().toString().trim();
        if (!isValidPhone(phone)) {
            showToast(getResources().getString(R.string.login_toast_phone_correct));
            return;
        }
        // uuid is null unless a WeChat login response has set it.
        JsonRequest<LoginBean> request = DsxApi.checkVerifyCode(phone, code, uuid, loginCallback, new DefaultErrorListener(this));
        showLoading2();
        addRequest(request);
    }

    /**
     * An API error restores the code and voice buttons unless their countdown is running, since the
     * countdown that would otherwise do so only starts on success. Code 1150 means an image
     * captcha is needed. Instead of the default error handling, the captcha panel is loaded, and
     * once it is verified, sendCode runs again.
     */
    @Override
    public void handleApiError(BaseResponse error) {
        restoreCodeButtons();
        // restoreCodeButtons has already run, so the buttons are usable again even if the captcha
        // panel is dismissed.
        if (error.code == 1150) {
            dismissDialogs();
            refreshImageCode();
        } else {
            super.handleApiError(error);
        }
    }

    /** A network error restores the code and voice buttons as an API error does. */
    @Override
    public void handleNetworkError(VolleyError volleyError) {
        restoreCodeButtons();
        super.handleNetworkError(volleyError);
    }

    private void restoreCodeButtons() {
        // A counter at 60 means no countdown is running. For example, an error that arrives while
        // codeCountdown is 45 leaves the code button alone, because the running timer restores it
        // at 0.
        if (codeCountdown == 60) {
            codeButton.setEnabled(true);
            progressWheel.setVisibility(View.GONE);
            codeButton.setVisibility(View.VISIBLE);
        }
        if (voiceCountdown == 60) {
            voiceButton.setEnabled(true);
        }
    }

    /**
     * 微信登录
     */
    private void wechatLogin(String code) {
        // wechatLoginCallback handles success; errors reach handleApiError or handleNetworkError.
        JsonRequest<LoginBean> request = DsxApi.wechatAuthorization(code, wechatLoginCallback, new DefaultErrorListener(this));
        showLoading2();
        addRequest(request);
    }

    private void trackLoginEvent() {
        // The event is logged only when traceId is 2.
        if (traceId == 2) {
            AnalyticsManager.logEvent("5-3");
        }
    }

    /**
     * 验证输入电话是否合法
     */
    public static boolean isValidPhone(String phoneNum) throws PatternSyntaxException {
        // The pattern takes an optional prefix such as "+86-", "086" or "86", then 1 and ten more
        // digits. "13812345678" and "+86-13812345678" match, while "1381234567" (ten digits) and
        // "23812345678" do not. String.matches requires the whole string to match, and a null
        // argument throws NullPointerException.
        String regExp = "^(\\+?0?86\\-?)?1[\\d]\\d{9}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phoneNum);
        return phoneNum.matches(regExp);
    }
}
