/*
 * Adapter for the industry detail screen that puts five fixed header rows ahead of the article
 * list handled by ArticleListAdapter. Each header position maps through VIEW_TYPES to a type.
 * getHeaderView reuses or inflates the row for that type, and the matching bind method fills it
 * from the payload given to setDetailData. Until that payload arrives, headers are inflated but
 * left unbound, and setDetailData refreshes every row so all headers are bound once it is present.
 * Salary and hot-company rows are built and bound here; the other headers use inherited helpers.
 */
package com.obrodor.dsx.modules.industry.detail.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrodor.dsx.DsxApp;
import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxIndustryDetailData;
import com.obrodor.dsx.beans.DsxIndustryHotCompany;
import com.obrodor.dsx.beans.DsxIndustrySalary;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.widget.ArticleListAdapter;
import com.obrodor.dsx.widget.topiclist.LightStarRatingView;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.NumberFormats;

import java.util.List;

/**
 * 【行业】 详情页面列表适配器
 */
public class IndustryDetailAdapter extends ArticleListAdapter {
    // Header view types in display order: salary, hot companies, hot topics, relevant news, article label
    private static final int VIEW_TYPES[] = new int[]{3,
            2,
            4,
            5,
            6};
    /**
     * Latest detail payload; while it is null, every header row is shown without data.
     */
    private DsxIndustryDetailData detailData;

    public IndustryDetailAdapter(Context context,
                                 String articleListType) {
        super(context, articleListType);
    }

    /**
     * Replaces the payload and refreshes every row, since any of the five headers may read from
     * it.
     */
    public void setDetailData(DsxIndustryDetailData detailData) {
        this.detailData = detailData;
        notifyDataSetChanged();
    }

    /**
     * The header count is the length of VIEW_TYPES, so adding a header means adding a type there
     * and a case in getHeaderView.
     */
    @Override
    public int getHeaderCount() {
        return VIEW_TYPES.length;
    }

    /**
     * Positions past the end of VIEW_TYPES get type 7, which getHeaderView handles in its default
     * branch as an empty View.
     */
    @Override
    public int getHeaderViewType(int position) {
        return position < VIEW_TYPES.length ? VIEW_TYPES[position] : 7;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view;
        // The switch keys on the type rather than the position, so reordering VIEW_TYPES reorders
        // the headers without changing this method.
        int headerViewType = getHeaderViewType(position);
        switch (headerViewType) {
            case 3: // salary
                view = createSalaryView(position, convertView, parent);
                if (detailData != null) {
                    bindSalary(view, detailData.salary);
                }
                break;
            case 2: // hot companies
                view = getEmptyView(position, convertView, parent);
                if (detailData != null) {
                    // The industry id for the all-companies link comes from the card; when the
                    // card is missing, null is passed and no new tag is set on the label.
                    bindHotCompanies(view, detailData.top, detailData.card != null ? detailData.card.gsystem_id : null);
                }
                break;
            case 4: // hot topics
                view = getTopicView(position, convertView, parent);
                if (detailData != null) {
                    bindDetailTopics(view, detailData.topic);
                }
                break;
            case 5: // relevant news
                view = getRelevantNewsView(position, convertView, parent);
                if (detailData != null) {
                    bindRelevantNews(view, detailData.news);
                }
                break;
            case 6: // article label
                view = getLabelView(position, convertView, parent);
                // The label needs the card's article total, so it is bound only when both the
                // payload and its card exist.
                if (detailData != null && detailData.card != null) {
                    bindArticleLabel(view, detailData.card.article_total);
                }
                break;
            default:
                // Fallback for unknown types: a bare View with no content, created anew on each
                // call rather than taken from convertView.
                view = new View(context);
                break;
        }
        return view;
    }

    /**
     * Returns convertView unchanged when one is given, otherwise inflates the hot-company layout
     * without attaching it to parent.
     */
    private View getEmptyView(int position, View convertView, ViewGroup parent) {
        return convertView == null ? inflater.inflate(R.layout.layout_industry_hot_company, parent, false) : convertView;
    }

    /**
     * Same reuse-or-inflate rule as above, applied to the salary layout.
     */
    private View createSalaryView(int position, View convertView, ViewGroup parent) {
        return convertView == null ? inflater.inflate(R.layout.layout_industry_salary, parent, false) : convertView;
    }

