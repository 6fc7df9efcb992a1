/*
 * Static entry points for praising, album and channel subscription, collecting, card queries and
 * deletion: each runs its precondition checks where it has any, optionally shows one shared
 * progress dialog, and hands a response listener to the card or relationship managers. The
 * listeners later call dismissProgressLater and showToastDelayed, which post tasks on one lazily
 * created Handler; the dismiss task reads the static dialog field when it runs, so it closes
 * whichever dialog was shown most recently.
 */
package com.brivanix.zapya.util;

import android.content.Context;
import android.os.Handler;

import com.brivanix.library.account.CardManager;
import com.brivanix.library.object.Album;
import com.brivanix.library.object.Video;
import com.brivanix.library.relationship.RelationshipManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.CompletionListener;
import com.brivanix.zapya.callback.PraiseListener;
import com.brivanix.zapya.callback.CollectListener;
import com.brivanix.zapya.callback.ResultListener;
import com.brivanix.zapya.callback.SubscribeListener;
import com.brivanix.zapya.view.DmProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class OperationHelper {
    /**
     * Only the latest dialog is kept: each showProgress overwrites this field, and
     * DismissDialogTask reads it directly from the same package.
     */
    static DmProgressDialog progressDialog;
    /**
     * Created on first use with the no-argument constructor, so it is bound to the Looper of the
     * thread that first posts, which must have one.
     */
    private static Handler handler;

    public static void praise(Context context, Video video, PraiseListener praiseListener) {
        // When either MediaUtils check returns true no request is sent and pending is cleared;
        // otherwise pending stays true until PraiseResponseHandler answers.
        if (MediaUtils.checkNetworkError(context) || MediaUtils.checkLoginError(context)) {
            video.pending = false;
            return;
        }
        video.pending = true;
        PraiseResponseHandler praiseResponseHandler = new PraiseResponseHandler(praiseListener,
                video);
        CardManager.INSTANCE.favorCard(video.id, praiseResponseHandler);
    }

    static void showProgress(Context context) {
        progressDialog = new DmProgressDialog(context);
        progressDialog.setMessage(R.string.common_please_wait);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    static void dismissProgressLater(Context context) {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new DismissDialogTask(), 1000L);
    }

    static void showToastDelayed(Context context, int resId) {
        if (handler == null) {
            handler = new Handler();
        }
        // Dismissal runs after 1000 ms and the toast after 1200 ms, so a result toast appears
        // about 200 ms after the dialog closes.
        handler.postDelayed(new ShowToastTask(resId), 1200L);
    }

    /**
     * Subscribe/Unsubscribe an album.
     *
     * @param context
     * @param subscribe
     * @param album
     * @param listener
     * @param showProgressDialog
     */
    public static void changeSubscription(Context context, boolean subscribe, Album album,
                                          SubscribeListener listener, boolean showProgressDialog) {
        // Returns without calling the listener or showing the dialog when either check returns
        // true.
        if (MediaUtils.checkNetworkError(context) || MediaUtils.checkLoginError(context)) {
            return;
        }
        SubscribeResponseHandler subscribeResponseHandler = new SubscribeResponseHandler(album,
                showProgressDialog, context, listener);
        // The same flag goes to the response handler so it knows whether to schedule a dismissal
        // or toast at once.
        if (showProgressDialog) {
            showProgress(context);
        }
        RelationshipManager.getInstance().updateAlbumSubscription(String.valueOf(album.id), subscribe, subscribeResponseHandler);
    }

    public static void changeChannelSubscription(Context context, boolean subscribe, int type,
                                                 String id, ResultListener result) {
        // Only the network check applies here, not the login check used for albums and praise, and
        // the dialog is always shown because the handler schedules its dismissal.
        if (MediaUtils.checkNetworkError(context)) {
            return;
        }
        ChannelSubscribeResponseHandler channelSubscribeResponseHandler = new ChannelSubscribeResponseHandler(
                result, context);

        showProgress(context);
        RelationshipManager.getInstance().updateUserSubscription(id, subscribe, type,
                channelSubscribeResponseHandler);
    }

    public static void startTask(Context context, boolean enshrined, Video video,
                                 CollectListener collectListener, boolean closeWhenBackground, boolean closeWhenFinished) {
        CollectResultListener collectResultListener = new CollectResultListener(closeWhenBackground, context, enshrined,
                closeWhenFinished, collectListener, video);
        // The dialog is shown only when closeWhenBackground is true, and the same flag is handed
        // to CollectResultListener.
        if (closeWhenBackground) {
            showProgress(context);
        }
        List<Long> ids = new ArrayList<Long>();
        ids.add(video.id);
        CardManager.INSTANCE.setEnshrined(ids, enshrined, collectResultListener);
    }

    public static void cancelTask(Context context, long id) {
        EmptyResultListener emptyResultListener = new EmptyResultListener();
        CardManager.INSTANCE.updateCardInfo(id, emptyResultListener);
    }

    public static void deleteItems(Context context, List<String> crc32records,
                                   List<String> urls, boolean backgroundExecute) {
        RerecommendResultListener recommendListener = new RerecommendResultListener(backgroundExecute,
                context);
        if (backgroundExecute) {
            showProgress(context);
        }
        CardManager.INSTANCE.queryCards(crc32records, urls, recommendListener);
    }

    public static void batchOperate(Context context, List<Long> ids, CompletionListener listener) {
        DeleteResultListener deleteResultListener = new DeleteResultListener(listener,
                context);
        showProgress(context);
        CardManager.INSTANCE.deleteCards(ids, deleteResultListener);
    }
}
