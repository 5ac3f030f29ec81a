package cn.galbelor.zyspeed.matisse.internal.entity;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * An image or video of the device's media store, as the media picker lists it.
 */
public class Item {
    public long id;
    public String path;
    public String mimeType;
    public int width;
    public int height;
    public long size;
    /** Milliseconds; 0 for an image. */
    public long duration;
    /** When it was added (seconds since epoch). */
    public long time;
    public String thumbUrl;

    /**
     * The item at the cursor's row; a column the cursor lacks keeps its default.
     */
    public static Item fromCursor(Cursor cursor) {
        Item item = new Item();
        item.id = getLong(cursor, MediaStore.MediaColumns._ID);
        item.path = getString(cursor, MediaStore.MediaColumns.DATA);
        item.mimeType = getString(cursor, MediaStore.MediaColumns.MIME_TYPE);
        item.width = (int) getLong(cursor, MediaStore.MediaColumns.WIDTH);
        item.height = (int) getLong(cursor, MediaStore.MediaColumns.HEIGHT);
        item.size = getLong(cursor, MediaStore.MediaColumns.SIZE);
        item.duration = getLong(cursor, MediaStore.Video.VideoColumns.DURATION);
        item.time = getLong(cursor, MediaStore.MediaColumns.DATE_ADDED);
        item.thumbUrl = item.path;
        return item;
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
