/*
 * Runs the settings screen: logout, account binding, the push message switch, the about page and
 * feedback. onCreate loads the stored push flag from the setMessage preferences into
 * messageCloseFlag, and initViews draws the switch from that flag and wires each row. The logout
 * row appears only when UserManager reports a login; this is checked in initViews and again in
 * every onResume, which also toggles the new-version dot. The message switch re-reads the flag on
 * each tap, starts or stops push through JPush, and writes the new flag back. A confirmed logout
 * sends a request, and its success callback clears the session and closes the screen.
 */
package com.obrodor.dsx.modules.mine.set;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.obrodor.dsx.R;
import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.LoginBean;
import com.obrodor.dsx.session.AppUpdateManager;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.DialogUtils;
import com.obrodor.lib.model.JsonRequest;

/**
 * 设置页
 */
public class MineSetHome extends BaseActivity {

    private View newVersionImage;
    private LinearLayout exitLayout;
    private TextView closeMessageText;
    private ImageView messageSwitchImage;
    private Boolean loggedIn;
    /**
     * Holds "true" after push was switched off and "false" after it was switched back on; it is ""
     * when nothing was ever saved. Any value other than "true" counts as on.
     */
    private String messageCloseFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_set);
        // Must run before initViews, which calls equals on messageCloseFlag.
        loadMessageSetting();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so the logout row reflects a login or logout made on another
        // screen.
        loggedIn = UserManager.getInstance().isLoggedIn();
        if (loggedIn) {
            findViewById(R.id.mine_set_exit).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.mine_set_exit).setVisibility(View.GONE);
        }

        // The dot follows AppUpdateManager each time the screen resumes; MineSetAbout marks the
        // badge shown when it opens with an update.
        newVersionImage.setVisibility(AppUpdateManager.getInstance().hasUpdate() ? View.VISIBLE : View.GONE);
    }

    private void initViews() {
        newVersionImage = findViewById(R.id.img_new_img);
        exitLayout = (LinearLayout) findViewById(R.id.mine_set_exit);
        messageSwitchImage = (ImageView) findViewById(R.id.mine_message);
        closeMessageText = (TextView) findViewById(R.id.tv_close_message);

        // Example: on first run loadMessageSetting yields "", so the switch is drawn on and the
        // hint text is hidden.
        if (messageCloseFlag.equals("true")) {
            messageSwitchImage.setImageResource(R.drawable.switch_off);
            closeMessageText.setVisibility(View.VISIBLE);
        } else {
            messageSwitchImage.setImageResource(R.drawable.switch_on);
            closeMessageText.setVisibility(View.INVISIBLE);
        }

        loggedIn = UserManager.getInstance().isLoggedIn();
        if (loggedIn) {
            findViewById(R.id.mine_set_exit).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.mine_set_exit).setVisibility(View.GONE);
        }
        findViewById(R.id.mine_set_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showExitConfirmDialog(MineSetHome.this, getResources().getString(R.string.mine_exit_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 发送退出请求
                        JsonRequest<LoginBean> request = DsxApi.logout(logoutCallback, new DefaultErrorListener(MineSetHome.this));
                        // The loading dialog is closed in logoutCallback's success path.
                        showLoading2();
                        addRequest(request);
                    }
                });
            }
        });
        findViewById(R.id.mine_bind_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login state is checked at tap time, so the row opens login or binding
                // according to the current session.
                loggedIn = UserManager.getInstance().isLoggedIn();
                if (loggedIn) {
                    AppNavigator.openMineBindAccount(MineSetHome.this);
                } else {
                    AppNavigator.openLogin(MineSetHome.this);
                }
            }
        });
        findViewById(R.id.mine_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading before branching makes the tap follow the stored value rather than
                // whatever the field last held.
                loadMessageSetting();
                if (messageCloseFlag.equals("true")) {
                    // Switching on resumes push, stores "false" and redraws the switch.
                    JPushInterface.resumePush(getApplicationContext());
                    saveMessageSetting("false");
                    messageSwitchImage.setImageResource(R.drawable.switch_on);
                    closeMessageText.setVisibility(View.INVISIBLE);
                } else {
                    // Turning push off goes through a confirmation dialog; push is stopped and
                    // "true" is saved only on the positive button.
                    DialogUtils.showDialogWithButtons(MineSetHome.this, getResources().getString(R.string.mine_close_title), getResources().getString(R.string.mine_close_text),
                            getResources().getString(R.string.mine_confirm), getResources().getString(R.string.mine_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    JPushInterface.stopPush(getApplicationContext());
                                    saveMessageSetting("true");
                                    messageSwitchImage.setImageResource(R.drawable.switch_off);
                                    closeMessageText.setVisibility(View.VISIBLE);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The negative button resumes push and hides the hint, but it
                                    // leaves the stored flag and the switch image unchanged.
                                    JPushInterface.resumePush(getApplicationContext());
                                    closeMessageText.setVisibility(View.INVISIBLE);
                                }
                            }, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Cancelling only dismisses dialogs; the push state and the
                                    // stored flag stay as they were.
                                    dismissDialogs();
                                }
                            });
                }
            }
        });

        findViewById(R.id.mine_set_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openMineSetAbout(MineSetHome.this);
            }
        });
        findViewById(R.id.mine_set_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackAPI.openFeedbackActivity();
            }
        });
    }

    private void loadMessageSetting() {
        // This uses the same file and key that saveMessageSetting writes. The "" default for a
        // missing key keeps messageCloseFlag non-null for the equals calls.
        SharedPreferences sp = getSharedPreferences("setMessage", Context.MODE_PRIVATE);
        messageCloseFlag = sp.getString("isCloseMessage", "");
    }

    private void saveMessageSetting(String isCloseStatus) {
        SharedPreferences mySharedPreferences = getSharedPreferences("setMessage",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("isCloseMessage", isCloseStatus);
        // commit writes synchronously, so a loadMessageSetting on the next tap reads the new
        // value.
        editor.commit();
    }

    /**
     * As a field initializer, it already exists when a confirmed logout builds its request.
     */
    private BaseResponseListener<LoginBean> logoutCallback = new BaseResponseListener<LoginBean>(this) {
        @Override
        public void onSuccess(LoginBean response) {
            handleLogout(response);
        }

        public void handleLogout(LoginBean bean) {
            // The local session is cleared before the dialogs close and the activity finishes.
            UserManager.getInstance().logout();
            dismissDialogs();
            finish();
        }
    };

}
