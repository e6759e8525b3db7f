/*
 * Takes each encoded AAC frame from the encoder and hands it to pushEncodedFrame, which sends it
 * only while the manager's pushing flag is set; a null frame is only logged.
 */
package com.quadatra.voicelive.sdk.stream;

import com.quadatra.voicelive.sdk.stream.interfaces.Consumer;
import com.quadatra.voicelive.sdk.util.LogUtil;

final class EncodedDataCallback implements Consumer {

    private final AudioDataManager audioManager;

    EncodedDataCallback(AudioDataManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    public final void accept(Object object) {
        byte[] encoded = (byte[]) object;
        if (encoded != null) {
            AudioDataManager.pushEncodedFrame(audioManager, encoded);
        } else {
            LogUtil.d("编码录音数据  null");
        }
    }

}
