/*
 * Runs on each recorded PCM frame and scales it in place by effectGain. While sending is enabled
 * and a push is active, it reports volume and forwards the frame to the pipeline. Otherwise it
 * passes null, so the pipeline still gets one call per frame.
 */
package com.quadatra.voicelive.sdk.stream;

import com.quadatra.voicelive.sdk.stream.audio.AudioUtil;
import com.quadatra.voicelive.sdk.stream.interfaces.Consumer;

import java.nio.ShortBuffer;

final class PreprocessCallback implements Consumer {

    private final AudioDataManager audioManager;
    private ShortBuffer volumeBuffer;

    PreprocessCallback(AudioDataManager audioManager) {
        this.audioManager = audioManager;
        // 800 samples per volume report; with 160-sample frames, a level is reported every fifth
        // frame.
        volumeBuffer = ShortBuffer.allocate(800);
    }

    @Override
    public final void accept(Object object) {
        short[] buffer = (short[]) object;
        if (buffer != null) {
            AudioUtil.applyGain(buffer, buffer, audioManager.effectGain);
            if (audioManager.sendEnabled && audioManager.pushActive) {
                if (audioManager.volumeCallback != null) {
                    volumeBuffer.put(buffer);
                    // Fires only when exactly 800 samples are filled; flip then clear resets the
                    // window.
                    if (volumeBuffer.position() == volumeBuffer.limit()) {
                        volumeBuffer.flip();
                        audioManager.volumeCallback.onVolumeLevel(audioManager.streamManager.getPushUserId(),
                                AudioUtil.getVolumeLevel(volumeBuffer.array()));
                        volumeBuffer.clear();
                    }
                }

                audioManager.sender.process(buffer);
            } else {
                audioManager.sender.process(null);
            }
        }
    }

}
