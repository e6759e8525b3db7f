/*
 * Reply to a mic list query, decoded when the header carries moduleId 0 and msgCode 0x24. result
 * and msgType come from single entries. Each tag 3 or tag 4 entry is handed to the nested-signal
 * transformer, and the model it returns is appended to the matching list, so list order follows
 * the order of entries in the body.
 */
package com.quadatra.voicelive.sdk.been.mic;

import com.quadatra.voicelive.sdk.been.mic.model.ApplyMicInfo;
import com.quadatra.voicelive.sdk.been.mic.model.UserMicInfo;
import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;

import java.util.List;

/**
 * 麦序查询响应
 */
@TlvMsg(moduleId = 0, msgCode = 0x24)
public class MicQueryResp extends TlvSignal {

    @TlvSignalField(tag = 1)
    private int result;

    @TlvSignalField(tag = 2)
    private int msgType;

    /**
     * 麦上用户，每个用户一个 tag 3 的条目
     */
    @TlvSignalField(tag = 3)
    private List<UserMicInfo> userMicInfos;

    /**
     * 申请上麦用户
     */
    @TlvSignalField(tag = 4)
    private List<ApplyMicInfo> applyMicInfos;

    public MicQueryResp() {
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /**
     * Stays null, not empty, when the body held no tag 3 entry, since the decoder creates the list
     * only on the first entry.
     */
    public List<UserMicInfo> getUserMicInfos() {
        return userMicInfos;
    }

    public void setUserMicInfos(List<UserMicInfo> userMicInfos) {
        this.userMicInfos = userMicInfos;
    }

    /**
     * Likewise null rather than empty when no tag 4 entry arrived.
     */
    public List<ApplyMicInfo> getApplyMicInfos() {
        return applyMicInfos;
    }

    public void setApplyMicInfos(List<ApplyMicInfo> applyMicInfos) {
        this.applyMicInfos = applyMicInfos;
    }
}
