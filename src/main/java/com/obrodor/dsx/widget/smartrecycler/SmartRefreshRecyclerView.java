/*
 * Pull-to-refresh container around a RecyclerView and a no-data panel, both inflated from one
 * layout in the constructor. Library refresh and load-more callbacks are forwarded to the two
 * listener interfaces set by callers, and load-more is wired only after setFooter is called.
 * Scrolling helpers pass through to the RecyclerView and its ScrollLinearLayoutManager. Every
 * touch event hides the keyboard before normal dispatch.
 */
package com.obrodor.dsx.widget.smartrecycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.R;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;
import com.scwang.smartrefresh.header.WaterDropHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

/**
 * 概述：下拉刷新 + recyclerView
 */
public class SmartRefreshRecyclerView extends SmartRefreshLayout {

  private RecyclerView recyclerView;
  private ScrollLinearLayoutManager layoutManager;

  private RelativeLayout noDataLayout;
  private ImageView noDataImage;
  private TextView noDataText;

  private OnRefreshListener refreshListener;
  private OnLoadMoreListener loadMoreListener;

  private boolean onlyIsLoading = false;

  public interface OnRefreshListener{
    void onRefresh();
  }

  /**
   * Because it extends OnRefreshListener, a load-more listener also receives refresh callbacks.
   */
  public interface OnLoadMoreListener extends OnRefreshListener{
    void onLoadMore();
  }

  public SmartRefreshRecyclerView(Context context) {
    this(context, null);
  }

  public SmartRefreshRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);

    setEnableRefresh(true);

    // -1 and -2 are the framework's MATCH_PARENT and WRAP_CONTENT, giving a full-width header of
    // natural height.
    setRefreshHeader(new WaterDropHeader(context), -1, -2);

    setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshlayout) {
        if (refreshListener != null){
          refreshListener.onRefresh();
        }
        // Both listeners are called on refresh, so one object registered through both setters gets
        // onRefresh twice.
        if (loadMoreListener != null){
          loadMoreListener.onRefresh();
        }
      }
    });

    addView(createView());
  }

  public void setNoData(int imageRes, int textRes, int topMarginInDp){
    // Zero or negative values keep the current text, image or margin.
    if (noDataText != null && textRes > 0){
      noDataText.setText(getContext().getString(textRes));
    }
    if (noDataImage != null && imageRes > 0){
      noDataImage.setImageResource(imageRes);
    }
    if (topMarginInDp > 0){
      // The cast expects the text's parent to be a RelativeLayout. Fresh wrap-content params are
      // used when none are set yet.
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noDataText.getLayoutParams();
      if (layoutParams == null){
        layoutParams = new RelativeLayout.LayoutParams(-2, -2);
      }
      layoutParams.topMargin = AndroidUtils.dpToPx(getContext(), topMarginInDp);
      noDataText.setLayoutParams(layoutParams);
    }
  }

  public void showNoData(){
    if (noDataLayout != null){
      noDataLayout.setVisibility(VISIBLE);
    }
  }

  public void hideNoData(){
    if (noDataLayout != null){
      noDataLayout.setVisibility(GONE);
    }
  }

  private View createView(){
    View itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_recyclerview, this, false);
    recyclerView = itemView.findViewById(R.id.recycler_view);
    // Smooth scrolls from scrollToPositionSmooth reach this manager, so their speed depends on the
    // jump distance.
    layoutManager = new ScrollLinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);

    noDataLayout = itemView.findViewById(R.id.rl_no_data);
    noDataImage = itemView.findViewById(R.id.iv_no_data);
    noDataText = itemView.findViewById(R.id.tv_no_data);
    return itemView;
  }

  public void setRecyclerViewAdapter(RecyclerView.Adapter adapter){
    if (recyclerView != null){
      recyclerView.setAdapter(adapter);
    }
  }

  public void setOnSmartRefreshRecyclerViewListener(OnRefreshListener listener){
    refreshListener = listener;
  }

  public void setOnSmartRefreshLoadMoreRecyclerViewListener(OnLoadMoreListener listener){
    loadMoreListener = listener;
  }

  public void setOnlyIsLoading(boolean isOnlyLoading) {
    this.onlyIsLoading = isOnlyLoading;
  }

  public void scrollToPositionSmooth(int pos) {
    if (recyclerView != null) {
      // Negative positions are ignored, here and in scrollToPosition.
      if (pos >= 0) {
        recyclerView.smoothScrollToPosition(pos);
        Logger.log("smoothScrollToPosition pos:" + pos);
      }
    }
  }

  public void scrollToPosition(int pos) {
    if (recyclerView != null) {
      if (pos >= 0) {
        recyclerView.scrollToPosition(pos);
      }
    }
  }

  /**
   * 从底部开始显示
   */
  public void setStackFromEnd(boolean stackFromEnd) {
    if (layoutManager != null) {
      layoutManager.setStackFromEnd(stackFromEnd);
    }
  }

  public boolean canScrollDown() {
    boolean result;
    if (recyclerView != null && layoutManager != null) {
      // True while the last item is not fully shown. For example, 10 items with position 7 last
      // fully visible give 7 < 9, which is true. An empty list gives -1 from the finder and -1 for
      // the bound, so the result is false.
      result = layoutManager.findLastCompletelyVisibleItemPosition() < layoutManager.getItemCount() - 1;
    } else {
      result = false;
    }
    return result;
  }

  public void finishRefreshing(){
    // 300 is passed as the delay before the refresh header closes.
    finishRefresh(300);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    Logger.log("dispatchTouchEvent");
    // Runs on every touch event, including moves, before the event reaches children.
    AndroidUtils.hideKeyboard(this);
    return super.dispatchTouchEvent(ev);
  }

  public void setFooter(){
    setRefreshFooter(new ClassicsFooter(getContext()));
    // Load-more only triggers onLoadMore. It does not call onRefresh.
    setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
      @Override
      public void onLoadMore(RefreshLayout refreshLayout) {
        if (loadMoreListener != null){
          loadMoreListener.onLoadMore();
        }
      }
    });

  }
}
