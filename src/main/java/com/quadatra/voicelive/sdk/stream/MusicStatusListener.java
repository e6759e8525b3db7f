/*
 * Keeps the music buffers in line with player state. Start empties both PCM buffers so samples
 * from a previous track are not resampled, and finish clears the pipeline's queued frames. Pause
 * and resume toggle pipeline processing.
 */
package com.quadatra.voicelive.sdk.stream;

import com.quadatra.voicelive.sdk.stream.music.MusicPlayer;
import com.quadatra.voicelive.sdk.stream.music.PlayStatusListener;

final class MusicStatusListener implements PlayStatusListener {
    private final AudioDataManager audioManager;

    MusicStatusListener(AudioDataManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    public final void onStatus(MusicPlayer player, int state, String extra) {
        // States other than these four leave the buffers and pipeline unchanged.
        switch (state) {
            case PlayStatusListener.STATUS_START:
                audioManager.pcmBuffer.clear();
                audioManager.resampledBuffer.clear();
                break;
            case PlayStatusListener.STATUS_FINISH:
                audioManager.sender.clear();
                break;
            case PlayStatusListener.STATUS_PLAY_PAUSE:
                audioManager.sender.setProcessing(false);
                break;
            case PlayStatusListener.STATUS_PLAY_RESUME:
                audioManager.sender.setProcessing(true);
        }

    }
}
