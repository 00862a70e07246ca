/*
 * Wraps the list request shared by both list fragments and reports back through Callback.
 * requestFans calls showLoading, builds the request with DsxApi.getFollowUserList and queues it on
 * the activity. hideLoading runs after the base listener has handled either a response or an
 * error. onSuccess passes the payload's data field to onFansLoaded.
 */
package com.obrodor.dsx.modules.fans.request;

import com.android.volley.VolleyError;
import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxOtherFansBean;
import com.obrodor.dsx.beans.DsxOtherFansData;
import com.obrodor.lib.model.JsonRequest;

/**
 * Sends one list request per call; showLoading runs before sending, and hideLoading runs in both
 * onResponse and onErrorResponse.
 */
public class FansRequest {

   private BaseActivity activity;
   private Callback callback;

   public FansRequest(BaseActivity activity, Callback callback) {
      // The activity is required to build the listeners and queue the request, but callback may be
      // null, because every callback call checks it first.
      if (activity == null) {
         throw new IllegalArgumentException("parameter activity can not be null");
      }
      this.activity = activity;
      this.callback = callback;
   }

   public void requestFans(String uuid, int page, int pageSize, int type) {

      if (callback != null) {
         callback.showLoading();
      }

      JsonRequest<DsxOtherFansBean> request = DsxApi.getFollowUserList(uuid, page, pageSize, type, new BaseResponseListener<DsxOtherFansBean>(activity) {
         @Override
         public void onResponse(DsxOtherFansBean responseData) {
            // super.onResponse runs before hideLoading, so the base listener's handling of a
            // response finishes before the loading state is cleared.
            super.onResponse(responseData);
            if (callback != null) {
               callback.hideLoading();
            }
         }

         @Override
         public void onSuccess(DsxOtherFansBean data) {

            if (callback != null) {
               callback.onFansLoaded(data.data);
            }
         }
      }, new DefaultErrorListener(activity) {
         @Override
         public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            if (callback != null) {
               callback.hideLoading();
            }
         }
      });
      activity.addRequest(request);
   }

   public interface Callback {
      void onFansLoaded(DsxOtherFansData data);

      void showLoading();

      void hideLoading();
   }
}
