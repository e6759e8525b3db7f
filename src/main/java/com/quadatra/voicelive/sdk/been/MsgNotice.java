/*
 * Carries a message received from another room member, under module 0 and code 5. The sender's
 * nickname sits at tag 8, after the seven fields shared with the send request. Everything arrives
 * as strings, including the message type.
 */
package com.quadatra.voicelive.sdk.been;

import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;

/**
 * 消息通知，房间内其他用户发送的消息；tags as in SendMsgReq
 */
@TlvMsg(moduleId = 0, msgCode = 5)
public class MsgNotice extends TlvSignal {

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
     * 消息内容
     */
    @TlvSignalField(tag = 5)
    private String playload;

    @TlvSignalField(tag = 6)
    private String ext;

    @TlvSignalField(tag = 7)
    private String ext2;

    @TlvSignalField(tag = 8)
    private String nicename;

    public MsgNotice() {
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

    public String getMsg_type() {
        return msg_type;
    }

    /**
     * msg_type is a string, not an int, as in SendMsgReq; the example's text messages use "1".
     */
    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getPlayload() {
        return playload;
    }

    public void setPlayload(String playload) {
        this.playload = playload;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getExt2() {
        return ext2;
    }

    /**
     * ext and ext2, at tags 6 and 7, are carried as plain strings; nothing here gives them a
     * format.
     */
    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    /**
     * Tag 8, the one field this notice adds beyond those of the send request.
     */
    public String getNicename() {
        return nicename;
    }

    public void setNicename(String nicename) {
        this.nicename = nicename;
    }
}
