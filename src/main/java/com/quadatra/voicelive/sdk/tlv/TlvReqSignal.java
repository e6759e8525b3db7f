package com.quadatra.voicelive.sdk.tlv;

/**
 * Tlv 请求消息
 */
public class TlvReqSignal extends TlvSignal {
}
