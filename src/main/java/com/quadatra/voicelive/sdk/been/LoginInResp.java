/*
 * The room login reply under module 0, code 2, the code after the request's 1.
 */
package com.quadatra.voicelive.sdk.been;

import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;

/**
 * 登录房间响应
 */
@TlvMsg(moduleId = 0, msgCode = 2)
public class LoginInResp extends TlvSignal {

    /**
     * 0 为成功
     */
    @TlvSignalField(tag = 1)
    private int result;

    @TlvSignalField(tag = 2)
    private String msg;

    /**
     * 主播是否在线，注册失败时为 -1
     */
    @TlvSignalField(tag = 3)
    private int anchorOnlive;

    public LoginInResp() {
    }

    /**
     * Sets only result and msg; anchorOnlive keeps its default of 0 unless setAnchorOnlive is
     * called.
     */
    public LoginInResp(int result, String msg) {
        this.result = result;
        this.msg = msg;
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

    public int getAnchorOnlive() {
        return anchorOnlive;
    }

    public void setAnchorOnlive(int anchorOnlive) {
        this.anchorOnlive = anchorOnlive;
    }
}
