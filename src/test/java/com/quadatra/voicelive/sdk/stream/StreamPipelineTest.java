/*
 * Runs a full push and pull inside Robolectric. A shadowed AudioRecord feeds a 440 Hz sine,
 * StreamManager pushes it as "me" and pulls the same URL as "other", and a shadowed AudioTrack
 * records every played write in the static played list. The tests check frame size and pitch from
 * zero crossings, volume callbacks for both users, reported statuses and decoder counts on close.
 * MusicPlayerTest shares played and feedTone, so each test clears played before measuring. setUp
 * sets the login context before any stream starts, and tearDown releases the manager after each
 * test.
 */
package com.quadatra.voicelive.sdk.stream;

import static com.quadatra.voicelive.sdk.LiveRoom.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import com.quadatra.stubs.ShadowApm;
import com.quadatra.voicelive.sdk.account.LoginSession;
import com.quadatra.voicelive.sdk.model.VoiceParam;
import com.quadatra.voicelive.sdk.stream.audio.AacDecoder;
import com.quadatra.voicelive.sdk.stream.audio.AudioMixBuffers;
import com.quadatra.voicelive.sdk.stream.audio.AudioSink;
import com.quadatra.voicelive.sdk.stream.buffer.StreamConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Push and pull at the stream level: a 440 Hz tone fed to the microphone is pushed by "me", relayed
 * by the CvImSdk stand-in to "other"'s pull of the same URL, decoded, mixed and played.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreamPipelineTest.PlayedAudio.class)
public class StreamPipelineTest {
    /**
     * Push and pull use this same URL, so the pull receives what "me" pushes.
     */
    private static final String URL = "rtmp://127.0.0.1/live/me";
    /** Each write to an AudioTrack, as played. */
    public static final List<short[]> played = new CopyOnWriteArrayList<>();

