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
    // APM 处理标志
    public volatile int processFlags = 1;

    public volatile boolean forwardToConsumer = false;

    // 0: opus
    // 2: aac
    public volatile byte codec = 0;
    // opus config
    public int opusRate = 48000;

    /**
     * Overwritten with the encoder frame length when AudioSink opens an AAC encoder.
     */
    public volatile int frameLength = 1024;
    // aac config
    public volatile int aacSampleRate = 48000;
    public volatile int frameSize = 480;

}
