/*
 * Lifecycle of open and close, with write for items in between; config, engine and callback are
 * set beforehand.
 */
package com.quadatra.voicelive.sdk.stream.interfaces;

import com.quadatra.voicelive.sdk.stream.buffer.StreamConfig;

public interface StreamController<T> {

	void open();

	void close();

	void write(T t);

	void setCallback(Consumer callback);

	void setConfig(StreamConfig config);

	void setEngine(AudioEngine engine);
}
