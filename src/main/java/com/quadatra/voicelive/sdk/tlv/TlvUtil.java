/*
 * Registers each signaling message class and mic model type with a TlvStore, and offers static
 * helpers around the TlvMsg annotation and the codec. initialTlvStore must run on a store before
 * encodeTlvSignalBody uses it, because encoding looks up field metadata in that store by the
 * signal's runtime class. The module id and message code are read reflectively from each class's
 * TlvMsg annotation. buildHeader fills a TlvAccessHeader with fixed version and encryption values.
 * Body encoding and decoding are passed straight to TlvCodecUtil along with the store.
 */
package com.quadatra.voicelive.sdk.tlv;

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
import com.quadatra.voicelive.sdk.been.RegistReq;
import com.quadatra.voicelive.sdk.been.RegistResp;
import com.quadatra.voicelive.sdk.been.SendMsgReq;
import com.quadatra.voicelive.sdk.been.SendMsgResp;
import com.quadatra.voicelive.sdk.been.mic.MicActionReq;
import com.quadatra.voicelive.sdk.been.mic.MicActionResp;
import com.quadatra.voicelive.sdk.been.mic.MicActionResultReq;
import com.quadatra.voicelive.sdk.been.mic.MicActionResultResp;
import com.quadatra.voicelive.sdk.been.mic.MicQueryReq;
import com.quadatra.voicelive.sdk.been.mic.MicQueryResp;
import com.quadatra.voicelive.sdk.been.mic.model.ApplyMicInfo;
import com.quadatra.voicelive.sdk.been.mic.model.UserMicInfo;
import com.quadatra.voicelive.sdk.been.mic.notify.MicActionNotify;
import com.quadatra.voicelive.sdk.been.mic.notify.MicActionResultNotify;

public class TlvUtil
{
    private static final String TAG = TlvUtil.class.getSimpleName();

    /**
     * Registers heartbeat, registration, login/logout, messaging, room-count, mic and kick-out
     * classes in one pass. ApplyMicInfo and UserMicInfo are registered alongside the message
     * classes. Any exception from addTypeMetaCache stops the method, so classes after the failing
     * one are not registered. A new message class is only in the store if it is added here.
     */
    public static void initialTlvStore(TlvStore tlvStore) throws Exception
    {
        // 心跳包
        tlvStore.addTypeMetaCache(HeartBeatReq.class);
        tlvStore.addTypeMetaCache(HeartBeatResp.class);

        // 基础信令
        // 用户注册
        tlvStore.addTypeMetaCache(RegistReq.class);
        tlvStore.addTypeMetaCache(RegistResp.class);

        // 登录/退出
        tlvStore.addTypeMetaCache(LoginInReq.class);
        tlvStore.addTypeMetaCache(LoginInResp.class);
        tlvStore.addTypeMetaCache(LoginOutReq.class);
        tlvStore.addTypeMetaCache(LoginOutResp.class);

        // 发送消息
        tlvStore.addTypeMetaCache(SendMsgReq.class);
        tlvStore.addTypeMetaCache(SendMsgResp.class);

        // 接受消息
        tlvStore.addTypeMetaCache(MsgNotice.class);

        // 查询房间用户量
        tlvStore.addTypeMetaCache(QueryRoomUserCountReq.class);
        tlvStore.addTypeMetaCache(QueryRoomUserCountResp.class);

        // 上下麦信令
        tlvStore.addTypeMetaCache(MicQueryReq.class);
        tlvStore.addTypeMetaCache(MicQueryResp.class);
        tlvStore.addTypeMetaCache(MicActionReq.class);
        tlvStore.addTypeMetaCache(MicActionResp.class);
        tlvStore.addTypeMetaCache(MicActionResultReq.class);
        tlvStore.addTypeMetaCache(MicActionResultResp.class);
        tlvStore.addTypeMetaCache(MicActionNotify.class);
        tlvStore.addTypeMetaCache(MicActionResultNotify.class);
        tlvStore.addTypeMetaCache(ApplyMicInfo.class);
        tlvStore.addTypeMetaCache(UserMicInfo.class);

        //被踢出房间通知
        tlvStore.addTypeMetaCache(KickOutNotify.class);
    }

    /**
     * Reads the TlvMsg annotation of the object's runtime class and boxes its int. If that class
     * has no TlvMsg annotation, getAnnotation returns null and this throws NullPointerException.
     */
    public static Integer getModuleId(TlvSignal tlvSignal)
    {
        return tlvSignal.getClass().getAnnotation(TlvMsg.class).moduleId();
    }

    public static Integer getMsgCode(TlvSignal tlvSignal)
    {
        return tlvSignal.getClass().getAnnotation(TlvMsg.class).msgCode();
    }

    /**
     * Same lookup starting from a class rather than an instance, returning a primitive int; it
     * throws the same way when the annotation is absent.
     */
    public static int getModuleId(Class<? extends TlvSignal> clazz)
    {
        return clazz.getAnnotation(TlvMsg.class).moduleId();
    }

    public static int getMsgCode(Class<? extends TlvSignal> clazz)
    {
        return clazz.getAnnotation(TlvMsg.class).msgCode();
    }

    /**
     * Version and encryption flag always come from TlvAccessHeader constants. Only msgCode and
     * msgId vary per call, and they are stored as given.
     */
    public static TlvAccessHeader buildHeader(Integer sessionId, Integer msgCode, Integer msgId)
    {
        TlvAccessHeader accessHeader = new TlvAccessHeader();
        accessHeader.setVersion(TlvAccessHeader.CLIENT_VERSION);
        accessHeader.setEncrypted(TlvAccessHeader.ENCRYPT_FLAG);
        accessHeader.setMsgCode(msgCode);
        accessHeader.setMsgId(msgId);

        return accessHeader;
    }

    /**
     * The field metadata is fetched for the signal's runtime class. The store is passed as well as
     * that metadata.
     */
    public static byte[] encodeTlvSignalBody(TlvSignal tlvSignal, TlvStore tlvStore) throws Exception
    {
        return TlvCodecUtil.encodeTlvSignal(tlvSignal, tlvStore.getTlvFieldMeta(tlvSignal.getClass()), tlvStore);
    }

    /**
     * Delegates to TlvCodecUtil, passing moduleId, msgCode and the raw body bytes unchanged.
     */
    public static TlvSignal decodeTlvSignal(Integer moduleId, Integer msgCode, byte[] tlvSignalContent,
            TlvStore tlvStore) throws Exception
    {
        return TlvCodecUtil.decodeTlvSignal(moduleId, msgCode, tlvSignalContent, tlvStore);
    }
}
