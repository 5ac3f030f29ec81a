/*
 * Subscribes to an encoded-image data source and, once the source has finished, streams its pooled
 * bytes into a cache file named by a hash of the request Uri, then hands that file to
 * onFileCached. Progress is forwarded as a whole percentage until a terminal outcome is recorded.
 * Failures from the disk write and from the data source both reach subclasses through onFailure.
 * When the storage directory cannot be created, the app's own cache directory is used instead.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.izuiyou.common.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cache binary data (non bitmap) into file.
 */
public abstract class FileCacheCallback extends BaseDataSubscriber<CloseableReference<PooledByteBuffer>> {

    /**
     * This is read at construction and read again before writing if it was empty then.
     */
    private String cacheDir = AccountManager.getStorage().getCacheDirPath();
    private File cacheFile;
    private Uri uri;
    /**
     * This is set after a successful write or a source failure, and from then on onProgressUpdate
     * stops forwarding progress. It is volatile so that a write made in one callback thread is
     * seen in the others.
     */
    private volatile boolean mFinished;

    protected FileCacheCallback(Uri uri) {
        this.uri = uri;
    }

    @Override
    public void onProgressUpdate(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        if (!mFinished) {
            // Fresco reports progress as a float from 0 to 1, and the int cast truncates it: for
            // example, 0.375 becomes 37.
            onProgress((int) (dataSource.getProgress() * 100f));
        }
    }

    @Override
    protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {

        // Intermediate results are skipped, so only the final result is written to disk.
        if (!dataSource.isFinished()) {
            return;
        }

        CloseableReference<PooledByteBuffer> resultRef = dataSource.getResult();
        if (resultRef == null) {
            return;
        }

        PooledByteBufferInputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            if (TextUtils.isEmpty(cacheDir)) {
                cacheDir = AccountManager.getStorage().getCacheDirPath();
            }

            File dir = new File(cacheDir);
            if (!dir.exists()) {
                try {
                    // If the directory cannot be created, the app cache directory becomes the
                    // target for this write.
                    FileUtils.mkdirs(dir);
                } catch (IOException e) {
                    dir = BaseApplication.getAppContext().getCacheDir();
                }
            }

            inputStream = new PooledByteBufferInputStream(resultRef.get());

            // The file name is a hash of the Uri string, so reloading a Uri targets the same name,
            // and any existing file is deleted first.
            cacheFile = new File(dir, HashUtil.hashString(uri.toString()));
            if (cacheFile.exists()) {

                try {
                    // If deletion fails, the file is recreated under the app cache directory. If
                    // that creation also throws, the outer catch turns it into onFailure.
                    FileUtils.deleteFile(cacheFile);
                } catch (IOException e) {
                    cacheFile = new File(BaseApplication.getAppContext().getCacheDir(), HashUtil.hashString(uri.toString()));
                    cacheFile.createNewFile();
                }

            } else {
                try {
                    cacheFile.createNewFile();
                } catch (IOException e) {
                    cacheFile = new File(BaseApplication.getAppContext().getCacheDir(), HashUtil.hashString(uri.toString()));
                    cacheFile.createNewFile();
                }
            }

            fileOutputStream = new FileOutputStream(cacheFile);
            StreamUtils.copyToIntResult(inputStream, fileOutputStream);
            // The flag is set before onFileCached so that any progress callback arriving late is
            // ignored.
            mFinished = true;
            onFileCached(cacheFile);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            onFailure(e);
        } finally {
            StreamUtils.closeQuietly(inputStream);
            StreamUtils.closeQuietly(fileOutputStream);
            // getResult hands out a reference that the caller owns, so it must be closed here to
            // return the pooled buffer.
            CloseableReference.closeSafely(resultRef);
        }
    }

    @Override
    protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        // A null source still produces a failure callback, carrying a generic IOException.
        mFinished = true;

        if (dataSource == null) {
            onFailure(new IOException("onFailureImpl"));
        } else {
            onFailure(dataSource.getFailureCause());
        }
    }

    protected abstract void onProgress(int progress);

    protected abstract void onFailure(Throwable cause);

    protected abstract void onFileCached(File cacheFile);
}
