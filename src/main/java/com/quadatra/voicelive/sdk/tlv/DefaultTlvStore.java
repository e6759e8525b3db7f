/*
 * Single shared store of reflective meta for the TLV codec, held in three concurrent maps. The
 * type map turns a header's moduleId and msgCode into the class to decode; it is filled only by
 * the register methods, so an unregistered code yields null. Field meta maps each tag to its
 * annotated field, and header meta orders a header's fields. Both can be registered ahead, but a
 * lookup for a class not yet present builds and stores its meta on the spot, so they need no
 * registration. Registering a class again replaces its entries.
 */
package com.quadatra.voicelive.sdk.tlv;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 默认的信令meta 缓存。Field and header meta are read from the annotations of a class, and built
 * on first use when the class was not registered before.
 */
public class DefaultTlvStore implements TlvStore {

    private static final DefaultTlvStore INSTANCE = new DefaultTlvStore();

    /**
     * moduleId: {msgCode: Class}
     */
    private final Map<Integer, Map<Integer, Class>> typeMetaCache = new ConcurrentHashMap<>();

    /**
     * Per class, tag to field meta, kept in ascending tag order by the TreeMap that buildFieldMeta
     * returns.
     */
    private final Map<Class, Map<Integer, TlvFieldMeta>> fieldMetaCache = new ConcurrentHashMap<>();

    /**
     * Per header class, its annotated fields as a sorted set, iterated in the set's own order.
     */
    private final Map<Class, SortedSet<TlvHeaderFieldMeta>> headerFieldMetaCache = new ConcurrentHashMap<>();

    private DefaultTlvStore() {
    }

    public static DefaultTlvStore getInstance() {
        return INSTANCE;
    }

    @Override
    public Class getTypeMeta(Integer moduleId, Integer msgCode) {
        // An unknown moduleId and an unknown msgCode both return null rather than throwing.
        Map<Integer, Class> codes = typeMetaCache.get(moduleId);
        return codes == null ? null : codes.get(msgCode);
    }

    @Override
    public void setTypeMetaCacheByList(List<Class<? extends Tlvable>> classList) throws Exception {
        for (Class<? extends Tlvable> classType : classList) {
            addTypeMetaCache(classType);
        }
    }

    @Override
    public void setTypeMetaCacheByMap(Map<Integer, Map<Integer, Class<? extends Tlvable>>> classMap) throws Exception {
        for (Map.Entry<Integer, Map<Integer, Class<? extends Tlvable>>> module : classMap.entrySet()) {
            for (Map.Entry<Integer, Class<? extends Tlvable>> code : module.getValue().entrySet()) {
                // Numbers come from the map keys, not from annotations, and no annotation check is
                // made. For example, {0: {0x22: MicActionResp.class}} makes frames with moduleId 0
                // and msgCode 0x22 decode as MicActionResp.
                putTypeMeta(module.getKey(), code.getKey(), code.getValue());
                registerTlvFieldMeta((Class<? extends TlvSignal>) code.getValue());
            }
        }
    }

    /**
     * A class with @TlvMsg is mapped by its moduleId and msgCode; a @TlvVoMsg class (a model nested
     * in signals) only has its field meta registered.
     */
    @Override
    public void addTypeMetaCache(Class<? extends Tlvable> classType) throws Exception {
        TlvMsg tlvMsg = classType.getAnnotation(TlvMsg.class);
        if (tlvMsg != null) {
            // MicActionResp, annotated with moduleId 0 and msgCode 0x22, is stored under key 0 and
            // then 0x22; a second class with the same pair replaces it.
            putTypeMeta(tlvMsg.moduleId(), tlvMsg.msgCode(), classType);
        } else if (!classType.isAnnotationPresent(TlvVoMsg.class)) {
            throw new IllegalArgumentException(classType.getName() + " has neither @TlvMsg nor @TlvVoMsg");
        }
        // Runs for both kinds, so nested @TlvVoMsg models such as UserMicInfo also have their
        // field meta ready.
        registerTlvFieldMeta((Class<? extends TlvSignal>) classType);
    }

    private void putTypeMeta(Integer moduleId, Integer msgCode, Class classType) {
        // Creates a module's inner map on first use; later codes for that module go into the same
        // map.
        Map<Integer, Class> codes = typeMetaCache.get(moduleId);
        if (codes == null) {
            codes = new ConcurrentHashMap<>();
            typeMetaCache.put(moduleId, codes);
        }
        codes.put(msgCode, classType);
    }

    @Override
    public void registerTlvFieldMeta(Class<? extends TlvSignal> classType) throws Exception {
        fieldMetaCache.put(classType, buildFieldMeta(classType));
    }

    @Override
    public void registerTlvHeaderFieldMeta(Class<? extends Tlvable> classType) throws Exception {
        headerFieldMetaCache.put(classType, buildHeaderFieldMeta(classType));
    }

    @Override
    public Map<Integer, TlvFieldMeta> getTlvFieldMeta(Class type) {
        Map<Integer, TlvFieldMeta> metas = fieldMetaCache.get(type);
        // Built lazily when missing; if two threads both build it, the later put wins, and both
        // results hold the same content.
        if (metas == null) {
            metas = buildFieldMeta(type);
            fieldMetaCache.put(type, metas);
        }
        return metas;
    }

    @Override
    public SortedSet<TlvHeaderFieldMeta> getTlvHeaderFieldMeta(Class type) {
        SortedSet<TlvHeaderFieldMeta> metas = headerFieldMetaCache.get(type);
        // Same lazy build as the field meta, for header classes.
        if (metas == null) {
            metas = buildHeaderFieldMeta(type);
            headerFieldMetaCache.put(type, metas);
        }
        return metas;
    }

    /**
     * The @TlvSignalField fields of the class and its super classes, by tag, so a body is written
     * in tag order.
     */
    private static Map<Integer, TlvFieldMeta> buildFieldMeta(Class type) {
        Map<Integer, TlvFieldMeta> metas = new TreeMap<>();
        // Walks from the class up through its super classes, stopping before Object; the TreeMap
        // keeps tags ascending whatever the declaration order. When a subclass and a super class
        // use the same tag, the super class's field is put last and wins.
        for (Class c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                TlvSignalField signalField = field.getAnnotation(TlvSignalField.class);
                if (signalField != null) {
                    // The annotated fields are private, so the codec can only read and write them
                    // through this Field after it is made accessible.
                    field.setAccessible(true);
                    metas.put(signalField.tag(), new TlvFieldMeta(field, signalField.tag(), signalField.unsigned()));
                }
            }
        }
        return metas;
    }

    private static SortedSet<TlvHeaderFieldMeta> buildHeaderFieldMeta(Class type) {
        SortedSet<TlvHeaderFieldMeta> metas = new TreeSet<>();
        // Only the header class's own declared fields count; unlike buildFieldMeta, fields from
        // super classes are not included.
        for (Field field : type.getDeclaredFields()) {
            TlvHeaderField headerField = field.getAnnotation(TlvHeaderField.class);
            if (headerField != null) {
                field.setAccessible(true);
                metas.add(new TlvHeaderFieldMeta(field, headerField.index(), headerField.unsigned()));
            }
        }
        return metas;
    }
}
