/*
 * Keeps per-host IP lists for API, image and video hosts, loaded from a disk cache and then from a
 * config endpoint, and answers lookups from them. resolveIp checks the lists in api, image, video
 * order and records each answer in resolvedCache. It also restarts the load once the TTL deadline
 * has passed. The same config sets timeouts, a host blacklist, CDN domain aliases, HTTP DNS
 * servers and sampling parameters. recordSample keeps one sample per step+1 calls and groups them
 * into batches. It queues the batches for a background thread that posts them to the diagnosis
 * service. Lookups, IP reordering and sampling synchronize on the singleton, which the report
 * thread also locks.
 */
package unnamed;

import android.text.TextUtils;

import cn.galbelor.zyspeed.api.config.ConfigService;
import cn.galbelor.zyspeed.network.diagnosis.DiagnosisService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class SmartDnsManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile SmartDnsManager instance;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.CHINESE);

    /**
     * Built once at class load from AccountManager's data path. The loader reads and writes the
     * cached config JSON at this path.
     */
    private static String cachePath = AccountManager.getInstance().getDataPath() + "smartdns.dat";
    /**
     * Maps each host to the IP last returned by resolveIp. Only non-empty IPs are stored, and this
     * class overwrites entries but never removes them.
     */
    private final ConcurrentHashMap<String, String> resolvedCache = new ConcurrentHashMap<>();//解析的域名

    /**
     * Copy-on-write lists let lookups iterate while parseConfig replaces the contents.
     */
    private List<HostEntry> apiHosts = new CopyOnWriteArrayList<>();
    private List<HostEntry> imgHosts = new CopyOnWriteArrayList<>();
    private List<HostEntry> videoHosts = new CopyOnWriteArrayList<>();

    /**
     * Reload deadline in epoch milliseconds. 0 means no deadline is set, so resolveIp does not
     * reload.
     */
    private long expireTime;

    /**
     * A sample is taken when the counter exceeds this value, i.e. once every step+1 calls. Config
     * may replace it.
     */
    private int sampleStep = 32767;// 取样步伐
    private int sampleCounter;
    private boolean samplingEnabled;
    /**
     * Number of samples collected before the buffer is handed to enqueueSamples. The config
     * default is also 10.
     */
    private int sampleBatch = 10;
    private CopyOnWriteArrayList<String> sampleBuffer = new CopyOnWriteArrayList<>();

    private boolean videoSamplingEnabled; //视频上报开关
    private int videoSampleStep = 32767;// 取样步伐
    private int videoSampleBatch = 0;

    private ConfigLoader configLoader;
    private CopyOnWriteArrayList<String> spareList = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<String> blacklist = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<String> sampleQueue = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<String> videoSampleQueue = new CopyOnWriteArrayList<>();
    private Thread reportThread;
    /**
     * Newest-first debug log, guarded by its own monitor rather than the manager lock.
     */
    private final LinkedList<String> debugLog = new LinkedList<String>();
    private boolean diagnosisVideo = false;

    private Map<String,List<String>>cdnDomains = new HashMap<>();
    private int connectTimeout;
    private int readTimeout;

    /**
     * One host name with its IPs in list order. getFirstIp returns the head of the list.
     */
    public static class HostEntry {

        private final String host;
        private final ArrayList<String> ips;

        public HostEntry(String host, ArrayList<String> ips) {
            this.host = host;
            this.ips = ips;
        }

        public static HostEntry parseHost(JSONObject hostObject) {
            String hostName = "";
            ArrayList<String> ips = new ArrayList<>();
            if (hostObject != null) {
                Iterator<String> it = hostObject.keys();
                if (it.hasNext()) {
                    hostName = it.next();
                    JSONArray array = hostObject.optJSONArray(hostName);
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            String ip = array.optString(i);
                            if (!TextUtils.isEmpty(ip)) {
                                ips.add(ip);
                            }
                        }
                    }
                }
            }
            return new HostEntry(hostName, ips);
        }

        /**
         * A null array gives an empty list. A non-object element still produces an entry, with an
         * empty host name.
         */
        public static ArrayList<HostEntry> parseHostList(JSONArray array) {
            ArrayList<HostEntry> hosts = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    HostEntry host = parseHost(array.optJSONObject(i));
                    hosts.add(host);
                }
            }
            return hosts;
        }

        public String getHost() {
            return host;
        }

        public String getFirstIp() {
            if (ips.isEmpty()) return null;
            return ips.get(0);
        }

        /**
         * Removes the first occurrence of ip and appends it, so it moves to the end of the list.
         * An IP not yet present is simply appended.
         */
        public void prioritizeIp(String ip) {
            ips.remove(ip);
            ips.add(ip);
        }
    }

    private SmartDnsManager() {
        loadConfig();
    }

    public static SmartDnsManager getInstance() {
        if (null == instance) {
            synchronized (SmartDnsManager.class) {
                if (null == instance) {
                    instance = new SmartDnsManager();
                }
            }
        }
        return instance;
    }

    public List<HostEntry> getApiHosts() {
        return apiHosts;
    }

    public List<HostEntry> getImgHosts() {
        return imgHosts;
    }

    public List<HostEntry> getVideoHosts() {
        return videoHosts;
    }

    /**
     * Returns the first IP of the first matching entry. It returns null when no list has the host
     * or the matching entry has no IPs. A due reload starts before the lists are read.
     */
    public synchronized String resolveIp(String hostname) {
        // The expireTime > 0 check stops calls from restarting a load while loadConfig has cleared
        // the deadline and no new one is set yet.
        if (System.currentTimeMillis() > expireTime && expireTime > 0) {
            loadConfig();
        }

        //api
        for (HostEntry entry : apiHosts) {
            if (entry.getHost().equals(hostname)) {
                String ip = entry.getFirstIp();
                if (!TextUtils.isEmpty(ip)) {
                    resolvedCache.put(hostname, ip);
                }
                return ip;
            }
        }

        //image
        for (HostEntry entry : imgHosts) {
            if (entry.getHost().equals(hostname)) {
                String ip = entry.getFirstIp();
                if (!TextUtils.isEmpty(ip)) {
                    resolvedCache.put(hostname, ip);
                }
                return entry.getFirstIp();
            }
        }

        //video
        for (HostEntry entry : videoHosts) {
            if (entry.getHost().equals(hostname)) {
                String ip = entry.getFirstIp();
                if (!TextUtils.isEmpty(ip)) {
                    resolvedCache.put(hostname, ip);
                }
                return entry.getFirstIp();
            }
        }

        return null;
    }

    /**
     * Moves ip to the end of the first entry named host, searching api, image, then video. Unknown
     * hosts are ignored.
     */
    public synchronized void updateHostIp(String host, String ip) {
        for (HostEntry entry : apiHosts) {
            if (entry.getHost().equals(host)) {
                entry.prioritizeIp(ip);
                return;
            }
        }
        for (HostEntry entry : imgHosts) {
            if (entry.getHost().equals(host)) {
                entry.prioritizeIp(ip);
                return;
            }
        }
        for (HostEntry entry : videoHosts) {
            if (entry.getHost().equals(host)) {
                entry.prioritizeIp(ip);
                return;
            }
        }

    }

    /**
     * Rotates the IP list of a host whose name contains "api" (API list) or "file" (image list).
     * For example, [a, b, c] becomes [b, c, a], so the next resolveIp returns b. IP literals and
     * video hosts are left unchanged.
     */
    public synchronized void refreshHost(String host) {
        if (NetUtils.isIpAddress(host)) return;
        if (host.contains("api")) {
            for (HostEntry entry : apiHosts) {
                if (entry.getHost().equals(host)) {
                    entry.prioritizeIp(entry.getFirstIp());
                    return;
                }
            }
        }
        if (host.contains("file")) {
            for (HostEntry entry : imgHosts) {
                if (entry.getHost().equals(host)) {
                    entry.prioritizeIp(entry.getFirstIp());
                    return;
                }
            }
        }
    }

    /**
     * Exposes the live map, not a copy.
     */
    public ConcurrentHashMap<String, String> getResolvedCache() {
        return resolvedCache;
    }

    /**
     * With step 2, the first two calls only count and the third records a sample and resets the
     * counter. Each sample is a JSON array string of time, protocol, host, path, delay and
     * connection. A buffer holding batch samples is queued and then cleared.
     */
    public synchronized void recordSample(String protocol, String host, String path, long delay, String conn) {
        if (!samplingEnabled) return;

        if (++sampleCounter > sampleStep) {
            sampleCounter = 0;
            JSONArray sample = new JSONArray();
            sample.put(System.currentTimeMillis());
            sample.put(protocol);
            sample.put(host);
            sample.put(path);
            sample.put(delay);
            sample.put(conn);
            sampleBuffer.add(sample.toString());
            if (sampleBuffer.size() >= sampleBatch) {
                enqueueSamples(sampleBuffer);
                sampleBuffer.clear();
            }
        }
    }

    /**
     * Uses a substring match, so an entry "cdn" blocks any host containing it. An empty host is
     * never blacklisted.
     */
    public synchronized boolean isBlacklisted(String host) {
        if (TextUtils.isEmpty(host)) return false;
        for (String name : blacklist) {
            if (!TextUtils.isEmpty(name) && host.contains(name)) return true;
        }
        return false;
    }
    /**
     * Exact, case-sensitive comparison against API host names only.
     */
    public synchronized boolean isApiHost(String url) {
        for (SmartDnsManager.HostEntry entry : apiHosts) {
            if (entry != null && entry.getHost() != null && entry.getHost().equals(url)) {
                return true;
            }
        }
        return false;
    }

    private boolean isStatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return url.contains("/stat/");
    }
    /**
     * Entries whose tag contains "/stat/" are dropped.
     */
    public void appendLog(String tag, String hostName, String code,String statInfo) {
        if (isStatUrl(tag)) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(dateFormat.format(Calendar.getInstance().getTime())).append("  ");
        sb.append(tag).append("  ").append(hostName).append("  ").append(code).append("  "+"msg:"+statInfo);

        synchronized (debugLog) {
            // Trims the oldest entry once the size exceeds 100 and then pushes, so the log holds
            // at most 101 lines, newest first.
            if (debugLog.size() > 100) {
                debugLog.removeLast();
            }
            debugLog.push(sb.toString());//lifo模式
        }
    }

    /**
     * Returns a snapshot copied under the log lock, so callers can iterate without holding it.
     */
    public ArrayList<String> getLogs() {
        synchronized (debugLog) {
            ArrayList<String> copyArray = new ArrayList<String>();
            for (String s : debugLog) {
                copyArray.add(s);
            }
            return copyArray;
        }
    }

    /**
     * Only the first call creates a loader. Every call clears the deadline and starts a load, and
     * the load sets the next deadline.
     */
    private synchronized void loadConfig() {
        DebugLog.i("smartdns-thread", Thread.currentThread().getName());
        if (configLoader == null) {
            configLoader = new ConfigLoader();
        }
        // Clearing the deadline stops resolveIp from triggering another load until parseConfig or
        // the retry sets a new one.
        expireTime = 0;
        configLoader.start();
    }

    /**
     * Loads config in two steps. It reads the disk cache synchronously, then requests the endpoint
     * through an Rx subscription whose reply replaces the lists again and rewrites the cache.
     */
    class ConfigLoader {

        private ConfigLoader() {
        }

        public void start() {
            //step 1. load from disk cache
            try {
                // A cached config gives usable host lists before the network reply arrives. A read
                // or parse failure is only printed.
                if (FileUtil.exists(cachePath)) {
                    parseConfig(FileUtil.readJson(new File(cachePath),
                            ObjectDiskCache.charset.name()));
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            //step 2. load from net
            JSONObject params = new JSONObject();
            UrlUtils.appendCommonParams(params);

            ApiClient.create(ConfigService.class)
                    .requestPost(GsonUtils.parseJsonObject(params.toString()))
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onError(Throwable e) {
                            // Leaves the lists loaded from the disk cache in place.
                            // scheduleNextLoad sets the retry deadline that resolveIp checks.
                            scheduleNextLoad();
                        }

                        @Override
                        public void onNext(JSONObject json) {
                            if (json == null) {
                                scheduleNextLoad();
                                return;
                            }
                            // parseConfig sets the TTL deadline, and the raw reply is then written
                            // to disk for the next start.
                            parseConfig(json);
                            FileUtil.writeJson(json, new File(cachePath), ObjectDiskCache.charset.name());
                        }

                        @Override
                        public void onCompleted() {

                        }

                        private void scheduleNextLoad() {
                            //10分钟后再次请求配置
                            expireTime = System.currentTimeMillis() + 600 * 1000;
                        }
                    });
        }

        /**
         * Sections missing from the JSON fall back to defaults: timeouts 0 and a ttl of 600
         * seconds. The sampling values change only when their object is present.
         */
        private void parseConfig(JSONObject json) {
            // 解析 API
            ArrayList<SmartDnsManager.HostEntry> apiHosts = HostEntry.parseHostList(json.optJSONArray("api"));
            SmartDnsManager.this.apiHosts.clear();
            SmartDnsManager.this.apiHosts.addAll(apiHosts);

            // 解析 IMG
            ArrayList<SmartDnsManager.HostEntry> imgHosts = HostEntry.parseHostList(json.optJSONArray("img"));
            SmartDnsManager.this.imgHosts.clear();
            SmartDnsManager.this.imgHosts.addAll(imgHosts);

            // 解析 VIDEO
            ArrayList<SmartDnsManager.HostEntry> videoHosts = HostEntry.parseHostList(json.optJSONArray("video"));
            SmartDnsManager.this.videoHosts.clear();
            SmartDnsManager.this.videoHosts.addAll(videoHosts);
            // 诊断视频域名开关
            diagnosisVideo = json.optBoolean("diagnosis-video", false);

            // 判断是否取自这个接口 read_timeout
            readTimeout = json.optInt("read_timeout", 0);
            connectTimeout = json.optInt("connect_timeout", 0);

            int ttl = json.optInt("ttl", 600);
            // ttl is in seconds, e.g. 300 gives a deadline five minutes ahead.
            expireTime = System.currentTimeMillis() + ttl * 1000;

            // 解析 取样
            JSONObject sampling = json.optJSONObject("sampling");

            if (sampling != null) {
                int step = sampling.optInt("step", -1);
                // A missing or negative step turns sampling off. A step of 0 samples every call.
                if (step < 0) {
                    samplingEnabled = false;
                } else {
                    samplingEnabled = true;
                    sampleStep = step;
                }

                sampleBatch = sampling.optInt("batch", 10);
            }

            //解析 视屏取样
            JSONObject videoSampling = json.optJSONObject("video-sampling");
            if (videoSampling != null) {
                int vStep = videoSampling.optInt("step", -1);
                if (vStep < 0) {
                    videoSamplingEnabled = false;
                } else {
                    videoSamplingEnabled = true;
                    videoSampleStep = vStep;
                }
                videoSampleBatch = videoSampling.optInt("batch", 0);
            }

            // 解析cdn 域名
            JSONObject cdnInfo = json.optJSONObject("video-cdn-info");
            // Only array values are kept as alias lists. Entries are added or overwritten, but the
            // map is never cleared here.
            if (cdnInfo != null){
                JSONObject domainJson = cdnInfo.optJSONObject("domain");
                if (domainJson != null){
                    JSONObject item = cdnInfo.optJSONObject("domain");
                    Iterator<String> domainKeys = item.keys();
                    while(domainKeys.hasNext()){
                        String domainKey = domainKeys.next();
                        List<String> aliases = new ArrayList<>();
                        if( item.opt(domainKey) instanceof JSONArray){
                            JSONArray domainValue = item.optJSONArray(domainKey);
                            for(int i=0;i<domainValue.length();i++){
                                aliases.add(domainValue.optString(i));
                            }
                            cdnDomains.put(domainKey,aliases);
                        }

                    }
                }
            }

            // 解析黑名单
            blacklist.clear();
            JSONArray blacklist = json.optJSONArray("blacklist");
            if (blacklist != null) {
                for (int i = 0; i < blacklist.length(); ++i) {
                    String name = blacklist.optString(i);
                    if (!TextUtils.isEmpty(name)) {
                        SmartDnsManager.this.blacklist.add(name);
                    }
                }
            }

            // 解析dns
            JSONArray httpDns = json.optJSONArray("httpdns");
            if (null != httpDns) {
                ArrayList<String> dns = new ArrayList<>();
                for (int i = 0; i < httpDns.length(); ++i) {
                    String name = httpDns.optString(i);
                    if (!TextUtils.isEmpty(name)) {
                        dns.add(name);
                    }
                }
                // HTTP DNS servers are replaced only when at least one non-empty name is given.
                if (!dns.isEmpty()) {
                    HttpDnsManager.getInstance().setServers(dns);
                }
            }
        }
    }

    /**
     * A batch that would push the queue past 100 samples is not added. A report thread is started
     * only if none is running, even when nothing was added.
     */
    private synchronized void enqueueSamples(List<String> sampleList) {
        if (sampleQueue.size() + sampleList.size() <= 100) {
            sampleQueue.addAll(sampleList);
        }

        if (reportThread == null) {
            reportThread = new SampleReportThread();
            reportThread.start();
        }
    }

    class SampleReportThread extends Thread {

        public SampleReportThread() {
            super("Report Sample Thread");
        }

        @Override
        public void run() {
            // Copies and clears both queues under the manager lock. recordSample can then keep
            // adding while the network calls run unlocked.
            ArrayList<String> samples = new ArrayList<>();
            ArrayList<String> videoSamples = new ArrayList<>();
            synchronized (SmartDnsManager.this) {
                samples.addAll(sampleQueue);
                sampleQueue.clear();

                videoSamples.addAll(videoSampleQueue);
                videoSampleQueue.clear();
            }

            if (!samples.isEmpty()) {
                reportSamples("sample", samples);
            }

            if (!videoSamples.isEmpty()) {
                reportSamples("video_sample", videoSamples);
            }

            // Clearing the reference lets the next enqueueSamples call start a new thread.
            synchronized (SmartDnsManager.this) {
                reportThread = null;
            }
        }

        /**
         * Posts the samples under key as a JSON array of strings on the io scheduler. Results and
         * errors are ignored.
         */
        private void reportSamples(final String key,final ArrayList<String> samples) {

            JSONObject params = new JSONObject();
            JSONArray samplesArray = new JSONArray();
            for (String sample : samples) {
                samplesArray.put(sample);
            }
            try {
                params.put(key, samplesArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiClient.create(DiagnosisService.class).profileStatReporter(params)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onNext(Void aVoid) {
                            onResult(aVoid);
                        }

                        public void onResult(Void aVoid) {

                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    public boolean isDiagnosisVideo() {
        return diagnosisVideo;
    }
}
