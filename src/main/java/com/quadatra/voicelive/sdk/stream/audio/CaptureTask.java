/*
 * Runs the recording thread started by AudioRecorder.start(). It derives frame sizes from the
 * config, opens an AudioRecord on the microphone, and attaches the shared EchoCanceller to that
 * record's audio session. It then reads full frames until running is cleared, optionally passing
 * each through the engine's capture path, and hands the results to the recorder's sink. On exit it
 * releases the debug writer, the echo canceller and the AudioRecord, in that order.
 */
package com.quadatra.voicelive.sdk.stream.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.quadatra.voicelive.sdk.stream.effect.EchoCanceller;
import com.quadatra.voicelive.sdk.util.DateFormatUtil;
import com.quadatra.voicelive.sdk.util.LogUtil;

/**
 * 录音任务
 */
final class CaptureTask implements Runnable {
    final AudioRecorder recorder;

    CaptureTask(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        LogUtil.d("AudioRecorderHandler start run() tid=" + Thread.currentThread().getId());
        // Frame duration in milliseconds; for example, 50 frames per second gives 20.
        this.recorder.frameMillis = 1000 / this.recorder.audioParams.framesPerSecond;
        // Bytes per sample frame across all channels; for example, 1 channel at 16 bits gives 2.
        this.recorder.frameBytes = this.recorder.audioParams.channelCount * (this.recorder.audioParams.bitsPerSample / 8);
        // Samples per channel in one frame; for example, 16000 Hz at 50 frames per second gives
        // 320.
        this.recorder.frameSamples = this.recorder.audioParams.sampleRate / this.recorder.audioParams.framesPerSecond;
        int bufferSize = AudioRecord.getMinBufferSize(this.recorder.audioParams.sampleRate, AudioFormat.CHANNEL_IN_MONO, this.recorder.audioParams.audioFormat);
        // The platform minimum is scaled by bufferFactor; max keeps a negative error result from
        // going below 0.
        bufferSize = Math.max(bufferSize * this.recorder.audioParams.bufferFactor, 0);
        // The frame length in 16-bit samples: 2 bytes × 320 samples / 2 gives 320 shorts.
        this.recorder.pcmBuffer = new short[this.recorder.frameBytes * this.recorder.frameSamples / 2];
        this.recorder.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, this.recorder.audioParams.sampleRate, AudioFormat.CHANNEL_IN_MONO, this.recorder.audioParams.audioFormat, bufferSize);
        this.recorder.audioRecord.startRecording();
        this.recorder.echoCanceller = EchoCanceller.getInstance();
        this.recorder.echoCanceller.init();
        // Ties the echo canceller to this AudioRecord's session so it acts on this capture stream.
        this.recorder.echoCanceller.setSessionId(this.recorder.audioRecord.getAudioSessionId());

        if(recorder.mixWriter == null){
            recorder.mixWriter = new DebugFileWriter("Context_Mix" + recorder.mixFileIndex + "_" + DateFormatUtil.format(DateFormatUtil.compactDateTimePattern));
            recorder.mixFileIndex++;
            recorder.mixWriter.open();
            recorder.mixWriter.start();
        }

        while(this.recorder.running) {
            // A short or failed read is dropped whole; only complete frames are logged to the
            // debug file and processed.
            if (this.recorder.audioRecord.read(this.recorder.pcmBuffer, 0, this.recorder.pcmBuffer.length) == this.recorder.pcmBuffer.length) {
                recorder.mixWriter.write(recorder.pcmBuffer);
                short[] processed;
                // Echo processing runs only without a headset and when the config enables it. An
                // exception drops that frame instead of passing on unprocessed audio.
                if (!this.recorder.headsetPlugged && this.recorder.audioParams.echoCancelEnabled) {
                    try {
                        processed = (short[])this.recorder.processor.processCapture(this.recorder.pcmBuffer);
                    } catch (Exception e) {
                        LogUtil.e("回音消除异常" + e);
                        e.printStackTrace();
                        processed = null;
                    }
                } else {
                    processed = this.recorder.pcmBuffer;
                }

                if (this.recorder.sink != null && processed != null) {
                    this.recorder.sink.accept(processed);
                }
            }
        }

        LogUtil.d("录音器释放");
        if (recorder.mixWriter != null){
            recorder.mixWriter.close();
            recorder.mixWriter = null;
        }

        if (this.recorder.echoCanceller != null) {
            this.recorder.echoCanceller.release();
            this.recorder.echoCanceller = null;
        }

        // Stopped and released on this thread after the loop, which is why stop() joins before
        // returning.
        this.recorder.audioRecord.stop();
        this.recorder.audioRecord.release();
        this.recorder.audioRecord = null;
    }
}
