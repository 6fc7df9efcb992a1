/*
 * Shows a three-page swipeable guide of full-screen images with a row of dot indicators, then
 * exits the app once the last page is reached. onCreate sets up a Handler whose only job is to
 * exit the application, then init builds the pager adapter and one dot per page. Each page
 * selection calls changePointView, which moves the highlight and records the highlighted index in
 * currentPage. Selecting the last page schedules the exit message one second later. Back also
 * exits the application.
 */
package com.brivanix.zapya.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.application.AppController;

public class WelcomeActivity extends DmBaseActivity implements OnPageChangeListener {
	public static final int REQUEST_CODE = 101;
	private ViewPager pager;
	private LinearLayout pointLinear;
    /**
     * PAGES sets the adapter count, the number of dots, the offscreen limit and the last-page
     * check; background must hold at least PAGES drawables because instantiateItem indexes it by
     * position.
     */
    private final static int PAGES = 3;
    
    /**
     * Index of the dot currently drawn as current; it starts at 0 to match the first dot that init
     * highlights.
     */
    private int currentPage = 0;
    
    private int marginLeft;
    private int[] background = new int[]{R.drawable.guide_1,R.drawable.guide_2,R.drawable.guide_3};
    private WelcomePagerAdapter pagerAdapter;
    private Handler handler;
    LayoutInflater inflater;
    
     @Override
	    protected void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	        // requestWindowFeature has to run before setContentView, or Android throws.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.dm_guidepage);
	        inflater = LayoutInflater.from(getApplicationContext());
	        marginLeft = getResources().getDimensionPixelSize(R.dimen.dm_dot_margin_left);
	        // Every message this handler receives exits the whole application; onPageSelected
	        // posts message 0.
	        handler = new Handler(new Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					AppController.getInstance().exit();
					return false;
				}
			});
	        init();
	    }
     
   
	private void init(){
		pagerAdapter = new WelcomePagerAdapter();
    	pager = (ViewPager)findViewById(R.id.pager);
    	pager.setAdapter(pagerAdapter);
    	// With a limit of PAGES, every page is kept alive while swiping, so pages are not torn
    	// down and rebuilt.
    	pager.setOffscreenPageLimit(PAGES);
    	pager.setOnPageChangeListener(this);
    	pointLinear = (LinearLayout)findViewById(R.id.gallery_point_linear);
    	// One LayoutParams object is shared and its leftMargin is set before each addView, so the
    	// first dot gets no margin and each later dot gets marginLeft.
    	LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	for (int i = 0; i < PAGES; i++) {
			ImageView dot = new ImageView(getApplicationContext());
			if (i == 0) {
				lp.leftMargin = 0;
				dot.setBackgroundResource(R.drawable.zapya_welcome_dot_current);
			} else {
				lp.leftMargin = marginLeft;
				dot.setBackgroundResource(R.drawable.zapya_welcome_dot_others);
			}
			pointLinear.addView(dot, lp);
		}          
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
	
	public void changePointView(int next){
		// getChildAt returns null for an index outside the dot row, so an out-of-range next leaves
		// the dots and currentPage unchanged.
		View oldPoint = pointLinear.getChildAt(currentPage);
		View newPoint = pointLinear.getChildAt(next);
		if (oldPoint == null || newPoint == null) {
			return;
		}
		ImageView oldDot = (ImageView)oldPoint;
		ImageView newDot = (ImageView)newPoint;
		oldDot.setBackgroundResource(R.drawable.zapya_welcome_dot_others);
		newDot.setBackgroundResource(R.drawable.zapya_welcome_dot_current);
		currentPage = next;
	}

    final class WelcomePagerAdapter extends PagerAdapter{
        @Override
		public final int getCount() {
			return PAGES;
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity check
			// pairs each page with its view.
			return view == object;
		}
		
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(WelcomeActivity.this);
			imageView.setImageResource(background[position]);
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return imageView;
		}
    	 
     }

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// position%PAGES keeps the index in 0..PAGES-1; with PAGES 3, position 2 stays 2.
		changePointView(position%PAGES);
		// Leave the guide shortly after the last page is reached
		if (position == PAGES-1) {
			// Pending messages are cleared first, so reselecting the last page within the second
			// still leaves only one exit scheduled.
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back marks the result cancelled, finishes any activity started with REQUEST_CODE, and
		// then exits the application instead of returning to the previous screen.
		setResult(Activity.RESULT_CANCELED);
		finishActivity(REQUEST_CODE);
		AppController.getInstance().exit();
	}
}
