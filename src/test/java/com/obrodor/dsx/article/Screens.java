package com.obrodor.dsx.article;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrodor.dsx.R;
import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.widget.topiclist.TopicListFragment;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

/** Steps the topic, article, comment and tag tests share: taps, list rows, dialogs, store reads. */
public final class Screens {

    private Screens() {
    }

    /** Scrolls the list to the row showing this text and taps it. */
    public static void tapRow(ListView list, String text) {
        for (int at = 0; at < list.getCount(); at++) {
            list.setSelection(at);
            TestEnv.idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (TestEnv.texts(row).contains(text)) {
                    TestEnv.advance(1100);
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    TestEnv.settle();
                    return;
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Pulls the list down to refresh, as the gesture ends (the layout calls its listener). */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
        layout.setRefreshing(true);
        listener.onRefresh();
        TestEnv.settle();
    }

    /** The topic list of the home tab of this tag ("-1": the hot tab). */
    public static ListView topicList(Activity home, String tagId) {
        TestEnv.waitFor(() -> find(home, tagId) != null && find(home, tagId).getAdapter().getCount() > 1);
        return find(home, tagId);
    }

    private static ListView find(Activity home, String tagId) {
        for (Fragment page : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            for (Fragment f : page.getChildFragmentManager().getFragments()) {
                if (f instanceof TopicListFragment && f.getView() != null
                        && tagId.equals(((DsxTag) f.getArguments().getSerializable("tag")).tag_id)) {
                    return f.getView().findViewById(R.id.page_list);
                }
            }
        }
        return null;
    }

    /** Pulls the article screen up at its end, as a finger does, to page to the next article. */
    public static void pullUp(Activity article) {
        RecyclerView rows = article.findViewById(R.id.article_content);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        TestEnv.idle();
        drag(article.findViewById(R.id.refreshLayout), 0.8f, -60);
    }

    /** Pulls the article screen down at its top, to page back to the previous article. */
    public static void pullDown(Activity article) {
        RecyclerView rows = article.findViewById(R.id.article_content);
        rows.scrollToPosition(0);
        TestEnv.idle();
        drag(article.findViewById(R.id.refreshLayout), 0.2f, 60);
    }

    private static void drag(View layout, float from, int step) {
        long at = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() * from;
        layout.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(at, at + i * 16, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(at, at + 200, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
        TestEnv.advance(1000);
        TestEnv.settle();
    }

    /** Scrolls the article screen's rows until one holds a view with this id; returns that view. */
    public static View articleRow(Activity article, int id, String text) {
        RecyclerView rows = article.findViewById(R.id.article_content);
        for (int position = 0; position < rows.getAdapter().getItemCount(); position++) {
            rows.scrollToPosition(position);
            TestEnv.idle();
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
            View view = holder == null ? null : holder.itemView.findViewById(id);
            if (view != null && (text == null || TestEnv.texts(holder.itemView).contains(text))) {
                return view;
            }
        }
        throw new AssertionError("no article row with " + article.getResources().getResourceEntryName(id)
                + (text == null ? "" : " showing " + text));
    }

    /** Scrolls the article screen's rows until one shows this text; returns that row. */
    public static View articleItem(Activity article, String text) {
        RecyclerView rows = article.findViewById(R.id.article_content);
        for (int position = 0; position < rows.getAdapter().getItemCount(); position++) {
            rows.scrollToPosition(position);
            TestEnv.idle();
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
            if (holder != null && TestEnv.texts(holder.itemView).contains(text)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no article row shows " + text);
    }

    /** The texts of all article rows (the screen lays out only the rows in view). */
    public static List<String> articleTexts(Activity article) {
        RecyclerView rows = article.findViewById(R.id.article_content);
        List<String> out = new ArrayList<>();
        for (int position = 0; position < rows.getAdapter().getItemCount(); position++) {
            rows.scrollToPosition(position);
            TestEnv.idle();
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                out.addAll(TestEnv.texts(holder.itemView));
            }
        }
        rows.scrollToPosition(0);
        TestEnv.idle();
        return out;
    }

    public static JSONObject article(String id) {
        return ApiServer.record("articles", id);
    }

    public static JSONObject user(String uuid) {
        return ApiServer.record("users", uuid);
    }

    /** Whether the store's list field (e.g. a user's follow_topics, an article's praise) holds id. */
    public static boolean holds(JSONObject record, String field, String id) {
        org.json.JSONArray ids = record.optJSONArray(field);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (id.equals(ids.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** The comments of an article in the store. */
    public static List<JSONObject> comments(String articleId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : ApiServer.records("comments")) {
            if (articleId.equals(c.optString("article_id")) && c.optInt("deleted") != 1) {
                out.add(c);
            }
        }
        return out;
    }
}
