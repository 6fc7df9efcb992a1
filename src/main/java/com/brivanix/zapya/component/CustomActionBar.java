/*
 * A title bar view that inflates its own layout and offers a left button, a left- or
 * center-aligned title, and either a right image button or right text. Callers choose a preset
 * with setActionBarStyle, then fill in content with setTitle, setLeft and the setRight methods.
 * The presets only hide views or swap the left drawable, so they never make hidden views visible
 * again. The album views are looked up only by the album style, and their getters return null
 * until that style has been applied.
 */
package com.brivanix.zapya.component;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.zapya.R;

public class CustomActionBar extends RelativeLayout {
    /**
     * Drawable ids that callers can pass to setLeft; they are the same backgrounds the default and
     * main styles apply.
     */
    public final static int LEFT_BACK = R.drawable.custom_action_bar_back_selector;
    public final static int LEFT_MENU = R.drawable.custom_action_bar_menu_selector;

    /**
     * Gravity values for setTitle; any other value leaves both titles as they were.
     */
    public final static int TITLE_LEFT = 0;
    public final static int TITLE_CENTER = 1;

    /**
     * Presets for setActionBarStyle; an unlisted value matches no case and changes nothing.
     */
    public final static int STYLE_DEFAULT = 1;                // iv_actionbar_back + title + right button
    public final static int STYLE_NO_BUTTON = 2;            // title
    public final static int STYLE_NO_LEFT = 3;                // title + right button
    public final static int STYLE_NO_RIGHT = 4;                // iv_actionbar_back + title
    public final static int STYLE_ALBUM = 5; 				// iv_actionbar_back + title + right album
    public final static int STYLE_MAIN = 6;                    // iv_actionbar_menu +title + right button


    private TextView titleCenter;
    private TextView titleLeft;
    private ImageButton left;
    private TextView leftBadge;
    private ImageView leftBadge2;
    public ImageButton rightButton;
    private TextView rightText;

    /**
     * These album views stay null until setActionBarStyle receives STYLE_ALBUM, the only place
     * they are looked up.
     */
    private ImageView chatRoom;
    private View albumChatLayout;
    private ImageView chatRoomCover;
    private ImageView chatRoomAvatar;

    /**
     * Pixel size of the center title at scale 1, read once in init and used as the base for
     * setCenterTextViewScale.
     */
    private int mDefaultTextSize;

    public CustomActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomActionBar(Context context) {
        super(context);
        init(context);
    }

    /**
     * Every constructor runs this, so the child views are inflated and bound before any setter can
     * be called.
     */
    private void init(Context context) {
        inflate(context, R.layout.layout_custom_actionbar, this);
        Resources res = context.getResources();
        mDefaultTextSize = res.getDimensionPixelSize(R.dimen.text_size_xxl);
        left = (ImageButton) findViewById(R.id.ib_actionbar_left);
        leftBadge = (TextView) findViewById(R.id.badge);
        leftBadge2 = (ImageView) findViewById(R.id.badge2);
        titleLeft = (TextView) findViewById(R.id.tv_actionbar_title_left);
        titleCenter = (TextView) findViewById(R.id.tv_actionbar_title_center);
        rightButton = (ImageButton) findViewById(R.id.ib_actionbar_right_button);
        rightText = (TextView) findViewById(R.id.ib_actionbar_right_text);
    }

    /**
     * Styles only take views away: STYLE_NO_BUTTON followed by STYLE_DEFAULT leaves both right
     * views hidden, because no case restores visibility; setRightButton or setRightText brings the
     * right side back.
     */
    public void setActionBarStyle(int style) {
        switch (style) {
            case STYLE_DEFAULT:
                left.setBackgroundResource(R.drawable.custom_action_bar_back_selector);
                break;
            case STYLE_NO_BUTTON:
                left.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                break;
            case STYLE_NO_RIGHT:
                rightButton.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                break;
            case STYLE_NO_LEFT:
                left.setVisibility(View.GONE);
                break;
            // Unlike the other cases, this one also shows the center title and resolves the album
            // views that getChatRoom, getChatRoomCover and getChatRoomAvatar return.
            case STYLE_ALBUM:
                titleCenter.setVisibility(View.VISIBLE);
                albumChatLayout = findViewById(R.id.right_group);
                chatRoom = (ImageView) findViewById(R.id.chatRoom);
                chatRoomCover = (ImageView) findViewById(R.id.cover);
                chatRoomAvatar = (ImageView) findViewById(R.id.avatar);
                albumChatLayout.setVisibility(View.VISIBLE);
                break;
            case STYLE_MAIN:
                left.setBackgroundResource(R.drawable.custom_action_bar_menu_selector);
                break;
        }
    }

    /**
     * Shows the title in the chosen position and hides the other one, so a call with a known
     * gravity leaves one title visible; this overload takes a string resource id.
     */
    public void setTitle(int gravity, int title) {
        switch (gravity) {
            case TITLE_LEFT:
                titleLeft.setVisibility(View.VISIBLE);
                titleLeft.setText(title);
                titleCenter.setVisibility(View.GONE);
                break;
            case TITLE_CENTER:
                titleCenter.setVisibility(View.VISIBLE);
                titleCenter.setText(title);
                titleLeft.setVisibility(View.GONE);
                break;
        }
    }

    public void setTitle(int gravity, String title) {
        switch (gravity) {
            case TITLE_LEFT:
                titleLeft.setVisibility(View.VISIBLE);
                titleLeft.setText(title);
                titleCenter.setVisibility(View.GONE);
                break;
            case TITLE_CENTER:
                titleCenter.setVisibility(View.VISIBLE);
                titleCenter.setText(title);
                titleLeft.setVisibility(View.GONE);
                break;
        }
    }

    public void setLeft(int id, OnClickListener l) {
        left.setBackgroundResource(id);
        left.setOnClickListener(l);
    }

    /**
     * The right side holds either the button or the text: showing one hides the other.
     */
    public void setRightButton(int id, OnClickListener l) {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(id);
        rightButton.setOnClickListener(l);
        rightText.setVisibility(View.GONE);
    }

    public void setRightText(int id, OnClickListener l) {
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(id);
        rightText.setOnClickListener(l);
        rightButton.setVisibility(View.GONE);
    }

    public void setRightText(String text, OnClickListener l) {
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(text);
        rightText.setOnClickListener(l);
        rightButton.setVisibility(View.GONE);
    }
    /**
     * Unlike the other overloads, this one leaves the text view's visibility and click listener as
     * they are, so the new text appears only if an earlier setRightText call had shown the view.
     */
    public void setRightText(String text) {
        rightText.setText(text);
        rightButton.setVisibility(View.GONE);
    }

    public TextView getCenterTextView() {
        return titleCenter;
    }

    public void setCenterTextViewScale(float scale) {
        // The size is given in pixels because the base came from getDimensionPixelSize; with a
        // base of 40 px and a scale of 0.5, the title becomes 20 px.
        titleCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTextSize*scale);
    }

    public ImageView getChatRoom() {
        return chatRoom;
    }

    /**
     * The text badge is hidden in both branches; isOfficial only decides whether the icon badge
     * shows.
     */
    public void setBadgeNumber(boolean isOfficial, int number) {
        if (isOfficial) {
            leftBadge.setVisibility(View.GONE);
            leftBadge2.setVisibility(View.VISIBLE);
        } else {
            leftBadge.setVisibility(View.GONE);
            leftBadge2.setVisibility(View.GONE);
        }
    }


    public ImageView getChatRoomCover() {
        return chatRoomCover;
    }

    public ImageView getChatRoomAvatar() {
        return chatRoomAvatar;
    }
}
