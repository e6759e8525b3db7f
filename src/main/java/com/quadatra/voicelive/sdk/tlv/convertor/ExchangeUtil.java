/*
 * Formats bytes as two-digit lowercase hex separated by single spaces, with no trailing space. For
 * example, {0x0A, (byte) 0xFF} gives "0a ff". Null or empty input returns null, not an empty
 * string.
 */
package com.quadatra.voicelive.sdk.tlv.convertor;

/**
 * 字节工具
 *
 */
public class ExchangeUtil
{
    /**
     * 字节数组转换为字符串
     * 
     * @param b
     * @return
     */
    public static String bytesToHexString(byte[] b)
    {
        if (b == null || b.length == 0)
        {
            return null;
        }
        StringBuffer buffer = new StringBuffer("");
        for (int i = 0; i < b.length; i++)
        {
            // Masking with 0xff stops sign extension; without it, byte -1 would print as
            // "ffffffff" instead of "ff".
            String tmpStr = Integer.toHexString(b[i] & 0xff);
            if (tmpStr.length() < 2)
            {
                buffer.append(0);
            }
            buffer.append(tmpStr);
            if (i < b.length - 1)
            {
                buffer.append(" ");
            }
        }
        return buffer.toString();
    }

}
