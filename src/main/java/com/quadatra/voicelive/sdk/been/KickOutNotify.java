/*
 * An incoming TLV message under module 0, code 0x30, carrying the affected user id at tag 1 and a
 * text at tag 2. Like the other replies and notices here, it extends TlvSignal rather than
 * TlvReqSignal.
 */
package com.quadatra.voicelive.sdk.been;

import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;

/**
 * 被踢出房间通知：同一用户在其他设备登录
 */
@TlvMsg(moduleId = 0, msgCode = 0x30)
public class KickOutNotify extends TlvSignal {

    @TlvSignalField(tag = 1)
    private String userId;

    @TlvSignalField(tag = 2)
    private String msg;

    public KickOutNotify() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
