/*
 * Builds the header rows of a function-detail list on top of the article rows that
 * ArticleListAdapter supplies. There are four headers: salary charts, topics, related news and an
 * article-total label. They bind from detail and salary data, and setDetail and setSalary each
 * trigger a rebind through notifyDataSetChanged. The salary header has two tabs. The chosen tab is
 * kept in selectedTab so it survives rebinding, and selectTab switches tabs in place by finding
 * the header's tagged views inside the ListView. Taps on the header's city button are forwarded to
 * a CityClickListener.
 */
package com.obrodor.dsx.modules.function.detail.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrodor.dsx.DsxApp;
import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxCity;
import com.obrodor.dsx.beans.DsxFunctionDetailData;
import com.obrodor.dsx.beans.DsxFunctionSalary;
import com.obrodor.dsx.widget.ArticleListAdapter;
import com.obrodor.dsx.widget.bi.FunctionAverageSalaryBiView;
import com.obrodor.dsx.widget.bi.FunctionPromotionBiView;
import com.obrodor.lib.util.NumberFormats;

import java.util.ArrayList;

/**
 * 职能详情页的adapter，列表头部有4种item类型，参照 {@link #VIEW_TYPES}
 * 2 平均薪资分布、薪资晋升趋势
 * 3 话题
 * 4 相关资讯
 * 5 文章总数标签
 * <p>
 * 其后为文章列表
 */
public class FunctionDetailAdapter extends ArticleListAdapter {

    /**
     * Header view types in row order: position 0 gets type 2, position 1 type 3, position 2 type 4
     * and position 3 type 5. getHeaderCount returns the array's length, so there are four header
     * rows.
     */
    private static final int[] VIEW_TYPES = {2, 3, 4, 5};

    private DsxFunctionDetailData detail;
    private DsxFunctionSalary salary;

    private CityClickListener listener;
    private DsxCity city;
    private ListView listView;
    /**
     * Tab shown in the salary header: 0 for the average-salary chart, any other value for the
     * promotion chart. It is stored here so a recycled or rebound header keeps the user's choice.
     */
    private int selectedTab = 0;

    /**
     * The ListView is kept so selectTab can look up the salary header's views by tag without a
     * full rebind.
     */
    public FunctionDetailAdapter(Context context, String eventAndPageName,
                                 ListView listView) {
        super(context, eventAndPageName);
        this.listView = listView;
    }

    /**
     * 设置职能详情数据
     */
    public void setDetail(DsxFunctionDetailData detail) {
        this.detail = detail;
        notifyDataSetChanged();
    }

    /**
     * The city is stored with the salary so the header's city label matches the figures shown; a
     * null city shows the all-cities string instead.
     */
    public void setSalary(DsxFunctionSalary salary, DsxCity city) {
        this.salary = salary;
        this.city = city;
        notifyDataSetChanged();
    }

    public void setListener(CityClickListener clickListener) {
        this.listener = clickListener;
    }

    @Override
    public int getHeaderCount() {
        return VIEW_TYPES.length;
    }

    @Override
    public int getHeaderViewType(int i) {
        // Positions past the table fall back to type 6, which getHeaderView renders as a blank
        // View.
        return i < VIEW_TYPES.length ? VIEW_TYPES[i] : 6;
    }


    /**
     * 绑定 ListView 的 Header View, 每一类 Header View 对应一种 view type
     *
     * @param i           第几个item
     */
    @Override
    public View getHeaderView(int i, View convertView, ViewGroup viewGroup) {
        View view;
        switch (getHeaderViewType(i)) {
            case 2:  // 平均薪资等信息
                view = getEmptyView(i, convertView, viewGroup);
                // The salary header is bound only once detail is non-null, so salary set earlier
                // stays unshown until setDetail delivers a value.
                if (detail != null) {
                    bindSalaryView(view, salary);
                }
                break;

            case 3:  // 话题
                view = getTopicView(i, convertView, viewGroup);
                if (detail != null) {
                    bindDetailTopics(view, detail.topic);
                }
                break;

            case 4:  // 相关资讯
                view = getRelevantNewsView(i, convertView, viewGroup);
                if (detail != null) {
                    bindRelevantNews(view, detail.news);
                }
                break;

            case 5: // 文章总数标签
                view = getLabelView(i, convertView, viewGroup);
                // card is checked as well because the article total is read through it.
                if (detail != null && detail.card != null) {
                    bindArticleLabel(view, detail.card.article_total);
                }
                break;
            default:
                // Blank fallback for any type outside 2 to 5; a new View is created on each call.
                view = new View(context);
                break;
        }
        return view;
    }

