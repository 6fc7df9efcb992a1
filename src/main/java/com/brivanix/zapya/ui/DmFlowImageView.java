/*
 * An ImageView in matrix mode that shows one picture fitted to the screen size held in
 * DmImgGalleryActivity and lets it be zoomed and panned. Every zoom and pan step changes
 * mSuppMatrix, and getImageViewMatrix combines it with mBaseMatrix each time the image matrix is
 * set. setImageBitmap fits and centers a new picture and records the view in sShown, so the static
 * increaseScale acts on the view set last. A back press while zoomed above 1.0 resets the zoom
 * instead of acting as back.
 */
package com.brivanix.zapya.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.brivanix.zapya.activity.DmImgGalleryActivity;

public class DmFlowImageView extends ImageView {

    private static final String TAG = "ImageViewTouchBase";
    static final float SCALE_RATE = 1.25F;
    /**
     * Picture size given by the caller; used for the fit rate, layoutToCenter and mMinZoom, while
     * center uses the bitmap's own size.
     */
    private int imageWidth;
    private int imageHeight;
    protected Matrix mBaseMatrix;
    protected Matrix mSuppMatrix;
    private final Matrix mDisplayMatrix;
    /**
     * Scratch array reused by getValue for each matrix read.
     */
    private final float mMatrixValues[];
    protected Bitmap image;
    int mThisWidth;
    int mThisHeight;
    /*package*/float mMaxZoom;
    /**
     * Lower clamp for zoomTo, recomputed on every getValue call; it stays 0 until the first read,
     * so the first clamp has no lower bound.
     */
    float mMinZoom;
    protected Handler mHandler;
    float _dy;
    private float scaleRate;

    public DmFlowImageView(Context context, int imageWidth, int imageHeight) {
        super(context);
        mBaseMatrix = new Matrix();
        mSuppMatrix = new Matrix();
        mDisplayMatrix = new Matrix();
        mMatrixValues = new float[9];
        image = null;
        mThisWidth = -1;
        mThisHeight = -1;
        mMaxZoom = 4F;
        mHandler = new Handler();
        _dy = 0.0F;
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
        init();
    }

    public DmFlowImageView(Context context, AttributeSet attrs, int imageWidth, int imageHeight) {
        super(context, attrs);
        mBaseMatrix = new Matrix();
        mSuppMatrix = new Matrix();
        mDisplayMatrix = new Matrix();
        mMatrixValues = new float[9];
        image = null;
        mThisWidth = -1;
        mThisHeight = -1;
        mMaxZoom = 4F;
        mHandler = new Handler();
        _dy = 0.0F;
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
        init();
    }

    /**
     * Takes the smaller of the two screen-to-picture ratios so the whole picture fits: a 1080x1920
     * screen and a 2160x1080 picture give 0.5 and about 1.78, so 0.5.
     */
    private void arithScaleRate() {
        float widthRate = (float) DmImgGalleryActivity.screenWidth / (float) imageWidth;
        float heightRate = (float) DmImgGalleryActivity.screenHeight / (float) imageHeight;
        scaleRate = Math.min(widthRate, heightRate);
    }

