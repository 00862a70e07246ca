/*
 * Horizontal row of equal-width tabs whose containers and views carry the selected state, with
 * listeners for clicks and for selection changes. Callers create tabs with createTab, give each a
 * content view, queue them with addTab and then call setUp, which adds the containers, wires a
 * click listener per position and selects the requested or first tab. A click notifies click
 * listeners and then moves the selection, which flips setSelected on the old and new tab and
 * notifies selection listeners. removeAllTabs empties the row so a new set can be added and set
 * up, and registered listeners are kept.
 */
package com.obrodor.dsx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 详情页的 TabLayout
 */
public class DetailTabLayout extends LinearLayout {

    /**
     * Listeners run in registration order. The tabs list keeps display order, so a tab's index is
     * also the position its click listener reports.
     */
    private ArrayList<OnTabClickListener> tabClickListeners = new ArrayList<>();
    private ArrayList<TabSelectionListener> tabSelectListeners = new ArrayList<>();
    private ArrayList<Tab> tabs = new ArrayList<>();

    /**
     * The tab shown as selected; it stays null until addTab is called with select set or setUp has
     * run.
     */
    private Tab selectedTab;

    public DetailTabLayout(Context context) {
        super(context);
        init(context);
    }

    public DetailTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void addOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListeners.add(listener);
    }

    public void addOnTabSelectListener(TabSelectionListener selectionListener) {
        tabSelectListeners.add(selectionListener);
    }

    /**
     * If several tabs are added with select true, the last one wins; a tab does not appear on
     * screen until setUp.
     */
    public void addTab(Tab tab, boolean select) {
        tabs.add(tab);
        if (select) {
            selectedTab = tab;
        }
    }

    /**
     * Call after every tab has content, since the selected tab's view gets setSelected here. With
     * no tabs it does nothing, and for the initial tab, selection listeners get only
     * onTabSelected.
     */
    public void setUp() {
        if (tabs.size() == 0) {
            return;
        }

        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            addView(tab.container);
            tab.container.setOnClickListener(new TabClickListener(i));
        }

        if (selectedTab == null) {
            selectedTab = tabs.get(0);
        }
        selectedTab.container.setSelected(true);
        selectedTab.view.setSelected(true);

        // 通知初始选中的 Tab
        for (TabSelectionListener selectionListener : tabSelectListeners) {
            selectionListener.onTabSelected(selectedTab);
        }
    }


    public void removeAllTabs() {
        tabs.clear();
        selectedTab = null;
        removeAllViews();
    }

    /**
     * Returns null for an index past the end rather than throwing.
     */
    public Tab getTab(int index) {
        if (index < tabs.size()) {
            return tabs.get(index);
        }
        return null;
    }

    public Tab createTab() {
        return new Tab();
    }

    public interface OnTabClickListener {
        /**
         * Tab 点击事件监听
         *
         * @param position 被点击 Tab 所在的位置
         */
        void onTabClick(int position, Tab tab);
    }

    public int getTabCount() {
        return tabs.size();
    }

    /**
     * 监听Tab选择
     */
    public interface TabSelectionListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);
    }

    /**
     * Expects a current selection, which setUp provides. Each listener gets onTabSelected for the
     * new tab before onTabUnselected for the old one.
     */
    private void selectTab(Tab tab) {
        // 判断点击选中的是否和 Selected 相同（如果相同，没有任何变化）
        if (tab == selectedTab) {
            return;
        }
        final Tab oldSelectedTab = selectedTab;

        // 重新选择 Tab
        selectedTab = tab;
        oldSelectedTab.container.setSelected(false);
        oldSelectedTab.view.setSelected(false);

        selectedTab.container.setSelected(true);
        selectedTab.view.setSelected(true);

        // 监听 Tab 选择
        for (TabSelectionListener selectionListener : tabSelectListeners) {
            // 通知已经选择 Tab
            selectionListener.onTabSelected(selectedTab);
            // 通知已经取消选择 Tab
            selectionListener.onTabUnselected(oldSelectedTab);
        }

    }

    private class TabClickListener implements OnClickListener {

        int position;

        TabClickListener(int position) {
            this.position = position;
        }


        @Override
        public void onClick(View v) {
            // Click listeners hear every click, including one on the tab already selected, and
            // they run before the selection changes; selectTab then returns early for a repeat
            // click.
            Tab selectedTab = tabs.get(position);

            // 拿到注册的监听，监听 Tab 的点击
            for (OnTabClickListener tabClickListener : tabClickListeners) {
                // 通知 Tab 被点击
                tabClickListener.onTabClick(position, selectedTab);
            }
            selectTab(selectedTab);
        }
    }

    /**
     * Inner class so that its container can be built from the layout's context; obtain instances
     * through createTab.
     */
    public class Tab {
        public LinearLayout container;
        View view;

        Tab() {
            container = new LinearLayout(getContext());
            // Width 0 with weight 1 gives each container an equal share of the row, for example a
            // quarter each with four tabs.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    0,
                    LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            container.setLayoutParams(layoutParams);
        }

        /**
         * 设置其 view ，包括文本和图片
         * @param view view
         */
        public void setContent(View view) {
            this.view = view;
            container.addView(this.view);
        }

        public View getView() {
            return view;
        }

        /**
         * Selects this tab from code, notifying selection listeners but not click listeners.
         */
        public void select() {
            selectTab(this);
        }

    }


}
