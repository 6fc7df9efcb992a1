/*
 * Shows a two-line message popup that fades in, stays visible for a while, then fades out and
 * hides itself. A single AnimatorSet built in init drives the whole cycle. Its listener reports
 * the shown message to the DismissCallback when the animation starts, and calls dismiss when the
 * animation ends or is cancelled. show can take a queue, in which case only its head is shown for
 * each call.
 */
package com.brivanix.zapya.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.message.DmMessage;
import com.brivanix.zapya.R;

import java.util.concurrent.LinkedBlockingQueue;

public class AlbumMsgPop extends LinearLayout {
    private static final long ANIMATOR_DURATION = 100L;
    private TextView firstLine;
    private TextView secondLine;
    /**
     * Set true by show and false by dismiss, so callers can check whether a message is on screen.
     */
    public boolean isShowing;
    private DismissCallback dismissListenter;
    private AnimatorSet animator;
    private AnimationCallback animatorListener;

    public static interface DismissCallback {
        public void onShow(DmMessage message);

        public void onDismiss();
    }

    /**
     * A DismissCallback for callers that only care about the dismissal.
     */
    public static abstract class OnDismissListener implements DismissCallback {
        @Override
        public void onShow(DmMessage message) {
        }
    }

    public AlbumMsgPop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AlbumMsgPop(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlbumMsgPop(Context context) {
        super(context);
        init();
    }

    /**
     * Adds this view to root aligned to the parent's right edge and offsets it by x and y pixels.
     * A null root does nothing except return this, which allows chained calls.
     */
    public AlbumMsgPop initWithParent(ViewGroup root, int x, int y, View.OnClickListener clickListener) {
        if (root != null) {
            findViewById(R.id.container).setOnClickListener(clickListener);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            root.addView(this, params);
            setTranslationX(x);
            setTranslationY(y);
        }
        return this;
    }

    public void setDismissListenter(DismissCallback dismiss) {
        dismissListenter = dismiss;
    }

    /**
     * Puts the first 8 characters on line one and the rest on line two, cutting a rest of 8 or
     * more to 5 characters plus dots. For example, a 16-character title gives 8 characters, then 5
     * characters and "...". Titles shorter than 8 throw inside substring and end up whole on line
     * one, with line two hidden.
     */
    public void setTitle(String title) {
        try {
            firstLine.setText(title.substring(0, 8));
            secondLine.setVisibility(VISIBLE);
            title = title.substring(8);
            if (title.length() >= 8) {
                title = title.substring(0, 5) + "...";
            }
            secondLine.setText(title);
        } catch (Exception e) {
            DebugLog.debug("AlbumMsgPop", "catch title exception & set empty string");
            firstLine.setText(title);
            secondLine.setVisibility(GONE);
        }
    }

    private void init() {
        inflate(getContext(), R.layout.album_msg_pop, this);
        // Starts fully transparent so nothing shows until the fade-in runs.
        setAlpha(0);
        firstLine = (TextView) findViewById(R.id.first_line);
        secondLine = (TextView) findViewById(R.id.second_line);

        // Fade-in starts 1000 ms after start and jumps from 0.5 to full opacity in 100 ms.
        // Fade-out starts at 6000 ms and lasts 100 ms, so one cycle ends about 6.1 s after show.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0.5f, 1).setDuration(ANIMATOR_DURATION);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1, 0).setDuration(ANIMATOR_DURATION);
        animator = new AnimatorSet();
        animator.play(fadeIn).after(1000);
        animator.play(fadeOut).after(6000);
        animatorListener = new AnimationCallback();
        animator.addListener(animatorListener);
    }

    /**
     * Runs when the animation ends or is cancelled, and can also be called directly. It notifies
     * onDismiss each time.
     */
    public void dismiss() {
        isShowing = false;
        setVisibility(GONE);
        DebugLog.debug("AlbumMsgPop", "set visiable gone");
        if (dismissListenter != null) {
            dismissListenter.onDismiss();
        }
    }

    /**
     * Shows the oldest waiting message and takes it off the queue; an empty queue shows nothing.
     */
    public void show(LinkedBlockingQueue<DmMessage> messages) {
        DmMessage m = messages.poll();
        if (m != null) {
            show(m);
        }
    }

    /**
     * Stores the message in the listener before starting, so onAnimationStart can hand this
     * message to onShow.
     */
    public void show(DmMessage m) {
        isShowing = true;
        setVisibility(VISIBLE);
        animatorListener.message = m;
        animator.start();
    }

    public class AnimationCallback implements Animator.AnimatorListener {
        /**
         * The message for the current cycle. onShow is skipped while it is null.
         */
        private DmMessage message;

        @Override
        public void onAnimationStart(Animator arg0) {
            if (dismissListenter != null && message != null) {
                dismissListenter.onShow(message);
            }
        }

        @Override
        public void onAnimationRepeat(Animator arg0) {

        }

        @Override
        public void onAnimationEnd(Animator arg0) {
            dismiss();
        }

        @Override
        public void onAnimationCancel(Animator arg0) {
            dismiss();
        }

    }


}
