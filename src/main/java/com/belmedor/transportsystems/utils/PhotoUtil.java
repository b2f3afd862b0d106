/*
 * Holds avatar image helpers. base64ToBitmap turns base64 text into a bitmap, and toRoundCorner
 * copies a bitmap onto a transparent canvas, masked to a rounded rectangle. The two can be
 * chained, because toRoundCorner returns null when given null.
 */
package com.belmedor.transportsystems.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;

/**
 * 头像图片处理
 */
public class PhotoUtil {

    /**
     * Base64 文本解码为位图, 无法解码时为 null
     */
    public static Bitmap base64ToBitmap(String base64) {
        try {
            // Text with bad base64 throws IllegalArgumentException, which is caught below. Bytes
            // that decode but are not an image make decodeByteArray return null instead.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 圆角位图
     *
     * @param pixels 圆角半径(像素)
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // Clears the output to fully transparent, so pixels outside the rounded shape stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this mask matters. The grey is replaced by the source pixels in the
        // draw below.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        // SRC_IN keeps the source bitmap only where the rounded rectangle was drawn, which cuts
        // away the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
