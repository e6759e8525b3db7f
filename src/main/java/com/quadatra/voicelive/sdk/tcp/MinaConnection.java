/*
 * Implements the SDK connection over a MINA NIO socket connector and acts as its own IoHandler, so
 * session events become ConnectionListener callbacks. setConfigParam must come before connect,
 * because initMina configures the connector from it. connect builds the connector once, adding the
 * codec filter and then the heartbeat filter, and starts an asynchronous connect. sessionOpened
 * later stores the session and sets the connected flag that sendData and sessionClosed depend on.
 * disConnect clears that flag first, so the close it causes is not reported as an unexpected drop.
 */
package com.quadatra.voicelive.sdk.tcp;

import com.quadatra.voicelive.sdk.QuadaTraLive;
import com.quadatra.voicelive.sdk.net.connection.Connection;
import com.quadatra.voicelive.sdk.net.connection.ConnectionListener;
import com.quadatra.voicelive.sdk.net.model.ConnectConfig;
import com.quadatra.voicelive.sdk.net.model.ConnectionState;
import com.quadatra.voicelive.sdk.tlv.TlvCodecUtil;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.util.LogUtil;

import java.net.InetSocketAddress;
import java.security.AccessControlException;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.SocketConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * 使用MINA 作为Socket载体
 *
 */
public class MinaConnection extends IoHandlerAdapter implements Connection<TlvSignal> {

    /**
     * Seconds between heartbeat requests, passed to KeepAliveFilter.setRequestInterval.
     */
    private static final int HEART_INTERVAL_TIME = 30;
    /**
     * 8 KiB, used for both the socket receive buffer and the send buffer.
     */
    private static final int MAX_BUFFER_SIZE = 8 * 1024;
    private static final int HEART_TIMEOUT_SECONDS = 10;       //心跳超时时间（秒）
    private static final int IDLE_TIMEOUT_SECONDS = 60;       //空闲时间（秒）

    private ConnectConfig connectionParam;
    private SocketConnector connector = null;
    private IoSession session = null;

    private ConnectionListener iConnectCallBack = null;

    /**
     * Volatile because MINA I/O threads write it in sessionOpened and sessionClosed, while callers
     * of isConnected read it.
     */
    private volatile boolean isConnected = false;

    static {
        try {
            // Makes the process prefer IPv4 addresses. If a security manager refuses the property
            // write, the exception is swallowed so that class initialization still succeeds.
            System.setProperty("java.net.preferIPv6Addresses", "false");
        } catch (AccessControlException ace) {
        }
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public void setConfigParam(ConnectConfig connectionParam) {
        this.connectionParam = connectionParam;
    }


    public ConnectConfig getConnectionParam() {
        return connectionParam;
    }

    /**
     * 初始化Mina
     */
    private void initMina() {
        // The connector is built only once. disConnect sets it back to null, so the next connect
        // rebuilds it with the current config.
        if (connector == null) {
            LogUtil.i("mina  init");
            connector = new NioSocketConnector();
            LogUtil.d("NioSocketConnector : " + connector);
            connector.setConnectTimeoutMillis(connectionParam.getConnectTimeout());
            connector.getSessionConfig().setReceiveBufferSize(MAX_BUFFER_SIZE);       //设置数据接收的缓冲区大小
            connector.getSessionConfig().setSendBufferSize(MAX_BUFFER_SIZE);          //设置数据发送的缓冲区大小
            connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, IDLE_TIMEOUT_SECONDS);
            connector.getSessionConfig().setKeepAlive(true);
            connector.getSessionConfig().setReaderIdleTime(5);
            // Turns off Nagle's algorithm, so small signal frames are sent at once instead of
            // being batched.
            connector.getSessionConfig().setTcpNoDelay(true);
            // SO_LINGER 0 makes close drop any unsent data and reset the connection instead of
            // lingering.
            connector.getSessionConfig().setSoLinger(0);

            // 使用自定义的过滤器，做编码解码
            connector.getFilterChain().addLast("codec",
                    new ProtocolCodecFilter(new ProxyCoderFactory()));

            // 心跳包
            KeepAliveFactoryImpl factory = new KeepAliveFactoryImpl();
            KeepAliveFilter keepAliveFilter = new KeepAliveFilter(factory,
                    IdleStatus.BOTH_IDLE, KeepAliveRequestTimeoutHandler.CLOSE);
            // Idle events that the heartbeat filter consumes are not passed on to sessionIdle.
            keepAliveFilter.setForwardEvent(false);
            keepAliveFilter.setRequestInterval(HEART_INTERVAL_TIME);
            keepAliveFilter.setRequestTimeout(HEART_TIMEOUT_SECONDS);
            connector.getFilterChain().addLast("heartbeat", keepAliveFilter);

            connector.setHandler(this);
        }
    }

