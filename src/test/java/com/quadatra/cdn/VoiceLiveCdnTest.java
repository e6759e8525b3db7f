/*
 * Tests VoiceLiveCdn against a local CDN server and a local app server. One path is covered end to
 * end: the saved CDN hosts are refreshed, host lists are fetched per kind, and then an app request
 * is tried host after host until one answers. A failed host triggers an error report to the CDN.
 * Every callback is turned into a string and put on a blocking queue, because the calls complete
 * on other threads. The tests then read the events in order with next().
 */
package com.quadatra.cdn;

import static org.junit.Assert.assertEquals;

import com.quadatra.cdn.model.ErrorReport;
import com.quadatra.stubs.CdnServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * VoiceLiveCdn is a process-wide singleton: each test saves 127.0.0.1 as the CDN's host and asks for
 * the host lists it needs, so the tests work in any order.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceLiveCdnTest {
    private static final String CDN = "127.0.0.1:" + CdnServer.PORT;
    /**
     * Port 1 on loopback, where these tests expect nothing to listen, so a request there ends in
     * onFailure.
     */
    private static final String DEAD = "127.0.0.1:1";
    /**
     * Builds each attempt's URL from the host being tried; the events name the host and port of
     * that URL.
     */
    private static final UrlFactory APP_URLS = host -> "http://" + host + "/app";
    private static final Request APP_REQUEST = new Request.Builder().url("http://127.0.0.1/app").build();

    private final CdnServer cdn = new CdnServer();
    /**
     * Each callback adds to this queue from a network thread; next() blocks on it, so the events
     * are checked in the order they arrived.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private HttpServer app;
    private String appHost;
    private VoiceLiveCdn voiceLiveCdn;

    @Before
    public void setUp() throws IOException {
        cdn.start();
        // the app's own service, which it reaches through the CDN's hosts
        app = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        app.createContext("/app", exchange -> {
            // A length of -1 sends 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        app.start();
        appHost = "127.0.0.1:" + app.getAddress().getPort();
        // the singleton keeps the store of the first test's application, so the host goes there
        voiceLiveCdn = VoiceLiveCdn.getInstance(RuntimeEnvironment.getApplication());
        voiceLiveCdn.mSelfCdnStore.setCdnHosts(Collections.singletonList("127.0.0.1"));
    }

    @After
    public void tearDown() {
        cdn.stop();
        app.stop(0);
    }

    @Test
    public void cdnHostsAndRequestsHostAfterHost() throws Exception {
        // The DNS-access kind lists the hosts that updateSelfAsync saves as the CDN's own hosts;
        // the assertion below checks that both were stored in the order given.
        cdn.putHosts(CdnConfig.CDN_KEY_DNS_ACCESS, "127.0.0.1", "127.0.0.2");
        cdn.putHosts("room", DEAD, appHost);
        cdn.putHosts("gone", DEAD);
        voiceLiveCdn.updateSelfAsync(null, callback());
        assertEquals("response " + CDN, next());
        assertEquals(Arrays.asList("127.0.0.1", "127.0.0.2"), voiceLiveCdn.mSelfCdnStore.getCdnHosts());

        voiceLiveCdn.reqCdnHosts(null, "app1", "sdk1", Arrays.asList("room", "gone"), callback());
        assertEquals("response " + CDN, next());
        assertEquals(Arrays.asList(DEAD, appHost), voiceLiveCdn.getCdnHosts("room"));

        // The room list is {DEAD, appHost}, so one failure and then one success are expected, in
        // that order.
        voiceLiveCdn.sendAppRequest(null, "room", APP_URLS, APP_REQUEST, callback());
        assertEquals("failure " + DEAD, next());
        assertEquals("response " + appHost, next());
        // The error report is sent in the background; this waits up to 100 × 50 ms = 5 s for it to
        // reach the CDN server.
        for (int i = 0; i < 100 && cdn.getReports().isEmpty(); i++) {
            Thread.sleep(50);
        }
        ErrorReport report = cdn.getReports().get(0);
        assertEquals(Arrays.asList("app1", "sdk1", "room", "127.0.0.1"), Arrays.asList(report.getAppId(),
                report.getSdkId(), report.getKindName(), report.getErrCdn()));

        // "gone" lists only the dead host, so its single failure is followed by onAllHostsFailure.
        voiceLiveCdn.sendAppRequest(null, "gone", APP_URLS, APP_REQUEST, callback());
        assertEquals("failure " + DEAD, next());
        assertEquals("all hosts failed", next());
    }

    @Test
    public void hostAnswering4xxMovesOnToTheNext() throws Exception {
        cdn.putHosts("room", appHost);
        voiceLiveCdn.reqCdnHosts(null, "app1", "sdk1", Collections.singletonList("room"), callback());
        assertEquals("response " + CDN, next());
        // the CDN's server has no /app: it answers 404
        voiceLiveCdn.sendAppRequestHasDefaultHost(null, CDN, "room", APP_URLS, APP_REQUEST, callback());
        assertEquals("failure " + CDN, next());
        assertEquals("response " + appHost, next());
    }

    @Test
    public void theBlankDefaultHostsAfterAFailedSavedOneEndInAllHostsFailed() throws Exception {
        // With the CDN down, the saved host fails, and the next event is the all-hosts failure
        // with no further attempts.
        cdn.stop();
        voiceLiveCdn.reqCdnHosts(null, "app1", "sdk1", Collections.singletonList("room"), callback());
        assertEquals("failure " + CDN, next());
        assertEquals("all hosts failed", next());
    }

    @Test
    public void undecodableAnswerGivesFailure() throws Exception {
        // A 200 whose body cannot be decoded reaches the caller as onFailure, not onResponse.
        cdn.answerGarbage(true);
        voiceLiveCdn.reqCdnHosts(null, "app1", "sdk1", Collections.singletonList("room"), callback());
        assertEquals("failure " + CDN, next());
    }

    /** Records each event with the host:port of its call. */
    private CdnCallback callback() {
        return new CdnCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                events.add("failure " + hostPort(call));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response is closed so its connection is released; the test uses only the
                // status, never the body.
                response.close();
                events.add("response " + hostPort(call));
            }

            @Override
            public void onAllHostsFailure() {
                events.add("all hosts failed");
            }
        };
    }

    private static String hostPort(Call call) {
        return call.request().url().host() + ":" + call.request().url().port();
    }

    private String next() throws InterruptedException {
        // Returns null after 10 s, so a missing event fails the assertEquals instead of blocking
        // the test.
        return events.poll(10, TimeUnit.SECONDS);
    }
}
