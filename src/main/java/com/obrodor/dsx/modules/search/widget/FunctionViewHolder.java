/*
 * Renders one function-tag search result: rounded icon, name, a bold "hot" value, and a line with
 * article and follower totals. bind casts the list element at position to DsxFunctionCard and
 * overwrites every view.
 */
package com.obrodor.dsx.modules.search.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.DsxApp;
import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxFunctionCard;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.lib.util.AndroidUtils;

import java.util.ArrayList;

public class FunctionViewHolder extends RecyclerView.ViewHolder {
    private ImageView logoImage;
    private TextView nameText;
    private TextView countText;
    private TextView hotText;

    public FunctionViewHolder(View itemView) {
        super(itemView);
        logoImage= (ImageView) itemView.findViewById(R.id.iv_function_logo);
        nameText= (TextView) itemView.findViewById(R.id.tv_function_name);
        countText= (TextView) itemView.findViewById(R.id.tv_function_count);
        hotText= (TextView) itemView.findViewById(R.id.tv_function_hot);
        // The typeface is set once here because it is the same for every bound item.
        hotText.setTypeface(DsxApp.boldFont);
    }

    public void bind(int position,ArrayList searchCards){
        DsxFunctionCard cardItem= (DsxFunctionCard) searchCards.get(position);
        // The corner radius is 7 dp, converted to pixels.
        ImageLoader.loadRemoteRoundedImage(cardItem.tag_icon,logoImage, AndroidUtils.dpToPx(itemView.getContext(),7));
        nameText.setText(cardItem.tag_name);
        hotText.setText(cardItem.hot);
        // article_follow_count is a format string filled with article_total, then follow_total.
        countText.setText(itemView.getContext().getString(R.string.article_follow_count,cardItem.article_total,cardItem.follow_total));
    }
}
