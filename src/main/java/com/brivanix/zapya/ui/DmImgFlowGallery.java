/*
 * A Gallery in which the selected DmFlowImageView can be pinch-zoomed with two fingers and, when
 * larger than the screen, panned before the gallery scrolls. The touch listener set by the
 * two-argument constructor zooms and reports touch state to a TouchStateListener. onScroll chooses
 * between panning and scrolling, and onFling turns a swipe into one key step. isTouching is
 * static, so all instances share it.
 */
package com.brivanix.zapya.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Gallery;

import com.brivanix.zapya.activity.DmImgGalleryActivity;

public class DmImgFlowGallery extends Gallery {

	DmFlowImageView imageView;
	TouchStateListener mtouching;
	private static final int Drag = 1;
	private static final int ZOOM = 2;
	private Context ctx;
	private WindowManager windowManager;
	private int screenHeight;
	private int screenWidth;
	private PointF startpoint = new PointF();
	
	private Matrix matrix = new Matrix();
	private Matrix currentmatrix = new Matrix();
	
	private int type = 0;
	private PointF midPoint;
	private float startDist;
	private GestureDetector gestureScanner;

	float originalScale;
	float baseValue;
	public static boolean isTouching = false;

	/**
	 * Installs no touch listener and reads no screen size; only the two-argument constructor does.
	 */
	public DmImgFlowGallery(Context context) {
		super(context);
	}

	public DmImgFlowGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		windowManager = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		
		setOnTouchListener(new OnTouchListener() {

			// Shadow the outer fields of the same names, so the pinch state lives only in this
			// listener.
			float baseValue;
			float originalScale;

			public boolean onTouch(View v, MotionEvent event) {
				View view = getSelectedView();
				if (view instanceof DmFlowImageView) {
					// 当前图片
					imageView = (DmFlowImageView) view;

					// Clearing baseValue makes the first two-finger move store the starting
					// distance instead of zooming; mtouching is called without a null check, so
					// setOnTouching must come first.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						baseValue = 0;
						isTouching = true;
						mtouching.touchDown();
						originalScale = imageView.getScale();
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (event.getPointerCount() == 2) {
							float x = event.getX(0) - event.getX(1);
							float y = event.getY(0) - event.getY(1);
							float value = (float) Math.sqrt(x * x + y * y);
							if (baseValue == 0) {
								baseValue = value;
							} else {
								// Relative to the scale at DOWN: fingers 200 px apart at first and
								// 300 px now give 1.5, taking a 1.0 picture to 1.5. The focus x +
								// getX(1) equals getX(0), the first finger.
								float scale = value / baseValue;
								imageView.zoomTo(originalScale * scale, x + event.getX(1),
										y + event.getY(1));
							}

						}
					}

					if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						isTouching = false;
						mtouching.touchUp();
					}else{
						// Fires for every event other than UP and CANCEL, including DOWN and each MOVE.
						mtouching.will2Touch();
					}
				}
				// Returning false leaves the event to the Gallery, so its own scroll and fling
				// handling still run.
				return false;
			}

		});
	}

	public boolean isTouching() {
		return isTouching;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		View view = getSelectedView();
		if (view instanceof DmFlowImageView) {
			imageView = (DmFlowImageView) view;
			
			float[] values = new float[9];  
			imageView.getImageMatrix().getValues(values); 
			
			// Scaled size from mSuppMatrix's scale. MTRANS_X, read below, is the image's left offset.
			float rWidth = imageView.getScale()*imageView.getImageWidth();
			// Scale 2 and width 1080 give 2160, wider than a 1080 px screen, so the pan branch
			// runs.
			float rHeight = imageView.getScale()*imageView.getImageHeight();
			
			// compare the scaled image size and its matrix translation with the screen size
			if ((int)rWidth<=DmImgGalleryActivity.screenWidth && (int)rHeight<=DmImgGalleryActivity.screenHeight) {
				// 图片左右滑动
				super.onScroll(e1, e2, distanceX, distanceY);
			}else{
				// image larger than the screen: pan it until an edge is reached, then scroll the gallery
				float tranX2Left = values[Matrix.MTRANS_X];
				float tranX2Right = rWidth + values[Matrix.MTRANS_X];
				Rect rect = new Rect();
				imageView.getGlobalVisibleRect(rect);
				// distanceX is positive when the finger moves left; the gallery scrolls while its
				// view is shifted or the picture's right edge is inside the screen, else the
				// picture pans.
				if (distanceX>0) {
					if (rect.left > 0) {
						super.onScroll(e1, e2, distanceX, distanceY);
					}else{
						if (tranX2Right < DmImgGalleryActivity.screenWidth) {
							super.onScroll(e1, e2, distanceX, distanceY);
						}else{
							imageView.postTranslate(-distanceX, -distanceY);
						}
					}
				}else if (distanceX<0) {
					// flow to right
					if (rect.right < DmImgGalleryActivity.screenWidth) {
						super.onScroll(e1, e2, distanceX, distanceY);
					}else{
						if (tranX2Left > 0) {
							super.onScroll(e1, e2, distanceX, distanceY);
						}else{
							imageView.postTranslate(-distanceX, -distanceY);
						}
					}
				}
			}
			
		} else {
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		return false;
	}

	public void setView(DmFlowImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A rightward swipe maps to DPAD_LEFT and a leftward one to DPAD_RIGHT; equal x gives 0.
		// Returning true keeps the base fling from running, so one fling moves at most one item.
		int kcode =  isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT
				: 0 ;
		kcode  = isScrollongRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_RIGHT
				: kcode ;
		onKeyDown(kcode, null);

		return true;

	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	private boolean isScrollongRight(MotionEvent e1, MotionEvent e2) {
		return e1.getX() > e2.getX();
	}
	
	/**
	 * 触碰两点间距离
	 */
	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * 触碰两点的中点
	 */
	private PointF midPoint(MotionEvent event) {
		float x = event.getX(1) + event.getX(0);
		float y = event.getY(1) + event.getY(0);
		return new PointF(x/2, y/2);
	}
	
	public void setOnTouching(DmImgFlowGallery.TouchStateListener l) {
		mtouching = l;
	}
	
	public interface TouchStateListener{
		void touchDown();
		void touchUp();
		void will2Touch();
	}

}
