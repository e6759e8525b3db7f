package com.quadatra.voicelive.sdk.stream.buffer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public final class StreamConfig {

    /**
     * Flag values that AudioSink compares its processing switches against.
     */
    public static int ON = 1;
    public static int OFF = 0;

    // 采样率
    public int sampleRate = 16000;

    // CHANNEL_OUT_MONO:单声道
    public int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    public int bitsPerSample = 16;
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;


    // STREAM_MUSIC 外放音量
    public int streamType = AudioManager.STREAM_MUSIC;

    // MODE_STREAM : streaming data into the playback buffer by write()
    public int trackMode = AudioTrack.MODE_STREAM;

    public int channelCount = 1;
    public int bufferMs = 10;

    public int encodeChannels = 2;
    public int decodeBits = 16;

    /**
     * 160 samples at the 16000 Hz default is 10 ms per frame.
     */
    public volatile int captureFrame = 160;
    public int renderFrame = 160;
    public volatile int vadMode = 5;
    // 0: 普通模式; AudioMixer drops its output in mode 3 while the loudspeaker is off
    public volatile int mode = 0;
    // APM 处理标志
    public volatile int processFlags = 1;

    public volatile boolean forwardToConsumer = false;
    // 采集: AudioRecord buffer is this many times the platform minimum
    public int bufferFactor = 2;
    // 每秒帧数: 10 ms frames, 160 samples at 16000 Hz
    public int framesPerSecond = 100;
    // 软件回声消除 (AudioSink) on captured frames while no headset is plugged
    public volatile boolean echoCancelEnabled = true;
    // 1 while AudioPipeline has no local (music) frame to mix
    public volatile int silenceFlag = 0;
    // music is resampled in 20 ms chunks, twice frameSize once resampled
    public int frameDurationMs = 20;

    // 0: opus
    // 2: aac
    public volatile byte codec = 0;
    // 1: aac
    public volatile int codecType = 0;
    // 推流采样率及帧长 (VoiceParam); the rate is handed to the push when streamType is 2
    public volatile int sendSampleRate = 16000;
    public volatile int sendFrameSize = 160;
    // 上麦成功
    public volatile boolean micOpened = false;
    // encoded frames sent in one pushed packet
    public volatile int framesPerPacket = 1;
    // opus config
    public int opusRate = 48000;

    /**
     * Overwritten with the encoder frame length when AudioSink opens an AAC encoder.
     */
    public volatile int aacPcmEncodeLen = 1024;
    // aac config
    public volatile int aacSampleRate = 48000;
    // 10 ms at aacSampleRate, resampled from and to one frameSize frame
    public volatile int aacFrameSamples = 480;
    /**
     * Samples in one 10 ms frame at sampleRate, as captured, mixed and decoded.
     */
    public volatile int frameSize = 160;

}
