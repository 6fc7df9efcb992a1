/*
 * Builds a full-screen, untitled dialog with a transparent background that shows a rotating image,
 * a user's avatar and name, and a "+N" count drawn from digit images. The constructor sets up the
 * window and posts a ScrollToCenterTask to the scroll container. Callers then use show(userId,
 * plusNum), which logs an event and stores both values before setContent reads them, starts the
 * rotation and finally displays the dialog. setContent rebuilds the digit row on each call, so the
 * dialog can be shown again with a new count.
 */
package com.brivanix.zapya.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.EventLogger;

public class GainsPlusDialog extends Dialog {

    private int plusNum;
    private Context mContext= null;
    /**
     * Digit images indexed by value, so TEN_NUMS[d] is the image for digit d from 0 to 9.
     */
    private static final int[] TEN_NUMS = {
            R.drawable.common_dialog_obtain_0,
            R.drawable.common_dialog_obtain_1,
            R.drawable.common_dialog_obtain_2,
            R.drawable.common_dialog_obtain_3,
            R.drawable.common_dialog_obtain_4,
            R.drawable.common_dialog_obtain_5,
            R.drawable.common_dialog_obtain_6,
            R.drawable.common_dialog_obtain_7,
            R.drawable.common_dialog_obtain_8,
            R.drawable.common_dialog_obtain_9};
    String userId;

    HorizontalScrollView vg;
    public GainsPlusDialog(Context context) {
        super(context, R.style.gains_plus_dialog);
        mContext=context;
        Window window = getWindow();
        // requestFeature must be called before adding content
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gains_plus_dialog);

        // A transparent background leaves only the layout's own content visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getAttributes().windowAnimations= R.style.gains_plus_dialog_anim;
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window takes the full display size in pixels rather than wrapping the layout.
        window.setLayout(dm.widthPixels, dm.heightPixels);
        int dialogWidth = mContext.getResources().getDimensionPixelSize(R.dimen.gains_plus_dialog_width);
        // Half the amount by which the dimension exceeds the screen width; for example 1200 and
        // 1080 give 60, and a dimension narrower than the screen gives a negative value.
        int margin = (dialogWidth-dm.widthPixels)/2;
        vg = (HorizontalScrollView) findViewById(R.id.sunshine_container);
        // The task runs on the UI thread 200 ms after the constructor returns, not straight away.
        vg.postDelayed(new ScrollToCenterTask(this,margin),200);
    }

    /**
     * A null or empty user id returns at once: nothing is logged, stored or shown.
     */
    public void show(String userId, int plusNum) {
        if (userId == null || userId.length() == 0) {
            return;
        }
        EventLogger.getInstance(mContext).logEvent("gain");
        this.plusNum = plusNum;
        this.userId = userId;
        setContent();
        startAnimation();
        show();
    }

    private void startAnimation() {
        ImageView sunshine = (ImageView) findViewById(R.id.sunshine);
        // Pivots about the image's own centre. One full turn takes 10 seconds, and no repeat count
        // is set.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(10 * 1000);
        sunshine.startAnimation(rotateAnimation);
    }

    private void setContent() {

        ImageView img = (ImageView) findViewById(R.id.user_avatar);
        // A cached bitmap is shown at once; on a miss, the ImageView is handed to an
        // AvatarLoadTask instead.
        Bitmap bp = AvatarCacheManager.getInstance().getCache().get(userId);
        if (bp == null) {
            AvatarLoadTask avatarLoadTask = new AvatarLoadTask(this,img);
            avatarLoadTask.execute(true);
        } else {
            img.setImageBitmap(bp);
        }

        TextView name = (TextView) findViewById(R.id.user_name);
        // Without a stored profile, the raw user id is shown as the name.
        DmProfileV2 profile = ProfileManager.getInstance().getProfile(userId);
        if (profile != null) {
            name.setText(profile.getDisplayName());
        } else {
            name.setText(userId);
        }

        TextView gradeUpText = (TextView) findViewById(R.id.grade_up_prompt);
        gradeUpText.setText(String.format(mContext.getResources().getString(R.string.share_gains_num_plus_fmt), 20));

        LinearLayout numsContainer = (LinearLayout) findViewById(R.id.nums_container);
        // Cleared first so that a repeated show does not append a second set of digits.
        numsContainer.removeAllViews();
        ImageView plusIcon = new ImageView(mContext);
        plusIcon.setImageResource(R.drawable.common_dialog_obtain_plus);
        numsContainer.addView(plusIcon);
        // Capped at two digits. The cap also overwrites the stored field.
        if (plusNum > 99) {
            plusNum = 99;
        }
        // For 47, decade 4 and unit 7 give "+", 4, 7. For 5, decade is 0, so the tens image is
        // skipped and the row is "+5".
        int decade = plusNum / 10;
        int unit = plusNum % 10;
        if (decade != 0) {
            ImageView tencIcon = new ImageView(mContext);
            tencIcon.setImageResource(TEN_NUMS[decade]);
            numsContainer.addView(tencIcon);
        }
        ImageView unitIcon = new ImageView(mContext);
        unitIcon.setImageResource(TEN_NUMS[unit]);
        numsContainer.addView(unitIcon);
    }
}
