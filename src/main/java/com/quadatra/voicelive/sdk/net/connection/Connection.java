/*
 * Contract for a connection carrying data of type T. Callers set its config and listener, connect,
 * send data, check whether it is connected, and disconnect.
 */
package com.quadatra.voicelive.sdk.net.connection;

import com.quadatra.voicelive.sdk.net.model.ConnectConfig;

public interface Connection<T> {

    void connect();

    void disConnect();

    boolean isConnected();

    void sendData(T sendData);

    void setConnectCallBack(ConnectionListener callBack);

    void setConfigParam(ConnectConfig configParam);
}
