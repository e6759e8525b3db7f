/*
 * Decodes incoming compressed audio packets into 16 kHz PCM frames and passes each frame to the
 * sink Consumer. Callers must set the engine, config and callback first. open() then creates the
 * native decoder, plus a resampler from aacSampleRate to 16000 for the AAC format; until it runs,
 * write() does nothing. In AAC mode each packet is one frame: decoded samples (stereo folded to
 * mono) collect in pcmBuffer and are resampled in chunks of aacFrameSamples, and leftovers carry
 * over to the next packet. In the other mode a packet holds several length-prefixed frames, each
 * decoded straight into a pooled buffer. Every emitted frame is also copied into outBuffer, which
 * is sent as finalPacket once it is exactly full.
 */
package com.quadatra.voicelive.sdk.stream.audio;

import com.quadatra.voicelive.sdk.model.VoiceParam;
import com.quadatra.voicelive.sdk.stream.buffer.AudioPacket;
import com.quadatra.voicelive.sdk.stream.buffer.EncodedPacket;
import com.quadatra.voicelive.sdk.stream.buffer.StreamConfig;
import com.quadatra.voicelive.sdk.stream.interfaces.AudioEngine;
import com.quadatra.voicelive.sdk.stream.interfaces.Consumer;
import com.quadatra.voicelive.sdk.stream.interfaces.StreamController;
import com.quadatra.voicelive.sdk.util.DateFormatUtil;
import com.quadatra.voicelive.sdk.util.LogUtil;

import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * write() and close() both lock the instance. decoding is atomic so that clearing it lets a write
 * loop already in progress stop at its next frame check.
 */
public final class AacDecoder implements StreamController<AudioPacket> {
    private Consumer sink;
    private AudioEngine codec;
    private StreamConfig audioParams;
    private AtomicBoolean decoding;
    private DebugFileWriter fileWriter;
    /**
     * The pull context id, used in the debug file name and set on both outgoing packets.
     */
    private long sessionId;
    /**
     * Created once and only returned by getOutputPacket(); write() never fills it.
     */
    private AudioPacket outputPacket;
    /**
     * Reused for every emitted frame, so its fields are overwritten on the next frame after each
     * accept() call.
     */
    private EncodedPacket framePacket;
    private EncodedPacket finalPacket;
    /**
     * Collects copies of emitted frames. It is allocated on the first write() at five times
     * frameSize and flushed as finalPacket when its position reaches capacity.
     */
    private ShortBuffer outBuffer;
    /**
     * Read position within the current packet; every packet starts at headerLength.
     */
    private int readOffset;
    private int frameBytes;
    private short[] decodedPcm;
    private ShortBuffer pcmBuffer;
    /**
     * -1 means no native decoder exists; write() skips packets while it is -1.
     */
    private long decoderHandle;
    private long resampleHandle;
    private short[] monoPcm;
    /**
     * Holds one resampler input chunk of aacFrameSamples samples taken from pcmBuffer.
     */
    private short[] resampleInput;
    private AudioMixBuffers bufferPool;
    /**
     * Bytes skipped at the start of every packet; open() sets it to 0 for AAC and 7 otherwise.
     */
    private int headerLength = 7;
    /**
     * Frame arrays keyed by byte length, so a repeated length reuses the same array instead of
     * allocating one per packet.
     */
    private Map<Integer, byte[]> byteCache;

    public AacDecoder(long sessionId, AudioMixBuffers bufferPool) {
        this.decoderHandle = -1L;
        this.resampleHandle = -1L;
        this.decoding = new AtomicBoolean(false);
        this.outputPacket = new AudioPacket();
        this.framePacket = new EncodedPacket();
        this.finalPacket = new EncodedPacket();
        this.byteCache = new HashMap<>();
        this.sessionId = sessionId;
        this.bufferPool = bufferPool;
        // Decoded frames carry the pull context they came from, the key the mix buffers and the
        // volume callback use.
        this.framePacket.setContext(sessionId);
        this.finalPacket.setContext(sessionId);
    }

    @Override
    public final void open() {
        LogUtil.d("开启解码器");
        if (this.fileWriter == null) {
            // The debug writer is created only on the first open(), so later opens of the same
            // instance keep it.
            this.fileWriter = new DebugFileWriter("Context_16000_pcm_" + this.sessionId + "_" + DateFormatUtil.format(DateFormatUtil.compactDateTimePattern) + ".aac");
            this.fileWriter.start();
        }

        this.decoderHandle = this.codec.createDecoder();
        this.decoding.set(true);
        // AAC packets carry no header and must be resampled to 16 kHz. Samples left in pcmBuffer
        // from an earlier session are discarded.
        if (this.audioParams.codec == VoiceParam.AUDIO_FORMAT_AAC) {
            this.resampleHandle = this.codec.createResampler(this.audioParams.aacSampleRate, 16000);
            if (this.pcmBuffer != null) {
                ((Buffer) this.pcmBuffer).clear();
            }

            headerLength = 0;
        } else {
            headerLength = 7;
        }

    }

