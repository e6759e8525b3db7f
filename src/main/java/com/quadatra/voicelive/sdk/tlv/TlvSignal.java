/*
 * Base of every signal: it holds the header that is sent ahead of the body, and it reads the
 * message code from that header, so the header has to be set before getMsgCode is called.
 */
package com.quadatra.voicelive.sdk.tlv;

/**
 * 信令基类，持有消息头
 */
public class TlvSignal implements Tlvable {

    /**
     * Not a body field: the header is written before the body and carries the msgCode.
     */
    private TlvAccessHeader header;

    public TlvAccessHeader getHeader() {
        return header;
    }

    public void setHeader(TlvAccessHeader header) {
        this.header = header;
    }

    /**
     * The message code from the header; the header must be set.
     */
    public int getMsgCode() {
        return header.getMsgCode();
    }
}
