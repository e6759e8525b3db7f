/*
 * Byte array helper that TlvCodecUtil uses to join encoded header, tag, length and value pieces.
 */
package com.quadatra.voicelive.sdk.tlv;

/**
 * 字节数组工具
 */
public class ArrayUtils {

    /**
     * Joins two arrays into a new one; a null array counts as empty.
     */
    public static byte[] addAll(byte[] first, byte[] second) {
        byte[] a = first == null ? new byte[0] : first;
        byte[] b = second == null ? new byte[0] : second;
        // Always a new array, even when one side is null or empty: {1, 2} and null give a new {1,
        // 2}, and two nulls give an empty array.
        byte[] joined = new byte[a.length + b.length];
        System.arraycopy(a, 0, joined, 0, a.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }
}
