package com.obrodor.dsx;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

/**
 * Test platform (robolectric.properties): a change of a content URI also reaches the observers
 * registered under it, as Android's ContentService hands it on (a change of .../home_topic_ids
 * reaches the home list's cursor on .../home_topic_ids/topics). Robolectric's resolver tells only
 * the observers at the URI or above it.
 */
@Implements(ContentResolver.class)
public class ShadowDescendantNotifyingResolver extends ShadowContentResolver {

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        String under = uri.getPath() + "/";
        for (Object entry : (List<?>) read(ShadowContentResolver.class, null, "contentObservers")) {
            Uri at = (Uri) read(entry.getClass(), entry, "uri");
            ContentObserver other = (ContentObserver) read(entry.getClass(), entry, "observer");
            if (other != observer && Objects.equals(at.getAuthority(), uri.getAuthority())
                    && at.getPath() != null && at.getPath().startsWith(under)) {
                other.dispatchChange(false, uri);
            }
        }
    }

    private static Object read(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
