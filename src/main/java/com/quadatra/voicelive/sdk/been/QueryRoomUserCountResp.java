/*
 * The reply to the count query under module 0, code 18: a result at tag 1, the room id at tag 2
 * and the count at tag 3.
 */
package com.quadatra.voicelive.sdk.been;

import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;

/**
 * 查询房间人数响应
 */
@TlvMsg(moduleId = 0, msgCode = 18)
public class QueryRoomUserCountResp extends TlvSignal {

    @TlvSignalField(tag = 1)
    private int result;

    @TlvSignalField(tag = 2)
    private String roomId;

    /**
     * 房间在线人数
     */
    @TlvSignalField(tag = 3)
    private int count;

    public QueryRoomUserCountResp() {
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * count is an int and stays 0 until set.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
