/*
 * Builds the five header rows shown above the article list on a company detail page: basic info
 * with financial figures, salary, topics, related news and an article count label. The list asks
 * getHeaderViewType for each header position, and getHeaderView inflates or reuses the row for
 * that type, then binds the matching part of the object given to setData when that part is
 * present. Calling setData stores the whole detail object and triggers a redraw, so every header
 * is bound again from it. Topic, news and label binding go to methods of the superclass.
 */
package com.obrodor.dsx.modules.company.detail.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrodor.dsx.DsxApp;
import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxCompanyDetailBasic;
import com.obrodor.dsx.beans.DsxCompanyDetailData;
import com.obrodor.dsx.beans.DsxCompanyDetailSalary;
import com.obrodor.dsx.beans.DsxCompanyFinancial;
import com.obrodor.dsx.widget.ArticleListAdapter;
import com.obrodor.dsx.widget.bi.CompanyAverageSalaryBiView;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.NumberFormats;

import java.util.ArrayList;

public class CompanyDetailAdapter extends ArticleListAdapter {

    /**
     * Header view type ids; the order of VIEW_TYPES, not these values, decides which position gets
     * which row.
     */
    private static final int VIEW_TYPE_BASIC = 2;
    private static final int VIEW_TYPE_SALARY = 3;
    private static final int VIEW_TYPE_TOPIC = 4;
    private static final int VIEW_TYPE_NEWS = 5;
    private static final int VIEW_TYPE_LABEL = 6;
    private static final int VIEW_TYPE_EMPTY = 7;


    /**
     * Header position i gets VIEW_TYPES[i], and the array length is the header count, so adding a
     * type here adds a header row. VIEW_TYPE_EMPTY is left out and serves only as the fallback.
     */
    private static final int[] VIEW_TYPES = {VIEW_TYPE_BASIC, VIEW_TYPE_SALARY, VIEW_TYPE_TOPIC,
            VIEW_TYPE_NEWS, VIEW_TYPE_LABEL};


    private DsxCompanyDetailData data;

    public CompanyDetailAdapter(Context context, String shareUrl) {
        super(context, shareUrl);
    }

