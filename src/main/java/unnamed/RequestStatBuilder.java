/*
 * Collects the timing and outcome of one HTTP request. In report, it turns them into a log line
 * and a RequestStat. A caller starts with create, which stamps the start time. It then calls
 * setConnectTime, setMediaType and either setResult or setError, each returning the same builder,
 * and finally report. report logs every request and then skips diagnosis CDN URLs. For the rest it
 * fills the stat, adds a local DNS lookup of the host, and hands it to StatReporter as an image or
 * API stat.
 */
package unnamed;

import android.text.TextUtils;

import cn.galbelor.zyspeed.network.diagnosis.RequestStat;

import java.net.InetAddress;

import org.json.JSONArray;

import okhttp3.MediaType;

public class RequestStatBuilder{
    private String url,host,method;
    /**
     * Stays Integer.MIN_VALUE until setResult or setError stores an HTTP code or error type.
     */
    private int code = Integer.MIN_VALUE;
    private String message;
    private MediaType mediaType;
    private boolean isImage;
    /**
     * The three times stay -1 until set. If report runs before setResult or setError, endTime is
     * still -1 and the computed cost comes out negative.
     */
    private long startTime= -1;
    private long connectTime = -1;
    private long endTime= -1;
    private long contentLength =0;

    private RequestStatBuilder(){

    }

    public static RequestStatBuilder create(String url, String host, String method, boolean isImage){
        RequestStatBuilder builder = new RequestStatBuilder();
        builder.url = url;
        builder.host = host;
        builder.isImage = isImage;
        // String.valueOf turns a null method into "null", so upper-casing never throws and yields
        // "NULL".
        builder.method = String.valueOf(method).toUpperCase();
        builder.startTime = System.currentTimeMillis();
        return builder;
    }

    public RequestStatBuilder setConnectTime(long connectMs){
        connectTime = connectMs;
        return this;
    }

    public RequestStatBuilder setResult(int httpCode,long contentLength){
        this.contentLength = contentLength;
        this.code = httpCode;
        endTime = System.currentTimeMillis();
        return this;
    }

    /**
     * Stores the error type in the same field as HTTP codes. report sets connect_state to 1 only
     * when this value is -3.
     */
    public RequestStatBuilder setError(int type,String msg){
        this.code = type;
        message = msg;
        endTime = System.currentTimeMillis();
        return this;
    }

    public RequestStatBuilder setMediaType(MediaType type){
        mediaType = type;
        return this;
    }

    public void report(){
        String ipAddress;
        RequestStat stat = new RequestStat();
        // The IP is looked up by host, not URL. An empty result leaves stat.ip unset and omits it
        // from the log line.
        ipAddress = HttpDnsManager.getInstance().getIpByHost(host);
        StringBuilder sb = new StringBuilder();
        sb.append("Host:");
        sb.append(url);
        if(!TextUtils.isEmpty(ipAddress)){
            stat.ip = ipAddress;
            sb.append(" ali-ip:");
            sb.append(ipAddress);
        }

        //2. statistics
        sb.append(" Method:");
        sb.append(method);
        sb.append(" Connect:");
        sb.append(connectTime);
        sb.append(" ms");
        sb.append(" Cost:");
        sb.append(endTime - startTime);
        sb.append(" ms");
        sb.append(" Response:");
        sb.append(code);
        sb.append(" Content-Length:");
        sb.append(contentLength);
        if(mediaType !=null){
            sb.append(" MediaType:");
            sb.append(mediaType);
        }
        if(!TextUtils.isEmpty(message)){
            sb.append(" Error:");
            sb.append(message);
        }
        SocialLogger.log("Network", sb);


        // Diagnosis CDN requests are still logged above, but they never become stats.
        if(url.contains("/diagnosis/cdn/api")||
                url.contains("/diagnosis/cdn/image")||
                url.contains("/diagnosis/cdn/video")){
            return;
        }

            //3. request stat
        stat.ct = System.currentTimeMillis();
        if(-3 ==code){
            stat.http_code = code;
            stat.connect_state =1;
        }else { //其他情况都认为SUCCESS，code值将告诉我们具体的错误信息
            stat.http_code = code;
            stat.connect_state =0;
        }
        stat.url = url;
        stat.method = method;

        stat.connect = connectTime;
        // Milliseconds from create to the setResult or setError call, e.g. start 1000 and end 1250
        // give 250.
        stat.response = endTime - startTime;
        stat.length = contentLength;
        // String.valueOf stores "null" when no media type was set.
        stat.mediaType = String.valueOf(mediaType);
        stat.err_msg = message;


            //4.resolved dns
        InetAddress[] addresses = null;
        try {
            // The inner if covers only the assignment below, so an IP-literal host leaves
            // addresses null and stat.ips unset. getAllByName blocks on a DNS lookup. Any failure
            // is printed and the stat is still reported.
            if (!TextUtils.isEmpty(host)) {                if(!  NetUtils.isIpAddress(host))
                addresses = InetAddress.getAllByName(host);
                if(addresses !=null){
                    JSONArray array = new JSONArray();
                    for(InetAddress address: addresses){
                        array.put(address.getHostAddress());
                    }
                    stat.ips = array;
                }

            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }


        // The isImage flag from create picks which StatReporter list the stat joins, and sampling
        // there may still drop it.
        if(isImage){
            StatReporter.getInstance().addImageStat(stat);

        }else{
            StatReporter.getInstance().addApiStat(stat);

        }
    }




}
