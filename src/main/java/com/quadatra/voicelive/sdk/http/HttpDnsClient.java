/*
 * Singleton that resolves a host name by requesting serverUrl plus the host, using an OkHttp
 * client that carries HttpDNSInterceptor. init must run first because it builds the client and
 * creates ipCache, and resolve uses both. resolve runs the call synchronously and blocks its
 * thread; PrefetchTask calls it on HostResolveCache's worker thread. A successful reply is parsed,
 * and its IPs are cached and returned; every failure path returns null.
 */
package com.quadatra.voicelive.sdk.http;

import android.content.Context;

import com.quadatra.voicelive.sdk.util.LogUtil;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDnsClient {

    private static HttpDnsClient instance = null;
    private OkHttpClient client;
    /**
     * The host is appended without encoding after "host=". This URL's host equals the
     * interceptor's first default address, so by default the first try is sent unchanged.
     */
    private String serverUrl = "http://203.107.1.67/ACCOUNT_ID/d?host=";
    /**
     * Keyed by host, it holds the last non-empty IP list that resolve obtained for that host.
     */
    private Map<String, List<String>> ipCache;
    private Context context;

    private HttpDnsClient() {
    }

    public static HttpDnsClient getInstance() {
        if (instance == null) {
            synchronized (HttpDnsClient.class) {
                if (instance == null) {
                    instance = new HttpDnsClient();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化httpdnsclient
     */
    public final void init(Context context) {

        this.context = context;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each timeout is 5000 ms, but the interceptor can make up to three attempts inside one
        // call, so one resolve may wait through several timeouts.
        builder.readTimeout(5 * 1000, TimeUnit.MILLISECONDS).writeTimeout(5 * 1000, TimeUnit.MILLISECONDS).connectTimeout(5 * 1000, TimeUnit.MILLISECONDS).addInterceptor(new HttpDNSInterceptor());
        this.client = builder.build();
        // Calling init again replaces the client and starts with an empty cache.
        this.ipCache = new HashMap<>();
    }

    /**
     * 解析域名
     *
     * @param host
     * @return 解析失败返回 null，否则为解析到的IP，多个IP会有多个
     */
    public final List<String> resolve(String host) {
        if (host == null) {
            LogUtil.d("host is null");
            return null;
        }
        LogUtil.d("host:" + host);
        // 创建request
        Request request = new Request.Builder().get().url(serverUrl + host).build();
        // client is null until init has run.
        Call call = client.newCall(request);
        Response response = null;
        try {
            // An IOException is only printed and leaves response null, which the next check turns
            // into a null result.
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response == null) {
            LogUtil.d("response is null");
            return null;
        }
        if (response.isSuccessful()) {
            String body = null;
            try {
                body = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (body == null) {
                LogUtil.d("body is bad");
                return null;
            }
            // parseResponse returns null only for malformed JSON. A reply without "ips" still
            // produces a result, with null ips, which the check below catches.
            HttpDNSResult httpDNSResp = parseResponse(body);
            if (httpDNSResp == null) {
                LogUtil.d("resolve json error");
            } else {
                LogUtil.d("HttpDNSResp:" + httpDNSResp.toString());
                // An empty or missing list returns null without touching the cache, so any list
                // cached earlier for this host is kept.
                if (httpDNSResp.getIps() == null || httpDNSResp.getIps().size() == 0) {
                    LogUtil.d("ip is empty");
                    return null;
                }

                // 缓存响应
                ipCache.put(host, httpDNSResp.getIps());
                return httpDNSResp.getIps();
            }
        } else {
            LogUtil.d("request fail");
        }
        // Reached after an unsuccessful status or a JSON parse failure.
        return null;

    }

    /**
     * 从返回的响应体中，取出相应的信息
     *
     * @param body HTTPDNSResp的json表示
     * @return HttpDNSResp
     */
    private static HttpDNSResult parseResponse(String body) {
        JSONObject root;
        HttpDNSResult httpDNSResp = new HttpDNSResult();
        try {
            root = new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.i("bad json");
            return null;
        }

        // host and ips are parsed in separate try blocks, so a missing "host" still lets ips
        // through. For example, a body with only an "ips" array yields a null host and that list.
        try {
            httpDNSResp.setHost(root.getString("host"));
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.d("host:" + e.getMessage());
        }
        try {
            // If "ips" is missing or is not an array, the exception skips setIps and ips stays
            // null.
            JSONArray ipsArray = root.getJSONArray("ips");
            List<String> ips = new ArrayList<>();
            for (int i = 0; i < ipsArray.length(); i++) {
                String ipStr = ipsArray.getString(i);
                ips.add(ipStr);
            }
            httpDNSResp.setIps(ips);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.d("ips:" + e.getMessage());
        }
        return httpDNSResp;

    }
}
