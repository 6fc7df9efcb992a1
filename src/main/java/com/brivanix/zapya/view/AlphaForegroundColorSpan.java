/*
 * A foreground-color span whose alpha is set separately from its base color, so text can be faded
 * by changing one float. Its alpha is written to a Parcel after the superclass data and read back
 * in the same order.
 */
package com.brivanix.zapya.view;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

public class AlphaForegroundColorSpan extends ForegroundColorSpan {

    /**
     * Expected range is 0 to 1. It stays 0, meaning fully transparent, after the int constructor
     * until setAlpha is called.
     */
    private float alpha;

    public AlphaForegroundColorSpan(int color) {
        super(color);
    }

    public AlphaForegroundColorSpan(Parcel src) {
        super(src);
        alpha = src.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(alpha);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(blendColor());
    }


    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Keeps the base color's RGB and replaces its alpha. For example, alpha 0.5 gives (int) 127.5
     * = 127.
     */
    private int blendColor() {
        int foreground = getForegroundColor();
        return Color.argb((int) (alpha * 255), Color.red(foreground), Color.green(foreground), Color.blue(foreground));
    }

}
