/*
 * The logout reply under module 0, code 8, the code after the request's 7, with a result code at
 * tag 1 and a text at tag 2.
 */
package com.quadatra.voicelive.sdk.been;

import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;

/**
 * 登出房间响应
 */
@TlvMsg(moduleId = 0, msgCode = 8)
public class LoginOutResp extends TlvSignal {

    @TlvSignalField(tag = 1)
    private int result;

    @TlvSignalField(tag = 2)
    private String msg;

    public LoginOutResp() {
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
