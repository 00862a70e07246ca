/*
 * Keeps one lazily created, process-wide stack of weak references to BaseActivity instances so
 * activities can be finished by class from anywhere. push adds at the top and pop removes the
 * matching entry. The weak references let collected activities remain only as entries whose get()
 * returns null.
 */
package com.obrodor.dsx.util;

import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.lib.Logger;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * 栈维护Activity的顺序，方便Activity跳转的控制。
 */
public class ActivityStack {

    private static ActivityStack instance;
    private final String tag = ActivityStack.class.getSimpleName();

    private Stack<WeakReference<BaseActivity>> activities = new Stack<>();

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    private ActivityStack() {
    }

    public void push(BaseActivity activity) {
        WeakReference<BaseActivity> reference = new WeakReference<>(activity);
        activities.push(reference);
    }

    /**
     * Scans from the bottom and removes only the first matching entry; an activity that is not
     * found is just logged.
     */
    public void pop(BaseActivity activity) {
        for (int i = 0; i < activities.size(); i++) {
            WeakReference<BaseActivity> reference = activities.get(i);
            if (reference.get() == activity) {
                reference.clear();
                activities.remove(reference);
                break;
            }
        }
        Logger.info(tag, "pop: " + activity.getClass().getSimpleName());
    }

    /**
     * Finishes each live entry whose class equals clazz exactly; subclasses do not match and
     * cleared references are skipped.
     */
    public void finishActivitiesOf(Class<?> clazz) {
        if (activities.size() > 0) {
            for (int i = 0; i < activities.size(); i++) {
                BaseActivity activity = activities.get(i).get();
                if (activity != null) {
                    if (activity.getClass().equals(clazz)) {
                        activity.finish();
                    }
                }
            }
        }
    }
}
