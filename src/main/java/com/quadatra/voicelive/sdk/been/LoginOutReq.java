/*
 * The room logout request under module 0, code 7, carrying app, room, user, nickname and role
 * under tags 1 to 5. Tags are numbered per message: nicename and role sit at 5 and 6 in LoginInReq
 * but at 4 and 5 here, and there is no token.
 */
package com.quadatra.voicelive.sdk.been;

import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvReqSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;

/**
 * 登出房间请求
 */
@TlvMsg(moduleId = 0, msgCode = 7)
public class LoginOutReq extends TlvReqSignal {

    @TlvSignalField(tag = 1)
    private String appId;

    @TlvSignalField(tag = 2)
    private String roomId;

    @TlvSignalField(tag = 3)
    private String userId;

    @TlvSignalField(tag = 4)
    private String nicename;

    @TlvSignalField(tag = 5)
    private int role;

    public LoginOutReq() {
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
     * role is an int, 0 when unset, the same type as LoginInReq's role.
     */
    public void setRole(int role) {
        this.role = role;
    }
}
