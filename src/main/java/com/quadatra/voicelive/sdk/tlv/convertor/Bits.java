/*
 * Converts primitives to and from big-endian byte arrays through one writer and one reader. Each
 * public method fixes the width: 1, 2, 4 or 8 bytes. Float and double go through their raw IEEE
 * bit patterns. The signed getters narrow the result with a cast, while the unsigned getters keep
 * it in a wider type, so the same two bytes can read as negative or as positive.
 */
package com.quadatra.voicelive.sdk.tlv.convertor;

/**
 * Big-endian packing of numbers to and from byte arrays. The unsigned forms keep the low 8, 16 or
 * 32 bits and read them back into the next wider type.
 */
public class Bits
{
    /**
     * Fills the array from the last byte back to the first, shifting 8 bits each time, so only the
     * low length bytes of value are kept; putUInt16(0x12345) gives {0x23, 0x45}.
     */
    private static byte[] put(long value, int length)
    {
        byte[] bytes = new byte[length];
        for (int i = length - 1; i >= 0; i--)
        {
            bytes[i] = (byte) value;
            // The unsigned shift brings in zero bits from the left; the loop count alone bounds
            // the work, so negative values end the same way.
            value >>>= 8;
        }
        return bytes;
    }

    /**
     * Reads the first length bytes, most significant first. Bytes past length are ignored, and a
     * shorter array throws ArrayIndexOutOfBoundsException.
     */
    private static long get(byte[] bytes, int length)
    {
        long value = 0;
        for (int i = 0; i < length; i++)
        {
            // Masking with 0xff stops a byte such as 0xFE from sign-extending to -2 before it is
            // OR-ed in.
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }

    public static byte[] putShort(short value)
    {
        return put(value, 2);
    }

    public static short getShort(byte[] bytes)
    {
        // For {0xFF, 0xFE} the reader gives 65534 and the cast to short turns it into -2;
        // getUInt16 on the same bytes returns 65534.
        return (short) get(bytes, 2);
    }

    public static byte[] putChar(char value)
    {
        return put(value, 2);
    }

    public static char getChar(byte[] bytes)
    {
        return (char) get(bytes, 2);
    }

    public static byte[] putInt(int value)
    {
        return put(value, 4);
    }

    public static int getInt(byte[] bytes)
    {
        return (int) get(bytes, 4);
    }

    public static byte[] putLong(long value)
    {
        return put(value, 8);
    }

    public static long getLong(byte[] bytes)
    {
        return get(bytes, 8);
    }

    public static byte[] putFloat(float value)
    {
        return putInt(Float.floatToIntBits(value));
    }

    public static float getFloat(byte[] bytes)
    {
        return Float.intBitsToFloat(getInt(bytes));
    }

    public static byte[] putDouble(double value)
    {
        return putLong(Double.doubleToLongBits(value));
    }

    public static double getDouble(byte[] bytes)
    {
        return Double.longBitsToDouble(getLong(bytes));
    }

    public static byte[] putUInt8(short value)
    {
        // A short above 255 loses its high bits here: 300 is written as 44.
        return put(value, 1);
    }

    public static short getUInt8(byte[] bytes)
    {
        return (short) get(bytes, 1);
    }

    public static byte[] putUInt16(int value)
    {
        return put(value, 2);
    }

    public static int getUInt16(byte[] bytes)
    {
        return (int) get(bytes, 2);
    }

    public static byte[] putUInt32(long value)
    {
        return put(value, 4);
    }

    public static long getUInt32(byte[] bytes)
    {
        return get(bytes, 4);
    }
}
