/*
 * Holds a parsed HTTP DNS reply: the queried host and its IP list. Only ips has a getter, so host
 * is read only through toString, for logging.
 */
package com.quadatra.voicelive.sdk.http;

import java.util.List;

public final class HttpDNSResult {
    private String host;
    private List<String> ips;

    public final void setHost(String host) {
        this.host = host;
    }

    public final List<String> getIps() {
        return ips;
    }

    /**
     * ips stays null when the reply had no valid "ips" array.
     */
    public final void setIps(List<String> ips) {
        this.ips = ips;
    }


    @Override
    public final String toString() {
        return "HttpDNSResp{" +
                "host='" + host + '\'' +
                ", ips=" + ips +
                '}';
    }
}
