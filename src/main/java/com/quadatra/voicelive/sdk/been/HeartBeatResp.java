/*
 * Heartbeat reply with no fields, mapped to module 0 and message code 16, so an instance carries
 * nothing beyond its type.
 */
package com.quadatra.voicelive.sdk.been;

import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;

/**
 * 心跳回复相关信息
 */
@TlvMsg(moduleId = 0, msgCode = 16)
public class HeartBeatResp extends TlvSignal {

    public HeartBeatResp() {

    }

    @Override
    public String toString() {
        return "HeartBeatResp{" +
                '}';
    }

}
