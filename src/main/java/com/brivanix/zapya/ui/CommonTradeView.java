/*
 * Shows recent trade partners with a spinner while loading. loadTradeInfo starts a LoadTradeTask
 * on a private single-thread executor. The task parses the cached trade list and then a freshly
 * fetched one through parseTradeInfo, which builds lists sharing one index per record. Results
 * reach the screen only through handler, which posts a TradeViewUpdateRunnable to the thread that
 * built the view, so a cached result, when there is one, is posted before the fetched one. A fetch
 * failure posts a TradeLoadErrorRunnable instead, and onPostExecute hides the spinner in both
 * cases.
 */
package com.brivanix.zapya.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.TradeRecord;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class CommonTradeView extends LinearLayout {
    static final int SHARING_TRADE_ID[] = {
        R.id.sharing_trade_0, R.id.sharing_trade_1, R.id.sharing_trade_2,
        R.id.sharing_trade_3, R.id.sharing_trade_4, R.id.sharing_trade_5,
        R.id.sharing_trade_6, R.id.sharing_trade_7, R.id.sharing_trade_8,
        R.id.sharing_trade_9,
    };
    /**
     * Same count as the ten ids in SHARING_TRADE_ID; parseTradeInfo caps records at it, so change
     * both together.
     */
    private static final int MAX_SHARING_TRADE_COUNT = 10;

    ProgressBar progressBar;
    /**
     * Number of records parseTradeInfo took from the last list, at most MAX_SHARING_TRADE_COUNT;
     * written on the load thread.
     */
    int maxCount;
    /**
     * Single worker created in init, so loads run one at a time in the order they were started.
     */
    ExecutorService executor;
    /**
     * Created in init on the constructing thread; every view change from the load thread goes
     * through it.
     */
    Handler handler;
    List mUserIdList;

    public CommonTradeView(Context context) {
        super(context);
        mUserIdList = null;
        maxCount = 0;
        executor = null;
        handler = null;
        init();
    }

    public CommonTradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUserIdList = null;
        maxCount = 0;
        executor = null;
        handler = null;
        init();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void onDestroy() {
        // From Honeycomb on, loadTradeInfo hands work to this executor, which rejects new tasks
        // once shut down, so call this last.
        executor.shutdown();
    }

    private void init() {
        // Inflated without a parent and then added, so the layout becomes a child of this view and
        // findViewById can reach the spinner inside it.
        View view = inflate(getContext(), R.layout.common_trade_view, null);
        addView(view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        executor = Executors.newSingleThreadExecutor(new LoadThreadFactory());
        if (handler == null)
            handler = new Handler();
    }

    public void loadTradeInfo() {
        showProgressBar(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {   
            new LoadTradeTask().executeOnExecutor(executor, new String[0]);
        } else
        {   
            new LoadTradeTask().execute(new String[0]);
        }
    }

    private void showProgressBar(boolean flag) {
        if (flag)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Fills one row: the summary is seq followed by a text resource, e.g. 3 gives "3" then that
     * text; the title is recentName, or else entry i of mUserIdList; the picture is the file at
     * icon, or the default user drawable when decoding yields null.
     */
    final void setNormalView(View view, String recentName, int seq, String icon, int i)
    {
        TextView tvSummary = (TextView) view.findViewById(R.id.item_summary);
        TextView tvTitle = (TextView) view.findViewById(R.id.item_title);
        ImageView ivThumb = (ImageView) view.findViewById(R.id.item_thumb);
        tvSummary.setText((new StringBuilder()).append(seq).append(getResources().getString(R.string.common__trade_share_take_text)).toString());
        if (recentName != null)
            tvTitle.setText(recentName);
        else
        if (mUserIdList != null && mUserIdList.size() > 0)
            tvTitle.setText((CharSequence)mUserIdList.get(i));
        Bitmap bitmap = BitmapFactory.decodeFile(icon);
        if (bitmap != null)
            bitmap = BitmapUtil.toAvatarBitmap(bitmap, true);
        else
            bitmap = BitmapUtil.toAvatarBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.dm_icon_default_user)).getBitmap(), false);
        ivThumb.setImageBitmap(bitmap);
    }

    private void updateTradeView(List<DmProfileV2> profileList, List<Integer> seqlist, List<String> names, List<String> userIds)
    {
        // Posting moves the update to the handler's thread, since parseTradeInfo runs on the load
        // thread; a null list posts nothing.
        if (profileList != null)
            handler.post(new TradeViewUpdateRunnable(this, userIds, profileList, seqlist, names));
    }

    /**
     * Runs on the load thread and takes the first records in order, e.g. 15 records give 10 and 4
     * give 4. A null or empty list returns before anything is posted, so the view keeps what it
     * showed.
     */
    private void parseTradeInfo(List<TradeRecord> tradelist)
    {
        List<String> names = new ArrayList<String>();
        List<String> iconFiles = new ArrayList<String>();
        List<DmProfileV2> profileList = new ArrayList<DmProfileV2>();
        List<Integer> seqList = new ArrayList<Integer>();
        List<String> userIdlist;
        int tradenum;
        if (tradelist == null || tradelist.size() <= 0)
            return;
        seqList = new ArrayList<Integer>();
        userIdlist = new ArrayList<String>();
        if (tradelist.size() > MAX_SHARING_TRADE_COUNT)
            maxCount = MAX_SHARING_TRADE_COUNT;
        else
            maxCount = tradelist.size();
        if (maxCount == 0)
            return;
        for (int i = 0; i < maxCount; i++)
        {
            TradeRecord t = tradelist.get(i);
            String userId = t.userId;
            int ref = t.count;
            profileList.add(ProfileManager.getInstance().getProfile(userId));
            seqList.add(Integer.valueOf(ref));
            userIdlist.add(userId);
        }
        if (profileList.size() <= 0)
            return;
        else{
	        for (int i = 0; i < maxCount; i++)
	        {
	            DmProfileV2 dv2 = profileList.get(i);
	            // A record with no profile or no avatar gets an empty path, keeping names aligned
	            // with the other lists by index.
	            if (dv2 != null && dv2.getAvatarCount() > 0){
	                String userIconPath = AvatarFileManager.getInstance().getAvatarPath(profileList.get(i).getAvatar(0));
	                names.add(userIconPath);
	            } else{
	                names.add("");
	            }
	        }
	        // At this point names holds avatar file paths, not display names.
	        updateTradeView(profileList, seqList, names, userIdlist);
        }
    }

    /**
     * Raw AsyncTask whose background result is always null; its work is done through
     * parseTradeInfo and handler.
     */
    final class LoadTradeTask extends AsyncTask
    {
        public List tradeList;

        protected final Object doInBackground(Object params[])
        {
            return loadTrades();
        }

        protected final void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            // Runs on the UI thread after loadTrades returns, including after an ApiException, so
            // the spinner is hidden either way.
            showProgressBar(false);
        }

        private LoadTradeTask()
        {
        }

        /**
         * The cached list is parsed first so saved data can show while the network call runs; the
         * fetched list then posts a second update over it.
         */
        private Void loadTrades()
        {
            UserManager userManager = UserManager.getInstance();
            tradeList = userManager.getCachedTradeList();
            parseTradeInfo(tradeList);
            try
            {
                tradeList = userManager.fetchTradeList();
                parseTradeInfo(tradeList);
            }
            catch (ApiException e)
            {
                // Returning normally ends the task, so onPostExecute still runs; any cached update
                // already posted stays.
                handler.post(new TradeLoadErrorRunnable(this, e));
                return null;
            }
            return null;
        }
    }

    private final class LoadThreadFactory
        implements ThreadFactory
    {
        public final Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable);
            thread.setName("SharingTrade-LoadThread");
            return thread;
        }
    }


}
