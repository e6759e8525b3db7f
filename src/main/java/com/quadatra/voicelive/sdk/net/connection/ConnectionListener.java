/*
 * Callbacks from a connection: each send's outcome with its data, received data, and state
 * changes.
 */
package com.quadatra.voicelive.sdk.net.connection;

import com.quadatra.voicelive.sdk.net.model.ConnectionState;

public interface ConnectionListener<T> {

    void onSend(boolean state, T sendData);

    void onReceive(T receiveData);

    void onConnectionState(ConnectionState state);
}
