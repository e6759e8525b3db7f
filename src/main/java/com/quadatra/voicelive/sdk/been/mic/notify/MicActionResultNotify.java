/*
 * Notice of a mic action's result, decoded when the header carries moduleId 0 and msgCode 0x29.
 * The decoder fills fields by tag alone, so role and rtmpDownUrl must be read together. When the
 * body lacks tag 4, role stays 0, and the address then counts as targetId's.
 */
package com.quadatra.voicelive.sdk.been.mic.notify;

import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;

/**
 * 上下麦操作结果通知
 */
@TlvMsg(moduleId = 0, msgCode = 0x29)
public class MicActionResultNotify extends TlvSignal {

    @TlvSignalField(tag = 1)
    private String userId;

    @TlvSignalField(tag = 2)
    private String targetId;

    /**
     * Arrives in tag 3 and stays 0 when the entry is missing, so a missing entry cannot be told
     * apart from a sent 0.
     */
    @TlvSignalField(tag = 3)
    private int resType;

    /**
     * userId 的角色
     */
    @TlvSignalField(tag = 4)
    private int role;

    /**
     * 上麦用户的拉流地址：role 为 1 时是 userId 的，否则是 targetId 的
     */
    @TlvSignalField(tag = 5)
    private String rtmpDownUrl;

    public MicActionResultNotify() {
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

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getRtmpDownUrl() {
        return rtmpDownUrl;
    }

    public void setRtmpDownUrl(String rtmpDownUrl) {
        this.rtmpDownUrl = rtmpDownUrl;
    }
}
