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
        switch (state) {
            case 0:
                audioManager.pcmBuffer.clear();
                audioManager.resampledBuffer.clear();
                break;
            case 1:
                audioManager.sender.clear();
                break;
            case 4:
                audioManager.sender.setProcessing(false);
                break;
            case 5:
                audioManager.sender.setProcessing(true);
        }

    }
}
