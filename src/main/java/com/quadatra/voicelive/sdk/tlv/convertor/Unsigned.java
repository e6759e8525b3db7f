/*
 * Width tags for integer fields; length gives the encoded byte count.
 */
package com.quadatra.voicelive.sdk.tlv.convertor;

public enum Unsigned {

    NONE, UINT8, UINT16, UINT32;


    /**
     * An explicit tag wins over the type: UINT8 gives 1, UINT16 gives 2 and UINT32 gives 4. With
     * NONE the width comes from type, in boxed or primitive form: byte 1, short 2, int 4, long 8.
     * NONE with any other type throws RuntimeException. A null unsigned throws
     * NullPointerException at the first equals.
     */
    public static int length(Unsigned unsigned, Class type) {
        int length = 1;
        if (unsigned.equals(UINT8)) {
            length = 1;
        } else if (unsigned.equals(UINT16)) {
            length = 2;
        } else if (unsigned.equals(UINT32)) {
            length = 4;
        } else if (Byte.class.isAssignableFrom(type) || type.equals(byte.class)) {
            length = 1;
        } else if (Short.class.isAssignableFrom(type) || type.equals(short.class)) {
            length = 2;
        } else if (Integer.class.isAssignableFrom(type) || type.equals(int.class)) {
            length = 4;
        } else if (Long.class.isAssignableFrom(type) || type.equals(long.class)) {
            length = 8;
        } else {
            throw new RuntimeException("not support type:" + type);
        }

        return length;
    }
}
