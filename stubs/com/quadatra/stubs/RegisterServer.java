/*
 * Stands in for the voice service's registration server (POST /index on the test environment's
 * port 8088): it takes a TLV RegistReq frame (module 2) and answers a RegistResp frame with result
 * 0, a token, the room server a run gives it and an rtmp URL made from the user id. Frames are
 * made with the SDK's own TLV codec.
 */
package com.quadatra.stubs;

import com.quadatra.voicelive.sdk.been.RegistReq;
import com.quadatra.voicelive.sdk.been.RegistResp;
import com.quadatra.voicelive.sdk.tlv.DefaultTlvStore;
import com.quadatra.voicelive.sdk.tlv.TlvAccessHeader;
import com.quadatra.voicelive.sdk.tlv.TlvCodecUtil;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.tlv.TlvUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegisterServer {
    public static final int PORT = 8088;

    private final int port;
    private final String roomHost;
    private final int roomPort;
    private final List<RegistReq> requests = new CopyOnWriteArrayList<>();
    private volatile boolean failing;
    private volatile boolean truncating;
    private HttpServer server;

    /** Answers registrations with the room server at roomHost:roomPort; port 0 takes a free one. */
    public RegisterServer(int port, String roomHost, int roomPort) {
        this.port = port;
        this.roomHost = roomHost;
        this.roomPort = roomPort;
    }

    /** The push and pull URL of a user's stream, as rtmp_server and the room server's notices give it. */
    public static String rtmpUrl(String userId) {
        return "rtmp://127.0.0.1/live/" + userId;
    }

    /** When set, /index answers HTTP 500: a failed registration. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** When set, /index answers 200 with only the first bytes of the frame: a malformed answer. */
    public void setTruncating(boolean truncating) {
        this.truncating = truncating;
    }

    /** The registrations received so far. */
    public List<RegistReq> getRequests() {
        return requests;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() throws Exception {
        TlvUtil.initialTlvStore(DefaultTlvStore.getInstance());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/index", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] frame = read(exchange);
                TlvSignal signal = null;
                try {
                    TlvAccessHeader header = TlvCodecUtil.decodeHeader(TlvAccessHeader.class,
                            Arrays.copyOf(frame, TlvAccessHeader.HEADER_LENGTH), DefaultTlvStore.getInstance());
                    // The header is set to module 2, whatever module the frame names, before the
                    // body is decoded.
                    header.setModuleId(2);
                    signal = TlvCodecUtil.decodeTlvSignal(header,
                            Arrays.copyOfRange(frame, TlvAccessHeader.HEADER_LENGTH, header.getLength()),
                            DefaultTlvStore.getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (failing || !(signal instanceof RegistReq)) {
                    exchange.sendResponseHeaders(failing ? 500 : 400, -1);
                    exchange.close();
                    return;
                }
                RegistReq req = (RegistReq) signal;
                requests.add(req);

                RegistResp resp = new RegistResp();
                resp.setResult(0);
                resp.setMsg("ok");
                // Every accepted registration gets result 0 and a fresh random token; of the
                // request, only the user id and msgId shape the answer.
                resp.setToken(UUID.randomUUID().toString());
                resp.setRtmp_server(rtmpUrl(req.getUserId()));
                resp.setRoom_server(roomHost);
                resp.setRoom_port(String.valueOf(roomPort));
                resp.setHeader(TlvUtil.buildHeader(2, TlvUtil.getMsgCode(resp), req.getHeader().getMsgId()));
                byte[] body = TlvCodecUtil.encodeSignal(null, resp, DefaultTlvStore.getInstance());
                if (truncating) {
                    body = Arrays.copyOf(body, 4);
                }
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        return bytes.toByteArray();
    }
}
