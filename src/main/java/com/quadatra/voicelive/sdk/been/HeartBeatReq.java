/*
 * Heartbeat request with no fields, mapped to module 0 and message code 9, so only its header
 * identifies it.
 */
package com.quadatra.voicelive.sdk.been;

import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvReqSignal;

/**
 * 心跳包
 */
@TlvMsg(moduleId = 0, msgCode = 9)
public class HeartBeatReq extends TlvReqSignal {


    public HeartBeatReq() {

    }

    @Override
    public String toString() {
        return "HeartBeatReq{" +
                '}';
    }
}
