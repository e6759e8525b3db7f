/*
 * Supplies MINA's keep-alive filter with heartbeat messages. It builds an encoded heartbeat
 * request whenever the filter asks for one, and it recognizes HeartBeatResp objects as replies.
 * Incoming messages are never treated as requests, and no response is ever built, so heartbeats
 * only start from this side.
 */
package com.quadatra.voicelive.sdk.tcp;

import com.quadatra.voicelive.sdk.QuadaTraLive;
import com.quadatra.voicelive.sdk.been.HeartBeatReq;
import com.quadatra.voicelive.sdk.been.HeartBeatResp;
import com.quadatra.voicelive.sdk.tlv.TlvCodecUtil;
import com.quadatra.voicelive.sdk.tlv.TlvUtil;
import com.quadatra.voicelive.sdk.util.ByteCounter;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

/**
 * 心跳包工厂
 */
public class KeepAliveFactoryImpl implements KeepAliveMessageFactory {

    private final static String TAG = KeepAliveFactoryImpl.class.getSimpleName();

    @Override
    public boolean isRequest(IoSession ioSession, Object o) {
        // Returning false means the filter never sees a server message as a ping that needs an
        // answer.
        return false;
    }

    @Override
    public boolean isResponse(IoSession ioSession, Object o) {
        return o instanceof HeartBeatResp;
    }

    /**
     * 返回心跳请求
     * 心跳请求是由客户端发送到服务端
     */
    @Override
    public Object getRequest(IoSession ioSession) {
        HeartBeatReq reqBeen = new HeartBeatReq();
        // The header carries the request's module id and message code plus the next ByteCounter
        // value. The signal is returned already encoded to bytes, which is the form ProxyEncoder
        // casts to.
        reqBeen.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(reqBeen), TlvUtil.getMsgCode(reqBeen),
                ByteCounter.next()));
        return TlvCodecUtil.encodeSignal(null, reqBeen, QuadaTraLive.sTlvStore);
    }

    /**
     * 返回心跳响应
     * 心跳响应是由服务端发送到客户端，这里不构造响应，返回 null
     */
    @Override
    public Object getResponse(IoSession ioSession, Object o) {
        return null;
    }
}
