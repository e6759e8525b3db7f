/*
 * Adapts one native Apm instance to the AudioEngine interface. It provides echo, noise and gain
 * processing for played and captured frames, Opus or AAC encoding and decoding chosen by
 * config.codec, resampling and frame mixing. setConfig() derives the frame sizes and must run
 * before open(), which builds apm from the sample rate and the processing switches held in the
 * fields. Handles from createEncoder, createDecoder and createResampler belong to that apm and go
 * back through the matching close methods. Frames are short[] PCM, and encoded data is byte[] or
 * is appended to a ByteBuffer.
 */
package com.quadatra.voicelive.sdk.stream.audio;

import com.cloud.audio.Apm;
import com.quadatra.voicelive.sdk.model.VoiceParam;
import com.quadatra.voicelive.sdk.stream.buffer.StreamConfig;
import com.quadatra.voicelive.sdk.stream.interfaces.AudioEngine;
import com.quadatra.voicelive.sdk.util.LogUtil;

import java.nio.ByteBuffer;

/**
 * Wraps one Apm instance for capture and render processing, coding and resampling. apm exists only
 * between open() and close(); most methods return -1 or null outside that span.
 */
public final class AudioSink implements AudioEngine {
    private Apm apm;
    // 声道数(单声道)
    private int channels;
    // short
    private int bitsPerSample;
    // 8000, 16000
    private int sampleRate;
    // ms
    private int frameMs;
    // 一秒播放次数
    private int framesPerSecond;

    /**
     * Fixed at 10 by setConfig(). With frameMs also 10 it gives subFrames = 10 / 10 = 1, the
     * number of slices processRender() and processCapture() split each frame into, so a frame goes
     * through apm in a single call.
     */
    private int subDivisions;
    // 需要处理的声音数据量
    private int subFrames;

    private StreamConfig config;

    private int frameSamples;
    private int frameBytes;
    private int monoFrameSamples;
    /**
     * Scratch output for encode(). setConfig() sizes it at 640 bytes for 16000 Hz, and for AAC it
     * is regrown to the size the encoder reported.
     */
    private byte[] codecBuffer;

    /**
     * Bytes produced by the last encode call; only a positive value is copied out.
     */
    private int encodedLength;
    /**
     * Filled by the native AAC open in createEncoder(): [0] is the PCM sample count per encode and
     * [1] is the output buffer size.
     */
    private int[] sampleSizes;
    // audio 配置
    private int aecEnabled = StreamConfig.ON;
    /**
     * These switches, with aecEnabled above, are handed to the Apm constructor in open().
     * processRender() and processCapture() also read them to decide which native steps run, so a
     * change reaches apm itself only when the next apm is built.
     */
    private int nsEnabled = StreamConfig.OFF;
    private int vadEnabled = StreamConfig.OFF;
    private int agcEnabled = StreamConfig.ON;
    private int noiseLevel = 3;
    private int agcMode = 3;
    private int agcTargetLevel = 150;
    /**
     * Set by open() and cleared by close(); gates every native call except closeEncoder,
     * closeDecoder and resample.
     */
    private boolean active = false;

    private int lastLevel = 0;
    private long lastTimestamp = -1;

    @Override
    public final int decode(long handle, Object input, Object out) {
        // Stays -1 when apm is inactive or when the codec is neither Opus nor AAC.
        int outputBytes = -1;

        byte[] bytes = (byte[]) input;
        short[] shorts = (short[]) out;

        if (active) {
            switch (config.codec) {
                case VoiceParam.AUDIO_FORMAT_OPUS:
                    outputBytes = apm.OpusDecodeRun(handle, bytes, shorts);
                    break;
                case VoiceParam.AUDIO_FORMAT_AAC:
                    // AAC reports its result through an out array, and element 0 is taken as the
                    // decoded size.
                    int[] output = new int[3];
                    apm.AACDecoder_run(handle, bytes, bytes.length, 0, shorts, output);
                    outputBytes = output[0];
                    break;
            }

        }
        return outputBytes;
    }

