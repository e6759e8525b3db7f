/*
 * Empty class with no fields or methods.
 */
package com.quadatra.voicelive.sdk.stream.buffer;

public final class AudioState {

}
