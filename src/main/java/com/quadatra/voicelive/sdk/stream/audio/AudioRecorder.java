/*
 * Records from the microphone on a separate thread run by CaptureTask. It also feeds far-end
 * samples to the engine's render path so the capture side can cancel echo. start() registers a
 * headset receiver and starts the thread. stop() clears running and joins the thread, so it blocks
 * until the AudioRecord and echo canceller are released. The fields are package-private because
 * CaptureTask reads and writes them directly.
 */
package com.quadatra.voicelive.sdk.stream.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;

import com.quadatra.voicelive.sdk.broadcast.AudioStatusReceiver;
import com.quadatra.voicelive.sdk.account.LoginSession;
import com.quadatra.voicelive.sdk.stream.buffer.StreamConfig;
import com.quadatra.voicelive.sdk.stream.effect.EchoCanceller;
import com.quadatra.voicelive.sdk.stream.interfaces.AudioEngine;
import com.quadatra.voicelive.sdk.stream.interfaces.Consumer;
import com.quadatra.voicelive.sdk.stream.interfaces.StreamSink;
import com.quadatra.voicelive.sdk.util.LogUtil;

public final class AudioRecorder implements AudioStatusReceiver.HeadsetStateListener, StreamSink<short[]> {
    private Thread recordThread;
    /**
     * Volatile because the capture loop on another thread polls it to decide when to stop.
     */
    volatile boolean running = false;
    AudioRecord audioRecord = null;
    /**
     * Follows the wired-headset state reported by AudioManager; when true, both echo processing
     * and render feeding are skipped.
     */
    boolean headsetPlugged = false;
    private AudioStatusReceiver headsetListener = new AudioStatusReceiver();
    AudioEngine processor;
    StreamConfig audioParams;
    Consumer sink;
    int frameBytes;
    int frameMillis;
    int frameSamples;
    short[] pcmBuffer;
    /**
     * Incremented each time a debug mix file is created, so successive recordings get distinct
     * file names.
     */
    int mixFileIndex;
    DebugFileWriter mixWriter;
    EchoCanceller echoCanceller;

    public AudioRecorder(AudioEngine processor) {
        this.processor = processor;
    }

    @Override
    public final void start() {
        // A second start() while running only logs; it does not start another thread.
        if (this.running) {
            LogUtil.i(this.getClass().getCanonicalName() + " had start");
        } else {
            this.running = true;
            this.headsetListener.setListener(this);
            this.headsetListener.register(LoginSession.getInstance().getContext());
            this.recordThread = new Thread(new CaptureTask(this));
            this.recordThread.start();
        }
    }

    @Override
    public final void stop() {
        this.running = false;
        LogUtil.d("Audio recorder Handler stop");
        this.headsetListener.unregister();
        if (this.recordThread != null) {
            try {
                // Waits for the capture loop to finish its current read and release its resources.
                this.recordThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        LogUtil.d("Audio recorder Handler stop finish ");
    }

    @Override
    public final boolean isRunning() {
        return this.running;
    }

    @Override
    public final void setConfig(StreamConfig config) {
        this.audioParams = config;
    }

    @Override
    public final void setCallback(Consumer callback) {
        this.sink = callback;
    }

    @Override
    public final void onHeadsetState(int state) {
        AudioManager audioManager = (AudioManager) LoginSession.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        LogUtil.i("耳机插拔状态：" + state);
        // The broadcast's state value is only logged; the plugged flag comes from AudioManager's
        // own check.
        if (audioManager.isWiredHeadsetOn()) {
            LogUtil.i("耳机插拔状态： " + "插入");
            this.headsetPlugged = true;
        } else {
            LogUtil.i("耳机插拔状态： " + "拔出");
            this.headsetPlugged = false;
        }

    }

    @Override
    public final void write(short[] samples) {
        // Far-end samples are sent to the engine as the echo reference only while recording
        // without a headset.
        if (!this.headsetPlugged && this.running) {
            this.processor.processRender(samples);
        }
    }
}
