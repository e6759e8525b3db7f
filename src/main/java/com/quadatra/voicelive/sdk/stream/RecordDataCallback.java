/*
 * Turns music player PCM into frames mixed for the push. Stereo is downmixed to mono, cut into
 * frameDurationMs chunks at the player's rate and resampled. The result is regrouped into
 * frameSize frames, which the engine mixes into pipeline buffers. Two manager-owned buffers carry
 * leftover samples between calls.
 */
package com.quadatra.voicelive.sdk.stream;

import com.quadatra.voicelive.sdk.stream.audio.AudioUtil;
import com.quadatra.voicelive.sdk.stream.music.AudioDataCallback;

import java.nio.ShortBuffer;

final class RecordDataCallback implements AudioDataCallback {
    private final AudioDataManager audioManager;
    short[] pcmChunk;
    short[] monoBuffer;

    RecordDataCallback(AudioDataManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    public final void onAudioData(Object object, int sampleRate, int channels) {
        try {
            if (audioManager.pushing) {
                short[] data = (short[]) object;
                short[] inputData = data;
                if (channels == 2) {
                    // Reallocated only when the mono length changes; for example, 2048 interleaved
                    // samples need 1024.
                    if (monoBuffer == null || (monoBuffer != null && monoBuffer.length != data.length / 2)) {
                        monoBuffer = new short[data.length / 2];
                    }

                    AudioUtil.toMono(data, monoBuffer);
                    inputData = monoBuffer;
                }

                audioManager.pcmBuffer.put(inputData);
                audioManager.pcmBuffer.flip();
                audioManager.resampler.init(sampleRate);
                int outputLength;
                if (audioManager.resampleOut == null) {
                    // Twice frameSize. For example, 1024 becomes 2048 shorts.
                    outputLength = audioManager.config.frameSize << 1;
                    audioManager.resampleOut = new short[outputLength];
                }

                // Example: 20 ms at 44100 Hz gives 882 samples, while 22050 Hz gives 441, which is
                // rounded up to 442.
                int inputSamples = audioManager.config.frameDurationMs * sampleRate / 1000;
                if (inputSamples % 2 != 0) {
                    ++inputSamples;
                }

                if (pcmChunk == null || (pcmChunk != null && pcmChunk.length != inputSamples)) {
                    pcmChunk = new short[inputSamples];
                }

                // The test is strictly greater, so a remainder of exactly one chunk waits for the
                // next callback.
                while (audioManager.pcmBuffer.remaining() > inputSamples) {
                    audioManager.pcmBuffer.get(pcmChunk);
                    outputLength = audioManager.resampler.process(pcmChunk, audioManager.resampleOut);
                    audioManager.resampledBuffer.put(audioManager.resampleOut, 0, outputLength);
                }

                // Moves the unread samples to the start and leaves the buffer ready for the next
                // put.
                ShortBuffer remaining = audioManager.pcmBuffer.slice();
                audioManager.pcmBuffer.clear();
                audioManager.pcmBuffer.put(remaining);
                audioManager.resampledBuffer.flip();

                while (audioManager.resampledBuffer.remaining() > audioManager.config.frameSize) {
                    // The mixed buffer is queued only while the recorder runs.
                    short[] ambientFrame = audioManager.sender.obtainBuffer();
                    if (audioManager.frameBuffer == null) {
                        audioManager.frameBuffer = new short[audioManager.config.frameSize];
                    }

                    audioManager.resampledBuffer.get(audioManager.frameBuffer);
                    audioManager.engine.mixFrames(audioManager.frameBuffer, ambientFrame);
                    if (audioManager.recorder.isRunning()) {
                        audioManager.sender.enqueue(ambientFrame);
                    }

                    // Sleeps 5 ms when another full frame is buffered and 4 ms otherwise, so a
                    // call carrying many frames blocks its caller for several milliseconds per
                    // frame.
                    if (audioManager.resampledBuffer.remaining() > audioManager.config.frameSize) {
                        Thread.sleep(5L);
                    } else {
                        Thread.sleep(4L);
                    }
                }

                remaining = audioManager.resampledBuffer.slice();
                audioManager.resampledBuffer.clear();
                audioManager.resampledBuffer.put(remaining);
            }
        } catch (Exception e) {
            // Overflowing the 163840-sample buffers or being interrupted while sleeping ends up
            // here, and the next callback starts from empty buffers.
            e.printStackTrace();
            audioManager.pcmBuffer.clear();
            audioManager.resampledBuffer.clear();
        }

    }
}
