/*
 * Static helpers that convert bitmaps to and from Base64 strings and Drawables, and that compose
 * new bitmaps by scaling, rounding corners, framing, mirroring and circular cropping. Codec
 * failures are logged through DebugLog.warn and give null instead of an exception. Several helpers
 * recycle their input or an intermediate bitmap, so a bitmap handed to scaleBitmap must not be
 * used afterwards. drawWithFrame builds on toRoundedCorners.
 */
package com.brivanix.library.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getName();

    /**
     * Returns null for null input, for text that Base64.decode rejects (its
     * IllegalArgumentException is caught and logged), or for bytes that BitmapFactory cannot
     * decode.
     */
    public static Bitmap decodeBase64Bitmap(String base64Str) {
        Bitmap bitmap = null;
        try {
            if (base64Str != null) {
                byte[] byteArray = Base64.decode(base64Str, Base64.NO_WRAP);
                if (byteArray != null)
                    bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            }
        } catch (Exception e) {
            DebugLog.warn(TAG, e.getMessage());
        }
        return bitmap;
    }

    /**
     * Encodes as JPEG at quality 70, so any transparency is lost. NO_WRAP keeps the string on one
     * line and matches the flag used by decodeBase64Bitmap.
     */
    public static String encodeToBase64(Bitmap bitmap) {
        String base64Str = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                byte[] byteArray = baos.toByteArray();
                base64Str = Base64.encodeToString(byteArray, Base64.NO_WRAP);
            }
        } catch (Exception e) {
            DebugLog.warn(TAG, e.getMessage());
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                DebugLog.warn(TAG, e.getMessage());
            }
        }
        return base64Str;
    }

    /**
     * Scales each axis separately, so the aspect ratio is not preserved: 200x100 to 100x100 gives
     * factors 0.5 and 1.0. When createBitmap returns a new object, the source is recycled. When it
     * returns the same instance, the source is kept because it is the result.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {
        Bitmap result = bm;
        if (bm != null) {
            // get image size
            int width = bm.getWidth();
            int height = bm.getHeight();
            // scale width and height
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            // scale matrix
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // generate new bitmap
            result = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
            if (result != bm) {
                bm.recycle();
            }
        }
        return result;
    }

    /**
     * Needs a drawable with a positive intrinsic size, because createBitmap rejects a width or
     * height of zero or below.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // Opaque drawables get RGB_565, at 2 bytes per pixel instead of the 4 that ARGB_8888 uses.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bm = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bm);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bm;
    }

    /**
     * Draws an opaque rounded rectangle as a mask, then draws the source with SRC_IN so its pixels
     * survive only inside the mask and the corners stay transparent. The grey colour matters only
     * for its alpha. Returns null for a null bitmap and leaves the input unrecycled.
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, float roundPx) {
        Bitmap output = null;
        if (bitmap != null) {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xFF424242);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
        }
        return output;
    }

    /**
     * Output has the frame's size. The rounded photo is stretched into the frame's rectangle,
     * inset by offset as left, top, right and bottom: a 100x100 frame with {5,5,5,5} gives
     * (5,5)-(95,95). The frame is drawn over the photo, then defaultBitmap at its own size from
     * the origin when exist is true. Needs a non-null bitmap and an offset of at least four
     * entries. Only the rounded intermediate is recycled.
     */
    public static Bitmap drawWithFrame(Bitmap bitmap, Bitmap defaultBitmap, Bitmap frameBitmap, float roundPx,
            boolean exist, int[] offset) {
        Bitmap result = null;
        bitmap = toRoundedCorners(bitmap, roundPx);
        int width = frameBitmap.getWidth();
        int height = frameBitmap.getHeight();
        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // generate new bitmap
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst = new Rect(offset[0], offset[1], width - offset[2],
                height - offset[3]);
        canvas.drawBitmap(bitmap, src, dst, paint);
        src = new Rect(0, 0, width, height);
        canvas.drawBitmap(frameBitmap, src, src, paint);
        if (exist) {
            Rect defSrc = new Rect(0, 0, defaultBitmap.getWidth(), defaultBitmap.getHeight());
            canvas.drawBitmap(defaultBitmap, defSrc, defSrc, paint);
        }
        bitmap.recycle();
        return result;
    }

    /**
     * Output is the original plus a 4-pixel gap and its lower half flipped vertically, so a
     * 200-pixel-tall image yields 300 rows. The gap rectangle uses a default Paint and so is
     * filled in black.
     */
    public static Bitmap createReflection(Bitmap originalImage) {
        int reflectionGap = 4;
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);

        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2, width, height / 2, matrix, false);

        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 2), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(originalImage, 0, 0, null);
        canvas.drawRect(0, height, width, height + reflectionGap, new Paint());
        canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

        Paint paint = new Paint();
        LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, bitmapWithReflection.getHeight()
                + reflectionGap, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // DST_IN keeps the existing pixels but multiplies their alpha by the gradient, fading the
        // reflection from alpha 0x70 down to zero.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + reflectionGap, paint);

        return bitmapWithReflection;
    }

    /**
     * Crops the avatar to a circle 12 pixels narrower than the frame's width and centres it with a
     * 6-pixel margin: a 100x100 frame gives an 88x88 circle at (6,6)-(94,94). A radius-13 disc is
     * then XOR-drawn at the centre, which clears the opaque avatar pixels there. The frame is
     * drawn on top last. The temporary circle bitmap is recycled.
     */
    public static Bitmap makeCircleAvatar(Bitmap avatar, Bitmap resizedFrame) {
        int iconSize = resizedFrame.getWidth();
        int iconHeight = resizedFrame.getHeight();
        // create circle icon
        int avaWidth = iconSize - 12;
        int avaHeight = iconSize - 12;
        Bitmap circle = Bitmap.createBitmap(avaWidth, avaHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Path circlePath = new Path();
        int avatarWidth = avatar.getWidth();
        int aArathHeight = avatar.getHeight();
        Rect aSrc = new Rect(0, 0, avatarWidth, aArathHeight);
        Rect fSrc = new Rect(0, 0, iconSize, iconHeight);
        Rect dst = new Rect(0, 0, avaWidth, avaHeight);
        circlePath.addCircle(avaWidth / 2f, avaHeight / 2f, Math.min(avaWidth, avaHeight) / 2f, Path.Direction.CCW);
        canvas.clipPath(circlePath);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Adds anti-aliasing and bitmap filtering to every paint used on this canvas, which
        // smooths the avatar as it is scaled into the clipped circle.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(avatar, aSrc, dst, paint);
        // place the circle icon on a frame-sized bitmap
        Bitmap draw = Bitmap.createBitmap(resizedFrame.getWidth(), resizedFrame.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas cFrame = new Canvas(draw);

        float shifting = 6f;
        cFrame.drawBitmap(circle, dst, new Rect((int) shifting, (int) shifting, (int) (shifting + avaWidth),
                (int) (shifting + avaHeight)), paint);
        circle.recycle();
        Paint pXor = new Paint();
        pXor.setColor(0xFF424242);
        pXor.setAntiAlias(true);
        pXor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        cFrame.drawCircle(iconSize / 2f, iconSize / 2f, 13f, pXor);
        cFrame.drawBitmap(resizedFrame, fSrc, fSrc, paint);
        return draw;
    }
}
