package com.brivanix.zapya.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

/**
 * Helpers for drawables loaded from resources.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * A nine-patch of its own: a resource drawable shares its state with every other use of the
     * resource, so bounds and alpha set on the copy stay on the copy.
     */
    public static Drawable fromNinePatch(NinePatchDrawable ninePatch) {
        return ninePatch.getConstantState().newDrawable().mutate();
    }
}
