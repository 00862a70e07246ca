/*
 * Loads the hot-search list and delivers it to a SearchHotCallback. It uses the finished field
 * inherited from RequestHolder as a busy flag. searchHot sets the flag and queues getHotSearchList
 * on the activity with one handler in both slots; the handler's success and finished paths clear
 * it.
 */
package com.obrodor.dsx.api.presenter;

import com.obrodor.dsx.api.DsxRequests;
import com.obrodor.dsx.api.presenter.base.ApiResponseHandler;
import com.obrodor.dsx.api.presenter.base.LoadingListener;
import com.obrodor.dsx.api.presenter.base.RequestHolder;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxSearchHotBean;
import com.obrodor.dsx.beans.DsxSearchHotData;

public class SearchHotRequest extends RequestHolder{

    private SearchHotRequest(){}

    public SearchHotRequest(BaseActivity activity,SearchHotCallback listener){
        this.activity = activity;
        this.listener = listener;
    }

    public void searchHot(){
        // While a request is pending, further calls return here without showing loading.
        if(finished ){
            return;
        }
        finished = true;
        if(listener != null){
            listener.showLoading();
        }
        ApiResponseHandler<DsxSearchHotBean> handler = new ApiResponseHandler<DsxSearchHotBean>(activity) {
            @Override
            public void onSuccess(DsxSearchHotBean response) {
                handleBean(response);
            }

            public void handleBean(DsxSearchHotBean dsxSearchHotBean) {
                // A null bean skips delivery. The cast narrows the inherited listener to
                // SearchHotCallback.
                if(listener != null && dsxSearchHotBean != null){
                    ((SearchHotCallback) listener).onSearchHotLoaded(dsxSearchHotBean.data);
                }
                finished = false;
            }

            @Override
            public void onRequestFinished() {
                if(listener != null){
                    listener.hideLoading();
                }
                // Clearing the flag here too lets searchHot run again after this request.
                finished = false;
            }
        };
        activity.addRequest(DsxRequests.getHotSearchList(handler, handler));
    }

    public interface SearchHotCallback extends LoadingListener{
        void onSearchHotLoaded(DsxSearchHotData dsxSearchHotData);
    }
}
