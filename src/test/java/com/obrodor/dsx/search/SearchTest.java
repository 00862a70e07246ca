/*
 * Drives the search screen end to end against the test server: it opens it from the home search
 * bar, waits for the hot words, types to get suggestions, picks one into the result tabs, opens a
 * function from the fourth tab, and checks that the pick is still first in history on the next
 * visit. The static helpers find views by their child position inside the search bar and read text
 * from the list rows that are laid out, so they depend on the current layout order. Suggestions
 * and the box's watcher work off the main thread, so every check that follows an action waits
 * through TestEnv.waitFor or settle.
 */
package com.obrodor.dsx.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.modules.function.detail.DsxFunctionDetailActivity;
import com.obrodor.dsx.modules.search.DsxSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        // Each test needs the test server running before the app starts, because the home screen
        // and the search screen load their data from it.
        TestEnv.startServer();
    }

    /** From the start: the home screen's search bar. */
    static DsxSearchActivity openSearch() {
        // The search is reached the way a user reaches it: the app is launched with ACTION_MAIN
        // and the home screen's search bar is tapped.
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_search).performClick();
        DsxSearchActivity search = TestEnv.openNext();
        // the search box's watcher is attached on a worker thread
        TestEnv.settle();
        return search;
    }

    static EditText box(DsxSearchActivity search) {
        // Child 0 of the search view is the bar, and the edit box is its child at index 1, so
        // moving these views in the layout breaks this helper and every test that types.
        ViewGroup bar = (ViewGroup) ((ViewGroup) search.findViewById(R.id.dsx_search_view)).getChildAt(0);
        return (EditText) bar.getChildAt(1);
    }

    /** Types text; the suggestions come after the 300 ms pause (on a worker thread's clock). */
    static void type(DsxSearchActivity search, String text) {
        box(search).setText(text);
    }

    /**
     * Only children the RecyclerView has laid out are read, so rows that are not attached are
     * missing from the result. A row without the text view adds "", which keeps one entry per
     * child, so an index in the result is also a child index.
     */
    static List<String> rows(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            out.add(t == null ? "" : t.getText().toString());
        }
        return out;
    }

    static RecyclerView suggestions(DsxSearchActivity search) {
        return search.findViewById(R.id.recycler_view_search_fuzzy_list);
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The history chips come back in layout order, and the tests expect the newest search at index
     * 0.
     */
    static List<String> history(DsxSearchActivity search) {
        ViewGroup box = search.findViewById(R.id.flex_box_search_history_record);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) {
            out.add(((TextView) box.getChildAt(i)).getText().toString());
        }
        return out;
    }

    @Test
    public void hotWordsSuggestionsResultTabsAndHistory() {
        DsxSearchActivity search = openSearch();
        // Hot words show in the scroll view, which stays visible until the user types.
        TestEnv.waitFor(() -> TestEnv.texts(search).contains("新能源汽车"));
        assertTrue(shown(search, R.id.scroll_view_search));

        type(search, "产品");
        // Typing hides the hot words and shows the suggestion list, and the wanted row must be
        // laid out before it can be tapped.
        TestEnv.waitFor(() -> shown(search, R.id.recycler_view_search_fuzzy_list)
                && rows(suggestions(search), R.id.tv_fuzzy_item).contains("产品经理"));
        assertFalse(shown(search, R.id.scroll_view_search));
        RecyclerView list = suggestions(search);
        // indexOf gives a child index here only because rows keeps one entry for each child, empty
        // text included.
        list.getChildAt(rows(list, R.id.tv_fuzzy_item).indexOf("产品经理")).performClick();

        // Choosing a suggestion fills the box with it, hides the suggestions, shows the results
        // and puts the word at the head of the history.
        TestEnv.waitFor(() -> shown(search, R.id.ll_search_result) && TestEnv.texts(search).contains("产品经理"));
        assertEquals("产品经理", box(search).getText().toString());
        assertFalse(shown(search, R.id.recycler_view_search_fuzzy_list));
        assertEquals("产品经理", history(search).get(0));

        // the function tab: its title turns bold, its page lists the matching function
        TabLayout tabs = search.findViewById(R.id.tab_layout_search);
        // There are five result tabs. Tab index 3 is the function tab, and the pager's current
        // item must follow it.
        assertEquals(5, tabs.getTabCount());
        tabs.getTabAt(3).view.performClick();
        TestEnv.settle();
        ViewPager pager = search.findViewById(R.id.view_pager_search);
        assertEquals(3, pager.getCurrentItem());
        TextView title = tabs.getTabAt(3).getCustomView().findViewById(R.id.tv_tab_title);
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        // Page position 3 matches tab index 3, and its list fills after the results arrive, so the
        // test waits for at least one row.
        TestEnv.waitFor(() -> TestEnv.texts(search).contains("产品经理") && resultRows(search, 3).getChildCount() > 0);
        resultRows(search, 3).getChildAt(0).performClick();
        // The click's intent is taken from the application's record of started activities, without
        // launching the detail screen.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DsxFunctionDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("301", opened.getStringExtra("tag_id"));

        // history is kept for the next search: cancel closes the screen, which Android then pauses
        cancel(search);
        // The search is reopened as in openSearch, and the history is read at once, without
        // settling.
        Activity home = TestEnv.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.home_search).performClick();
        DsxSearchActivity again = TestEnv.openNext();
        assertEquals("产品经理", history(again).get(0));
    }

    /** Taps cancel; Android pauses the closing screen. */
    static void cancel(DsxSearchActivity search) {
        ((ViewGroup) search.findViewById(R.id.dsx_search_view)).getChildAt(1).performClick();
        // Cancel must finish the screen, and the pause is then called by hand so that whatever the
        // screen does on pause runs before the search is opened again.
        assertTrue(search.isFinishing());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(search);
        // idle runs the tasks the pause queued on the main looper.
        TestEnv.idle();
    }

    /** The result list of a tab page (position 1-4). */
    static RecyclerView resultRows(DsxSearchActivity search, int position) {
        // Only a SearchResultFragment whose "position" argument matches and whose view exists
        // counts. Pages the pager has not created are passed over, and if no page matches, the
        // AssertionError below fails the test.
        for (androidx.fragment.app.Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("position") == position && f.getView() != null
                    && f instanceof com.obrodor.dsx.modules.search.SearchResultFragment) {
                return TestEnv.find(f.getView(), RecyclerView.class);
            }
        }
        throw new AssertionError("no page " + position);
    }
}