    /**
     * 连接，这里为异步连接
     */
    @Override
    public void connect() {
        try {
            initMina();

            ConnectFuture cf = connector.connect(new InetSocketAddress(connectionParam.getHost(), connectionParam.getPort()));
            LogUtil.i("开始连接网络：IP：" + connectionParam.getHost() + "  Port：" + connectionParam.getPort() + " localPort : ");
            // The connect is not awaited, so the session here may still be null. The working
            // session is assigned in sessionOpened.
            session = cf.getSession();

            if (session != null)
                LogUtil.i("本地地址：" + session.getLocalAddress());

        } catch (Exception e) {
            e.printStackTrace();
            // A failure while setting up the connect is reported with state 2, the same code
            // exceptionCaught sends.
            isConnected = false;
            if (iConnectCallBack != null) {
                iConnectCallBack.onConnectionState(new ConnectionState(2));
            }
        }
    }

    @Override
    public void disConnect() {
        // Cleared before closing, so the sessionClosed that follows sees false and does not report
        // state 5.
        isConnected = false;
        if (connector != null) {
            LogUtil.i("断开socket连接");
            // dispose(true) waits for the connector to shut down. The field is then nulled so that
            // initMina builds a fresh connector.
            connector.dispose(true);
            connector = null;

            LogUtil.i("断开socket连接 完成");
        }

        if (session != null) {
            LogUtil.i("断开socket连接 session");
            // Gives a close already in progress up to 1000 ms to finish, then forces an immediate
            // close.
            session.getCloseFuture().awaitUninterruptibly(1000);
            session.close(true);
            session = null;
            LogUtil.i("断开socket连接session 完成");
        }

    }

    @Override
    public void setConnectCallBack(ConnectionListener iConnectCallBack) {
        this.iConnectCallBack = iConnectCallBack;
    }

    /**
     * 发送消息
     */
    @Override
    public void sendData(TlvSignal sendMessage) {
        // Sends only on a live session. Otherwise the listener gets onSend(false, ...) at once,
        // while a success is reported later from messageSent.
        if (this.session != null && this.session.isConnected()) {
            byte[] encode = TlvCodecUtil.encodeSignal(null, sendMessage, QuadaTraLive.sTlvStore);
            // The session is given encoded bytes, not the signal. ProxyEncoder wraps them in a
            // buffer, and messageSent decodes them again to report which signal went out.
            this.session.write(encode);
        } else {
            if (iConnectCallBack != null) {
                iConnectCallBack.onSend(false, sendMessage);
            }
        }
    }


    @Override
    public void sessionCreated(IoSession ioSession) throws Exception {
        LogUtil.d("客户端会话创建");
        if (iConnectCallBack != null) {
            // State 1 is reported when the session is created, before it is opened.
            iConnectCallBack.onConnectionState(new ConnectionState(1));
        }

    }

    @Override
    public void sessionOpened(IoSession ioSession) throws Exception {
        LogUtil.d("客户端会话打开");
        // The flag and the session are set here rather than in connect, because the asynchronous
        // connect only completes at this point.
        isConnected = true;
        session = ioSession;
        if (iConnectCallBack != null) {
            iConnectCallBack.onConnectionState(new ConnectionState(0));
        }
    }

    @Override
    public void sessionClosed(IoSession ioSession) throws Exception {
        LogUtil.d("客户端会话关闭");
        if (iConnectCallBack != null) {
            if (isConnected) {
                isConnected = false;
                iConnectCallBack.onConnectionState(new ConnectionState(5));
                //底层已断开且仍处于连接状态时通知上层；已正常断开时无需通知。
            }
        }
    }


    @Override
    public void sessionIdle(IoSession ioSession, IdleStatus idleStatus) throws Exception {
        LogUtil.d("客户端会话休眠");
        if (iConnectCallBack != null) {
            // Any idle event that the heartbeat filter lets through is reported as state 4.
            iConnectCallBack.onConnectionState(new ConnectionState(4));
        }
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        LogUtil.e("客户端连接异常 " + cause + " session : " + session);
        // Only state 2 is reported here; closing the session is left to MINA, and sessionClosed
        // then decides whether to report state 5.
        if (iConnectCallBack != null) {
            iConnectCallBack.onConnectionState(new ConnectionState(2));
        }
    }

    @Override
    public void messageReceived(IoSession ioSession, Object message) throws Exception {
        if (iConnectCallBack != null) {
            iConnectCallBack.onReceive(message);
        }
    }


    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        // Only byte-array writes are reported. If the decoder cannot rebuild the frame, the
        // listener receives a null signal.
        if (message instanceof byte[]) { //数据发送成功后通知上层
            TlvSignal tlvSignal = ProxyDecoder.decode((byte[]) message);
            if (iConnectCallBack != null) {
                iConnectCallBack.onSend(true, tlvSignal);
            }
        }
    }
}
