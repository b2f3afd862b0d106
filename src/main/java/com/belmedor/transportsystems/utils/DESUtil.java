/*
 * Decrypts Base64 ciphertext with single DES under a fixed key and returns the UTF-8 plaintext.
 * The factory, key and cipher are rebuilt on every call, so decrypt keeps no state between calls.
 */
package com.belmedor.transportsystems.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 实时公交(WaitBusLine)返回文本的 DES 解密. 传输约定: DES/ECB/PKCS5Padding, 密钥为 KEY 的 UTF-8 字节,
 * 密文为 UTF-8 JSON 加密后的 Base64 文本(无换行). 服务端必须用同一约定加密.
 */
public class DESUtil {

    /** 与实时公交服务端共用的密钥(8 字节) */
    public static final String KEY = "zzbus@16";

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * @param text Base64 密文
     * @return 明文
     */
    public static String decrypt(String text) throws Exception {
        // trim() strips surrounding whitespace before decoding. A null text throws
        // NullPointerException, and a mismatched key or padding makes doFinal throw; both
        // exceptions reach the caller.
        byte[] encrypted = Base64.decode(text.trim(), Base64.DEFAULT);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(KEY.getBytes(UTF_8))));
        return new String(cipher.doFinal(encrypted), UTF_8);
    }
}
