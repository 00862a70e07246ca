/*
 * bindCards inflates one row per item into the list container and binds it through the view holder
 * for the tab. It tags each row with a CardType, so a click can report which kind of card was
 * tapped. A header click reports the last bound CardTab, and a card click reports the row's tag
 * together with its item from the list. The titles are loaded once from the search_tab_arr
 * resource during construction.
 */
package com.obrodor.dsx.modules.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxArticleCard;

import java.util.ArrayList;

/**
 * 某一分类的搜索结果卡片列表，顶部为带数量的标题，点击标题回调该分类
 */
public class DsxSearchCardListView extends LinearLayout {

    /**
     * Category shown by the whole list; onTabClick passes it back.
     */
    public enum CardTab {
        COMPANY,
        INDUSTRY,
        FUNCTION,
        ARTICLE
    }

    /**
     * Kind of a single tapped card; besides the list rows, the company and function card views use
     * RANK for their ranking row.
     */
    public enum CardType {
        COMPANY,// 公司
        INDUSTRY,// 行业
        FUNCTION,// 职能
        TOPIC,// 帖子
        NEWS,// 动态
        RANK,// 排行榜
    }

    private RelativeLayout headerView;
    private LinearLayout container;
    private TextView titleView;
    private CardClickListener listener;
    /**
     * Holds the tab from the last bindCards call; it is null before the first call, and onTabClick
     * then receives null.
     */
    private CardTab cardType;

    private String[] titles;

    public DsxSearchCardListView(Context context) {
        this(context, null);
    }

    public DsxSearchCardListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DsxSearchCardListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        titles = getContext().getResources().getStringArray(R.array.search_tab_arr);
        // Inflated against this view to get its layout params, then added as this view's only
        // child.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_search_card_list, this, false);
        titleView = root.findViewById(R.id.tv_title_with_num);
        container = root.findViewById(R.id.ll_list);
        headerView = root.findViewById(R.id.rl_top);
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTabClick(cardType);
                }
            }
        });
        addView(root);
    }

    /**
     * @param cardTab {@link CardTab}
     * @param list    数据源，根据不同类型传入相同的javabean
     * @param keyword 搜索词
     */
    public void bindCards(CardTab cardTab, final ArrayList list, String keyword) {

        this.cardType = cardTab;
        String title = "";
        int layoutId = 0;
        // Reads titles at indices 1 to 4, in the same order as the tabs; index 0 is not used here.
        switch (cardTab) {
            case COMPANY:
                title = titles[1];
                layoutId = R.layout.item_list_company;
                break;
            case INDUSTRY:
                title = titles[2];
                layoutId = R.layout.item_list_industry;
                break;
            case FUNCTION:
                title = titles[3];
                layoutId = R.layout.item_list_function;
                break;
            case ARTICLE:
                title = titles[4];
                layoutId = R.layout.item_list_article;
                break;
            default:
                break;
        }
        // The header text is the search_card_view_list_title string formatted with the tab title
        // and the keyword.
        titleView.setText(getContext().getString(R.string.search_card_view_list_title, title, keyword));

        // Each call appends one row per list item to container, and each holder receives the row
        // index and the whole list to bind from.
        for (int i = 0; i < list.size(); i++) {
            View itemView = LayoutInflater.from(getContext()).inflate(layoutId, container, false);
            Object item = list.get(i);
            // Stays null for an article whose type is neither "1" nor "2", and the click handler
            // then ignores that row.
            CardType type = null;
            switch (cardTab) {
                case COMPANY:
                    CompanyViewHolder companyViewHolder = new CompanyViewHolder(itemView);
                    companyViewHolder.bind(i, list);
                    type = CardType.COMPANY;
                    break;
                case INDUSTRY:
                    IndustryViewHolder industryViewHolder = new IndustryViewHolder(itemView);
                    industryViewHolder.bind(i, list);
                    type = CardType.INDUSTRY;
                    break;
                case FUNCTION:
                    FunctionViewHolder functionViewHolder = new FunctionViewHolder(itemView);
                    functionViewHolder.bind(i, list);
                    type = CardType.FUNCTION;
                    break;
                case ARTICLE:
                    ArticleViewHolder articleViewHolder = new ArticleViewHolder(itemView);
                    articleViewHolder.bind(i, list);
                    if (((DsxArticleCard) list.get(i)).type.equals("1")) {
                        type = CardType.TOPIC;
                    } else if (((DsxArticleCard) list.get(i)).type.equals("2")) {
                        type = CardType.NEWS;
                    }
                    break;
                default:
                    break;
            }
            itemView.setTag(type);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && v.getTag() != null) {
                        listener.onCardClick((CardType) v.getTag(), item);
                    }
                }
            });
            container.addView(itemView);
        }
    }

    public void setOnDsxSearchCardClickListener(CardClickListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the screen that hosts the list: onCardClick receives the row's CardType and
     * the raw list item, and onTabClick receives the list's CardTab.
     */
    public interface CardClickListener {

        void onCardClick(CardType type, Object object);

        void onTabClick(CardTab cardTab);
    }
}
