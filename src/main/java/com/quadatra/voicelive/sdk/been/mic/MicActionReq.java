/*
 * The mic action request under module 0, code 0x21 (33). It names the acting user at tag 3, the
 * user acted on at tag 4, and the action type at tag 5. In the example, u-a sends type 0 with u-b
 * as the target.
 */
package com.quadatra.voicelive.sdk.been.mic;

import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvReqSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;

/**
 * 上下麦操作请求
 */
@TlvMsg(moduleId = 0, msgCode = 0x21)
public class MicActionReq extends TlvReqSignal {

    @TlvSignalField(tag = 1)
    private String appId;

    @TlvSignalField(tag = 2)
    private String roomId;

    @TlvSignalField(tag = 3)
    private String userId;

    /**
     * 操作对象用户
     */
    @TlvSignalField(tag = 4)
    private String targetId;

    /**
     * 操作类型，0 和 7 会打开麦
     */
    @TlvSignalField(tag = 5)
    private int msgType;

    /**
     * The example leaves both nicename and ext null.
     */
    @TlvSignalField(tag = 6)
    private String nicename;

    @TlvSignalField(tag = 7)
    private String ext;

    public MicActionReq() {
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

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getMsgType() {
        return msgType;
    }

    /**
     * The setter takes any int without checking it; the field's comment lists which values open
     * the mic.
     */
    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getNicename() {
        return nicename;
    }

    public void setNicename(String nicename) {
        this.nicename = nicename;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
