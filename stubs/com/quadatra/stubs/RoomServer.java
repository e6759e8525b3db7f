/*
 * Stands in for the voice service's room server (TCP, TLV frames through the SDK's own
 * ProxyCoderFactory): login (a second login of one user id kicks the first session out), logout,
 * heartbeat, messages with notices to the room, room user count, and mic query/action/result with
 * their notices. Answers carry the request's msgId.
 */
package com.quadatra.stubs;

import com.quadatra.voicelive.sdk.been.HeartBeatReq;
import com.quadatra.voicelive.sdk.been.HeartBeatResp;
import com.quadatra.voicelive.sdk.been.KickOutNotify;
import com.quadatra.voicelive.sdk.been.LoginInReq;
import com.quadatra.voicelive.sdk.been.LoginInResp;
import com.quadatra.voicelive.sdk.been.LoginOutReq;
import com.quadatra.voicelive.sdk.been.LoginOutResp;
import com.quadatra.voicelive.sdk.been.MsgNotice;
import com.quadatra.voicelive.sdk.been.QueryRoomUserCountReq;
import com.quadatra.voicelive.sdk.been.QueryRoomUserCountResp;
import com.quadatra.voicelive.sdk.been.SendMsgReq;
import com.quadatra.voicelive.sdk.been.mic.MicActionReq;
import com.quadatra.voicelive.sdk.been.mic.MicActionResp;
import com.quadatra.voicelive.sdk.been.mic.MicActionResultReq;
import com.quadatra.voicelive.sdk.been.mic.MicActionResultResp;
import com.quadatra.voicelive.sdk.been.mic.MicQueryReq;
import com.quadatra.voicelive.sdk.been.mic.MicQueryResp;
import com.quadatra.voicelive.sdk.been.mic.model.UserMicInfo;
import com.quadatra.voicelive.sdk.been.mic.notify.MicActionNotify;
import com.quadatra.voicelive.sdk.been.mic.notify.MicActionResultNotify;
import com.quadatra.voicelive.sdk.tcp.ProxyCoderFactory;
import com.quadatra.voicelive.sdk.tlv.DefaultTlvStore;
import com.quadatra.voicelive.sdk.tlv.TlvCodecUtil;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.tlv.TlvUtil;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RoomServer extends IoHandlerAdapter {

    /** The logged-in sessions and their login requests. */
    private final Map<IoSession, LoginInReq> members = new LinkedHashMap<>();
    /** roomId: {userId: mic user} */
    private final Map<String, Map<String, UserMicInfo>> micUsers = new LinkedHashMap<>();
    private final AtomicInteger noticeId = new AtomicInteger();
    private volatile boolean silentLogout;
    private NioSocketAcceptor acceptor;

    /** When set, LoginOutReq gets no answer (the SDK then makes its own after 2 s). */
    public void setSilentLogout(boolean silentLogout) {
        this.silentLogout = silentLogout;
    }

    public int getPort() {
        return acceptor.getLocalAddress().getPort();
    }

    public void start() throws Exception {
        TlvUtil.initialTlvStore(DefaultTlvStore.getInstance());
        acceptor = new NioSocketAcceptor();
        acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ProxyCoderFactory()));
        acceptor.setHandler(this);
        acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
    }

    public void stop() {
        acceptor.dispose(true);
    }

    @Override
    public synchronized void messageReceived(IoSession session, Object message) {
        TlvSignal req = (TlvSignal) message;
        LoginInReq me = members.get(session);
        if (req instanceof HeartBeatReq) {
            // Heartbeats are answered even from sessions that have not logged in.
            answer(session, req, new HeartBeatResp());
        } else if (req instanceof LoginInReq) {
            login(session, (LoginInReq) req);
        } else if (req instanceof LoginOutReq) {
            members.remove(session);
            if (!silentLogout) {
                LoginOutResp resp = new LoginOutResp();
                resp.setMsg("ok");
                answer(session, req, resp);
            }
        } else if (me == null) {
            // Other requests from a session that has not logged in get no answer at all.
            System.err.println("RoomServer: not logged in, dropped " + req.getClass().getSimpleName());
        } else if (req instanceof SendMsgReq) {
            SendMsgReq msg = (SendMsgReq) req;
            MsgNotice notice = new MsgNotice();
            notice.setAppId(msg.getAppId());
            notice.setRoomId(me.getRoomId());
            notice.setUserId(me.getUserId());
            notice.setMsg_type(msg.getMsg_type());
            notice.setPlayload(msg.getPlayload());
            notice.setExt(msg.getExt());
            notice.setExt2(msg.getExt2());
            notice.setNicename(msg.getNicename());
            notifyOthers(session, notice);
        } else if (req instanceof QueryRoomUserCountReq) {
            QueryRoomUserCountResp resp = new QueryRoomUserCountResp();
            resp.setRoomId(me.getRoomId());
            for (LoginInReq member : members.values()) {
                if (member.getRoomId().equals(me.getRoomId())) {
                    resp.setCount(resp.getCount() + 1);
                }
            }
            answer(session, req, resp);
        } else if (req instanceof MicQueryReq) {
            MicQueryResp resp = new MicQueryResp();
            resp.setMsgType(((MicQueryReq) req).getMsgType());
            resp.setUserMicInfos(new ArrayList<>(room(me.getRoomId()).values()));
            answer(session, req, resp);
        } else if (req instanceof MicActionReq) {
            MicActionReq action = (MicActionReq) req;
            MicActionResp resp = new MicActionResp();
            // Every mic action is accepted with "ok"; the target is not checked to be logged in or
            // in the room.
            resp.setMsg("ok");
            resp.setMsgType(action.getMsgType());
            answer(session, req, resp);
            MicActionNotify notify = new MicActionNotify();
            notify.setUserId(me.getUserId());
            notify.setTargetId(action.getTargetId());
            notify.setMsgType(action.getMsgType());
            notify.setNicename(me.getNicename());
            notify.setExt(action.getExt());
            notifyOthers(session, notify);
        } else if (req instanceof MicActionResultReq) {
            micActionResult(session, me, (MicActionResultReq) req);
        }
    }

    private void login(IoSession session, LoginInReq req) {
        for (Map.Entry<IoSession, LoginInReq> member : new ArrayList<>(members.entrySet())) {
            if (member.getValue().getUserId().equals(req.getUserId())) {
                members.remove(member.getKey());
                KickOutNotify kick = new KickOutNotify();
                kick.setUserId(req.getUserId());
                kick.setMsg("logged in elsewhere");
                notify(member.getKey(), kick);
            }
        }
        members.put(session, req);
        LoginInResp resp = new LoginInResp(0, "ok");
        for (LoginInReq member : members.values()) {
            // The new login is already in members, so a user logging in with role 1 is told its
            // own room has an anchor on live.
            if (member.getRoomId().equals(req.getRoomId()) && member.getRole() == 1) {
                resp.setAnchorOnlive(1);
            }
        }
        answer(session, req, resp);
    }

    /**
     * The user who goes on (resType 0) or off the mic is the sender when its role is 1 (anchor),
     * else the target; the notice carries that user's rtmp URL, which is how the SDK picks it.
     */
    private void micActionResult(IoSession session, LoginInReq me, MicActionResultReq req) {
        MicActionResultResp resp = new MicActionResultResp();
        resp.setMsg("ok");
        resp.setResType(req.getResType());
        answer(session, req, resp);

        String micUserId = me.getRole() == 1 ? me.getUserId() : req.getTargetId();
        if (req.getResType() == 0) {
            UserMicInfo info = new UserMicInfo();
            info.setUserId(micUserId);
            info.setRtmpDownUrl(RegisterServer.rtmpUrl(micUserId));
            for (LoginInReq member : members.values()) {
                if (member.getUserId().equals(micUserId)) {
                    info.setNicename(member.getNicename());
                    info.setRole(member.getRole());
                }
            }
            room(me.getRoomId()).put(micUserId, info);
        } else {
            room(me.getRoomId()).remove(micUserId);
        }
        MicActionResultNotify notify = new MicActionResultNotify();
        notify.setUserId(me.getUserId());
        notify.setTargetId(req.getTargetId());
        notify.setResType(req.getResType());
        notify.setRole(me.getRole());
        notify.setRtmpDownUrl(RegisterServer.rtmpUrl(micUserId));
        notifyOthers(session, notify);
    }

    private Map<String, UserMicInfo> room(String roomId) {
        if (!micUsers.containsKey(roomId)) {
            micUsers.put(roomId, new LinkedHashMap<String, UserMicInfo>());
        }
        return micUsers.get(roomId);
    }

    @Override
    public synchronized void sessionClosed(IoSession session) {
        members.remove(session);
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        // the SDK closes its socket with linger 0, so a reset is how members leave
        if (!(cause instanceof java.io.IOException)) {
            cause.printStackTrace();
        }
        session.closeNow();
    }

    private void answer(IoSession session, TlvSignal req, TlvSignal resp) {
        resp.setHeader(TlvUtil.buildHeader(0, TlvUtil.getMsgCode(resp), req.getHeader().getMsgId()));
        session.write(TlvCodecUtil.encodeSignal(null, resp, DefaultTlvStore.getInstance()));
    }

    private void notify(IoSession session, TlvSignal notice) {
        notice.setHeader(TlvUtil.buildHeader(0, TlvUtil.getMsgCode(notice), noticeId.incrementAndGet()));
        session.write(TlvCodecUtil.encodeSignal(null, notice, DefaultTlvStore.getInstance()));
    }

    /** Sends the notice to every other member of the sender's room. */
    private void notifyOthers(IoSession sender, TlvSignal notice) {
        String roomId = members.get(sender).getRoomId();
        for (Map.Entry<IoSession, LoginInReq> member : members.entrySet()) {
            if (member.getKey() != sender && member.getValue().getRoomId().equals(roomId)) {
                notify(member.getKey(), notice);
            }
        }
    }
}
