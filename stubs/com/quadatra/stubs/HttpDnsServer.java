/*
 * Stands in for the HttpDNS service (GET /{account}/d?host=H), which the SDK asks for a host's IPs.
 * It answers {"host":H,"ips":[...]} from the addresses a run gives it; a host with none gets an answer
 * without "ips". Point the SDK at it with the system property HttpDNSInterceptor.SERVER_PROPERTY set to
 * address(), before HttpDnsClient.init.
 */
package com.quadatra.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsServer {
    private final Map<String, List<String>> ips = new ConcurrentHashMap<>();
    private HttpServer server;

    /** Makes the server answer these IPs for host. */
    public void put(String host, String... hostIps) {
        ips.put(host, Arrays.asList(hostIps));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                if (!exchange.getRequestURI().getPath().matches("/[^/]+/d") || query == null
                        || !query.startsWith("host=")) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                // Everything after host= is taken as the host, with no URL decoding and no other
                // query parameter read; the account path segment is matched but not checked.
                String host = query.substring("host=".length());
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("host", host);
                if (ips.containsKey(host)) {
                    answer.put("ips", ips.get(host));
                }
                byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /** host:port of the server, the value for HttpDNSInterceptor.SERVER_PROPERTY. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
