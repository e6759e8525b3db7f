/*
 * Exercises room signalling end to end: login goes to the register server over HTTP and then to
 * the room server, and a second MinaConnection acts as another member. The tests cover messages in
 * both directions, the room count, mic requests and results, logout with its local timeout, a kick
 * when the same user logs in elsewhere, and login again after the network returns. Time-based
 * paths are driven by advancing the Robolectric main looper's clock with idleFor, not by sleeping
 * through the real delay. Message codes are checked by number as the SDK delivers them: 2 login, 4
 * send answer, 5 message notice, 8 logout, 18 count, 48 kick, and 0x22 to 0x29 for the mic.
 */
package com.quadatra.voicelive.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.quadatra.stubs.RegisterServer;
import com.quadatra.voicelive.sdk.been.LoginInResp;
import com.quadatra.voicelive.sdk.been.MsgNotice;
import com.quadatra.voicelive.sdk.been.QueryRoomUserCountResp;
import com.quadatra.voicelive.sdk.been.SendMsgReq;
import com.quadatra.voicelive.sdk.been.SendMsgResp;
import com.quadatra.voicelive.sdk.been.mic.MicActionReq;
import com.quadatra.voicelive.sdk.been.mic.MicActionResultReq;
import com.quadatra.voicelive.sdk.been.mic.MicQueryReq;
import com.quadatra.voicelive.sdk.been.mic.MicQueryResp;
import com.quadatra.voicelive.sdk.business.MessageCallback;
import com.quadatra.voicelive.sdk.business.NetworkStatusReceiver;
import com.quadatra.voicelive.sdk.model.VoiceParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Room signalling through QuadaTraLive as an app calls it, against the stand-in
 * register and room servers; the other member of the room is a second connection.
 */
@RunWith(RobolectricTestRunner.class)
public class SignallingTest {
    private final LiveRoom app = new LiveRoom();
    private LiveRoom.Member other;

    @Before
    public void setUp() throws Exception {
        app.init(VoiceParam.create().builder());
    }

    @After
    public void tearDown() {
        if (other != null) {
            other.close();
        }
        app.release();
    }

    /**
     * Message type "1" with the payload; the same builder serves both the app and the member.
     */
    private static SendMsgReq text(String userId, String payload) {
        SendMsgReq msg = new SendMsgReq();
        msg.setAppId("app-1");
        msg.setRoomId("room-1");
        msg.setUserId(userId);
        msg.setMsg_type("1");
        msg.setPlayload(payload);
        return msg;
    }

    @Test
    public void loginRegistersOverHttpThenLogsInToTheRoom() {
        app.login("u-a", "0");
        assertEquals(0, app.<LoginInResp>message(2).getResult());
        // The newest registration request has to carry the user who logged in, showing that
        // registration came before the room login.
        assertEquals("u-a", LiveRoom.register.getRequests().get(LiveRoom.register.getRequests().size() - 1).getUserId());
        assertTrue(app.live.loginStatus.get());
    }

    @Test
    public void registrationFailureReportsLoginFailureAndRetries() {
        LiveRoom.register.setFailing(true);
        app.login("u-a", "0");
        LoginInResp failed = app.message(2);
        // A failed registration is still reported as a login answer, with -1 in both result and
        // anchorOnlive.
        assertEquals(-1, failed.getResult());
        assertEquals(-1, failed.getAnchorOnlive());

        LiveRoom.register.setFailing(false);
        app.messages.clear();
        // Moves the main looper's clock on 5 s, so the registration retry that was scheduled can
        // run against the server, which now succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        LiveRoom.await(() -> app.message(2) != null);
        assertEquals(0, app.<LoginInResp>message(2).getResult());
    }

    @Test
    public void aRegistrationAnswerTooShortToDecodeReportsLoginFailure() {
        // The server cuts its answer short; decoding fails, and this is reported as a login result
        // of -1.
        LiveRoom.register.setTruncating(true);
        app.login("u-a", "0");
        assertEquals(-1, app.<LoginInResp>message(2).getResult());
    }

    @Test
    public void releaseDropsThePendingRegistrationRetry() throws Exception {
        LiveRoom.register.setFailing(true);
        app.login("u-a", "0");
        app.release();
        LiveRoom.register.setFailing(false);
        int registrations = LiveRoom.register.getRequests().size();
        // Time is moved on past the retry delay and real time is given for any HTTP call; the
        // request count must not change after release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(500);
        assertEquals(registrations, LiveRoom.register.getRequests().size());
    }

    @Test
    public void aCallbackMayRemoveItselfWhileAMessageIsDispatched() {
        List<Integer> heard = new CopyOnWriteArrayList<>();
        app.live.addMessageCallback(new MessageCallback() {
            @Override
            public void onStatus(int status, String message) {
            }

            @Override
            public void onMessage(int msgCode, Object message) {
                // The callback removes itself on its first message, code 2 from the login. Since
                // heard ends with one entry, the later code 18 did not reach it, and dispatch went
                // on to LiveRoom without error.
                heard.add(msgCode);
                app.live.removeMessageCallback(this);
            }

            @Override
            public void onSend(boolean success, int code, Object message) {
            }
        });
        app.login("u-a", "0");
        app.live.queryOnlineUserNum();
        LiveRoom.await(() -> app.message(18) != null);
        assertEquals(1, heard.size());
    }

