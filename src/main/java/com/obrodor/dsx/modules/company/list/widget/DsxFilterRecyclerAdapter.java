/*
 * Shows filter groups in a RecyclerView, each row a title over a grid of DsxFilterItem cells whose
 * selected flags it edits in place. Within a group the entry at index 0 acts as an exclusive "all"
 * choice: picking it clears the rest, picking another clears it, and deselecting the last one
 * restores it. After each change rebuildSelectedLists recomputes one list of selected items per
 * group, which getSelectedLists exposes for confirm. The grid adapters hold the same item objects,
 * so rebinding after notifyDataSetChanged shows the new flags.
 */
package com.obrodor.dsx.modules.company.list.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxFilterItem;
import com.obrodor.dsx.beans.DsxFilterRecyclerViewItem;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.widget.WrapGridView;

import java.util.ArrayList;
import java.util.Iterator;

public class DsxFilterRecyclerAdapter extends RecyclerView.Adapter {
    private ArrayList<DsxFilterRecyclerViewItem> items = new ArrayList<>();
    private DsxFilterRecyclerView.GridItemClickListener gridItemClickListener;
    /**
     * One list per group, in group order, holding the selected item objects; it is cleared and
     * refilled in place, so a reference from getSelectedLists stays current.
     */
    private ArrayList<ArrayList<DsxFilterItem>> selectedLists = new ArrayList<>();

    public void setOnGridItemClickListener(DsxFilterRecyclerView.GridItemClickListener listener) {
        this.gridItemClickListener = listener;
    }

    public ArrayList<DsxFilterRecyclerViewItem> getAdapterData() {
        return items;
    }

    /**
     * Derives selectedLists from the incoming flags, so items already marked selected count at
     * once.
     */
    public void setData(ArrayList<DsxFilterRecyclerViewItem> items) {
        this.items.clear();
        this.items.addAll(items);
        rebuildSelectedLists();
        notifyDataSetChanged();
    }

    /**
     * Selects index 0 and clears every other flag in each group; a group with no data is left as
     * is.
     */
    public void resetSelection() {
        Iterator iterator = this.items.iterator();

        while(iterator.hasNext()) {
            DsxFilterRecyclerViewItem item = (DsxFilterRecyclerViewItem)iterator.next();

            for(int i = 0; i < item.data.size(); ++i) {
                if (i == 0) {
                    item.data.get(i).selected = true;
                } else {
                    item.data.get(i).selected = false;
                }
            }
        }

        this.rebuildSelectedLists();
        this.notifyDataSetChanged();
    }

    public ArrayList<ArrayList<DsxFilterItem>> getSelectedLists() {
        return this.selectedLists;
    }

