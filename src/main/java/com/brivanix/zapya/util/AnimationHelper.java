/*
 * Builds view animations that are centred on the view, and also flies a bitmap copy of a view into
 * an action bar. The create* factories each make one Animation, set a duration only when it is
 * positive, and wrap the caller's end callback in EndListenerAdapter, which also accepts a null
 * callback. animateToActionBar adds an ImageView copy to the window's decor view and chains three
 * stages: a centred scale, a spinning move, then a shrink. The end listeners of the first two
 * stages relay the copy out and start the next stage, and the last listener removes the copy. The
 * stages are built last first, because each listener must hold the animation that follows it.
 */
package com.brivanix.zapya.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivanix.zapya.component.CustomActionBar;

public class AnimationHelper {

    /**
     * Direction codes for createSlideAnimation; its switch matches no other value.
     */
    public static final int DIRECTION_HORIZONTAL = 4;
    public static final int DIRECTION_VERTICAL = 5;

    /**
     * Scales both axes from start to end about the view's centre, so 1.0 to 2.0 doubles the size
     * in place. A livingTime of zero or less leaves the Animation's own default duration.
     */
    public static ScaleAnimation createScaleAnimation(float start, float end, long livingTime, AnimationEndListener animationEndListener) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(start,
                end,
                start,
                end,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        if(livingTime > 0) {
            scaleAnimation.setDuration(livingTime);
        }

        Animation.AnimationListener animationListener = new EndListenerAdapter(animationEndListener);
        scaleAnimation.setAnimationListener(animationListener);
        return scaleAnimation;
    }

    /**
     * Fades alpha from start to end, where 1 is opaque and 0 is transparent.
     */
    public static AlphaAnimation createFadeAnimation(float start, float end, long livingTime, AnimationEndListener animationEndListener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(start, end);

        if(livingTime > 0) {
            alphaAnimation.setDuration(livingTime);
        }

        Animation.AnimationListener animationListener = new EndListenerAdapter(animationEndListener);
        alphaAnimation.setAnimationListener(animationListener);
        return alphaAnimation;
    }

