/*
 * Renders one company search result: name, a one-line summary of company facts, a rounded logo and
 * a star score. bind casts the list element at position to DsxCompanyDetailCard and fills every
 * view on each call.
 */
package com.obrodor.dsx.modules.search.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxCompanyDetailCard;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.widget.topiclist.LightStarRatingView;
import com.obrodor.lib.util.AndroidUtils;

import java.util.ArrayList;

public class CompanyViewHolder extends RecyclerView.ViewHolder {
    private TextView companyNameText;
    private TextView companyInfoText;
    private ImageView logoImage;
    private LightStarRatingView scoreView;

    public CompanyViewHolder(View itemView) {
        super(itemView);
        companyNameText= (TextView) itemView.findViewById(R.id.tv_company_name);
        companyInfoText= (TextView) itemView.findViewById(R.id.tv_company_info);
        logoImage= (ImageView) itemView.findViewById(R.id.iv_company_logo);
        scoreView= (LightStarRatingView) itemView.findViewById(R.id.srv_company_score);
    }

    public void bind(int position, ArrayList searchCards){
        DsxCompanyDetailCard cardItem= (DsxCompanyDetailCard) searchCards.get(position);
        companyNameText.setText(cardItem.tag_name);
        // Summary parts are collected in a fixed order: city, finance, scale, industries. Null or
        // empty strings are skipped, so no empty segment appears between separators.
        ArrayList<String> infoArray=new ArrayList<>();
        if (!TextUtils.isEmpty(cardItem.city)) {
            infoArray.add(cardItem.city);
        }

        if (!TextUtils.isEmpty(cardItem.finance)) {
            infoArray.add(cardItem.finance);
        }
        if (!TextUtils.isEmpty(cardItem.scale)) {
            infoArray.add(cardItem.scale);
        }
        if (cardItem.industry!=null && cardItem.industry.size()>0) {
            // All industries become one part joined by commas, so they count as a single segment.
            infoArray.add(TextUtils.join(",", cardItem.industry));
        }
        // For example, city "A", scale "B" and industry ["x","y"] give "A丨B丨x,y". If no part is
        // present, the detail_company_info_empty string is shown instead.
        String info=infoArray.size()>0? TextUtils.join("丨", infoArray):itemView.getContext().getString(R.string.detail_company_info_empty);
        companyInfoText.setText(info);
        // The 8 dp corner radius is converted to pixels for the current display density.
        ImageLoader.loadRemoteRoundedImage(cardItem.tag_icon,logoImage, AndroidUtils.dpToPx(itemView.getContext(),8));
        scoreView.setPoint(cardItem.score,true);
    }
}