    /**
     * 薪资 view，有 convertView 时直接复用
     *
     * @param i           第几个item
     * @param convertView ListView回收的旧的View
     */
    private View getEmptyView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_function_salary, viewGroup, false);
        }
        return convertView;
    }

    /**
     * 薪资 view
     */
    public void bindSalaryView(View view, DsxFunctionSalary salary) {
        // A null salary and an average of zero both count as no data. The charts then get null,
        // the figure shows a placeholder and the bi_empty overlay is shown.
        final boolean show_empty = salary == null || salary.average == 0;

        TextView view_city = (TextView) view.findViewById(R.id.current_city_name);
        if (city != null) {
            view_city.setText(city.name);
        } else {
            view_city.setText(R.string.dsx_city_all);
        }

        FunctionAverageSalaryBiView aBi = (FunctionAverageSalaryBiView) view.findViewById(R.id.function_average_bi);
        // These tags are how selectTab finds the views later with findViewWithTag, so the strings
        // must match the ones used there.
        aBi.setTag("average_bi");
        aBi.setData(show_empty ? null : (ArrayList) salary.salary_distribution);

        FunctionPromotionBiView pBi = (FunctionPromotionBiView) view.findViewById(R.id.function_promotion_bi);
        pBi.setTag("promotion_bi");
        pBi.setData(show_empty ? null : (ArrayList) salary.promotion_trend);

        View btn_average = view.findViewById(R.id.btn_average);
        btn_average.setTag("average_btn");
        // Listeners are set again on every bind, replacing any left on a recycled view.
        btn_average.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
            }
        });
        View btn_promotion = view.findViewById(R.id.btn_promotion);
        btn_promotion.setTag("promotion_btn");
        btn_promotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
            }
        });

        View average_salary_layout = view.findViewById(R.id.average_salary_layout);
        average_salary_layout.setTag("average_show");

        // Same visibility and selection rules as selectTab, applied from the stored tab so
        // rebinding does not reset what the user chose.
        if (selectedTab == 0) {
            aBi.setVisibility(View.VISIBLE);
            pBi.setVisibility(View.INVISIBLE);
            btn_average.setSelected(true);
            btn_promotion.setSelected(false);

            average_salary_layout.setVisibility(View.VISIBLE);
        } else {
            aBi.setVisibility(View.INVISIBLE);
            pBi.setVisibility(View.VISIBLE);
            btn_average.setSelected(false);
            btn_promotion.setSelected(true);

            average_salary_layout.setVisibility(View.INVISIBLE);
        }

        // Written on every bind, so selectTab(0) later shows this data's figure.
        TextView average_salary_show = (TextView) view.findViewById(R.id.average_salary_show);
        average_salary_show.setTypeface(DsxApp.boldFont, Typeface.BOLD);
        if (show_empty) {
            // With no data the figure is a dash in a fixed colour.
            average_salary_show.setText("\u2014");
            average_salary_show.setTextColor(0xffababb0);
        } else {
            // The formatted average gets a currency-sign prefix and the dark text colour from
            // resources.
            average_salary_show.setText("\uffe5" + NumberFormats.format(salary.average));
            average_salary_show.setTextColor(ContextCompat.getColor(context, R.color.dsx_dark_222));
        }

        // The button only forwards to the listener; with no listener set the tap does nothing.
        view.findViewById(R.id.chose_city_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FunctionDetailAdapter.this.listener != null) {
                    FunctionDetailAdapter.this.listener.onChooseCity();
                }
            }
        });
        if (show_empty) {
            view.findViewById(R.id.bi_empty).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.bi_empty).setVisibility(View.GONE);
        }
    }

    /**
     * Stores the tab first so the next bind agrees, then switches the visible chart in place. Tab
     * 0 shows the average chart and the average figure. Any other value shows the promotion chart
     * and hides the figure with INVISIBLE, so the layout keeps its space.
     */
    public void selectTab(int tab) {
        selectedTab = tab;
        final FunctionAverageSalaryBiView aBi = (FunctionAverageSalaryBiView) listView.findViewWithTag("average_bi");
        final FunctionPromotionBiView pBi = (FunctionPromotionBiView) listView.findViewWithTag("promotion_bi");
        View btn_average = listView.findViewWithTag("average_btn");
        View btn_promotion = listView.findViewWithTag("promotion_btn");
        View vaverage_salary_layout = listView.findViewWithTag("average_show");
        if (tab == 0) {
            aBi.setVisibility(View.VISIBLE);
            pBi.setVisibility(View.INVISIBLE);
            vaverage_salary_layout.setVisibility(View.VISIBLE);
            btn_average.setSelected(true);
            btn_promotion.setSelected(false);
        } else {
            aBi.setVisibility(View.INVISIBLE);
            pBi.setVisibility(View.VISIBLE);
            vaverage_salary_layout.setVisibility(View.INVISIBLE);
            btn_average.setSelected(false);
            btn_promotion.setSelected(true);
        }
    }

    /**
     * Notified when the salary header's city button is tapped.
     */
    public interface CityClickListener {
        void onChooseCity();
    }
}
