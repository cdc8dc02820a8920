package net.pellato.android.duxue.common.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// Scheme: AES/ECB/PKCS5Padding, AES-128 key = MD5 of the UTF-8 key string, UTF-8 text, standard Base64 ciphertext.
public class AesCrypt {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** Encrypts the plain text; null when it fails. */
    public static String encrypt(String key, String data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] result = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(UTF_8));
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Decrypts the Base64 cipher text; null when it fails. */
    public static String decrypt(String key, String data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] result = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data.trim(), Base64.DEFAULT));
            return new String(result, UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }
}
