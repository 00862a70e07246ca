/*
 * Keeps an adapter-owned list of items and leaves row view creation to subclasses. Replacing,
 * appending or clearing items goes through this list, and each of those calls notifies observers
 * so attached views refresh. Positions double as item ids.
 */
package com.obrodor.lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * Created by the constructors and filled by copying, so later changes to a caller's list are
     * not seen here.
     */
    protected List<T> items;
    protected Context context;
    protected LayoutInflater inflater;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    public BaseListAdapter(Context context, List<T> data) {
        this.context = context;
        this.items = new ArrayList<>();
        this.items.addAll(data);
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, so changing it directly skips notifyDataSetChanged.
     */
    public List<T> getItems() {
        return this.items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    public void clear() {
        this.items.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public T getItem(int position) {
        // Positions at or past the end yield null instead of throwing.
        if (position < this.items.size())
            return this.items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
