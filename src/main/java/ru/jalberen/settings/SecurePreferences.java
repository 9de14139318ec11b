/*
 * Stores string values in a private SharedPreferences file, encrypted with AES in CBC mode under a
 * key derived once from secureKey in the constructor. put and getString both pass the key name
 * through toKey and then encrypt or decrypt the value, so a value can only be read back with the
 * same secureKey and the same encryptKeys setting. Each stored value carries its own random IV, so
 * equal values give different stored text.
 */
package ru.jalberen.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A SharedPreferences store whose values are AES encrypted with a key made from secureKey. With
 * encryptKeys the key names are stored as their keyed SHA-256 digests, so they can still be found.
 */
public class SecurePreferences {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SharedPreferences preferences;
    private final boolean encryptKeys;
    private final byte[] keyBytes;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        try {
            // SHA-256 yields 32 bytes for any length of secureKey, so the cipher always gets a
            // 256-bit AES key; the same bytes also salt the key-name digests in toKey.
            this.keyBytes = MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void put(String key, String value) {
        // The name goes through toKey exactly as in getString, so the two calls find the same
        // stored entry; commit writes synchronously before returning.
        preferences.edit().putString(toKey(key), encrypt(value)).commit();
    }

    /**
     * The decrypted value, or null when the key is not stored.
     */
    public String getString(String key) {
        String stored = preferences.getString(toKey(key), null);
        return stored == null ? null : decrypt(stored);
    }

    private String toKey(String key) {
        if (!encryptKeys)
            return key;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Feeding keyBytes before the name makes the digest depend on secureKey, and the
            // digest is deterministic, so a given name always maps to the same stored key.
            digest.update(keyBytes);
            return Base64.encodeToString(digest.digest(key.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // The random IV is stored in front of the cipher text.
    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Example: a 5-byte value pads to one 16-byte block, so result is 32 bytes and its
            // Base64 text is 44 characters.
            byte[] result = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String stored) {
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 bytes are the IV that encrypt wrote and the rest is the cipher text. A
            // value stored under a different secureKey fails to decrypt with a
            // GeneralSecurityException in most cases, rethrown here as IllegalStateException.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
