/*
 * Callback for an action on a search card list, identified by its CardTab.
 */
package com.obrodor.dsx.modules.search.widget;

public interface OnSearchCardListListener {
    void onCardListAction(DsxSearchCardListView.CardTab tab);
}
