/*
 * Renders one article search result, which is either a topic card or a news card. The constructor
 * looks up the child views once. bind reads the card at the given position and shows one of the
 * two sub-layouts.
 */
package com.obrodor.dsx.modules.search.widget;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxArticleCard;

import java.util.ArrayList;

public class ArticleViewHolder extends RecyclerView.ViewHolder {
    private TextView articleName;
    private TextView commentLikeText;
    private TextView contentText;
    private TextView newsNameText;
    private TextView newInfoText;
    private View newsLayout;
    private View topicLayout;

    public ArticleViewHolder(View itemView) {
        super(itemView);
        newsLayout = itemView.findViewById(R.id.include_article_news);
        topicLayout = itemView.findViewById(R.id.include_article_topic);
        articleName = (TextView) itemView.findViewById(R.id.tv_article_name);
        commentLikeText = (TextView) itemView.findViewById(R.id.tv_article_comment_like);
        contentText = (TextView) itemView.findViewById(R.id.tv_article_content);
        newsNameText = (TextView) itemView.findViewById(R.id.tv_news_name);
        newInfoText = (TextView) itemView.findViewById(R.id.tv_new_info);
    }

    /**
     * searchCards is a raw list. The element at position must be a DsxArticleCard, or the cast
     * throws ClassCastException.
     */
    public void bind(int position,ArrayList searchCards){
        DsxArticleCard cardItem = (DsxArticleCard) searchCards.get(position);
        // Type "1" is a topic and "2" is a news item. Each branch sets both layouts' visibility
        // because a recycled holder may still show the other variant.
        if (cardItem.type.equals("1")) {
            topicLayout.setVisibility(View.VISIBLE);
            newsLayout.setVisibility(View.GONE);
            articleName.setText(cardItem.topic);
            contentText.setText(cardItem.content);
            commentLikeText.setText(itemView.getContext().getString(R.string.comment_like_count,cardItem.comment_total,cardItem.praise_total));
        } else if (cardItem.type.equals("2")) {
            topicLayout.setVisibility(View.GONE);
            newsLayout.setVisibility(View.VISIBLE);
            newsNameText.setText(cardItem.title);
            // Source and release time are joined by one space. For example, src "Daily" and
            // released_at "3h" give "Daily 3h".
            newInfoText.setText(cardItem.src + " " + cardItem.released_at);
        }
    }
}
