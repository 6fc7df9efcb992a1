/*
 * Waits 300 ms on whatever thread runs it, then sends empty message 1 to the view's handler. An
 * interrupt skips the message.
 */
package com.brivanix.zapya.view;

class DelayedMessageTask implements Runnable {

    final StrangerMessageView view;

    DelayedMessageTask(StrangerMessageView view) {
        super();
        this.view = view;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(300);
            view.mHandler.sendEmptyMessage(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
