/*
 * Turns the received byte stream into TlvSignal objects. Each frame is a fixed-length
 * TlvAccessHeader whose length field counts header and body together, followed by the body.
 * doDecode reads one frame per call and returns false until enough bytes have arrived;
 * CumulativeProtocolDecoder keeps the leftover bytes and calls it again. The static decode
 * rebuilds a signal from one already-encoded outgoing frame for MinaConnection.messageSent.
 */
package com.quadatra.voicelive.sdk.tcp;

import android.util.Log;

import com.quadatra.voicelive.sdk.QuadaTraLive;
import com.quadatra.voicelive.sdk.tlv.TlvAccessHeader;
import com.quadatra.voicelive.sdk.tlv.TlvCodecUtil;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * 解析服务器的响应
 *
 */
public class ProxyDecoder extends CumulativeProtocolDecoder {

    private static final String TAG = ProxyDecoder.class.getSimpleName();

    private TlvAccessHeader header = null;

    @Override
    protected boolean doDecode(IoSession ioSession, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        //检测是否收到完整头
        if (in.remaining() < TlvAccessHeader.HEADER_LENGTH) {
            // Returning false tells the cumulative decoder to keep these bytes and wait for more.
            return false;
        }
        in.mark();//标记
        byte[] headByteBuf = new byte[TlvAccessHeader.HEADER_LENGTH];
        in.get(headByteBuf, 0, TlvAccessHeader.HEADER_LENGTH);
        header = TlvCodecUtil.decodeHeader(TlvAccessHeader.class, headByteBuf, QuadaTraLive.sTlvStore);
        //buffer.reset() 是还原到标记位置的
        int dataLength = header.getLength().intValue() - TlvAccessHeader.HEADER_LENGTH;
        if (dataLength < 0) {
            String headerText = String.valueOf(header);
            header = null;
            throw new ProtocolDecoderException("invalid packet length in header: " + headerText);
        }
        if (in.remaining() < dataLength) {//收不全，重置，返回false（下次还原到标记位置的，所以上面已经标记过）
            in.reset();
            return false; // 处理数据不够的情况
        }
        byte[] remainder = new byte[dataLength];
        in.get(remainder);

        TlvSignal msg = TlvCodecUtil.decodeTlvSignal(header, remainder, QuadaTraLive.sTlvStore);

        // A message code with no signal type is dropped, but its bytes have already been consumed,
        // so the stream stays aligned on the next frame.
        if (msg != null) {
            msg.setHeader(header);
            out.write(msg);
            header = null;   //这里记得重置数据头
        } else {
            Log.w(TAG, "tlvSignal isn't implement. msgCode=" + header.toString());
            header = null;
        }
        // Returning true lets the cumulative decoder call again if another frame is already
        // buffered.
        return true;
    }


    public static TlvSignal decode(byte[] message) {
        TlvSignal tlvSignal = null;

        try {

            // header
            byte[] targetHeadByteBuf = new byte[TlvAccessHeader.HEADER_LENGTH];
            // Expects message to hold one full frame. A shorter array throws, the exception is
            // caught, and the method returns null.
            System.arraycopy(message, 0, targetHeadByteBuf, 0, targetHeadByteBuf.length);
            TlvAccessHeader header = TlvCodecUtil.decodeHeader(TlvAccessHeader.class,
                    targetHeadByteBuf, QuadaTraLive.sTlvStore);

            byte[] targetDataBuf = new byte[header.getLength().intValue() - targetHeadByteBuf.length];
            System.arraycopy(message, targetHeadByteBuf.length, targetDataBuf, 0, targetDataBuf.length);

            tlvSignal = TlvCodecUtil.decodeTlvSignal(header, targetDataBuf, QuadaTraLive.sTlvStore);
            if (tlvSignal != null) {
                tlvSignal.setHeader(header);
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when decoding throws or when the message code has no signal type.
        return tlvSignal;

    }


}
