/*
 * Asks for the member count of one room under module 0, code 17, with the app id at tag 1 and the
 * room id at tag 2. QueryRoomUserCountResp uses the next code, 18.
 */
package com.quadatra.voicelive.sdk.been;

import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvReqSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;

/**
 * 查询房间人数请求
 */
@TlvMsg(moduleId = 0, msgCode = 17)
public class QueryRoomUserCountReq extends TlvReqSignal {

    @TlvSignalField(tag = 1)
    private String appId;

    @TlvSignalField(tag = 2)
    private String roomId;

    public QueryRoomUserCountReq() {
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
}
