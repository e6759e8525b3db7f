/*
 * Wraps a MinaConnection that carries TlvSignal messages and forwards its events to one
 * ConnectionListener. start subscribes this service to connection events, and stop requests a
 * disconnect and then unsubscribes. connect and disconnect do no network work on the caller's
 * thread: they post ConnectTask or DisconnectTask to the handler given through setHandler. For
 * that reason setHandler and start must both come before connect, otherwise the listener is told
 * state 2 at once. States 2 and 5 from the connection trigger a disconnect before they are passed
 * on.
 */
package com.quadatra.voicelive.sdk.business;

import android.os.Handler;

import com.quadatra.voicelive.sdk.net.connection.Connection;
import com.quadatra.voicelive.sdk.net.connection.ConnectionListener;
import com.quadatra.voicelive.sdk.net.model.ConnectionState;
import com.quadatra.voicelive.sdk.constants.MessageType;
import com.quadatra.voicelive.sdk.tcp.MinaConnection;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.util.DataJsonTranslation;
import com.quadatra.voicelive.sdk.util.LogUtil;

/**
 * 网络服务封装
 */
public final class NetService implements ConnectionListener {

    Connection<TlvSignal> connection;

    ConnectionListener listener;

    private Handler handler;

    /**
     * Makes repeated start or stop calls no-ops until the opposite call is made.
     */
    private boolean running = false;

    public NetService() {
        LogUtil.d("NetService  构造");
        connection = new MinaConnection();
    }

    public final void start() {
        if (!running) {
            running = true;
            connection.setConnectCallBack(this);
        }
    }


    public final void stop() {
        if (running) {
            LogUtil.i("netService release");
            running = false;
            disconnect();
            connection.setConnectCallBack(null);
        }
    }

    public final void connect() {
        if (running && handler != null) {
            handler.post(new ConnectTask(this));
        } else {
            if (listener != null) {
                listener.onConnectionState(new ConnectionState(2));
            }
        }
    }

    public final void disconnect() {
        LogUtil.d("disConnect  mina");
        // Connectivity is checked when the task is posted, so each call made before a posted task
        // runs posts another DisconnectTask.
        if (handler != null && connection.isConnected()) {
            handler.post(new DisconnectTask(this));
        }
    }

    public final void send(TlvSignal msg) {
        if (connection.isConnected()) {
            String remark = MessageType.codeOf(msg.getMsgCode()).getText();
            LogUtil.d("发送：" + remark + " msgCode : " + msg.getMsgCode()
                    + " msg : " + DataJsonTranslation.objectToJson(msg));
            connection.sendData(msg);
        } else {
            // A message sent while disconnected is not queued, and the listener hears
            // onSend(false, msg) synchronously on the caller's thread.
            if (listener != null) {
                listener.onSend(false, msg);
            }
        }
    }

    @Override
    public final void onReceive(Object data) {
        // The cast relies on the connection being typed Connection<TlvSignal>.
        TlvSignal msg = (TlvSignal) data;
        if (listener != null) {
            listener.onReceive(msg);
        }
    }

    @Override
    public final void onSend(boolean success, Object data) {
        TlvSignal msg = (TlvSignal) data;
        if (listener != null) {
            listener.onSend(success, msg);
        }
    }


    @Override
    public final void onConnectionState(ConnectionState state) {
        // 状态 2 与 5 时断开连接
        switch (state.state) {
            case 2:
            case 5:
                // The disconnect is requested before the listener is told, and it is only posted
                // if the connection still reports itself connected.
                disconnect();
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onConnectionState(state);
        }
    }


    public final void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public final boolean isConnected() {
        return connection.isConnected();
    }

    public final void setHandler(Handler handler) {
        // The first non-null handler wins and later calls are ignored, so the handler cannot be
        // replaced once set.
        if (this.handler == null) {
            this.handler = handler;
        }
    }

}
