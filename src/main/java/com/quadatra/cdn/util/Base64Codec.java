/*
 * Converts CDN body bytes to and from one-line Base64 text using Android's Base64.
 */
package com.quadatra.cdn.util;

import android.util.Base64;

/**
 * The text form of the CDN's bodies: Base64 without line breaks.
 */
public final class Base64Codec {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Decoding uses the same NO_WRAP flag as encoding, so text made by encode decodes back to the
     * same bytes. Android's decode throws IllegalArgumentException on text that is not Base64.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
