/*
 * Process-wide cache of host-to-IP lists, filled in the background. prefetch queues a PrefetchTask
 * on one worker thread, which resolves the host through HttpDnsClient and writes the result into
 * hostIpMap. With a single-thread executor, the map writes happen one at a time in submission
 * order.
 */
package com.quadatra.voicelive.sdk.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HostResolveCache {
    private final String TAG = "HttpAddress";
    private final String KEY_ADDRESS = "address";
    private final String KEY_IP = "ip";
    /**
     * Package-private so that PrefetchTask can write to it. It holds null for a host whose
     * resolution failed.
     */
    Map<String, List<String>> hostIpMap;
    private Executor executor;

    private static HostResolveCache instance;

    private HostResolveCache() {
        this.hostIpMap = new HashMap<>();
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Creates the instance lazily on first use, taking the lock only while it is still null.
     */
    public static HostResolveCache getInstance() {
        if (instance == null) {
            synchronized (HostResolveCache.class) {
                if (instance == null) {
                    instance = new HostResolveCache();
                }
            }
        }
        return instance;
    }

    public final void prefetch(String host) {
        // 在后台线程解析域名并缓存结果
        executor.execute(new PrefetchTask(this, host));
    }
}
