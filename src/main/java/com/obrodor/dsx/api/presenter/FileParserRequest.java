/*
 * Sends a batch of file bytes and names to the server for parsing and hands the parsed data to a
 * FileParserCallback. parseFile raises a loading flag and shows loading through the callback. It
 * then builds one ApiResponseHandler that fills both listener slots of the request and queues the
 * request on the owning BaseActivity. The handler's success and finished paths each clear the
 * flag, so only one parse per instance is in flight at a time.
 */
package com.obrodor.dsx.api.presenter;

import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.api.presenter.base.ApiResponseHandler;
import com.obrodor.dsx.api.presenter.base.LoadingListener;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxFileParserBean;
import com.obrodor.dsx.beans.DsxFileParserData;

public class FileParserRequest {

    private FileParserCallback listener;
    private BaseActivity activity;
    /**
     * In-flight guard. It starts false, so the unboxed check in parseFile never meets null.
     */
    private Boolean loading = false;

    private FileParserRequest() {
    }

    public FileParserRequest(BaseActivity activity, FileParserCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void parseFile(byte[][] filesBytes, String[] filesNames) {
        // A second call made before either handler callback runs returns here, so two quick taps
        // send one upload.
        if (loading) {
            return;
        }
        loading = true;
        if (listener != null) {
            listener.showLoading();
        }
        ApiResponseHandler<DsxFileParserBean> handler = new ApiResponseHandler<DsxFileParserBean>(activity) {
            @Override
            public void onSuccess(DsxFileParserBean response) {
                handleBean(response);
            }

            public void handleBean(DsxFileParserBean dsxFileParserBean) {
                // A null response body skips the callback but still clears the flag.
                if (listener != null && dsxFileParserBean != null) {
                    listener.onFileParsed(dsxFileParserBean.data);
                }

                loading = false;
            }

            @Override
            public void onRequestFinished() {
                if (listener != null) {
                    listener.hideLoading();
                }

                loading = false;
            }
        };
        // The same handler object fills both listener positions of the request factory; the arrays
        // are forwarded unchanged.
        activity.addRequest(DsxApi.uploadFileForParsing(filesBytes,filesNames,true,handler,handler));
    }


    public interface FileParserCallback extends LoadingListener {
        void onFileParsed(DsxFileParserData data);
    }
}
