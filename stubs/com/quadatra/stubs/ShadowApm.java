/*
 * Stand-in for libquadatra, the native audio library behind com.cloud.audio.Apm (echo cancelling,
 * gain control, codecs, resampler). A Robolectric shadow of Apm's natives; the library itself is
 * never loaded. Processing passes the audio through unchanged (the natives left unshadowed here,
 * such as ProcessData, do nothing), the analog gain level stays where it is set, the resampler
 * interpolates linearly, and Opus is encoded and decoded for real by Concentus, each frame led by
 * its own length byte (length byte included). AAC has no Java encoder here: its stand-in codes
 * 1024-sample frames as 8-bit mu-law, and the decoder reads them back after the 7-byte ADTS header.
 */
package com.quadatra.stubs;

import com.cloud.audio.Apm;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = Apm.class, isInAndroidSdk = false)
public class ShadowApm {
    private static final int AAC_FRAME_SAMPLES = 1024;
    private static final int ADTS_HEADER = 7;
    /** The largest opus frame whose length, with its length byte, fits the unsigned length byte. */
    private static final int OPUS_MAX_BYTES = 254;

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Object> handles = new ConcurrentHashMap<>();
    private static final Set<Long> decoders = ConcurrentHashMap.newKeySet();

    private int analogLevel;

    /** Replaces System.loadLibrary("quadatra"). */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Resetter
    public static void reset() {
        handles.clear();
        decoders.clear();
    }

    /** Decoders (opus and AAC) not yet closed. */
    public static int openDecoders() {
        return decoders.size();
    }

    @Implementation
    protected int CreateApmInstance(int sampleRate) {
        // No instance is made; any positive rate returns 1 and anything else 0.
        return sampleRate > 0 ? 1 : 0;
    }

    @Implementation
    protected int agc_set_analog_level(int level) {
        if (level < 0 || level > 255) {
            return -1;
        }
        analogLevel = level;
        return 1;
    }

    @Implementation
    protected int agc_analog_level() {
        return analogLevel;
    }

    /** Band filter: passes len samples through. */
    @Implementation
    protected void bw_run(short[] in, short[] out, int len) {
        System.arraycopy(in, 0, out, 0, len);
    }

    @Implementation
    protected long opus_encode_create(int sampleHz, int channels) {
        try {
            return register(new Codec(new OpusEncoder(sampleHz, channels, OpusApplication.OPUS_APPLICATION_VOIP),
                    channels));
        } catch (OpusException e) {
            return -1;
        }
    }

    @Implementation
    protected void opus_encode_init(long encoder, int bitrate) {
        ((OpusEncoder) ((Codec) handles.get(encoder)).opus).setBitrate(bitrate);
    }

    @Implementation
    protected int opus_encode_run(long encoder, short[] in, byte[] out) {
        Codec codec = (Codec) handles.get(encoder);
        try {
            int bytes = ((OpusEncoder) codec.opus).encode(in, 0, in.length / codec.channels, out, 1,
                    Math.min(out.length - 1, OPUS_MAX_BYTES));
            out[0] = (byte) (bytes + 1);
            return bytes + 1;
        } catch (OpusException e) {
            return -1;
        }
    }

    @Implementation
    protected void opus_encode_close(long encoder) {
        handles.remove(encoder);
    }

    @Implementation
    protected long opus_decode_create(int sampleHz) {
        try {
            // Decoders are always mono here, whatever channel count the stream was encoded with.
            long handle = register(new Codec(new OpusDecoder(sampleHz, 1), 1));
            decoders.add(handle);
            return handle;
        } catch (OpusException e) {
            return -1;
        }
    }

    @Implementation
    protected int opus_decode_run(long decoder, byte[] in, short[] out) {
        try {
            return ((OpusDecoder) ((Codec) handles.get(decoder)).opus).decode(in, 1, in.length - 1, out, 0, out.length,
                    false);
        } catch (OpusException e) {
            return -1;
        }
    }

    @Implementation
    protected void opus_decode_close(long decoder) {
        handles.remove(decoder);
        decoders.remove(decoder);
    }

    @Implementation
    protected long audio_resampler_init(int inRate, int outRate) {
        return register(new int[]{inRate, outRate});
    }

    @Implementation
    protected void audio_resampler_close(long handle) {
        handles.remove(handle);
    }

