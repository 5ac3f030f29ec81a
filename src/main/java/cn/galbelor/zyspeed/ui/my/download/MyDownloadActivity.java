/*
 * Shows the list of downloaded app packages by making an InstallApkView the whole content of the
 * screen. The view gets this activity and a report source before it is asked to load its list.
 */
package cn.galbelor.zyspeed.ui.my.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.galbelor.zyspeed.ui.post.widget.InstallApkView;

/**
 * The apps that ads offered, downloaded and not installed yet, each with its install and delete
 * actions.
 */
public class MyDownloadActivity extends Activity {

    public static void open(Context context) {
        context.startActivity(new Intent(context, MyDownloadActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InstallApkView apks = new InstallApkView(this);
        // The view is given this activity and the "my_download" report source before loadApkList
        // runs.
        apks.setActivity(this);
        apks.setReportSrc("my_download");
        setContentView(apks);
        apks.loadApkList();
    }
}
