/*
 * Renders one industry search result: rounded icon, name, star score, average salary in a bold
 * font, and article and follower totals. bind casts the list element at position to
 * DsxIndustryCard and sets every view on each call.
 */
package com.obrodor.dsx.modules.search.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.DsxApp;
import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxIndustryCard;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.widget.topiclist.LightStarRatingView;
import com.obrodor.lib.util.AndroidUtils;

import java.util.ArrayList;

public class IndustryViewHolder extends RecyclerView.ViewHolder {
    private TextView nameText;
    private LightStarRatingView scoreView;
    private TextView salaryText;
    private TextView countText;
    private ImageView logoImage;

    public IndustryViewHolder(View itemView) {
        super(itemView);
        nameText= (TextView) itemView.findViewById(R.id.tv_industry_name);
        scoreView= (LightStarRatingView) itemView.findViewById(R.id.srv_industry_score);
        salaryText= (TextView) itemView.findViewById(R.id.tv_industry_salary);
        // The bold font is applied once at creation; bind only changes the text.
        salaryText.setTypeface(DsxApp.boldFont);
        countText= (TextView) itemView.findViewById(R.id.tv_industry_count);
        logoImage= (ImageView) itemView.findViewById(R.id.iv_industry_logo);
    }

    public void bind(int position,ArrayList searchCards){
        DsxIndustryCard cardItem= (DsxIndustryCard) searchCards.get(position);
        // The corner radius is 8 dp, converted to pixels.
        ImageLoader.loadRemoteRoundedImage(cardItem.tag_icon,logoImage, AndroidUtils.dpToPx(itemView.getContext(),8));
        nameText.setText(cardItem.tag_name);
        scoreView.setPoint(cardItem.score,true);
        // The average value is passed through AndroidUtils.formatPrice before display.
        salaryText.setText(AndroidUtils.formatPrice(cardItem.average));
        // Uses the same article_follow_count format as the function card: article_total first,
        // then follow_total.
        countText.setText(itemView.getContext().getString(R.string.article_follow_count,cardItem.article_total,cardItem.follow_total));
    }
}