    /**
     * Replaces the whole detail object; null is accepted and leaves every header unbound.
     */
    public void setData(DsxCompanyDetailData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public int getHeaderCount() {
        return VIEW_TYPES.length;
    }

    @Override
    public int getHeaderViewType(int position) {
        // Positions past the table get an empty placeholder view instead of an index error.
        if (position < VIEW_TYPES.length) {
            return VIEW_TYPES[position];
        }
        return VIEW_TYPE_EMPTY;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view;
        switch (getHeaderViewType(position)) {
            case VIEW_TYPE_BASIC:
                view = getBasicInfoView(position, convertView, parent);
                // Each section is bound only when its part of the data exists; otherwise the
                // reused or newly inflated view is returned unchanged.
                if (data != null && data.basic != null) {
                    bindBasic(view, data.basic);

                }
                break;
            case VIEW_TYPE_SALARY:
                view = inflateSalary(position, convertView, parent);

                if (data != null && data.salary != null) {
                    bindSalary(view, data.salary);
                }
                break;
            case VIEW_TYPE_TOPIC:
                view = getTopicView(position, convertView, parent);
                if (data != null) {
                    bindDetailTopics(view, data.topic);
                }
                break;
            case VIEW_TYPE_NEWS:
                view = getRelevantNewsView(position, convertView, parent);
                if (data != null) {
                    bindRelevantNews(view, data.news);
                }
                break;
            case VIEW_TYPE_LABEL:
                view = getLabelView(position, convertView, parent);
                if (data != null && data.card != null) {
                    bindArticleLabel(view, data.card.article_total);
                }
                break;
            case VIEW_TYPE_EMPTY:
            default:
                // A blank view is created on every call and never reused.
                view = new View(context);
                break;
        }
        return view;
    }

    private View getBasicInfoView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // Inflating against parent without attaching gives the row the parent's layout params;
            // a non-null convertView is reused as it is.
            view = inflater.inflate(R.layout.layout_company_detail_info, parent, false);
        } else {
            view = convertView;
        }
        return view;
    }

    private View inflateSalary(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.layout_company_salary, parent, false);
        } else {
            view = convertView;
        }
        return view;
    }

    public void bindBasic(View view, DsxCompanyDetailBasic basic) {
        final TextView descView = view.findViewById(R.id.company_simple_des);
        final ImageView seeAllButton = view.findViewById(R.id.see_all_des_btn);
        // Tapping the expand button lifts the line limit and hides the button, so the description
        // stays in full until the view is bound again.
        seeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descView.setMaxLines(Integer.MAX_VALUE);
                seeAllButton.setVisibility(View.GONE);
            }
        });

        final LinearLayout layout = view.findViewById(R.id.financial_info_layout);
        // The line count is only known after layout, so it is read just before the first draw. The
        // listener removes itself so it runs once per bind; above 3 lines it clamps to 3 and shows
        // the expand button, and returning false skips that frame so the clamped text is what gets
        // drawn.
        descView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                descView.getViewTreeObserver().removeOnPreDrawListener(this);
                int lineCount = descView.getLineCount();
                if (lineCount > 3) {
                    descView.setMaxLines(3);
                    seeAllButton.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        // Resets the state of a previous bind before setting the text, so a reused view is
        // measured with its full text and starts with the button hidden.
        descView.setMaxLines(Integer.MAX_VALUE);
        seeAllButton.setVisibility(View.GONE);
        descView.setText(basic.desc);
        if (basic.capital != null && basic.capital.size() > 0) {
            // Old rows are cleared before rebuilding. Entries are separated by 1dp by 48dp
            // dividers, so 3 capital entries give 5 children: entry, divider, entry, divider,
            // entry.
            layout.removeAllViews();
            layout.setVisibility(View.VISIBLE);
            for (int i = 0; i < basic.capital.size(); i++) {
                if (i > 0) {
                    View line = new View(context);
                    line.setBackgroundResource(R.color.divider);
                    line.setLayoutParams(new LinearLayout.LayoutParams(AndroidUtils.dpToPx(context, 1), AndroidUtils.dpToPx(context, 48)));
                    layout.addView(line);
                }
                DsxCompanyFinancial financial = basic.capital.get(i);
                View itemView = inflater.inflate(R.layout.item_layout_financial, layout, false);
                TextView name = itemView.findViewById(R.id.name);
                TextView value = itemView.findViewById(R.id.value);
                name.setText(financial.name);
                // An empty value shows a gray "-" in the default typeface; a set value shows in
                // the bold app font in the dark color.
                if (TextUtils.isEmpty(financial.value)) {
                    value.setTypeface(Typeface.DEFAULT);
                    value.setTextColor(ContextCompat.getColor(context, R.color.dsx_gray_888));
                    value.setText("-");
                } else {
                    value.setText(financial.value);
                    value.setTypeface(DsxApp.boldFont, Typeface.BOLD);
                    value.setTextColor(ContextCompat.getColor(context, R.color.dsx_dark_222));
                }
                layout.addView(itemView);
            }
        } else {
            // With no capital entries the row is hidden; its old children stay in it but are not
            // shown.
            layout.setVisibility(View.GONE);
        }
    }

    public void bindSalary(View view, DsxCompanyDetailSalary salary) {
        TextView average = view.findViewById(R.id.company_salary_average);
        TextView ratio = view.findViewById(R.id.company_compare_industry);
        CompanyAverageSalaryBiView bi = view.findViewById(R.id.company_salary_bi);
        ImageView arrow = view.findViewById(R.id.float_arrow);
        // A positive average shows the formatted amount after a yuan sign and the absolute
        // oscillation as a percentage, with the sign carried only by the arrow: for oscillation
        // -12 the text is "12%" with the red down arrow, and for 0 the arrow is hidden. A zero or
        // negative average shows gray dashes instead.
        if (salary.average > 0) {
            average.setText("￥" + NumberFormats.format(salary.average));
            average.setTypeface(DsxApp.boldFont, Typeface.BOLD);
            average.setTextColor(ContextCompat.getColor(context, R.color.dsx_dark_222));
            ratio.setText(Math.abs(salary.oscillation) + "%");
            ratio.setTypeface(DsxApp.boldFont, Typeface.BOLD);
            ratio.setTextColor(ContextCompat.getColor(context, R.color.dsx_dark_222));

            if (salary.oscillation > 0) {
                arrow.setImageResource(R.drawable.ic_arrow_up_green);
                arrow.setVisibility(View.VISIBLE);
            } else if (salary.oscillation < 0) {
                arrow.setImageResource(R.drawable.ic_arrow_red_down);
                arrow.setVisibility(View.VISIBLE);
            } else {
                arrow.setVisibility(View.GONE);
            }
        } else {
            arrow.setVisibility(View.GONE);
            average.setText("—");
            average.setTypeface(Typeface.DEFAULT);
            average.setTextColor(ContextCompat.getColor(context, R.color.dsx_gray_888));
            ratio.setText("—");
            ratio.setTypeface(Typeface.DEFAULT);
            ratio.setTextColor(ContextCompat.getColor(context, R.color.dsx_gray_888));
        }

        // A non-empty distribution is handed to the chart and the empty placeholder hidden;
        // otherwise only the placeholder is shown and the chart keeps what it last had.
        if (salary.distributed != null && salary.distributed.size() > 0) {
            bi.setData((ArrayList) salary.distributed);
            view.findViewById(R.id.bi_empty).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.bi_empty).setVisibility(View.VISIBLE);
        }
    }
}
