/*
 * Instances come only from getDefault, which hashes key and salt into the AES key and wraps the
 * given IV. The encrypt and decrypt methods both go through run, and any failure comes back as
 * null instead of an exception, so callers must check the result.
 */
package com.landenia.bwi.catatankeuangan.fungsi;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Enkripsi AES untuk file backup; kunci dari SHA-256 atas key dan salt, hasil teks Base64
public class Encryption {
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    private Encryption(SecretKeySpec key, IvParameterSpec iv) {
        this.key = key;
        this.iv = iv;
    }

    public static Encryption getDefault(String key, String salt, byte[] iv) {
        try {
            // key and salt are concatenated before hashing; the 32-byte SHA-256 digest gives an
            // AES-256 key.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((key + salt).getBytes("UTF-8"));
            return new Encryption(new SecretKeySpec(hash, "AES"), new IvParameterSpec(iv));
        } catch (Exception e) {
            return null;
        }
    }

    public String encryptOrNull(String text) {
        try {
            // NO_WRAP keeps the Base64 output on one line with no line breaks.
            return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public String decryptOrNull(String text) {
        try {
            // Malformed Base64, padding errors or a bad IV length all surface here as null.
            return new String(run(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] run(int mode, byte[] data) throws Exception {
        // A new Cipher is created on each call because a Cipher keeps state between init and
        // doFinal.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, iv);
        return cipher.doFinal(data);
    }
}
