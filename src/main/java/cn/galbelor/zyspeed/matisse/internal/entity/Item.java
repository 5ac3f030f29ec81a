/*
 * Builds a picker item from one media-store cursor row and carries it between screens as a
 * Parcelable. Each column is looked up by name, so a query that leaves a column out still yields
 * an item. The parcel constructor and writeToParcel must keep the same field order, since nothing
 * in the parcel marks where a field begins.
 */
package cn.galbelor.zyspeed.matisse.internal.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * An image or video of the device's media store, as the media picker lists it.
 */
public class Item implements Parcelable {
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

    public Item() {
    }

    /**
     * The item at the cursor's row; a column the cursor lacks keeps its default.
     */
    public static Item fromCursor(Cursor cursor) {
        Item item = new Item();
        item.id = getLong(cursor, MediaStore.MediaColumns._ID);
        item.path = getString(cursor, MediaStore.MediaColumns.DATA);
        item.mimeType = getString(cursor, MediaStore.MediaColumns.MIME_TYPE);
        // Width and height are read as longs and narrowed to int. An absent or null column gives
        // 0.
        item.width = (int) getLong(cursor, MediaStore.MediaColumns.WIDTH);
        item.height = (int) getLong(cursor, MediaStore.MediaColumns.HEIGHT);
        item.size = getLong(cursor, MediaStore.MediaColumns.SIZE);
        // The video duration column is asked of every row. An image row without it, or with a null
        // value, keeps 0.
        item.duration = getLong(cursor, MediaStore.Video.VideoColumns.DURATION);
        item.time = getLong(cursor, MediaStore.MediaColumns.DATE_ADDED);
        // The thumbnail is the file path itself. No separate thumbnail is looked up.
        item.thumbUrl = item.path;
        return item;
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for a column the cursor lacks. That case and a null cell both
        // map to 0, so a missing value cannot be told from a real 0.
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // Unlike getLong, this has no null check. A present column goes straight to the cursor's
        // getString.
        return index < 0 ? null : cursor.getString(index);
    }

    public boolean isVideo() {
        // Only the MIME prefix is checked. "video/mp4" counts as a video, while "image/gif" and a
        // null type do not.
        return mimeType != null && mimeType.startsWith("video");
    }

    protected Item(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them. Changing one side alone
        // shifts every later field.
        id = in.readLong();
        path = in.readString();
        mimeType = in.readString();
        width = in.readInt();
        height = in.readInt();
        size = in.readLong();
        duration = in.readLong();
        time = in.readLong();
        thumbUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeLong(time);
        dest.writeString(thumbUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