    @Override
    public DsxFilterRecyclerAdapter.GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_recycler, parent, false);
        return new DsxFilterRecyclerAdapter.GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DsxFilterRecyclerAdapter.GroupViewHolder viewHolder = (DsxFilterRecyclerAdapter.GroupViewHolder)holder;
        viewHolder.bind(position);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
        // Holders are recycled, so rows other than the first must put back the margin read from
        // the inflated layout, or a holder that once showed row 0 would keep the 17dp gap.
        if(position == 0) {//第一个前面加点空格
            params.topMargin = AndroidUtils.dpToPx(holder.itemView.getContext(),17);
        } else {
            params.topMargin = viewHolder.defaultTopMargin;
        }
        holder.itemView.setLayoutParams(params);
        // A new listener is set on each bind so it captures this row's position; the holder's grid
        // forwards clicks to whichever listener was set last.
        viewHolder.setItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                Logger.log("large position:" + position);
                Logger.log("small position:" + position1);
                // Picking index 0 clears every flag in the group and leaves only index 0 selected.
                if (position1 == 0) {
                    Iterator iterator = ((DsxFilterRecyclerViewItem)DsxFilterRecyclerAdapter.this.items.get(position)).data.iterator();


                    while(iterator.hasNext()) {
                        DsxFilterItem item1 = (DsxFilterItem)iterator.next();
                        item1.selected = false;
                    }

                    ((DsxFilterRecyclerViewItem)DsxFilterRecyclerAdapter.this.items.get(position)).data.get(0).selected = true;
                } else {
                    ((DsxFilterRecyclerViewItem)DsxFilterRecyclerAdapter.this.items.get(position)).data.get(0).selected = false;
                    // A selected item is turned off, then the group is scanned for any item still
                    // selected; if none is found, index 0 is selected again. For data [all, A, B]
                    // with only A selected, clicking A leaves nothing selected and re-selects all.
                    if(((DsxFilterRecyclerViewItem)DsxFilterRecyclerAdapter.this.items.get(position)).data.get(position1).selected) {
                        ((DsxFilterRecyclerViewItem)DsxFilterRecyclerAdapter.this.items.get(position)).data.get(position1).selected = false;
                        boolean unsel = true;
                        int i = 0;

                        while(true) {
                            if(i >= ((DsxFilterRecyclerViewItem)DsxFilterRecyclerAdapter.this.items.get(position)).data.size()) {
                                if(unsel) {
                                    ((DsxFilterRecyclerViewItem)DsxFilterRecyclerAdapter.this.items.get(position)).data.get(0).selected = true;
                                }
                                break;
                            }

                            if(((DsxFilterRecyclerViewItem)DsxFilterRecyclerAdapter.this.items.get(position)).data.get(i).selected) {
                                unsel = false;
                                break;
                            }

                            ++i;
                        }
                    } else {
                        ((DsxFilterRecyclerViewItem)DsxFilterRecyclerAdapter.this.items.get(position)).data.get(position1).selected = true;
                    }
                }

                // The per-group lists are rebuilt before the outer listener runs, so it sees the
                // new state; the whole list is then rebound.
                DsxFilterRecyclerAdapter.this.rebuildSelectedLists();
                DsxFilterRecyclerAdapter.this.notifyDataSetChanged();
                if(DsxFilterRecyclerAdapter.this.gridItemClickListener != null) {
                    DsxFilterRecyclerAdapter.this.gridItemClickListener.onItemClick(position, position1);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Holds item references, not copies; a flag changed later is reflected only after the next
     * rebuild.
     */
    private void rebuildSelectedLists() {
        this.selectedLists.clear();

        for(int i = 0; i < this.items.size(); ++i) {
            ArrayList<DsxFilterItem> stringArrayList = new ArrayList();

            for(int j = 0; j < this.items.get(i).data.size(); ++j) {
                if (this.items.get(i).data.get(j).selected) {
                    stringArrayList.add(this.items.get(i).data.get(j));
                }
            }

            this.selectedLists.add(stringArrayList);
        }

    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        private DsxFilterGridAdapter gridAdapter;
        private TextView titleView;
        private WrapGridView gridView;
        private AdapterView.OnItemClickListener itemClickListener;
        private int defaultTopMargin;

        private void setItemClickListener(AdapterView.OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        public GroupViewHolder(View view) {
            super(view);
            // Read from the freshly inflated layout before any bind alters it, so it holds the
            // layout's own margin.
            this.defaultTopMargin = ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).topMargin;
            this.titleView = (TextView)view.findViewById(R.id.tv_filter_recycler_title);
            this.gridView = (WrapGridView)view.findViewById(R.id.grid_view_filter_recycler);
            // Installed once per holder; it forwards to itemClickListener, which onBindViewHolder
            // replaces on each bind.
            this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(DsxFilterRecyclerAdapter.GroupViewHolder.this.itemClickListener != null) {
                        DsxFilterRecyclerAdapter.GroupViewHolder.this.itemClickListener.onItemClick(parent, view, position, id);
                    }

                }
            });
        }

        public void bind(int position) {
            DsxFilterRecyclerViewItem item = (DsxFilterRecyclerViewItem)DsxFilterRecyclerAdapter.this.items.get(position);
            this.titleView.setText(item.title);
            // Each bind builds a fresh grid adapter over this group's item objects.
            this.gridAdapter = null;
            this.gridAdapter = new DsxFilterGridAdapter();
            this.gridAdapter.setItems(item.data);
            this.gridView.setAdapter(this.gridAdapter);
        }
    }
}