    @Override
    public final void close() {
        LogUtil.d("关闭解码器");
        // Cleared before taking the lock, so a write() looping inside the lock breaks out at its
        // next frame check and close() can proceed.
        this.decoding.set(false);
        if (this.fileWriter != null) {
            this.fileWriter.close();
        }

        synchronized (this) {
            if (this.decoderHandle != -1L) {
                this.codec.closeDecoder(this.decoderHandle);
            }

            this.decoderHandle = -1L;
            if (this.resampleHandle != -1L) {
                this.codec.closeResampler(this.resampleHandle);
            }

            this.resampleHandle = -1L;
        }
    }

    @Override
    public final void write(AudioPacket packet) {
        synchronized (this) {
            if (this.decoding.get()) {
                if (this.outBuffer == null) {
                    // The size is fixed by the config seen on the first write; for example,
                    // frameSize 320 gives 1600 samples.
                    this.outBuffer = ShortBuffer.allocate(this.audioParams.frameSize * 5);
                    ((Buffer) this.outBuffer).clear();
                }

                // A packet is dropped without logging if the decoder is not wired up, the packet
                // is null or empty, or open() has not created the decoder.
                if (this.codec != null && this.sink != null && packet != null && packet.getData().length > 0 && this.decoderHandle != -1L) {
                    byte[] data = packet.getData();
                    this.readOffset = headerLength;

                    try {
                        if (this.audioParams.codec == VoiceParam.AUDIO_FORMAT_AAC) {
                            do {
                                if (!this.decoding.get()) {
                                    break;
                                }

                                // In AAC mode everything after the header is a single frame.
                                // readOffset therefore advances by the packet's full remaining
                                // length and equals data.length after one pass, so the do-while
                                // runs once.
                                this.frameBytes = data.length - headerLength;
                                if (this.pcmBuffer == null) {
                                    LogUtil.d("audioParam.aacPcmEncodeLen = " + this.audioParams.aacPcmEncodeLen);
                                    // Twice aacPcmEncodeLen, so carried-over leftovers plus one
                                    // new mono frame fit before draining.
                                    this.pcmBuffer = ShortBuffer.allocate(this.audioParams.aacPcmEncodeLen << 1);
                                }

                                if (this.decodedPcm == null || this.decodedPcm.length != this.audioParams.aacPcmEncodeLen) {
                                    this.decodedPcm = new short[this.audioParams.aacPcmEncodeLen << 1];
                                }

                                if (this.resampleInput == null) {
                                    this.resampleInput = new short[this.audioParams.aacFrameSamples];
                                }

                                byte[] frame = this.byteCache.get(this.frameBytes);
                                if (frame == null) {
                                    frame = new byte[this.frameBytes];
                                    this.byteCache.put(this.frameBytes, frame);
                                }

                                System.arraycopy(data, this.readOffset, frame, 0, frame.length);
                                this.readOffset += frame.length;
                                // Zeroed so that a shorter decode leaves no samples from the
                                // previous frame.
                                Arrays.fill(this.decodedPcm, (short)0);
                                int pcmLen = this.codec.decode(this.decoderHandle, frame, this.decodedPcm);
                                // The decoder's count selects the path. With aacPcmEncodeLen 1024,
                                // a count of 1024 is mono and copied directly; 2048 is interleaved
                                // stereo and is folded to 1024 mono. Any other count logs an error
                                // and abandons this packet.
                                if (pcmLen != this.audioParams.aacPcmEncodeLen) {
                                    if (pcmLen != this.audioParams.aacPcmEncodeLen << 1) {
                                        LogUtil.e("aac decode error, pamLen : " + pcmLen);
                                        break;
                                    }

                                    if (this.monoPcm == null || this.monoPcm != null && this.monoPcm.length != this.decodedPcm.length / 2) {
                                        this.monoPcm = new short[this.decodedPcm.length / 2];
                                    }

                                    AudioUtil.toMono(this.decodedPcm, this.monoPcm);
                                    this.pcmBuffer.put(this.monoPcm);
                                } else {
                                    this.pcmBuffer.put(this.decodedPcm, 0, pcmLen);
                                }

                                ((Buffer) this.pcmBuffer).flip();

                                // Drains only whole resampler chunks. For example, with 1024 new
                                // samples and aacFrameSamples 480, two chunks use 960 samples and
                                // 64 stay behind for the next packet.
                                while(this.pcmBuffer.remaining() >= this.audioParams.aacFrameSamples) {
                                    short[] pcm = this.bufferPool.obtainBuffer();
                                    this.pcmBuffer.get(this.resampleInput);
                                    // Resamples one chunk into a buffer taken from the shared
                                    // pool, which becomes the emitted frame's data.
                                    this.codec.resample(this.resampleHandle, this.resampleInput, pcm);
                                    this.framePacket.setTimestamp(packet.getTimestamp());
                                    this.framePacket.setData(pcm);
                                    this.framePacket.setSendTime(System.currentTimeMillis());
                                    // Frames are copied into outBuffer only while it has room;
                                    // once it is full they still reach the sink but are not
                                    // collected.
                                    if (this.outBuffer.remaining() >= pcm.length) {
                                        this.outBuffer.put(pcm);
                                    }

                                    this.sink.accept(this.framePacket);
                                }

                                // Compacts pcmBuffer: the unread tail is sliced out, the buffer is
                                // reset, and the tail is copied to the front so the next decode
                                // appends after it.
                                ShortBuffer rest = this.pcmBuffer.slice();
                                ((Buffer) this.pcmBuffer).clear();
                                this.pcmBuffer.put(rest);
                            } while(this.readOffset != data.length);

                            // Flushes only when exactly full. finalPacket receives outBuffer's
                            // backing array itself, and the clear that follows makes the array get
                            // overwritten by later frames.
                            if (this.outBuffer.position() == this.outBuffer.capacity()) {
                                this.finalPacket.setTimestamp(packet.getTimestamp());
                                ((Buffer) this.outBuffer).flip();
                                this.finalPacket.setData(this.outBuffer.array());
                                this.finalPacket.setSendTime(System.currentTimeMillis());
                                this.sink.accept(this.finalPacket);
                                ((Buffer) this.outBuffer).clear();
                            }

                            return;
                        }

                        // Each frame starts with its own length byte
                        do {
                            if (!this.decoding.get()) {
                                break;
                            }

                            // The length byte is read unsigned (0..255) and counts itself, because
                            // the copy starts at readOffset and readOffset advances by that
                            // length.
                            this.frameBytes = data[this.readOffset] & 0xFF;
                            // A zero length, or one that runs past the packet end, stops this
                            // packet. Frames already emitted from it stay emitted.
                            if (this.frameBytes <= 0 || this.frameBytes > data.length - this.readOffset) {
                                LogUtil.e("aac decode error, frame length : " + this.frameBytes);
                                break;
                            }

                            byte[] frame = this.byteCache.get(this.frameBytes);
                            if (frame == null) {
                                frame = new byte[this.frameBytes];
                                this.byteCache.put(this.frameBytes, frame);
                            }

                            System.arraycopy(data, this.readOffset, frame, 0, frame.length);
                            this.readOffset += frame.length;
                            short[] pcm = this.bufferPool.obtainBuffer();
                            // The decode writes into the pooled buffer directly, and its returned
                            // sample count is not checked.
                            this.codec.decode(this.decoderHandle, frame, pcm);
                            this.framePacket.setTimestamp(packet.getTimestamp());
                            this.framePacket.setData(pcm);
                            this.framePacket.setSendTime(System.currentTimeMillis());
                            // Unlike the AAC path this put has no room check. If outBuffer is
                            // full, put throws, the catch below runs, and the rest of the packet
                            // is skipped.
                            this.outBuffer.put(pcm);
                            this.sink.accept(this.framePacket);
                        } while(this.readOffset != data.length);

                        if (this.outBuffer.position() == this.outBuffer.capacity()) {
                            this.finalPacket.setTimestamp(packet.getTimestamp());
                            ((Buffer) this.outBuffer).flip();
                            // The slice shares outBuffer's backing array, so array() returns the
                            // whole buffer, not a copy.
                            this.finalPacket.setData(this.outBuffer.slice().array());
                            this.finalPacket.setSendTime(System.currentTimeMillis());
                            this.sink.accept(this.finalPacket);
                            ((Buffer) this.outBuffer).clear();
                        }
                    } catch (Exception e) {
                        // Any failure discards collected output and leftover samples so the next
                        // packet starts from empty buffers. The decoder and resampler handles stay
                        // open.
                        e.printStackTrace();
                        LogUtil.e("解码线程异常：" + e);
                        if (this.outBuffer != null) {
                            ((Buffer) this.outBuffer).clear();
                        }

                        if (this.pcmBuffer != null) {
                            ((Buffer) this.pcmBuffer).clear();
                        }
                    }
                }

            }
        }
    }

    public final AudioPacket getOutputPacket() {
        return this.outputPacket;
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
