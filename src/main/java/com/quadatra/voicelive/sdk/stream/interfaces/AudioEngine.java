package com.quadatra.voicelive.sdk.stream.interfaces;

import com.quadatra.voicelive.sdk.stream.buffer.StreamConfig;

import java.nio.ByteBuffer;

/**
 * Handle-based engine: create() returns a handle the other calls take. NativeAudioProcessor treats
 * -1 as no handle.
 */
public interface AudioEngine<T, V> {

	long create(int rate, int channels);

	void destroy();

	void setHandle(long handle);

	long getHandle();

	int encode(long handle, V src, T out);

	void fill(long handle, T out, ByteBuffer buffer);

	T convert(T out);

	void release(long handle);

	void setConfig(StreamConfig config);

	void setParams(T out);

	int process(long handle, short[] src, short[] out);

	void mixFrames(short[] src, short[] out);

	long getSize();

	void reset();

	void seek(long seq);
}