    @Override
    public final void encode(long handle, Object input, ByteBuffer output) {
        short[] shorts = (short[]) input;
        // Nothing is written when apm is inactive or no buffer is supplied.
        if (!active || output == null) {
            return;
        }

        switch (config.codec) {
            case VoiceParam.AUDIO_FORMAT_OPUS:
                encodedLength = apm.OpusEncodeRun(handle, shorts, codecBuffer);
                break;
            case VoiceParam.AUDIO_FORMAT_AAC:
                // sampleSizes is set by createEncoder(), so it must run first for AAC; the
                // buffer is resized to the output size it reported.
                if (codecBuffer.length != sampleSizes[1]) {
                    codecBuffer = new byte[sampleSizes[1]];
                }
                encodedLength = apm.AACEncoder_run(handle, shorts, sampleSizes[0], codecBuffer, codecBuffer.length);
                break;
        }

        // Only a positive length is appended; output must have room for it, or put throws
        // BufferOverflowException.
        if (encodedLength > 0) {
            output.put(codecBuffer, 0, encodedLength);
        }

    }

    @Override
    public final void processRender(Object input) {
        short[] shorts = (short[]) input;
        if (active) {
            for (int ms = 0; ms < subFrames; ms++) {
                // 渲染
                int position = ms * shorts.length / subFrames;
                // Render data reaches apm only when AEC or NS is switched on.
                if (aecEnabled == StreamConfig.ON || nsEnabled == StreamConfig.ON) {
                    apm.ProcessRenderData(shorts, position);
                }
            }
        }
    }

    @Override
    public final Object processCapture(Object input) {
        short[] shorts = (short[]) input;

        if (active) {
            // The analog level restarts at 200 on each call. With AGC on, it is set before each
            // slice and read back after it, so the next slice starts from the level apm returned.
            int micLevel = 200;
            for (int ms = 0; ms < subFrames; ms++) {
                // 采集
                int position = ms * shorts.length / subFrames;

                if (agcEnabled == StreamConfig.ON) {
                    apm.AGCSetAnalogLevel(micLevel);
                }
                apm.ProcessCaptureData(shorts, position, StreamConfig.ON, config.processFlags);

                if (agcEnabled == StreamConfig.ON) {
                    micLevel = apm.AGCAnalogLevel();
                }
                if (vadEnabled == StreamConfig.ON) {
                    apm.VADActiveVoice();
                }
            }
        } else {
            // apm 没有启动，返回 null
            shorts = null;
        }

        // Returns the same array object that was passed in. Callers must handle the null returned
        // while inactive.
        return shorts;
    }

    // 设置音频数据长度等相关属性
    @Override
    public final void setConfig(StreamConfig config) {
        // Only sampleRate comes from config; the other values are fixed. At 16000 Hz:
        // framesPerSecond is 100, frameSamples and monoFrameSamples are 160, frameBytes is 2, and
        // codecBuffer is 2 * 160 * 2 = 640 bytes. At 8000 Hz these become 80 samples and 320
        // bytes.
        this.config = config;
        // init apm params
        // 用来计算apm 音频渲染参数，需要初始化之前设置
        channels = 1;
        bitsPerSample = Short.SIZE;

        // 16k 8k
        sampleRate = this.config.sampleRate;

        frameMs = 10;
        framesPerSecond = 1000 / frameMs;

        subDivisions = 10;

        this.subFrames = frameMs / subDivisions;
        this.frameSamples = channels * this.sampleRate / this.framesPerSecond;
        // Bytes per sample across all channels: 1 * (16 / 8) = 2.
        this.frameBytes = channels * (bitsPerSample / 8);

        monoFrameSamples = this.sampleRate / this.framesPerSecond;

        codecBuffer = new byte[(frameBytes * monoFrameSamples) << 1];
    }


