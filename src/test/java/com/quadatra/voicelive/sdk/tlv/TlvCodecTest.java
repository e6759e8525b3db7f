/*
 * Round-trips TLV signals through TlvCodecUtil and ProxyDecoder, using the store that loadStore
 * installs once for the class. withHeader builds each header from the signal's module and code
 * before encoding, so each frame carries the module, code and message id the decoder reads back.
 * The tests cover frames split across reads, list fields, picking a type by module id, a field
 * that runs past the body, and the heartbeat factory.
 */
package com.quadatra.voicelive.sdk.tlv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadatra.voicelive.sdk.QuadaTraLive;
import com.quadatra.voicelive.sdk.been.HeartBeatReq;
import com.quadatra.voicelive.sdk.been.HeartBeatResp;
import com.quadatra.voicelive.sdk.been.LoginInReq;
import com.quadatra.voicelive.sdk.been.LoginInResp;
import com.quadatra.voicelive.sdk.been.RegistResp;
import com.quadatra.voicelive.sdk.been.mic.MicQueryResp;
import com.quadatra.voicelive.sdk.been.mic.model.UserMicInfo;
import com.quadatra.voicelive.sdk.tcp.KeepAliveFactoryImpl;
import com.quadatra.voicelive.sdk.tcp.ProxyDecoder;

import java.util.Arrays;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.BeforeClass;
import org.junit.Test;

/** Frames as MinaConnection sends them, ProxyDecoder reads them and RegisterImpl reads module 2. */
public class TlvCodecTest {

    @BeforeClass
    public static void loadStore() throws Exception {
        // The store is static and shared, so it is installed before any test encodes or decodes.
        QuadaTraLive.sTlvStore = DefaultTlvStore.getInstance();
        TlvUtil.initialTlvStore(QuadaTraLive.sTlvStore);
    }

    private static <T extends TlvSignal> T withHeader(T signal, int msgId) {
        signal.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(signal), TlvUtil.getMsgCode(signal), msgId));
        return signal;
    }

    @Test
    public void decoderWaitsForTheWholeFrame() throws Exception {
        LoginInReq req = withHeader(new LoginInReq(), 77);
        req.setRoomId("r1");
        req.setUserId("用户1");
        req.setRole(1);
        byte[] frame = TlvCodecUtil.encodeSignal(null, req, QuadaTraLive.sTlvStore);
        // the length in the header counts the 10 header bytes
        assertEquals(frame.length, ((frame[2] & 0xff) << 8) | (frame[3] & 0xff));
        assertEquals(frame.length, req.getHeader().getLength().intValue());

        ProxyDecoder decoder = new ProxyDecoder();
        decoder.setTransportMetadataFragmentation(false); // a dummy session: keep the rest as TCP does
        ProtocolCodecSession session = new ProtocolCodecSession();
        // Feeding all but the last three bytes yields nothing; the signal appears only once the
        // rest arrives in the second decode call.
        decoder.decode(session, IoBuffer.wrap(Arrays.copyOf(frame, frame.length - 3)), session.getDecoderOutput());
        assertTrue(session.getDecoderOutputQueue().isEmpty());
        decoder.decode(session, IoBuffer.wrap(Arrays.copyOfRange(frame, frame.length - 3, frame.length)),
                session.getDecoderOutput());

        LoginInReq got = (LoginInReq) session.getDecoderOutputQueue().poll();
        assertEquals("r1", got.getRoomId());
        assertEquals("用户1", got.getUserId());
        // The token was never set, so it decodes back as null.
        assertNull(got.getToken());
        assertEquals(1, got.getRole());
        assertEquals(77, got.getHeader().getMsgId().intValue());
        assertEquals(1, got.getMsgCode());
    }

    @Test
    public void listFieldCarriesOneEntryPerElement() {
        MicQueryResp resp = withHeader(new MicQueryResp(), 5);
        UserMicInfo a = new UserMicInfo();
        a.setUserId("a");
        a.setRole(1);
        UserMicInfo b = new UserMicInfo();
        b.setUserId("b");
        b.setRtmpDownUrl("rtmp://h/b");
        resp.setUserMicInfos(Arrays.asList(a, b));

        // This encodes with a null store and decodes through the static ProxyDecoder.decode. Both
        // elements come back in order with their own fields, and the unset list stays null.
        MicQueryResp got = (MicQueryResp) ProxyDecoder.decode(TlvCodecUtil.encodeSignal(null, resp, null));
        assertEquals(2, got.getUserMicInfos().size());
        assertEquals("a", got.getUserMicInfos().get(0).getUserId());
        assertEquals(1, got.getUserMicInfos().get(0).getRole());
        assertEquals("rtmp://h/b", got.getUserMicInfos().get(1).getRtmpDownUrl());
        assertNull(got.getApplyMicInfos());
    }

    @Test
    public void moduleIdPicksTheTypeAndUnknownCodesGiveNull() throws Exception {
        RegistResp resp = withHeader(new RegistResp(), 3);
        resp.setToken("t");
        byte[] frame = TlvCodecUtil.encodeSignal(null, resp, null);
        TlvAccessHeader header = TlvCodecUtil.decodeHeader(TlvAccessHeader.class,
                Arrays.copyOf(frame, 10), QuadaTraLive.sTlvStore);
        byte[] body = Arrays.copyOfRange(frame, 10, frame.length);
        // code 2 is LoginInResp on the socket (module 0) and RegistResp over http (module 2)
        assertTrue(TlvCodecUtil.decodeTlvSignal(header, body, null) instanceof LoginInResp);
        // The code and body stay the same; only the module id changes the resulting type.
        header.setModuleId(2);
        assertEquals("t", ((RegistResp) TlvCodecUtil.decodeTlvSignal(header, body, null)).getToken());
        // Code 0x7f on module 0 matches no type, so decoding gives null.
        assertNull(TlvCodecUtil.decodeTlvSignal(0, 0x7f, body, null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void fieldRunningPastTheBodyIsRejected() throws Exception {
        // The body is shorter than a field it declares, and the test expects
        // IllegalArgumentException rather than a read past the end.
        TlvCodecUtil.decodeTlvSignal(0, 2, new byte[]{2, 0, 9, 'o', 'k', 0}, null);
    }

    @Test
    public void heartbeatIsAFramedRequestAndOnlyItsAnswerCountsAsOne() {
        KeepAliveFactoryImpl heartbeat = new KeepAliveFactoryImpl();
        // getRequest returns a full frame, which ProxyDecoder.decode turns back into a
        // HeartBeatReq.
        TlvSignal request = ProxyDecoder.decode((byte[]) heartbeat.getRequest(null));
        assertTrue(request instanceof HeartBeatReq);
        // The factory does not treat its own request as an incoming one. A HeartBeatResp counts as
        // the answer, while a LoginInResp does not.
        assertFalse(heartbeat.isRequest(null, request));
        assertTrue(heartbeat.isResponse(null, new HeartBeatResp()));
        assertFalse(heartbeat.isResponse(null, new LoginInResp(0, "ok")));
    }
}
