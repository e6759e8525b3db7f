/*
 * Owns one AudioEngine resampler handle that converts from an input rate to config.sampleRate,
 * with -1 meaning no handle. init() builds a handle only when the input rate changes or no handle
 * exists. process() returns -1 until a handle exists.
 */
package com.quadatra.voicelive.sdk.stream.audio;

import com.quadatra.voicelive.sdk.stream.buffer.StreamConfig;
import com.quadatra.voicelive.sdk.stream.interfaces.AudioEngine;

public final class NativeAudioProcessor {

	private AudioEngine engine;
	private long handle = -1;
	private int sampleRate;
	private StreamConfig config;

	public NativeAudioProcessor(AudioEngine engine) {
		this.engine = engine;
	}

	public final void setConfig(StreamConfig config) {
		this.config = config;
	}

	public final void init(int sampleRate) {

		// sampleRate starts at 0, so the first init with a nonzero rate calls release(), which
		// does nothing without a handle.
		if (this.sampleRate != sampleRate) {
			release();
		}

		if (handle == -1) {
			this.sampleRate = sampleRate;
			this.handle = engine.createResampler(sampleRate, config.sampleRate);
		}
	}

	public final void release() {
		if (handle != -1) {
			engine.closeResampler(handle);
			this.handle = -1;
		}
	}
	
	public final int process(short[] src, short[] out) {
		int state = -1;
		if (handle != -1) {
			state = engine.resample(handle, src, out);
		}
		return state;
	}
}
