/*
 * NetService posts this Runnable to its handler to open the shared connection, and it does nothing
 * if the connection is already open. The value from getAccessKey is resolved as the host, and
 * getSecretKey is parsed as the port.
 */
package com.quadatra.voicelive.sdk.business;

import com.quadatra.voicelive.sdk.config.ConfigManager;
import com.quadatra.voicelive.sdk.net.AddressUtil;
import com.quadatra.voicelive.sdk.net.model.ConnectConfig;
import com.quadatra.voicelive.sdk.net.model.ConnectionState;
import com.quadatra.voicelive.sdk.util.LogUtil;

final class ConnectTask implements Runnable{
    final NetService service;

    ConnectTask(NetService service){
        this.service = service;
    }

    @Override
    public final void run(){
        try {
            if (service.connection.isConnected()) {
                LogUtil.d("connect is connected");
            } else {
                LogUtil.d("connect server");
                String addr = ConfigManager.getInstance().getAccessKey();
                ConnectConfig config = new ConnectConfig(
                        AddressUtil.resolveHostAddress(addr),
                        Integer.valueOf(ConfigManager.getInstance().getSecretKey()));
                service.connection.setConfigParam(config);
                service.connection.connect();
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("error : "+e);
            // Any failure while resolving, parsing or connecting reaches the listener as
            // ConnectionState(2), the same state NetService reports when it cannot post this task.
            if(service.listener != null){
                service.listener.onConnectionState(new ConnectionState(2));
            }
        }
    }
}
