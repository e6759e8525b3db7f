/*
 * Stand-in for libCvLiveSDK, the native push/pull library behind com.quadatra.sdk.CvImSdk, and for
 * the media server it pushes to and pulls from. A Robolectric shadow of CvImSdk's natives: every
 * packet pushed to a URL is relayed, in process, to each open pull of the same URL. Events come
 * back from the library's own thread through CvImSdk's CvAvMgrPushCallBackJava (2 opened,
 * 3 closed) and CvAvMgrPullCallBackJava (3 opened, 0 data, 4 closed), as the library reports
 * them. Pulled data starts with the 7-byte ADTS header the server puts before each packet.
 */
package com.quadatra.stubs;

import com.quadatra.sdk.CvImSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Relays each pushed AAC packet, with an ADTS header in front, to every open pull of the same URL,
 * all within the process. Callbacks run on one daemon thread: push and pull opens come after
 * CONNECT_MS, while closes and data are sent at once. One push is held in static fields, while
 * pulls move by context from connecting to open. A pull stopped before it connects gets a close
 * callback but never an open one.
 */
@Implements(value = CvImSdk.class, isInAndroidSdk = false)
public class ShadowCvImSdk {
    /** Time taken to connect to the server before a push or pull is reported open. */
    private static final long CONNECT_MS = 20;
    private static final int HEADER_LENGTH = 7;

    private static final ScheduledExecutorService library = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "CvLiveSDK");
        thread.setDaemon(true);
        return thread;
    });
    private static final CvImSdk callbacks = new CvImSdk();
    private static final AtomicLong nextContext = new AtomicLong(1);
    /** Pulls by context: connecting ones, then open ones (touched on the library thread). */
    private static final Map<Long, String> connecting = new ConcurrentHashMap<>();
    private static final Map<Long, String> open = new ConcurrentHashMap<>();

    private static volatile String pushUrl;
    private static volatile long pushUserData;
    private static volatile boolean pushing;

    @Implementation
    protected static int CvAvMgrPushInit(long userdata, String url, int width, int height, int fps, int kbps,
            int sampleRate, int channelCnt) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        pushUrl = url;
        pushUserData = userdata;
        return 0;
    }

    @Implementation
    protected static void CvAvMgrPushStart() {
        if (pushUrl != null && !pushing) {
            pushing = true;
            final long userdata = pushUserData;
            library.schedule(() -> callbacks.CvAvMgrPushCallBackJava(CvImSdk.STATUS_PUSH_OPEN, userdata),
                    CONNECT_MS, TimeUnit.MILLISECONDS);
        }
    }

    @Implementation
    protected static void CvAvMgrPushStop() {
        if (pushing) {
            pushing = false;
            final long userdata = pushUserData;
            library.execute(() -> callbacks.CvAvMgrPushCallBackJava(CvImSdk.STATUS_PUSH_CLOSE, userdata));
        }
    }

    @Implementation
    protected static void CvAvMgrPushRelease() {
        CvAvMgrPushStop();
        pushUrl = null;
    }

    /**
     * Relays one encoded packet, copied, to the open pulls of the pushed URL.
     */
    @Implementation
    protected static int CvAvMgrPushInputAAC(byte[] data, int bytes, int size) {
        final String url = pushUrl;
        if (!pushing || url == null || data == null || bytes <= 0) {
            return -1;
        }
        final byte[] packet = new byte[HEADER_LENGTH + bytes];
        writeAdtsHeader(packet);
        System.arraycopy(data, 0, packet, HEADER_LENGTH, bytes);
        final long time = size;
        library.execute(() -> {
            for (Map.Entry<Long, String> pull : open.entrySet()) {
                if (url.equals(pull.getValue())) {
                    callbacks.CvAvMgrPullCallBackJava(CvImSdk.STATUS_PULL_Audio, packet, packet.length, time,
                            pull.getKey());
                }
            }
        });
        return bytes;
    }

    @Implementation
    protected static long CvAvMgrPullInit() {
        return 1;
    }

    /**
     * Returns the pull's context at once; it is reported open once connected.
     */
    @Implementation
    protected static long CvAvMgrPullStart(String url) {
        if (url == null || url.isEmpty()) {
            return 0;
        }
        final long context = nextContext.getAndIncrement();
        connecting.put(context, url);
        library.schedule(() -> {
            String connected = connecting.remove(context);
            if (connected != null) {
                open.put(context, connected);
                callbacks.CvAvMgrPullCallBackJava(CvImSdk.STATUS_PULL_OPEN, null, 0, 0, context);
            }
        }, CONNECT_MS, TimeUnit.MILLISECONDS);
        return context;
    }

    @Implementation
    protected static int CvAvMgrPullStop(final long handle) {
        if (!connecting.containsKey(handle) && !open.containsKey(handle)) {
            return -1;
        }
        library.execute(() -> {
            if (connecting.remove(handle) != null || open.remove(handle) != null) {
                callbacks.CvAvMgrPullCallBackJava(CvImSdk.STATUS_PULL_CLOSE, null, 0, 0, handle);
            }
        });
        return 0;
    }

    @Implementation
    protected static void CvAvMgrPullRelease() {
        connecting.clear();
        open.clear();
    }

    @Resetter
    public static void reset() {
        pushing = false;
        pushUrl = null;
        CvAvMgrPullRelease();
    }

    /** ADTS: sync word, MPEG-4 AAC LC, 48000 Hz, mono, the frame length with this header. */
    private static void writeAdtsHeader(byte[] packet) {
        int length = packet.length;
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        packet[2] = (byte) ((1 << 6) | (3 << 2));
        packet[3] = (byte) ((1 << 6) | ((length >> 11) & 0x03));
        packet[4] = (byte) (length >> 3);
        packet[5] = (byte) (((length & 0x07) << 5) | 0x1F);
        packet[6] = (byte) 0xFC;
    }
}
