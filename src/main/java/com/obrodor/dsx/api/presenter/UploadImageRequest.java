/*
 * Uploads one article image, given as a File and a byte array that are both forwarded, and reports
 * the returned list of image strings to an UploadImageCallback. uploadImage keeps no busy flag, so
 * several uploads can run at once. Each upload is queued on the activity under a caller-chosen
 * tag, and that same tag is passed back with the result.
 */
package com.obrodor.dsx.api.presenter;

import com.obrodor.dsx.api.DsxRequests;
import com.obrodor.dsx.api.presenter.base.ApiResponseHandler;
import com.obrodor.dsx.api.presenter.base.LoadingListener;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.UploadImageBean;

import java.io.File;
import java.util.List;

public class UploadImageRequest {

    private UploadImageCallback listener;
    private BaseActivity activity;

    private UploadImageRequest() {
    }

    public UploadImageRequest(BaseActivity activity, UploadImageCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * imgbytes is not captured by the handler, so it need not be final; image and tag are declared
     * final.
     */
    public void uploadImage(final File image,byte[] imgbytes,final String tag){
        if(listener != null){
            listener.showLoading();
        }
        ApiResponseHandler<UploadImageBean> handler = new ApiResponseHandler<UploadImageBean>(activity) {
            @Override
            public void onSuccess(UploadImageBean response) {
                handleBean(response);
            }

            public void handleBean(UploadImageBean uploadImageBean) {
                if(listener != null){
                    // The tag lets the caller match this result to its upload: uploads tagged "a"
                    // and "b" report back with "a" and "b".
                    listener.onImageUploaded(uploadImageBean.data,tag);
                }
            }

            @Override
            public void onRequestFinished() {
                if(listener != null){
                    listener.hideLoading();
                }
            }
        };
        // addRequestWithTag registers the request under the same tag that is echoed back in
        // onImageUploaded.
        activity.addRequestWithTag(DsxRequests.uploadArticleImage(image,imgbytes,handler, handler),tag);
    }

    public interface UploadImageCallback extends LoadingListener{
        void onImageUploaded(List<String> images,String tag);
    }
}
