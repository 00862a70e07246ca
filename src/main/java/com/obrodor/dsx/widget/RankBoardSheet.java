/*
 * Bottom sheet listing rank boards. showBoard stores the list, the total, the source and the
 * H5Rank, then shows the sheet. createContent picks fixed rows for short lists and a scrolling
 * ListView for longer ones. Both layouts use the same row layout and the same bindRank binding.
 * Clicking a board opens its detail and passes along the stored source and h5Rank. When ranks is
 * null, the content is an empty Space and onResume pops the sheet.
 */
package com.obrodor.dsx.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.obrodor.dsx.DsxApp;
import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxRank;
import com.obrodor.dsx.beans.H5Rank;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.lib.widget.BaseListAdapter;

import java.util.List;

/**
 * 榜单信息面板
 */
public class RankBoardSheet extends ActionSheet {

    /**
     * Set only by showBoard; null means the sheet was shown some other way.
     */
    private List<DsxRank> ranks;
    /**
     * Used only in the header text, so it can differ from ranks.size().
     */
    private int total;
    private String source;
    private H5Rank h5Rank;

    /**
     * Created only on the scrolling path and stays null when fixed rows are used.
     */
    BoardAdapter adapter;

    @Override public void onResume() {
        super.onResume();
        if (ranks == null) {
            getFragmentManager().popBackStack();
        }
    }

    public void showBoard(FragmentManager fm, List<DsxRank> ranks, int total, String source, H5Rank h5Rank) {
        this.ranks = ranks;
        this.total = total;
        this.source = source;
        this.h5Rank = h5Rank;
        super.show(fm);
    }

    @Override protected View createContent(RelativeLayout panel, LayoutInflater inflater) {
        if (ranks == null) {
            // An empty placeholder stands in for content when there is nothing to bind; onResume
            // then removes the sheet.
            return new Space(getActivity());
        }

        View root;

        // For example, 7 ranks are laid out as fixed rows, while 8 or more use the scrolling list.
        if (ranks.size() < 8) {
            root = inflater.inflate(R.layout.sheet_board_list, panel, false);
            fillRows(root, inflater);
        } else {
            root = inflater.inflate(R.layout.sheet_board_list_scroll, panel, false);
            fillScrollList(root, inflater);
        }

        TextView label = (TextView) root.findViewById(R.id.label);
        // The header shows the stored total, not the number of rows built.
        label.setText(getString(R.string.all_board_list_label, total));

        return root;
    }

    private void fillRows(View root, LayoutInflater inflater) {
        LinearLayout container = (LinearLayout) root.findViewById(R.id.board_list_container);
        for (int i = 0; i < ranks.size(); i++) {
            DsxRank rank = ranks.get(i);
            View board = inflater.inflate(R.layout.item_list_board_item, container, false);
            // Each row carries its own DsxRank, and the click handler reads the rank back from the
            // clicked view.
            board.setTag(rank);
            board.setOnClickListener(new ThrottledClickListener() {
                @Override protected void doClick(View v) {
                    DsxRank rank = (DsxRank) v.getTag();
                    AppNavigator.openRankDetail(getActivity(), rank.rank_id, source, h5Rank);
                }
            });
            // Only the last row is flagged, so only it loses its divider.
            bindRank(board, rank, i == ranks.size() - 1);
            container.addView(board);
        }
    }

    private void fillScrollList(View root, LayoutInflater inflater) {
        ListView boardList = (ListView) root.findViewById(R.id.board_list);
        boardList.setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            protected void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                DsxRank rank = (DsxRank) parent.getAdapter().getItem(position);
                // Ranks that come back null from the adapter are skipped, with no navigation.
                if (rank != null) {
                    AppNavigator.openRankDetail(getActivity(), rank.rank_id, source, h5Rank);
                }
            }
        });
        adapter = new BoardAdapter(getActivity());
        adapter.setItems(ranks);
        boardList.setAdapter(adapter);
    }

    private void bindRank(View board, DsxRank rank, boolean lastRank) {
        TextView number = (TextView) board.findViewById(R.id.rank);
        number.setTypeface(DsxApp.boldFont, Typeface.BOLD);
        // For example, num 3 displays as "NO.3".
        number.setText("NO." + rank.num);
        TextView name = (TextView) board.findViewById(R.id.board_name);
        name.setText(rank.name);
        View divider = board.findViewById(R.id.divider);
        // Visibility is set in both branches because ListView rows are recycled; otherwise a
        // reused former last row would keep its hidden divider.
        if (lastRank) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }

    private class BoardAdapter extends BaseListAdapter<DsxRank> {

        public BoardAdapter(Context context) {
            super(context);
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            View board;
            // Inflates a new row only when there is no recycled view to reuse.
            if (convertView == null) {
                board = inflater.inflate(R.layout.item_list_board_item, parent, false);
            } else {
                board = convertView;
            }
            bindRank(board, getItem(position), position == getCount() - 1);
            return board;
        }
    }
}
