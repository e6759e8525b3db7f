/*
 * When run on the main looper, delivers one send result to each callback, in insertion order.
 * Callbacks added after posting but before the task runs also receive it.
 */
package com.quadatra.voicelive.sdk.business;

final class OnSendTask implements Runnable{
    final MessageDispatcher outer;

    final int code;
    final boolean success;

    final Object data;

    OnSendTask(MessageDispatcher outer, boolean success, int code, Object data){
        this.outer = outer;
        this.code = code;
        this.success = success;
        this.data = data;
    }
    @Override
    public final void run(){
        for (MessageCallback callback : outer.callbacks) {
            callback.onSend(success, code, data);
        }
    }
}
