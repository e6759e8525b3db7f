/*
 * One-method callback; AudioPipeline passes its mixed frames through it.
 */
package com.quadatra.voicelive.sdk.stream.interfaces;

public interface Consumer<T> {

	void accept(T t);
}
