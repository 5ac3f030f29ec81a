/*
 * Uploads each medium as a JSON body with its type, from, and the whole file as Base64, strictly
 * one after another through concatMap. The id from each answer is written back onto the caller's
 * LocalMedia. The subscriber collects the finished media and, at completion, splits their ids into
 * images and videos. The last subscription is kept so abort can cancel it.
 */
package unnamed;

import android.util.Base64;

import cn.galbelor.zyspeed.api.upload.MediaUploadService;
import cn.galbelor.zyspeed.ui.media.LocalMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Uploads local medias one after another; each gets the id the server gives it.
 */
public class MediaUploader {
    /**
     * Only the most recent upload's subscription is held, so abort cancels that one.
     */
    private Subscription subscription;

    /**
     * from names what the medias are for. Both callbacks are called on the main thread; progress
     * may be null.
     */
    public void upload(final List<LocalMedia> medias, final String from,
            final MediaUploadCallback<LocalMedia> progress, final UploadResultCallback result) {
        final MediaUploadService service = ApiClient.create(MediaUploadService.class);
        // The list is copied, so changing the caller's list after the call does not change what is
        // uploaded; a null list throws here.
        subscription = Observable.from(new ArrayList<>(medias))
                .concatMap(new Func1<LocalMedia, Observable<LocalMedia>>() {
                    @Override
                    public Observable<LocalMedia> call(final LocalMedia media) {
                        JSONObject body = new JSONObject();
                        try {
                            body.put("type", media.type);
                            body.put("from", from);
                            // The file is read whole into memory and encoded without line breaks;
                            // a read failure becomes an error for the whole chain.
                            body.put("data", Base64.encodeToString(read(media.path), Base64.NO_WRAP));
                        } catch (IOException | JSONException e) {
                            return Observable.error(e);
                        }
                        return service.upload(body).map(new Func1<JSONObject, LocalMedia>() {
                            @Override
                            public LocalMedia call(JSONObject answer) {
                                // optLong gives 0 when the answer has no "id". The media object
                                // itself is changed, so the caller's instances carry the new ids.
                                media.id = answer.optLong("id");
                                return media;
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LocalMedia>() {
                    private final ArrayList<LocalMedia> done = new ArrayList<>();

                    @Override
                    public void onNext(LocalMedia media) {
                        done.add(media);
                        if (progress != null) {
                            // Progress is not byte-based: it reports 1 of 1 once an item's upload
                            // has finished.
                            progress.onProgress(media, 1, 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // concatMap stops at the first error, so items already uploaded are not
                        // passed to result, and onCompleted never follows.
                        result.onUploadFailure(e);
                    }

                    @Override
                    public void onCompleted() {
                        List<Long> images = new ArrayList<>();
                        List<Long> videos = new ArrayList<>();
                        // Type 1 counts as a video and any other type as an image, e.g. types [2,
                        // 1, 2] give two image ids and one video id.
                        for (LocalMedia media : done) {
                            (media.type == 1 ? videos : images).add(media.id);
                        }
                        result.onUploadSuccess(images, videos, done);
                    }
                });
    }

    /**
     * Stops the upload; the callbacks hear nothing more.
     */
    public void abort() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private static byte[] read(String path) throws IOException {
        File file = new File(path);
        // The buffer is sized from file.length() when the read starts; if the stream ends early,
        // the rest of the array stays zero.
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < data.length) {
                // read may return fewer bytes than asked, so the loop continues until the buffer
                // is full or the stream ends.
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return data;
    }
}
