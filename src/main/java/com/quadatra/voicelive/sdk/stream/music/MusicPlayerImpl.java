/*
 * Plays an audio file by demuxing it with MediaExtractor, decoding with MediaCodec and writing PCM
 * to a mono AudioTrack; when an AudioDataCallback is set, it hands the samples to that callback
 * instead. start() spawns a MusicThread, which fills this object's package-private fields and runs
 * decodeLoop() until end of stream or stop(). Other threads steer the loop through shared fields:
 * playing ends it, paused with pauseLock suspends it, and seekTargetUs with lastSeekUs requests a
 * jump. Progress and statusListener events go to the main looper through mainHandler, while
 * listener is called on whichever thread raises the event.
 */
package com.quadatra.voicelive.sdk.stream.music;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import com.quadatra.voicelive.sdk.constants.VoiceConstants;
import com.quadatra.voicelive.sdk.stream.AudioDataManager;
import com.quadatra.voicelive.sdk.stream.audio.AudioUtil;
import com.quadatra.voicelive.sdk.util.LogUtil;

import java.nio.ByteBuffer;

public final class MusicPlayerImpl implements MusicPlayer {

    private AudioDataManager audioDataManager;

    /**
     * Stays -1 until MusicThread reads the track's rate, and createAudioTrack() makes no track
     * while it is -1.
     */
    int sampleRate = -1;
    AudioTrack audioTrack;
    /**
     * Volatile, because stop() clears it from another thread to end the loop; MusicThread also
     * clears it when it finishes.
     */
    volatile boolean playing = false;
    /**
     * Read by the decode loop once per pass. resume() clears it and notifies pauseLock.
     */
    private boolean paused = false;
    private final Object pauseLock = new Object();
    private Thread playThread;

    String sourcePath;

    PlayStatusListener statusListener;
    PlayStatusListener listener;

    MediaCodec decoder;
    MediaExtractor extractor;

    /**
     * Fetched once per decode loop. outputBuffers is refreshed on INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private MediaCodec.BufferInfo bufferInfo;

    Handler mainHandler = new Handler(Looper.getMainLooper());

    private AudioDataCallback audioDataCallback;

    PlayProgressCallback progressCallback;
    /**
     * Values are in microseconds. playedUs and remainUs are updated by the decode loop from the
     * extractor's sample time.
     */
    long durationUs = 0;
    long playedUs = 0;
    long remainUs = 0;
    /**
     * seekTo() stores a target and clears lastSeekUs, so the decode loop applies every request,
     * also one to the position last applied.
     */
    private long seekTargetUs = 0;
    private long lastSeekUs = 0;

    private int bufferSize;

    int channelConfig = AudioFormat.CHANNEL_OUT_MONO;

    /**
     * Reused across output buffers and reallocated only when the decoded size changes.
     */
    private short[] pcmShorts;

    private byte[] pcmBytes;

    private short[] stereoBuffer;

    public MusicPlayerImpl(AudioDataManager audioDataManager) {
        this.audioDataManager = audioDataManager;
    }

    @Override
    public final void setDataSource(String path) {
        sourcePath = path;
    }

    /**
     * A call while playing only logs. Each start creates a new thread, so the player can start
     * again once the previous thread has cleared playing.
     */
    @Override
    public final void start() {

        if (playing) {
            LogUtil.i(sourcePath + " : is play");
        } else {
            playing = true;
            playThread = new Thread(new MusicThread(this));
            playThread.setName("Music thread");
            playThread.start();
        }
    }

