/*
 * Finds APK files on the device, describes them and acts on them: it installs, opens, deletes or
 * loads icons. Download-task entries come from the file downloader's database via getTaskApks.
 * File entries come from scanning directories through listSortedFiles and parseApkInfo. Both
 * become ApkInfo objects, and deleteApk and installApk later act on them by path or task id. A
 * PackageManager, cached lazily in a static field, is reused by parseApkInfo across scans.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.galbelor.zyspeed.AppController;

import com.izuiyou.common.base.BaseApplication;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.ConnectionModel;
import com.liulishuo.filedownloader.model.FileDownloadModel;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * scan apk util
 */
public class ApkScanner {

    /**
     * Task entries come first, then scanned files. The two sources are not merged, so a file that
     * is both a tracked task and present in a scanned directory appears once per source.
     */
    public static List<ApkInfo> getAllApks() {
        List<ApkInfo> apks = new ArrayList<>();
        apks.addAll(getDownloadTaskApks());
        apks.addAll(getDownloadedApks());
        return apks;
    }


    /**
     * Scans up to three places in order: the configured download dir if it is non-empty, the
     * app-specific external Downloads dir, and GDTDOWNLOAD/apk under external storage.
     * getExternalFilesDir can return null, which scanApkFiles treats as nothing to scan.
     */
    public static List<ApkInfo> getDownloadedApks() {
        List<ApkInfo> downloadApks = new ArrayList<>();
        //scan the download dir
        if (!TextUtils.isEmpty(AppConfig2.getInstance().getApkDownloadDir())) {
            downloadApks.addAll(scanApkFiles(new File(AppConfig2.getInstance().getApkDownloadDir())));
        }
        //scan the app's external download dir
        downloadApks.addAll(scanApkFiles(AppController.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)));

