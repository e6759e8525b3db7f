/*
 * Encodes a nested TLV signal object into a tag-length-value block and decodes bytes back into
 * one, leaving the field-by-field work to TlvCodecUtil. In both directions the nested type's
 * metadata comes from the TlvStore, keyed by the field's declared type or, for a List field, by
 * its first generic type argument. Encoding puts a one-byte tag and a short length in front of the
 * inner bytes. Decoding passes the given bytes straight to the codec and reads no header here. A
 * null input gives a null result in both directions.
 */
package com.quadatra.voicelive.sdk.tlv.transform;

import com.quadatra.voicelive.sdk.tlv.ArrayUtils;
import com.quadatra.voicelive.sdk.tlv.TlvCodecUtil;
import com.quadatra.voicelive.sdk.tlv.TlvFieldMeta;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.tlv.TlvStore;
import com.quadatra.voicelive.sdk.tlv.convertor.Bits;

import java.lang.reflect.ParameterizedType;
import java.util.List;

public class TlvSignalTransformer implements Transformer<TlvSignal, byte[]> {

    @Override
    public byte[] encode(TlvSignal source, TlvFieldMeta fieldMeta, TlvStore tlvStore) throws Exception {
        byte[] bytes = null;
        if (source != null) {
            // A List field must be declared with a type argument, such as List<Foo>, for the
            // ParameterizedType cast to succeed.
            if (List.class.isAssignableFrom(fieldMeta.getField().getType())) {
                ParameterizedType pt = (ParameterizedType) fieldMeta.getField().getGenericType();
                bytes = TlvCodecUtil.encodeTlvSignal(source, tlvStore.getTlvFieldMeta((Class) pt.getActualTypeArguments()[0]), tlvStore);
            } else {
                bytes = TlvCodecUtil.encodeTlvSignal(source, tlvStore.getTlvFieldMeta(fieldMeta.getField().getType()), tlvStore);
            }

            // If the codec returns null, no header is added and null is returned.
            if (bytes != null) {
                // tag byte, then a short length, then the encoded value
                byte[] newBytes = new byte[1];
                newBytes[0] = (byte) fieldMeta.getTag();
                // The cast keeps only the tag's low 8 bits. For example, tag 5 with 10 inner bytes
                // yields byte 5, then the bytes Bits.putShort gives for 10, then the 10 bytes.
                bytes = ArrayUtils.addAll(ArrayUtils.addAll(newBytes, Bits.putShort((short) bytes.length)), bytes);
            }
        }
        return bytes;
    }

    @Override
    public TlvSignal decode(byte[] target, TlvFieldMeta fieldMeta, TlvStore tlvStore) throws Exception {
        TlvSignal value = null;
        if (target != null) {
            if (List.class.isAssignableFrom(fieldMeta.getField().getType())) {
                ParameterizedType pt = (ParameterizedType) fieldMeta.getField().getGenericType();
                value = TlvCodecUtil.decodeTlvSignal(target, (Class<? extends TlvSignal>) pt.getActualTypeArguments()[0], tlvStore.getTlvFieldMeta((Class<? extends TlvSignal>) pt.getActualTypeArguments()[0]), tlvStore);
            } else {
                value = TlvCodecUtil.decodeTlvSignal(target, (Class<? extends TlvSignal>) fieldMeta.getField().getType(), tlvStore.getTlvFieldMeta((Class<? extends TlvSignal>) fieldMeta.getField().getType()), tlvStore);
            }
        }

        return value;
    }
}
