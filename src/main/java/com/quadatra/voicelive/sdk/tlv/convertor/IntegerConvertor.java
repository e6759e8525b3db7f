/*
 * Encodes an Integer as unsigned 16-bit when the hint is UINT16, otherwise through Bits.putInt.
 * Decode has no hint, so it chooses the format by array length.
 */
package com.quadatra.voicelive.sdk.tlv.convertor;

public class IntegerConvertor implements Convertor<Integer, byte[]>
{

    @Override
    public byte[] encode(Integer integer, Unsigned unsigned)
    {
        if (integer == null)
        {
            return null;
        }

        // The hint must be non-null, since calling equals on a null unsigned throws
        // NullPointerException.
        if (unsigned.equals(Unsigned.UINT16))
        {
            return Bits.putUInt16(integer);
        }
        else
        {
            return Bits.putInt(integer);
        }
    }

    @Override
    public Integer decode(byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }

        // Unsigned.length(UINT16, Integer.class) is 2, so a 2-byte array is read with getUInt16
        // and any other length with getInt.
        if (bytes.length == Unsigned.length(Unsigned.UINT16, Integer.class))
        {
            return Bits.getUInt16(bytes);
        }
        else
        {
            return Bits.getInt(bytes);
        }
    }
}
