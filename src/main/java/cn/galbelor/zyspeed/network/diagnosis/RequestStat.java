/*
 * Plain holder of one request's url, method, addresses, HTTP code, timings, length and error text.
 * ips keeps every address as a JSONArray beside the single ip.
 */
package cn.galbelor.zyspeed.network.diagnosis;

import org.json.JSONArray;

/**
 * One request's timings and result, as uploaded.
 */
public class RequestStat {
    public String url;
    public String method;
    public String ip;
    public JSONArray ips;
    public long ct;
    public int http_code;
    public int connect_state;
    public long connect;
    public long response;
    public long length;
    public String mediaType;
    public String err_msg;
}
