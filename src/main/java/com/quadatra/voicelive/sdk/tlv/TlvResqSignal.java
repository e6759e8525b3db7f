package com.quadatra.voicelive.sdk.tlv;

/**
 * Tlv 处理结果消息
 */
public class TlvResqSignal extends TlvSignal{
}
