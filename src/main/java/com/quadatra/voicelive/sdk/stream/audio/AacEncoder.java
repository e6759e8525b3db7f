/*
 * Encodes 16 kHz PCM buffers into compressed packets and passes each packet to the sink as a byte
 * array, also writing it to a debug file. In AAC mode input is first resampled to aacSampleRate
 * and collected until aacPcmEncodeLen samples form one encoder frame; otherwise each input buffer
 * is encoded as it is. Encoded bytes collect in outBuffer, and a packet is emitted when frameCount
 * reaches framesPerPacket. setEngine and setConfig must come before open(), and write() ignores
 * input until open() has created the encoder.
 */
package com.quadatra.voicelive.sdk.stream.audio;

import com.quadatra.voicelive.sdk.model.VoiceParam;
import com.quadatra.voicelive.sdk.stream.buffer.StreamConfig;
import com.quadatra.voicelive.sdk.stream.interfaces.AudioEngine;
import com.quadatra.voicelive.sdk.stream.interfaces.Consumer;
import com.quadatra.voicelive.sdk.stream.interfaces.StreamController;
import com.quadatra.voicelive.sdk.util.DateFormatUtil;
import com.quadatra.voicelive.sdk.util.LogUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;

public final class AacEncoder implements StreamController<short[]> {
    private Consumer sink;
    private AudioEngine codec;
    private StreamConfig audioParams;
    private long encoderHandle = -1L;
    private long bufferHandle = -1L;
    private long resampleHandle = -1L;
    /**
     * Resampler output for one input buffer, sized to aacFrameSamples by open().
     */
    private short[] pcmChunk;
    /**
     * Holds resampled samples that do not yet fill a whole encoder frame; sized at four times
     * aacPcmEncodeLen.
     */
    private ShortBuffer pcmBuffer;
    private short[] frameBuffer;
    /**
     * Encoded bytes for the packet being built, up to 1024 bytes. It is allocated on the first
     * write after open() and dropped by close().
     */
    private volatile ByteBuffer outBuffer;
    private volatile int frameCount = 0;
    /**
     * Output arrays keyed by packet length. The sink receives the same array for every packet of
     * that length, so its contents change with later packets.
     */
    private Map<Integer, byte[]> byteCache = new HashMap<>();
    private DebugFileWriter fileWriter;

