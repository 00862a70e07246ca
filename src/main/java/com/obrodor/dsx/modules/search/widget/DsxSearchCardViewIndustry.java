/*
 * Shows one industry search result inside the shared top-card layout: logo, name, star score,
 * article and follower counts, optional topic and news rows, rank and average monthly salary. The
 * constructor calls initViews once, which inflates the layout, fills the company-or-industry stub
 * and caches the child views. bind can run many times on the same view and fills those cached
 * views from a DsxIndustryCard. Taps on the whole card, the rank row and each topic or news row
 * are reported to the listener with a matching CardType and the bound card. The listener is read
 * only when a tap happens, so it may be set before or after bind.
 */
package com.obrodor.dsx.modules.search.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrodor.dsx.DsxApp;
import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxIndustryCard;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.widget.topiclist.LightStarRatingView;
import com.obrodor.lib.util.AndroidUtils;

public class DsxSearchCardViewIndustry extends LinearLayout{

    private ImageView logoView;
    private TextView companyNameView;
    private LightStarRatingView scoreView;
    private TextView companyInfoView;
    private TextView rankNameView;
    private TextView averageSalaryView;
    private LinearLayout newsLayout;
    private LinearLayout rankLayout;
    private RelativeLayout cardLayout;
    /**
     * May stay null; taps are then ignored, because every click handler checks it first.
     */
    private OnSearchCardClickListener clickListener;

    public void setDsxSearchCardViewClickListener(OnSearchCardClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public DsxSearchCardViewIndustry(Context context) {
        this(context, null);
    }

    public DsxSearchCardViewIndustry(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DsxSearchCardViewIndustry(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated with attachToRoot false and added by addView at the end, so the layout's root
        // becomes the single child of this LinearLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_search_top_card, this, false);
        ViewStub stub = view.findViewById(R.id.vs_company_or_industry);
        // The stub is inflated before the lookups below so that views coming from the stub's
        // layout can be found.
        stub.inflate();

        // Forced visible for every industry card, whatever the layout's default is.
        view.findViewById(R.id.ll_add_info_company_or_industry).setVisibility(VISIBLE);

        logoView = view.findViewById(R.id.iv_company_logo);
        companyNameView = view.findViewById(R.id.tv_company_name);
        scoreView = view.findViewById(R.id.srv_company_score);
        companyInfoView = view.findViewById(R.id.tv_company_info);
        rankNameView = view.findViewById(R.id.tv_rank_name);
        newsLayout = view.findViewById(R.id.ll_news_article);
        averageSalaryView = view.findViewById(R.id.tv_salary_monthly_average);
        // Uses the app-wide bold typeface held on DsxApp.
        averageSalaryView.setTypeface(DsxApp.boldFont);
        rankLayout = view.findViewById(R.id.ll_rank);
        cardLayout = view.findViewById(R.id.rl_card_company_or_industry);

        addView(view);
    }

    /**
     * Click handlers are rebuilt on each call and capture this card, so a reused view always
     * reports the card it was last bound to.
     */
    public void bind(final DsxIndustryCard card) {

        cardLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCardClick(DsxSearchCardListView.CardType.INDUSTRY, card);
                }
            }
        });
        rankLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCardClick(DsxSearchCardListView.CardType.RANK, card);
                }
            }
        });

        // 添加公司/行业名称/logo
        ImageLoader.loadRemoteRoundedImage(card.tag_icon, logoView, AndroidUtils.dpToPx(getContext(), 8));
        companyNameView.setText(card.tag_name);

        // 企业评分
        scoreView.setPoint(card.score, true);

        // 搜索关注
        companyInfoView.setText(getContext().getString(R.string.article_follow_count, card.article_total, card.follow_total));

        // 相关新闻和topic
        newsLayout.removeAllViews();
        // The topic row is added first and the news row second, both from the same item layout.
        if (card.topic != null) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_comany_card_news_article, newsLayout, false);
            TextView typeView = itemView.findViewById(R.id.tv_article_type);
            TextView contentView = itemView.findViewById(R.id.tv_article_content);
            typeView.setText(R.string.topic);
            contentView.setText(card.topic.topic);
            newsLayout.addView(itemView);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onCardClick(DsxSearchCardListView.CardType.TOPIC, card);
                    }
                }
            });
        }
        if (card.news != null) {
            // The news row gets an 8 dp top margin even when no topic row comes before it.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_comany_card_news_article, newsLayout, false);
            TextView typeView = itemView.findViewById(R.id.tv_article_type);
            TextView contentView = itemView.findViewById(R.id.tv_article_content);
            typeView.setText(R.string.news);
            contentView.setText(card.news.title);
            ((LinearLayout.LayoutParams)itemView.getLayoutParams()).topMargin = AndroidUtils.dpToPx(getContext(), 8);
            newsLayout.addView(itemView);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onCardClick(DsxSearchCardListView.CardType.NEWS, card);
                    }
                }
            });
        }
        // Visibility depends on the text, not on whether rows were added. For example, a topic
        // with empty text and no news still adds a row, but the whole block is hidden.
        if ((card.topic != null && !TextUtils.isEmpty(card.topic.topic))
                || (card.news != null && !TextUtils.isEmpty(card.news.title))) {
            newsLayout.setVisibility(VISIBLE);
        } else {
            newsLayout.setVisibility(GONE);
        }

        // 排名
        if (card.rank != null) {
            // When card.rank is null, rankLayout keeps whatever visibility and text an earlier
            // bind left on it.
            if (TextUtils.isEmpty(card.rank.name)) {
                rankLayout.setVisibility(GONE);
            } else {
                rankLayout.setVisibility(VISIBLE);
                // The formatted rank_no string built from rank.num comes first, and the rank name
                // is appended after it.
                rankNameView.setText(getContext().getString(R.string.rank_no, card.rank.num) + card.rank.name);
            }
        }

        // 月薪均值
        averageSalaryView.setText(AndroidUtils.formatPrice(card.average));
    }
}
