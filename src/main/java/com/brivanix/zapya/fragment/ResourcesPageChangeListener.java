/*
 * Drives lazy loading and image-loader pausing for the resources pager. loadedPages is shared with
 * its creator and marks a page index with 1 once that page's fragment has been told to show
 * content. Scrolling toward an unmarked page instantiates it through the adapter and calls
 * showContent once.
 */
package com.brivanix.zapya.fragment;

import android.support.v4.view.ViewPager;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.zapya.fragment.resource.ResourceBaseFragment;

class ResourcesPageChangeListener implements ViewPager.OnPageChangeListener {
    final ResourcesFragment fragment;
    final int[] loadedPages;

    ResourcesPageChangeListener(ResourcesFragment resourcesFragment, int[] loadedPages) {
        this.fragment=resourcesFragment;
        this.loadedPages=loadedPages;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Image loading pauses while the user drags or the pager settles.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            this.fragment.maAsyncImageLoader.resume();
        } else {
            this.fragment.maAsyncImageLoader.pause();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        DebugLog.debug(ResourcesFragment.TAG, "on page scrolled");
        // A positive offset means the next page is coming into view, so that page is the one
        // checked. For example, dragging from page 0 with offset 0.3 checks page 1.
        if (positionOffset > 0.0f) {
            position++;
        }
        if (this.loadedPages[position] != 1) {
            Object item = this.fragment.mAdapter.instantiateItem(this.fragment.mPager, position);
            if (item instanceof ResourceBaseFragment) {
                ((ResourceBaseFragment) item).showContent();
            }
            this.loadedPages[position] = 1;
        }
    }

    public void onPageSelected(int position) {
    }
}
