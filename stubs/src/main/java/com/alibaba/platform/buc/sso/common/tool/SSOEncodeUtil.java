/* Stand-in for the sign-in client's cookie decoder: URL-safe Base64, then the given cipher. */
package com.alibaba.platform.buc.sso.common.tool;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;

public class SSOEncodeUtil {

    /** Text that the cipher can't take back fails with BadPaddingException. */
    public static String decodeText(Cipher cipher, String text, String charset)
            throws BadPaddingException, UnsupportedEncodingException {
        byte[] plain;
        try {
            plain = cipher.doFinal(Base64.getUrlDecoder().decode(text));
        } catch (BadPaddingException e) {
            throw e;
        } catch (Exception e) {
            throw new BadPaddingException(e.getMessage());
        }
        return new String(plain, charset);
    }
}
