/*
 * Turns a numeric id into an opaque string and back. aesEncode writes the long as 8 big-endian
 * bytes, encrypts them with AES under aesKey, and encodes the result in URL-safe Base64 without
 * padding. decode reverses these steps under whichever key it is given. Both keys are set through
 * the setters and must be in place before any call, since a null key makes every call fail.
 */
package com.alibaba.rock.encrypt;

import com.alibaba.rock.common.AES;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Base64;

/**
 * id加解密：AES加密后用URL安全的Base64编码
 */
public class IdUtil {

    /**
     * 本系统使用的密钥
     */
    private String aesKey;

    /**
     * 与外部系统约定的固定密钥
     */
    private String aesFixKey;

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public void setAesFixKey(String aesFixKey) {
        this.aesFixKey = aesFixKey;
    }

    public String aesEncode(long id) {
        try {
            // PKCS5 pads the 8 bytes to one 16-byte block, and 16 bytes give 22 Base64 characters
            // once the trailing == is dropped.
            byte[] data = ByteBuffer.allocate(8).putLong(id).array();
            return Base64.getUrlEncoder().withoutPadding().encodeToString(readAll(AES.encodeStream(new ByteArrayInputStream(data), aesKey)));
        } catch (Exception e) {
            throw new IllegalStateException("id加密失败, id=" + id, e);
        }
    }

    public long aesDecode(String securityId) {
        return decode(securityId, aesKey);
    }

    /**
     * 解密外部系统用固定密钥加密的id
     */
    public long aesFixDecode(String securityId) {
        return decode(securityId, aesFixKey);
    }

    private long decode(String securityId, String key) {
        byte[] data;
        try {
            // Invalid Base64 or a decryption error is caught here and rethrown as
            // IllegalArgumentException naming the input.
            data = readAll(AES.decodeStream(new ByteArrayInputStream(Base64.getUrlDecoder().decode(securityId)), key));
        } catch (Exception e) {
            throw new IllegalArgumentException("id解密失败, securityId=" + securityId, e);
        }
        // Anything other than exactly 8 bytes cannot be a long, so it is rejected rather than read
        // in part.
        if (data.length != 8) {
            throw new IllegalArgumentException("id解密失败, securityId=" + securityId);
        }
        return ByteBuffer.wrap(data).getLong();
    }

    /**
     * Drains and then closes the stream; the encrypted or decrypted bytes only appear as the
     * stream is read.
     */
    private static byte[] readAll(InputStream input) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[64];
        int length;
        while ((length = input.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        input.close();
        return out.toByteArray();
    }
}
