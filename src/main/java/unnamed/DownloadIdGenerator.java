/*
 * Wraps the FileDownloader library for app downloads. init sets the library up with the
 * application. generate gives the id the library uses for a url and its target path, so one url at
 * one path always maps to one task. getDatabase exposes the library's stored task and connection
 * records through TaskDatabase.
 */
package unnamed;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.database.FileDownloadDatabase;
import com.liulishuo.filedownloader.download.CustomComponentHolder;
import com.liulishuo.filedownloader.model.ConnectionModel;
import com.liulishuo.filedownloader.model.FileDownloadModel;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's access to the file downloader that fetches apps from ads: its set-up, the id of an
 * app's download and the downloader's task records.
 */
public class DownloadIdGenerator {
    private static final DownloadIdGenerator instance = new DownloadIdGenerator();

    /**
     * Sets the downloader up with the application; its service and task database start on first
     * use.
     */
    public static void init(Application application) {
        FileDownloader.setupOnApplicationOnCreate(application);
    }

    public static DownloadIdGenerator getInstance() {
        return instance;
    }

    /**
     * The id of the download of url, to the file ApkDownloadManager writes it to.
     */
    public static int generate(String url) {
        // The id comes from the url and path together, so if ApkDownloadManager.pathOf gives a
        // different path, the same url gets a different id.
        return FileDownloadUtils.generateId(url, ApkDownloadManager.pathOf(url));
    }

    public TaskDatabase getDatabase() {
        // Each call wraps the database instance held by the library's CustomComponentHolder in a
        // new TaskDatabase.
        return new TaskDatabase(CustomComponentHolder.getImpl().getDatabaseInstance());
    }

    /**
     * The downloader's records of its tasks and of each task's connections.
     */
    public static class TaskDatabase {
        private final FileDownloadDatabase database;

        TaskDatabase(FileDownloadDatabase database) {
            this.database = database;
        }

        public List<FileDownloadModel> findAll() {
            List<FileDownloadModel> tasks = new ArrayList<>();
            // The maintainer is iterable over every stored task model.
            FileDownloadDatabase.Maintainer maintainer = database.maintainer();
            for (FileDownloadModel task : maintainer) {
                tasks.add(task);
            }
            // Called once the loop has read every record, to end the maintainer's pass.
            maintainer.onFinishMaintain();
            return tasks;
        }

        public List<ConnectionModel> findConnectionModels(int id) {
            // A task split over several connections has one record per connection.
            return database.findConnectionModel(id);
        }
    }
}
