/*
 * Builds ACTION_GET_CONTENT intents limited to images and videos with multiple choice allowed,
 * carrying a maximum and any earlier choices as extras. The result's URIs are read from its
 * ClipData or its single data URI. Each URI becomes an Item by a content resolver query, or else
 * from its path, and the MIME type is guessed from the extension when unknown. The remaining
 * helpers convert between Items and LocalMedia in both directions.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.izuiyou.common.base.BaseApplication;

import cn.galbelor.zyspeed.matisse.internal.entity.Item;
import cn.galbelor.zyspeed.ui.media.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks images and videos through the system's content picker (several at once). The items
 * already chosen travel with the request, so the screen can show them again; the result lists
 * the chosen files.
 */
public class MediaPicker {
    public static final String EXTRA_SELECTED = "media_picker_selected";
    public static final String EXTRA_MAX = "media_picker_max";

    public static void pick(Activity activity, int requestCode) {
        // Without an explicit limit, the maximum passed along is 9.
        open(activity, 9, requestCode);
    }

    public static void pick(Activity activity, int requestCode, List<Item> selected) {
        // The overload taking earlier choices always sends a maximum of 9.
        open(activity, requestCode, selected);
    }

    public static void pickMedia(Activity activity, int requestCode) {
        open(activity, 9, requestCode);
    }

    public static void pickMedia(Activity activity, int requestCode, List<Item> selected) {
        open(activity, requestCode, selected);
    }

    public static void open(Activity activity, int max, int requestCode) {
        activity.startActivityForResult(intent(max, null), requestCode);
    }

    public static void open(Activity activity, int requestCode, List<Item> selected) {
        activity.startActivityForResult(intent(9, selected), requestCode);
    }

    private static Intent intent(int max, List<Item> selected) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putExtra(EXTRA_MAX, max);
        if (selected != null) {
            // Copied into an ArrayList because putParcelableArrayListExtra takes only that type; a
            // null list adds no extra at all.
            intent.putParcelableArrayListExtra(EXTRA_SELECTED, new ArrayList<>(selected));
        }
        return intent;
    }

    /**
     * The files chosen, in order; null when the result holds none.
     */
    public static List<Item> getResultItems(Intent data) {
        if (data == null) {
            return null;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        // A multiple choice arrives as ClipData; when ClipData is present, getData is not
        // consulted.
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // A result with no URIs gives null, not an empty list; parseResult turns that into an
        // empty list.
        if (uris.isEmpty()) {
            return null;
        }
        List<Item> items = new ArrayList<>();
        for (Uri uri : uris) {
            items.add(toItem(uri));
        }
        return items;
    }

    /**
     * The files chosen, as medias to upload.
     */
    public static List<LocalMedia> parseResult(Intent data) {
        List<Item> items = getResultItems(data);
        List<LocalMedia> medias = new ArrayList<>();
        if (items != null) {
            for (Item item : items) {
                medias.add(toLocalMedia(item));
            }
        }
        return medias;
    }

    /**
     * Medias chosen earlier, as the picker's items.
     */
    public static List<Item> toMatisseItems(List<LocalMedia> medias) {
        List<Item> items = new ArrayList<>();
        if (medias != null) {
            for (LocalMedia media : medias) {
                Item item = new Item();
                item.id = media.mediaID;
                item.path = media.path;
                item.mimeType = media.mimeType;
                item.width = media.width;
                item.height = media.height;
                item.size = media.size;
                item.duration = media.duration;
                // The local path doubles as the thumbnail source.
                item.thumbUrl = media.path;
                items.add(item);
            }
        }
        return items;
    }

    /** An item as a media to upload: type 1 for a video, 2 for an image. */
    public static LocalMedia toLocalMedia(Item item) {
        LocalMedia media = new LocalMedia();
        // The id is narrowed from long to int, so ids beyond the int range lose their high bits.
        media.mediaID = (int) item.id;
        media.path = item.path;
        media.mimeType = item.mimeType;
        // Any item that is not a video is counted as an image, so an unrecognised type becomes 2.
        media.type = item.isVideo() ? 1 : 2;
        media.width = item.width;
        media.height = item.height;
        media.size = item.size;
        media.duration = item.duration;
        return media;
    }

    private static Item toItem(Uri uri) {
        Item item = null;
        // Only content URIs are queried; other schemes, a null cursor or an empty cursor fall
        // through to the path-based item.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = BaseApplication.getAppContext().getContentResolver()
                    .query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        item = Item.fromCursor(cursor);
                    }
                } finally {
                    // Closed in finally, so the cursor is released even if Item.fromCursor throws.
                    cursor.close();
                }
            }
        }
        if (item == null) {
            item = new Item();
            // The fallback takes the URI's path part, so a content URI that could not be queried
            // keeps its provider path here.
            item.path = uri.getPath();
            item.thumbUrl = item.path;
        }
        if (item.mimeType == null) {
            // Guessed from the URI's extension, e.g. ".../clip.mp4" gives "mp4" and so
            // "video/mp4".
            item.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }
        if (item.mimeType == null) {
            // Last resort, so mimeType is never null on return.
            item.mimeType = "image/jpeg";
        }
        return item;
    }
}
