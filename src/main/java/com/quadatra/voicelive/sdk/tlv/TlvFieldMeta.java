/*
 * Holds what is known about one body field of a signal: the reflected field, its tag and its
 * Unsigned conversion, fixed at construction with no setters.
 */
package com.quadatra.voicelive.sdk.tlv;

import com.quadatra.voicelive.sdk.tlv.convertor.Unsigned;

import java.lang.reflect.Field;

/**
 * body 字段的meta 信息：字段、tag 和无符号转换
 */
public class TlvFieldMeta {

    private final Field field;

    private final int tag;

    private final Unsigned unsigned;

    public TlvFieldMeta(Field field, int tag, Unsigned unsigned) {
        this.field = field;
        this.tag = tag;
        this.unsigned = unsigned;
    }

    public Field getField() {
        return field;
    }

    public int getTag() {
        return tag;
    }

    public Unsigned getUnsigned() {
        return unsigned;
    }
}
