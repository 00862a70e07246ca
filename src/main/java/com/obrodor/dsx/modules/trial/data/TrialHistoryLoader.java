/*
 * Keeps a paged list of trial history items and a list of recommended topics in memory, fills them
 * from two server requests and reports to a single Listener. loadItems serves the cached lists
 * when any history is held and otherwise fetches page 1. refresh restarts at page 1, and loadMore
 * asks for the next page only while hasMore is set. Each history reply replaces the list on page 1
 * or appends to it otherwise, recomputes hasMore from the server's total, and restarts a countdown
 * toward the reply's refresh_time when that time changes. With no listener set, events are
 * dropped.
 */
package com.obrodor.dsx.modules.trial.data;

import android.os.CountDownTimer;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTrialHistoryBean;
import com.obrodor.dsx.beans.DsxTrialHistoryData;
import com.obrodor.dsx.beans.DsxTrialRecommendTopic;
import com.obrodor.dsx.beans.DsxTrialRecommendTopicListBean;
import com.obrodor.dsx.beans.DsxTrialResultItem;
import com.obrodor.lib.Logger;
import com.obrodor.lib.collection.ListFactory;
import com.obrodor.lib.model.JsonRequest;

import java.util.List;

/**
 * Load the trial history from server.
 */
public class TrialHistoryLoader {

    private BaseActivity activity;
    /**
     * Accumulates across pages; the same list instance is passed to onHistoryLoaded each time.
     */
    private List<DsxTrialResultItem> historyItems;
    private List<DsxTrialRecommendTopic> recommendTopics;
    /**
     * 1-based page number; the next fetchHistory requests this page, with a page size of 20.
     */
    private int page = 1;
    private int total = 0;
    private boolean hasMore = true;
    /**
     * In seconds, since it is multiplied by 1000 before being compared with currentTimeMillis. It
     * is kept to tell whether the countdown must be restarted.
     */
    private long refreshTime;
    /**
     * Bound to the looper of the thread that constructs the loader; loadItems posts through it, so
     * cached results arrive asynchronously.
     */
    private Handler handler = new Handler();
    private Listener listener;
    private CountDownTimer countDownTimer;

    public TrialHistoryLoader(BaseActivity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("BaseActivity activity can not be null");
        }
        this.activity = activity;
        historyItems = ListFactory.create();
        recommendTopics = ListFactory.create();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadItems() {
        // An empty history counts as not loaded yet, so an account with no history fetches again
        // on each call.
        if (historyItems.size() == 0) {
            resetAndLoad();
        } else {
            // Deliver the cached items without loading again.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onHistoryLoaded(historyItems);
                        if (recommendTopics != null) {
                            listener.onRecommendLoaded(recommendTopics);
                        }
                    }
                }
            });
        }
    }

    public void refresh() {
        page = 1;
        fetchRecommendTopics();
        fetchHistory();
    }

    public void loadMore() {
        if (hasMore) {
            // The page is advanced before the request is made, and the reply's page == 1 check
            // sees this new value.
            page++;
            fetchHistory();
        }
    }

    public boolean hasMore() {
        return hasMore;
    }

    private void resetAndLoad() {
        page = 1;
        fetchRecommendTopics();
        fetchHistory();
    }

    private void fetchRecommendTopics() {
        JsonRequest<DsxTrialRecommendTopicListBean> request =
            DsxApi.getRecommendTopicList(new Response.Listener<DsxTrialRecommendTopicListBean>() {
            @Override
            public void onResponse(DsxTrialRecommendTopicListBean response) {
                // Topics are replaced only when the server reports at least one. A zero total
                // keeps the previous topics and sends no callback.
                if (response != null && response.code == 0 && response.data != null
                    && response.data.total > 0) {
                    recommendTopics.clear();
                    if (response.data.list != null) {
                        recommendTopics.addAll(response.data.list);
                    }
                    if (listener != null) {
                        listener.onRecommendLoaded(response.data.list);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        activity.addRequest(request);
    }

    private void fetchHistory() {
        JsonRequest<DsxTrialHistoryBean> request =
            DsxApi.getTrialHistory(page, 20, new Response.Listener<DsxTrialHistoryBean>() {
            @Override
            public void onResponse(DsxTrialHistoryBean response) {
                if (response != null && response.code == 0) {
                    DsxTrialHistoryData data = response.data;
                    total = data.total;
                    // Page 1 starts the list over, so a refresh drops the older pages before
                    // adding the new items.
                    if (page == 1) {
                        historyItems.clear();
                    }
                    if (data.list != null) {
                        historyItems.addAll(data.list);
                    }
                    // Example: with a total of 45 and 40 items held, hasMore stays true. After the
                    // next page adds 5 items, 45 is not below 45, so hasMore turns false.
                    if (historyItems.size() < total) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                    if (historyItems.size() == 0) {
                        if (listener != null) {
                            listener.onEmpty();
                        }
                    } else if (listener != null) {
                        listener.onHistoryLoaded(historyItems);
                    }
                    // The same refresh time with a live timer means the running countdown is still
                    // correct.
                    if (refreshTime == data.refresh_time && countDownTimer != null) {
                        // Do not need to restart count down.
                    } else {
                        refreshTime = data.refresh_time;
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        long now = System.currentTimeMillis();
                        // Milliseconds left until the refresh time; a refresh_time 1000 s after
                        // now gives 1,000,000 ms. A time already past is clamped to 0, and the
                        // timer then finishes at once.
                        long interval = refreshTime * 1000 - now;
                        // Ticks every second, and onFinish reports 0, so the listener's last tick
                        // is always zero.
                        countDownTimer = new CountDownTimer(Math.max(interval, 0), 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (listener != null) {
                                    listener.onCountdownTick(millisUntilFinished);
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (listener != null) {
                                    listener.onCountdownTick(0);
                                }
                            }
                        };
                        countDownTimer.start();
                    }
                } else if (response == null) {
                    Logger.log("DsxTrialHistory load null");
                } else {
                    Logger.log("DsxTrialHistory err page: " + page + ", code: " + response.code
                        + ", msg: " + response.message);
                }
                // onLoadFinished follows every reply, success or not, pairing with the onLoadStart
                // sent before the request.
                if (listener != null) {
                    listener.onLoadFinished();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onLoadFinished();
                }
            }
        });
        // Sent before the request is queued, so it always precedes onLoadFinished.
        if (listener != null) {
            listener.onLoadStart();
        }
        activity.addRequest(request);
    }

    public interface Listener {
        void onRecommendLoaded(List<DsxTrialRecommendTopic> recommendTopics);
        void onHistoryLoaded(List<DsxTrialResultItem> items);
        void onEmpty();
        void onLoadStart();
        void onLoadFinished();
        void onCountdownTick(long millisUntilFinished);
    }

}
