/*
 * An in-memory content provider, registered for the "media" authority, that keeps every inserted
 * row with _data included. insert() stores a copy and returns the uri with a 1-based id. query()
 * turns that id back into the row as a one-row cursor. Delete and update change nothing and report
 * 0 rows.
 */
package cn.galbelor.zyspeed.dubbing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The media store of a device with the legacy storage the app was written for (minSdkVersion 19):
 * it takes rows with a file path (_data). Robolectric's own media store, like Android 11 and
 * later, refuses any _data, and the preview swallows that refusal and closes without a result.
 */
public class LegacyMediaStore extends ContentProvider {
    /**
     * Row i is reached by id i + 1; rows are never removed, so ids stay stable.
     */
    final List<ContentValues> rows = new ArrayList<>();

    static LegacyMediaStore install() {
        LegacyMediaStore store = new LegacyMediaStore();
        // Registers this instance for the media authority; it must be installed before the insert
        // it is meant to capture.
        ShadowContentResolver.registerProviderInternal("media", store);
        return store;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copied, so later changes to the caller's values do not alter the kept row.
        rows.add(new ContentValues(values));
        // The first insert gets id 1, the second id 2, and so on.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the id is used; projection, selection and sort order are ignored, and an unknown id
        // throws IndexOutOfBoundsException.
        ContentValues row = rows.get((int) ContentUris.parseId(uri) - 1);
        List<String> columns = new ArrayList<>(row.keySet());
        // _id is added last, after the stored columns, matching the order of the values below.
        columns.add("_id");
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        List<Object> values = new ArrayList<>();
        for (String column : row.keySet()) {
            values.add(row.get(column));
        }
        values.add(ContentUris.parseId(uri));
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "video/mp4";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
