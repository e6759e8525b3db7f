/*
 * A plain room message model with no TLV annotations and no base class, holding app, room, user,
 * nickname, type, content, message id and two extra strings.
 */
package com.quadatra.voicelive.sdk.been;

/**
 * 房间消息，JsonUtil 转为 json
 */
public class VoiceLiveMsg {

    private String appId;

    private String roomId;

    private String userId;

    /**
     * Spelled niceName here, whereas MsgNotice and the login messages use nicename. The accessors
     * are therefore getNiceName and setNiceName, so copying fields between those classes by name
     * does not line up for this one.
     */
    private String niceName;

    /**
     * 消息类型
     */
    private String msg_type;

    /**
     * 消息内容
     */
    private String playload;

    /**
     * MsgNotice has no message id, so a value for msgId has to come from somewhere other than a
     * notice's fields.
     */
    private String msgId;

    /**
     * ext and ext2 match MsgNotice's two extra strings by name and type.
     */
    private String ext;

    private String ext2;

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

    public String getNiceName() {
        return niceName;
    }

    public void setNiceName(String niceName) {
        this.niceName = niceName;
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

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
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

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }
}