    /**
     * Only DIRECTION_HORIZONTAL and DIRECTION_VERTICAL build an animation. Start and end are
     * fractions of the view's own width or height, so horizontal -1 to 0 slides the view in from
     * one full width to the left.
     */
    public static TranslateAnimation createSlideAnimation(int direction, float start, float end, long livingTime, AnimationEndListener animationEndListener) {
        TranslateAnimation translateAnimation = null;
        switch(direction) {
            case DIRECTION_HORIZONTAL:
                translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                        start,
                        Animation.RELATIVE_TO_SELF,
                        end,
                        Animation.RELATIVE_TO_SELF,
                        0,
                        Animation.RELATIVE_TO_SELF,
                        0);
                break;
            case DIRECTION_VERTICAL:
                translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                        0,
                        Animation.RELATIVE_TO_SELF,
                        0,
                        Animation.RELATIVE_TO_SELF,
                        start,
                        Animation.RELATIVE_TO_SELF,
                        end);
                break;
        }

        if(livingTime > 0) {
            translateAnimation.setDuration(livingTime);
        }

        Animation.AnimationListener animationListener = new EndListenerAdapter(animationEndListener);

        translateAnimation.setAnimationListener(animationListener);
        return translateAnimation;
    }

    /**
     * Angles are in degrees about the view's centre, so 0 to 720 spins the view twice.
     */
    public static RotateAnimation createRotateAnimation(float start, float end, long livingTime, AnimationEndListener animationEndListener) {
        RotateAnimation animation = new RotateAnimation(start,
                end,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        if(livingTime > 0) {
            animation.setDuration(livingTime);
        }

        Animation.AnimationListener animationListener = new EndListenerAdapter(animationEndListener);

        animation.setAnimationListener(animationListener);
        return animation;
    }

    /**
     * The set does not share an interpolator, so each child keeps its own. A positive livingTime
     * is set on the set, which AnimationSet applies to every child; zero keeps each child's own
     * duration.
     */
    public static AnimationSet createAnimationSet(long livingTime, AnimationEndListener animationEndListener, Animation... animations) {
        AnimationSet animationSet = new AnimationSet(false);
        for(Animation animation : animations) {
            animationSet.addAnimation(animation);
        }
        if(livingTime > 0) {
            animationSet.setDuration(livingTime);
        }

        Animation.AnimationListener animationListener = new EndListenerAdapter(animationEndListener);

        animationSet.setAnimationListener(animationListener);
        return animationSet;
    }

    /**
     * The source and the bar must already be laid out, since their sizes and the source's window
     * position fix every number below.
     */
    public static void animateToActionBar(final Activity activity, final View viewSource, final CustomActionBar targetActionbar) {
        final Bitmap bitmap = captureViewBitmap(viewSource);
        final ImageView bmpView = new ImageView(activity.getApplicationContext());
        bmpView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        int[] l = new int[2];
        viewSource.getLocationInWindow(l);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.width = viewSource.getWidth();
        params.height = viewSource.getHeight();
        params.leftMargin = l[0];
        params.topMargin = l[1];

        // Width over height of the source, so 200 by 100 gives 2. The last stage uses it to keep
        // that shape at bar height.
        final float aspectRatio = params.width * 1f / (params.height * 1f);
        // Source height over bar height, so 100 over 50 gives 2. The first stage then scales by
        // 1/2, which makes the copy as tall as the bar.
        final float shrinkRatio = viewSource.getHeight() * 1f / (targetActionbar.getHeight() * 1f);

        // The copy goes on the decor view so it can travel over the whole window, outside the
        // source's own parent.
        final ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();

        /*
        last: shrink the copy away
         */
        Animation shrinkOut = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, aspectRatio * targetActionbar.getHeight() / 2, targetActionbar.getHeight() / 2);
        // The pivot is the centre of the box that ShrinkStarter lays the copy out in: aspectRatio
        // times bar height wide and bar height high. The copy therefore shrinks into its centre.
        shrinkOut.setDuration(600);
        // Fill-after holds the copy at zero size until RemoveCopyListener takes it away, so it
        // does not flash back at full size.
        shrinkOut.setFillAfter(true);
        Animation.AnimationListener shrinkAnimationListener = new RemoveCopyListener(bmpView, rootView);

        shrinkOut.setAnimationListener(shrinkAnimationListener);

        /*
        then translate to actionbar
         */
        Animation translateOut = new TranslateAnimation( viewSource.getWidth() * ((1f - 1/shrinkRatio) / 2), - l[0], viewSource.getHeight() * ((1f - 1/shrinkRatio) / 2), - l[1] + MediaUtils.getStatusBarHeight(activity));
        // translateOut starts at the offset the centred scale left, width times (1 -
        // 1/shrinkRatio)/2: 200 × 0.25 = 50 px across and 100 × 0.25 = 25 px down. It ends at
        // minus the source's window position plus the status bar height, which puts the copy's top
        // left at the window's left edge just below the status bar.
        translateOut.setInterpolator(new AccelerateInterpolator());

        /*
        rotate while translating
         */
        Animation rotateOut = new RotateAnimation(0f, 720f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateOut.setInterpolator(new AccelerateInterpolator());

        // With one shared interpolator and the 400 ms set duration, rotation and move run
        // together. Fill-after holds the copy where it arrived until ShrinkStarter lays it out
        // again.
        final AnimationSet moveOut = new AnimationSet(true);
        moveOut.addAnimation(rotateOut);
        moveOut.addAnimation(translateOut);
        moveOut.setDuration(400);
        moveOut.setFillAfter(true);

        // hands over to the shrink animation
        Animation.AnimationListener moveAnimationListener = new ShrinkStarter(activity, params, targetActionbar, aspectRatio, bmpView, shrinkOut);

        moveOut.setAnimationListener(moveAnimationListener);

        /*
        first scale from source to actionbar height
         */
        Animation scaleout = new ScaleAnimation(1.0f, 1/shrinkRatio, 1.0f, 1/shrinkRatio,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // scaleout shrinks the copy about its centre to 1/shrinkRatio (0.5 in the example) over
        // 300 ms. Fill-after holds that size until MoveStarter takes over.
        scaleout.setDuration(300);
        scaleout.setInterpolator(new DecelerateInterpolator());
        scaleout.setFillAfter(true);
        Animation.AnimationListener scaleAnimationListener = new MoveStarter(params, viewSource, shrinkRatio, bmpView, moveOut);

        scaleout.setAnimationListener(scaleAnimationListener);

        // The copy is placed over the source at the same size and window position, so the chain
        // starts from what the user already sees.
        rootView.addView(bmpView, params);
        bmpView.startAnimation(scaleout);
    }

    /**
     * Copies the view's drawing cache into a new bitmap, then puts the view's cache settings back
     * as they were. If no cache bitmap was produced, it restores the settings and returns null.
     */
    private static Bitmap captureViewBitmap(View view) {
        // Focus and pressed state are cleared so the capture shows no highlight.
        view.clearFocus();
        view.setPressed(false);
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);
        int color = view.getDrawingCacheBackgroundColor();
        // A zero background colour makes the cache transparent. An old cache built with another
        // colour is destroyed so that it gets rebuilt.
        view.setDrawingCacheBackgroundColor(0);
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null) {
            view.setWillNotCacheDrawing(willNotCache);
            view.setDrawingCacheBackgroundColor(color);
            return null;
        }
        // The copy has to outlive the cache, which destroyDrawingCache frees right after.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        // Restore the view
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    /**
     * Scales the view up to twice its size while fading it to 0.3 alpha over 500 ms. It starts on
     * the UI thread, so it may be called from any thread.
     */
    public static void playShrinkFadeOut(final Activity activity, final View view) {
        final AnimationSet animationSet = createAnimationSet(500, null,
                createScaleAnimation(1.0f, 2.0f, 0, null),
                createFadeAnimation(1.0f, 0.3f, 0, null));
        Runnable uiOp = new AnimationStarter(view, animationSet);
        activity.runOnUiThread(uiOp);
    }

    /**
     * Callback with no arguments, used by the create* factories; it may be passed as null.
     */
    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    /**
     * Tells the caller's end listener, if any, that the animation ended.
     */
    static class EndListenerAdapter implements Animation.AnimationListener {
        private final AnimationEndListener listener;

        EndListenerAdapter(AnimationEndListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The stage listeners below pass null here and override onAnimationEnd instead.
            if (listener != null) {
                listener.onAnimationEnd();
            }
        }
    }

    /**
     * Last stage of animateToActionBar: the copy is taken off the window once it has shrunk away.
     * The removal is posted, as a view must not leave its parent inside its own animation callback.
     */
    static final class RemoveCopyListener extends EndListenerAdapter {
        private final ImageView copy;
        private final ViewGroup rootView;

        RemoveCopyListener(ImageView copy, ViewGroup rootView) {
            super(null);
            this.copy = copy;
            this.rootView = rootView;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing the fill-after animation first drops its held transformation before
                    // the view leaves the decor view.
                    copy.clearAnimation();
                    rootView.removeView(copy);
                }
            });
        }
    }

    /**
     * After the move, the copy is laid out where it arrived (the left end of the bar, below the
     * status bar) at bar height, then shrinks away.
     */
    static final class ShrinkStarter extends EndListenerAdapter {
        private final Activity activity;
        private final FrameLayout.LayoutParams params;
        private final CustomActionBar actionBar;
        private final float aspectRatio;
        private final ImageView copy;
        private final Animation shrinkOut;

        ShrinkStarter(Activity activity, FrameLayout.LayoutParams params, CustomActionBar actionBar,
                float aspectRatio, ImageView copy, Animation shrinkOut) {
            super(null);
            this.activity = activity;
            this.params = params;
            this.actionBar = actionBar;
            this.aspectRatio = aspectRatio;
            this.copy = copy;
            this.shrinkOut = shrinkOut;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Matches where moveOut left the copy: left 0, top at the status bar, bar height tall
            // and aspectRatio times that wide (2 × 50 = 100 px). The same params object is reused
            // across all stages.
            params.leftMargin = 0;
            params.topMargin = MediaUtils.getStatusBarHeight(activity);
            params.height = actionBar.getHeight();
            params.width = (int) (aspectRatio * actionBar.getHeight());
            // Clearing the finished fill-after animation keeps its transformation from stacking on
            // the new layout.
            copy.clearAnimation();
            copy.setLayoutParams(params);
            copy.startAnimation(shrinkOut);
        }
    }

    /**
     * After the first scale, the copy takes the scaled size in place (the move starts from the
     * offset the centred scale left), then moves to the bar.
     */
    static final class MoveStarter extends EndListenerAdapter {
        private final FrameLayout.LayoutParams params;
        private final View viewSource;
        private final float shrinkRatio;
        private final ImageView copy;
        private final Animation moveOut;

        MoveStarter(FrameLayout.LayoutParams params, View viewSource, float shrinkRatio, ImageView copy,
                Animation moveOut) {
            super(null);
            this.params = params;
            this.viewSource = viewSource;
            this.shrinkRatio = shrinkRatio;
            this.copy = copy;
            this.moveOut = moveOut;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Sets the layout size to what the scale showed, 200/2 by 100/2 = 100 by 50. The
            // margins still hold the source's window position.
            params.width = (int) (viewSource.getWidth() / shrinkRatio);
            params.height = (int) (viewSource.getHeight() / shrinkRatio);
            copy.clearAnimation();
            copy.setLayoutParams(params);
            copy.startAnimation(moveOut);
        }
    }
}
