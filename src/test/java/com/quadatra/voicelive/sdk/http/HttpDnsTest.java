/*
 * Checks name lookup over HTTP from start to finish against local servers. The first test points
 * the resolver at a stub DNS server through a system property. It checks that a known name gives
 * one IP and an unknown name gives null. It then has HostResolveCache prefetch a name the system
 * resolver cannot reach and posts bytes through OkHttpClientImpl to a local HttpServer under that
 * name. The second test makes every DNS answer a 503 and expects null. Each test sets the property
 * before init and clears it at the end.
 */
package com.quadatra.voicelive.sdk.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quadatra.stubs.HttpDnsServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okio.Okio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest {

    @Test
    public void resolvesThroughHttpDnsAndPostsToTheResolvedHost() throws Exception {
        HttpDnsServer dns = new HttpDnsServer();
        dns.start();
        dns.put("reg.example", "127.0.0.1");
        // The property is set before init so the client starts with the stub's address in place;
        // clearing it at the end keeps it out of later tests.
        System.setProperty(HttpDNSInterceptor.SERVER_PROPERTY, dns.address());
        HttpDnsClient.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals(Collections.singletonList("127.0.0.1"), HttpDnsClient.getInstance().resolve("reg.example"));
        assertNull(HttpDnsClient.getInstance().resolve("unknown.example"));

        // a register host that only the prefetched IPs reach: the system cannot resolve .example
        final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system choose a free port, which the URL below reads back with
        // getAddress().getPort().
        HttpServer reg = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reg.createContext("/index", exchange -> {
            received.add(Okio.buffer(Okio.source(exchange.getRequestBody())).readByteArray());
            // A length of -1 sends no response body, so the client sees a bare 200.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        reg.start();
        HostResolveCache cache = HostResolveCache.getInstance();
        cache.prefetch("reg.example");
        // Prefetch finishes in the background, so this polls up to 100 times at 50 ms (about five
        // seconds) until the map holds the host. If it never does, the POST fails and the poll
        // below gets -1 or times out.
        for (int i = 0; i < 100 && !cache.hostIpMap.containsKey("reg.example"); i++) {
            Thread.sleep(50);
        }
        final BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
        new OkHttpClientImpl().enqueueByte("http://reg.example:" + reg.getAddress().getPort() + "/index",
                new byte[]{1, 2, 3}, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        codes.add(-1);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        codes.add(response.code());
                        response.close();
                    }
                });
        // A failed call queues -1, and no callback leaves null after ten seconds; either one fails
        // the 200 check.
        assertEquals(Integer.valueOf(200), codes.poll(10, TimeUnit.SECONDS));
        assertArrayEquals(new byte[]{1, 2, 3}, received.poll(1, TimeUnit.SECONDS));
        reg.stop(0);
        dns.stop();
        System.clearProperty(HttpDNSInterceptor.SERVER_PROPERTY);
    }

    @Test
    public void anErrorAnswerFromEveryHttpDnsAddressResolvesToNull() throws Exception {
        HttpServer dns = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 503 with a short body, so each address the client tries returns an
        // error.
        dns.createContext("/", exchange -> {
            byte[] body = "busy".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        dns.start();
        System.setProperty(HttpDNSInterceptor.SERVER_PROPERTY, "127.0.0.1:" + dns.getAddress().getPort());
        HttpDnsClient.getInstance().init(RuntimeEnvironment.getApplication());
        assertNull(HttpDnsClient.getInstance().resolve("voice.example"));
        dns.stop(0);
        System.clearProperty(HttpDNSInterceptor.SERVER_PROPERTY);
    }
}
