/*
 * Keeps the current login state in one process-wide object whose fields are filled through setters
 * and then copied into signalling requests. Each build method copies the identity fields into a
 * fresh request and stamps it with a header made from that request class's module id and message
 * code plus the next ByteCounter value. reset drops the shared object, so the next getInstance
 * starts over.
 */
package com.quadatra.voicelive.sdk.account;

import android.content.Context;

import com.quadatra.voicelive.sdk.been.LoginInReq;
import com.quadatra.voicelive.sdk.been.LoginOutReq;
import com.quadatra.voicelive.sdk.tlv.TlvUtil;
import com.quadatra.voicelive.sdk.util.ByteCounter;

/**
 * 登录状态，发送的信令请求中的基本信息 appId ...
 */
public class LoginSession {


    /**
     * Volatile so that the unlocked first null check in getInstance sees an object fully built by
     * another thread.
     */
    private static volatile LoginSession instance;
    private String appId;
    private String roomId;

    /**
     * Starts as an empty string rather than null, so a request built before setUserId still
     * carries a non-null user id.
     */
    private String userId = "";

    private String nicename;
    private int role;
    private String token;

    private String ext;
    private String serverAddress;
    private String serverPort;

    private String secret;

    private Context context;

    private LoginSession() {
    }

    /**
     * Checks twice: the outer test skips the lock once the object exists, and the inner test stops
     * two threads that both saw null from each creating one.
     */
    public static LoginSession getInstance() {
        if (instance == null) {
            synchronized (LoginSession.class) {
                if (instance == null) {
                    instance = new LoginSession();
                }
            }
        }
        return instance;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final String getRoomId() {
        return roomId;
    }

    public final void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setNicename(String nicename) {
        this.nicename = nicename;
    }

    public final void setRole(int role) {
        this.role = role;
    }

    public final void setExt(String ext) {
        this.ext = ext;
    }

    public final String getServerAddress() {
        return serverAddress;
    }

    public final void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public final String getServerPort() {
        return serverPort;
    }

    public final void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * Only clears the static reference, so callers holding the old object keep its fields. The
     * next getInstance returns a new object with userId back to "" and every other field null.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * 构建登录请求数据
     */
    public final LoginInReq buildLoginInReq() {
        LoginInReq req = new LoginInReq();
        // Every field is read from this object, so a reset() meanwhile does not mix two sessions.
        req.setAppId(appId);
        req.setRoomId(roomId);
        req.setUserId(userId);
        req.setToken(token);
        req.setNicename(nicename);
        req.setRole(role);

        req.setExt(ext);

        // Each call takes a new ByteCounter value, so building the same request twice gives two
        // different headers.
        req.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(req),
                TlvUtil.getMsgCode(req), ByteCounter.next()));
        return req;
    }

    /**
     * 构建登出请求数据
     */
    public final LoginOutReq buildLoginOutReq() {
        // Unlike the login request, token and ext are not copied here.
        LoginOutReq req = new LoginOutReq();
        req.setAppId(appId);
        req.setRoomId(roomId);
        req.setUserId(userId);
        req.setNicename(nicename);
        req.setRole(role);

        req.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(req),
                TlvUtil.getMsgCode(req), ByteCounter.next()));

        return req;
    }

    public final Context getContext() {
        return context;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

}
