/*
 * Request carrying the answer to a mic action, sent as moduleId 0 and msgCode 0x25. On encoding,
 * each field becomes one entry in ascending tag order, 1 to 6. A null string field is left out of
 * the body entirely, while the int resType is always written, so it goes out as 0 when never set.
 */
package com.quadatra.voicelive.sdk.been.mic;

import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvReqSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;

/**
 * 上下麦操作结果请求
 */
@TlvMsg(moduleId = 0, msgCode = 0x25)
public class MicActionResultReq extends TlvReqSignal {

    @TlvSignalField(tag = 1)
    private String appId;

    @TlvSignalField(tag = 2)
    private String roomId;

    @TlvSignalField(tag = 3)
    private String userId;

    @TlvSignalField(tag = 4)
    private String targetId;

    /**
     * 结果类型，0 同意（打开麦）
     */
    @TlvSignalField(tag = 5)
    private int resType;

    /**
     * Optional text; when left null, tag 6 does not appear in the body at all.
     */
    @TlvSignalField(tag = 6)
    private String ext;

    /**
     * Also used when the codec builds instances reflectively, which needs a no-argument
     * constructor.
     */
    public MicActionResultReq() {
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

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
