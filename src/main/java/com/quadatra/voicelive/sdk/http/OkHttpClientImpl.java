/*
 * Sends binary POST bodies asynchronously over one OkHttp client. Every connection's host name
 * goes through the custom DNS: the IP strings cached for that host are turned into addresses and
 * tried by OkHttp in list order. Only a host with no cached entry, or with an empty list, falls
 * back to the system resolver.
 */
package com.quadatra.voicelive.sdk.http;

import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts byte bodies. A host is resolved through the IPs HostResolveCache prefetched by HttpDNS,
 * else by the system.
 */
public class OkHttpClientImpl {
    private final OkHttpClient client;

    public OkHttpClientImpl() {
        client = new OkHttpClient.Builder().dns(new Dns() {
            @Override
            public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                List<String> ips = HostResolveCache.getInstance().hostIpMap.get(hostname);
                if (ips == null || ips.isEmpty()) {
                    return Dns.SYSTEM.lookup(hostname);
                }
                List<InetAddress> addresses = new ArrayList<>();
                for (String ip : ips) {
                    // getByName on an IP literal only checks its form and does no lookup; a cached
                    // value that is not a literal would be resolved here instead, and one that
                    // cannot be resolved throws UnknownHostException out of the whole lookup.
                    addresses.add(InetAddress.getByName(ip));
                }
                return addresses;
            }
        }).build();
    }

    /**
     * Returns at once; the response or the failure reaches the callback later, from OkHttp's
     * dispatcher rather than the calling thread.
     */
    public void enqueueByte(String url, byte[] body, Callback callback) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), body))
                .build();
        client.newCall(request).enqueue(callback);
    }
}
