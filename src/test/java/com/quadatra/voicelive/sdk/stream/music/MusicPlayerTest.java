/*
 * Drives MusicPlayer over a fake AAC track registered with ShadowMediaExtractor and a
 * ShadowMediaCodec decoder that copies its input to its output, so the decoded PCM is the track's
 * own bytes. decoded counts input buffers that held data, statuses and direct record the two
 * listeners, and progress records each progress callback. Timing, pausing, seeking and stopping
 * are therefore checked by counts. Played audio is gathered through StreamPipelineTest's
 * AudioTrack shadow. The last test joins a live push and pull to show the music is mixed into the
 * pushed stream once the microphone send is off.
 */
package com.quadatra.voicelive.sdk.stream.music;

import static com.quadatra.voicelive.sdk.LiveRoom.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;

import com.quadatra.stubs.ShadowTimedMediaExtractor;
import com.quadatra.voicelive.sdk.account.LoginSession;
import com.quadatra.voicelive.sdk.stream.StreamManager;
import com.quadatra.voicelive.sdk.stream.StreamPipelineTest;
import com.quadatra.voicelive.sdk.stream.buffer.StreamConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/** The music player an app gets, on AAC tracks and a decoder such as the host has. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTimedMediaExtractor.class, StreamPipelineTest.PlayedAudio.class})
public class MusicPlayerTest {
    private static final String SONG = "/sdcard/Music/song.m4a";

    // Counts decoder calls with non-empty input, one per 640-byte read, so a one-second track of
    // 32000 bytes gives 50.
    private final AtomicInteger decoded = new AtomicInteger();
    /** Statuses on the main thread (setStatusListener), and from the direct listener (setListener). */
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private final List<Integer> direct = new CopyOnWriteArrayList<>();
    private final List<long[]> progress = new CopyOnWriteArrayList<>();
    private MusicPlayer player;

    /** A track of this many bytes at this bit rate; the decoder passes its bytes on as PCM. */
    private static void addTrack(String path, byte[] data, int bitRate) {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x12, 0x10}));
        // The duration in microseconds comes from bytes and bit rate: 32000 bytes * 8 / 256000
        // bit/s = 1 s, or 1000000 µs.
        format.setLong(MediaFormat.KEY_DURATION, data.length * 8_000_000L / bitRate);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, data);
    }

    @Before
    public void setUp() {
        // one second, read 20 ms (640 bytes) at a time
        addTrack(SONG, new byte[32_000], 256_000);
        // Input and output buffers of 640 bytes match one 20 ms read, and the lambda passes input
        // through unchanged.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(640, 640, (in, out) -> {
            if (in.hasRemaining()) {
                decoded.incrementAndGet();
            }
            // Empty input still goes through put but is not counted, so only buffers carrying
            // track data add to decoded.
            out.put(in);
        }));
        StreamPipelineTest.played.clear();
        // the object QuadaTraLive.getMusicPlayer() returns, fresh for each test
        player = new StreamManager().getMusicPlayer();
        player.setStatusListener((p, status, extra) -> statuses.add(status));
        player.setPlayProgressCallback((p, total, current, left) -> progress.add(new long[]{total, current, left}));
        player.setDataSource(SONG);
    }

    @Test
    public void playsTheTrackOnItsOwnAudioTrackToItsEnd() throws Exception {
        player.start();
        await(() -> !player.isPlay());
        // The main-thread listener hears exactly 0 and then 1, and the decoder runs once per
        // 640-byte read.
        assertEquals(Arrays.asList(0, 1), statuses);
        assertEquals(50, decoded.get());
        // the 32000 bytes of stereo, played as 8000 mono samples
        assertEquals(8000, StreamPipelineTest.played.stream().mapToInt(frame -> frame.length).sum());
        // There are 51 reports. The last one gives 980000 µs played and 20000 µs left of the
        // 1000000, and the getters return the same values after the end.
        assertEquals(51, progress.size());
        assertArrayEquals(new long[]{1_000_000, 980_000, 20_000}, progress.get(50));
        assertEquals(1_000_000, player.getDuration());
        assertEquals(980_000, player.getPlayedDuration());
        assertEquals(20_000, player.getRemainDuration());
    }

    @Test
    public void pauseHoldsTheDecodingUntilResume() throws Exception {
        // the direct listener, which AudioDataManager.init takes for itself once the streams are up
        player.setListener((p, status, extra) -> direct.add(status));
        player.pause();
        player.start();
        // Paused before start, the player decodes one buffer and then holds. The sleep and the
        // main-looper idle give it time to run ahead if it would.
        await(() -> decoded.get() == 1);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, decoded.get());
        assertTrue(player.isPause());
        // the stereo track is downmixed, so it plays on a mono AudioTrack
        assertEquals(1, ((MusicPlayerImpl) player).audioTrack.getChannelCount());
        // The last progress report during the pause still shows nothing played and the full second
        // left.
        assertArrayEquals(new long[]{1_000_000, 0, 1_000_000}, progress.get(progress.size() - 1));
        player.resume();
        await(() -> !player.isPlay());
        assertEquals(50, decoded.get());
        // Over pause, start and resume, the direct listener hears exactly 4, 0 and 5.
        assertEquals(Arrays.asList(4, 0, 5), direct);
    }

    @Test
    public void seekToClampsToTheTrack() throws Exception {
        player.pause();
        player.start();
        await(() -> decoded.get() == 1);
        // A seek far past the end is clamped to the 1000000 µs duration, so after resume nothing
        // beyond the first buffer is decoded.
        player.seekTo(Long.MAX_VALUE);
        player.resume();
        await(() -> !player.isPlay());
        assertEquals(1_000_000, ShadowTimedMediaExtractor.lastSeekUs);
        assertEquals(1, decoded.get());

        // A negative seek is clamped to 0, and a fresh start decodes the whole track again: 50
        // more buffers, 51 in all.
        player.seekTo(-1);
        player.start();
        await(() -> !player.isPlay());
        assertEquals(0, ShadowTimedMediaExtractor.lastSeekUs);
        assertEquals(51, decoded.get());
    }

    @Test
    public void resumeWakesItsOwnPlayerWhileAnotherStaysPaused() throws Exception {
        // Each player pauses after one decode. Resuming and finishing the second must leave the
        // first still playing, though paused, so the first is stopped at the end.
        player.pause();
        player.start();
        await(() -> decoded.get() == 1);
        Thread.sleep(100);
        MusicPlayer second = new StreamManager().getMusicPlayer();
        second.setDataSource(SONG);
        second.pause();
        second.start();
        await(() -> decoded.get() == 2);
        Thread.sleep(100);
        second.resume();
        await(() -> !second.isPlay());
        assertTrue(player.isPlay());
        player.stop();
    }

    @Test
    public void seekToTheStartIsApplied() throws Exception {
        player.pause();
        player.start();
        await(() -> decoded.get() == 1);
        // Setting -1 means a dropped seek to 0 would leave -1 behind and fail the check.
        ShadowTimedMediaExtractor.lastSeekUs = -1;
        player.seekTo(0);
        player.resume();
        await(() -> !player.isPlay());
        assertEquals(0, ShadowTimedMediaExtractor.lastSeekUs);
        assertEquals(51, decoded.get());
    }

    @Test
    public void stopEndsThePlaybackAndTellsTheDirectListener() throws Exception {
        player.setListener((p, status, extra) -> direct.add(status));
        player.pause();
        player.start();
        await(() -> decoded.get() == 1);
        player.stop();
        assertFalse(player.isPlay());
        // stop wakes the thread (5) and reports the finish itself; the main-thread listener hears none
        assertEquals(Arrays.asList(4, 0, 5, 1), direct);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the start status reached the main-thread listener; the finish went to the direct
        // one.
        assertEquals(Arrays.asList(0), statuses);
    }

    @Test
    public void fileThatCannotBeOpenedGivesError() throws Exception {
        // No track is registered for this path, so opening fails, and the main-thread listener
        // hears 0, then 3, then 1.
        player.setDataSource("/sdcard/Music/missing.m4a");
        player.start();
        await(() -> !player.isPlay());
        assertEquals(Arrays.asList(0, 3, 1), statuses);
    }

    @Test
    public void whilePushingTheMusicIsMixedIntoThePulledStream() throws Exception {
        // two seconds of a 1 kHz tone at 44100 Hz
        ByteBuffer tone = ByteBuffer.allocate(352_800).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; tone.hasRemaining(); i++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 1000 * i / 44100));
            // The same sample goes to both channels, so the downmix to mono keeps the tone.
            tone.putShort(sample).putShort(sample);
        }
        // 1411200 bit/s is 44100 Hz * 16 bits * 2 channels, so the 352800 bytes last two seconds.
        addTrack("/sdcard/Music/tone.m4a", tone.array(), 1_411_200);
        LoginSession.getInstance().setContext(RuntimeEnvironment.getApplication());
        StreamPipelineTest.feedTone();
        StreamManager streams = new StreamManager();
        try {
            streams.setConfig(new StreamConfig());
            streams.init();
            Map<String, Integer> volumes = new ConcurrentHashMap<>();
            streams.getAudioDataManager().setVolumeCallback((userId, level) -> volumes.put(userId, level));
            streams.initStream("me", "push", "rtmp://127.0.0.1/live/me");
            streams.openStream("me", "push");
            streams.initStream("other", "pull", "rtmp://127.0.0.1/live/me");
            streams.openStream("other", "pull");
            await(() -> volumes.containsKey("other"));
            // with the microphone off nothing more is pushed, until the music plays
            streams.getAudioDataManager().setSendEnabled(false);
            Thread.sleep(300);
            volumes.clear();
            Thread.sleep(300);
            assertFalse(volumes.containsKey("other"));
            MusicPlayer music = streams.getMusicPlayer();
            music.setDataSource("/sdcard/Music/tone.m4a");
            music.start();
            // A non-zero volume on the pull shows that the music alone is now being pushed.
            await(() -> volumes.getOrDefault("other", 0) > 0);
        } finally {
            // release runs even if an await fails.
            streams.release();
        }
    }
}