    @Implements(AudioTrack.class)
    public static class PlayedAudio extends ShadowAudioTrack {
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // The range is copied so that later changes to the caller's array cannot alter what
            // was recorded. Returning size reports the whole write as played.
            played.add(Arrays.copyOfRange(data, offset, offset + size));
            return size;
        }
    }

    private final StreamManager streams = new StreamManager();
    private final List<String> statuses = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> volumes = new ConcurrentHashMap<>();

    @Before
    public void setUp() {
        LoginSession.getInstance().setContext(RuntimeEnvironment.getApplication());
        feedTone();
    }

    /** The microphone hears a 440 Hz tone, read in real time; nothing has been played yet. */
    public static void feedTone() {
        played.clear();
        // A one-element array lets the anonymous class advance the sample counter across reads,
        // which keeps the sine continuous from one buffer to the next.
        final long[] sample = {0};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                try {
                    // Sleeping size / 16 ms paces reads at real time: 16000 Hz is 16 samples per
                    // millisecond, so 160 samples sleep 10 ms.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    // The amplitude is 8000, and the played-peak wait asks for more than 4000,
                    // half of it, so some loss through the codec is allowed.
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample[0]++ / 16000));
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        streams.release();
    }

    /** "me" pushes with this codec, "other" pulls the same URL; waits for the tone to play. */
    private void pushAndPull(byte codec) {
        StreamConfig config = new StreamConfig();
        config.codec = codec;
        pushAndPull(config);
    }

    private void pushAndPull(StreamConfig config) {
        streams.setConfig(config);
        streams.init();
        // Each status is recorded as "type state userId", the form the asserts below look for.
        streams.setListener((type, state, userId) -> statuses.add(type + " " + state + " " + userId));
        streams.getAudioDataManager().setVolumeCallback((userId, level) -> volumes.put(userId, level));
        streams.initStream("me", "push", URL);
        streams.openStream("me", "push");
        streams.initStream("other", "pull", URL);
        streams.openStream("other", "pull");
        // Waits until the tone comes back louder than 4000 and both users have reported a volume,
        // which shows that the pull decoded and played what the push sent.
        await(() -> playedPeak() > 4000 && volumes.size() == 2);
        assertTrue(statuses.contains("push 2 me"));
        assertTrue(statuses.contains("pull 3 other"));
    }

    public static int playedPeak() {
        int peak = 0;
        for (short[] frame : played) {
            for (short sample : frame) {
                peak = Math.max(peak, Math.abs(sample));
            }
        }
        return peak;
    }

    /** Every played write is one 10 ms frame (160 samples at 16000 Hz) and the tone keeps its pitch. */
    private void assertFramesAndPitch() {
        int crossings = 0;
        int frames = 0;
        for (short[] frame : played) {
            assertEquals(160, frame.length);
            for (int i = 1; i < frame.length; i++) {
                crossings += (frame[i - 1] < 0) != (frame[i] < 0) ? 1 : 0;
            }
            frames++;
        }
        // A sine crosses zero twice per cycle. With 50 frames of 10 ms (0.5 s), a 440 Hz tone
        // gives about 440 crossings, and 440 / 2 / 0.5 = 440 Hz. Crossings between frames are not
        // counted, and the tolerance of 60 covers that.
        double hertz = crossings / 2.0 / (frames * 0.01);
        assertEquals(440, hertz, 60);
        assertTrue(volumes.get("me") > 0);
        assertTrue(volumes.get("other") > 0);
    }

    @Test
    public void opusToneIsPlayedBackThroughThePullInTenMillisecondFrames() {
        pushAndPull(VoiceParam.AUDIO_FORMAT_OPUS);
        // Clearing after the pipeline is running drops the start-up frames, so only steady
        // playback is measured.
        played.clear();
        await(() -> played.size() >= 50);
        assertFramesAndPitch();
    }

    @Test
    public void aacToneIsPlayedBackThroughThePullInTenMillisecondFrames() {
        pushAndPull(VoiceParam.AUDIO_FORMAT_AAC);
        played.clear();
        await(() -> played.size() >= 50);
        assertFramesAndPitch();
    }

    @Test
    public void opusFramesOfMoreThan127BytesArePlayed() {
        StreamConfig config = new StreamConfig();
        // 200 kbit/s: 250-byte frames every 10 ms
        config.opusRate = 200_000;
        pushAndPull(config);
        played.clear();
        await(() -> played.size() >= 50);
        assertFramesAndPitch();
    }

    @Test
    public void anAacDecoderOpenedBesideAnOpusPullLeavesItsFramesWhole() {
        pushAndPull(VoiceParam.AUDIO_FORMAT_OPUS);
        StreamConfig aac = new StreamConfig();
        aac.codec = VoiceParam.AUDIO_FORMAT_AAC;
        // A separate AAC sink and decoder are opened while the Opus pull plays. The frame and
        // pitch checks then show that the pull's 160-sample frames are left whole.
        AudioSink engine = new AudioSink();
        engine.setConfig(aac);
        engine.open();
        AacDecoder decoder = new AacDecoder(99, new AudioMixBuffers());
        decoder.setConfig(aac);
        decoder.setEngine(engine);
        decoder.open();
        played.clear();
        await(() -> played.size() >= 50);
        assertFramesAndPitch();
        decoder.close();
        engine.close();
    }

    @Test
    public void releaseEndsAPullWhoseUrlWasReleasedWhileOpen() throws Exception {
        pushAndPull(VoiceParam.AUDIO_FORMAT_OPUS);
        // The pull's URL is released while the pull is still open, and then release ends
        // everything. After a fresh init, only "me" should report a volume.
        streams.releaseStream("other", "pull");
        streams.release();
        volumes.clear();
        // "me" pushes again; nobody pulls
        streams.init();
        streams.initStream("me", "push", URL);
        streams.openStream("me", "push");
        await(() -> volumes.containsKey("me"));
        // The 300 ms gives any leftover pull time to report; the absence of an "other" volume
        // shows it ended.
        Thread.sleep(300);
        assertFalse(volumes.containsKey("other"));
    }

    @Test
    public void closingThePullDropsItsDecoderAndClosingThePushIsReported() {
        pushAndPull(VoiceParam.AUDIO_FORMAT_AAC);
        // ShadowApm counts open decoders; the AAC pull holds one, and closing the pull must bring
        // the count back to zero.
        assertEquals(1, ShadowApm.openDecoders());
        streams.closeStream("other", "pull");
        await(() -> statuses.contains("pull 4 other"));
        assertEquals(0, ShadowApm.openDecoders());
        streams.closeStream("me", "push");
        await(() -> statuses.contains("push 3 me"));
        // pushing is false once the push close has been reported.
        assertFalse(streams.pushing);
    }
}
