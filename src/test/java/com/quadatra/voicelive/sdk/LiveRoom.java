/*
 * Drives the SDK the way an app does, for the tests in this package. It starts an HTTP DNS server,
 * a room server and a register server once for the whole JVM. It initialises and releases
 * QuadaTraLive, and records every status and message it delivers. await runs the Android main
 * looper while it polls a condition, so SDK tasks posted there can run. Member opens a second room
 * connection over MinaConnection and records what that connection receives.
 */
package com.quadatra.voicelive.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quadatra.stubs.HttpDnsServer;
import com.quadatra.stubs.RegisterServer;
import com.quadatra.stubs.RoomServer;
import com.quadatra.voicelive.sdk.been.LoginInReq;
import com.quadatra.voicelive.sdk.business.MessageCallback;
import com.quadatra.voicelive.sdk.http.HttpDNSInterceptor;
import com.quadatra.voicelive.sdk.model.UserInfo;
import com.quadatra.voicelive.sdk.model.VoiceParam;
import com.quadatra.voicelive.sdk.net.connection.ConnectionListener;
import com.quadatra.voicelive.sdk.net.model.ConnectConfig;
import com.quadatra.voicelive.sdk.net.model.ConnectionState;
import com.quadatra.voicelive.sdk.tcp.MinaConnection;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.tlv.TlvUtil;
import com.quadatra.voicelive.sdk.util.ByteCounter;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's side of a run: the stand-in servers (started once per test JVM), the SDK initialised as
 * an app does it, and every callback it gets, recorded.
 */
public final class LiveRoom implements MessageCallback {
    /**
     * Static, so the servers and their ports outlive each test; set once by startServers.
     */
    static HttpDnsServer dns;
    static RoomServer room;
    static RegisterServer register;

    final QuadaTraLive live = QuadaTraLive.getInstance();
    final List<Integer> statuses = new CopyOnWriteArrayList<>();
    /** {msgCode, message} in the order they came. */
    final List<Object[]> messages = new CopyOnWriteArrayList<>();

    /**
     * Synchronized with a null check, so the servers are started only once even if tests call this
     * again.
     */
    static synchronized void startServers() throws Exception {
        if (dns == null) {
            dns = new HttpDnsServer();
            dns.start();
            // Resolves that name to loopback through the DNS server, so lookups for it reach the
            // local servers.
            dns.put("media-test.example", "127.0.0.1");
            room = new RoomServer();
            room.start();
            // The register server is built with the room server's address and port, so it can give
            // them back to a client that registers.
            register = new RegisterServer(RegisterServer.PORT, "127.0.0.1", room.getPort());
            register.start();
        }
        // Set on every call, not only the first, so each test points the interceptor at this DNS
        // server.
        System.setProperty(HttpDNSInterceptor.SERVER_PROPERTY, dns.address());
    }

    /** Starts the servers and inits the SDK in the test environment, as an app would. */
    LiveRoom init(VoiceParam param) throws Exception {
        startServers();
        // These switches are shared through the static servers, so they are reset here in case an
        // earlier test left them on.
        register.setFailing(false);
        register.setTruncating(false);
        room.setSilentLogout(false);
        // The callback is added before init, so the status 1 that init reports is recorded.
        live.addMessageCallback(this);
        live.init(RuntimeEnvironment.getApplication(), "app-1", true, param);
        await(() -> statuses.contains(1));
        return this;
    }

    void release() {
        live.release();
        live.removeMessageCallback(this);
        // the socket is dropped by a task on the SDK's handler thread; Robolectric clears that
        // thread's queue after each test, so wait for it or the next test starts still logged in
        await(() -> !live.netService.isConnected());
    }

    static UserInfo user(String userId, String type) {
        UserInfo user = new UserInfo();
        user.setRoomId("room-1");
        user.setUserId(userId);
        user.setUserName("name-" + userId);
        user.setType(type);
        return user;
    }

    /** Logs the app's user in and waits for the login answer. */
    void login(String userId, String type) {
        live.login(user(userId, type));
        // Message code 2 is the login answer that this waits for; it comes back on failure too,
        // with result -1.
        await(() -> message(2) != null);
    }

    /** The last message with this code, or null. */
    @SuppressWarnings("unchecked")
    <T> T message(int code) {
        // Searches from the end, so the newest message with the code is returned when the same
        // code arrives more than once.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if ((Integer) messages.get(i)[0] == code) {
                return (T) messages.get(i)[1];
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, and once more; fails after 10 s. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            // Each pass checks the condition, idles the main looper, then sleeps 20 ms. The looper
            // is idled even on the pass where the condition first holds, so tasks it has posted
            // still run, at the cost of one more sleep.
            for (boolean done = false; !done; Thread.sleep(20)) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                done = condition.call();
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            // fail throws an AssertionError, which is not an Exception, so a timeout passes
            // through unwrapped; interruptions and errors from the condition are wrapped here.
            throw new AssertionError(e);
        }
    }

    @Override
    public void onStatus(int status, String message) {
        statuses.add(status);
    }

    @Override
    public void onMessage(int msgCode, Object message) {
        messages.add(new Object[]{msgCode, message});
    }

    @Override
    public void onSend(boolean success, int code, Object message) {
    }

    /**
     * A second member of the room on another device: its own connection to the room server, made
     * with the SDK's MinaConnection, and the signals it receives.
     */
    static final class Member implements ConnectionListener<TlvSignal> {
        final MinaConnection connection = new MinaConnection();
        final List<TlvSignal> received = new CopyOnWriteArrayList<>();
        final String userId;

        Member(String userId, int role) {
            this.userId = userId;
            // The listener is registered before connecting, so the connection's events reach this
            // member from the start.
            connection.setConnectCallBack(this);
            connection.setConfigParam(new ConnectConfig("127.0.0.1", room.getPort()));
            connection.connect();
            await(connection::isConnected);
            LoginInReq req = new LoginInReq();
            req.setAppId("app-1");
            req.setRoomId("room-1");
            req.setUserId(userId);
            req.setNicename("name-" + userId);
            req.setRole(role);
            send(req);
            // Waits for code 2, the room's answer to this login, so the member is in the room
            // before the constructor returns.
            await(() -> last(2) != null);
        }

        void send(TlvSignal signal) {
            // The header is built from the signal's own module id and message code, with the next
            // sequence number from ByteCounter; without it the room cannot tell the signal's type,
            // and getMsgCode on it would fail.
            signal.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(signal), TlvUtil.getMsgCode(signal),
                    ByteCounter.next()));
            connection.sendData(signal);
        }

        @SuppressWarnings("unchecked")
        <T> T last(int code) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i).getMsgCode() == code) {
                    return (T) received.get(i);
                }
            }
            return null;
        }

        void close() {
            connection.disConnect();
        }

        @Override
        public void onSend(boolean state, TlvSignal sendData) {
        }

        @Override
        public void onReceive(TlvSignal receiveData) {
            received.add(receiveData);
        }

        @Override
        public void onConnectionState(ConnectionState state) {
        }
    }
}
