/*
 * Model nested in MicQueryResp's tag 4 entries. Because it is marked @TlvVoMsg, DefaultTlvStore
 * registers only its field meta and never maps it to a moduleId and msgCode, so it is decoded only
 * inside an outer signal, with tags 1 and 2 counted within each entry's value.
 */
package com.quadatra.voicelive.sdk.been.mic.model;

import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;
import com.quadatra.voicelive.sdk.tlv.TlvVoMsg;

/**
 * 申请上麦用户信息
 */
@TlvVoMsg
public class ApplyMicInfo extends TlvSignal {

    @TlvSignalField(tag = 1)
    private String userId;

    @TlvSignalField(tag = 2)
    private String nicename;

    public ApplyMicInfo() {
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
}
