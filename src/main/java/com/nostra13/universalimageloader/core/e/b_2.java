package com.nostra13.universalimageloader.core.e;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.a.h;

import java.lang.reflect.Field;

/**
 * Wrapper for {@link android.widget.ImageView ImageView}. Process some ImageView-related parameters.<br />
 * If view is instance of {@link android.widget.ImageView ImageView} then:
 * <ul>
 * <li> image width falls back to the ImageView's <b>mMaxWidth</b> field</li>
 * <li> image height falls back to the ImageView's <b>mMaxHeight</b> field</li>
 * <li> image scale type is taken from the ImageView</li>
 * </ul>
 */
public class b_2 extends d {
    @Override
    public View d() {
        // The view is returned as an ImageView through g(), so callers of d() get the typed
        // reference.
        return g();
    }

    /**
     * @param imageView {@link android.widget.ImageView ImageView} to work with
     */
    public b_2(ImageView imageView) {
        super(imageView);
    }

    /**
     * @param imageView           {@link android.widget.ImageView ImageView} to work with
     * @param checkActualViewSize passed on to the base class
     */
    public b_2(ImageView imageView, boolean checkActualViewSize) {
        super(imageView, checkActualViewSize);
    }

    /**
     * Width from the base class; if not positive, the ImageView's <b>mMaxWidth</b> field is used.
     */
    @Override
    public int a() {
        int width = super.a();
        if (width <= 0) {
            // The view may already be gone. In that case the base width is returned unchanged,
            // even if it is not positive.
            ImageView imageView = (ImageView) c.get();
            if (imageView != null) {
                // A negative base width becomes 0 here when the field gives no usable value.
                width = a(imageView, "mMaxWidth");
            }
        }
        return width;
    }

    /**
     * Height from the base class; if not positive, the ImageView's <b>mMaxHeight</b> field is used.
     */
    @Override
    public int b() {
        int height = super.b();
        if (height <= 0) {
            ImageView imageView = (ImageView) c.get();
            if (imageView != null) {
                height = a(imageView, "mMaxHeight");
            }
        }
        return height;
    }

    @Override
    public h c() {
        ImageView imageView = (ImageView) c.get();
        if (imageView != null) {
            // The scale type comes from the live ImageView. The base default applies only once the
            // view is gone.
            return h.a(imageView);
        }
        return super.c();
    }

    /**
     * Returns {@link android.widget.ImageView ImageView} referenced by this aware object.
     */
    public ImageView g() {
        return (ImageView) super.d();
    }

    @Override
    protected void a(Drawable defaultDrawable, View paramView) {
        // paramView must be an ImageView, or this cast throws ClassCastException.
        ImageView img = (ImageView) paramView;
        img.setImageDrawable(defaultDrawable);
        // Make sure animated drawables (e.g. gifs) are played
        if (defaultDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable) defaultDrawable).start();
        }
    }

    @Override
    protected void a(Bitmap loadedBitmap, View paramView) {
        ImageView img = (ImageView) paramView;
        img.setImageBitmap(loadedBitmap);
    }

    // Reads a private int field of ImageView via reflection; 0 if unset or unavailable
    private static int a(Object imageView, String fieldName) {
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            // The cast unboxes the value, so the named field must be an int.
            int value = (Integer) field.get(imageView);
            // ImageView keeps Integer.MAX_VALUE as its "no limit" default, so that value is
            // treated as unset, just like 0.
            if (value > 0 && value < Integer.MAX_VALUE) {
                return value;
            }
        } catch (Exception e) {
            // A missing field or denied access is logged here, and the method falls through to
            // return 0.
            com.nostra13.universalimageloader.b.d.a(e);
        }
        return 0;
    }
}