    /** Linear interpolation; returns the samples written to outBuf. */
    @Implementation
    protected int audio_resampler_run(long handle, short[] inBuf, int inLen, short[] outBuf) {
        int[] rates = (int[]) handles.get(handle);
        int count = (int) Math.min(outBuf.length, (long) inLen * rates[1] / rates[0]);
        for (int i = 0; i < count; i++) {
            double position = (double) i * rates[0] / rates[1];
            int index = (int) position;
            double fraction = position - index;
            int next = Math.min(index + 1, inLen - 1);
            outBuf[i] = (short) Math.round(inBuf[index] * (1 - fraction) + inBuf[next] * fraction);
        }
        return count;
    }

    /** param_out: samples per frame and channel, the largest frame in bytes. */
    @Implementation
    protected long AACEncoder_open(int sampleHz, int channels, int bitrate, int[] paramOut) {
        if (channels < 1 || channels > 2) {
            return -1;
        }
        // sampleHz and bitrate are not used; the channel count alone sets the sizes, so 2 channels
        // give 1024 samples per channel and a 2048-byte frame.
        paramOut[0] = AAC_FRAME_SAMPLES;
        paramOut[1] = AAC_FRAME_SAMPLES * channels;
        return register(new Codec(null, channels));
    }

    /** Codes one frame; returns its bytes, or -1 when the frame or the room for it is short. */
    @Implementation
    protected int AACEncoder_run(long handle, short[] pcm, int encodeTime, byte[] out, int outLen) {
        int samples = AAC_FRAME_SAMPLES * ((Codec) handles.get(handle)).channels;
        if (pcm.length < samples || Math.min(outLen, out.length) < samples) {
            return -1;
        }
        // encodeTime is ignored and no header is written: each sample becomes one mu-law byte, so
        // the result is the sample count.
        for (int i = 0; i < samples; i++) {
            out[i] = linearToUlaw(pcm[i]);
        }
        return samples;
    }

    @Implementation
    protected void AACEncoder_close(long handle) {
        handles.remove(handle);
    }

    @Implementation
    protected long AACDecoder_open() {
        long handle = register(new Codec(null, 1));
        decoders.add(handle);
        return handle;
    }

    /** Decodes the ADTS frame at offset; param_out[0] is the samples written, 0 on a bad frame. */
    @Implementation
    protected int AACDecoder_run(long handle, byte[] adts, int totalLen, int offset, short[] out, int[] paramOut) {
        paramOut[0] = 0;
        if (totalLen - offset < ADTS_HEADER || (adts[offset] & 0xFF) != 0xFF || (adts[offset + 1] & 0xF0) != 0xF0) {
            return -1;
        }
        int frameLength = ((adts[offset + 3] & 0x03) << 11) | ((adts[offset + 4] & 0xFF) << 3)
                | ((adts[offset + 5] & 0xE0) >> 5);
        // A frame of length 1031 gives 1031 - 7 = 1024 samples, fewer when the buffer ends early
        // or out is shorter.
        int samples = Math.min(Math.min(frameLength, totalLen - offset) - ADTS_HEADER, out.length);
        for (int i = 0; i < samples; i++) {
            out[i] = ulawToLinear(adts[offset + ADTS_HEADER + i]);
        }
        paramOut[0] = samples;
        return frameLength;
    }

    @Implementation
    protected void AACDecoder_close(long handle) {
        handles.remove(handle);
        decoders.remove(handle);
    }

    private static long register(Object codec) {
        long handle = nextHandle.getAndIncrement();
        handles.put(handle, codec);
        return handle;
    }

    private static byte linearToUlaw(short pcm) {
        int sign = (pcm >> 8) & 0x80;
        int magnitude = Math.min(sign != 0 ? -pcm : pcm, 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (magnitude >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    private static short ulawToLinear(byte code) {
        int u = ~code & 0xFF;
        int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
        return (short) ((u & 0x80) != 0 ? 0x84 - t : t - 0x84);
    }

    /** One codec handle: the Concentus coder for opus (none for the AAC stand-in), its channels. */
    private static final class Codec {
        final Object opus;
        final int channels;

        Codec(Object opus, int channels) {
            this.opus = opus;
            this.channels = channels;
        }
    }
}
