/*
 * RecyclerView adapter for fuzzy search suggestions. Each row shows a suggested keyword, and every
 * occurrence of the typed keyword inside it is colored. setKeyword does not refresh rows, so it
 * should be called before setItems, whose notifyDataSetChanged rebinds everything. The click
 * listener reports only a position, which getItem turns into an item, or null when the position is
 * out of range.
 */
package com.obrodor.dsx.modules.search.widget;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.SearchFuzzyListItem;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;

import java.util.ArrayList;

public class SearchFuzzyAdapter extends RecyclerView.Adapter {

    private ArrayList<SearchFuzzyListItem> items = new ArrayList<>();
    private OnFuzzyItemClickListener itemClickListener;
    private String keyword;

    /**
     * Does not notify; rows already on screen keep their old highlighting until they are next
     * bound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setItems(ArrayList<SearchFuzzyListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing for a position outside 0..size-1.
     */
    public SearchFuzzyListItem getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public void setOnItemClickListener(OnFuzzyItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_fuzzy_list, parent, false);
        return new FuzzyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        FuzzyViewHolder itemHolder = (FuzzyViewHolder) holder;
        itemHolder.bind(items.get(position));
        // Only the first row gets 10 dp top padding. Other rows are reset to zero because holders
        // are reused across positions.
        if (position == 0) {
            holder.itemView.setPadding(0, AndroidUtils.dpToPx(holder.itemView.getContext(), 10), 0, 0);
        } else {
            holder.itemView.setPadding(0, 0, 0, 0);
        }
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnFuzzyItemClickListener {
        void onItemClick(int position);
    }

    public class FuzzyViewHolder extends RecyclerView.ViewHolder {
        private TextView keywordText;

        public FuzzyViewHolder(@NonNull View itemView) {
            super(itemView);
            keywordText = itemView.findViewById(R.id.tv_fuzzy_item);
        }

        public void bind(SearchFuzzyListItem item) {
            // A null item or an empty keyword returns without touching the TextView.
            if (item == null || TextUtils.isEmpty(item.keyword)) {
                return;
            }
            SpannableString spannableString = new SpannableString(item.keyword);
            Logger.log("spannable spannableString:" + keyword);
            // an empty keyword would match at every index and never end the loop
            int index = TextUtils.isEmpty(keyword) ? -1 : item.keyword.indexOf(keyword);
            // With no match, or no keyword set, the suggestion is shown as plain text.
            if (index == -1) {
                keywordText.setText(item.keyword);
                return;
            }
            // Each search starts one character after the last match, so overlapping matches are
            // colored too. For example, the text "aaa" with keyword "aa" gets spans at 0–2 and
            // 1–3, then indexOf from 2 returns -1.
            while (index != -1) {
                Logger.log("spannable index:" + index);
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.dsx_dark_222)), index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Set again on each pass; the last call shows all spans added so far.
                keywordText.setText(spannableString, TextView.BufferType.SPANNABLE);
                index = item.keyword.indexOf(keyword, index + 1);
            }
        }
    }
}
