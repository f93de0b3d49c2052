/*
 * Encrypts and decrypts strings with AES-GCM under a Base64-encoded key, and tests whether text
 * looks like Base64. encrypt puts a random 12-byte IV in front of the ciphertext and
 * Base64-encodes the result. decrypt expects that layout and splits the first 12 bytes off as the
 * IV. Both methods log and return null on any failure rather than throwing.
 */
package es.caldevel.controlacceso.util;

import android.util.Base64;
import android.util.Log;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {
    private static final String LOG_TAG = "Palco4_EncryptionUtil";
    private static final String PATTERN_REGEX_BASE_64 = "^[A-Za-z0-9+/]*={0,2}$";
    private static final String AES_GCM_NO_PADDING = "AES/GCM/NoPadding";
    private static final String AES = "AES";
    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_LENGTH = 16;

    /**
     * The length test and the pattern must both pass before decoding is tried. For example, "QQ=="
     * (length 4, matching) returns true, while "QQ=" fails the length test. An empty string passes
     * both checks and returns true, and any whitespace or newline makes the pattern fail.
     */
    public static boolean isBase64(String text){
        if((text.length() % 4 == 0) && Pattern.matches(PATTERN_REGEX_BASE_64, text)) {
            try {
                Base64.decode(text, Base64.DEFAULT);
                return Boolean.TRUE;
            } catch (IllegalArgumentException e) {
                return Boolean.FALSE;
            }
        }
        return Boolean.FALSE;
    }

    public static String decrypt(String cipherText, String keyBase64) {
        try {
            byte[] encryptedBytes = Base64.decode(cipherText, Base64.DEFAULT);
            byte[] keyBytes = Base64.decode(keyBase64, Base64.DEFAULT);

            // AES accepts only 16-, 24- or 32-byte keys, so any other decoded length makes
            // cipher.init throw and the method return null.
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, AES);

            // Input shorter than 12 bytes makes this copy throw, which the catch turns into null.
            byte[] iv = new byte[GCM_IV_LENGTH];
            System.arraycopy(encryptedBytes, 0, iv, 0, iv.length);

            Cipher cipher = Cipher.getInstance(AES_GCM_NO_PADDING);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));

            // The remainder is the ciphertext followed by the GCM tag. doFinal checks the tag
            // against the key and IV and throws on any mismatch, so a wrong key or altered data
            // yields null rather than garbage text.
            byte[] encryptedContent = new byte[encryptedBytes.length - GCM_IV_LENGTH];
            System.arraycopy(encryptedBytes, GCM_IV_LENGTH, encryptedContent, 0, encryptedContent.length);

            byte[] decryptedBytes = cipher.doFinal(encryptedContent);

            return new String(decryptedBytes, "UTF-8");

        } catch (Exception e) {
            Log.e(LOG_TAG, "Error decrypting data: " + e);
            return null;
        }
    }

    public static String encrypt(String text, String keyBase64) {
        try {
            byte[] keyBytes = Base64.decode(keyBase64, Base64.DEFAULT);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, AES);

            SecureRandom secureRandom = new SecureRandom();
            byte[] iv = new byte[GCM_IV_LENGTH];
            // A fresh random IV on each call means encrypting the same text twice gives different
            // output.
            secureRandom.nextBytes(iv);

            Cipher cipher = Cipher.getInstance(AES_GCM_NO_PADDING);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));

            byte[] encryptedBytes = cipher.doFinal(text.getBytes("UTF-8"));

            // The layout is IV, then ciphertext, then tag; for example, a 5-byte text gives 12 + 5
            // + 16 = 33 bytes before Base64 encoding.
            ByteBuffer byteBuffer = ByteBuffer.allocate(iv.length + encryptedBytes.length);
            byteBuffer.put(iv);
            byteBuffer.put(encryptedBytes);

            return Base64.encodeToString(byteBuffer.array(), Base64.DEFAULT);

        } catch (Exception e) {
            Log.e(LOG_TAG, "Error encrypting data: " + e);
            return null;
        }
    }
}
