/*
 * Encrypts strings and decrypts bytes with AES in ECB mode with PKCS5 padding, under one fixed key
 * held by a lazily created singleton. Each call builds its own Cipher, so no cipher state is
 * shared between calls or threads.
 */
package com.quadatra.cdn.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The CDN's body cipher: AES/ECB/PKCS5Padding with the protocol's 128-bit key.
 */
public final class ByteCipher {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final byte[] KEY = "VoiceLiveCdnKey1".getBytes(Charset.forName("UTF-8"));

    private static ByteCipher instance;

    private final SecretKeySpec keySpec = new SecretKeySpec(KEY, "AES");

    private ByteCipher() {
    }

    /**
     * synchronized, so two threads making the first call at the same time still get the same
     * instance.
     */
    public static synchronized ByteCipher getInstance() {
        if (instance == null) {
            instance = new ByteCipher();
        }
        return instance;
    }

    /**
     * The text is UTF-8 encoded and padded up to the next multiple of 16 bytes. PKCS5 always adds
     * at least one byte, so 5 bytes become 16 and exactly 16 bytes become 32.
     */
    public byte[] encrypt(String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return cipher.doFinal(text.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Expects output from encrypt. A length that is not a multiple of 16, or bad padding, makes
     * doFinal throw. The result is raw bytes, which the caller decodes.
     */
    public byte[] decrypt(byte[] bytes) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        return cipher.doFinal(bytes);
    }
}
