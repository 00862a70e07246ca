/*
 * Records analytics events in a content-provider table and uploads them in batches through Volley.
 * logEvent turns an optional Bundle into a JSON string, and saveRecord inserts a row stamped with
 * the time, user uuid, channel and app version. saveRecord calls uploadAnalytics when the last
 * upload started more than five minutes ago. The static uploading flag stops a second batch from
 * starting while one is pending, unless the pending one is over two hours old. UploadTask reads up
 * to 50 rows and builds newline-separated JSON; the response listener deletes those rows by _id
 * and starts the next batch, and the error listener only clears the flag.
 */
package com.obrodor.dsx.analytics;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.Logger;
import com.obrodor.lib.task.BackgroundTask;
import com.obrodor.lib.model.BaseResponse;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.AppVersion;
import com.obrodor.lib.util.DeviceId;
import com.obrodor.lib.util.PrefsUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsManager {
    /**
     * Shared by the upload task and the listeners; set by init, or taken from AppContext when
     * still null.
     */
    private static Context context;
    /**
     * Created once in init; onPostExecute creates it if init was never called.
     */
    private static RequestQueue requestQueue;
    /**
     * Formats the time column as year-month-day hour:minute:second in the device's default time
     * zone.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set true when an upload starts. Cleared by the response or error listener, by onPostExecute
     * when there is nothing to send, or by the two-hour reset.
     */
    private static boolean uploading = false;

    public static void init(Application application) {
        context = application;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, (Bundle)null);
    }

    /**
     * Each Bundle value is stored with String.valueOf, so numbers and booleans reach JSON as
     * strings: an int 3 becomes "3" and a null value becomes "null". A null Bundle stores no
     * business_content column at all.
     */
    public static void logEvent(String eventName, Bundle extraData) {
        if (extraData != null) {
            JSONObject params = new JSONObject();
            for (String key : extraData.keySet()) {
                String value = String.valueOf(extraData.get(key));
                try {
                    params.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            saveRecord(eventName, params.toString());
        }
        else {
            saveRecord(eventName, null);
        }
    }

    public static synchronized void uploadAnalytics() {
        Logger.log("AnalyticsManager", "uploadAnalytics");
        if (uploading) {
            // key_last_upload holds when the last upload was started; startUpload writes it.
            long lastUpload = PrefsUtils.getLong("key_last_upload", 0L);
            // When the flag is over two hours old it is cleared, but this call still returns; the
            // next call starts a fresh upload.
            if (System.currentTimeMillis() - lastUpload > 7200000) {
                // 两小时没响应，重置上传状态，下次调用时重新上传
                uploading = false;
            }
            return;
        }
        uploading = true;
        startUpload();
    }

    private static void startUpload() {
        if (context == null) {
            context = AppContext.getContext();
        }
        // Stamped before the task runs, so saveRecord's five-minute check counts from the start of
        // an upload, not its end.
        PrefsUtils.putLong("key_last_upload", System.currentTimeMillis());
        new UploadTask().execute();
    }

    /**
     * path receives the event name passed to logEvent.
     */
    private static void saveRecord(String path, String businessContent) {
        Logger.log("AnalyticsManager", "" + path + " " + (businessContent != null ? businessContent : ""));
        if (context == null) {
            context = AppContext.getContext();
        }
        ContentValues values = new ContentValues();
        values.put("path", path);
        if (businessContent != null) {
            values.put("business_content", businessContent);
        }
        Date now = new Date();
        values.put("time", dateFormat.format(now));
        // uuid is left out when no user info exists; the upload then sends an empty string for it.
        if (UserManager.getInstance().getUserInfo() != null) {
            values.put("uuid", UserManager.getInstance().getUserInfo().uuid);
        }
        // Channel comes from application meta-data, with a fixed fallback when the key is absent.
        values.put("channel", AndroidUtils.getMetaData("JPUSH_CHANNEL", "IFCHANGE"));
        values.put("version", AppVersion.getVersion(context));
        // 保存数据
        context.getContentResolver().insert(DsxContract.Analytics.CONTENT_URI, values);
        // Before any upload the stored value is 0, so the first event triggers one. An event
        // logged 3 minutes after the last upload start triggers nothing; one logged 6 minutes
        // after does.
        long lastUpload = PrefsUtils.getLong("key_last_upload", 0L);
        if (System.currentTimeMillis() - lastUpload > 5 * 60 * 1000) {
            uploadAnalytics();
        }
    }

    private static class UploadTask extends BackgroundTask<Void, Void, JsonRequest> {
        @Override
        protected JsonRequest doInBackground(Void... voids) {
            // The limit query parameter asks the provider for at most 50 rows per batch.
            Uri uri = DsxContract.Analytics.CONTENT_URI.buildUpon()
                            .appendQueryParameter("limit", "50").build();
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            // Returning null makes onPostExecute clear uploading, since no request will be sent.
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            // 要上传的数据的逗号间隔的id集合，用于上传成功后删除
            StringBuilder selections = new StringBuilder();
            // Collects the row ids as a parenthesised list. For example, ids 7, 8 and 12 give
            // "(7,8,12)", later used as "_id IN (7,8,12)" to delete exactly the rows sent.
            selections.append("(");
            // 要上传的内容
            StringBuilder uploadContent = new StringBuilder();
            // Device and OS strings are the same for every row, so they are built once per batch.
            String device = Build.MODEL + ";" + DeviceId.getDeviceId();
            String os = "android " + Build.VERSION.RELEASE;

            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String path = cursor.getString(cursor.getColumnIndex("path"));
                String eventTime = cursor.getString(cursor.getColumnIndex("time"));
                // user
                String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                // channel
                String channel = cursor.getString(cursor.getColumnIndex("channel"));
                // version
                String version = cursor.getString(cursor.getColumnIndex("version"));
                String businessContent = cursor.getString(cursor.getColumnIndex("business_content"));
                // 拼接数据
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("time", eventTime);
                    jsonObject.put("uuid", uuid != null ? uuid : "");
                    jsonObject.put("path", path);
                    jsonObject.put("device", device);
                    jsonObject.put("app_id", JsonRequest.APP_ID);
                    jsonObject.put("channel", channel);
                    jsonObject.put("version", version);
                    jsonObject.put("os", os);
                    // 检测是否包含business_content
                    if (!TextUtils.isEmpty(businessContent)) {
                        jsonObject.put("business_content", new JSONObject(businessContent));
                    }
                    else {
                        jsonObject.put("business_content", "");
                    }
                } catch (JSONException e) {
                    // If a put fails, the row is still sent with the fields added so far, and its
                    // id still goes into the delete list.
                    e.printStackTrace();
                }

                // One JSON object per line, separated by newlines.
                uploadContent.append(jsonObject.toString());
                uploadContent.append("\n");

                // A comma goes in only after the first id, because the builder starts as "(" with
                // length 1.
                if (selections.length() > 1) {
                    selections.append(",");
                }
                selections.append(id);
                // 移动到下一行
                cursor.moveToNext();
            }
            // 关闭指针
            cursor.close();
            // getBytes with no argument uses the platform default charset.
            byte[] data = uploadContent.toString().getBytes();
            // 拼接selection
            String selection =  selections.append(")").toString();
            // The request is only built here; onPostExecute adds it to the queue.
            return DsxApi.uploadMobileLog(data, new UploadResponseListener(selection), new UploadErrorListener());
        }

        @Override
        protected void onPostExecute(JsonRequest jsonRequest) {
            super.onPostExecute(jsonRequest);
            if (jsonRequest == null) {
                uploading = false;
                return;
            }
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            requestQueue.add(jsonRequest);
        }
    }

    private static class UploadResponseListener implements Response.Listener<BaseResponse> {
        private String selection;
        UploadResponseListener(String selection) {
            this.selection = selection;
        }
        @Override
        public void onResponse(BaseResponse response) {
            // 0 表示成功
            if (response != null && response.code == 0) {
                String realSelection = "_id IN " + selection;
                Logger.log("Finish upload selections: " + realSelection);
                // 删除数据库已上传的数据
                context.getContentResolver().delete(DsxContract.Analytics.CONTENT_URI, realSelection, null);
                // 释放上传状态后继续上传
                uploading = false;
                // The chain of batches ends when UploadTask finds no rows and onPostExecute clears
                // the flag.
                uploadAnalytics();
                return;
            }
            // A null response or non-zero code keeps the rows for a later attempt.
            uploading = false;
        }
    }

    private static class UploadErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Nothing is deleted, so the next uploadAnalytics call sends the same rows again.
            uploading = false;
        }
    }
}
