/*
 * The room login request under module 0, code 1, whose seven fields map to TLV tags 1 to 7 through
 * their TlvSignalField annotations. The example's second device builds it directly: it sets app,
 * room, user, nickname and role, and leaves token and ext null.
 */
package com.quadatra.voicelive.sdk.been;

import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvReqSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;

/**
 * 登录房间请求
 */
@TlvMsg(moduleId = 0, msgCode = 1)
public class LoginInReq extends TlvReqSignal {

    @TlvSignalField(tag = 1)
    private String appId;

    @TlvSignalField(tag = 2)
    private String roomId;

    @TlvSignalField(tag = 3)
    private String userId;

    /**
     * 注册响应中的token
     */
    @TlvSignalField(tag = 4)
    private String token;

    @TlvSignalField(tag = 5)
    private String nicename;

    /**
     * 用户角色，1 为主播
     */
    @TlvSignalField(tag = 6)
    private int role;

    @TlvSignalField(tag = 7)
    private String ext;

    public LoginInReq() {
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

    /**
     * Tag 4. It stays null when the login is built without a registration, as it is for the
     * example's second device.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNicename() {
        return nicename;
    }

    public void setNicename(String nicename) {
        this.nicename = nicename;
    }

    public int getRole() {
        return role;
    }

    /**
     * An unset role stays 0, so a login counts as the anchor only when 1 is set explicitly.
     */
    public void setRole(int role) {
        this.role = role;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
