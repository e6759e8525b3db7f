package com.quadatra.voicelive.sdk.tlv.convertor;

import com.quadatra.voicelive.sdk.util.StringUtil;

import java.io.UnsupportedEncodingException;

public class StringConvertor implements Convertor<String, byte[]>
{
    private final String encoding = "UTF-8";

    @Override
    public byte[] encode(String str, Unsigned unsigned)
    {
        try
        {
            return str == null ? null
                    : (str.endsWith("\u0000") ? str.getBytes(encoding) : str.concat("\u0000").getBytes(encoding));
        }
        catch (UnsupportedEncodingException e)
        {
            return str.getBytes();
        }
    }

    @Override
    public String decode(byte[] bytes)
    {
        return bytes == null ? null : StringUtil.removeSuffix(new String(bytes), "\u0000");
    }

}
