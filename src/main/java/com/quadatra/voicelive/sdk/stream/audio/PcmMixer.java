/*
 * Mixes several 16-bit PCM tracks into a buffer supplied by the caller and returns that buffer.
 */
package com.quadatra.voicelive.sdk.stream.audio;

import java.util.ArrayList;

public final class PcmMixer {
    // Sums the tracks sample by sample, clamped to the 16-bit range
    public static short[] mix(ArrayList<short[]> tracks, int length, short[] out) {
        // Every track and out must hold at least length samples. An empty track list yields
        // silence, and 30000 + 10000 gives 40000, which is clamped to 32767.
        for(int index = 0; index < length; ++index) {
            int sum = 0;

            for(int track = 0; track < tracks.size(); ++track) {
                short[] samples = tracks.get(track);
                sum += samples[index];
            }

            if (sum > Short.MAX_VALUE) {
                sum = Short.MAX_VALUE;
            }

            if (sum < Short.MIN_VALUE) {
                sum = Short.MIN_VALUE;
            }

            out[index] = (short)sum;
        }

        return out;
    }
}