    @Override
    public final void open() {
        // A second open() while active does nothing. apm is built only when none exists, and a
        // failure in the constructor is only logged.
        if (!active) {
            active = true;
            try {
                if (apm == null) {
                    apm = new Apm(sampleRate, aecEnabled, nsEnabled, vadEnabled, agcEnabled, noiseLevel
                            , agcMode, agcTargetLevel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void close() {
        // Closes and drops apm, so a later open() builds a fresh one from the current settings.
        synchronized (this) {
            // Inside the lock, so two concurrent close() calls cannot both close apm.
            if (active) {
                // switch to in-active
                active = false;

                if (apm != null) {
                    apm.close();
                }
                apm = null;

                LogUtil.i(" ApmCoderAndDecoder release");
            }
        }
    }

    /**
     * 创建编码器句柄
     *
     * @return 编码器句柄，失败 -1
     */
    @Override
    public final long createEncoder() {

        long handle = -1;
        if (active) {
            switch (config.codec) {
                case VoiceParam.AUDIO_FORMAT_OPUS:
                    // The Opus encoder is created at the capture sampleRate and channel count,
                    // then initialised with config.opusRate, which defaults to 48000.
                    handle = apm.OpusEncodeCreat(sampleRate, channels);
                    apm.OpusEncodeInit(handle, config.opusRate);
                    break;
                case VoiceParam.AUDIO_FORMAT_AAC:
                    sampleSizes = new int[2];
                    LogUtil.d("sampleSize AACEncoder_open");
                    // The native open fills sampleSizes, and [0] is copied into
                    // config.aacPcmEncodeLen for other readers of config.
                    handle = apm.AACEncoder_open(config.aacSampleRate, channels, 20000, sampleSizes);
                    config.aacPcmEncodeLen = sampleSizes[0];
                    LogUtil.d("encHandle : " + handle + " sampleSize[0] = " + sampleSizes[0]
                            + "  sampleSize[1] = " + sampleSizes[1]);
                    break;
            }
        }
        return handle;
    }

    @Override
    public final long createDecoder() {
        // Stays -1 when apm is inactive or when the codec matches neither case.
        long handle = -1;
        if (active) {
            switch (config.codec) {
                case VoiceParam.AUDIO_FORMAT_OPUS:
                    handle = apm.OpusDecodeCreat(sampleRate);
                    break;
                case VoiceParam.AUDIO_FORMAT_AAC:
                    handle = apm.AACDecoder_open();
                    break;
            }
        }
        LogUtil.d("decHandle : " + handle);
        return handle;
    }

    @Override
    public final void closeEncoder(long handle) {
        LogUtil.d("closeCoderHandle : " + handle);
        // apm must still be present here, so encoder handles are released before close() drops it.
        switch (config.codec) {
            case VoiceParam.AUDIO_FORMAT_OPUS:
                apm.OpusEncodeClose(handle);
                break;
            case VoiceParam.AUDIO_FORMAT_AAC:
                apm.AACEncoder_close(handle);
                break;
        }
    }

    @Override
    public final void closeDecoder(long handle) {
        LogUtil.d("closeDecoderHandle : " + handle);
        switch (config.codec) {
            case VoiceParam.AUDIO_FORMAT_OPUS:
                apm.OpusDecodeClose(handle);
                break;
            case VoiceParam.AUDIO_FORMAT_AAC:
                apm.AACDecoder_close(handle);
                break;
        }
    }

    /**
     * 创建重采样句柄
     *
     * @param inputRate  输入采样率
     * @param outputRate 输出采样率
     * @return 重采样句柄，未启动时 -1
     */
    @Override
    public final long createResampler(int inputRate, int outputRate) {
        long resample = -1;
        if (active) {
            LogUtil.i("resampleInit");
            // The handle converts samples from inputRate to outputRate; it is -1 when apm is
            // inactive.
            resample = apm.ResampleCreate(inputRate, outputRate);
        }
        return resample;
    }

    @Override
    public final void closeResampler(long handle) {
        // -1 is what createResampler() returns when inactive, so it never reaches native code.
        if (active && handle != -1) {
            LogUtil.i("resampleRelease");
            apm.ResampleClose(handle);
        }
    }

    @Override
    public final int resample(long handle, short[] in, short[] out) {
        // in.length is passed as the input sample count, and out must be large enough for the
        // converted samples, e.g. 480 samples at 48000 Hz become 160 at 16000 Hz.
        return apm.ResampleRun(handle, in, in.length, out);
    }

    @Override
    public final void mixFrames(short[] data1, short[] data2) {
        // Does nothing once close() has dropped apm.
        if (apm != null) {
            // The sample count passed to the native call is data1.length.
            apm.bw_run(data1, data2, data1.length);
        }
    }
}
