/*
 * Tests the media side of QuadaTraLive. Each test logs "u-a" in with Opus at 48 kHz, while
 * StreamPipelineTest feeds a tone as the microphone and records what is played back. A member
 * "u-b" joins on a second connection and takes the mic, which sends "u-a" the notice that makes
 * "u-b" pullable. The volume callback keeps the latest level per user. The waits rely on status
 * codes: 3 after a push opens, 4 after the push stops, 6 after a pull starts and 7 after playback
 * stops.
 */
package com.quadatra.voicelive.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.quadatra.stubs.RegisterServer;
import com.quadatra.voicelive.sdk.been.mic.MicActionResultReq;
import com.quadatra.voicelive.sdk.model.VoiceParam;
import com.quadatra.voicelive.sdk.stream.StreamPipelineTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Push, pull, volume, mic and route as an app calls them: "u-a" pushes its microphone (a 440 Hz
 * tone) to the URL that anchor "u-b"'s mic notice carries, so the pull the notice registers for
 * "u-b" plays it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreamPipelineTest.PlayedAudio.class)
public class LiveStreamTest {
    private final LiveRoom app = new LiveRoom();
    private final Map<String, Integer> volumes = new ConcurrentHashMap<>();
    private LiveRoom.Member anchor;

    @Before
    public void setUp() throws Exception {
        // The tone source is set up before init, so capture starts on the tone from its first
        // frame.
        StreamPipelineTest.feedTone();
        app.init(VoiceParam.create().setAudioEncodeFormat(VoiceParam.AUDIO_FORMAT_OPUS)
                .setSendSampleSizeInHz(VoiceParam.SAMPLE_SIZE_IN_HZ_48000).builder());
        app.login("u-a", "0");
        app.live.setVolumeCallback((userId, level) -> volumes.put(userId, level));
    }

    @After
    public void tearDown() {
        if (anchor != null) {
            anchor.close();
        }
        app.release();
    }

    private void push() {
        // The push goes to the URL the register server gives for "u-b", which is where the pull in
        // pull() reads from.
        app.live.initStream("u-a", "push", RegisterServer.rtmpUrl("u-b"));
        app.live.openStream("u-a", "push");
        LiveRoom.await(() -> app.statuses.contains(3));
    }

    /** "u-b" takes the mic; its notice registers its URL, which "u-a" pulls. */
    private void pull() {
        anchor = new LiveRoom.Member("u-b", 1);
        MicActionResultReq onMic = new MicActionResultReq();
        onMic.setRoomId("room-1");
        onMic.setUserId("u-b");
        onMic.setTargetId("u-b");
        // The member puts itself on the mic, so "u-a" receives message 0x29 with the URL to pull.
        onMic.setResType(0);
        anchor.send(onMic);
        LiveRoom.await(() -> app.message(0x29) != null);
        app.live.openStream("u-b", "pull");
        LiveRoom.await(() -> app.statuses.contains(6));
    }

    @Test
    public void pushSendsTheMicrophoneAndReportsItsVolumeUntilStopped() {
        push();
        LiveRoom.await(() -> volumes.containsKey("u-a"));
        app.live.stopPush();
        LiveRoom.await(() -> app.statuses.contains(4));
    }

    @Test
    public void pulledVoiceIsPlayedButOwnIdIsNeverPulled() {
        push();
        // "u-a" is also asked to pull its own id; the single status 6 at the end shows that only
        // the pull for "u-b" started.
        app.live.initStream("u-a", "pull", RegisterServer.rtmpUrl("u-b"));
        app.live.openStream("u-a", "pull");
        pull();
        assertTrue(app.live.isPlaying());
        // A peak above 4000 shows the tone went through push and pull to the speaker, not just
        // silence.
        LiveRoom.await(() -> StreamPipelineTest.playedPeak() > 4000 && volumes.containsKey("u-b"));
        app.live.stopPlay();
        LiveRoom.await(() -> app.statuses.contains(7));
        assertEquals(1, app.statuses.stream().filter(s -> s == 6).count());
    }

    @Test
    public void volumeIsClampedToZeroToOne() {
        // Values out of range are clamped: 1.5 is stored as 1 and -0.2 as 0.
        app.live.adjustVolume(0, 1.5f);
        assertEquals(1f, app.live.getVolume(0), 0);
        app.live.adjustVolume(1, -0.2f);
        assertEquals(0f, app.live.getVolume(1), 0);
    }

    @Test
    public void micOffKeepsTheVoiceFromThePull() throws Exception {
        push();
        pull();
        LiveRoom.await(() -> StreamPipelineTest.playedPeak() > 4000);
        app.live.setMicEnable(false);
        assertFalse(app.live.isMicEnable());
        // The 300 ms lets audio still on its way finish playing before the record is cleared; the
        // 500 ms after it must then stay at a peak of 0.
        Thread.sleep(300);
        StreamPipelineTest.played.clear();
        Thread.sleep(500);
        assertEquals(0, StreamPipelineTest.playedPeak());
    }

    @Test
    public void trumpetSwitchesTheSpeakerphoneAndReportsTheRoute() {
        List<Integer> routes = new CopyOnWriteArrayList<>();
        app.live.setAudioRouteCallback((state, extra) -> routes.add(state));
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        app.live.setTrumpetEnable(false);
        // Turning the trumpet off reports route state 1 and turns the speakerphone off; turning it
        // back on reports 0.
        LiveRoom.await(() -> routes.contains(1));
        assertFalse(app.live.isTrumpetEnable());
        assertFalse(audio.isSpeakerphoneOn());
        app.live.setTrumpetEnable(true);
        LiveRoom.await(() -> routes.contains(0));
        assertTrue(audio.isSpeakerphoneOn());
    }
}
