/*
 * Routes each decoded pull packet while volumeReportEnabled is set. Packets whose data length
 * equals config.frameSize go to the router for mixing. Any other length only triggers a volume
 * report, when a volume callback is set, for the user owning the packet's context.
 */
package com.quadatra.voicelive.sdk.stream;

import com.quadatra.voicelive.sdk.stream.audio.AudioUtil;
import com.quadatra.voicelive.sdk.stream.buffer.EncodedPacket;
import com.quadatra.voicelive.sdk.stream.interfaces.Consumer;

final class VolumeDispatcher implements Consumer {
    private final AudioDataManager audioManager;

    VolumeDispatcher(AudioDataManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    public final void accept(Object object) {
        EncodedPacket packet = (EncodedPacket) object;
        if (packet != null && audioManager.volumeReportEnabled) {
            if (packet.getData().length == audioManager.config.frameSize) {
                audioManager.router.addUserFrame(packet);
            } else if (audioManager.volumeCallback != null) {
                audioManager.volumeCallback.onVolumeLevel(audioManager.streamManager.findUserIdByContext(packet.getContext()),
                        AudioUtil.getVolumeLevel(packet.getData()));
            }
        }
    }
}
