/*
 * Shows a two-page swipeable guide from layout resources, and the second page has a start button.
 * Pressing it sends the user to login or to home depending on AppNavigation.isLoggedIn, and then
 * closes the guide.
 */
package com.brivanix.zapya.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivanix.zapya.R;
import com.brivanix.zapya.base.DmBaseActivity;
import com.brivanix.zapya.util.AppNavigation;

public class GuideActivity extends DmBaseActivity {

    private ImageView imageView;

    private ViewPager viewPager;
    private GuidePagerAdapter mAdapter;
    /**
     * Each entry is a layout inflated as one pager page, in order. Its length sets both the page
     * count and the offscreen limit.
     */
    private int mBackground[] = new int[] {
            R.layout.guide1, R.layout.guide2
    };

    @Override
    protected int setLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected boolean initView() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        // An offscreen limit equal to the page count keeps every page instantiated, so the pager
        // never needs to remove one while the user swipes.
        viewPager.setOffscreenPageLimit(mBackground.length);
        return false;
    }

    @Override
    protected void initData() {
        mAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(mAdapter);
    }

    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            return mBackground.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(GuideActivity.this, mBackground[position], null);
            // Only the page at index 1, the second and last page, wires up the start button.
            if (position == 1) {
                imageView = (ImageView) view.findViewById(R.id.start);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        gotoNextActivity();
                    }
                });
            }
            container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            return view;
        }
    }

    final void gotoNextActivity() {
        if (!AppNavigation.isLoggedIn()) {
            AppNavigation.goToLogin(this);
        } else {
            // Any intent passed in as "extra_intent" is handed on to the home screen. In both
            // branches the guide finishes afterwards, so it is not left on the back stack.
            AppNavigation.goToHome(this, (Intent) getIntent().getParcelableExtra("extra_intent"));
        }
        finish();
    }

}
