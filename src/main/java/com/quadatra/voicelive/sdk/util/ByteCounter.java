/*
 * Synchronized global counter that starts at 100, steps by one and wraps from 126 to -128.
 */
package com.quadatra.voicelive.sdk.util;

/**
 * a cyclic counter over [-128, 126].
 */
public final class ByteCounter {

  private static volatile int value = 100;

  public synchronized static int next() {
    if (value >= 127) {
      value = -128;
    }
    return value++;
  }
}