    @Override
    public final void write(short[] samples) {
        synchronized (this) {
            if (this.codec != null && this.sink != null && samples != null && this.encoderHandle != -1L) {
                if (this.outBuffer == null) {
                    this.outBuffer = ByteBuffer.allocate(1024);
                    this.frameCount = 0;
                }

                int count;
                if (this.audioParams.codec == VoiceParam.AUDIO_FORMAT_AAC) {
                    // The counter and outBuffer are reset on every AAC call. Each packet therefore
                    // holds one encoder frame, and a packet is emitted only when framesPerPacket
                    // is 1.
                    this.frameCount = 0;
                    ((Buffer) this.outBuffer).clear();
                    if (this.pcmBuffer == null) {
                        LogUtil.d("audioParam.aacPcmEncodeLen = " + this.audioParams.aacPcmEncodeLen);
                        this.pcmBuffer = ShortBuffer.allocate(this.audioParams.aacPcmEncodeLen << 2);
                    }

                    if (this.frameBuffer == null || this.frameBuffer.length != this.audioParams.aacPcmEncodeLen) {
                        this.frameBuffer = new short[this.audioParams.aacPcmEncodeLen];
                    }

                    // Resamples from 16 kHz to aacSampleRate; count is the number of samples the
                    // resampler produced.
                    count = this.codec.resample(this.resampleHandle, samples, this.pcmChunk);
                    this.pcmBuffer.put(this.pcmChunk, 0, count);
                    // Waits for a full encoder frame. For example, with aacPcmEncodeLen 1024 and
                    // 480 samples per call, the third call reaches 1440, encodes 1024 and keeps
                    // 416.
                    if (this.pcmBuffer.position() < this.audioParams.aacPcmEncodeLen) {
                        return;
                    }

                    ((Buffer) this.pcmBuffer).flip();
                    this.pcmBuffer.get(this.frameBuffer);
                    // Moves the unconsumed tail to the front of pcmBuffer so the next call appends
                    // after it.
                    ShortBuffer rest = this.pcmBuffer.slice();
                    ((Buffer) this.pcmBuffer).clear();
                    this.pcmBuffer.put(rest);
                    this.codec.encode(this.encoderHandle, this.frameBuffer, this.outBuffer);
                } else {
                    this.codec.encode(this.encoderHandle, samples, this.outBuffer);
                }

                ++this.frameCount;
                // When frameCount reaches framesPerPacket, everything collected since the last
                // flush is copied out as one packet. An empty buffer emits nothing but is still
                // reset.
                if (this.frameCount == this.audioParams.framesPerPacket) {
                    this.frameCount = 0;
                    ((Buffer) this.outBuffer).flip();
                    if (this.outBuffer.remaining() > 0) {
                        count = this.outBuffer.remaining();
                        byte[] cached = this.byteCache.get(count);
                        byte[] packet;
                        if (cached == null) {
                            packet = new byte[this.outBuffer.remaining()];
                            this.byteCache.put(count, packet);
                        } else {
                            packet = cached;
                        }

                        this.outBuffer.get(packet);
                        this.sink.accept(packet);
                        this.fileWriter.write(packet);
                    }

                    ((Buffer) this.outBuffer).clear();
                }
            }

        }
    }

    @Override
    public final void open() {
        LogUtil.d("开启编码器");
        // The encoder is created only if none exists; the AAC resampler, however, is created on
        // every open().
        this.frameCount = 0;
        if (this.encoderHandle == -1L) {
            this.encoderHandle = this.codec.createEncoder();
        }

        if (this.audioParams.codec == VoiceParam.AUDIO_FORMAT_AAC) {
            this.resampleHandle = this.codec.createResampler(16000, this.audioParams.aacSampleRate);
            this.pcmChunk = new short[this.audioParams.aacFrameSamples];
            if (this.pcmBuffer != null) {
                ((Buffer) this.pcmBuffer).clear();
            }
        }

        if (this.fileWriter == null) {
            this.fileWriter = new DebugFileWriter("Context_Code_AAC_" + DateFormatUtil.format(DateFormatUtil.compactDateTimePattern) + ".aac");
            ++this.frameCount;
            this.fileWriter.start();
        }

    }

    @Override
    public final void close() {
        // Holds the same lock as write(), so no encode can run while the native handles are being
        // released.
        synchronized (this) {
            LogUtil.d("关闭编码器");
            if (this.encoderHandle != -1L) {
                this.codec.closeEncoder(this.encoderHandle);
            }

            this.encoderHandle = -1L;
            if (this.bufferHandle != -1L) {
                this.codec.closeDecoder(this.bufferHandle);
            }

            this.bufferHandle = -1L;
            if (this.resampleHandle != -1L) {
                this.codec.closeResampler(this.resampleHandle);
            }

            this.resampleHandle = -1L;
            if (this.pcmBuffer != null) {
                ((Buffer) this.pcmBuffer).clear();
            }

            if (this.fileWriter != null) {
                this.fileWriter.close();
                this.fileWriter = null;
            }

            this.frameCount = 0;
            if (this.outBuffer != null) {
                ((Buffer) this.outBuffer).clear();
                this.outBuffer = null;
            }

        }
    }

    @Override
    public final void setCallback(Consumer callback) {
        this.sink = callback;
    }

    @Override
    public final void setEngine(AudioEngine engine) {
        this.codec = engine;
    }

    @Override
    public final void setConfig(StreamConfig config) {
        this.audioParams = config;
    }
}
