/*
 * Pins down the arithmetic of AudioUtil and the hold-back and capacity rules of UserAudioBuffer
 * with small fixed inputs. Each expected value is a worked example of the rule under test. The
 * buffer tests rely on real sleeps, so they depend on timing.
 */
package com.quadatra.voicelive.sdk.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.quadatra.voicelive.sdk.stream.audio.AudioUtil;
import com.quadatra.voicelive.sdk.stream.buffer.UserAudioBuffer;

import org.junit.Test;

/**
 * The sample rules the push, pull and volume jobs rest on.
 */
public class AudioRulesTest {

    @Test
    public void volumeLevelFollowsThePeakInThousandsWithQuietSoundsAtOne() {
        // A peak of 250 gives level 0 and 251 gives 1. A peak of 8000 gives 5, and
        // Short.MIN_VALUE, whose magnitude 32768 does not fit in a short, still gives 9.
        assertEquals(0, AudioUtil.getVolumeLevel(new short[]{0, 250, -250}));
        assertEquals(1, AudioUtil.getVolumeLevel(new short[]{0, 251}));
        assertEquals(5, AudioUtil.getVolumeLevel(new short[]{-8000, 100}));
        assertEquals(9, AudioUtil.getVolumeLevel(new short[]{Short.MIN_VALUE}));
    }

    @Test
    public void samplesAreScaledAveragedToMonoAndReadLittleEndian() {
        short[] scaled = new short[2];
        AudioUtil.applyGain(new short[]{1000, -2000}, scaled, 0.5f);
        assertArrayEquals(new short[]{500, -1000}, scaled);

        short[] mono = new short[2];
        // Pairs are averaged: (100 + 300) / 2 = 200. The average of two Short.MIN_VALUE samples
        // must come back as Short.MIN_VALUE without wrapping.
        AudioUtil.toMono(new short[]{100, 300, Short.MIN_VALUE, Short.MIN_VALUE}, mono);
        assertArrayEquals(new short[]{200, Short.MIN_VALUE}, mono);

        short[] samples = new short[1];
        // Bytes 0x34 then 0x12 form the little-endian sample 0x1234. The odd trailing byte is left
        // over because the output holds one sample.
        AudioUtil.toShorts(new byte[]{0x34, 0x12, 0x7f}, samples);
        assertArrayEquals(new short[]{0x1234}, samples);
    }

    @Test
    public void aUserBufferHoldsFramesBackOnceWritesStopUntilTwentyGather() throws Exception {
        UserAudioBuffer buffer = new UserAudioBuffer();
        short[] first = new short[160];
        buffer.write(first);
        assertSame(first, buffer.read());

        buffer.write(new short[160]);
        // A single later frame is not released even after 250 ms. Once writes pause, reads return
        // null until twenty frames have gathered.
        Thread.sleep(250);
        assertNull(buffer.read());

        // Nineteen more frames bring the held ones to twenty, so one read succeeds after the wait
        // and the next one returns null.
        for (int i = 0; i < 19; i++) {
            buffer.write(new short[160]);
        }
        Thread.sleep(250);
        assertNotNull(buffer.read());
        assertNull(buffer.read());
    }

    @Test
    public void aUserBufferKeepsTheFirstHundredFramesAndTheLocalReadTakesEachOne() {
        UserAudioBuffer buffer = new UserAudioBuffer();
        // 150 writes go into a buffer that keeps only the first hundred. readLocal then returns
        // frames 0 through 99 in order, so the last one holds 99.
        for (int i = 0; i < 150; i++) {
            buffer.write(new short[]{(short) i});
        }
        int count = 0;
        short[] last = null;
        for (short[] frame = buffer.readLocal(); frame != null; frame = buffer.readLocal()) {
            last = frame;
            count++;
        }
        assertEquals(100, count);
        assertEquals(99, last[0]);
    }
}
