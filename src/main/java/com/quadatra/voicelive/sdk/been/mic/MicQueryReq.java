/*
 * Request for a mic list, sent as moduleId 0 and msgCode 0x23, with its four fields written as
 * entries in tag order. Null strings are omitted from the body, while msgType, an int, is always
 * sent, so leaving it unset asks with 0.
 */
package com.quadatra.voicelive.sdk.been.mic;

import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvReqSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;

/**
 * 麦序查询请求
 */
@TlvMsg(moduleId = 0, msgCode = 0x23)
public class MicQueryReq extends TlvReqSignal {

    @TlvSignalField(tag = 1)
    private String appId;

    @TlvSignalField(tag = 2)
    private String roomId;

    @TlvSignalField(tag = 3)
    private String userId;

    /**
     * 0 查询麦上用户，1 查询申请上麦用户
     */
    @TlvSignalField(tag = 4)
    private int msgType;

    /**
     * No-argument constructor the codec relies on when it builds instances reflectively.
     */
    public MicQueryReq() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
