/*
 * Encodes a Long as unsigned 32-bit when the hint is UINT32, otherwise through Bits.putLong.
 * Decode has no hint and picks the reader by array length.
 */
package com.quadatra.voicelive.sdk.tlv.convertor;

public class LongConvertor implements Convertor<Long, byte[]>
{

    @Override
    public byte[] encode(Long lon, Unsigned unsigned)
    {
        if (lon == null)
        {
            return null;
        }
        // A null hint throws NullPointerException here, because equals is called on it.
        if (unsigned.equals(Unsigned.UINT32))
        {
            return Bits.putUInt32(lon);
        }
        else
        {
            return Bits.putLong(lon);
        }
    }

    @Override
    public Long decode(byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }

        // Unsigned.length(UINT32, Long.class) returns 4, so a 4-byte array goes to getUInt32 and
        // any other length to getLong.
        if (bytes.length == Unsigned.length(Unsigned.UINT32, Long.class))
        {
            return Bits.getUInt32(bytes);
        }
        else
        {
            return Bits.getLong(bytes);
        }
    }
}
