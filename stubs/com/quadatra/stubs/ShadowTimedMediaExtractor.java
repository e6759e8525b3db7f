/*
 * Stand-in for the two parts of the platform's MediaExtractor that Robolectric's ShadowMediaExtractor
 * leaves out: sample times and seeking. As an extractor does for a constant-bitrate track, a sample's
 * time is its byte offset over the track's KEY_BIT_RATE, and seekTo moves the read offset to a time.
 * Tracks are given as for ShadowMediaExtractor (addTrack); the last time sought to is kept for tests.
 */
package com.quadatra.stubs;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Times a sample by its byte offset over KEY_BIT_RATE; seekTo sets that offset from a time and,
 * unlike the platform, ignores mode.
 */
@Implements(MediaExtractor.class)
public class ShadowTimedMediaExtractor extends ShadowMediaExtractor {
    public static volatile long lastSeekUs;

    @Implementation
    protected long getSampleTime() {
        int track = getSampleTrackIndex();
        return track < 0 ? -1 : offsets()[track] * 8_000_000L / bitRate(track);
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        lastSeekUs = timeUs;
        int track = getSampleTrackIndex();
        offsets()[track] = (int) (timeUs * bitRate(track) / 8_000_000L);
    }

    private int[] offsets() {
        return ReflectionHelpers.getField(this, "trackSampleReadPositions");
    }

    private long bitRate(int track) {
        return getTrackFormat(track).getInteger(MediaFormat.KEY_BIT_RATE);
    }
}
