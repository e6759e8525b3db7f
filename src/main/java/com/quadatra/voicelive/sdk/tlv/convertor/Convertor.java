/*
 * Two-way mapping between a value and its encoded form; encode takes an Unsigned width hint.
 */
package com.quadatra.voicelive.sdk.tlv.convertor;

public interface Convertor<SRC, TARGET>
{

    /**
     * 编码
     */
    TARGET encode(SRC src, Unsigned unsigned);

    /**
     * 解码
     */
    SRC decode(TARGET target);
}
