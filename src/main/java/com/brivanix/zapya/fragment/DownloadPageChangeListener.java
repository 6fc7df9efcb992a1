/*
 * Keeps the download screen's two tabs in step with the pager. Page 0 selects the
 * unfinished-downloads tab, shows its tab view and hides the delete button. Page 1 selects the
 * completed tab and shows the delete button only when the completed list is not empty. Other
 * indexes change nothing.
 */
package com.brivanix.zapya.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

class DownloadPageChangeListener implements ViewPager.OnPageChangeListener {
    final DownloadFragment fragment;

    DownloadPageChangeListener(DownloadFragment downloadFragment) {
        this.fragment=downloadFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        switch (index) {
            case 0:
                this.fragment.downloadUnComplete.setSelected(true);
                this.fragment.downloadCompleted.setSelected(false);
                this.fragment.downloadingTabView.setVisibility(View.VISIBLE);
                this.fragment.downloadedTabView.setVisibility(View.INVISIBLE);
                this.fragment.deleteButton.setVisibility(View.GONE);
                return;
            case 1:
                this.fragment.downloadUnComplete.setSelected(false);
                this.fragment.downloadCompleted.setSelected(true);
                this.fragment.downloadingTabView.setVisibility(View.INVISIBLE);
                this.fragment.downloadedTabView.setVisibility(View.VISIBLE);
                // When the completed list is empty, the button keeps whatever visibility it had.
                // For example, after a visit to page 0 it stays GONE.
                if (!this.fragment.isDownloadedEmpty()) {
                    this.fragment.deleteButton.setVisibility(View.VISIBLE);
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
