/*
 * A sink that is started, written to and stopped, with a running check plus callback and config
 * setters.
 */
package com.quadatra.voicelive.sdk.stream.interfaces;

import com.quadatra.voicelive.sdk.stream.buffer.StreamConfig;

public interface StreamSink<T> {

	void start();

	void stop();

	void write(T t);

	boolean isRunning();

	void setCallback(Consumer callback);
	
	void setConfig(StreamConfig cfg);
}
