/*
 * A navigation drawer row that inflates a layout holding an icon, an animated overlay icon, a
 * title, a text badge and a feedback icon. A checked state drives the row's colors. The overlay
 * can run a looping slide animation, which the download animation methods start and stop.
 */
package com.brivanix.zapya.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.util.AnimationHelper;

public class DrawerItem extends RelativeLayout { private ImageView icon;
  private ImageView icon_anim;
  private TextView title;
  private TextView badge;
  private ImageView feedBackImageIcon;
  private Animation mDownloadAnimation;
  /**
   * Starts false in init and changes only through setChecked, which stores it after the colors are
   * applied.
   */
  private boolean isChecked;
  private Resources mResources;

  public DrawerItem(Context context)
  {
    super(context);
    init(context);
  }

  public DrawerItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public DrawerItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    this.mResources = context.getResources();
    LayoutInflater.from(context).inflate(R.layout.item_drawer, this);
    this.icon = (ImageView)findViewById(R.id.iv_drawer_item_icon);
    this.icon_anim = (ImageView)findViewById(R.id.iv_drawer_item_icon_anim);
    this.title = ((TextView)findViewById(R.id.tv_drawer_item_title));
    this.badge = ((TextView)findViewById(R.id.tv_drawer_item_badge));
    this.feedBackImageIcon = ((ImageView)findViewById(R.id.iv_drawer_item_icon_heart));
    this.isChecked = false;
    // Built once per item and reused; repeat mode 1 is Animation.RESTART and a count of -1 is
    // Animation.INFINITE, so the slide keeps restarting until stopDownloadAniamtion runs.
    this.mDownloadAnimation = AnimationHelper.createSlideAnimation(5, 0.0F, 1.0F, 2500L, null);
    this.mDownloadAnimation.setRepeatMode(1);
    this.mDownloadAnimation.setRepeatCount(-1);
  }

  /**
   * Both overloads set the icon as the view's background, not as its image source.
   */
  public void setItemIcon(int resId)
  {
    this.icon.setBackgroundResource(resId);
  }

  public void setItemIcon(Drawable drawable) {
    this.icon.setBackgroundDrawable(drawable);
  }

  public void setTitle(String text) {
    this.title.setText(text);
  }

  public boolean isChecked() {
    return this.isChecked;
  }

  /**
   * A checked row uses the pressed text color and the selected background, an unchecked one the
   * normal text color and a transparent background; the overlay's background is white in both
   * cases.
   */
  public void setChecked(boolean checked) {
    if (checked) {
      this.title.setTextColor(this.mResources.getColor(R.color.drawer_item_text_pressed));
      setBackgroundColor(this.mResources.getColor(R.color.drawer_item_selected));
      this.badge.setTextColor(this.mResources.getColor(R.color.drawer_item_text_pressed));
      this.icon_anim.setBackgroundColor(getResources().getColor(R.color.white));
    } else {
      this.title.setTextColor(this.mResources.getColor(R.color.drawer_item_text_normal));
      setBackgroundColor(this.mResources.getColor(R.color.transpant));
      this.badge.setTextColor(this.mResources.getColor(R.color.drawer_item_text_normal));
      this.icon_anim.setBackgroundColor(getResources().getColor(R.color.white));
    }
    this.isChecked = checked;
  }

  public void setBadgeIcon(boolean show) {
    // The overlay icon is shown even when show is false.
    this.icon_anim.setVisibility(View.VISIBLE);
    if (show)
      this.badge.setVisibility(View.VISIBLE);
    else
      this.badge.setVisibility(View.GONE);
  }

  public void setFeedBackIcon(boolean show)
  {
    if (show)
      this.feedBackImageIcon.setVisibility(View.VISIBLE);
    else
      this.feedBackImageIcon.setVisibility(View.GONE);
  }

  public void setBadge(String text)
  {
    this.badge.setText(text);
  }

  /**
   * Only makes the overlay visible; startDownloadAnimation is what starts the animation.
   */
  public void showAnimIcon() {
    this.icon_anim.setVisibility(View.VISIBLE);
  }

  /**
   * The overlay must be visible for the animation to be seen; setBadgeIcon and showAnimIcon make
   * it visible.
   */
  public void startDownloadAnimation() {
    this.icon_anim.startAnimation(this.mDownloadAnimation);
  }

  /**
   * Cancels the shared animation and detaches it from the overlay, so a later
   * startDownloadAnimation runs it again from the beginning.
   */
  public void stopDownloadAniamtion() {
    this.mDownloadAnimation.cancel();
    this.icon_anim.clearAnimation();
  }
}
