/*
 * Body of the CaptureController playback thread. It sets the route, builds and starts the track,
 * then every 5 ms or so pulls one mixed frame, optionally passes it to the consumer, writes it to
 * the debug file and the track, and releases the track once playing turns false.
 */
package com.quadatra.voicelive.sdk.stream.audio;

import android.media.AudioManager;
import android.os.Process;

import com.quadatra.voicelive.sdk.util.LogUtil;

final class PlaybackLoop implements Runnable {
    final CaptureController controller;

    PlaybackLoop(CaptureController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        LogUtil.d("Audio play handler start run() tid=" + Thread.currentThread().getId());
        controller.updateRoute();

        controller.createTrack();
        controller.audioTrack.play();

        while (controller.playing) {

            try {
                short[] audioBuff = controller.mixBuffers.mix();

                // 外放切换
                if (controller.config.streamType == AudioManager.STREAM_MUSIC && !controller.loudspeaker) {
                    // With STREAM_MUSIC and the loudspeaker off, the frame is discarded, so it
                    // reaches neither the consumer, the debug file nor the track.
                    audioBuff = null;

                }

                if (audioBuff != null && audioBuff.length > 0) {

                    // The consumer gets frames only when no wired headset is plugged in and
                    // config.forwardToConsumer is on.
                    if (controller.outputConsumer != null && !controller.headsetPlugged
                            && controller.config.forwardToConsumer) {
                        controller.outputConsumer.accept(audioBuff);
                    }
                    controller.debugWriter.write(audioBuff);

                    int samplesWritten = controller.audioTrack.write(audioBuff, 0, audioBuff.length);
                    if (samplesWritten != audioBuff.length) {
                        LogUtil.i("audio play handler write return value : " + samplesWritten);

                    }
                }

                // Paces the loop. An exception in one pass is logged and the loop carries on.
                Thread.sleep(5);

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("播放出现异常：" + e);
            }

        }

        LogUtil.d("播放器释放");
        controller.audioTrack.flush();
        controller.audioTrack.stop();
        controller.audioTrack.release();

        // Nulled so that the next start() makes createTrack() build a new track.
        controller.audioTrack = null;
        LogUtil.d("播放器释放完成");
    }
}
