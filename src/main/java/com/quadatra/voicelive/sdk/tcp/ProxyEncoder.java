/*
 * Passes already-encoded byte arrays through MINA's encoder stage by copying each one into an
 * IoBuffer and flushing it at once. Any message that is not a byte array fails the cast.
 */
package com.quadatra.voicelive.sdk.tcp;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * 请求编码器
 *
 */
public class ProxyEncoder implements ProtocolEncoder {


    @Override
    public void encode(IoSession ioSession, Object object, ProtocolEncoderOutput encoderOutput) throws Exception {

        byte[] message = (byte[]) object;

        IoBuffer ioBuffer = IoBuffer.allocate(message.length + 1);
        ioBuffer.setAutoExpand(true);
        ioBuffer.put(message);
        // flip sets the limit to the bytes written and rewinds the position, so the output reads
        // exactly the message.
        ioBuffer.flip();

        encoderOutput.write(ioBuffer);
        // Flushes at once, so every written signal leaves as its own write instead of being
        // batched.
        encoderOutput.flush();
        ioBuffer.free();
    }

    @Override
    public void dispose(IoSession session) throws Exception { //do nothing
    }

}
