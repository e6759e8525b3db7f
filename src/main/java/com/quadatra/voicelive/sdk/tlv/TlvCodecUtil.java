/*
 * Encodes signal objects into TLV frames and decodes them back, taking the field layout from a
 * TlvStore. Encoding builds the body first, since the header's length field needs its size, then
 * writes the header fields and appends the body. Decoding is split: decodeHeader reads the fixed
 * header, then decodeTlvSignal picks the class by moduleId and msgCode and fills it entry by
 * entry. Scalar values go through the convertor registered for the field's Java type; nested
 * signals and list elements go through the shared transformer.
 */
package com.quadatra.voicelive.sdk.tlv;

import com.quadatra.voicelive.sdk.tlv.convertor.Bits;
import com.quadatra.voicelive.sdk.tlv.convertor.ByteConvertor;
import com.quadatra.voicelive.sdk.tlv.convertor.CharConvertor;
import com.quadatra.voicelive.sdk.tlv.convertor.Convertor;
import com.quadatra.voicelive.sdk.tlv.convertor.DoubleConvertor;
import com.quadatra.voicelive.sdk.tlv.convertor.FloatConvertor;
import com.quadatra.voicelive.sdk.tlv.convertor.IntegerConvertor;
import com.quadatra.voicelive.sdk.tlv.convertor.LongConvertor;
import com.quadatra.voicelive.sdk.tlv.convertor.ShortConvertor;
import com.quadatra.voicelive.sdk.tlv.convertor.StringConvertor;
import com.quadatra.voicelive.sdk.tlv.convertor.Unsigned;
import com.quadatra.voicelive.sdk.tlv.transform.TlvSignalTransformer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TLV 编解码。A frame is the header (its fields in {@link TlvHeaderField#index()} order, big-endian;
 * its length counts the header) followed by the body: per field a 1-byte tag, a 2-byte length and
 * the value. A List field is written as one entry per element, all with the field's tag. The
 * moduleId is not on the wire: the receiver sets it on the header before the body is decoded.
 */
public class TlvCodecUtil {

    /**
     * Boxed and primitive types share one convertor instance; any other type, such as boolean, has
     * no entry and fails in convertor().
     */
    private static final Map<Class, Convertor> CONVERTORS = new HashMap<>();

    /**
     * One transformer shared by every call, for both encoding and decoding of nested signals.
     */
    private static final TlvSignalTransformer TRANSFORMER = new TlvSignalTransformer();

    static {
        CONVERTORS.put(Byte.class, new ByteConvertor());
        CONVERTORS.put(byte.class, CONVERTORS.get(Byte.class));
        CONVERTORS.put(Short.class, new ShortConvertor());
        CONVERTORS.put(short.class, CONVERTORS.get(Short.class));
        CONVERTORS.put(Integer.class, new IntegerConvertor());
        CONVERTORS.put(int.class, CONVERTORS.get(Integer.class));
        CONVERTORS.put(Long.class, new LongConvertor());
        CONVERTORS.put(long.class, CONVERTORS.get(Long.class));
        CONVERTORS.put(Character.class, new CharConvertor());
        CONVERTORS.put(char.class, CONVERTORS.get(Character.class));
        CONVERTORS.put(Float.class, new FloatConvertor());
        CONVERTORS.put(float.class, CONVERTORS.get(Float.class));
        CONVERTORS.put(Double.class, new DoubleConvertor());
        CONVERTORS.put(double.class, CONVERTORS.get(Double.class));
        CONVERTORS.put(String.class, new StringConvertor());
    }

    /**
     * The store is loaded on a pool thread at init; until then the shared default store is used.
     */
    private static TlvStore store(TlvStore tlvStore) {
        return tlvStore == null ? DefaultTlvStore.getInstance() : tlvStore;
    }

    /**
     * Looked up by the exact field type; a type with no entry throws IllegalArgumentException
     * naming it.
     */
    private static Convertor convertor(Class type) {
        Convertor convertor = CONVERTORS.get(type);
        if (convertor == null) {
            throw new IllegalArgumentException("no convertor for " + type);
        }
        return convertor;
    }

    /**
     * 编码整个信令帧：header + body。The header given, else the signal's own, gets the frame
     * length. Errors come back as RuntimeException.
     */
    public static byte[] encodeSignal(TlvAccessHeader header, TlvSignal tlvSignal, TlvStore tlvStore) {
        try {
            TlvStore store = store(tlvStore);
            // With no header passed, the signal's own header is used and receives the computed
            // length; a signal without one fails here, and the error comes back wrapped.
            if (header == null) {
                header = tlvSignal.getHeader();
            }
            byte[] body = encodeTlvSignal(tlvSignal, store.getTlvFieldMeta(tlvSignal.getClass()), store);
            // With HEADER_LENGTH h and a 12-byte body, the length becomes h + 12; a null body
            // counts as 0.
            header.setLength(TlvAccessHeader.HEADER_LENGTH + (body == null ? 0 : body.length));

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each header field is written at the width its convertor gives for the unsigned hint,
            // in the set's order, so decodeHeader must read back the same order and widths.
            for (TlvHeaderFieldMeta meta : store.getTlvHeaderFieldMeta(header.getClass())) {
                byte[] bytes = (byte[]) convertor(meta.getField().getType()).encode(meta.getField().get(header),
                        meta.getUnsigned());
                out.write(bytes, 0, bytes.length);
            }
            // addAll copies both parts into a fresh array; a null body leaves just the header
            // bytes.
            return ArrayUtils.addAll(out.toByteArray(), body);
        } catch (Exception e) {
            throw new RuntimeException("encode failed: " + tlvSignal, e);
        }
    }

    /**
     * 解码header，fields in index order, each as wide as its type or unsigned hint.
     */
    public static <T extends Tlvable> T decodeHeader(Class<T> type, byte[] headerBytes, TlvStore tlvStore)
            throws IllegalAccessException, InstantiationException {
        // Class.newInstance needs an accessible no-argument constructor on the header type.
        T header = type.newInstance();
        int offset = 0;
        for (TlvHeaderFieldMeta meta : store(tlvStore).getTlvHeaderFieldMeta(type)) {
            Field field = meta.getField();
            // The width comes from Unsigned.length for the hint and Java type; offsets add up, so
            // the widths must sum to what the sender wrote.
            int length = Unsigned.length(meta.getUnsigned(), field.getType());
            // copyOfRange pads with zeros when headerBytes is shorter than the fields need, and
            // throws once the start offset passes its end.
            field.set(header, convertor(field.getType()).decode(Arrays.copyOfRange(headerBytes, offset, offset + length)));
            offset += length;
        }
        return header;
    }

    /**
     * 解码body，the signal type found by the header's moduleId and msgCode; an unknown type gives
     * null. The signal gets the header.
     */
    public static TlvSignal decodeTlvSignal(TlvAccessHeader header, byte[] body, TlvStore tlvStore) throws Exception {
        TlvSignal tlvSignal = decodeTlvSignal(header.getModuleId(), header.getMsgCode(), body, tlvStore);
        if (tlvSignal != null) {
            // Only a found type gets the header; for an unknown code the header is dropped along
            // with the null result.
            tlvSignal.setHeader(header);
        }
        return tlvSignal;
    }

    public static TlvSignal decodeTlvSignal(Integer moduleId, Integer msgCode, byte[] body, TlvStore tlvStore)
            throws Exception {
        TlvStore store = store(tlvStore);
        Class<? extends TlvSignal> type = store.getTypeMeta(moduleId, msgCode);
        // An unregistered pair gives null, not an exception, so callers must check; the field meta
        // itself is built on demand.
        return type == null ? null : decodeTlvSignal(body, type, store.getTlvFieldMeta(type), store);
    }

    /**
     * Fills a new instance of the type from the body. Tags without a field are skipped; entries
     * for a List field are appended in order.
     */
    public static TlvSignal decodeTlvSignal(byte[] body, Class<? extends TlvSignal> type,
            Map<Integer, TlvFieldMeta> fieldMetas, TlvStore tlvStore) throws Exception {
        TlvStore store = store(tlvStore);
        // setAccessible lets private no-argument constructors work; a class without any
        // no-argument constructor throws NoSuchMethodException.
        Constructor<? extends TlvSignal> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        TlvSignal tlvSignal = constructor.newInstance();
        int offset = 0;
        // Stops when fewer than 3 bytes remain for a tag and a length, so trailing bytes are
        // ignored. For example, in a 10-byte body an entry at offset 0 with length 5 ends at 8; 8
        // + 3 > 10, so the last 2 bytes are skipped.
        while (offset + 3 <= body.length) {
            int tag = body[offset] & 0xff;
            // The two length bytes are read as an unsigned value from 0 to 65535, and the entry
            // ends that many bytes after its 3-byte tag and length.
            int end = offset + 3 + Bits.getUInt16(new byte[]{body[offset + 1], body[offset + 2]});
            if (end > body.length) {
                // An entry claiming more bytes than remain is rejected rather than cut short.
                throw new IllegalArgumentException("tlv field " + tag + " runs past the body of " + type.getSimpleName());
            }
            byte[] value = Arrays.copyOfRange(body, offset + 3, end);
            // The offset moves past the entry before the tag is checked, so an entry with an
            // unknown tag is skipped whole.
            offset = end;

            TlvFieldMeta meta = fieldMetas.get(tag);
            if (meta == null) {
                continue;
            }
            Field field = meta.getField();
            if (List.class.isAssignableFrom(field.getType())) {
                // A list already on the instance, for example from a field initializer, is reused
                // and appended to.
                List list = (List) field.get(tlvSignal);
                if (list == null) {
                    list = new ArrayList();
                    field.set(tlvSignal, list);
                }
                list.add(TRANSFORMER.decode(value, meta, store));
            } else if (TlvSignal.class.isAssignableFrom(field.getType())) {
                // A single nested signal: a repeated tag replaces the earlier value.
                field.set(tlvSignal, TRANSFORMER.decode(value, meta, store));
            } else {
                // A scalar: a repeated tag overwrites the field, so the last entry wins.
                field.set(tlvSignal, convertor(field.getType()).decode(value));
            }
        }
        return tlvSignal;
    }

    /**
     * 编码body: the non-null fields in tag order. Null field meta (an unknown type) gives null.
     */
    public static byte[] encodeTlvSignal(TlvSignal tlvSignal, Map<Integer, TlvFieldMeta> fieldMetas,
            TlvStore tlvStore) throws Exception {
        if (fieldMetas == null) {
            return null;
        }
        TlvStore store = store(tlvStore);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (TlvFieldMeta meta : fieldMetas.values()) {
            Object value = meta.getField().get(tlvSignal);
            // A non-list value becomes a one-element list, so both cases share the loop; a null
            // field becomes [null] and is skipped, so null fields leave no entry.
            List<?> entries = value instanceof List ? (List<?>) value : Arrays.asList(value);
            for (Object entry : entries) {
                if (entry == null) {
                    continue;
                }
                byte[] bytes;
                if (entry instanceof TlvSignal) {
                    // the transformer writes the tag and length itself
                    bytes = TRANSFORMER.encode((TlvSignal) entry, meta, store);
                } else {
                    // The convertor is chosen by the field's type, not the element's, so List
                    // fields can carry only TlvSignal elements; a scalar element of a List reaches
                    // convertor() with List and fails.
                    byte[] content = (byte[]) convertor(meta.getField().getType()).encode(entry, meta.getUnsigned());
                    // One tag byte, the content length as two bytes from Bits.putShort, then the
                    // content. The casts keep only the low 8 bits of the tag and the low 16 bits
                    // of the length, so tags must stay within 0 to 255 and content within 65535
                    // bytes.
                    bytes = ArrayUtils.addAll(ArrayUtils.addAll(new byte[]{(byte) meta.getTag()},
                            Bits.putShort((short) content.length)), content);
                }
                // The transformer may return null, in which case nothing is written for that
                // entry.
                if (bytes != null) {
                    out.write(bytes, 0, bytes.length);
                }
            }
        }
        // Empty array when every field was null.
        return out.toByteArray();
    }
}
