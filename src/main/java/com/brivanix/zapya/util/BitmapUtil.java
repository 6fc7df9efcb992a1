package com.brivanix.zapya.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Avatar bitmaps: the centre square of a picture cut to a circle.
 */
public class BitmapUtil {

    /**
     * recycleSource lets the source go once the avatar is drawn; pass false for a bitmap that is
     * still shown or cached elsewhere. A null source gives null.
     */
    public static Bitmap toAvatarBitmap(Bitmap src, boolean recycleSource) {
        if (src == null) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        int side = Math.min(width, height);
        Rect from = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
        Rect to = new Rect(0, 0, side, side);
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, from, to, paint);
        if (recycleSource && src != out) {
            src.recycle();
        }
        return out;
    }

    /**
     * Null when the bytes are null or not an image.
     */
    public static Bitmap bytesToBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
