/*
 * Stacks a RecyclerView of filter groups above a reset/confirm bar inside a vertical LinearLayout.
 * Data goes in through setAdapterData to a DsxFilterRecyclerAdapter. Grid clicks come back from it
 * as group and item positions and are passed on to the outer listener, while reset and confirm act
 * on the adapter's selection directly. Confirm hands over one list of selected items per group.
 */
package com.obrodor.dsx.modules.company.list.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxFilterItem;
import com.obrodor.dsx.beans.DsxFilterRecyclerViewItem;

import java.util.ArrayList;

public class DsxFilterRecyclerView extends LinearLayout {
    private RecyclerView recyclerView;
    private DsxFilterRecyclerAdapter adapter;
    private View bottomBar;
    private TextView resetButton;
    private TextView confirmButton;
    /**
     * Read at click time by the relay set in initViews, so it can be set before or after the data.
     */
    private GridItemClickListener gridItemClickListener;
    private RecyclerBottomActionListener bottomActionListener;

    public DsxFilterRecyclerView(Context context) {
        this(context, null);
    }

    public DsxFilterRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DsxFilterRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setOnGridItemClickListener(GridItemClickListener listener) {
        this.gridItemClickListener = listener;
    }

    public void setOnBottomActionClickListener(RecyclerBottomActionListener listener) {
        this.bottomActionListener = listener;
    }

    public void setAdapterData(ArrayList<DsxFilterRecyclerViewItem> items) {
        if (adapter != null) {
            adapter.setData(items);
        }
    }

    /**
     * Returns the adapter's own list, whose items carry the current selected flags.
     */
    public ArrayList<DsxFilterRecyclerViewItem> getAdapterData() {
        if (adapter != null) {
            return adapter.getAdapterData();
        }
        return new ArrayList<>();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        recyclerView = new RecyclerView(getContext());
        // Zero height with weight 1 lets the list take whatever height the bottom bar leaves.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params.weight = 1f;
        recyclerView.setLayoutParams(params);
        adapter = new DsxFilterRecyclerAdapter();
        // Relays each grid click as group and item positions, reading the outer listener field on
        // every click.
        adapter.setOnGridItemClickListener(new GridItemClickListener() {
            @Override
            public void onItemClick(int groupPosition, int itemPosition) {
                if (gridItemClickListener != null) {
                    gridItemClickListener.onItemClick(groupPosition, itemPosition);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        // A vertical LinearLayoutManager stacks the groups one per row.
        recyclerView.setLayoutManager(manager);

        bottomBar = LayoutInflater.from(getContext()).inflate(R.layout.layout_filter_bottom_with_reset_confirm, this, false);
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomBar.setLayoutParams(bottomParams);
        resetButton = bottomBar.findViewById(R.id.tv_filter_reset);
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns each group to its index-0 choice; no click listener is called for this.
                adapter.resetSelection();
            }
        });
        confirmButton = bottomBar.findViewById(R.id.tv_filter_confirm);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomActionListener != null) {
                    // Passes the adapter's per-group lists, rebuilt on every selection change, so
                    // they match the grid state when confirm is pressed.
                    bottomActionListener.onConfirm(adapter.getSelectedLists());
                }

            }
        });

        // The list is added first so the bottom bar sits beneath it.
        addView(recyclerView);
        addView(bottomBar);
    }

    public interface GridItemClickListener {
        void onItemClick(int groupPosition, int itemPosition);
    }

    public interface RecyclerBottomActionListener {
        void onConfirm(ArrayList<ArrayList<DsxFilterItem>> result);
    }
}
