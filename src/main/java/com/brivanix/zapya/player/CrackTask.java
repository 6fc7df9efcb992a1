/*
 * Resolves an online video url into a PlayInfo on a background thread. crack() starts a
 * CrackManager request, passing a CrackCallback that writes this task's crackResult field and
 * shares a one-count latch. It then blocks until the callback counts the latch down. onPostExecute
 * passes crackResult to the listener on the main thread.
 */
package com.brivanix.zapya.player;

import android.content.Context;
import android.os.AsyncTask;

import com.brivanix.library.common.util.DebugLog;
import com.e.a.a.a.CrackManager;
import com.rallero.video.crack.base.CrackInfo;
import com.rallero.video.crack.base.PlayInfo;

import java.util.concurrent.CountDownLatch;

/**
 * AsyncTask to get video links for the online video URL
 * - On failure the result only carries the original video url
 */
public class CrackTask extends AsyncTask<String, Void, PlayInfo> {

    private static final String TAG = CrackTask.class.getSimpleName();
    private CrackDoneListener listener = null;
    /**
     * Starts non-null so CrackCallback's branch for a null result can set lang directly.
     * CrackCallback writes it before counting down the latch, and it is read after await returns.
     */
    PlayInfo crackResult = new PlayInfo();
    Context context = null;

    public CrackTask(Context context, CrackDoneListener listener) {
        this.context = context;
        this.listener = listener;
    }
    
    @Override
    protected PlayInfo doInBackground(String... params) {
        return crack(params);
    }

    @Override
    protected void onPostExecute(PlayInfo result) {
        deliverResult(result);
    }

    protected PlayInfo crack(String... params) {
        CountDownLatch latch = new CountDownLatch(1);
        CrackInfo ci = new CrackInfo();
        ci.checkUrl = false;
        // Only the first parameter is used as the url to resolve.
        ci.url = params[0];

        int hashcode = hashCode();
        DebugLog.debug(TAG, "Cracking " + params[0] + " @" + hashcode);
        CrackManager.getInstance(context).crack(ci, new CrackCallback(this, ci, latch));
        try {
            // If the wait is interrupted, for example by cancel(true), the field is returned as it
            // stands, possibly before the callback has written it.
            latch.await();
        } catch (InterruptedException e) {
            //pass
        }

        DebugLog.debug(TAG, "Cracking done @" + hashCode());
        return crackResult;
    }

    protected void deliverResult(PlayInfo result) {
        if (listener != null) {
            // The field is passed rather than the parameter; they hold the same object that
            // crack() returned.
            listener.onCrackDone(crackResult);
        }
    }
}
