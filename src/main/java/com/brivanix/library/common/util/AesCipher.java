/*
 * Encrypts and decrypts byte arrays and strings with AES under one key that is built once when the
 * class loads, and can wrap the ciphertext in single-line Base64. Every caller shares two cached
 * Cipher objects, one for each direction, so each doFinal call runs while holding a lock on the
 * class. Encrypt and decrypt never throw on a cipher failure: they log a warning and return the
 * input array unchanged.
 */
package com.brivanix.library.common.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private static final String TAG = AesCipher.class.getName();

    private static final String ALGORITHM = "AES";

    /**
     * 加密缓存实例
     */
    private static Cipher encryptCipher;

    /**
     * 解密缓存实例
     */
    private static Cipher decryptCipher;

    static {
        try {
            // Both ciphers use the same key spec, so decrypt reverses whatever encrypt produced.
            // If any step throws, a warning is logged and every field not yet assigned stays null.
            SecretKeySpec keySpec = new SecretKeySpec(DmLoader.nativeBytes, ALGORITHM);
            encryptCipher = Cipher.getInstance(ALGORITHM);
            encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec);
            decryptCipher = Cipher.getInstance(ALGORITHM);
            decryptCipher.init(Cipher.DECRYPT_MODE, keySpec);
        } catch (NoSuchAlgorithmException e) {
            DebugLog.warn(TAG, e.getMessage());
        } catch (NoSuchPaddingException e) {
            DebugLog.warn(TAG, e.getMessage());
        } catch (InvalidKeyException e) {
            DebugLog.warn(TAG, e.getMessage());
        }
    }

    public static byte[] encrypt(byte[] raw) {
        // Starts as the input so that a failed doFinal hands the plain bytes back untouched.
        byte[] encrypted = raw;
        try {
            // A Cipher keeps state between calls, so the shared instance is used by only one
            // thread at a time.
            synchronized (AesCipher.class) {
                encrypted = encryptCipher.doFinal(raw);
            }
        } catch (IllegalBlockSizeException e) {
            DebugLog.warn(TAG, e.getMessage());
        } catch (BadPaddingException e) {
            DebugLog.warn(TAG, e.getMessage());
        }
        return encrypted;
    }

    public static byte[] encrypt(String text) {
        if (text == null) {
            return null;
        } else {
            // getBytes uses the platform default charset, and decryptFromBase64 rebuilds the text
            // with that same default.
            return encrypt(text.getBytes());
        }
    }

    public static String encryptToBase64(String text) {
        if (text == null) {
            return null;
        } else {
            // NO_WRAP keeps the output on one line with no trailing newline, and decryptFromBase64
            // decodes with the same flag.
            return Base64.encodeToString(encrypt(text.getBytes()), Base64.NO_WRAP);
        }
    }

    public static String decryptFromBase64(String text) {
        if (text == null) {
            return null;
        } else {
            return new String(decrypt(Base64.decode(text, Base64.NO_WRAP)));
        }
    }

    public static byte[] decrypt(byte[] encrypted) {
        byte[] original = encrypted;
        try {
            synchronized (AesCipher.class) {
                original = decryptCipher.doFinal(encrypted);
            }
        } catch (Exception e) {
            DebugLog.warn(TAG, e.getMessage());
        }
        return original;
    }

}
