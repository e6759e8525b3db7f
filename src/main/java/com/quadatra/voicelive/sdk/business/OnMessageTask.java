/*
 * The dispatcher posts this Runnable to the main looper, and when it runs it delivers one server
 * message to each callback, in insertion order, from the list as it stands at that moment.
 */
package com.quadatra.voicelive.sdk.business;

final class OnMessageTask implements Runnable{
    final MessageDispatcher outer;

    final int code;

    final Object data;

    OnMessageTask(MessageDispatcher outer,int code, Object data){
        this.outer = outer;
        this.code = code;
        this.data = data;
    }

    @Override
    public final void run(){
        for (MessageCallback callback : outer.callbacks) {
            callback.onMessage(code, data);
        }
    }
}
