/*
 * Per-user PCM frame queue. write() appends a frame and refreshes a 200 ms deadline. read() hands
 * out a frame only when at least threshold frames are waiting or that deadline has not yet passed,
 * while readLocal() hands out any queued frame. The queue is a LinkedBlockingQueue bounded at
 * minSize * 5 = 100 frames.
 */
package com.quadatra.voicelive.sdk.stream.buffer;

import com.quadatra.voicelive.sdk.util.LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Queue of PCM frames for one user: writes append, and read holds frames back until enough have
 * gathered.
 */
public final class UserAudioBuffer {
    // 缓存最小大小
    private static int minSize = 20;
    private static int maxSize = 200;

    private String userId;
    // 缓存时间
    private volatile long deadline = 0;
    // 缓存队列大小
    private volatile int threshold = minSize;
    private volatile long writeCount = 1;
    private int underruns = 0;
    private BlockingQueue<short[]> queue;
    private AtomicBoolean started;
    private volatile long lastPushTime;

    public UserAudioBuffer() {
        queue = new LinkedBlockingQueue<short[]>(minSize * 5);
        started = new AtomicBoolean(false);
    }

    public final void write(short[] samples) {
        lastPushTime = System.currentTimeMillis();
        // offer() returns false and drops the frame when 100 frames are already queued.
        queue.offer(samples);

        writeCount++;
        // Each write opens a 200 ms window during which read hands out frames even below threshold.
        deadline = System.currentTimeMillis() + 200;
    }

    public final short[] read() {
        long now = System.currentTimeMillis();
        // Example: with 5 frames queued and the last write 300 ms ago, this returns null; with the
        // same 5 frames and the last write 50 ms ago, one frame is handed out.
        if (queue.size() < threshold && now > deadline) {
            // less than threshold
            return null;
        }

        if (queue.size() > maxSize) {
            LogUtil.d("缓存大小：" +queue.size());
            for (int i = 0; i < queue.size() - threshold; i++) {
                queue.remove();
            }
        }
        short[] frame = queue.poll();

        if (frame == null) {
            this.writeCount = 0;
            return null;
        }
        return frame;
    }

    public final short[] readLocal() {
        if (queue.size() > maxSize) {
            LogUtil.d("缓存大小：" +queue.size());
            for (int i = 0; i < queue.size() - threshold; i++) {
                queue.remove();
            }
        }
        // No threshold or deadline check here; returns null when the queue is empty.
        return queue.poll();
    }

    public final void setUserTag(String userId) {
        this.userId = userId;
    }

    public final void clear() {
        this.queue.clear();
    }

}
