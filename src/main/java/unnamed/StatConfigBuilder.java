/*
 * Collects analytics settings through chained setters and applies them in start, which must be
 * called last. start sets the flags, initializes StatManager, installs the uploader and page
 * observer, and schedules the first flush. Lifecycle tracking defaults to on; every other option
 * defaults to false or null.
 */
package unnamed;

import android.app.Application;

import java.util.concurrent.TimeUnit;

public class StatConfigBuilder {
    private Application application;
    private boolean logEnabled;
    private String channel;
    private boolean fastFlush;
    private String sessionTag;
    private UploadDelegate uploader;
    private StatFilter pageObserver;
    private String umengKey;
    private boolean lifecycleTracking = true;

    public StatConfigBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    public StatConfigBuilder setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    public StatConfigBuilder setFastFlush(boolean fastFlush) {
        this.fastFlush = fastFlush;
        return this;
    }

    public StatConfigBuilder setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public StatConfigBuilder setSessionTag(String sessionTag) {
        this.sessionTag = sessionTag;
        return this;
    }

    public StatConfigBuilder setUploader(UploadDelegate uploader) {
        this.uploader = uploader;
        return this;
    }

    public StatConfigBuilder setPageObserver(StatFilter pageObserver) {
        this.pageObserver = pageObserver;
        return this;
    }

    public StatConfigBuilder setUmengKey(String key) {
        this.umengKey = key;
        return this;
    }

    public StatConfigBuilder setLifecycleTracking(boolean tracking) {
        this.lifecycleTracking = tracking;
        return this;
    }

    public void start() {

        // With logging on, 257 sets the 1 bit, which turns trace on and leaves verbose off; with
        // logging off, 16 sets the 0x10 bit, which turns verbose on and leaves trace off.
        if (logEnabled) {
            StatManager.applyFlags(logEnabled, 257);
        } else {
            StatManager.applyFlags(logEnabled, 16);
        }

        // With logging on and no umeng key, init throws IllegalArgumentException, so the uploader
        // and observer below are never installed.
        StatManager.init(application, channel, logEnabled, umengKey, lifecycleTracking, sessionTag);

        StatManager.setUploader(uploader);
        StatManager.setPageObserver(pageObserver);

        // Fast flush overwrites the shared static delay with 1000 ms, which also applies to every
        // later flush and to retry backoff.
        if (fastFlush) {
            AnalyticRunner.flushDelayMillis = TimeUnit.SECONDS.toMillis(1);
        }
        AnalyticRunner.getInstance().scheduleFlush(AnalyticRunner.flushDelayMillis);
    }
}
