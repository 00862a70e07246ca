package com.obrodor.dsx.mine;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.robolectric.RuntimeEnvironment;

/** Finding the fragments a mine screen shows, and the activities it started, for the mine tests. */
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

    /** The activity the app started last (without taking it off the list), or null. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Forgets the activities started so far. */
    static void clearStarted() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }
}
