/*
 * Encrypts bytes with AES in CBC mode with PKCS5 padding and returns Base64 text without line
 * breaks; decrypt runs the steps backwards and reads the bytes as UTF-8. Each call builds a new
 * Cipher from KEY and IV, so stored text stays readable only while both constants stay the same.
 */
package com.zalnotor.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the dictionary's stored lists (AES, Base64 text), so that they are not plain in the
 * database file.
 */
public class EncryptionUtils {

    private static final byte[] KEY = "eltefen.km.dict!".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "km.dict.eltefen!".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(byte[] plain) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain), Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted) throws Exception {
        // Throws when the text is not valid Base64 or the padding check fails after decryption.
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // CBC needs an IV of exactly one 16-byte block; init throws otherwise.
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
