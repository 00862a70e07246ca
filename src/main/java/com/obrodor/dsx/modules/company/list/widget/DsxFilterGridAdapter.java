/*
 * Binds a list of DsxFilterItem entries to a grid, one R.layout.item_gird_city cell per entry,
 * showing the item's name and setting the TextView's selected state from item.selected. setItems
 * copies the given element references into the adapter's own list and refreshes. getView reuses
 * cells through a holder kept in the view tag.
 */
package com.obrodor.dsx.modules.company.list.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxFilterItem;

import java.util.ArrayList;

public class DsxFilterGridAdapter extends BaseAdapter {
    private ArrayList<DsxFilterItem> items = new ArrayList();

    public DsxFilterGridAdapter() {
    }

    public void setItems(ArrayList<DsxFilterItem> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0L;
    }

    /**
     * A holder is created and tagged only when no recycled view is offered, so every view this
     * adapter hands out carries one for later reuse.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        DsxFilterGridAdapter.GridItemViewHolder viewHolder;
        if(convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gird_city, parent, false);
            viewHolder = new DsxFilterGridAdapter.GridItemViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DsxFilterGridAdapter.GridItemViewHolder)view.getTag();
        }

        viewHolder.bind(position);
        return view;
    }

    public class GridItemViewHolder {
        private TextView nameView;

        public GridItemViewHolder(View view) {
            this.nameView = (TextView)view.findViewById(R.id.city_name);
        }

        /**
         * Reads the entry by position from the enclosing adapter's current list, so a cell shows
         * whatever setItems last supplied.
         */
        public void bind(int position) {
            DsxFilterItem item = (DsxFilterItem)DsxFilterGridAdapter.this.items.get(position);
            this.nameView.setText(item.name);
            this.nameView.setSelected(item.selected);
        }
    }
}
