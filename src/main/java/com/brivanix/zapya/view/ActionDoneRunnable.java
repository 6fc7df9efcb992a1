/*
 * Runnable that, when run, tells the owner's dialog through mActionDone that its action has
 * finished.
 */
package com.brivanix.zapya.view;

class ActionDoneRunnable implements Runnable {


    final AlbumItemClickListener owner;

    ActionDoneRunnable(AlbumItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.dialog.mActionDone.onActionDone();
    }
}
