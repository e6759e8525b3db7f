/*
 * NetService posts this Runnable to its handler to close the shared connection on the handler's
 * thread, and any exception is printed and swallowed.
 */
package com.quadatra.voicelive.sdk.business;

import com.quadatra.voicelive.sdk.util.LogUtil;

final class DisconnectTask implements Runnable{
    final NetService service;
    DisconnectTask(NetService service){
        this.service = service;
    }
    @Override
    public final void run(){
        try {
            LogUtil.d("disConnect");
            service.connection.disConnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
