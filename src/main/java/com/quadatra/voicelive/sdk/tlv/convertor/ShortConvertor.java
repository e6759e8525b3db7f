/*
 * Encodes a Short as unsigned 8-bit when the hint is UINT8, otherwise through Bits.putShort.
 * Decode infers the width from the array length alone.
 */
package com.quadatra.voicelive.sdk.tlv.convertor;

public class ShortConvertor implements Convertor<Short, byte[]>
{

    @Override
    public byte[] encode(Short srt, Unsigned unsigned)
    {
        if (srt == null)
        {
            return null;
        }
        // Calling equals on the hint means a null Unsigned throws NullPointerException.
        if (unsigned.equals(Unsigned.UINT8))
        {
            return Bits.putUInt8(srt);
        }
        else
        {
            return Bits.putShort(srt);
        }
    }

    @Override
    public Short decode(byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }
        // Unsigned.length(UINT8, Short.class) is 1, so a 1-byte array is read with getUInt8 and
        // any other length with getShort.
        if (bytes.length == Unsigned.length(Unsigned.UINT8, Short.class))
        {
            return Bits.getUInt8(bytes);
        }
        else
        {
            return Bits.getShort(bytes);
        }
    }
}
