/*
 * Converts a Float to bytes and back through Bits.putFloat/getFloat; the Unsigned hint is ignored
 * and null stays null.
 */
package com.quadatra.voicelive.sdk.tlv.convertor;

public class FloatConvertor implements Convertor<Float, byte[]>
{

    @Override
    public byte[] encode(Float fl, Unsigned unsigned)
    {
        return fl == null ? null : Bits.putFloat(fl);
    }

    @Override
    public Float decode(byte[] bytes)
    {
        return bytes == null ? null : Bits.getFloat(bytes);
    }
}
