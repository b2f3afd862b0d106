/*
 * Provides asset file names and reads a whole asset file into a String.
 */
package com.belmedor.transportsystems.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {
    /**
     * Names of text files under assets, to be passed to readFileFromAssets.
     */
    public static final String supermap_quhua = "xingzhengquhua.txt";
    public static final String supermap_layer = "supermap.txt";

    /**
     * 读取asset下的文件内容
     */
    public static String readFileFromAssets(Context context, String fileName) throws IOException {
        // A null context or name returns null, while a missing asset throws IOException.
        if (context == null || fileName == null) return null;

        InputStream is = context.getAssets().open(fileName);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int len = -1; (len = is.read(buffer)) != -1; ) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        is.close();
        // Decodes the bytes with the platform default charset.
        return bos.toString();
    }

}
