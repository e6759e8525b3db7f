/*
 * Ties capture, encoding, music mixing and pull decoding together for one StreamManager, and
 * reacts to the native SDK's push and pull status callbacks. init() registers a chain so captured
 * frames flow capture controller → EncodeFeeder → recorder → PreprocessCallback → pipeline →
 * ProcessFeeder → encoder → EncodedDataCallback → pushEncodedFrame. Each pull context gets its own
 * decoder, whose output goes to VolumeDispatcher. Music PCM enters through RecordDataCallback
 * while a push is open. setConfig must come before init(), and release() undoes the setup.
 */
package com.quadatra.voicelive.sdk.stream;

import com.quadatra.sdk.CvImSdk;
import com.quadatra.voicelive.sdk.constants.VoiceConstants;
import com.quadatra.voicelive.sdk.stream.buffer.AudioPacket;
import com.quadatra.voicelive.sdk.stream.buffer.AudioState;
import com.quadatra.voicelive.sdk.stream.buffer.StreamConfig;
import com.quadatra.voicelive.sdk.stream.audio.AacDecoder;
import com.quadatra.voicelive.sdk.stream.audio.AacEncoder;
import com.quadatra.voicelive.sdk.stream.audio.AudioMixBuffers;
import com.quadatra.voicelive.sdk.stream.audio.AudioMixer;
import com.quadatra.voicelive.sdk.stream.audio.AudioRecorder;
import com.quadatra.voicelive.sdk.stream.audio.AudioSink;
import com.quadatra.voicelive.sdk.stream.audio.CaptureController;
import com.quadatra.voicelive.sdk.stream.audio.NativeAudioProcessor;
import com.quadatra.voicelive.sdk.stream.audio.AudioPipeline;
import com.quadatra.voicelive.sdk.stream.interfaces.AudioEngine;
import com.quadatra.voicelive.sdk.stream.interfaces.ControlledStreamSink;
import com.quadatra.voicelive.sdk.stream.interfaces.StreamCallback;
import com.quadatra.voicelive.sdk.stream.interfaces.StreamController;
import com.quadatra.voicelive.sdk.stream.interfaces.VolumeCallback;
import com.quadatra.voicelive.sdk.stream.interfaces.Consumer;
import com.quadatra.voicelive.sdk.stream.interfaces.StreamSink;
import com.quadatra.voicelive.sdk.stream.music.AudioDataCallback;
import com.quadatra.voicelive.sdk.stream.music.MusicPlayer;
import com.quadatra.voicelive.sdk.stream.music.MusicPlayerImpl;
import com.quadatra.voicelive.sdk.stream.music.PlayStatusListener;
import com.quadatra.voicelive.sdk.util.LogUtil;

import java.nio.ShortBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Two flags gate the capture path at different stages. pushing follows init() and release() and
 * gates the final send and music input. pushActive follows push status events and gates feeding
 * the recorder and the send branch of preprocessing.
 */
