/*
 * Chat message request sent under module 0, message code 3, carrying eight String fields bound to
 * TLV tags 1 to 8. These are the app, room and user identity, a message type, the payload, two
 * extension strings and a nickname. It also implements Serializable, so an instance can go through
 * Java serialization, and the setters store values as given with no checks.
 */
package com.quadatra.voicelive.sdk.been;

import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvReqSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;

import java.io.Serializable;

/**
 * 发送消息请求
 */
@TlvMsg(moduleId = 0, msgCode = 3)
public class SendMsgReq extends TlvReqSignal implements Serializable {

    /**
     * Tags 1 to 3 hold the same identity that LoginSession copies into login requests, but nothing
     * here fills them, so the sender must set each one.
     */
    @TlvSignalField(tag = 1)
    private String appId;

    @TlvSignalField(tag = 2)
    private String roomId;

    @TlvSignalField(tag = 3)
    private String userId;

    /**
     * 消息类型
     */
    @TlvSignalField(tag = 4)
    private String msg_type;

    /**
     * 发送的消息内容
     */
    @TlvSignalField(tag = 5)
    private String playload;

    @TlvSignalField(tag = 6)
    private String ext;

    @TlvSignalField(tag = 7)
    private String ext2;

    /**
     * Starts with a fixed default, so a request whose sender never calls setNicename still sends
     * that value under tag 8 rather than null.
     */
    @TlvSignalField(tag = 8)
    private String nicename = "坑王";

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

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getPlayload() {
        return playload;
    }

    public void setPlayload(String playload) {
        this.playload = playload;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public String getNicename() {
        return nicename;
    }

    public void setNicename(String nicename) {
        this.nicename = nicename;
    }

    /**
     * Prints every field in quotes, so an unset field shows as 'null'.
     */
    @Override
    public String toString() {
        return "SendMsgReq{" +
                "appId='" + appId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", userId='" + userId + '\'' +
                ", msg_type='" + msg_type + '\'' +
                ", playload='" + playload + '\'' +
                ", ext='" + ext + '\'' +
                ", ext2='" + ext2 + '\'' +
                ", nicename='" + nicename + '\'' +
                '}';
    }
}
