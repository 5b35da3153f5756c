package com.alibaba.rock.common;

import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES流加解密，PKCS5填充，n字节加密后为n/16*16+16字节
 */
public class AES {

    public static InputStream encodeStream(InputStream input, String key) throws Exception {
        return new CipherInputStream(input, getCipher(Cipher.ENCRYPT_MODE, key));
    }

    public static InputStream decodeStream(InputStream input, String key) throws Exception {
        return new CipherInputStream(input, getCipher(Cipher.DECRYPT_MODE, key));
    }

    /**
     * The 128-bit key is the MD5 digest of the key text, so any text can serve as a key.
     */
    private static Cipher getCipher(int mode, String key) throws Exception {
        byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"));
        return cipher;
    }
}
