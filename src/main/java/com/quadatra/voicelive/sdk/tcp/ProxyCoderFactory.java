/*
 * Gives the codec filter a new ProxyDecoder and ProxyEncoder on every call, so the factory itself
 * never shares a decoder's header field.
 */
package com.quadatra.voicelive.sdk.tcp;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * 数据编码工厂
 *
 */
public class ProxyCoderFactory implements ProtocolCodecFactory {

    public ProxyCoderFactory() {
        super();
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) throws Exception {
        return new ProxyDecoder();
    }

    @Override
    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        return new ProxyEncoder();
    }

}
