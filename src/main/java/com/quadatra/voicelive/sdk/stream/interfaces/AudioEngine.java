package com.quadatra.voicelive.sdk.stream.interfaces;

import com.quadatra.voicelive.sdk.stream.buffer.StreamConfig;

import java.nio.ByteBuffer;

/**
 * Handle-based engine: the create methods return a handle that the other calls take, and the close
 * methods release it. NativeAudioProcessor treats -1 as no handle.
 */
public interface AudioEngine<T, V> {

	long createResampler(int inRate, int outRate);

	void open();

	void closeResampler(long handle);

	long createEncoder();

	int decode(long handle, V src, T out);

	void encode(long handle, T src, ByteBuffer out);

	T processCapture(T frame);

	void closeEncoder(long handle);

	void setConfig(StreamConfig config);

	void processRender(T frame);

	int resample(long handle, short[] src, short[] out);

	void mixFrames(short[] src, short[] out);

	long createDecoder();

	void close();

	void closeDecoder(long handle);
}
