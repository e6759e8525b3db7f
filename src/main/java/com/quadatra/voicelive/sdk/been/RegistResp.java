/*
 * Registration reply under module 2, message code 2, whose six fields are bound to TLV tags 1
 * through 6 in declaration order. The getters and setters expose each field unchanged.
 */
package com.quadatra.voicelive.sdk.been;

import com.quadatra.voicelive.sdk.tlv.TlvMsg;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.tlv.TlvSignalField;

/**
 * 注册响应，服务器端所返回的信息
 */
@TlvMsg(moduleId = 2, msgCode = 2)
public class RegistResp extends TlvSignal {


    /**
     * This is the only numeric field: tag 1 holds the result code, while every other tag maps to a
     * String.
     */
    @TlvSignalField(tag = 1)
    private int result;
    @TlvSignalField(tag = 2)
    String msg;
    @TlvSignalField(tag = 3)
    String token;
    @TlvSignalField(tag = 4)
    String rtmp_server;
    @TlvSignalField(tag = 5)
    String room_server;
    /**
     * The port arrives as a String under tag 6, matching the String ports in the server configs,
     * so no parsing happens here.
     */
    @TlvSignalField(tag = 6)
    String room_port;

    /**
     * Strings print quoted and result unquoted, so a reply with result 0 starts
     * RegistResp{result=0, msg='.
     */
    @Override
    public String toString() {
        return "RegistResp{" +
                "result=" + result +
                ", msg='" + msg + '\'' +
                ", token='" + token + '\'' +
                ", rtmp_server='" + rtmp_server + '\'' +
                ", room_server='" + room_server + '\'' +
                ", room_port='" + room_port + '\'' +
                '}';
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRtmp_server() {
        return rtmp_server;
    }

    public void setRtmp_server(String rtmp_server) {
        this.rtmp_server = rtmp_server;
    }

    public String getRoom_server() {
        return room_server;
    }

    public void setRoom_server(String room_server) {
        this.room_server = room_server;
    }

    public String getRoom_port() {
        return room_port;
    }

    public void setRoom_port(String room_port) {
        this.room_port = room_port;
    }

}
