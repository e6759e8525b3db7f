/*
 * Drives the SDK end to end inside one Robolectric test. Three local servers answer HttpDNS,
 * registration and room traffic, a shadowed AudioRecord feeds a 440 Hz tone, and a shadowed
 * AudioTrack records the loudest sample played. The test makes each SDK call in the order an app
 * would, and after each call it idles the main looper for a fixed time so that posted callbacks
 * can fire. A second member logs in over its own MinaConnection and prints what it receives. The
 * static loudest field is the only state shared between the playback shadow and the test, which
 * resets and reads it between phases.
 */
package com.quadatra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.Looper;

import com.quadatra.stubs.HttpDnsServer;
import com.quadatra.stubs.RegisterServer;
import com.quadatra.stubs.RoomServer;
import com.quadatra.stubs.ShadowTimedMediaExtractor;
import com.quadatra.voicelive.sdk.QuadaTraLive;
import com.quadatra.voicelive.sdk.been.LoginInReq;
import com.quadatra.voicelive.sdk.been.SendMsgReq;
import com.quadatra.voicelive.sdk.been.mic.MicActionReq;
import com.quadatra.voicelive.sdk.been.mic.MicActionResultReq;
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
import com.quadatra.voicelive.sdk.util.DataJsonTranslation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The SDK run as an app runs it, with Robolectric as the Android host and the stand-ins from stubs/
 * as the service: init, login, a second member joining on its own connection, messages both ways,
 * the room count, a mic request and its answer, the microphone pushed and pulled back under the
 * other member's id, music mixed into the push, logout and release. Every callback is printed as it
 * arrives, and how loud the pulled audio was.
 *
 * <p>Run: {@code mvn -B -q test -Dtest=VoiceLiveExample -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VoiceLiveExample.Speaker.class, ShadowTimedMediaExtractor.class})
public class VoiceLiveExample {

    /** The loudest sample the speaker has played. */
    static volatile int loudest;

