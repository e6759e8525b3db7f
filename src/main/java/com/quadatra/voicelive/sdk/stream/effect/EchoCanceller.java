/*
 * Keeps one process-wide echo canceller holder. init records whether the platform supports
 * acoustic echo cancellation, setSessionId then creates and enables a canceller bound to a
 * recording session, and release frees it. init must run before setSessionId; until then available
 * is false and setSessionId attaches nothing.
 */
package com.quadatra.voicelive.sdk.stream.effect;

import android.media.audiofx.AcousticEchoCanceler;

import com.quadatra.voicelive.sdk.util.LogUtil;

/**
 * The platform's acoustic echo canceller on the recording session, where the device offers one.
 */
public final class EchoCanceller {
    private static EchoCanceller instance;

    /**
     * Written only by init, and false until init has run.
     */
    private boolean available;
    private AcousticEchoCanceler canceler;

    private EchoCanceller() {
    }

    public static synchronized EchoCanceller getInstance() {
        if (instance == null) {
            instance = new EchoCanceller();
        }
        return instance;
    }

    /**
     * Checks once per recording whether the device offers an echo canceller.
     */
    public final void init() {
        available = AcousticEchoCanceler.isAvailable();
        LogUtil.i("AcousticEchoCanceler available : " + available);
    }

    /**
     * Attaches the canceller to an audio session, dropping one attached before.
     */
    public final void setSessionId(int audioSessionId) {
        // Frees the previous canceller first, so at most one is held; this happens even when none
        // is available, leaving none attached.
        release();
        if (available) {
            canceler = AcousticEchoCanceler.create(audioSessionId);
            // create can return null even when the effect is reported available, in which case
            // nothing stays attached.
            if (canceler != null) {
                canceler.setEnabled(true);
            }
        }
    }

    public final void release() {
        if (canceler != null) {
            canceler.release();
            canceler = null;
        }
    }
}
