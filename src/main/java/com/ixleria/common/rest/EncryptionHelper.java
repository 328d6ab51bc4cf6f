/*
 * quickEncrypt and quickDecrypt share one byte layout: a fresh IV, then the GCM ciphertext with
 * its tag, Base64-encoded as a whole. quickDecrypt splits that layout at IV_LENGTH. Both read the
 * key through key() on every call, so text encrypted under another key fails to decrypt.
 */
package com.ixleria.common.rest;

import com.ixleria.core.CoreConfiguration;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the sign-in form's name and password before they are posted, and decrypts them where
 * they are checked: AES-GCM with the key from the settings, a random IV in front, as Base64 text.
 */
public class EncryptionHelper {

    /**
     * GCM's usual 12-byte nonce, and also the offset where quickDecrypt finds the ciphertext.
     */
    private static final int IV_LENGTH = 12;
    /**
     * doFinal appends a 16-byte tag, so a 5-byte text becomes 12 + 5 + 16 = 33 bytes, or 44 Base64
     * characters.
     */
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String quickEncrypt(String text) throws GeneralSecurityException, IOException {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV on each call, since GCM must not reuse an IV under the same key.
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(
                ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
    }

    public static String quickDecrypt(String encryptedText) throws GeneralSecurityException, IOException {
        byte[] data;
        try {
            data = Base64.getDecoder().decode(encryptedText);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Not an encrypted text", e);
        }
        // Rejects input with no bytes after the IV; other input too short to hold a tag fails in
        // doFinal.
        if (data.length <= IV_LENGTH) {
            throw new GeneralSecurityException("Not an encrypted text");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
        // doFinal checks the tag and throws AEADBadTagException when the text was altered or the
        // key differs.
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key() throws IOException {
        // The setting is Base64 and must decode to 16, 24 or 32 bytes, or init throws
        // InvalidKeyException.
        return new SecretKeySpec(Base64.getDecoder().decode(CoreConfiguration.getEncryptionKey()), "AES");
    }
}
