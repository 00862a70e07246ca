/*
 * FragmentStatePagerAdapter for five search tabs. Position 0 builds a SearchAllFragment and every
 * other position builds a SearchResultFragment, each given its position and the current keyword as
 * arguments. setKeyword calls notifyDataSetChanged, and getItemPosition reports every page as
 * gone, so the pager rebuilds its pages with the new keyword. Tab titles come from a string array
 * read in the constructor and indexed by position in createTabView.
 */
package com.obrodor.dsx.modules.search.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obrodor.dsx.R;
import com.obrodor.dsx.modules.search.SearchAllFragment;
import com.obrodor.dsx.modules.search.SearchResultFragment;

public class SearchTabsAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private Context context;
    private String[] tabTitles;
    private String keyword;

    /**
     * Pages built by getItem(int) after this call carry the new keyword.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    public SearchTabsAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        // createTabView indexes this array up to position 4, so it needs at least five entries.
        tabTitles = context.getResources().getStringArray(R.array.search_tab_arr);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = position == 0 ? new SearchAllFragment() : new SearchResultFragment();
        Bundle bundle = new Bundle();
        // The fragments read these argument keys; the keyword may be null if setKeyword was never
        // called.
        bundle.putInt("position", position);
        bundle.putString("search_keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at five, independent of the tabTitles length.
        return 5;
    }

    public View createTabView(int position) {
        // Inflated without a parent, so no layout params come from the XML root; match-parent
        // params are set by hand.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_search_tab_custom, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView title = view.findViewById(R.id.tv_tab_title);
        title.setText(tabTitles[position]);
        return view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE: pages are always recreated
        return -2;
    }
}
