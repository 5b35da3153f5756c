/*
 * Stand-in for the sign-in client's cookie ciphers: AES with a key from the buc.cookie.key system
 * property (a fixed development key when unset).
 */
package com.alibaba.buc.sso.client.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FilterManager {

    static Cipher cipher(int mode) {
        try {
            String key = System.getProperty("buc.cookie.key", "rock-development-cookie-key");
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(digest, "AES"));
            return cipher;
        } catch (Exception e) {
            throw new IllegalStateException("cookie cipher error", e);
        }
    }

    public static Cipher getClientCookieDecryptCipher() {
        return cipher(Cipher.DECRYPT_MODE);
    }
}
