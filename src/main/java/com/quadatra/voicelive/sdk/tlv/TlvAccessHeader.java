/*
 * Holds the header of a TLV message: five fields whose TlvHeaderField index sets their order, plus
 * a moduleId with no such annotation. Length and msgCode are stored as Short behind Integer
 * accessors, so values set through them are narrowed.
 */
package com.quadatra.voicelive.sdk.tlv;

import java.io.Serializable;

public class TlvAccessHeader implements Tlvable, Serializable {

    /**
     * Ten bytes is the sum of the annotated field widths: byte, byte, short, short and int give
     * 1+1+2+2+4.
     */
    public static final byte HEADER_LENGTH = 10;

    public static final byte CLIENT_VERSION = 1;

    public static final byte ENCRYPT_FLAG = 0;

    public static final byte COMPRESS_FLAG = 0;

    /**
     * Every header field starts at -1 until it is set.
     */
    @TlvHeaderField(index = 1)
    private Byte version = -1;

    @TlvHeaderField(index = 2)
    private Byte encrypted = -1;

    @TlvHeaderField(index = 3)
    private Short length = -1;

    @TlvHeaderField(index = 4)
    private Short msgCode = -1;

    @TlvHeaderField(index = 5)
    private Integer msgId = -1;

    private Integer moduleId = 0;

    public Integer getModuleId() {
        return moduleId;
    }

    public void setModuleId(Integer moduleId) {
        this.moduleId = moduleId;
    }

    // 协议版本
    public Byte getVersion() {
        return version;
    }

    public void setVersion(Byte version) {
        this.version = version;
    }

    // 数据加密方式
    public Byte getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(Byte encrypted) {
        this.encrypted = encrypted;
    }

    // 数据包长度
    public Integer getLength() {
        // Only null maps to 0; the default -1 is returned as -1.
        return (length == null ? 0 : length.intValue());
    }

    public void setLength(Integer length) {
        // shortValue keeps only the low 16 bits, so 70000 is stored as 4464 and 40000 reads back
        // as -25536; a null argument throws NullPointerException.
        this.length = length.shortValue();
    }

    //消息码
    public Integer getMsgCode() {
        return (msgCode == null ? 0 : msgCode.intValue());
    }

    public void setMsgCode(Integer msgCode) {
        this.msgCode = msgCode.shortValue();
    }

    //序列号
    public Integer getMsgId() {
        return msgId;
    }

    public void setMsgId(Integer msgId) {
        this.msgId = msgId;
    }

    @Override
    public String toString() {
        return "TlvAccessHeader{" +
                "version=" + version +
                ", encrypted=" + encrypted +
                ", length=" + length +
                ", msgCode=" + msgCode +
                ", msgId=" + msgId +
                ", moduleId=" + moduleId +
                '}';
    }
}