public final class AudioDataManager implements StreamCallback {
    /**
     * The callbacks use it to read the push user id and to map pull contexts to user ids for
     * volume reports.
     */
    StreamManager streamManager;
    // 每个拉流的解码器映射
    private Map<Long, AacDecoder> pullDecoders = new ConcurrentHashMap<Long, AacDecoder>();
    // 音频配置信息
    StreamConfig config;
    // 拉流音频混合缓冲
    AudioMixBuffers router;
    // AAC编码处理器（将PCM编码为AAC）
    StreamController encoder;
    // 音频状态
    private AudioState audioState;
    // 音频引擎
    AudioEngine engine;
    // 音频采集控制器
    private CaptureController captureController;
    // 录音器
    StreamSink recorder;
    // 音乐播放控制器
    private MusicPlayer musicPlayer;
    // 音频重采样处理器（将PCM重采样到指定采样率）
    NativeAudioProcessor resampler;
    // 音频混合处理器
    private ControlledStreamSink mixer;
    // 采集音频混音（采集音频和伴奏音频混音）
    AudioPipeline sender;
    // 外部回调（通知推流/拉流状态）
    private StreamCallback streamCallback;
    // 控制是否发送编码数据
    boolean pushing = false;
    // 输入音量
    private volatile float inputGain = 0.25f;
    // 混音音量
    private volatile float mixGain = 0.3f;
    // 采集数据增益
    volatile float effectGain = 1f;
    // 采集音频是否发送
    volatile boolean sendEnabled = true;
    // 拉流数据处理及音量回调是否启用
    volatile boolean volumeReportEnabled = true;
    // 推流管道是否启动
    volatile boolean pushActive = false;
    // 拉流解码数据回调（混音或音量回调）
    private Consumer volumeHandler = new VolumeDispatcher(this);
    // 将采集控制器输出送入录音器
    private Consumer encodeFeeder = new EncodeFeeder(this);
    // PCM预处理回调（增益 + 音量 + 混音）
    private Consumer preprocessor = new PreprocessCallback(this);
    // AAC数据回调：推送 AAC 编码后的音频数据到外部
    private Consumer encodedSink = new EncodedDataCallback(this);
    // 混音输出送入编码器
    private Consumer processFeeder = new ProcessFeeder(this);
    // 存放音乐播放器输出的原始 PCM 数据
    ShortBuffer pcmBuffer = ShortBuffer.allocate(1024 * 160);
    // 存放重采样后的 PCM 数据
    ShortBuffer resampledBuffer = ShortBuffer.allocate(1024 * 160);

    /**
     * Attached to the music player only between push open and push close.
     */
    private AudioDataCallback musicDataCallback = new RecordDataCallback(this);

    private PlayStatusListener musicStatusListener = new MusicStatusListener(this);

    /**
     * RecordDataCallback allocates these on its first music frame from config.frameSize and then
     * reuses them, so they keep the size of the config in place at that first use.
     */
    short[] resampleOut;
    short[] frameBuffer;

    /**
     * Must be called before init(), which reads config.mode directly and passes the same object to
     * every component.
     */
    public final void setConfig(StreamConfig streamConfig) {
        this.config = streamConfig;
    }

    /**
     * Only constructs the components and wires the router and mixer into the pipeline and capture
     * controller; nothing is opened until init().
     */
    public AudioDataManager(StreamManager streamManager) {
        this.streamManager = streamManager;
        router = new AudioMixBuffers();
        encoder = new AacEncoder();
        audioState = new AudioState();
        engine = new AudioSink();
        captureController = new CaptureController(router);
        recorder = new AudioRecorder(engine);
        musicPlayer = new MusicPlayerImpl(this);
        resampler = new NativeAudioProcessor(engine);
        mixer = new AudioMixer();
        sender = new AudioPipeline(router, mixer);
    }

    /**
     * Gains are reset to their defaults first. Then the engine and encoder are opened, and every
     * component gets the config and its callback. Only after that is this object registered with
     * the SDK and capture started.
     */
    public final void init() {
        LogUtil.i(" audio data manager init start");
        inputGain = 0.25f;
        mixGain = 0.3f;
        effectGain = 1f;
        sender.setGain(0.25f);
        sender.setMixGain(0.3f);
        if (config.mode == 0) {
            mixGain = 0.3f;
            sender.setMixGain(0.3f);
        }

        sendEnabled = true;
        volumeReportEnabled = true;
        engine.setConfig(config);
        engine.open();
        encoder.setCallback(encodedSink);
        encoder.setEngine(engine);
        encoder.setConfig(config);
        encoder.open();
        router.setConfig(config);
        captureController.setCallback(encodeFeeder);
        captureController.setConfig(config);
        mixer.setConfig(config);
        recorder.setCallback(preprocessor);
        recorder.setConfig(config);
        musicPlayer.setListener(musicStatusListener);
        resampler.setConfig(config);
        sender.setOutputConsumer(processFeeder);
        sender.setConfig(config);
        CvImSdk.setStreamCallback(this);
        captureController.start();
        enableProcessing(true);
        // Set last, so encoded frames and music PCM are accepted only after all setup has run.
        pushing = true;
        LogUtil.i(" audio data manager init finish");
    }

