package com.quadatra.voicelive.sdk.stream.buffer;

/**
 * Holds a payload with a timestamp and a sequence; the sequence has a setter but no getter. The
 * context is the pull stream the payload came from.
 */
public class Packet<T> {
    private T data;
    private long timestamp;
    private long sequence;
    private long context;
    private long sendTime;

    public final T getData() {
        return this.data;
    }

    public final void setData(T data) {
        this.data = data;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public final long getContext() {
        return this.context;
    }

    public final void setContext(long context) {
        this.context = context;
    }

    public final void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
