/*
 * Runnable that resolves one host through HttpDnsClient and stores the result in its owner's
 * hostIpMap. HostResolveCache runs it on its single worker thread.
 */
package com.quadatra.voicelive.sdk.http;

import java.util.List;

final class PrefetchTask implements Runnable {
    final String host;
    final HostResolveCache owner;

    PrefetchTask(HostResolveCache owner, String host) {
        this.owner = owner;
        this.host = host;
    }

    @Override
    public final void run() {
        final List<String> ips = HttpDnsClient.getInstance().resolve(host);
        // A failed resolve stores null, overwriting any list stored earlier for this host.
        owner.hostIpMap.put(host, ips);
    }
}
