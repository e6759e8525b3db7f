/*
 * Maps a Byte to a one-byte array and back, ignoring the Unsigned hint; null maps to null.
 */
package com.quadatra.voicelive.sdk.tlv.convertor;

public class ByteConvertor implements Convertor<Byte, byte[]>
{

    @Override
    public byte[] encode(Byte b, Unsigned unsigned)
    {
        return b == null ? null : new byte[]{b.byteValue()};
    }

    @Override
    public Byte decode(byte[] bytes)
    {
        // Only the first byte is read, and an empty array throws ArrayIndexOutOfBoundsException.
        return bytes == null ? null : bytes[0];
    }
}