    /** The device's speaker: what the SDK plays is measured. */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        /**
         * Replaces the native write, so each buffer the SDK plays is scanned instead of sent to
         * hardware. It returns size, which reports every sample as written.
         */
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            for (int i = offset; i < offset + size; i++) {
                // Keeps a running peak of absolute sample values. The short is widened to int
                // before Math.abs, so -32768 reads as 32768 rather than overflowing. The field is
                // volatile because this code runs on whatever thread writes to the AudioTrack,
                // while the test thread reads and resets the value.
                loudest = Math.max(loudest, Math.abs(data[i]));
            }
            return size;
        }
    }

    // This string is the key under which the shadow extractor registers the track, and the music
    // player is later given the same string, so the two must match.
    private static final String SONG = "/sdcard/Music/song.m4a";

    /**
     * The device's media library: a song of two seconds (a 1 kHz tone, 44100 Hz stereo) and a decoder
     * for its type.
     */
    private static void addSong() {
        // 352,800 bytes is two seconds of 16-bit stereo at 44100 Hz: 44100 frames per second times
        // 4 bytes per frame times 2 seconds.
        ByteBuffer pcm = ByteBuffer.allocate(352_800).order(ByteOrder.LITTLE_ENDIAN);
        // i counts frames, not bytes. Each pass writes one short per channel (4 bytes), so the
        // loop stops after exactly 88,200 frames, and the tone's phase advances once per frame.
        for (int i = 0; pcm.hasRemaining(); i++) {
            // Amplitude 8000 of 32767. For example, frame 11 gives 8000·sin(2π·1000·11/44100) =
            // 8000·sin(1.567), which is about 7999.
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 1000 * i / 44100));
            pcm.putShort(sample).putShort(sample);
        }
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x12, 0x10}));
        // The duration of 2,000,000 µs matches the 88,200 frames written above. The bit rate of
        // 1,411,200 is 44100 × 2 channels × 16 bits, which is the rate of the raw PCM.
        format.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 1_411_200);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(SONG), format, pcm.array());
        // The decoder copies each input buffer straight to its output, so the PCM stored as the
        // AAC track comes out of decoding unchanged. 4096 is the size of both the input and the
        // output buffers.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
    }

    @Test
    public void run() throws Exception {
        // the service: HttpDNS, registration and the room server, all on this machine
        HttpDnsServer dns = new HttpDnsServer();
        dns.start();
        dns.put("media-test.example", "127.0.0.1");
        System.setProperty(HttpDNSInterceptor.SERVER_PROPERTY, dns.address());
        RoomServer room = new RoomServer();
        room.start();
        // Registration is given the room server's port, so the room server has to be started first
        // for that port to exist.
        RegisterServer register = new RegisterServer(RegisterServer.PORT, "127.0.0.1", room.getPort());
        register.start();

        // the device's microphone hears a 440 Hz tone
        final long[] sample = {0};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                try {
                    // Paces reads to real time. At 16,000 samples per second, size/16 is the
                    // buffer's length in milliseconds; for example, 320 samples sleep 20 ms.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    // An interrupted read returns 0 samples instead of throwing.
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    // The tone is indexed by the shared counter, so consecutive buffers join
                    // without a phase jump.
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample[0]++ / 16000));
                }
                return size;
            }
        });

        addSong();

        Application app = RuntimeEnvironment.getApplication();
        QuadaTraLive live = QuadaTraLive.getInstance();
        live.setLogEnable(false);
        live.addMessageCallback(new MessageCallback() {
            @Override
            public void onStatus(int status, String message) {
                System.out.println("A onStatus(" + status + ", " + message + ")");
            }

            @Override
            public void onMessage(int msgCode, Object message) {
                System.out.println("A onMessage(" + msgCode + ", " + DataJsonTranslation.objectToJson(message) + ")");
            }

            @Override
            public void onSend(boolean success, int code, Object message) {
                System.out.println("A onSend(" + success + ", " + code + ")");
            }
        });
        live.setVolumeCallback((userId, level) -> System.out.println("A onVolumeLevel(" + userId + ", " + level + ")"));

        // Sending at 16,000 Hz matches the rate at which the microphone source above generates its
        // tone.
        live.init(app, "demo-app", true, VoiceParam.create()
                .setAudioEncodeFormat(VoiceParam.AUDIO_FORMAT_OPUS)
                .setSendSampleSizeInHz(VoiceParam.SAMPLE_SIZE_IN_HZ_16000).builder());
        // Each pause lets the main looper run what the previous call posted and gives the local
        // servers time to answer before the next step.
        run(1000);

        UserInfo me = new UserInfo();
        me.setRoomId("room-1");
        me.setUserId("u-a");
        me.setUserName("Alice");
        me.setType("0");
        live.login(me);
        run(1500);

        // another member of the room joins from its own device
        Device bob = new Device("u-b", 1, room.getPort());
        run(500);

        live.sendMessage(text("u-a", "hello Bob"));
        run(500);
        bob.send(text("u-b", "hello Alice"));
        run(500);

        live.queryOnlineUserNum();
        run(500);

        // Alice asks Bob for the mic; Bob, the anchor, takes it, and his notice tells Alice where to pull
        MicActionReq ask = new MicActionReq();
        ask.setAppId("demo-app");
        ask.setRoomId("room-1");
        ask.setUserId("u-a");
        ask.setTargetId("u-b");
        ask.setMsgType(0);
        live.micAction(ask);
        run(500);
        MicActionResultReq answer = new MicActionResultReq();
        answer.setRoomId("room-1");
        answer.setUserId("u-b");
        answer.setTargetId("u-b");
        answer.setResType(0);
        bob.send(answer);
        run(500);

        // Alice's microphone goes to the URL that Bob's notice gave, and is pulled back as Bob's stream
        live.initStream("u-a", "push", RegisterServer.rtmpUrl("u-b"));
        live.openStream("u-a", "push");
        live.openStream("u-b", "pull");
        run(2000);
        System.out.println("pulled audio played, loudest sample: " + loudest + " of 32767");

        // the microphone is muted and a song plays: it is mixed into the push and heard in the pull
        live.setMicEnable(false);
        // The first half second after muting lets audio already in flight play out. Only then is
        // loudest reset, so the next reading covers the muted stream alone.
        run(500);
        loudest = 0;
        run(500);
        System.out.println("microphone muted, loudest sample pulled: " + loudest);
        live.getMusicPlayer().setPlayProgressCallback((player, total, current, left) ->
                System.out.println("music progress " + current / 1000 + " of " + total / 1000 + " ms"));
        live.getMusicPlayer().setStatusListener((player, status, extra) ->
                System.out.println("music status " + status + " (" + extra + ")"));
        live.getMusicPlayer().setDataSource(SONG);
        live.getMusicPlayer().start();
        // loudest is not reset before the song, so this reading is the peak over both the muted
        // half second and the music.
        run(1500);
        System.out.println("with the music, loudest sample pulled: " + loudest);
        live.getMusicPlayer().stop();

        // Playback and push stop before logout. release comes last, after logout's reply has had a
        // second to arrive.
        live.stopPlay();
        live.stopPush();
        run(500);

        live.logout();
        run(1000);
        live.release();
        run(200);

        // The servers are stopped only after the SDK and the second device have closed their
        // connections, in the reverse of their start order.
        bob.connection.disConnect();
        register.stop();
        room.stop();
        dns.stop();
    }

    // Builds a room message with fixed app and room ids. msg_type "1" is the type both sides use
    // here, and the text goes in the field spelled playload.
    private static SendMsgReq text(String userId, String payload) {
        SendMsgReq msg = new SendMsgReq();
        msg.setAppId("demo-app");
        msg.setRoomId("room-1");
        msg.setUserId(userId);
        msg.setMsg_type("1");
        msg.setPlayload(payload);
        return msg;
    }

    /** Lets the app's main thread run for a while, as Android would. */
    private static void run(long millis) throws InterruptedException {
        // Waits on wall-clock time and idles the main looper every 20 ms. Robolectric runs
        // main-thread posts only when the test idles the looper, so SDK callbacks delivered there
        // fire during these waits.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A second device in the room: its own connection through the SDK's MinaConnection. */
    static final class Device implements ConnectionListener<TlvSignal> {
        final MinaConnection connection = new MinaConnection();
        final String userId;

        /**
         * Connects first and polls in 20 ms steps, with no time limit, until connected; only then
         * does it send the login. The nickname is the same whatever userId is passed.
         */
        Device(String userId, int role, int roomPort) throws InterruptedException {
            this.userId = userId;
            connection.setConnectCallBack(this);
            connection.setConfigParam(new ConnectConfig("127.0.0.1", roomPort));
            connection.connect();
            while (!connection.isConnected()) {
                Thread.sleep(20);
            }
            LoginInReq login = new LoginInReq();
            login.setAppId("demo-app");
            login.setRoomId("room-1");
            login.setUserId(userId);
            login.setNicename("Bob");
            login.setRole(role);
            send(login);
        }

        /**
         * Stamps the header just before sending. TlvUtil takes the module id and message code from
         * the signal, and ByteCounter.next() supplies a new sequence value for each send.
         */
        void send(TlvSignal signal) {
            signal.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(signal), TlvUtil.getMsgCode(signal),
                    ByteCounter.next()));
            connection.sendData(signal);
        }

        @Override
        public void onSend(boolean state, TlvSignal sendData) {
        }

        @Override
        public void onReceive(TlvSignal signal) {
            System.out.println("B received " + signal.getClass().getSimpleName() + " "
                    + DataJsonTranslation.objectToJson(signal));
        }

        @Override
        public void onConnectionState(ConnectionState state) {
        }
    }
}
