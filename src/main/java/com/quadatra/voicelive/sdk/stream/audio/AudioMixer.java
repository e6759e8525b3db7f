/*
 * Plays per-user PCM frames through an Android AudioTrack on its own thread while following the
 * wired headset and Bluetooth state. write() queues incoming short[] frames into userBuffer.
 * start() opens a debug file, empties that buffer, registers for headset broadcasts and launches a
 * PlaybackTask thread. stop() clears playing, unregisters, closes the debug file and joins that
 * thread. setConfig() must come before start(), since createTrack() and updateRoute() read config,
 * and setEnabled() toggles the speakerphone unless Bluetooth A2DP is active.
 */
package com.quadatra.voicelive.sdk.stream.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.quadatra.voicelive.sdk.account.LoginSession;
import com.quadatra.voicelive.sdk.broadcast.AudioStatusReceiver;
import com.quadatra.voicelive.sdk.stream.buffer.StreamConfig;
import com.quadatra.voicelive.sdk.stream.buffer.UserAudioBuffer;
import com.quadatra.voicelive.sdk.stream.interfaces.Consumer;
import com.quadatra.voicelive.sdk.stream.interfaces.ControlledStreamSink;
import com.quadatra.voicelive.sdk.util.DateFormatUtil;
import com.quadatra.voicelive.sdk.util.LogUtil;

public final class AudioMixer implements AudioStatusReceiver.HeadsetStateListener, ControlledStreamSink {
    // 播放
    AudioTrack audioTrack;
    StreamConfig config;

    UserAudioBuffer userBuffer = new UserAudioBuffer();

    /**
     * Written by setEnabled(); volatile so other threads see a change without locking.
     */
    volatile boolean loudspeaker;
    DebugFileWriter debugWriter;
    // 当前播放的状态：开始或停止
    boolean playing;

    /**
     * Incremented per debug file so successive sessions get distinct names, e.g. Context_Mix0_...
     * then Context_Mix1_....
     */
    private int mixFileIndex;
    private int bufferSize;
    private Thread playThread;
    private AudioStatusReceiver statusReceiver;
    /**
     * Refreshed by updateRoute() on start and on each headset broadcast.
     */
    boolean headsetPlugged;
    Consumer outputConsumer;

    public AudioMixer() {
        this.playing = false;
        this.statusReceiver = new AudioStatusReceiver();
        this.headsetPlugged = false;
        this.loudspeaker = true;
    }

    @Override
    public final void write(Object input) {
        // Input must be a short[] PCM frame; any other type throws ClassCastException.
        short[] samples = (short[]) input;
        userBuffer.write(samples);
    }

    public final void createTrack() {
        // Builds a track only when none exists, so repeat calls reuse it until releaseTrack()
        // nulls it.
        if (null == audioTrack) {
            // Track buffer is four times the platform minimum (shift left by 2): a 1280-byte
            // minimum gives 5120 bytes.
            this.bufferSize = AudioTrack.getMinBufferSize(
                    config.sampleRate,
                    config.channelConfig,
                    config.audioFormat) << 2;

            this.audioTrack = new AudioTrack(
                    config.streamType,
                    config.sampleRate,
                    config.channelConfig,
                    config.audioFormat,
                    this.bufferSize,
                    config.trackMode);
        }
    }

    @Override
    public final void start() {

        if (playing) {
            LogUtil.i(this.getClass().getCanonicalName() + " had start");
            return;

        }
        LogUtil.d("audio play music handler start");
        playing = true;

        if (debugWriter == null) {

            debugWriter = new DebugFileWriter("Context_Mix" + mixFileIndex + "_" +
                    DateFormatUtil.format(DateFormatUtil.compactDateTimePattern));

            mixFileIndex++;
            debugWriter.create();
            debugWriter.open();
        }

        // Drops frames left over from the previous session so playback starts from fresh data.
        userBuffer.clear();

        // The listener is set before registering, so the first broadcast already reaches
        // onHeadsetState().
        statusReceiver.setListener(this);
        statusReceiver.register(LoginSession.getInstance().getContext());

        playThread = new Thread(new PlaybackTask(this));
        playThread.setName("AudioPlayMusicThread");
        playThread.start();
    }

    @Override
    public final void stop() {
        LogUtil.d("Audio play  music  Handler stop");

        // Cleared before the join below so the playback thread can observe the stop.
        playing = false;
        statusReceiver.unregister();

        if (debugWriter != null) {
            debugWriter.close();

            debugWriter = null;
        }

        if (playThread != null) {
            try {
                // Blocks the caller until the playback thread ends; an interrupt only prints the
                // stack trace and returns.
                playThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Run by PlaybackTask when its loop ends; cleared so the next start() builds a new track.
     */
    static void releaseTrack(AudioMixer player) {
        player.audioTrack.flush();
        player.audioTrack.stop();
        player.audioTrack.release();
        player.audioTrack = null;
    }

    @Override
    public final boolean isRunning() {
        return playing;
    }

    final void updateRoute() {
        AudioManager am = (AudioManager) LoginSession.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);

        // With Bluetooth A2DP on, this switches to in-call mode and starts SCO; otherwise the mode
        // follows config.streamType: normal for STREAM_MUSIC, in-communication for anything else.
        if (am.isBluetoothA2dpOn()) {
            am.setMode(AudioManager.MODE_IN_CALL);
            am.setBluetoothScoOn(true);
            am.startBluetoothSco();
        } else {
            if (config.streamType == AudioManager.STREAM_MUSIC) {
                am.setMode(AudioManager.MODE_NORMAL);
            } else {
                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        }

        // 检查耳机是否已经插入
        if (am.isWiredHeadsetOn()) {

            LogUtil.i("耳机插拔状态： 插入");
            // Mirrors the wired headset state as of this call.
            headsetPlugged = true;

        } else {
            LogUtil.i("耳机插拔状态： 拔出");
            headsetPlugged = false;
        }
    }

    @Override
    public final void onHeadsetState(int status) {
        LogUtil.i("wired head set status : " + status);

        // 在插入和拔出耳机时，需要重新切换音频输出
        updateRoute();
    }

    @Override
    public final void setConfig(StreamConfig config) {
        this.config = config;
    }

    @Override
    public final void setCallback(Consumer callback) {
        this.outputConsumer = callback;
    }

    @Override
    public final void setEnabled(boolean loudspeaker) {
        // Stored even while Bluetooth A2DP is on; only the speakerphone switch is skipped then.
        this.loudspeaker = loudspeaker;

        AudioManager audioManager = (AudioManager)
                LoginSession.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        if (!audioManager.isBluetoothA2dpOn()) {
            audioManager.setSpeakerphoneOn(this.loudspeaker);
        }
    }
}
