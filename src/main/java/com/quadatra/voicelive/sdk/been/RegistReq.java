/*
 * The registration request under module 2, code 1. It has the same code as LoginInReq but a
 * different module, so module and code together identify a message. Its six string fields map to
 * tags 1 to 6, and the full constructor takes them in tag order.
 */
package com.quadatra.voicelive.sdk.been;

import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvReqSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;

/**
 * 注册请求，通过http 发送到注册服务器
 */
@TlvMsg(moduleId = 2, msgCode = 1)
public class RegistReq extends TlvReqSignal {

    @TlvSignalField(tag = 1)
    private String appId;

    @TlvSignalField(tag = 2)
    private String roomId;

    @TlvSignalField(tag = 3)
    private String userId;

    /**
     * 用户类型，数字字符串，1 为主播
     */
    @TlvSignalField(tag = 4)
    private String type;

    @TlvSignalField(tag = 5)
    private String userName;

    @TlvSignalField(tag = 6)
    private String ext;

    public RegistReq() {
    }

    /**
     * No argument is checked; any of them may be null.
     */
    public RegistReq(String appId, String roomId, String userId, String type, String userName, String ext) {
        this.appId = appId;
        this.roomId = roomId;
        this.userId = userId;
        this.type = type;
        this.userName = userName;
        this.ext = ext;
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

    public String getType() {
        return type;
    }

    /**
     * type is a numeric string, so the anchor is marked by "1", not by the int 1 used for
     * LoginInReq's role.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
