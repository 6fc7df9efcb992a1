/*
 * A FrameLayout that inflates layout_badge into itself in every constructor. A private helper can
 * place this view at one of five positions inside its parent, using gravity and the stored
 * margins.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.zapya.R;

public class BadgeLayout extends FrameLayout {
	private static final String TAG = "BadgeLayout";
	/**
	 * Position codes read by applyLayoutParams. Any other value leaves the default gravity and no
	 * margins.
	 */
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private ImageView imageView;
	private TextView badgeView;

	private int badgeMarginH;
	private int badgeMarginV;
	private int badgeColor;
	private int badgePosition;
	private BadgeLayout badgeLayout;

	public BadgeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Inflating with this as root returns this, so badgeLayout refers to the view itself.
		badgeLayout = (BadgeLayout) inflate(context, R.layout.layout_badge,
				this);

	}

	public BadgeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		badgeLayout = (BadgeLayout) inflate(context, R.layout.layout_badge,
				this);
	}

	public BadgeLayout(Context context) {
		super(context);
		badgeLayout = (BadgeLayout) inflate(context, R.layout.layout_badge,
				this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Puts margins only on the edges the gravity touches. For example, top-right with margins 8
	 * and 4 gives gravity TOP|END, a top margin of 4 and a right margin of 8. The center position
	 * clears all margins. The params replace this view's own layout params.
	 */
	private void applyLayoutParams() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			params.gravity = Gravity.TOP | Gravity.START;
			params.setMargins(badgeMarginH, badgeMarginV, 0, 0);
			break;
		case POSITION_TOP_RIGHT:
			params.gravity = Gravity.TOP | Gravity.END;
			params.setMargins(0, badgeMarginV, badgeMarginH, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			params.gravity = Gravity.BOTTOM | Gravity.START;
			params.setMargins(badgeMarginH, 0, 0, badgeMarginV);
			break;
		case POSITION_BOTTOM_RIGHT:
			params.gravity = Gravity.BOTTOM | Gravity.END;
			params.setMargins(0, 0, badgeMarginH, badgeMarginV);
			break;
		case POSITION_CENTER:
			params.gravity = Gravity.CENTER;
			params.setMargins(0, 0, 0, 0);
			break;
		}

		setLayoutParams(params);
	}
}
