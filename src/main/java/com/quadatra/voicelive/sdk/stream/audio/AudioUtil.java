/*
 * Static PCM helpers: little-endian bytes to shorts, gain scaling, a coarse 0 to 9 loudness level,
 * and stereo-to-mono averaging.
 */
package com.quadatra.voicelive.sdk.stream.audio;

public final class AudioUtil {

    /**
     * The AMR file header bytes.
     */
    public static final byte[] MAGIC = new byte[]{'#', '!', 'A', 'M', 'R', '\n'};

    public static void toShorts(byte[] src, short[] dest) {
        int pos = 0;
        int count = src.length >> 1;
        for (int i = 0; i < count; i++) {
            // Little-endian: the low byte comes first and is masked, and the high byte keeps its
            // sign, so {0x34, 0x12} becomes 0x1234. An odd trailing byte is ignored, and dest must
            // hold src.length / 2 samples.
            dest[i] = (short) (src[pos + 1] << 8 | src[pos] & 0xff);
            pos += 2;
        }
    }

    public static void applyGain(short[] samples, short[] scales, float vol) {
        for (int i = 0; i < samples.length; ++i) {
            scales[i] = (short) (samples[i] * vol);
        }
    }

    private static final int[] LEVEL_TABLE = {0, 1, 2, 3, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 9, 9, 9
            , 9, 9, 9, 9, 9, 9, 9, 9};

    public static int getVolumeLevel(short[] samples) {
        int level = 0;

        for (int i = 0; i < samples.length; i++) {
            int a = Math.abs(samples[i]);
            if (a > level) {
                level = a;
            }
        }

        // Math.abs(-32768) is 32768, so the peak is clamped to 32767.
        level = level > Short.MAX_VALUE ? Short.MAX_VALUE : level;
        int peak = (short) level > 0 ? (short) level : 0;

        // peak / 1000 gives an index from 0 to 32 into LEVEL_TABLE. A peak of 4500 gives index 4
        // and level 4; a peak of 300 gives index 0 but is bumped to 1 because it exceeds 250.
        level = peak / 1000;

        level = level == 0 && peak > 250 ? 1 : level;

        return LEVEL_TABLE[level];
    }

    public static void toMono(short[] inputBuff, short[] outputBuff) {
        int sample;
        for (int i = 0; i < outputBuff.length; i++) {
            // inputBuff must hold twice outputBuff.length interleaved samples, and each output
            // sample is the average of one left/right pair.
            sample = (inputBuff[2 * i] + inputBuff[2 * i + 1]) / 2;
            if (sample > Short.MAX_VALUE) {
                sample = Short.MAX_VALUE;
            }
            if (sample < Short.MIN_VALUE) {
                sample = Short.MIN_VALUE;
            }
            outputBuff[i] = (short) sample;
        }
    }

}
