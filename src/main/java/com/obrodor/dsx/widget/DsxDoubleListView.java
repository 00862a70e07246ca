/*
 * Two ListViews side by side, inflated from one layout, that share a single item-click handler and
 * report clicks through one listener with separate left and right callbacks. Adapters are plugged
 * in through chainable setters, each typed with its own item type.
 */
package com.obrodor.dsx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obrodor.dsx.R;
import com.obrodor.lib.Logger;
import com.obrodor.lib.widget.BaseListAdapter;

/**
 * 左右两个并排列表的视图
 */
public class DsxDoubleListView<LEFT, RIGHT> extends RelativeLayout implements AdapterView.OnItemClickListener {

    private BaseListAdapter<LEFT> leftAdapter;

    private BaseListAdapter<RIGHT> rightAdapter;

    private ListView leftListView;

    private ListView rightListView;

    private OnDoubleItemClickListener itemClickListener;

    public void setOnItemClickListener(OnDoubleItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public DsxDoubleListView(Context context) {
        this(context, null);
    }

    public DsxDoubleListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain to this one, so the layout is inflated and
     * added once, whichever constructor is used.
     */
    public DsxDoubleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView(initView());
    }

    private View initView() {
        // Inflated with attachToRoot false and added by the constructor, so the returned root
        // becomes this view's child holding both lists.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_double_list_view, this, false);
        leftListView = view.findViewById(R.id.lv_left);
        rightListView = view.findViewById(R.id.lv_right);
        leftListView.setOnItemClickListener(this);
        rightListView.setOnItemClickListener(this);
        return view;
    }

    public DsxDoubleListView<LEFT, RIGHT> setLeftAdapter(BaseListAdapter<LEFT> leftAdapter) {
        this.leftAdapter = leftAdapter;
        leftListView.setAdapter(this.leftAdapter);
        return this;
    }

    public DsxDoubleListView<LEFT, RIGHT> setRightAdapter(BaseListAdapter<RIGHT> rightAdapter) {
        this.rightAdapter = rightAdapter;
        rightListView.setAdapter(this.rightAdapter);
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent is compared with the left list, and any other parent counts as the right
        // list. The position is passed on unchanged; without a listener, the click is only logged.
        if (parent.equals(leftListView)) {
            // 点击的是左边
            Logger.log("on click left");
            if (itemClickListener != null) {
                itemClickListener.onLeftItemClick(position);
            }
        } else {
            // 点击的是右边
            Logger.log("on click right");
            if (itemClickListener != null) {
                itemClickListener.onRightItemClick(position);
            }
        }
    }

    public interface OnDoubleItemClickListener {
        void onLeftItemClick(int position);
        void onRightItemClick(int position);
    }
}
