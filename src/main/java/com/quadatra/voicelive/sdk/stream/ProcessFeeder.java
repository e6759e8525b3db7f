/*
 * Final step before encoding: every frame the pipeline outputs, null included, goes straight to
 * the encoder.
 */
package com.quadatra.voicelive.sdk.stream;

import com.quadatra.voicelive.sdk.stream.interfaces.Consumer;

final class ProcessFeeder implements Consumer {
    private final AudioDataManager audioManager;

    ProcessFeeder(AudioDataManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    public final void accept(Object object) {
        short[] frame = (short[]) object;
        audioManager.encoder.write(frame);
    }
}
