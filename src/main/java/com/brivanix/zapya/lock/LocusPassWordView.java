package com.brivanix.zapya.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivanix.library.setting.UserPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 pattern lock: the user joins points by dragging; when the finger lifts, the listener
 * gets the pattern as the indices of the joined points (0 top left to 8 bottom right), e.g.
 * "0124". The stored pattern is UserPreferences' lock password.
 */
public class LocusPassWordView extends View {

    /**
     * Hears a finished pattern.
     */
    public interface OnCompleteListener {
        void onComplete(String password);
    }

    private final List<Integer> selected = new ArrayList<Integer>();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCompleteListener listener;
    private float touchX = -1;
    private float touchY = -1;

    public LocusPassWordView(Context context) {
        this(context, null);
    }

    public LocusPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3);
        linePaint.setColor(Color.parseColor("#1fb3e2"));
        linePaint.setStrokeWidth(8);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * True when no pattern is stored yet.
     */
    public boolean isPasswordEmpty() {
        return TextUtils.isEmpty(UserPreferences.getInstance().getLockPassword());
    }

    public void clearPassword() {
        selected.clear();
        touchX = -1;
        touchY = -1;
        invalidate();
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (index / 3 + 0.5f);
    }

    /**
     * The point within a third of a cell of (x, y), or -1.
     */
    private int pointAt(float x, float y) {
        float radius = cellSize() / 3;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPassword();
                // fall through: the first point may be under the finger
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                int point = pointAt(touchX, touchY);
                if (point >= 0 && !selected.contains(point)) {
                    selected.add(point);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                touchX = -1;
                touchY = -1;
                invalidate();
                if (!selected.isEmpty() && listener != null) {
                    StringBuilder password = new StringBuilder();
                    for (int i : selected) {
                        password.append(i);
                    }
                    listener.onComplete(password.toString());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = cellSize() / 4;
        for (int i = 0; i < 9; i++) {
            circlePaint.setColor(selected.contains(i) ? Color.parseColor("#1fb3e2") : Color.parseColor("#90a5ad"));
            canvas.drawCircle(centerX(i), centerY(i), radius, circlePaint);
        }
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), linePaint);
        }
        if (!selected.isEmpty() && touchX >= 0) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
    }
}