    public float getScaleRate() {
        return scaleRate;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The first back press is tracked and consumed so onKeyUp can tell a full press;
                // repeats get the default handling.
                if (event.getRepeatCount() == 0) {
                    event.startTracking();
                    retValue = true;
                } else {
                    retValue = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                retValue = super.onKeyDown(keyCode, event);
                break;
        }
        return retValue;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean retValue = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only a tracked, uncanceled press while zoomed above 1.0 resets the zoom and is
                // consumed.
                if (event.isTracking() && !event.isCanceled() && getScale() > 1.0F) {
                    zoomTo(1.0F);
                    retValue = true;
                } else {
                    retValue = super.onKeyUp(keyCode, event);
                }
                break;
            default:
                retValue = super.onKeyUp(keyCode, event);
                break;
        }
        return retValue;
    }

    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        image = bitmap;
        sShown = this;
        arithScaleRate();
        // Zooms from the current scale to the fit rate; layoutToCenter then adds its offset on top
        // of the translation zoomTo's center step left.
        zoomTo(scaleRate, (float) DmImgGalleryActivity.screenWidth / 200F, (float) DmImgGalleryActivity.screenHeight / 200F);
        layoutToCenter();
    }

    /**
     * Maps the bitmap's bounds through the display matrix and, per requested axis, centers a
     * picture smaller than the view, or else closes a gap at the top or left, then at the bottom
     * or right. An 800 px view with a 600 px picture at top 50 gives deltaY = (800 - 600) / 2 - 50
     * = 50.
     */
    protected void center(boolean horizontal, boolean vertical) {
        if (image == null) {
            return;
        }
        Matrix m = getImageViewMatrix();
        RectF rect = new RectF(0.0F, 0.0F, image.getWidth(), image.getHeight());
        m.mapRect(rect);
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0.0F;
        float deltaY = 0.0F;
        if (vertical) {
            int screenHeight = (getHeight());
            if (height < screenHeight) {
                deltaY = (screenHeight - height) / 2.0F - rect.top;
            } else if (rect.top > 0.0F) {
                deltaY = -rect.top;
            } else if (rect.bottom < screenHeight) {
                deltaY = (getHeight()) - rect.bottom;
            }
        }
        if (horizontal) {
            int screenWidth = (getWidth());
            if (width < screenWidth) {
                deltaX = (screenWidth - width) / 2.0F - rect.left;
            } else if (rect.left > 0.0F) {
                deltaX = -rect.left;
            } else if (rect.right < screenWidth) {
                deltaX = screenWidth - rect.right;
            }
        }
        postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    private void init() {
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public void layoutToCenter() {
        // The offset is added to the current translation, not set, so each call moves the picture
        // again; a 540 px wide scaled picture on a 1080 px screen adds x = 270.
        float newImageWidth = imageWidth * getScale();
        float newImageHeight = imageHeight * getScale();
        float x;
        float y;
        if ((float) DmImgGalleryActivity.screenWidth - newImageWidth > 0.0F)
            x = ((float) DmImgGalleryActivity.screenWidth - newImageWidth) / 2.0F;
        else
            x = 0.0F;
        if ((float) DmImgGalleryActivity.screenHeight - newImageHeight > 0.0F)
            y = ((float) DmImgGalleryActivity.screenHeight - newImageHeight) / 2.0F;
        else
            y = 0.0F;
        postTranslate(x, y);
        setImageMatrix(getImageViewMatrix());
    }

    protected float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(mMatrixValues);
        // Side effect of every matrix read: a 1080 px screen and a 2160 px picture give 1080 / 2 /
        // 2160 = 0.25.
        mMinZoom = (float) DmImgGalleryActivity.screenWidth / 2.0F / (float) imageWidth;
        return mMatrixValues[whichValue];
    }

    protected float getScale(Matrix matrix) {
        // MSCALE_X holds as the scale only while scaling is uniform and unrotated.
        return getValue(matrix, Matrix.MSCALE_X);
    }

    protected float getScale() {
        return getScale(mSuppMatrix);
    }

    protected Matrix getImageViewMatrix() {
        // Returns the same shared matrix each time, rebuilt as base then support; a caller that
        // keeps it sees it change on the next call.
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    protected float maxZoom() {
        if (image == null)
            return 1.0F;
        return Math.max((float) image.getWidth() / (float) mThisWidth, (float) image.getHeight() / (float) mThisHeight) * 6F;
    }

    protected void zoomTo(float scale, float centerX, float centerY) {
        if (scale > mMaxZoom)
            scale = mMaxZoom;
        else if (scale < mMinZoom)
            scale = mMinZoom;
        float oldScale = getScale();
        // The step is relative to the current scale: going from 0.5 to 1.0 posts a 2x scale about
        // the given point.
        float deltaScale = scale / oldScale;
        mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }

    protected void zoomTo(float scale, float centerX, float centerY, float durationms) {
        // Only sets up the animation: from 1.0 to 2.0 over 200 ms the increment is 0.005 per ms,
        // and the stepping is left to the posted runnable.
        float incrementPerMs = (scale - getScale()) / durationms;
        float oldScale = getScale();
        long startTime = System.currentTimeMillis();
        mHandler.post(new ZoomAnimationRunnable(this, durationms, startTime, oldScale, incrementPerMs, centerX, centerY));
    }

    protected void zoomTo(float scale) {
        float cx = getWidth() / 2.0F;
        float cy = getHeight() / 2.0F;
        zoomTo(scale, cx, cy);
    }

    protected void zoomToPoint(float scale, float pointX, float pointY) {
        float cx = getWidth() / 2.0F;
        float cy = getHeight() / 2.0F;
        // The point is first panned to the view's center so the zoom then grows around it.
        panBy(cx - pointX, cy - pointY);
        zoomTo(scale, cx, cy);
    }

    protected void zoomIn() {
        zoomIn(1.25F);
    }

    protected void zoomOut() {
        zoomOut(1.25F);
    }

    /**
     * No-op when the scale is at or past the upper bound, below the lower bound, or no image is set.
     */
    protected void zoomIn(float rate) {
        // The checks come before scaling, so one step can pass the upper bound: 3.5 times 1.25
        // gives 4.375. No recentering follows.
        if (getScale() >= mMaxZoom)
            return;
        if (getScale() < mMinZoom)
            return;
        if (image == null)
            return;
        float cx = getWidth() / 2.0F;
        float cy = getHeight() / 2.0F;
        mSuppMatrix.postScale(rate, rate, cx, cy);
        setImageMatrix(getImageViewMatrix());
    }

    protected void zoomOut(float rate) {
        if (image == null)
            return;
        float cx = getWidth() / 2.0F;
        float cy = getHeight() / 2.0F;
        // The step is tried on a copy first; if it would drop below 1.0, the support matrix
        // becomes a plain 1.0 scale with no translation, so 1.1 / 1.25 = 0.88 snaps to 1.0.
        Matrix tmp = new Matrix(mSuppMatrix);
        tmp.postScale(1.0F / rate, 1.0F / rate, cx, cy);
        if (getScale(tmp) < 1.0F)
            mSuppMatrix.setScale(1.0F, 1.0F, cx, cy);
        else
            mSuppMatrix.postScale(1.0F / rate, 1.0F / rate, cx, cy);
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }

    public void postTranslate(float deltaX, float deltaY) {
        mSuppMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    protected void postTranslateDur(float deltaX, float deltaY) {
        _dy = 0.0F;
        long startTime = System.currentTimeMillis();
        // Clears _dy, then passes the vertical distance and the x-per-y ratio to the posted
        // runnable.
        mHandler.post(new TranslateAnimationRunnable(this, deltaY, startTime, deltaX / deltaY));
    }

    /**
     * The image view showing the picture, which is this view itself.
     */
    public ImageView getCurrentImageView() {
        return this;
    }

    /** The view whose picture was set last. */
    private static DmFlowImageView sShown;

    /**
     * Zooms the picture shown last in by SCALE_RATE, up to mMaxZoom.
     */
    public static void increaseScale() {
        if (sShown != null && sShown.image != null) {
            sShown.zoomTo(sShown.getScale() * SCALE_RATE);
        }
    }

    protected void panBy(float dx, float dy) {
        postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }
}
