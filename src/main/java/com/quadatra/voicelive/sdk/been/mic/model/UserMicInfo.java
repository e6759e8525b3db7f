/*
 * Model nested in MicQueryResp's tag 3 entries, one instance per entry. Marked @TlvVoMsg, it gets
 * field meta in DefaultTlvStore but no moduleId and msgCode, so it is only ever decoded inside an
 * outer signal. Its tags 1 to 4 are read within the entry's value and do not clash with the outer
 * signal's tags.
 */
package com.quadatra.voicelive.sdk.been.mic.model;

import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;
import com.quadatra.voicelive.sdk.tlv.TlvVoMsg;

/**
 * 麦上用户信息
 */
@TlvVoMsg
public class UserMicInfo extends TlvSignal {

    @TlvSignalField(tag = 1)
    private String userId;

    @TlvSignalField(tag = 2)
    private String nicename;

    @TlvSignalField(tag = 3)
    private int role;

    @TlvSignalField(tag = 4)
    private String rtmpDownUrl;

    /**
     * Required by the reflective decoder.
     */
    public UserMicInfo() {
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
