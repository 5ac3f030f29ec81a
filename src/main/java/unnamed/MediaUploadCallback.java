/*
 * Progress callback for one upload item, given as done of total; MediaUploader reports 1 of 1 per
 * finished item.
 */
package unnamed;

/**
 * How far the upload of one item has got.
 */
public interface MediaUploadCallback<T> {
    void onProgress(T item, long done, long total);
}
