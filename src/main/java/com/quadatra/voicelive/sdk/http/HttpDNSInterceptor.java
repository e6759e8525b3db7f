/*
 * OkHttp interceptor that rewrites each request's host to one of three fixed addresses and retries
 * in order. It tries the first address, then the second if the response is not successful, then
 * the third. The system property named by SERVER_PROPERTY is read once, in the constructor, and
 * replaces all three with one server. The last response is returned whatever its status.
 */
package com.quadatra.voicelive.sdk.http;

import com.quadatra.voicelive.sdk.util.LogUtil;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class HttpDNSInterceptor implements Interceptor {
    private static final String TAG = "HttpDNSInterceptor";
    /** Points HttpDNS at another server (host or host:port, e.g. one on this machine) in place of the IPs below. */
    public static final String SERVER_PROPERTY = "quadatra.httpdns.server";
    private final String[] IP_ARR;

    public HttpDNSInterceptor() {
        String server = System.getProperty(SERVER_PROPERTY);
        IP_ARR = server == null ? new String[]{"203.107.1.67", "203.107.1.33", "203.107.1.1"}
                : new String[]{server, server, server};
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        String host = httpUrl.host();
        // 依次替换为 HTTPDNS 服务器的 ip，失败时换下一个
        String url1 = replaceHost(httpUrl.toString(), host, IP_ARR[0]);
        LogUtil.d(TAG, "url:" + url1);
        Request newRequest = request.newBuilder().url(url1).build();
        // Only an unsuccessful status leads to the next try. An IOException from proceed
        // propagates at once, with no retry.
        Response reponse = chain.proceed(newRequest);
        if (!reponse.isSuccessful()) {
            // Each retry swaps out the previous try's address, not the original host. When the
            // property is set, all three entries are equal, so the replace changes nothing and the
            // same URL is sent again.
            String url2 = replaceHost(url1, IP_ARR[0], IP_ARR[1]);
            LogUtil.d(TAG, "url:" + url2);
            newRequest = request.newBuilder().url(url2).build();
            reponse = chain.proceed(newRequest);
            if (!reponse.isSuccessful()) {
                String url3 = replaceHost(url2, IP_ARR[1], IP_ARR[2]);
                LogUtil.d(TAG, "url:" + url3);
                newRequest = request.newBuilder().url(url3).build();
                reponse = chain.proceed(newRequest);
            }
        }
        return reponse;
    }
    private static  String replaceHost(String url,String host,String ip) {
        return url.replace(host, ip);
    }
}