    public final void release() {
        // Cleared first so pushEncodedFrame and RecordDataCallback stop passing data on while
        // components close.
        pushing = false;
        LogUtil.i(" audio data manager release start");
        CvImSdk.setStreamCallback(null);
        // Each pull user's decoder is closed and its slot in the mix router dropped before the map
        // is cleared.
        for (Map.Entry<Long, AacDecoder> entry : pullDecoders.entrySet()) {
            AacDecoder decoder = entry.getValue();
            decoder.close();
            router.removeUser(entry.getKey());
        }
        pullDecoders.clear();
        captureController.stop();
        recorder.stop();
        encoder.close();
        musicPlayer.stop();
        sender.clear();
        pcmBuffer.clear();
        resampledBuffer.clear();
        router.clear();
        mixer.stop();
        resampler.release();
        engine.close();
        LogUtil.i(" audio data manager release finish ");
    }

    /**
     * Open attaches music input, opens the encoder and starts the recorder, and close undoes all
     * three. Disconnect only stops mixing and clears the pipeline, leaving the recorder and
     * encoder as they were. Every status, known or not, is then forwarded to the external
     * callback.
     */
    @Override
    public final void onPush(int type, long context) {
        LogUtil.d("onPush_type=" + type + " context : " + context);
        switch (type) {
            case CvImSdk.STATUS_PUSH_DISCONNECT:
                LogUtil.i("推流断开，网络恢复需要重新开启");
                // With pushActive false, EncodeFeeder stops writing and PreprocessCallback hands
                // null to the pipeline.
                pushActive = false;
                sender.setMixing(false);
                sender.clear();
                break;
            case CvImSdk.STATUS_PUSH_OPEN:
                LogUtil.i("推流开启，开启录音器和编码器 ");
                musicPlayer.setAudioDataCallback(musicDataCallback);
                encoder.open();
                recorder.start();
                sender.setMixing(true);
                pushActive = true;
                break;
            case CvImSdk.STATUS_PUSH_CLOSE:
                LogUtil.i("推流关闭，关闭录音器和编码器 ");
                musicPlayer.setAudioDataCallback(null);
                recorder.stop();
                encoder.close();
                pushActive = false;
                sender.setMixing(false);
                sender.clear();
                break;

        }
        if (streamCallback != null) {
            streamCallback.onPush(type, context);
        }
    }

    /**
     * A context's decoder is created and opened on its first audio packet and reused afterwards.
     * Packets with null or empty data are logged and dropped, although the decoder is still
     * created. Pull open restarts capture, and pull close removes the user from the mix and closes
     * its decoder. Every type is forwarded.
     */
    @Override
    public final void onPullData(int type, byte[] data, int len, long timestamp, long context) {
        switch (type) {
            default:
                break;
            case CvImSdk.STATUS_PULL_Audio:// 拉流数据
                AacDecoder decoder;
                if (pullDecoders.get(context) == null) {
                    LogUtil.d("拉流创建解码器：" + context);
                    decoder = new AacDecoder(context, router);
                    decoder.setConfig(config);
                    decoder.setEngine(engine);
                    decoder.setCallback(volumeHandler);
                    pullDecoders.put(context, decoder);
                    decoder.open();
                    LogUtil.d("拉流创建解码器完成：" + context);
                } else {
                    decoder = pullDecoders.get(context);
                }

                if (data != null && data.length > 0) {
                    // The packet object comes from the decoder itself and is tagged with the
                    // context before being written back to it.
                    AudioPacket packet = decoder.getOutputPacket();
                    packet.setContext(context);
                    packet.setData(data);
                    decoder.write(packet);
                } else {
                    LogUtil.i("data  null");
                }
                break;
            case CvImSdk.STATUS_PULL_DISCONNECT:
                LogUtil.i("Pull type : " + type + " 拉流连接断开 : " + context + "  网络恢复需要重新开启");
                break;
            case CvImSdk.STATUS_PULL_OPEN:
                LogUtil.i("Pull type : " + type + " 拉流打开: " + context);
                captureController.start();
                break;

            case CvImSdk.STATUS_PULL_CLOSE:
                LogUtil.i("Pull type : " + type + " 拉流关闭: " + context);
                router.removeUser(context);
                AacDecoder decoder2 = pullDecoders.remove(context);
                // Null when no audio packet ever arrived for this context, since decoders are
                // created only on first audio data.
                if (decoder2 != null)
                    decoder2.close();
                break;
        }
        if (streamCallback != null) {
            streamCallback.onPullData(type, data, len, timestamp, context);
        }
    }

