/*
 * Loads one rank list by id and passes its entries and total to a listener. loadRanks shows the
 * loading dialog and queues the request on the activity. The success callback forwards data.list
 * and data.total only when data is present, and then dismisses the dialog.
 */
package com.obrodor.dsx.loader;

import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxRank;
import com.obrodor.dsx.beans.DsxTagRankListBean;
import com.obrodor.lib.model.JsonRequest;

import java.util.List;

/**
 * 榜单请求
 */
public class TagRankLoader {
    private BaseActivity activity;
    private RankListener listener;

    public TagRankLoader(BaseActivity activity, RankListener listener) {
        // A null activity fails at once; the listener may be null, in which case loaded results
        // are dropped.
        if (activity == null) {
            throw new IllegalArgumentException(
                    "BaseActivity activity can not be null");
        }
        this.activity = activity;
        this.listener = listener;
    }

    public void loadRanks(String rankId) {
        JsonRequest<DsxTagRankListBean> request = DsxApi.getRankList(rankId,
                new BaseResponseListener<DsxTagRankListBean>(activity) {
                    @Override
                    public void onSuccess(DsxTagRankListBean dsxTagRankListBean) {
                        handleRanks(dsxTagRankListBean);
                    }

                    public void handleRanks(DsxTagRankListBean dsxRankBeen) {
                        // A response without data skips the listener, but the dialog is still
                        // dismissed below.
                        if (dsxRankBeen.data != null) {
                            if (listener != null) {
                                listener.onRanksLoaded(dsxRankBeen.data.list, dsxRankBeen.data.total);
                            }
                        }
                        TagRankLoader.this.activity.dismissDialogs();
                    }
                }, new DefaultErrorListener(activity));

        activity.showLoading2();
        activity.addRequest(request);
    }

    public interface RankListener {
        void onRanksLoaded(List<DsxRank> ranks, int total);
    }
}
