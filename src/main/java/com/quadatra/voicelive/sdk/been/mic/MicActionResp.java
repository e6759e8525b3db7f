/*
 * Reply to a mic action, decoded by TlvCodecUtil when a frame's header carries moduleId 0 and
 * msgCode 0x22. The decoder builds the class through the no-argument constructor and fills each
 * field from the body entry whose tag matches, so a tag absent from the body leaves its field at 0
 * or null.
 */
package com.quadatra.voicelive.sdk.been.mic;

import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;

/**
 * 上下麦操作响应
 */
@TlvMsg(moduleId = 0, msgCode = 0x22)
public class MicActionResp extends TlvSignal {

    @TlvSignalField(tag = 1)
    private int result;

    @TlvSignalField(tag = 2)
    private String msg;

    @TlvSignalField(tag = 3)
    private int msgType;

    /**
     * Needed by the decoder, which creates instances reflectively before it sets any field.
     */
    public MicActionResp() {
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
