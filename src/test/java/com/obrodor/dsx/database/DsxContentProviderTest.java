/*
 * Checks that the content provider stores, lists and deletes rows of the home top tag table
 * through the application's ContentResolver. A limit query parameter caps the rows returned. Two
 * rows go in, a full query counts 2 and a query with limit=1 counts 1. Deleting by tag_id then
 * leaves only the other row.
 */
package com.obrodor.dsx.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's content provider keeps rows of its tables: insert, query (with ?limit=), delete. */
@RunWith(RobolectricTestRunner.class)
public class DsxContentProviderTest {

    @Test
    public void storesReturnsAndDeletesRows() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri tags = DsxContract.HomeTopTag.CONTENT_URI;
        resolver.insert(tags, tag("1", "校招"));
        resolver.insert(tags, tag("2", "面试"));

        assertEquals(2, count(resolver.query(tags, null, null, null, null)));
        Uri limited = tags.buildUpon().appendQueryParameter("limit", "1").build();
        assertEquals(1, count(resolver.query(limited, null, null, null, null)));

        // delete returns the number of rows removed, here 1 for the single matching tag_id.
        assertEquals(1, resolver.delete(tags, "tag_id = ?", new String[]{"1"}));
        try (Cursor left = resolver.query(tags, null, null, null, null)) {
            assertEquals(1, left.getCount());
            left.moveToFirst();
            assertEquals("面试", left.getString(left.getColumnIndex("tag_name")));
        }
    }

    private static ContentValues tag(String id, String name) {
        ContentValues values = new ContentValues();
        values.put("tag_id", id);
        values.put("tag_name", name);
        values.put("type", 0);
        return values;
    }

    private static int count(Cursor cursor) {
        // The cursor is closed in finally, so it is released even if getCount throws.
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