    /**
     * Shows either the horizontal company strip or the empty placeholder. For a non-empty list the
     * strip is rebuilt from scratch: cleared, then an 18dp leading space, one inflated item per
     * company, and an 8dp trailing space. Three companies therefore give five children.
     */
    public void bindHotCompanies(View contentView, List<DsxIndustryHotCompany> data, String industryId) {
        if (data != null && data.size() > 0) {
            contentView.findViewById(R.id.go_all_news).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.hot_company_scroll).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.detail_hot_company_empty).setVisibility(View.GONE);
            View labelLayout = contentView.findViewById(R.id.label_layout);
            // The id reaches the click handler as the label's tag, and the handler navigates to
            // the company list only when that tag is a non-empty string.
            if (!TextUtils.isEmpty(industryId)) {
                labelLayout.setTag(industryId);
            }
            labelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String filterId = (String) v.getTag();
                    if (!TextUtils.isEmpty(filterId)) {
                        AppNavigator.openCompanyListByIndustry(IndustryDetailAdapter.this.context, filterId);
                    }
                }
            });
            LinearLayout companyContentView = contentView.findViewById(R.id.hot_company_layout);
            // Clearing first stops a rebind of a recycled row from adding a second set of company
            // items.
            companyContentView.removeAllViews();
            Space headerSpaceView = new Space(context);
            headerSpaceView.setLayoutParams(new LinearLayout.LayoutParams(AndroidUtils.dpToPx(context, 18.0F), ViewGroup.LayoutParams.MATCH_PARENT));
            companyContentView.addView(headerSpaceView);
            for (DsxIndustryHotCompany datum : data) {
                View feedHeaderView = inflater.inflate(R.layout.item_layout_industry_hot, companyContentView, false);
                TextView feedContentView = feedHeaderView.findViewById(R.id.company_name);
                ImageView logoIconView = feedHeaderView.findViewById(R.id.company_logo);
                LightStarRatingView scoreView = feedHeaderView.findViewById(R.id.company_rating);
                feedContentView.setText(datum.tag_name);
                ImageLoader.loadRemoteRoundedImageWithPlaceholder(datum.tag_icon, logoIconView, AndroidUtils.dpToPx(context, 8.0F), R.drawable.pic_company);
                scoreView.setPoint(datum.score, true);
                // The click handler reads the company back from this tag and opens its detail page
                // using tag_id and tag_type.
                feedHeaderView.setTag(datum);
                feedHeaderView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    protected void doClick(View v) {
                        DsxIndustryHotCompany hotCompany = (DsxIndustryHotCompany) v.getTag();
                        AppNavigator.openCompanyDetail(IndustryDetailAdapter.this.context, hotCompany.tag_id, hotCompany.tag_type);
                    }
                });
                companyContentView.addView(feedHeaderView);
            }

            Space footerSpaceView = new Space(context);
            footerSpaceView.setLayoutParams(new LinearLayout.LayoutParams(AndroidUtils.dpToPx(context, 8.0F), ViewGroup.LayoutParams.MATCH_PARENT));
            companyContentView.addView(footerSpaceView);
        } else {
            // A null or empty list hides the strip and its all-link and shows the empty
            // placeholder instead.
            contentView.findViewById(R.id.go_all_news).setVisibility(View.GONE);
            contentView.findViewById(R.id.hot_company_scroll).setVisibility(View.GONE);
            contentView.findViewById(R.id.detail_hot_company_empty).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows the average salary and its change, or dashes when there is no usable average. Both
     * branches set typeface and color explicitly, because a recycled row may still carry the
     * styling of the other state.
     */
    public void bindSalary(View contentView, DsxIndustrySalary data) {
        TextView feedContentView = contentView.findViewById(R.id.company_salary_average);
        TextView feedNameView = contentView.findViewById(R.id.company_compare_industry);
        ImageView arrowDirectionIconView = contentView.findViewById(R.id.float_arrow);
        // An average of zero or below counts as no data, the same as a null salary object.
        if (data != null && data.average > 0) {
            feedContentView.setText("\uffe5" + NumberFormats.format(data.average));
            feedContentView.setTypeface(DsxApp.boldFont, Typeface.BOLD);
            feedContentView.setTextColor(ContextCompat.getColor(context, R.color.dsx_dark_222));

            // Only the magnitude is shown as text and the sign moves to the arrow: a negative
            // oscillation shows its absolute value followed by % with the down arrow.
            feedNameView.setText(Math.abs(data.oscillation) + "%");
            feedNameView.setTypeface(DsxApp.boldFont, Typeface.BOLD);
            feedNameView.setTextColor(ContextCompat.getColor(context, R.color.dsx_dark_222));

            // A change of exactly zero hides the arrow.
            if (data.oscillation > 0) {
                arrowDirectionIconView.setImageResource(R.drawable.ic_arrow_up_green);
                arrowDirectionIconView.setVisibility(View.VISIBLE);
            } else if (data.oscillation < 0) {
                arrowDirectionIconView.setImageResource(R.drawable.ic_arrow_red_down);
                arrowDirectionIconView.setVisibility(View.VISIBLE);
            } else {
                arrowDirectionIconView.setVisibility(View.GONE);
            }
        } else {
            // No-data state: arrow hidden and both fields show a dash placeholder in the default
            // typeface and gray.
            arrowDirectionIconView.setVisibility(View.GONE);
            feedContentView.setText("\u2014");
            feedContentView.setTypeface(Typeface.DEFAULT);
            feedContentView.setTextColor(ContextCompat.getColor(context, R.color.dsx_gray_888));

            feedNameView.setText("\u2014");
            feedNameView.setTypeface(Typeface.DEFAULT);
            feedNameView.setTextColor(ContextCompat.getColor(context, R.color.dsx_gray_888));
        }
    }

}
