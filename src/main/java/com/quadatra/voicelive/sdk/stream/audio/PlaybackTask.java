/*
 * Runs AudioMixer's playback thread. It creates and routes the track, then repeatedly reads
 * samples from userBuffer and writes them to the AudioTrack and the debug file; without a headset
 * it also passes them to outputConsumer. The loop pauses 5 ms each pass and ends when playing is
 * cleared, after which the track is released.
 */
package com.quadatra.voicelive.sdk.stream.audio;

import android.os.Process;

import com.quadatra.voicelive.sdk.util.LogUtil;

final class PlaybackTask implements Runnable {
    final AudioMixer player;

    PlaybackTask(AudioMixer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        LogUtil.d("Audio play  music handler  start run() tid=" + Thread.currentThread().getId());
        this.player.createTrack();
        this.player.updateRoute();
        this.player.audioTrack.play();

        while (this.player.playing) {
            try {
                short[] samples = this.player.userBuffer.read();
                // In mode 3 without the loudspeaker, samples are still read from userBuffer but
                // then discarded, so nothing is played.
                if (this.player.config.mode == 3 && !this.player.loudspeaker) {
                    samples = null;
                }

                if (samples != null) {
                    int count = samples.length;
                    if (count > 0) {
                        // Played samples are forwarded only without a headset, matching the
                        // recorder's rule for the echo reference.
                        if (this.player.outputConsumer != null && !this.player.headsetPlugged) {
                            this.player.outputConsumer.accept(samples);
                        }

                        this.player.debugWriter.write(samples);
                        // AudioTrack.write returns the number of samples accepted or a negative
                        // error code; a shortfall is only logged.
                        count = this.player.audioTrack.write(samples, 0, samples.length);
                        if (count != samples.length) {
                            LogUtil.i("audio play music handler write return value : " + count);
                        }
                    }
                }

                // Pauses 5 ms on every pass, whether or not samples were played.
                Thread.sleep(5L);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("播放出现异常：" + e);
            }
        }

        LogUtil.d(" music 播放器释放");
        AudioMixer.releaseTrack(this.player);
        LogUtil.d(" music 播放器释放完成");
    }
}
