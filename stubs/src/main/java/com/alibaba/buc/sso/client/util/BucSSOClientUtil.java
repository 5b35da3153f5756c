/* Stand-in for the sign-in client's cookie encoder: the FilterManager cipher, URL-safe Base64. */
package com.alibaba.buc.sso.client.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;

public class BucSSOClientUtil {

    public static String encodeCookie(String text) throws Exception {
        byte[] encrypted = FilterManager.cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(encrypted);
    }
}
