/*
 * Reads a user-picked file and uploads it to the server for parsing, handing the parsed text back
 * through ParseCallback. parseFile starts a ParseTask. The task shows the loading overlay first,
 * then resolves a display name and the file's bytes and builds an upload request wired to the two
 * listener fields. onPostExecute queues that request on the activity, and the listeners report the
 * result, reading the suffix back from the task held in parseTask. The overlay is shared state:
 * every failure path hides it, while a successful parse leaves it showing.
 */
package com.obrodor.dsx.modules.trial.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrodor.dsx.R;
import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxFileParserBean;
import com.obrodor.dsx.beans.DsxFileParserData;
import com.obrodor.dsx.widget.LoadingOverlay;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.task.BackgroundTask;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Parse the trial file.
 *
 */
public class TrialFileParser {

    /**
     * Queues the upload request in onPostExecute; the overlay is also built from it.
     */
    private BaseActivity activity;
    private ParseCallback callback;
    /**
     * The most recent task. A later parseFile call replaces it, and responseListener then reads
     * the newer task's fileName.
     */
    private ParseTask parseTask;
    private LoadingOverlay loadingDialog;

    /**
     * The activity is required because it both hosts the overlay and queues requests. callback may
     * be null, and then a successful parse is not reported.
     */
    public TrialFileParser(BaseActivity activity, ParseCallback callback) {
        if (activity == null) {
            throw new IllegalArgumentException("BaseActivity activity can not be null");
        }
        this.activity = activity;
        this.callback = callback;
        this.loadingDialog = new LoadingOverlay(activity);
    }

    /**
     * Upload file to parse content from the given {@code originUri}.
     */
    public void parseFile(Uri originUri) {
        AnalyticsManager.logEvent("12-7");
        parseTask = new ParseTask();
        // The Uri becomes the single argument that doInBackground reads as uri[0].
        parseTask.execute(originUri);
    }

    /**
     * Dismiss parse loading.
     */
	public void dismissLoading() {
		// Called from the failure paths in this class, and by callers once the parsed data has
		// been shown.
		if (loadingDialog != null) {
			loadingDialog.hide();
		}
	}

    /**
     * The reading and the request building happen in doInBackground. Its result is the unsent
     * upload request, or null when the file could not be read.
     */
    class ParseTask extends BackgroundTask<Uri, Object, JsonRequest> {

        private String fileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        protected JsonRequest doInBackground(Uri... uri) {
            Uri originUri = uri[0];
            // The full display name goes into a one-element array because the upload call takes
            // parallel arrays of contents and names.
            String[] names = {resolveFileName(AppContext.getContext(), originUri)};
            // Only the part after the last dot is kept. For example, "cv.v2.pdf" gives "pdf", and
            // "resume" gives "".
            fileName = extractSuffix(names[0]);
            byte[] content = readBytes(originUri);
            // readBytes returns null when reading fails, and onPostExecute treats that as failure.
            if (content == null) {
                return null;
            }
            byte[][] files = {content};
            // The request is only built here; onPostExecute is what queues it on the activity.
            return DsxApi.uploadFileForParsing(files, names, false, responseListener, errorListener);
        }

        @Override
        protected void onPostExecute(JsonRequest request) {
            super.onPostExecute(request);
            // A null request means no listener will ever run, so the overlay is hidden here.
            if (request == null) {
                dismissLoading();
            }
            activity.addRequest(request);
        }

        /**
         * Prefers the provider's DISPLAY_NAME for content Uris and otherwise falls back to the
         * last path segment. For example, the path /storage/docs/cv.pdf gives cv.pdf.
         */
        private String resolveFileName(Context context, Uri uri) {
            String result = null;
            if (uri.getScheme().equals("content")) {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(
                            OpenableColumns.DISPLAY_NAME));
                    }
                } catch (Exception e) {
                    // Query errors are only logged, so the path fallback below still runs.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            if (result == null) {
                result = uri.getPath();
                int cut = result.lastIndexOf(File.separator);
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
            return result;
        }

        private String extractSuffix(String fileName) {
            if (TextUtils.isEmpty(fileName)) {
                return "";
            }
            // The dot is escaped because split takes a regex. The last element is the text after
            // the last dot.
            String[] nameArray = fileName.split("\\.");
            // A trailing dot also gives no suffix: "cv.".split gives ["cv"], because split drops
            // trailing empty strings.
            if (nameArray.length > 1) {
                return nameArray[nameArray.length - 1];
            }
            return "";
        }

        private byte[] readBytes(Uri uri) {
            InputStream inputStream = null;
            try {
                inputStream = AppContext.getContext().getContentResolver().openInputStream(uri);
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                // Reads in 100-byte chunks. read returns -1 at the end of the stream, and the > 0
                // test also stops on a 0-byte read.
                byte[] part = new byte[100];
                int total;
                while ((total = inputStream.read(part, 0, 100)) > 0) {
                    byteStream.write(part, 0, total);
                }
                byte[] result = byteStream.toByteArray();
                return result;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only after an exception; the caller treats null as an unreadable file.
            return null;
        }

    }

    private Response.Listener<DsxFileParserBean> responseListener = new Response.Listener<DsxFileParserBean>() {

        @Override
        public void onResponse(DsxFileParserBean response) {
            // A null response is ignored. Code 0 is success, and any other code shows the server's
            // message. On success the overlay stays until the page has loaded (callers use
            // dismissLoading); on failure it is hidden here.
            if (response != null) {
                if (response.code == 0) {
                    DsxFileParserData data = response.data;
                    if (data != null) {
                        if (callback != null) {
                            // The suffix comes from the task that built the request, not from the
                            // response.
                            callback.onDataParsed(data.ORIGIN_DATA, parseTask.fileName);
                        }
                    } else {
                        dismissLoading();
                        ToastUtils.makeToast(R.string.trial_parser_err);
                    }
                } else {
                    dismissLoading();
                    ToastUtils.makeToast(response.message);
                }
            }
        }

    };

    /**
     * Network errors produce no toast and no callback; the overlay is hidden.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            dismissLoading();
        }

    };

    public interface ParseCallback {
        /**
         * Called when the file content is parsed.
         * @param content - The parsed content.
         * @param fileName - The part of the file name after its last dot.
         */
        void onDataParsed(String content, String fileName);
    }

}
