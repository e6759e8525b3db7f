/*
 * Converts a Character to bytes and back through Bits.putChar/getChar, ignoring the Unsigned hint;
 * null stays null.
 */
package com.quadatra.voicelive.sdk.tlv.convertor;

public class CharConvertor implements Convertor<Character, byte[]>
{

    @Override
    public byte[] encode(Character c, Unsigned unsigned)
    {
        return c == null ? null : Bits.putChar(c);
    }

    @Override
    public Character decode(byte[] bytes)
    {
        return bytes == null ? null : Bits.getChar(bytes);
    }
}
