/*
 * Plays the frames returned by AudioMixBuffers.mix(). A PlaybackLoop thread pulls those frames and
 * writes them to an AudioTrack, so write() has nothing to do. Besides start and stop, the class
 * chooses the output route (Bluetooth SCO, speakerphone, earpiece or wired headset) when playback
 * starts and on every headset broadcast. It reports each choice to routeCallback on the main
 * thread through RouteTask. setConfig() must precede start(), because createTrack() and
 * updateRoute() read config.
 */
package com.quadatra.voicelive.sdk.stream.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.quadatra.voicelive.sdk.account.LoginSession;
import com.quadatra.voicelive.sdk.broadcast.AudioStatusReceiver;
import com.quadatra.voicelive.sdk.stream.buffer.StreamConfig;
import com.quadatra.voicelive.sdk.stream.interfaces.AudioRouteCallback;
import com.quadatra.voicelive.sdk.stream.interfaces.Consumer;
import com.quadatra.voicelive.sdk.stream.interfaces.ControlledStreamSink;
import com.quadatra.voicelive.sdk.util.DateFormatUtil;
import com.quadatra.voicelive.sdk.util.LogUtil;

public final class CaptureController implements AudioStatusReceiver.HeadsetStateListener,
        ControlledStreamSink {
    AudioTrack audioTrack;
    StreamConfig config;
    /**
     * Source of the frames PlaybackLoop plays; supplied by the constructor.
     */
    AudioMixBuffers mixBuffers;

    /**
     * Refreshed by updateRoute(); PlaybackLoop skips outputConsumer while this is true.
     */
    boolean headsetPlugged;

    private Thread playThread;

    /**
     * Volatile because setEnabled() can change it while PlaybackLoop reads it on the playback
     * thread.
     */
    volatile boolean loudspeaker;

    DebugFileWriter debugWriter;

    boolean playing;

    private int mixFileIndex;

    private int bufferSize;

    private AudioStatusReceiver headsetListener;

    /**
     * Bound to the main looper, so posted RouteTasks run on the main thread whichever thread
     * changed the route.
     */
    private Handler mainHandler;
    Consumer outputConsumer;

    AudioRouteCallback routeCallback;

    public CaptureController(AudioMixBuffers buffers) {
        this.playing = false;
        this.headsetListener = new AudioStatusReceiver();
        this.headsetPlugged = false;
        this.loudspeaker = true;
        mainHandler = new Handler(Looper.getMainLooper());
        this.mixBuffers = buffers;
    }

    public final void createTrack() {
        if (null == audioTrack) {
            // Four times the platform minimum buffer. PlaybackLoop calls this once per run and
            // nulls audioTrack when it ends.
            this.bufferSize = AudioTrack.getMinBufferSize(
                    config.sampleRate,
                    config.channelConfig,
                    config.audioFormat) << 2;

            this.audioTrack = new AudioTrack(
                    config.streamType,
                    config.sampleRate,
                    config.channelConfig,
                    config.audioFormat,
                    bufferSize,
                    config.trackMode);
        }
    }

    @Override
    public final void start() {

        if (playing) {
            LogUtil.i(this.getClass().getCanonicalName() + " had start");
            return;

        }
        LogUtil.d("audio play handler start");
        // PlaybackLoop keeps looping while this stays true.
        playing = true;

        // One new debug file per session, indexed by mixFileIndex; stop() closes it and nulls it.
        if (debugWriter == null) {

            debugWriter = new DebugFileWriter("Context_Mix" + mixFileIndex + "_" +
                    DateFormatUtil.format(DateFormatUtil.compactDateTimePattern));

            mixFileIndex++;
            debugWriter.create();
            debugWriter.open();
        }

        // The listener is set before registering, so the first broadcast already reaches
        // onHeadsetState().
        headsetListener.setListener(this);
        headsetListener.register(LoginSession.getInstance().getContext());

        playThread = new Thread(new PlaybackLoop(this));
        playThread.setName("AudioPlayThread");
        playThread.start();
    }

    @Override
    public final void stop() {
        LogUtil.d("Audio play Handler stop");

        // Cleared first so PlaybackLoop leaves its loop and releases the track; the join below
        // waits for that.
        playing = false;
        headsetListener.unregister();

        if (debugWriter != null) {
            debugWriter.close();

            debugWriter = null;
        }

        if (playThread != null) {
            try {
                // Joined last, so the caller blocks until the track has been flushed, stopped and
                // released.
                playThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean isRunning() {
        return playing;
    }


    final void updateRoute() {
        AudioManager am = (AudioManager) LoginSession.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);

        // Bluetooth A2DP takes precedence: it selects call mode with SCO and reports
        // ROUTE_BLUETOOTH, and the speakerphone and earpiece choices are skipped.
        if (am.isBluetoothA2dpOn()) {
            am.setMode(AudioManager.MODE_IN_CALL);
            am.setBluetoothScoOn(true);
            am.startBluetoothSco();

            // 蓝牙输出音频
            postRoute(AudioRouteCallback.ROUTE_BLUETOOTH, "cur bluetooth output audio");

        } else {
            // The mode follows the stream type: normal for STREAM_MUSIC, in-communication
            // otherwise.
            if (config.streamType == AudioManager.STREAM_MUSIC) {
                am.setMode(AudioManager.MODE_NORMAL);
            } else {
                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }

            // 输出外放音频
            if (loudspeaker) {
                // 未插耳机时切换至外放
                // Speakerphone stays off while a wired headset is in, even in loudspeaker mode.
                am.setSpeakerphoneOn(!am.isWiredHeadsetOn());

                // 更新音频数据输出到外放的
                postRoute(AudioRouteCallback.ROUTE_LOUD_SPEAKER, "cur loud speaker output audio");

            } else {
                // 输出到听筒
                postRoute(AudioRouteCallback.ROUTE_TELEPHONE_RECEIVER, "cur telephone receiver output audio");
            }
        }

        // 检查耳机是否已经插入
        if (am.isWiredHeadsetOn()) {

            LogUtil.i("耳机插拔状态： 插入");

            // This check also runs after the Bluetooth branch. A wired headset adds a second
            // ROUTE_HEADPHONE post after the speaker or earpiece one, so in loudspeaker mode with
            // a headset the callback gets loudspeaker first and then headphone.
            headsetPlugged = true;

            // 更新音频数据输出耳机输出
            postRoute(AudioRouteCallback.ROUTE_HEADPHONE, "cur headphone output audio");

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

    /**
     * Frames arrive through AudioMixBuffers instead, so input passed here is discarded.
     */
    @Override
    public final void write(Object input) {
        // no op
    }

    public final boolean isLoudspeaker() {
        return loudspeaker;
    }

    @Override
    public final void setEnabled(boolean loudspeaker) {
        // Unlike updateRoute(), this neither changes the audio mode nor posts ROUTE_HEADPHONE.
        this.loudspeaker = loudspeaker;

        AudioManager am = (AudioManager) LoginSession.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);

        if (am.isBluetoothA2dpOn()) {
            // 蓝牙输出音频
            postRoute(AudioRouteCallback.ROUTE_BLUETOOTH, "cur bluetooth output audio");

        } else {
            // 输出外放音频
            am.setSpeakerphoneOn(this.loudspeaker && !am.isWiredHeadsetOn());
            // The speakerphone goes on only in loudspeaker mode with no wired headset. With
            // loudspeaker true and a headset in, it stays off, yet ROUTE_LOUD_SPEAKER is still
            // posted.
            if (this.loudspeaker) {
                // 更新音频数据输出到外放的
                postRoute(AudioRouteCallback.ROUTE_LOUD_SPEAKER, "cur loud speaker output audio");

            } else {
                // 输出到听筒
                postRoute(AudioRouteCallback.ROUTE_TELEPHONE_RECEIVER, "cur telephone receiver output audio");
            }
        }
    }

    private void postRoute(int state, String description) {
        // Posting keeps the callback off the calling thread.
        mainHandler.post(new RouteTask(this, state, description));
    }

    public final void setRouteCallback(AudioRouteCallback callback) {
        // RouteTask reads this when it runs, so a callback set after a post still receives that
        // post.
        this.routeCallback = callback;
    }
}
