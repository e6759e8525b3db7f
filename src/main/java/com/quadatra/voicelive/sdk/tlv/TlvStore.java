package com.quadatra.voicelive.sdk.tlv;

import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * Types are cached by the moduleId and msgCode pair, nested as moduleId to msgCode to class in
 * setTypeMetaCacheByMap. Header field meta is returned as a sorted set, so its order follows
 * TlvHeaderFieldMeta's own ordering.
 */
public interface TlvStore {
    /**
     * 根据moduleId（MID）和msgCode（CID）获得类型
     *
     * @param moduleId module Id
     * @param msgCode  command Id
     */
    Class getTypeMeta(Integer moduleId, Integer msgCode);

    /**
     * 存储信令meta 信息
     */
    void setTypeMetaCacheByList(List<Class<? extends Tlvable>> classList) throws Exception;

    /**
     * 存储信令meta 信息
     *
     * @param classMap moduleId: {msgCode: Class}
     */
    void setTypeMetaCacheByMap(Map<Integer, Map<Integer, Class<? extends Tlvable>>> classMap) throws Exception;

    /**
     * 根据Type 注解 把type 添加到缓存meta
     */
    void addTypeMetaCache(Class<? extends Tlvable> classType) throws Exception;

    /**
     * 注册字段的meta 信息
     */
    void registerTlvFieldMeta(Class<? extends TlvSignal> classType) throws Exception;

    /**
     * 注册header 的 meta 信息
     */
    void registerTlvHeaderFieldMeta(Class<? extends Tlvable> classType) throws Exception;

    /**
     * 从缓存中获得class 定义的字段meta 信息
     */
    Map<Integer, TlvFieldMeta> getTlvFieldMeta(Class type);

    /**
     * 从缓存中获得class 定义的字段header 的meta 信息
     */
    SortedSet<TlvHeaderFieldMeta> getTlvHeaderFieldMeta(Class type);
}
