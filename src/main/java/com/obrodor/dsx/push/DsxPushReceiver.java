/*
 * Handles push SDK broadcasts. When a notification arrives, it may rebroadcast a new-conversation
 * event. When the user opens a notification, it launches the splash screen with the push's extras.
 * Registration, custom messages and any other action are only logged. Both handlers parse the same
 * JSON string extra and log and swallow parse failures.
 */
package com.obrodor.dsx.push;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrodor.dsx.SplashActivity;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class DsxPushReceiver extends BroadcastReceiver {

    /**
     * Fetched on the first onReceive and kept for later calls on the same receiver instance.
     */
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (null == notificationManager) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // The extras hold the SDK's JSON payload string that both handlers parse.
        Bundle bundle = intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            Logger.debug("DsxPushReceiver", "JPush 用户注册成功");
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Logger.debug("DsxPushReceiver", "接受到推送下来的自定义消息");
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {//notification arrived
            Logger.debug("DsxPushReceiver", "接受到推送下来的通知");
            sendNewConversationBroadcast(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Logger.debug("DsxPushReceiver", "用户点击打开了通知");
            launchFromNotification(context, bundle);
        } else {
            Logger.debug("DsxPushReceiver", "Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Rebroadcasts only when "open_type" is numeric and equals 10. E.g.
     * {"open_type":"10","uuid":"abc"} sends NEW_CONVERSATION with uuid "abc"; other types are
     * ignored.
     */
    private void sendNewConversationBroadcast(Context context, Bundle bundle) {
        String extrasString = bundle.getString("cn.jpush.android.EXTRA");
        // A non-JSON extra, or a missing "open_type" or "uuid", throws inside this block and is
        // caught below, so nothing is sent.
        try {
            JSONObject jsonObject = new JSONObject(extrasString);
            String openType = jsonObject.getString("open_type");
            if (AndroidUtils.isNumeric(openType)) {
                int openTypeInt = Integer.valueOf(openType).intValue();
                if (openTypeInt == 10) {
                    String uuid = jsonObject.getString("uuid");
                    Intent newDsxConversationIntent = new Intent("com.obrodor.dsx.NEW_CONVERSATION");
                    newDsxConversationIntent.putExtra("uuid", uuid);
                    context.sendBroadcast(newDsxConversationIntent);
                }
            }
        } catch (Exception e) {
            Logger.error("DsxPushReceiver", "Unexpected: extras is not a valid json: " + e.getStackTrace());
        }
    }

    /**
     * Copies each top-level payload key into a Bundle as a string and passes it to the splash
     * screen. The splash screen starts in a new task because the context comes from a receiver,
     * not an activity.
     */
    private void launchFromNotification(Context context, Bundle bundle) {
        String extrasString = bundle.getString("cn.jpush.android.EXTRA");
        Logger.debug("DsxPushReceiver", "Open Notification Extras: " + extrasString);

        Bundle extras = null;
        try {
            JSONObject jsonObject = new JSONObject(extrasString);
            Iterator<String> it = jsonObject.keys();
            if (it == null) {
                return;
            }
            extras = new Bundle();
            while (it.hasNext()) {
                String key = it.next();
                // getString turns numbers and booleans into strings, so {"open_type":10} is stored
                // as "10".
                extras.putString(key, jsonObject.getString(key));
            }
        } catch (Exception e) {
            Logger.error("DsxPushReceiver", "Unexpected: extras is not a valid json: " + e.getStackTrace());
            // Returning here keeps the launch from running without a parsed extras bundle.
            return;
        }

        // 启动闪屏页，并带上推送的参数
        Intent hybridActivityIntent = new Intent(context, SplashActivity.class);
        hybridActivityIntent.putExtras(extras);
        hybridActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(hybridActivityIntent);
    }
}
