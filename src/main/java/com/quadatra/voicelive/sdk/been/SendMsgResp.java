/*
 * The reply to a sent message under module 0, code 4, with the result at tag 1 and a text at tag
 * 2. MsgNotice, which carries messages from other members, uses the next code, 5.
 */
package com.quadatra.voicelive.sdk.been;

import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;

/**
 * 发送消息响应
 */
@TlvMsg(moduleId = 0, msgCode = 4)
public class SendMsgResp extends TlvSignal {

    /**
     * 0 为成功，1 为失败
     */
    @TlvSignalField(tag = 1)
    private int result;

    @TlvSignalField(tag = 2)
    private String msg;

    public SendMsgResp() {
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
}