    /**
     * Needs a started decoder and an extractor with a track selected, both set up by MusicThread.
     * It releases both when the loop ends, so it runs once per start.
     */
    public final void decodeLoop() {

        inputBuffers = decoder.getInputBuffers();
        outputBuffers = decoder.getOutputBuffers();
        bufferInfo = new MediaCodec.BufferInfo();

        mainHandler.post(new ProgressTask(this));

        while (playing) {

            // After the extractor jumps, the decoder's pending frames, buffered session data and
            // queued track audio are dropped, so audio from before the seek is not heard. The track
            // drops its queue only while paused.
            if (lastSeekUs != seekTargetUs) {
                lastSeekUs = seekTargetUs;
                LogUtil.d("seek to :" + seekTargetUs);
                extractor.seekTo(seekTargetUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                decoder.flush();
                audioDataManager.clearBuffers();
                if (audioTrack != null) {
                    audioTrack.pause();
                    audioTrack.flush();
                    audioTrack.play();
                }
            }


            // Waits at most 1000 microseconds for an input buffer, so the loop keeps polling
            // output, seek and pause instead of blocking.
            int inputIndex = decoder.dequeueInputBuffer(1000);

            if (inputIndex >= 0) {

                ByteBuffer inputBuffer = inputBuffers[inputIndex];
                int readBytes = extractor.readSampleData(inputBuffer, 0);

                // A negative read means no samples are left. An empty buffer flagged END_OF_STREAM
                // makes the decoder drain, and the loop ends when that flag comes out.
                if (readBytes < 0) {
                    LogUtil.i("InputBuffer" + " BUFFER_FLAG_END_OF_STREAM");
                    decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {

                    long sampleTime = extractor.getSampleTime();
                    decoder.queueInputBuffer(inputIndex, 0, readBytes, sampleTime, 0);
                    // Progress follows the sample time fed to the decoder, which runs ahead of
                    // what the track has played. Example: a duration of 180000000 and a sample
                    // time of 60000000 give a remainUs of 120000000.
                    playedUs = sampleTime;
                    remainUs = durationUs - playedUs;
                    mainHandler.post(new ProgressNotifier(this));
                    extractor.advance();
                }
            }

            // Output is drained on every pass, also while the codec holds every input buffer.
            int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 1000);

            switch (outputIndex) {
                // These INFO codes carry no samples; the pass just goes on to the end-of-stream
                // and pause checks.
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    LogUtil.i("New format " + decoder.getOutputFormat());
                    break;

                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;

                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    LogUtil.i("INFO_OUTPUT_BUFFERS_CHANGED");
                    outputBuffers = decoder.getOutputBuffers();
                    break;

                default:
                    ByteBuffer outputBuffer = outputBuffers[outputIndex];

                    if (pcmBytes == null || pcmBytes.length != bufferInfo.size) {
                        pcmBytes = new byte[bufferInfo.size];
                    }

                    outputBuffer.get(pcmBytes);
                    outputBuffer.clear();

                    MediaFormat outputFormat = decoder.getOutputFormat();

                    // Two bytes make one 16-bit sample; for example, a 4096-byte buffer yields
                    // 2048 shorts.
                    if (pcmShorts == null || pcmShorts.length != pcmBytes.length / 2) {
                        pcmShorts = new short[pcmBytes.length / 2];
                    }
                    AudioUtil.toShorts(pcmBytes, pcmShorts);

                    // With a data callback, samples go to it at the decoder's own rate and channel
                    // count, and the AudioTrack receives nothing.
                    if (audioDataCallback != null) {
                        audioDataCallback.onAudioData(pcmShorts, outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                                outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                    } else {

                        // Stereo is downmixed into a half-length buffer to match the mono track;
                        // for example, 2048 interleaved samples become 1024.
                        if (outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 2) {

                            if (stereoBuffer == null) {
                                stereoBuffer = new short[pcmShorts.length / 2];
                            } else {
                                if (stereoBuffer != null && stereoBuffer.length != pcmShorts.length / 2) {
                                    stereoBuffer = new short[pcmShorts.length / 2];
                                }
                            }

                            AudioUtil.toMono(pcmShorts, stereoBuffer);
                            pcmShorts = stereoBuffer;
                        }

                        if (audioTrack != null) {
                            // The music volume gain is read for each buffer, so a volume change
                            // takes effect on the next write.
                            AudioUtil.applyGain(pcmShorts, pcmShorts, audioDataManager.getGain(VoiceConstants.VOLUME_TYPE_PLAY_MUSIC));
                            audioTrack.write(pcmShorts, 0, pcmShorts.length);
                        }
                    }
                    // Returned to the codec without rendering, because the samples were already
                    // copied out.
                    decoder.releaseOutputBuffer(outputIndex, false);
                    break;

            }

            // Ends the loop once the decoder emits the end-of-stream flag, after that buffer has
            // been handled.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                LogUtil.i("OutputBuffer" + " BUFFER_FLAG_END_OF_STREAM");
                break;
            }

            // Pause is checked once per iteration, under the lock that resume() notifies on, so a
            // resume() between the check and the wait is not missed.
            synchronized (pauseLock) {
                if (paused) {
                    try {
                        LogUtil.i("pause play music");
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        // Releases and nulls the decoder and extractor here; MusicThread releases the AudioTrack.
        LogUtil.i("release music decoder");
        decoder.stop();
        decoder.release();
        decoder = null;
        extractor.release();
        extractor = null;

    }

    /**
     * Builds a streaming 16-bit track on the voice call stream with twice the platform minimum
     * buffer size, and starts it at once so writes play as they arrive. Does nothing if a track
     * exists or the rate is unknown.
     */
    public final void createAudioTrack() {
        if (audioTrack == null) {
            if (sampleRate != -1) {
                bufferSize = 2 * AudioTrack.getMinBufferSize(sampleRate,
                        channelConfig, AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate,
                        channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                        AudioTrack.MODE_STREAM);

                audioTrack.play();
            }
        }
    }

    /**
     * Clears playing, then calls resume() so a paused loop wakes and sees the flag, then joins the
     * music thread. listener therefore gets STATUS_PLAY_RESUME before STATUS_FINISH, and the
     * caller blocks until the thread's cleanup is done.
     */
    @Override
    public final void stop() {

        LogUtil.d("music play stop");
        playing = false;
        resume();

        if (playThread != null) {
            try {
                playThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (listener != null) {
            listener.onStatus(this, PlayStatusListener.STATUS_FINISH, sourcePath + " : music play finish");
        }
    }

    @Override
    public final boolean isPlay() {
        return playing;
    }

    @Override
    public final boolean isPause() {
        return paused;
    }

    /**
     * Only sets the flag; the loop stops at its next check, after the buffer in hand has been
     * written.
     */
    @Override
    public final void pause() {
        this.paused = true;
        if (listener != null) {
            listener.onStatus(this, PlayStatusListener.STATUS_PLAY_PAUSE, "pause play music");
        }
    }

    /**
     * The flag is cleared before the notify, so the woken loop does not wait again.
     */
    @Override
    public final void resume() {
        this.paused = false;
        if (listener != null) {
            listener.onStatus(this, PlayStatusListener.STATUS_PLAY_RESUME, "pause play music");
        }
        synchronized (pauseLock) {
            pauseLock.notify();
        }
    }

    @Override
    public final void reset() {

    }

    @Override
    public final void setStatusListener(PlayStatusListener lstn) {
        statusListener = lstn;
    }

    @Override
    public final void setListener(PlayStatusListener lstn) {
        listener = lstn;
    }

    @Override
    public final void setAudioDataCallback(AudioDataCallback audioCallback) {
        audioDataCallback = audioCallback;
    }

    /**
     * Clamps the target into 0 to durationUs; for example, -5 becomes 0. While durationUs is still
     * 0, before MusicThread reads it, every target clamps to 0.
     */
    @Override
    public final void seekTo(long timeUs) {

        if (timeUs < 0) {
            timeUs = 0;
        }

        if (timeUs > durationUs) {
            timeUs = durationUs;
        }

        seekTargetUs = timeUs;
        lastSeekUs = -1;
    }

    @Override
    public final long getDuration() {
        return this.durationUs;
    }

    @Override
    public final long getPlayedDuration() {
        return this.playedUs;
    }

    @Override
    public final long getRemainDuration() {
        return this.remainUs;
    }

    @Override
    public final void setPlayProgressCallback(PlayProgressCallback callback) {
        progressCallback = callback;
    }

    /**
     * Builds an AAC MediaFormat with a two-byte csd-0 from the rate and channel count, and returns
     * null when the rate is not in the table. The table index is split over both bytes, with its
     * low bit in bit 7 of the second byte. Example: 44100 Hz stereo gives index 4, so freq1 is 2
     * and freq2 is 0; the bytes are 2 | (1 << 4) = 18 and 0 | (2 << 3) = 16.
     */
    static MediaFormat buildAacFormat(int sampleRate, int channels) {

        MediaFormat fmt = new MediaFormat();
        fmt.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        fmt.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        fmt.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);

        int[] sampleIndexTable = new int[]{96000, 88200, 64000, 48000, 44100,
                32000, 24000, 22050, 16000, 12000, 11025, 8000};
        int index = -1;
        // There is no break, but the rates are distinct, so at most one entry matches.
        for (int i = 0; i < sampleIndexTable.length; i++) {
            if (sampleIndexTable[i] == sampleRate) {
                LogUtil.i("kSamplingFreq " + sampleIndexTable[i] + " i : " + i);
                index = i;
            }
        }

        if (index != -1) {
            // AudioSpecificConfig: object type, frequency index, channel config
            ByteBuffer bb = ByteBuffer.allocate(2);
            byte aot = 1;
            byte freq1 = (byte) (index >> 1);
            byte freq2 = (byte) (((index) << 7) & 0x80);
            byte chanCfg = (byte) (channels << 3);
            bb.put((byte) (freq1 | (aot << 4)));
            bb.position(1);
            bb.put((byte) (freq2 | chanCfg));
            bb.flip();

            // csd-0 is the MediaCodec key for codec-specific data. After flip(), the buffer reads
            // both bytes from position 0.
            fmt.setByteBuffer("csd-0", bb);

            for (int i = 0; i < bb.capacity(); i++) {
                LogUtil.e("csd : " + bb.array()[i]);
            }

            return fmt;
        } else {
            return null;
        }
    }
}
