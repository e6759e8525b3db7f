/*
 * Passes each captured PCM frame to the recorder only while pushActive is set; null frames and
 * frames outside a push are dropped.
 */
package com.quadatra.voicelive.sdk.stream;

import com.quadatra.voicelive.sdk.stream.interfaces.Consumer;

final class EncodeFeeder implements Consumer {
    private final AudioDataManager audioManager;

    EncodeFeeder(AudioDataManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    public final void accept(Object object) {
        short[] frame = (short[]) object;
        if (frame != null && audioManager.pushActive) {
            audioManager.recorder.write(frame);
        }

    }

}
