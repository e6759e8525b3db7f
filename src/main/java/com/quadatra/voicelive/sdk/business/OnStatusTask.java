/*
 * When run on the main looper, delivers one status code and its text to each callback, in
 * insertion order, from the list as it stands at that moment.
 */
package com.quadatra.voicelive.sdk.business;

final class OnStatusTask implements Runnable{
    final MessageDispatcher outer;

    final int code;

    final String text;

    OnStatusTask(MessageDispatcher outer,int code, String text){
        this.outer = outer;
        this.code = code;
        this.text = text;
    }

    @Override
    public final void run(){
        for (MessageCallback callback : outer.callbacks) {
            callback.onStatus(code, text);
        }
    }
}
