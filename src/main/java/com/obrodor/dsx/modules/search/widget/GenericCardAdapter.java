/*
 * RecyclerView adapter whose item class, fixed in the constructor, chooses one row layout and view
 * holder for every row: industry, function, company detail or article cards. Holders get both the
 * position and the whole item list to bind from. setItems copies the given list into an internal
 * one; getItems returns that internal list itself. The row click listener reports only the
 * position, so callers look the item up through getItems.
 */
package com.obrodor.dsx.modules.search.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxArticleCard;
import com.obrodor.dsx.beans.DsxCompanyDetailCard;
import com.obrodor.dsx.beans.DsxFunctionCard;
import com.obrodor.dsx.beans.DsxIndustryCard;

import java.util.ArrayList;

public class GenericCardAdapter<T> extends RecyclerView.Adapter {

    private ArrayList<T> items = new ArrayList<>();
    /**
     * Compared with equals against exact classes, so a subclass of a card type matches no branch.
     */
    private Class<T> itemClass;
    private OnCardItemClickListener itemClickListener;

    public GenericCardAdapter(Class<T> tClass) {
        this.itemClass = tClass;
    }

    /**
     * Copies the elements, so later changes to the caller's list have no effect here; a null list
     * makes addAll throw.
     */
    public void setItems(ArrayList<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnCardItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null when itemClass is none of the four card classes.
        RecyclerView.ViewHolder viewHolder = null;
        if (itemClass.equals(DsxIndustryCard.class)) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_industry, parent, false);
            viewHolder = new IndustryViewHolder(view);
        } else if (itemClass.equals(DsxFunctionCard.class)) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_function, parent, false);
            viewHolder = new FunctionViewHolder(view);
        } else if (itemClass.equals(DsxCompanyDetailCard.class)) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_company, parent, false);
            viewHolder = new CompanyViewHolder(view);
        } else if (itemClass.equals(DsxArticleCard.class)) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_article, parent, false);
            viewHolder = new ArticleViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the exact holder class created in onCreateViewHolder.
        if (holder.getClass().equals(IndustryViewHolder.class)) {
            ((IndustryViewHolder) holder).bind(position, items);
        } else if (holder.getClass().equals(FunctionViewHolder.class)) {
            ((FunctionViewHolder) holder).bind(position, items);
        } else if (holder.getClass().equals(CompanyViewHolder.class)) {
            ((CompanyViewHolder) holder).bind(position, items);
        } else if (holder.getClass().equals(ArticleViewHolder.class)) {
            ((ArticleViewHolder) holder).bind(position, items);
        }

        // The handler is attached only if a listener is set when the row is bound. It reports the
        // position from bind time.
        if (this.itemClickListener != null) {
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

    public interface OnCardItemClickListener {
        void onItemClick(int position);
    }
}
