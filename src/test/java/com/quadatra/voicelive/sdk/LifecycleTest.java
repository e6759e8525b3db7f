/*
 * Checks QuadaTraLive's init and release through LiveRoom: init starts audio capture and reports
 * status 1, and a second init reports only status 0 and keeps the first app id. A null app id
 * throws without marking the SDK initialised. Release stops capture and the network connection,
 * and clears initFlag so a later init works again.
 */
package com.quadatra.voicelive.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quadatra.voicelive.sdk.model.VoiceParam;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Init and release, as an app calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    private final LiveRoom app = new LiveRoom();

    @After
    public void tearDown() {
        app.release();
    }

    @Test
    public void initReportsStatusOneAndASecondInitOnlyStatusZero() throws Exception {
        app.init(VoiceParam.create().builder());
        assertTrue(app.live.mStreamManager.getAudioDataManager().isCapturing());

        // Called directly, not through LiveRoom.init, because LiveRoom.init would wait for a
        // status 1 that the second init does not report.
        app.live.init(RuntimeEnvironment.getApplication(), "app-2", false, VoiceParam.create().builder());
        LiveRoom.await(() -> app.statuses.contains(0));
        assertEquals("app-1", app.live.mAppId);
    }

    @Test
    public void initWithoutAppIdThrowsAndLeavesTheSdkUninitialised() throws Exception {
        // The servers are started by hand, because the failing init bypasses LiveRoom.init, which
        // would otherwise start them.
        LiveRoom.startServers();
        try {
            app.live.init(RuntimeEnvironment.getApplication(), null, true, VoiceParam.create().builder());
            fail("a null appId must throw");
        } catch (NullPointerException expected) {
        }
        app.init(VoiceParam.create().builder());
        assertEquals("app-1", app.live.mAppId);
    }

    @Test
    public void releaseStopsThreadsAndNetworkAndALaterInitWorks() throws Exception {
        app.init(VoiceParam.create().builder());
        app.login("u-rel", "0");
        assertTrue(app.live.netService.isConnected());

        app.live.release();
        assertFalse(app.live.mStreamManager.getAudioDataManager().isCapturing());
        // The socket is closed on the SDK's handler thread, so the disconnect is awaited instead
        // of checked at once.
        LiveRoom.await(() -> !app.live.netService.isConnected());
        assertFalse(app.live.initFlag);

        // Status 1 from the first init would make the next init's wait succeed at once, so the
        // list is emptied first.
        app.statuses.clear();
        app.init(VoiceParam.create().builder());
        assertTrue(app.live.mStreamManager.getAudioDataManager().isCapturing());
    }
}
