/*
 * RecyclerView adapter for a horizontal strip of recommended tag cards. Each card shows a rounded
 * icon, the tag name and an article count. Tapping the icon reports the tag to the optional
 * TagSelectListener. There is a single view type, and the overridden create and bind methods
 * delegate to typed helpers that work with RecommendTagHolder directly.
 */
package com.obrodor.dsx.modules.mine.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxRecommendTag;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.lib.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendTagAdapter extends RecyclerView.Adapter {
    private TagSelectListener clickListener;
    private Context context;
    private LayoutInflater inflater;
    private List<DsxRecommendTag> tags = new ArrayList<>();

    public RecommendTagAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list reference rather than a copy, and redraws every item.
     */
    public void setTags(List<DsxRecommendTag> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    public void setClickListener(TagSelectListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagHolder(parent, viewType);
    }

    public RecommendTagHolder createTagHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_list_recommend_tag, parent, false);
        return new RecommendTagHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createTagHolder.
        bindTagHolder ((RecommendTagHolder)holder, position);
    }

    public void bindTagHolder(RecommendTagHolder holder, int position) {
        final DsxRecommendTag tag = tags.get(position);
        ImageLoader.loadRemoteRoundedImage(tag.tag_icon, holder.bgImage, 7);
        holder.nameView.setText(tag.tag_name);
        // The article total is converted to a string before it is placed in the format.
        holder.answerView.setText(context.getString(R.string.mine_recommend_tag_count, String.valueOf(tag.article_total)));
        ViewGroup.LayoutParams params = holder.layout.getLayoutParams();
        // Only the first card gets a 20dp left margin. The margin is reset to 0 otherwise, so a
        // reused holder does not keep it.
        if (position == 0) {
            ((ViewGroup.MarginLayoutParams)params).leftMargin = AndroidUtils.dpToPx(context, 20.0F);
        } else {
            ((ViewGroup.MarginLayoutParams)params).leftMargin = 0;
        }
        // A new listener captures the tag bound at this position, so a recycled holder reports its
        // current tag.
        holder.bgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onTagSelected(tag);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    /**
     * Caches the card's views. layout is the one whose margin bindTagHolder adjusts.
     */
    class RecommendTagHolder extends RecyclerView.ViewHolder {
        ImageView bgImage;
        TextView nameView;
        TextView answerView;
        RelativeLayout layout;

        public RecommendTagHolder (View view) {
            super(view);
            layout = (RelativeLayout)view.findViewById(R.id.recomment_tag_layout);
            bgImage = (ImageView)view.findViewById(R.id.recommend_tag_bg);
            nameView = (TextView)view.findViewById(R.id.recommend_tag_name);
            answerView = (TextView)view.findViewById(R.id.recommend_tag_answer);
        }
    }
}
