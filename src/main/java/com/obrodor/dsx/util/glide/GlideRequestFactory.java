package com.obrodor.dsx.util.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

/**
 * Hands out the app's GlideRequests. There is one for the whole application, started at once and
 * never stopped (like Glide's own manager for an application context); each new load into a view
 * replaces that view's earlier one.
 */
public final class GlideRequestFactory {

    private static GlideRequests requests;

    private GlideRequestFactory() {
    }

    public static synchronized GlideRequests with(Context context) {
        if (requests == null) {
            Context appContext = context.getApplicationContext();
            requests = new GlideRequests(Glide.get(appContext), new Lifecycle() {
                @Override
                public void addListener(@NonNull LifecycleListener listener) {
                    listener.onStart();
                }

                @Override
                public void removeListener(@NonNull LifecycleListener listener) {
                }
            }, new RequestManagerTreeNode() {
                @NonNull
                @Override
                public Set<RequestManager> getDescendants() {
                    return Collections.emptySet();
                }
            }, appContext);
        }
        return requests;
    }
}
