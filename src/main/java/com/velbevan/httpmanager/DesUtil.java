/*
 * Encrypts text with DES in ECB mode and returns it as single-line Base64. The eight-character key
 * gives the eight bytes DES requires.
 */
package com.velbevan.httpmanager;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {
    private static final String KEY = "nodeapi8";

    public static String encode(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "DES"));
        // PKCS5 padding rounds up to whole 8-byte blocks, so a 5-byte input becomes 8 bytes and
        // encodes to 12 Base64 characters.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
