/*
 * Maps each character of a string to an initial by encoding it in GB2312 and finding where its
 * row-and-position code falls among sorted boundaries. getFirstLetter upper-cases ASCII directly
 * and sends every other char to letterOf, which returns the char itself whenever the encoding step
 * or the range check fails.
 */
package com.belmedor.transportsystems.utils;

import java.io.UnsupportedEncodingException;

/**
 * 汉字拼音首字母. 一级汉字在 GB2312 中按拼音排序, 以每个声母的第一个字(啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝)
 * 的区位码为分界, 区位码落在哪一段即取哪个字母.
 */
public class ChinesePy {

    /** 各字母第一个字的区位码, 最后一个是一级汉字的结束位置(座 5589 之后) */
    private static final int[] BOUNDARIES = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};

    private static final char[] LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

    /**
     * 每个字的首字母(大写), 例如 "紫荆山" 得 "ZJS". 字母和数字转为大写保留, 二级汉字和其他字符原样保留.
     */
    public String getFirstLetter(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x80) {
                sb.append(Character.toUpperCase(c));
            } else {
                sb.append(letterOf(c));
            }
        }
        return sb.toString();
    }

    private char letterOf(char c) {
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return c;
        }
        if (bytes.length != 2) {
            return c;
        }
        // Subtracting 160 from each byte gives row and position; for example, bytes 0xB0 0xA1 give
        // 16 * 100 + 1 = 1601, the first boundary, so the result is 'A'.
        int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        if (code < BOUNDARIES[0] || code >= BOUNDARIES[BOUNDARIES.length - 1]) {
            return c;
        }
        // Scanning down from the top picks the highest boundary that is not above code. BOUNDARIES
        // has one more entry than LETTERS, so its last entry serves only as the upper limit
        // checked above.
        for (int i = LETTERS.length - 1; i >= 0; i--) {
            if (code >= BOUNDARIES[i]) {
                return LETTERS[i];
            }
        }
        return c;
    }
}
