package com.quadatra.voicelive.sdk.stream.audio;

import com.cloud.audio.Apm;
import com.quadatra.voicelive.sdk.stream.buffer.StreamConfig;
import com.quadatra.voicelive.sdk.stream.interfaces.AudioEngine;
import com.quadatra.voicelive.sdk.util.LogUtil;

import java.nio.ByteBuffer;

/**
 * Wraps one Apm instance for capture and render processing, coding and resampling. apm exists only
 * between destroy() and reset(); most methods return -1 or null outside that span.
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

    private int subDivisions;
    // 需要处理的声音数据量
    private int subFrames;

    private StreamConfig config;

    private int frameSamples;
    private int frameBytes;
    private int monoFrameSamples;
    private byte[] codecBuffer;

    private int encodedLength;
    private int[] sampleSizes;
    // audio 配置
    private int aecEnabled = StreamConfig.ON;
    private int nsEnabled = StreamConfig.OFF;
    private int vadEnabled = StreamConfig.OFF;
    private int agcEnabled = StreamConfig.ON;
    private int noiseLevel = 3;
    private int agcMode = 3;
    private int agcTargetLevel = 150;
    /**
     * Set by destroy() and cleared by reset(); gates every native call except release, seek and
     * process.
     */
    private boolean active = false;

    private int lastLevel = 0;
    private long lastTimestamp = -1;

    @Override
    public final int encode(long handle, Object input, Object swap) {
        int outputBytes = -1;

        byte[] bytes = (byte[]) input;
        short[] shorts = (short[]) swap;

        if (active) {
            switch (config.codec) {
                case 0:
                    outputBytes = apm.OpusDecodeRun(handle, bytes, shorts);
                    break;
                case 2:
                    // Allocated on every call; only output[0] is read.
                    int[] output = new int[3];
                    apm.AACDecoder_run(handle, bytes, bytes.length, 0, shorts, output);
                    outputBytes = output[0];
                    break;
            }

        }
        return outputBytes;
    }

    @Override
    public final void fill(long handle, Object input, ByteBuffer output) {
        short[] shorts = (short[]) input;
        if (!active || output == null) {
            return;
        }

        switch (config.codec) {
            case 0:
                encodedLength = apm.OpusEncodeRun(handle, shorts, codecBuffer);
                break;
            case 2:
                // sampleSizes is set by getHandle(), so getHandle() must run first for AAC; the
                // buffer is resized to the output size it reported.
                if (codecBuffer.length != sampleSizes[1]) {
                    codecBuffer = new byte[sampleSizes[1]];
                }
                encodedLength = apm.AACEncoder_run(handle, shorts, sampleSizes[0], codecBuffer, codecBuffer.length);
                break;
        }

        if (encodedLength > 0) {
            output.put(codecBuffer, 0, encodedLength);
        }

    }

    @Override
    public final void setParams(Object input) {
        short[] shorts = (short[]) input;
        if (active) {
            // With subFrames = 1 this runs once at position 0 over the whole frame.
            for (int ms = 0; ms < subFrames; ms++) {
                // 渲染
                int position = ms * shorts.length / subFrames;
                if (aecEnabled == StreamConfig.ON || nsEnabled == StreamConfig.ON) {
                    apm.ProcessRenderData(shorts, position);
                }
            }
        }
    }

    @Override
    public final Object convert(Object input) {
        short[] shorts = (short[]) input;

        if (active) {
            // Starting analog level; with AGC on, each subframe is given the level read back after
            // the previous one.
            int micLevel = 200;
            for (int ms = 0; ms < subFrames; ms++) {
                // 采集
                int position = ms * shorts.length / subFrames;

                if (agcEnabled == 1) {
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

        return shorts;
    }

    // 设置音频数据长度等相关属性
    @Override
    public final void setConfig(StreamConfig config) {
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
        this.frameBytes = channels * (bitsPerSample / 8);

        monoFrameSamples = this.sampleRate / this.framesPerSecond;

        codecBuffer = new byte[(frameBytes * monoFrameSamples) << 1];
    }


    @Override
    public final void destroy() {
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
    public final void reset() {
        // Closes and drops apm, so a later destroy() builds a fresh one from the current settings.
        synchronized (this) {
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
    public final long getHandle() {

        long videoHandler = -1;
        if (active) {
            switch (config.codec) {
                case 0:
                    videoHandler = apm.OpusEncodeCreat(sampleRate, channels);
                    apm.OpusEncodeInit(videoHandler, config.opusRate);
                    break;
                case 2:
                    sampleSizes = new int[2];
                    LogUtil.d("sampleSize AACEncoder_open");
                    videoHandler = apm.AACEncoder_open(config.aacSampleRate, channels, 20000, sampleSizes);
                    config.aacPcmEncodeLen = sampleSizes[0];
                    LogUtil.d("encHandle : " + videoHandler + " sampleSize[0] = " + sampleSizes[0]
                            + "  sampleSize[1] = " + sampleSizes[1]);
                    break;
            }
        }
        return videoHandler;
    }

    @Override
    public final long getSize() {
        long videoHandler = -1;
        if (active) {
            switch (config.codec) {
                // opus
                case 0:
                    videoHandler = apm.OpusDecodeCreat(sampleRate);
                    break;
                case 2:
                    videoHandler = apm.AACDecoder_open();
                    break;
            }
        }
        LogUtil.d("decHandle : " + videoHandler);
        return videoHandler;
    }

    @Override
    public final void release(long videoHandler) {
        LogUtil.d("closeCoderHandle : " + videoHandler);
        switch (config.codec) {
            case 0:
                apm.OpusEncodeClose(videoHandler);
                break;
            case 2:
                apm.AACEncoder_close(videoHandler);
                break;
        }
    }

    @Override
    public final void seek(long videoHandler) {
        LogUtil.d("closeDecoderHandle : " + videoHandler);
        switch (config.codec) {
            case 0:
                apm.OpusDecodeClose(videoHandler);
                break;
            case 2:
                apm.AACDecoder_close(videoHandler);
                break;
        }
    }

    /**
     * 创建重采样句柄
     *
     * @param input_samples  输入参数
     * @param output_samples 输出参数
     * @return 重采样句柄，未启动时 -1
     */
    @Override
    public final long create(int input_samples, int output_samples) {
        long resample = -1;
        if (active) {
            LogUtil.i("resampleInit");
            resample = apm.ResampleCreate(input_samples, output_samples);
        }
        return resample;
    }

    @Override
    public final void setHandle(long handle) {
        // -1 is what create() returns when inactive, so it never reaches native code.
        if (active && handle != -1) {
            LogUtil.i("resampleRelease");
            apm.ResampleClose(handle);
        }
    }

    @Override
    public final int process(long handle, short[] in, short[] out) {
        return apm.ResampleRun(handle, in, in.length, out);
    }

    @Override
    public final void mixFrames(short[] data1, short[] data2) {
        // Does nothing once reset() has dropped apm.
        if (apm != null) {
            apm.bw_run(data1, data2, data1.length);
        }
    }
}
