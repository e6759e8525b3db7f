/*
 * Holds what is known about one header field: the reflected field, its position and its Unsigned
 * conversion. The natural order compares positions only, so sorting a list of these puts header
 * fields in index order.
 */
package com.quadatra.voicelive.sdk.tlv;

import com.quadatra.voicelive.sdk.tlv.convertor.Unsigned;

import java.lang.reflect.Field;

/**
 * header 字段的meta 信息，按 {@link TlvHeaderField#index()} 排序
 */
public class TlvHeaderFieldMeta implements Comparable<TlvHeaderFieldMeta> {

    private final Field field;

    private final int index;

    private final Unsigned unsigned;

    public TlvHeaderFieldMeta(Field field, int index, Unsigned unsigned) {
        this.field = field;
        this.index = index;
        this.unsigned = unsigned;
    }

    public Field getField() {
        return field;
    }

    public int getIndex() {
        return index;
    }

    public Unsigned getUnsigned() {
        return unsigned;
    }

    @Override
    public int compareTo(TlvHeaderFieldMeta other) {
        // The values are compared rather than subtracted, so indexes far apart such as
        // Integer.MIN_VALUE and 1 cannot overflow into the wrong sign; two fields with the same
        // index compare as equal.
        return index < other.index ? -1 : (index == other.index ? 0 : 1);
    }
}