    public final void clearBuffers() {
        pcmBuffer.clear();
        resampledBuffer.clear();
        sender.clear();
    }

    public final void setStreamCallback(StreamCallback callback) {
        this.streamCallback = callback;
    }

    public final MusicPlayer getMusicPlayer() {
        return musicPlayer;
    }

    /**
     * PLAY_MUSIC sets the pipeline gain, SEND_MUSIC its mix gain, and SPEEK_SEND the per-frame
     * gain applied by PreprocessCallback; other types are ignored.
     */
    public final void setGain(int type, float gain) {
        switch (type) {
            case VoiceConstants.VOLUME_TYPE_PLAY_MUSIC:
                inputGain = gain;
                sender.setGain(gain);
                break;
            case VoiceConstants.VOLUME_TYPE_SEND_MUSIC:
                mixGain = gain;
                sender.setMixGain(mixGain);
                break;
            case VoiceConstants.VOLUME_TYPE_SPEEK_SEND:
                effectGain = gain;
                break;
        }
    }

    /**
     * Unknown types fall back to the PLAY_MUSIC gain.
     */
    public final float getGain(int type) {
        switch (type) {
            case VoiceConstants.VOLUME_TYPE_PLAY_MUSIC:
                return inputGain;
            case VoiceConstants.VOLUME_TYPE_SEND_MUSIC:
                return mixGain;
            case VoiceConstants.VOLUME_TYPE_SPEEK_SEND:
                return effectGain;
            default:
                return inputGain;
        }
    }

    public final boolean isSendEnabled() {
        return sendEnabled;
    }

    /**
     * When false, PreprocessCallback still applies gain but passes null to the pipeline and skips
     * volume reporting.
     */
    public final void setSendEnabled(boolean sendEnabled) {
        this.sendEnabled = sendEnabled;
    }

    public final boolean isCapturing() {
        return captureController.isRunning();
    }

    public final void enableProcessing(boolean enable) {
        captureController.setEnabled(enable);
        mixer.setEnabled(enable);
    }

    public final void setVolumeCallback(VolumeCallback callback) {
        // Read for each recorded frame and each unmixed decoded pull packet; null turns those
        // volume reports off.
        volumeCallback = callback;
    }

    VolumeCallback volumeCallback;

    public final CaptureController getCaptureController() {
        return captureController;
    }

    /**
     * Only clears pushActive; the recorder and encoder are left running until a push close status
     * arrives.
     */
    public final void stopPushing() {
        pushActive = false;
    }

    // 推送编码后的 AAC 数据
    static void pushEncodedFrame(AudioDataManager audioManager, byte[] frame) {
        // The cast keeps the low 32 bits of the millisecond clock, so the timestamp wraps.
        if (audioManager.pushing) {
            CvImSdk.CvAvMgrPushInputAAC(frame, frame.length,
                    (int) System.currentTimeMillis());
        }

    }

}
