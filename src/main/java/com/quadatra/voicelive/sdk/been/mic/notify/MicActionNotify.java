/*
 * Notice of a mic action, decoded when the header carries moduleId 0 and msgCode 0x27. The class
 * must first be registered with the store, through addTypeMetaCache or the map form; otherwise
 * getTypeMeta finds nothing and the frame decodes to null. Entries tagged 1 to 5 fill the fields,
 * other tags are skipped, and absent ones leave 0 or null.
 */
package com.quadatra.voicelive.sdk.been.mic.notify;

import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;

/**
 * 上下麦操作通知
 */
@TlvMsg(moduleId = 0, msgCode = 0x27)
public class MicActionNotify extends TlvSignal {

    @TlvSignalField(tag = 1)
    private String userId;

    @TlvSignalField(tag = 2)
    private String targetId;

    @TlvSignalField(tag = 3)
    private int msgType;

    @TlvSignalField(tag = 4)
    private String nicename;

    @TlvSignalField(tag = 5)
    private String ext;

    /**
     * Required by the reflective decoder.
     */
    public MicActionNotify() {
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
