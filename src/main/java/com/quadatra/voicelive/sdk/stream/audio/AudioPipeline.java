/*
 * Moves local capture one frame per process() call. Frames queued by enqueue() are passed through
 * AudioUtil.applyGain with gain and handed to AudioMixBuffers as the local source. While mixing is
 * on, they are also scaled with mixGain, mixed with the frame passed in and given to the output
 * consumer. Each raw frame consumed is then queued for obtainBuffer(). With no queue, or with
 * processing off, the shared StreamConfig gets silenceFlag 1 and one zeroed local frame per silent
 * stretch. setConfig must come before process().
 */
package com.quadatra.voicelive.sdk.stream.audio;

import com.quadatra.voicelive.sdk.stream.buffer.StreamConfig;
import com.quadatra.voicelive.sdk.stream.interfaces.Consumer;
import com.quadatra.voicelive.sdk.stream.interfaces.StreamSink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class AudioPipeline {
    private StreamConfig config;

    private AudioMixBuffers buffers;
    private Consumer<short[]> outputConsumer;
    private StreamSink frameSink;

    /**
     * Raw frames already consumed by process(), which obtainBuffer() hands back oldest first.
     */
    private BlockingQueue<short[]> playQueue = new LinkedBlockingQueue<short[]>();

    /**
     * Created by the first enqueue(). Until then, process() always takes the silent path.
     */
    private BlockingQueue<short[]> pendingQueue;

    private volatile float gain = 0.25F;
    private volatile float mixGain = 0.3F;
    private volatile boolean processing = true;
    private volatile boolean mixing = false;

    private ArrayList<short[]> mixes = new ArrayList<short[]>();

    private short[] mixScratch;

    private short[] gainScratch;

    /**
     * Also works as a flag. Non-null means the zero frame for the current silent stretch was
     * already sent; the active path resets it to null.
     */
    private volatile short[] silenceBuffer;

    public AudioPipeline(AudioMixBuffers buffers, StreamSink frameSink) {
        this.buffers = buffers;
        this.frameSink = frameSink;
    }

    public final void setConfig(StreamConfig cfg) {
        this.config = cfg;
    }

    public final void setOutputConsumer(Consumer<short[]> consumer) {
        this.outputConsumer = consumer;
    }

    public final void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public final void setMixGain(float gain) {
        this.mixGain = gain;
    }

    public final void setGain(float gain) {
        this.gain = gain;
    }

    public final void setMixing(boolean mixing) {
        this.mixing = mixing;
    }

    public final void clear() {
        if (pendingQueue != null) {
            pendingQueue.clear();
        }
        playQueue.clear();
    }

    public final void enqueue(short[] frame) {
        if (pendingQueue == null) {
            pendingQueue = new LinkedBlockingQueue<short[]>();
        }
        pendingQueue.add(frame);
    }

    /**
     * buffer may be null and is used only as a mix input. Example: with processing on and one
     * queued frame, silenceFlag becomes 0 and a gain copy goes to the mix buffers. With mixing on,
     * the consumer also gets PcmMixer's mix of buffer and the mixGain copy.
     */
    public final void process(short[] buffer) {

        short[] curBuffer = null;
        mixes.clear();

        if (buffer != null) {
            mixes.add(buffer);
        }

        if (pendingQueue != null && processing) {
            silenceBuffer = null;
            curBuffer = pendingQueue.poll();
            // If the queue is empty while active, silenceFlag and the local source stay unchanged
            // for this call.
            if (curBuffer != null) {
                config.silenceFlag = 0;
                // The gain copy goes into a pooled array, so the queued frame itself stays raw for
                // playQueue.
                short[] pcm = buffers.obtainBuffer();
                AudioUtil.applyGain(curBuffer, pcm, gain);
                buffers.addLocalFrame(pcm);
            }
        } else {
            config.silenceFlag = 1;
            if (silenceBuffer == null) {
                silenceBuffer = new short[config.frameSize];
                Arrays.fill(silenceBuffer, (short) 0);

                buffers.addLocalFrame(silenceBuffer);
            }

        }

        if (!mixing) {
            if (curBuffer != null) {
                playQueue.offer(curBuffer);
            }
        } else {
            if (curBuffer != null) {

                // Both scratch arrays are sized on first use and rewritten on every call.
                if (gainScratch == null) {
                    gainScratch = new short[config.frameSize];
                }

                AudioUtil.applyGain(curBuffer, gainScratch, mixGain);
                mixes.add(gainScratch);
            }

            if (mixScratch == null) {
                mixScratch = new short[config.frameSize];
            }

            // With no consumer, nothing is mixed. With mixing on but no queued frame, buffer alone
            // is mixed if it is non-null.
            if (outputConsumer != null && mixes.size() > 0) {
                short[] out = PcmMixer.mix(mixes, config.frameSize, mixScratch);
                outputConsumer.accept(out);
            }

            if (curBuffer != null) {
                playQueue.offer(curBuffer);
            }
        }

    }

    public final short[] obtainBuffer() {

        // Falls back to a fresh zeroed frame when nothing is queued.
        short[] pcm = playQueue.poll();
        if (pcm == null) {
            pcm = new short[config.frameSize];
        }
        return pcm;
    }
}
