/*
 * Binds a phone number to a login: the user enters a phone number, asks for an SMS or voice code,
 * enters the 4-character code, and login sends phone, code and the wechat_uuid intent extra to
 * checkVerifyCode. One API error code makes the screen show an image captcha, and verifying it
 * sends the SMS code again. The phone and code fields are refreshed from the edit texts before
 * most requests, and the countdown counters sit at 60 while idle. A successful check stores the
 * login, then either shows an account dialog or fetches user info and leaves the screen.
 */
package com.obrodor.dsx.modules.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.lib.Logger;
import com.obrodor.lib.model.BaseResponse;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ToastUtils;
import com.obrodor.lib.widget.ProgressWheel;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class LoginBindPhone extends BaseActivity {
    /**
     * 提示框
     */
    private androidx.appcompat.app.AlertDialog accountDialog;
    /**
     * Last phone and code read from the edit texts. The dialog retries send whatever was stored
     * here last, not a fresh read.
     */
    private String phone;
    private String code;
    /**
     * 微信登录的唯一标识
     */
    private String wechatUuid;
    private EditText phoneEdit;
    private EditText imgCodeEdit;
    private Button checkImgButton;
    private Button loginButton;
    private Button codeButton;
    private EditText codeEdit;
    private View promptView;
    private ProgressWheel progressBar;
    /**
     * Seconds left on the SMS button. 60 means no countdown is running, which restoreCodeButtons
     * relies on; each tick lowers it, and reaching 0 resets it to 60.
     */
    private int countdown = 60;
    /**
     * Same scheme as countdown, for the voice-code link.
     */
    private int voiceCountdown = 60;
    /**
     * Kept so showToast can cancel the previous toast before making the next one.
     */
    private Toast toast;
    private TextView voiceTextView;
    private ImageView captchaImage;

    /**
     * 请求验证码
     */
    private BaseResponseListener<BaseResponse> sendCodeListener = new BaseResponseListener<BaseResponse>(this) {
        // sendCode has already disabled and hidden the button. The first tick runs one second
        // later, shows 59 and swaps the progress wheel back for the button.
        @Override
        public void onSuccess(BaseResponse response) {
            AndroidUtils.showKeyboard(codeEdit);
            handler4.postDelayed(countdownRunnable, 1000);
        }
    };

    /**
     * 验证手机号
     */
    private BaseResponseListener<LoginBean> loginListener = new BaseResponseListener<LoginBean>(this) {

        // Runs for the first login attempt and for every retry sent from the account dialogs,
        // since they all pass this listener.
        @Override
        public void onSuccess(LoginBean response) {
            dismissDialogs();
            // 登录成功
            UserManager.getInstance().onLoginSuccess(response.data);
            // is_binding 1 still stores the login above, then asks the user to confirm. The
            // confirmation resends phone and code with an empty WeChat id, and its response comes
            // back here.
            if (response.data.is_binding == 1) {
                wechatUuid = "";
                // Phone and code are captured now so the dialog's retry uses the values from this
                // attempt.
                phone = phoneEdit.getText().toString().trim();
                code = ((EditText) findViewById(R.id.login_code)).getText().toString().trim();
                // 账号已绑定
                View view = LayoutInflater.from(LoginBindPhone.this).inflate(R.layout.dialog_login_account, null);
                androidx.appcompat.app.AlertDialog.Builder accountDialogBuild = new androidx.appcompat.app.AlertDialog.Builder(LoginBindPhone.this, R.style.dialog).setView(view);
                accountDialog = accountDialogBuild.create();
                WindowManager.LayoutParams accountLayoutParams = accountDialog.getWindow().getAttributes();
                accountLayoutParams.dimAmount = 0.7f;
                accountDialog.getWindow().setAttributes(accountLayoutParams);
                accountDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                ImageLoader.loadImageWithPlaceholder(response.data.avatar, R.mipmap.default_avatar_icon, (ImageView) view.findViewById(R.id.dialog_login_avatar));
                ((TextView) view.findViewById(R.id.dialog_login_name)).setText(String.format(String.valueOf(getResources().getString(R.string.dialog_account_content, response.data.name))));
                accountDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // The buttons are looked up through the dialog window after show() has put the
                // inflated view in place.
                accountDialog.show();
                accountDialog.getWindow().findViewById(R.id.dialog_btn_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JsonRequest<LoginBean> request = DsxApi.checkVerifyCode(phone, code, wechatUuid, loginListener, new DefaultErrorListener(LoginBindPhone.this));
                        showLoading2();
                        addRequest(request);
                    }
                });
                accountDialog.getWindow().findViewById(R.id.dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        accountDialog.dismiss();
                    }
                });
            } else {
                // The user-info request is queued and the screen finishes right after, without
                // waiting; userInfoListener stores the result when it arrives.
                JsonRequest<DsxUserInfoBean> request = DsxApi.getUserInfo2("", userInfoListener, new DefaultErrorListener(LoginBindPhone.this));
                showLoading2();
                addRequest(request);
                // Only when both name and avatar are set does the bind count as complete.
                // Otherwise the user is sent to fill them in, with traceId passed along.
                if (!TextUtils.isEmpty(response.data.name) && !TextUtils.isEmpty(response.data.avatar)) {
                    recordBindAnalytics();
                    showToast(getResources().getString(R.string.login_success));
                    finish();
                } else {
                    AppNavigator.openNameAndAvatarWithTrace(LoginBindPhone.this, traceId);
                    finish();
                }
            }
        }
    };
    private BaseResponseListener<DsxUserInfoBean> userInfoListener = new BaseResponseListener<DsxUserInfoBean>(this) {
        @Override
        public void onSuccess(DsxUserInfoBean response) {
            UserManager.getInstance().setUserInfo(response.data);
        }
    };
    /**
     * Created with the looper of the thread that builds the activity. It carries the SMS countdown
     * ticks and the captcha UI posts, and all of them are dropped together on a phone edit or on
     * destroy.
     */
    private final Handler handler4 = new Handler();
    private final Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            // Example: starting from 60, ticks show 59, 58, … 1. The tick that reaches 0 resets to
            // 60, re-enables the button and restores its label without posting again.
            countdown--;
            Logger.log("activity_login_binding", "倒计时: " + countdown);
            if (countdown > 0) {
                handler4.postDelayed(countdownRunnable, 1000);
                codeButton.setText(String.format(String.valueOf(getResources().getString(R.string.login_send_code, countdown))));
                // The prompt appears from 39 onward, about 21 seconds after the code was sent.
                // Nothing in this runnable hides it again.
                if (countdown < 40) {
                    promptView.setVisibility(View.VISIBLE);
                }
            } else {
                countdown = 60;
                codeButton.setEnabled(true);
                codeButton.setText(getResources().getString(R.string.login_to_obtain));
            }
            // Runs on every tick, so the first tick is what replaces the progress wheel shown by
            // sendCode.
            progressBar.setVisibility(View.GONE);
            codeButton.setVisibility(View.VISIBLE);
        }
    };

    private final Handler voiceHandler = new Handler();
    private final Runnable voiceCountdownRunnable = new Runnable() {

        @Override
        public void run() {
            // While counting, the SMS retry view is hidden and the link is greyed. At 0 the
            // counter resets, the link is re-enabled and the retry view returns.
            voiceCountdown--;
            if (voiceCountdown > 0) {
                voiceTextView.setTextColor(getResources().getColor(R.color.dsx_topic_time_color));
                findViewById(R.id.login_sms_try).setVisibility(View.GONE);
                voiceHandler.postDelayed(voiceCountdownRunnable, 1000);
                voiceTextView.setText(String.format(String.valueOf(getResources().getString(R.string.login_get_voice_code, voiceCountdown))));
            } else {
                voiceCountdown = 60;
                voiceTextView.setEnabled(true);
                findViewById(R.id.login_sms_try).setVisibility(View.VISIBLE);
                voiceTextView.setTextColor(getResources().getColor(R.color.colorPurple));
                voiceTextView.setText(getResources().getString(R.string.login_sms_voice));
            }
        }
    };
    private ImageView imgRefresh;
    private LinearLayout imgPopLayout;
    private RelativeLayout verifyCodeLayout;
    /**
     * The image URL is loaded after the captcha views are made visible. The keyboard request is
     * posted again, so it runs in a later message than the one that shows the layout.
     */
    private BaseResponseListener<LoginBean> captchaListener = new BaseResponseListener<LoginBean>(this) {
        @Override
        public void onSuccess(final LoginBean response) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dismissDialogs();
            final String url = response.data.url;
            handler4.post(new Runnable() {
                @Override
                public void run() {
                    imgRefresh.setVisibility(View.VISIBLE);
                    captchaImage.setVisibility(View.VISIBLE);
                    verifyCodeLayout.setVisibility(View.VISIBLE);
                    ImageLoader.loadRemoteImage(url, captchaImage);
                    handler4.post(new Runnable() {
                        @Override
                        public void run() {
                            AndroidUtils.showKeyboard(imgCodeEdit);
                        }
                    });
                }
            });
        }
    };
    /**
     * A correct captcha hides and clears the captcha panel, then sends the SMS code for the same
     * phone.
     */
    private BaseResponseListener<LoginBean> imgCodeVerifyListener = new BaseResponseListener<LoginBean>(this) {
        @Override
        public void onSuccess(LoginBean response) {
            dismissDialogs();
            verifyCodeLayout.setVisibility(View.GONE);
            imgRefresh.setVisibility(View.GONE);
            captchaImage.setVisibility(View.GONE);
            imgCodeEdit.setText("");
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // Reset so the new countdown starts from a full 60 whatever state it was left in.
            countdown = 60;
            sendCode();
        }
    };
    /**
     * The link stays disabled from its click until the countdown it starts here ends.
     */
    private BaseResponseListener<BaseResponse> voiceCodeListener = new BaseResponseListener<BaseResponse>(this) {
        @Override
        public void onSuccess(BaseResponse response) {
            showToast("语音验证码已发送");
            voiceHandler.postDelayed(voiceCountdownRunnable, 1000);
            dismissDialogs();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before initViews looks them up.
        setContentView(R.layout.activity_login_binding);
        initViews();
        addKeyboardListener();
    }

    /**
     * Pending ticks would otherwise run after the activity is gone and keep posting themselves
     * every second.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler4.removeCallbacksAndMessages(null);
        voiceHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Raises imgPopLayout by the reported keyboard height via its bottom margin; hiding puts the
     * margin back to 0.
     */
    @Override
    protected void onKeyboardShown(int heightDifference) {
        super.onKeyboardShown(heightDifference);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setBottomMargin(heightDifference);
    }

    @Override
    protected void onKeyboardHidden() {
        super.onKeyboardHidden();
        setBottomMargin(0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Assumes imgPopLayout sits in a RelativeLayout. Setting the params again is what applies the
     * new margin.
     */
    private void setBottomMargin(int margin) {
        RelativeLayout.LayoutParams imgPopLayoutParams = (RelativeLayout.LayoutParams) imgPopLayout.getLayoutParams();
        imgPopLayoutParams.bottomMargin = margin;
        imgPopLayout.setLayoutParams(imgPopLayoutParams);
    }

    private void showToast(String toastStr) {
        if (toast != null) toast.cancel();
        toast = ToastUtils.makeToast(toastStr);
    }

    private void initViews() {
        loginButton = findViewById(R.id.login_btn);
        codeButton = findViewById(R.id.login_code_btn);
        promptView = findViewById(R.id.login_prompt);
        voiceTextView = findViewById(R.id.login_btn_voice);
        captchaImage = findViewById(R.id.img_login_get_img);
        verifyCodeLayout = findViewById(R.id.rl_verify_code);
        imgPopLayout = findViewById(R.id.ll_img_pop);
        imgRefresh = findViewById(R.id.img_refresh);
        phoneEdit = findViewById(R.id.dt_login_phone);
        progressBar = findViewById(R.id.progress_bar);
        /**
         * 手机号
         */
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                /**
                 * 当手机号改变时，重置发送验证码的状态
                 */
                countdown = 60;
                // Drops every pending handler4 post, including captcha UI posts, not just the
                // countdown. Example: editing the number at 45 seconds stops the count and shows
                // the plain send label, so a code can be sent to the new number at once.
                handler4.removeCallbacksAndMessages(null);
                codeButton.setEnabled(true);
                loginButton.setTextColor(getResources().getColor(R.color.color_write));
                /**
                 * 重置倒计时的信息
                 */
                codeButton.setText(getResources().getString(R.string.login_btn_code));
                codeButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                updateLoginButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        /**
         * 验证码
         */
        codeEdit = findViewById(R.id.login_code);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each code edit rechecks both field lengths, since the login button depends on
                // phone and code together.
                updateLoginButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        /**
         * 登录
         */
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        /**
         * 发送验证码
         */
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is checked only when the button is pressed, not while typing.
                phone = phoneEdit.getText().toString().trim();
                Logger.log("login_phone_str" + phone);
                /**
                 * 判断是否是手机号,验证手机号
                 */
                boolean isPhone = isValidPhone(phone);
                if (!isPhone) {
                    showToast(getResources().getString(R.string.login_toast_phone_correct));
                } else {
                    sendCode();
                }
            }
        });
        voiceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the same trimmed text twice; only the second check decides whether to
                // stop.
                boolean b = isValidPhone(phoneEdit.getText().toString().trim());
                Logger.log("activity_login_binding", "语音倒计时: " + !b);
                if (!isValidPhone(phoneEdit.getText().toString().trim())) {
                    showToast(getResources().getString(R.string.login_toast_phone_correct));
                    return;
                }
                dismissDialogs();
                // Disabled until the voice countdown ends or a failed request runs
                // restoreCodeButtons.
                voiceTextView.setEnabled(false);
                phone = phoneEdit.getText().toString().trim();
                JsonRequest<BaseResponse> voiceCodeRequest = DsxApi.getSingleCode(phone, voiceCodeListener, new DefaultErrorListener(LoginBindPhone.this));
                showLoading2();
                addRequest(voiceCodeRequest);
            }
        });
        imgCodeEdit = findViewById(R.id.et_img_code);
        checkImgButton = findViewById(R.id.bt_login_check_img);
        imgCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only enables the button when the text is exactly 4 characters; this watcher
                // never disables it.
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
                // This local code shadows the field, so the stored SMS code is left unchanged.
                String code = imgCodeEdit.getText().toString().trim();
                phone = phoneEdit.getText().toString().trim();
                JsonRequest<LoginBean> checkImgRequest = DsxApi.checkImageCode(phone, code, imgCodeVerifyListener, new DefaultErrorListener(LoginBindPhone.this));
                showLoading2();
                addRequest(checkImgRequest);
            }
        });
        // Both the refresh icon and a tap on the image fetch a new captcha through sendVoiceCode.
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVoiceCode();
            }
        });
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVoiceCode();
            }
        });
        // Tapping the panel closes the captcha without verifying it, and clears the typed text.
        verifyCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeLayout.setVisibility(View.GONE);
                imgRefresh.setVisibility(View.GONE);
                imgCodeEdit.setText("");
                captchaImage.setVisibility(View.GONE);
            }
        });
        // Stops the parent from taking over touches while a finger is down or moving. Returning
        // true consumes every event, so touches on the panel never reach views behind it.
        imgPopLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    view.getParent().requestDisallowInterceptTouchEvent(true);// 正常使用，可点击区域
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE)
                    view.getParent().requestDisallowInterceptTouchEvent(true); // 重点，可点击区域
                if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }
        });
    }

    /**
     * 请求验证码
     */
    private void sendCode() {
        // The wheel stays up until the first countdown tick or an error restore. countdown is
        // still 60 until that tick, so a failed request can restore the button.
        codeButton.setEnabled(false);
        codeButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        phone = phoneEdit.getText().toString().trim();
        JsonRequest<BaseResponse> sendCodeReq = DsxApi.getVerifyCode(phone, sendCodeListener,
                new DefaultErrorListener(LoginBindPhone.this));
        addRequest(sendCodeReq);
    }

    /**
     * 登录
     */
    private void login() {
        // The extra is read on every press, so a retry dialog that cleared wechatUuid does not
        // affect the next login press.
        Intent intent = getIntent();
        wechatUuid = intent.getStringExtra("wechat_uuid");
        // 要验证的手机号
        phone = phoneEdit.getText().toString().trim();
        code = ((EditText) findViewById(R.id.login_code)).getText().toString().trim();
        // Only the phone is validated here; the code's length is gated by the login button being
        // enabled.
        if (!isValidPhone(phone)) {
            showToast(getResources().getString(R.string.login_toast_phone_correct));
        } else {
            JsonRequest<LoginBean> checkCodeReq = DsxApi.checkVerifyCode(phone, code, wechatUuid,
                    loginListener, new DefaultErrorListener(LoginBindPhone.this));
            showLoading2();
            addRequest(checkCodeReq);
        }
    }

    /**
     * Requests an image captcha for the current phone; captchaListener shows it.
     */
    private void sendVoiceCode() {
        phone = phoneEdit.getText().toString().trim();
        JsonRequest<LoginBean> imageRequest = DsxApi.getImageCode(phone, captchaListener, new DefaultErrorListener(LoginBindPhone.this));
        showLoading2();
        addRequest(imageRequest);
    }

    private void updateLoginButtonState() {
        phone = phoneEdit.getText().toString().trim();
        code = ((EditText) findViewById(R.id.login_code)).getText().toString().trim();
        // Example: an 11-character phone with a 4-character code enables login; a 10-character
        // phone or a 3-character code disables it and greys the text.
        if ((phone.length() == 11) && (code.length() == 4)) {
            loginButton.setEnabled(true);
            loginButton.setTextColor(getResources().getColor(R.color.color_write));
        } else {
            loginButton.setEnabled(false);
            loginButton.setTextColor(getResources().getColor(R.color.color_write));
            loginButton.setTextColor(getResources().getColor(R.color.dsx_comment_title_color));
        }
    }

    @Override
    public void handleApiError(BaseResponse error) {
        // Runs for every API error, before any branch, so the send controls are never left hidden
        // or disabled by a failed request.
        restoreCodeButtons();
        // For this code the screen fetches an image captcha instead of showing an error. Verifying
        // it leads back into sendCode.
        if (error.code == 1150) {
            dismissDialogs();
            phone = phoneEdit.getText().toString().trim();
            JsonRequest<LoginBean> imageRequest = DsxApi.getImageCode(phone, captchaListener, new DefaultErrorListener(LoginBindPhone.this));
            showLoading2();
            addRequest(imageRequest);
        } else if (error.code == 1144) { // 该账号存在
            Logger.logError("该账号已经存在");
            // The retry from this dialog is sent without the WeChat id. As in the is_binding
            // dialog, the sure button sends that retry and the cancel button only closes the
            // dialog. No name or avatar is filled in.
            wechatUuid = "";
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_login_account, null);
            androidx.appcompat.app.AlertDialog.Builder accountDialogBuild = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.dialog).setView(view);
            accountDialog = accountDialogBuild.create();
            WindowManager.LayoutParams accountLayoutParams = accountDialog.getWindow().getAttributes();
            accountLayoutParams.dimAmount = 0.7f;
            accountDialog.getWindow().setAttributes(accountLayoutParams);
            accountDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            accountDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            accountDialog.show();
            accountDialog.getWindow().findViewById(R.id.dialog_btn_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends phone and code as last stored by login() or a text change, with the
                    // WeChat id cleared above.
                    JsonRequest<LoginBean> request = DsxApi.checkVerifyCode(phone, code, wechatUuid,
                            loginListener, new DefaultErrorListener(LoginBindPhone.this));
                    showLoading2();
                    addRequest(request);
                }
            });
            accountDialog.getWindow().findViewById(R.id.dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountDialog.dismiss();
                }
            });
        } else {
            // Any other code gets the default handling of the base activity.
            super.handleApiError(error);
        }
    }

    /**
     * Network failures restore the send controls the same way as API errors.
     */
    @Override
    public void handleNetworkError(VolleyError volleyError) {
        restoreCodeButtons();
        super.handleNetworkError(volleyError);
    }

    /**
     * A failed request puts the SMS button back in place of the progress wheel, and enables the
     * voice button again, unless their countdown is running.
     */
    private void restoreCodeButtons() {
        // Example: an SMS request that fails before its first tick still has countdown 60, so the
        // button returns. During a running count, for example at 30, the controls are left alone.
        if (countdown == 60) {
            codeButton.setEnabled(true);
            codeButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        if (voiceCountdown == 60) {
            voiceTextView.setEnabled(true);
        }
    }

    private void recordBindAnalytics() {
        // 来源为 2 时记录绑定手机号事件
        if (traceId == 2) {
            AnalyticsManager.logEvent("5-3");
        }
    }

    /**
     * 判断手机号码是否合理
     *
     * @param phoneNums
     */
    public static boolean isValidPhone(String phoneNums) throws PatternSyntaxException {
        /*
		 * 判断手机号码是否合理
		 */
        String regExp = "^(\\+?0?86\\-?)?1[\\d]\\d{9}$";
        // Whole-string match: an optional prefix of "+", "0", "86" and "-", in that order, then
        // "1" and ten more digits. "10000000000" and "+86-10000000000" match, "20000000000" does
        // not. phoneNums must not be null.
        Pattern pattern = Pattern.compile(regExp);
        pattern.matcher(phoneNums);
        return phoneNums.matches(regExp);
    }
}
