/*
 * A StreamSink that adds a switch to enable or disable it.
 */
package com.quadatra.voicelive.sdk.stream.interfaces;

public interface ControlledStreamSink<T> extends StreamSink<T> {

	void setEnabled(boolean enabled);
}
