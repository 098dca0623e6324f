package com.ha.mobi.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (CBC, PKCS5) with the caller's key: the key text is padded or cut to 32 bytes, and its
 * first 16 bytes are the IV. The cipher text is Base64 without line breaks.
 */
public class AES256Cipher {

    public static String encrypt(String plain, String key) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted, String key) throws Exception {
        // This throws on text that is not this cipher's Base64 output, and getUserId relies on
        // that.
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
        return new String(decrypted, "UTF-8");
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // The key text is taken as UTF-8 bytes, then zero-padded or cut to 32. For example, a
        // 10-byte key fills bytes 0–9 and leaves 10–31 zero.
        byte[] keyBytes = new byte[32];
        byte[] keyBuf = key.getBytes("UTF-8");
        System.arraycopy(keyBuf, 0, keyBytes, 0, Math.min(keyBuf.length, keyBytes.length));
        byte[] ivBytes = new byte[16];
        // Both directions derive the IV the same way, so nothing besides the key is stored with
        // the cipher text.
        System.arraycopy(keyBytes, 0, ivBytes, 0, ivBytes.length);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
        return cipher;
    }
}
