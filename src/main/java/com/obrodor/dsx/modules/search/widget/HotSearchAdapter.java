/*
 * BaseAdapter for a grid of hot search keywords. getView inflates a row once, keeps its
 * HotViewHolder as the view's tag, and reuses both on recycled views. The inner holder reads
 * hotItems directly. It numbers rows from 1 and highlights the first three in red and bold, with
 * the hot icon shown.
 */
package com.obrodor.dsx.modules.search.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxSearchHotItem;

import java.util.ArrayList;

public class HotSearchAdapter extends BaseAdapter{

    private ArrayList<DsxSearchHotItem> hotItems = new ArrayList<>();

    public ArrayList<DsxSearchHotItem> getHotItems() {
        return hotItems;
    }

    /**
     * Copies the elements into the adapter's own list before refreshing.
     */
    public void setHotItems(ArrayList<DsxSearchHotItem> hotItems) {
        this.hotItems.clear();
        this.hotItems.addAll(hotItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hotItems.size();
    }

    /**
     * Returns null for every position, and getItemId returns 0; callers read items through
     * getHotItems.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotViewHolder viewHolder;
        // A new row gets a holder stored as its tag; a recycled row gets its holder back from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_view_search_hot, parent, false);
            viewHolder = new HotViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HotViewHolder) convertView.getTag();
        }
        viewHolder.bindPosition(position);
        return convertView;
    }

    public class HotViewHolder {
        private ImageView hotIcon;
        private TextView numberText;
        private TextView nameText;
        private Context context;

        public HotViewHolder(View convertView) {
            numberText = convertView.findViewById(R.id.tv_no);
            nameText = convertView.findViewById(R.id.tv_name);
            hotIcon = convertView.findViewById(R.id.iv_hot);
            context = convertView.getContext();
        }

        /**
         * Every attribute is set in both the highlighted and the plain case, so a recycled row
         * never keeps an old highlight. For example, position 2 shows "3" in red and bold with the
         * icon, while position 3 shows "4" in grey, not bold, with the icon hidden.
         */
        public void bindPosition(int position) {
            DsxSearchHotItem item = hotItems.get(position);

            numberText.setTextColor(ContextCompat.getColor(context, position < 3 ? R.color.dsx_color_red : R.color.dsx_color_BCBBC0));
            numberText.setText(String.valueOf(position + 1));
            nameText.setText(item.keyword);
            nameText.setTypeface(Typeface.defaultFromStyle(position < 3 ? Typeface.BOLD : Typeface.NORMAL));
            hotIcon.setVisibility(position < 3 ? View.VISIBLE : View.GONE);
        }
    }
}
