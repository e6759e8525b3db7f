/*
 * Stands in for the CDN's config server on 127.0.0.1:8083 (the port the SDK's URL factories fix):
 * POST /query/local/config answers the host list of each kind name asked for, from the lists a run
 * gives it, and POST /report/config records the error reports it gets. Bodies are in the CDN's
 * encoding (Base64 of ByteCipher of JSON), made with the SDK's own util and model classes.
 */
package com.quadatra.stubs;

import com.quadatra.cdn.model.CdnRequest;
import com.quadatra.cdn.model.CdnResponse;
import com.quadatra.cdn.model.ErrorReport;
import com.quadatra.cdn.model.ReportResult;
import com.quadatra.cdn.util.Base64Codec;
import com.quadatra.cdn.util.ByteCipher;
import com.quadatra.cdn.util.JsonCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CdnServer {
    public static final int PORT = 8083;

    private final Map<String, List<String>> hosts = new ConcurrentHashMap<>();
    private final List<ErrorReport> reports = new CopyOnWriteArrayList<>();
    private volatile boolean garbage;
    private HttpServer server;

    /** Makes the server answer these hosts for kindName. */
    public void putHosts(String kindName, String... kindHosts) {
        hosts.put(kindName, Arrays.asList(kindHosts));
    }

    /** When set, /query/local/config answers 200 with a body that is not in the CDN's encoding. */
    public void answerGarbage(boolean garbage) {
        this.garbage = garbage;
    }

    /** The error reports received so far. */
    public List<ErrorReport> getReports() {
        return reports;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/query/local/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (garbage) {
                    answer(exchange, "not the cdn's encoding");
                    return;
                }
                CdnRequest request = JsonCodec.fromJson(read(exchange), CdnRequest.class);
                Map<String, List<String>> answer = new HashMap<>();
                for (String kindName : request.getKindNames()) {
                    if (hosts.containsKey(kindName)) {
                        answer.put(kindName, hosts.get(kindName));
                    }
                }
                // Every parsed query is answered with RESULT_SUCCESS, and kind names with no hosts
                // put are left out of the answer.
                answer(exchange, encode(JsonCodec.toJson(CdnResponse.create(CdnResponse.RESULT_SUCCESS, answer))));
            }
        });
        server.createContext("/report/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // the SDK writes the failed host under a blank key
                Map<?, ?> json = JsonCodec.fromJson(read(exchange), Map.class);
                // Only these four fields are kept from a report; anything else in it is dropped.
                reports.add(ErrorReport.create((String) json.get("appId"), (String) json.get("sdkId"),
                        (String) json.get("kindName"), (String) json.get("")));
                ReportResult result = new ReportResult();
                // Every report is acknowledged with code 200 in this stub; none is rejected.
                result.code = 200;
                answer(exchange, encode(JsonCodec.toJson(result)));
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The request body, decoded from the CDN's encoding. */
    private static String read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        try {
            return new String(ByteCipher.getInstance().decrypt(
                    Base64Codec.decode(bytes.toString("UTF-8"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String encode(String json) throws IOException {
        try {
            return Base64Codec.encode(ByteCipher.getInstance().encrypt(json));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
