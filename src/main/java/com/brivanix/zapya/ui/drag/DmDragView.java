package com.brivanix.zapya.ui.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * The floating copy of the dragged view. It lives in its own window and follows the finger.
 */
public class DmDragView extends View {

    private final Bitmap mBitmap;
    private final int mOffsetX;
    private final int mOffsetY;
    private final WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;

    /**
     * offsetX and offsetY are the touch point inside the bitmap, kept under the finger while
     * moving.
     */
    public DmDragView(Context context, Bitmap bitmap, int offsetX, int offsetY) {
        super(context);
        mBitmap = bitmap;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }

    /**
     * Adds the view to the window of windowToken with its touch point at the screen point (x, y).
     */
    public void show(IBinder windowToken, int x, int y) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                x - mOffsetX, y - mOffsetY, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.token = windowToken;
        lp.alpha = 0.8f;
        mLayoutParams = lp;
        mWindowManager.addView(this, lp);
    }

    public void move(int x, int y) {
        if (mLayoutParams == null) {
            return;
        }
        mLayoutParams.x = x - mOffsetX;
        mLayoutParams.y = y - mOffsetY;
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    public void remove() {
        if (mLayoutParams != null) {
            mWindowManager.removeView(this);
            mLayoutParams = null;
        }
        mBitmap.recycle();
    }
}
