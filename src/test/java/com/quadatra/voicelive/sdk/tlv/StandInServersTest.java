package com.quadatra.voicelive.sdk.tlv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadatra.stubs.RegisterServer;
import com.quadatra.stubs.RoomServer;
import com.quadatra.voicelive.sdk.been.KickOutNotify;
import com.quadatra.voicelive.sdk.been.LoginInReq;
import com.quadatra.voicelive.sdk.been.LoginInResp;
import com.quadatra.voicelive.sdk.been.MsgNotice;
import com.quadatra.voicelive.sdk.been.RegistReq;
import com.quadatra.voicelive.sdk.been.RegistResp;
import com.quadatra.voicelive.sdk.been.SendMsgReq;
import com.quadatra.voicelive.sdk.tcp.ProxyCoderFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.Test;

/** A short check that the stand-in servers speak the codec's frames. */
public class StandInServersTest {

    private static final DefaultTlvStore STORE = DefaultTlvStore.getInstance();

    /** A room socket: sends signals as MinaConnection does, keeps what ProxyDecoder gives. */
    private static class Client extends IoHandlerAdapter {
        final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        final IoSession session;

        Client(int port) {
            NioSocketConnector connector = new NioSocketConnector();
            connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ProxyCoderFactory()));
            connector.setHandler(this);
            session = connector.connect(new InetSocketAddress("127.0.0.1", port)).awaitUninterruptibly().getSession();
        }

        @Override
        public void messageReceived(IoSession session, Object message) {
            received.add(message);
        }

        void send(TlvSignal signal, int msgId) {
            signal.setHeader(TlvUtil.buildHeader(0, TlvUtil.getMsgCode(signal), msgId));
            session.write(TlvCodecUtil.encodeSignal(null, signal, STORE));
        }

        LoginInResp login(String userId) throws InterruptedException {
            LoginInReq req = new LoginInReq();
            req.setRoomId("room");
            req.setUserId(userId);
            send(req, 40);
            return (LoginInResp) received.poll(5, TimeUnit.SECONDS);
        }
    }

    @Test
    public void roomServerAnswersNotifiesAndKicks() throws Exception {
        RoomServer room = new RoomServer();
        room.start();
        try {
            Client first = new Client(room.getPort());
            Client other = new Client(room.getPort());
            LoginInResp resp = first.login("u1");
            assertEquals(0, resp.getResult());
            assertEquals(40, resp.getHeader().getMsgId().intValue());
            other.login("u2");

            SendMsgReq msg = new SendMsgReq();
            msg.setPlayload("hi");
            other.send(msg, 41);
            MsgNotice notice = (MsgNotice) first.received.poll(5, TimeUnit.SECONDS);
            assertEquals("u2", notice.getUserId());
            assertEquals("hi", notice.getPlayload());

            new Client(room.getPort()).login("u1");
            assertTrue(first.received.poll(5, TimeUnit.SECONDS) instanceof KickOutNotify);
        } finally {
            room.stop();
        }
    }

    @Test
    public void registerServerAnswersLikeRegisterImplReadsIt() throws Exception {
        RegisterServer server = new RegisterServer(0, "127.0.0.1", 4321);
        server.start();
        try {
            RegistReq req = new RegistReq("app", "room", "u1", "1", "name", null);
            req.setHeader(TlvUtil.buildHeader(2, 1, 9));
            HttpURLConnection http = (HttpURLConnection) new URL(
                    "http://127.0.0.1:" + server.getPort() + "/index").openConnection();
            http.setDoOutput(true);
            http.getOutputStream().write(TlvCodecUtil.encodeSignal(null, req, STORE));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = http.getInputStream()) {
                for (int b; (b = in.read()) >= 0; ) {
                    bytes.write(b);
                }
            }
            byte[] frame = bytes.toByteArray();
            TlvAccessHeader header = TlvCodecUtil.decodeHeader(TlvAccessHeader.class, Arrays.copyOf(frame, 10), STORE);
            header.setModuleId(2);
            RegistResp resp = (RegistResp) TlvCodecUtil.decodeTlvSignal(header,
                    Arrays.copyOfRange(frame, 10, frame.length), STORE);
            assertEquals(9, resp.getHeader().getMsgId().intValue());
            assertEquals("4321", resp.getRoom_port());
            assertEquals(RegisterServer.rtmpUrl("u1"), resp.getRtmp_server());
            assertEquals("name", server.getRequests().get(0).getUserName());
        } finally {
            server.stop();
        }
    }
}
