/*
 * Sends empty message 1 to the service's uiHandler, the code that FeedBackHandler treats as a
 * feedback sync request.
 */
package com.brivanix.zapya.manager;

class SyncMessageRunnable implements Runnable {
    final FeedBackService service;

    SyncMessageRunnable(FeedBackService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.uiHandler.sendEmptyMessage(1);
    }
}
