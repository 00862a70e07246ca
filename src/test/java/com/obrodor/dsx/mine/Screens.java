package com.obrodor.dsx.mine;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obrodor.dsx.TestEnv;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Finding what a screen shows, and a user's taps, for the tests of the mine screens. */
final class Screens {

    private Screens() {
    }

    /** The first fragment of that class in the activity, at any depth, that has a view. */
    static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        F found = find(activity.getSupportFragmentManager(), type);
        assertNotNull("no " + type.getSimpleName() + " shown", found);
        return found;
    }

    private static <F extends Fragment> F find(FragmentManager fm, Class<F> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
            F inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The texts of the shown TextViews under root, in layout order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, null);
        return out;
    }

    /** The first shown TextView under root with exactly this text, or null. */
    static TextView withText(View root, String text) {
        List<TextView> out = new ArrayList<>();
        collect(root, null, out);
        for (TextView t : out) {
            if (text.contentEquals(t.getText())) {
                return t;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts, List<TextView> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            if (texts != null) {
                texts.add(((TextView) view).getText().toString());
            }
            if (views != null) {
                views.add((TextView) view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, views);
            }
        }
    }

    /** A user's tap: a second after the last one (the app drops quicker repeats), then the replies. */
    static void tap(View view) {
        assertNotNull("nothing to tap", view);
        TestEnv.advance(1100);
        view.performClick();
        TestEnv.settle();
    }

    /** The activity the app started last (without taking it off the list), or null. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Forgets the activities started so far. */
    static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
    }

    static String startedClass() {
        Intent next = started();
        return next == null ? null : next.getComponent().getClassName();
    }
}
