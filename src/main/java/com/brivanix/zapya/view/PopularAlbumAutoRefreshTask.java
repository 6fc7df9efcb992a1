/*
 * Triggers autoRefresh on the popular album list when run, so the step can be posted or scheduled
 * as a Runnable.
 */
package com.brivanix.zapya.view;

class PopularAlbumAutoRefreshTask implements Runnable {

    final PopularAlbumLayout layout;

    PopularAlbumAutoRefreshTask(PopularAlbumLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.popularListLayout.autoRefresh();
    }
}
