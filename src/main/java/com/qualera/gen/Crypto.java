package com.qualera.gen;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's cipher: AES/CBC/PKCS5 with the key derived from a passphrase by SHA-256 (digest).
 * Cipher text is the 16-byte IV followed by the encrypted bytes, carried as Base64.
 */
public class Crypto {
    /**
     * Key used by the one-argument decrypt; text decrypted that way must have been encrypted with
     * this same key.
     */
    public static final String BUILT_IN_KEY = "qualera.res.2019";

    /**
     * Lower-case hex of SHA-256 over the UTF-8 bytes, always 64 characters; a null text throws.
     */
    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must provide SHA-256, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        // Hashing the passphrase always gives 32 bytes, so any passphrase length yields an AES-256
        // key, and the same passphrase always gives the same key.
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static String encrypt(String text, String key) throws Exception {
        // A fresh random IV per call makes two encryptions of the same text differ; decrypt reads
        // it back from the first 16 bytes.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
        // IV first, then the body: a 5-byte text pads to one 16-byte block, so 32 bytes, or 44
        // Base64 characters.
        byte[] out = Arrays.copyOf(iv, iv.length + body.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String base64, String key) throws Exception {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        // Data shorter than 16 bytes gives a negative length and throws; a wrong key normally
        // fails the padding check and throws rather than returning text.
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 16)).doFinal(data, 16, data.length - 16);
        return new String(plain, StandardCharsets.UTF_8);
    }

    public static String decrypt(String base64) throws Exception {
        return decrypt(base64, BUILT_IN_KEY);
    }
}
