/*
 * Keeps the homepage's popular and subscriptions tabs selected to match the pager's page. Page 0
 * selects popular, page 1 selects subscriptions and calls needLogin, and other indexes change
 * nothing.
 */
package com.brivanix.zapya.fragment;

import android.support.v4.view.ViewPager;

class HomepagePageChangeListener implements ViewPager.OnPageChangeListener {
    final HomepageFragment fragment;

    HomepagePageChangeListener(HomepageFragment homepageFragment) {
        this.fragment=homepageFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        switch (index) {
            case 0:
                this.fragment.popularTab.setSelected(true);
                this.fragment.subsTab.setSelected(false);
                return;
            case 1:
                this.fragment.popularTab.setSelected(false);
                this.fragment.subsTab.setSelected(true);
                // Only the call to needLogin has an effect here; both outcomes of its result
                // return without further change.
                if (!this.fragment.needLogin()) {
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