        //scan the GDT download dir
        File sdcard = null;
        // The external storage root is only used when storage is mounted, so the GDT directory is
        // skipped otherwise.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//判断sd卡是否存在
            sdcard = Environment.getExternalStorageDirectory();//获取跟目录
        }
        if (sdcard != null) {
            downloadApks.addAll(scanApkFiles(new File(sdcard.getAbsolutePath() + "/GDTDOWNLOAD/apk/")));
        }
        return downloadApks;
    }

    public static List<ApkInfo> getDownloadTaskApks() {
        return getTaskApks(true);
    }

    public static boolean deleteApk(ApkInfo apkInfo) {
        // ApkInfo built by parseApkInfo keeps the default status -3 and taskId 0, so scanned files
        // take this branch and are deleted directly. Task entries go to the download manager with
        // their id.
        if (apkInfo.isPending() && apkInfo.taskId == 0) {
            //not in the download queue
            File file = new File(apkInfo.path);
            if (file.exists()) {
                file.delete();
                // Returns true whenever the file existed, whatever File.delete reports.
                return true;
            }
            return false;
        } else {
            return ApkDownloadManager.deleteTask(apkInfo.taskId, apkInfo.path);
        }
    }


    /**
     * Returns null when no download dir is configured, and an empty list when it does not exist or
     * holds nothing. A count of zero or less means no limit. Because files come newest first, a
     * count of 2 yields the two most recently modified APKs whose package is not installed.
     */
    public static List<ApkInfo> findUninstalledApks(int count) {
        String apkDir = AppConfig2.getInstance().getApkDownloadDir();
        if (TextUtils.isEmpty(apkDir)) {
            return null;
        }
        File file = new File(apkDir);
        List<ApkInfo> apkInfos = new ArrayList<>();
        if (file.exists()) {
            LinkedList<File> files = ApkScanner.listSortedFiles(AppConfig2.getInstance().getApkDownloadDir());
            if (files == null || files.isEmpty()) {
                return apkInfos;
            } else {
                int i = 0;
                for (File f : files) {
                    if (f != null && f.isFile() && f.getAbsolutePath().endsWith(".apk")) {
                        // Paths containing "zuiyou" are skipped before parsing, and they do not
                        // count toward the limit.
                        if (f.getAbsolutePath().contains("zuiyou")) {
                            continue;
                        }
                        ApkInfo apkInfo = parseApkInfo(f.getAbsolutePath());
                        if (apkInfo != null && !isPackageInstalled(apkInfo.packageName)) {
                            apkInfos.add(apkInfo);
                            i++;
                            if (count > 0 && i >= count) {
                                return apkInfos;
                            }
                        }
                    }
                }
            }
        }

        return apkInfos;
    }

    public static boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm = BaseApplication.getAppContext().getPackageManager();
        boolean installed;
        try {
            // Any package lookup that does not throw NameNotFoundException counts as installed.
            pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * scan apk files in specific dir
     *
     * @param downloadDir specific dir to scan
     * @return apk file list
     */
    private static List<ApkInfo> scanApkFiles(File downloadDir) {
        List<ApkInfo> downloadApks = new ArrayList<>();
        if (downloadDir != null && downloadDir.exists()) {
            // A non-empty absolute path never makes listSortedFiles return null, so the loop needs
            // no null check.
            LinkedList<File> files = ApkScanner.listSortedFiles(downloadDir.getAbsolutePath());
            for (File f : files) {
                if (f != null && f.isFile() && f.getAbsolutePath().endsWith(".apk")) {
                    ApkInfo apkInfo = parseApkInfo(f.getAbsolutePath());
                    if (apkInfo != null) {
                        downloadApks.add(apkInfo);
                    }
                }
            }
        }
        return downloadApks;
    }

    /**
     * Tasks are skipped when status is -3, the total is not positive or no connection blocks are
     * stored. Tasks with status -2 are skipped only when filterFailed is false;
     * getDownloadTaskApks passes true, so those tasks are kept there.
     */
    private static List<ApkInfo> getTaskApks(boolean filterFailed) {
        List<ApkInfo> taskApks = new ArrayList<>();
        if (DownloadIdGenerator.getInstance() != null) {
            Iterator<FileDownloadModel> iterator = DownloadIdGenerator.getInstance().getDatabase().findAll().iterator();

            if (iterator != null) {
                while (iterator.hasNext()) {
                    FileDownloadModel task = iterator.next();
                    List<ConnectionModel> downloadBlocks = DownloadIdGenerator.getInstance().getDatabase().findConnectionModels(task.getId());
                    if (task.getStatus() == -3 || task.getTotal() <= 0 || (downloadBlocks == null || downloadBlocks.isEmpty())) {
                        continue;
                    }
                    if (!filterFailed && task.getStatus() == -2) {
                        continue;
                    }
                    if (TextUtils.isEmpty(task.getPath()) || !task.getPath().endsWith(".apk")) {
                        continue;
                    }

                    long totalSize = task.getTotal();
                    long downloadedSize = task.getSoFar();
                    // When the model reports no progress, the downloaded size is recomputed from
                    // the offsets of the stored connection blocks.
                    if (downloadedSize <= 0) {
                        downloadedSize = ConnectionModel.getTotalOffset(downloadBlocks);
                    }
                    ApkInfo apkInfo = new ApkInfo();
                    // The status comes from the live downloader for this id and URL rather than
                    // from the stored model, so isPending reflects the current state.
                    apkInfo.status = FileDownloader.getImpl().getStatus(task.getId(), task.getUrl());
                    apkInfo.url = task.getUrl();
                    apkInfo.path = task.getPath();
                    apkInfo.totalSize = totalSize;
                    apkInfo.downloadedSize = downloadedSize;
                    apkInfo.taskId = task.getId();
                    if (!TextUtils.isEmpty(apkInfo.path)) {
                        apkInfo.fileName = new File(apkInfo.path).getName();
                    }
                    // The ApkInfo is always built, but it is listed only if the task's breakpoint
                    // is still usable.
                    if (FileDownloadUtils.isBreakpointAvailable(task.getId(), task)) {
                        taskApks.add(apkInfo);
                    }
                }
            }
        }
        return taskApks;
    }


    /**
     * Filled on the first parseApkInfo call and reused afterwards.
     */
    private static PackageManager packageManager = null;

    private static ApkInfo parseApkInfo(String apkFilePath) {

        if (packageManager == null) {
            packageManager = AppController.getAppContext().getPackageManager();
        }

        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES); // GET_ACTIVITIES
        if (packageInfo != null) {
            ApkInfo apkInfo = new ApkInfo();
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            if (appInfo != null) {
                try {
                    // getPackageArchiveInfo leaves the source paths unset, so they are pointed at
                    // the archive before loadLabel reads resources from it.
                    appInfo.sourceDir = apkFilePath;
                    appInfo.publicSourceDir = apkFilePath;
                    File file = new File(apkFilePath);
                    apkInfo.path = apkFilePath;
                    apkInfo.fileName = file.getName();
                    // The size is the file's length on disk in bytes; downloadedSize stays 0 for
                    // scanned files.
                    apkInfo.totalSize = file.length();
                    apkInfo.packageName = appInfo.packageName;
                    apkInfo.appLabel = String.valueOf(appInfo.loadLabel(packageManager));
                    return apkInfo;
                } catch (Exception e) {
                    // Any failure while loading the label drops the file from the results instead
                    // of propagating.
                    return null;
                }
            }
        }
        return null;
    }

    public static void installApk(String apkPath) {
        File apkFile = new File(apkPath);
        if (apkFile.isFile() && apkFile.exists() && apkFile.getAbsolutePath().endsWith(".apk")) {
            Context context = AppController.getAppContext();
            Intent install;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apkUri = FileProvider.getUriForFile(context, "cn.galbelor.zyspeed.fileprovider", apkFile);
                    install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    install.setData(apkUri);
                    // NEW_TASK is required because the activity is started from an application
                    // context, not an activity.
                    install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(install);
                } else {
                    Uri apkUri = Uri.fromFile(apkFile);
                    install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(install);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Shown when the path is not an existing regular file ending in .apk; no intent is
            // sent.
            ToastUtil.show("安装包路径错误！");
        }
    }

    public static void openApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            Intent intent = BaseApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(packageName);
            // The launch intent is null for packages with no launcher activity; in that case
            // nothing happens and no toast is shown.
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.getAppContext().startActivity(intent);
            }
        } catch (Exception e) {
            ToastUtil.show("打开应用失败");
            return;
        }
    }

    public static  Drawable loadApkIcon(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        PackageManager pm = AppController.getAppContext().getPackageManager();
        if (pm == null) {
            return null;
        }
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            if (appInfo != null) {
                try {
                    // As in parseApkInfo, both source paths must point at the archive for loadIcon
                    // to read its resources.
                    appInfo.publicSourceDir = apkPath;
                    appInfo.sourceDir = apkPath;
                    return appInfo.loadIcon(pm);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for an empty path and an empty list when the directory cannot be listed.
     * Subdirectories are dropped after sorting, so only regular files are returned.
     */
    public static LinkedList<File> listSortedFiles(String dirPath) {

        if (TextUtils.isEmpty(dirPath)) {
            return null;
        }
        LinkedList<File> files = new LinkedList<>();
        File f = new File(dirPath);  //要文件夹下面的所有文件
        File[] allFiles = f.listFiles();
        // Sorting and collection happen only when listFiles returned an array and the directory's
        // length() is non-zero; otherwise the list stays empty.
        if (allFiles != null && f.length() != 0) {
            // newest first
            Arrays.sort(allFiles, new Comparator() {
                public boolean equals(Object obj) {
                    return true;
                }

                public int compare(Object object1, Object object2) {
                    return compareFiles((File) object1, (File) object2);
                }

                public int compareFiles(File object1, File object2) {

                    // A positive diff means object2 is newer, so object1 sorts after it. For files
                    // modified at 100 and 200, compare returns 1 and the file at 200 comes first.
                    long diff = object2.lastModified() - object1.lastModified();
                    if (diff > 0) {
                        return 1;
                    } else if (diff == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            for (File file : allFiles) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * Filled either from a download task (url, status, taskId, sizes) or from a parsed archive
     * (packageName, appLabel, size). Fields the source does not supply keep their defaults.
     */
    public static class ApkInfo {
        /**
         * apk存储路径
         */
        public String path = "";

        /**
         * 文件名
         */
        public String fileName = "";

        /**
         * apk文件大小
         */
        public float totalSize = 0;

        /**
         * 已下载文件大小
         */
        public float downloadedSize = 0;

        /**
         * 下载链接
         */
        public String url = "";

        /**
         * 下载状态
         */
        public int status = -3;

        /**
         * 任务id
         */
        public int taskId = 0;

        /**
         * 安装后package name
         */
        public String packageName = "";

        /**
         * Label read from the archive's manifest; it stays empty for task entries.
         */
        public String appLabel = "";

        public boolean isPending() {
            // Also true for every instance whose status was never set, which includes all scanned
            // files.
            return status == -3;
        }

        public String getTotalSizeMb() {
            // The cast applies to totalSize before the multiply, and the integer division
            // truncates to one decimal place. For 1,600,000 bytes: 16,000,000/1024 = 15625, /1024
            // = 15, and 15/10 gives "1.5".
            double mb = (long) totalSize * 10 / 1024 / 1024;
            mb = mb / 10;
            return "" + (float) mb;
        }

        public String getDownloadedSizeMb() {
            // Same truncation as getTotalSizeMb. For 524,288 bytes: 5,242,880/1024/1024 = 5,
            // giving "0.5".
            double mb = (long) downloadedSize * 10 / 1024 / 1024;
            mb = mb / 10;
            return "" + (float) mb;
        }

        public String getFileName() {
            if (TextUtils.isEmpty(fileName)) {
                if (!TextUtils.isEmpty(path)) {
                    // Takes the text after the last slash and stores it in fileName, so later
                    // calls return the cached value. A path without a slash is used whole.
                    fileName = path.substring(path.lastIndexOf("/") + 1);
                } else {
                    fileName = "unknow.apk";
                }
            }
            return fileName;
        }
    }
}
