/*
 * Callback for a tap on part of a search card, with its CardType and the card.
 */
package com.obrodor.dsx.modules.search.widget;

public interface OnSearchCardClickListener {
    void onCardClick(DsxSearchCardListView.CardType type, Object card);
}
