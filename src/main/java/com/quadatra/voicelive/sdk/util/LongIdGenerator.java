/*
 * Per-instance counter that returns 1, 2, 3 and so on; ids are unique only within one instance.
 */
package com.quadatra.voicelive.sdk.util;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.LockSupport;

/**
 * 根据AtomicLong实现的全局唯一的ID生成器
 */
public final class LongIdGenerator {
  private final AtomicLong counter = new AtomicLong(0);

  /**
   * return an Unique ID
   */
  public final long nextId() {
    boolean leave = false;
    long retVal = -1;
    do {
      long oldVal = counter.get();
      retVal = oldVal + 1;
      // If another thread changed the counter after it was read, the swap fails and the loop reads
      // it again, so no value is handed out twice.
      if (counter.compareAndSet(oldVal, retVal)) {
        leave = true;
      } else {
        LockSupport.parkNanos(1); // back off briefly before retrying
      }
    } while (!leave);

    return retVal;
  }

}