    @Test
    public void messagesGoBothWaysAndTheRoomCountsBoth() {
        app.login("u-a", "0");
        other = new LiveRoom.Member("u-b", 0);

        app.live.sendMessage(text("u-a", "hello b"));
        // The sender gets code 4 as its own answer, and the other member gets code 5 with the
        // payload.
        LiveRoom.await(() -> app.message(4) != null && other.last(5) != null);
        assertEquals(0, app.<SendMsgResp>message(4).getResult());
        assertEquals("hello b", other.<MsgNotice>last(5).getPlayload());

        other.send(text("u-b", "hello a"));
        LiveRoom.await(() -> app.message(5) != null);
        assertEquals("hello a", app.<MsgNotice>message(5).getPlayload());
        assertEquals("u-b", app.<MsgNotice>message(5).getUserId());

        app.live.queryOnlineUserNum();
        LiveRoom.await(() -> app.message(18) != null);
        // Both the app's login and the member's count, so the room reports 2.
        assertEquals(2, app.<QueryRoomUserCountResp>message(18).getCount());
    }

    @Test
    public void messageWhileNotConnectedFails() {
        app.live.sendMessage(text("u-a", "nobody hears"));
        LiveRoom.await(() -> app.message(4) != null);
        // With no login, the send answer comes back locally with result 1.
        assertEquals(1, app.<SendMsgResp>message(4).getResult());
    }

    @Test
    public void micSignallingAndTheNoticeThatRegistersAPullUrl() {
        app.login("u-a", "0");
        other = new LiveRoom.Member("u-b", 1);

        MicActionReq apply = new MicActionReq();
        apply.setAppId("app-1");
        apply.setRoomId("room-1");
        apply.setUserId("u-a");
        apply.setTargetId("u-b");
        apply.setMsgType(0);
        app.live.micAction(apply);
        // The request gives the app code 0x22 and the target member code 0x27.
        LiveRoom.await(() -> app.message(0x22) != null && other.last(0x27) != null);

        // the anchor takes itself on the mic: its notice tells A where to pull it from
        MicActionResultReq result = new MicActionResultReq();
        result.setRoomId("room-1");
        result.setUserId("u-b");
        result.setTargetId("u-b");
        result.setResType(0);
        other.send(result);
        // The member's result sends the app 0x29 carrying its pull URL, and the member gets 0x26
        // back.
        LiveRoom.await(() -> app.message(0x29) != null && other.last(0x26) != null);
        app.live.openStream("u-b", "pull");
        LiveRoom.await(() -> app.statuses.contains(6));
        assertTrue(app.live.isPlaying());

        MicQueryReq query = new MicQueryReq();
        query.setRoomId("room-1");
        query.setUserId("u-a");
        app.live.micQuery(query);
        LiveRoom.await(() -> app.message(0x24) != null);
        MicQueryResp users = app.message(0x24);
        assertEquals("u-b", users.getUserMicInfos().get(0).getUserId());
        // The mic list reports the URL the register server gives for "u-b", the same one the 0x29
        // notice carried.
        assertEquals(RegisterServer.rtmpUrl("u-b"), users.getUserMicInfos().get(0).getRtmpDownUrl());

        // The same result is now sent by the app, so the codes are swapped: 0x26 to the app and
        // 0x29 to the member.
        app.live.micActionResult(result);
        LiveRoom.await(() -> app.message(0x26) != null && other.last(0x29) != null);
    }

    @Test
    public void logoutGetsTheServersAnswerOrALocalOneAfterTwoSeconds() {
        app.login("u-a", "0");
        app.live.logout();
        LiveRoom.await(() -> app.message(8) != null);
        assertFalse(app.live.loginStatus.get());

        app.messages.clear();
        app.login("u-a", "0");
        LiveRoom.room.setSilentLogout(true);
        app.live.logout();
        // Waits until the SDK's handler has scheduled the logout timeout, so the clock is advanced
        // only after the timer exists.
        LiveRoom.await(() -> !shadowOf(app.live.handler.getLooper()).getNextScheduledTaskTime().isZero());
        // 1900 ms is short of the 2 s timeout, so there is no answer yet; 200 ms more goes past
        // it, and the local code 8 arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(app.message(8));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        LiveRoom.await(() -> app.message(8) != null);
    }

    @Test
    public void theSameUserLoggingInElsewhereKicksThisOneOut() {
        app.login("u-a", "0");
        other = new LiveRoom.Member("u-a", 0);
        // The second login of "u-a" gets this connection code 48 and then drops it.
        LiveRoom.await(() -> app.message(48) != null && !app.live.netService.isConnected());
    }

    @Test
    public void aLostNetworkDropsTheLoginAndABackOneLogsInAgain() {
        app.login("u-a", "0");
        app.messages.clear();

        // With the network gone, the connection drops and loginStatus clears; when it returns, a
        // new login answer with result 0 shows the SDK logged in again by itself.
        network(false);
        LiveRoom.await(() -> !app.live.netService.isConnected());
        assertFalse(app.live.loginStatus.get());

        network(true);
        LiveRoom.await(() -> app.message(2) != null);
        assertEquals(0, app.<LoginInResp>message(2).getResult());
    }

    @Test
    public void aDeviceWithoutWifiReportsItsMobileNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No Wi-Fi entry and a connected mobile one; the receiver reports 2 for this case.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        NetworkStatusReceiver receiver = new NetworkStatusReceiver();
        receiver.setListener(statuses::add);
        receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(2, (int) statuses.get(0));
    }

    private static void network(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        // A disconnected device has no active network at all, not merely a disconnected one.
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to the SDK's registered receiver before
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
