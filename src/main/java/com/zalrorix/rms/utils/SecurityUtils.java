package com.zalrorix.rms.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.zalrorix.rms.config.ConfigManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts short texts (the device id file) with the key string held by
 * ConfigManager.getEnKy(). The AES key is the SHA-256 digest of that string. The cipher is
 * AES/GCM with a random 12-byte IV written before the cipher text, and the result is Base64 text.
 * Any failure, including an unset key, a wrong key or damaged data, gives "".
 */
public class SecurityUtils {

    private static final String CIPHER = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private SecurityUtils() {
    }

    public static String encrypt(String plain) {
        try {
            SecretKeySpec key = getKey();
            if (key == null || plain == null) {
                return "";
            }
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);

            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] enc = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));

            byte[] out = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The input is trimmed first, since it is read back from a file.
     */
    public static String decrypt(String cipherText) {
        try {
            SecretKeySpec key = getKey();
            if (key == null || cipherText == null) {
                return "";
            }
            byte[] in = Base64.decode(cipherText.trim(), Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) {
                return "";
            }

            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Null when no key is set.
     */
    private static SecretKeySpec getKey() throws Exception {
        String ky = ConfigManager.getInstance().getEnKy();
        if (TextUtils.isEmpty(ky)) {
            return null;
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(ky.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
