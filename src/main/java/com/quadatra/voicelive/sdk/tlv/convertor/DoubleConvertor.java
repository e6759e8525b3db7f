/*
 * Converts a Double to bytes and back through Bits.putDouble/getDouble; the Unsigned hint is
 * ignored, and null in gives null out.
 */
package com.quadatra.voicelive.sdk.tlv.convertor;

public class DoubleConvertor implements Convertor<Double, byte[]>
{

    @Override
    public byte[] encode(Double dou, Unsigned unsigned)
    {
        return dou == null ? null : Bits.putDouble(dou);
    }

    @Override
    public Double decode(byte[] bytes)
    {
        return bytes == null ? null : Bits.getDouble(bytes);
    }
}
