/*
 * Hashes UTF-8 text with SHA-1 and writes each digest byte as two lower-case hex digits, which
 * gives a 40-character string.
 */
package com.belmedor.transportsystems.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要算法
 */
public class DigestUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * UTF-8 文本的 SHA-1, 小写十六进制
     */
    public static String SHA1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            char[] out = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // The shift takes the high four bits and the mask the low four, so byte 0xA5
                // writes 'a' and then '5'; the mask also drops the sign bits of negative bytes.
                out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
