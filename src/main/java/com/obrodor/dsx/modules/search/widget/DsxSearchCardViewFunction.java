/*
 * Shows the top search card for a function: logo, name, heat text, article and follower counts,
 * optional topic and news rows, and a ranking row. initViews inflates the shared top-card layout
 * and its function stub once. bindData then fills the views from one DsxFunctionCard and installs
 * click listeners that report a CardType with the card through OnSearchCardClickListener. The
 * handlers read the listener field only at click time, so the listener can be set before or after
 * bindData.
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

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxFunctionCard;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.lib.util.AndroidUtils;

public class DsxSearchCardViewFunction extends LinearLayout {

    private RelativeLayout headerContainer;
    private ImageView logoView;
    private TextView nameView;
    private TextView hotView;
    private TextView infoView;
    private TextView rankNameView;

    private LinearLayout articleContainer;
    private LinearLayout rankContainer;
    private OnSearchCardClickListener listener;

    public void setDsxSearchCardViewClickListener(OnSearchCardClickListener listener) {
        this.listener = listener;
    }

    public DsxSearchCardViewFunction(Context context) {
        this(context, null);
    }

    public DsxSearchCardViewFunction(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DsxSearchCardViewFunction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_search_top_card, this, false);
        ViewStub viewStub = view.findViewById(R.id.vs_function);
        // The function stub has to be inflated before the lookups below, because its views only
        // exist once the stub has replaced itself.
        viewStub.inflate();

        logoView = view.findViewById(R.id.iv_function_logo);
        nameView = view.findViewById(R.id.tv_function_name);
        hotView = view.findViewById(R.id.tv_function_hot);
        infoView = view.findViewById(R.id.tv_function_info);
        rankNameView = view.findViewById(R.id.tv_rank_name);
        articleContainer = view.findViewById(R.id.ll_news_article);
        rankContainer = view.findViewById(R.id.ll_rank);
        headerContainer = view.findViewById(R.id.rl_function);

        addView(view);
    }

    /**
     * Topic and news rows are appended to articleContainer after earlier rows are removed, so
     * every call shows only the current rows.
     */
    public void bindData(final DsxFunctionCard card) {
        // The listeners are reinstalled on every bind, so header and rank clicks report the card
        // currently shown.
        headerContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCardClick(DsxSearchCardListView.CardType.FUNCTION, card);
                }
            }
        });
        rankContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCardClick(DsxSearchCardListView.CardType.RANK, card);
                }
            }
        });
        // The logo corners are rounded by 7dp, converted to pixels.
        ImageLoader.loadRemoteRoundedImage(card.tag_icon, logoView, AndroidUtils.dpToPx(getContext(), 7.0F));
        nameView.setText(card.tag_name);
        // article_total and follow_total are formatted into the article_follow_count string, in
        // that order.
        infoView.setText(getContext().getString(R.string.article_follow_count, card.article_total, card.follow_total));
        hotView.setText(card.hot);

        articleContainer.removeAllViews();
        if (card.topic != null) {
            View root = LayoutInflater.from(getContext()).inflate(R.layout.item_comany_card_news_article, articleContainer, false);
            TextView typeView = root.findViewById(R.id.tv_article_type);
            TextView contentView = root.findViewById(R.id.tv_article_content);
            typeView.setText(R.string.topic);
            contentView.setText(card.topic.topic);
            articleContainer.addView(root);
            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCardClick(DsxSearchCardListView.CardType.TOPIC, card);
                    }
                }
            });
        }
        if (card.news != null) {
            View root = LayoutInflater.from(getContext()).inflate(R.layout.item_comany_card_news_article, articleContainer, false);
            TextView typeView = root.findViewById(R.id.tv_article_type);
            TextView contentView = root.findViewById(R.id.tv_article_content);
            typeView.setText(R.string.news);
            contentView.setText(card.news.title);
            // The row was inflated against articleContainer, a LinearLayout, so its params are
            // LinearLayout params and the cast holds; the news row gets an 8dp top margin.
            LinearLayout.LayoutParams params = (LayoutParams) root.getLayoutParams();
            params.topMargin = AndroidUtils.dpToPx(getContext(), 8.0F);
            articleContainer.addView(root);
            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCardClick(DsxSearchCardListView.CardType.NEWS, card);
                    }
                }
            });
        }
        // Topic and news rows are added whenever those objects are non-null, but the container is
        // shown only if at least one of them has text.
        if ((card.topic != null && !TextUtils.isEmpty(card.topic.topic)) || (card.news != null && !TextUtils.isEmpty(card.news.title))) {
            articleContainer.setVisibility(VISIBLE);
        } else {
            articleContainer.setVisibility(GONE);
        }
        if (card.rank != null) {
            if (TextUtils.isEmpty(card.rank.name)) {
                rankContainer.setVisibility(GONE);
            } else {
                rankContainer.setVisibility(VISIBLE);
                // The rank_no string, formatted with rank.num, is placed before the rank name.
                rankNameView.setText(getContext().getString(R.string.rank_no, card.rank.num) + card.rank.name);
            }
        }
    }
}
