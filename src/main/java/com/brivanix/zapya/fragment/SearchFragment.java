/*
 * Runs the search screen, which fetches keyword suggestions while the user types, runs full
 * keyword searches, shows a grid of hot tags and forwards a resolved video to chosen friends. The
 * host supplies the search box, clear icon and search button through the setters, and their
 * handlers route into afterSearchTextChanged, doSearch and search. The list view swaps between the
 * suggestion adapter and the results adapter, and the visible one decides whether a row click
 * counts. Suggestions run on an AsyncTask, searches on a thread pool with results delivered
 * through mHandler, and several static fields carry state shared across instances and with other
 * classes.
 */
package com.brivanix.zapya.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.HotkeyRepository;
import com.brivanix.library.api.ApiConfig;
import com.brivanix.library.f.tags.TagItem;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.FileBody;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.FriendsListActivity;
import com.brivanix.zapya.activity.PrivateSendVideoActivity;
import com.brivanix.zapya.adapter.AutoKeywordsAdapter;
import com.brivanix.zapya.adapter.VideoSearchAdapter;
import com.brivanix.zapya.base.DmBaseFragment;
import com.brivanix.zapya.callback.VideoSelectCallback;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.util.DataReportUtils;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.util.ShareListUtil;
import com.brivanix.zapya.util.VideoSources;
import com.brivanix.zapya.view.DialogSearchCrack;
import com.brivanix.zapya.view.ViewStateCache;
import com.e.a.a.a.CrackResult;
import com.rallero.video.crack.base.BaseCrawler;
import com.rallero.video.crack.base.CrackInfo;
import com.rallero.video.crack.base.SiteEntry;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SearchFragment extends DmBaseFragment {

    static final String TAG = SearchFragment.class.getSimpleName();
    public static final int CRACKSTYLE_VIDEO = 0;
    public static final int CRACKSTYLE_ALBUM = 1;
    /**
     * Starts at -1, which matches neither CRACKSTYLE_VIDEO nor CRACKSTYLE_ALBUM, so no style is
     * set until setCrackstyle is called.
     */
    public static int crackstyle = -1;
    public static String channelId = "1000";
    /**
     * Static, so it holds the overlay of whichever instance last ran onResume, and doBeforeBack
     * hides that one.
     */
    public static View blackView;
    public DialogSearchCrack mSearchCrackDialog;
    private KeywordSuggestTask mAutoKeywordsTask;
    private boolean needAutoKeywords = true;
    ListView listView;
    private AutoKeywordsAdapter mAutoCompleteAdapter;
    VideoSearchAdapter mSearhAdapter;
    /**
     * Used as a plain ExecutorService with up to five core threads for KeywordSearchTask. Once
     * onDestroy shuts it down, search() skips submitting work.
     */
    private ExecutorService executorService = Executors.newScheduledThreadPool(5);
    private Button searchButton;
    public EditText searchEditText;
    View loadingView;
    public ScrollView hotTagScroll;
    private LinearLayout hotTagContainer;
    private ImageView cleanKeywords;
    public static final int MSG_UPDATE = 0;
    public CrackInfo mCrackInfo;
    /**
     * Static result read by writePrivateTransferMsg for the title, thumbnail and URL. If it is
     * null, the private transfer is refused with a toast.
     */
    public static CrackResult videoCrackerWrapper;
    public static boolean isFooterShow = false;
    public static boolean isCracking = false;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected boolean initView() {
        View view = getView();
        loadingView = view.findViewById(R.id.search_progress);
        hotTagScroll = (ScrollView) view.findViewById(R.id.search_hot_tag);
        hotTagContainer = (LinearLayout) view.findViewById(R.id.hot_tag_container);
        mSearchTagContainer = view.findViewById(R.id.search_tag_panel);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(new AutoCompleteClick());
        // Returning false hides the keyboard on any touch but leaves the event to the list, so
        // scrolling and item clicks still work.
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        mSearchCrackDialog = (DialogSearchCrack) view.findViewById(R.id.footer);
        mSearchCrackDialog.setFragment(this);
        blackView = view.findViewById(R.id.blackView);
        return true;
    }

    @Override
    protected void initData() {
        mActivity = getActivity();
        mSearhAdapter = new VideoSearchAdapter(mActivity, mVideoSelectCallback);
        mAutoCompleteAdapter = new AutoKeywordsAdapter(mActivity);
        // The list starts on the results adapter, and the suggestion adapter only replaces it once
        // showSuggestions or an emptied search box sets it.
        listView.setAdapter(mSearhAdapter);
        String hmtlArrayString = getString(R.string.search_html_tags);
        // On malformed JSON, entries read before the failure stay in mHtmlKeywordsList and the
        // rest are dropped.
        try {
            JSONArray hmtlArray = new JSONArray(hmtlArrayString);
            for (int i = 0; i < hmtlArray.length(); i++) {
                mHtmlKeywordsList.add(hmtlArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // Uses mActivity, so initData must already have run. The receiver registered here is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mActivity.registerReceiver(mReceiver, filter);
        HotkeyRepository.getInstance().fetchHotkeys(new SearchTagCallback(this));
    }

    private class AutoCompleteClick implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores clicks unless the suggestion adapter is showing and no search is loading.
            // The position check guards against taps on rows beyond the suggestion data.
            if (position < mAutoCompleteAdapter.getCount() && listView.getAdapter() instanceof AutoKeywordsAdapter
                    && loadingView.getVisibility() != View.VISIBLE) {
                String result = mAutoCompleteAdapter.getItem(position);
                mAutoCompleteAdapter.setData(null);
                // Clearing the flag around setText keeps the text-change path, which checks it in
                // afterSearchTextChanged, from starting a new suggestion fetch for the text just
                // chosen.
                needAutoKeywords = false;
                searchEditText.setText(result);
                searchEditText.setSelection(result.length());
                needAutoKeywords = true;
                doSearch(result);
            }

        }
    }

    private class KeywordSuggestTask extends AsyncTask<Void, Void, String> {
        private String keyword;
        private String encodedKeyword;
        /**
         * Built per task from suggestHost(), and the encoded keyword is appended only in
         * doInBackground.
         */
        private String suggestUrl = suggestHost() + "/doubao/soku/kwsuggest?kw=";

        public KeywordSuggestTask(String keyword) {
            this.keyword = keyword;
            try {
                // If UTF-8 is reported unsupported, the raw keyword is appended to the URL
                // unencoded.
                encodedKeyword = URLEncoder.encode(keyword, "utf-8");
            } catch (UnsupportedEncodingException e) {
                encodedKeyword = keyword;
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            // A task cancelled before it starts skips the network call and returns null.
            if (!isCancelled()) {
                suggestUrl += encodedKeyword;
                HttpClient httpClient = BaseCrawler.getHttpClient();
                HttpGet get = new HttpGet(suggestUrl);
                get.setHeader("User-Agent",
                        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_3) AppleWebKit/537.36 "
                                + "(KHTML, like Gecko) Chrome/35.0.1916.153");
                try {
                    HttpResponse httpResponse = httpClient.execute(get);
                    // Any non-200 status or transport error is swallowed, so the result stays null
                    // and showSuggestions shows an empty list.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        result = EntityUtils.toString(httpResponse.getEntity());
                    } else {
                        // Consuming the entity releases the connection before the exception jumps
                        // to the empty catch.
                        EntityUtils.consume(httpResponse.getEntity());
                        throw new Exception(
                                "http response status " + httpResponse.getStatusLine().getStatusCode());
                    }
                } catch (Exception e) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            showSuggestions(result);
        }

        protected void showSuggestions(String result) {
            super.onPostExecute(result);
            List<String> data = new ArrayList<String>();
            // Drops a stale response: data is parsed only if the keyword this task was created
            // with still equals the trimmed search box text. For example, a reply for "ca" that
            // arrives after the box reads "cat" is discarded.
            if (!TextUtils.isEmpty(result) && keyword.equals(searchEditText.getText().toString().trim())) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Expects an object with "multiResult" holding a "results" array of strings. A
                    // missing key raises JSONException and leaves the list empty.
                    JSONArray keyArray = json.getJSONObject("multiResult").getJSONArray("results");
                    for (int i = 0; i < keyArray.length(); i++) {
                        data.add(keyArray.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // Runs even when data is empty, so the tag panel is hidden and the suggestion adapter
            // is shown every time a task completes.
            mSearchTagContainer.setVisibility(View.GONE);
            mAutoCompleteAdapter.setData(data);
            listView.setAdapter(mAutoCompleteAdapter);
        }
    }

    /**
     * The suggestion service: the system property "brivanix.suggest.url", else the preference
     * "suggest_base_url", else api.tudou.com.
     */
    final String suggestHost() {
        return ApiConfig.getInstance().setting("brivanix.suggest.url", "suggest_base_url", "http://api.tudou.com");
    }

    private void getAutoKeywords(String keywords) {
        // Cancels the previous task so only the latest keyword's suggestions arrive. AsyncTask
        // skips onPostExecute for a cancelled task.
        if (mAutoKeywordsTask != null && !mAutoKeywordsTask.isCancelled()) {
            mAutoKeywordsTask.cancel(true);
        }
        mAutoKeywordsTask = new KeywordSuggestTask(keywords);
        mAutoKeywordsTask.execute();
    }

    public void setSearchEditText(EditText edittext) {
        searchEditText = edittext;
        // Returning false lets the IME continue its own handling after the search starts.
        searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch(v.getText().toString().trim());
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
    }

    public void setCleanImageView(ImageView imageview) {
        cleanKeywords = imageview;
        cleanKeywords.setOnClickListener(this);
    }

    public void setSearchButton(Button button) {
        searchButton = button;
        searchButton.setOnClickListener(this);
    }

    public void setHotTagVisibility(int visibility) {
        hotTagScroll.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // The hot-tag panel and the tag container are never left visible together, but hiding
            // the panel leaves the container as it was.
            mSearchTagContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            doSearch(searchEditText.getText().toString().trim());
        } else if (v == cleanKeywords) {
            loadingView.setVisibility(View.GONE);
            mSearchCrackDialog.setVisibility(View.GONE);
            isFooterShow = false;
            searchEditText.setText("");
            // Resetting mKeywords makes the next doSearch with the previous word fetch again
            // instead of reusing the old results.
            mKeywords = "";
            setHotTagVisibility(View.VISIBLE);
        }
    }

    final void afterSearchTextChanged(Editable s) {
        // Any edit closes an open crack dialog and clears isFooterShow.
        if (mSearchCrackDialog != null && mSearchCrackDialog.getVisibility() == View.VISIBLE) {
            mSearchCrackDialog.setVisibility(View.GONE);
            isFooterShow = false;
        }
        if (needAutoKeywords) {
            String keywords = s.toString().trim();
            if (!TextUtils.isEmpty(keywords)) {
                getAutoKeywords(keywords);
            } else {
                mAutoCompleteAdapter.setData(null);
                listView.setAdapter(mAutoCompleteAdapter);
                mSearchTagContainer.setVisibility(View.VISIBLE);
            }
        }
        // Visibility follows the trimmed text, so a box holding only spaces counts as empty.
        if (s.toString().trim().length() > 0) {
            cleanKeywords.setVisibility(View.VISIBLE);
            setHotTagVisibility(View.GONE);
        } else {
            cleanKeywords.setVisibility(View.GONE);
            setHotTagVisibility(View.VISIBLE);
        }
    }

    final void doSearch(String keywords) {
        MobclickAgent.onEvent(getActivity(), "sendSearchReq");
        // An empty query only shakes the box. A query equal to mKeywords reuses the loaded results
        // by switching back to the results adapter without a network call.
        if (TextUtils.isEmpty(keywords)) {
            Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
            searchEditText.startAnimation(shake);
        } else {
            if (!keywords.equals(mKeywords)) {
                search(keywords);
            } else {
                listView.setAdapter(mSearhAdapter);
            }
            searchEditText.clearFocus();
            hideKeyboard();
        }
    }

    final void search(String keywords) {
        DataReportUtils.INSTANCE.reportKeyEvent(keywords);
        // setText fires the text watcher, so the box reflects the query even when a hot tag
        // started the search.
        searchEditText.setText(keywords);
        searchEditText.setSelection(keywords.length());
        // The report happens before this check, so searches blocked by a network error are still
        // reported, and mKeywords stays unchanged for them.
        if (MediaUtils.checkNetworkError(mActivity) || TextUtils.isEmpty(keywords)) {
            return;
        }
        mKeywords = keywords;
        hideKeyboard();
        loadingView.setVisibility(View.VISIBLE);
        mSearchTagContainer.setVisibility(View.GONE);
        setHotTagVisibility(View.GONE);

        if (!executorService.isShutdown()) {
            loadingView.setVisibility(View.VISIBLE);
            // An in-flight suggestion task is cancelled so its reply cannot swap the results
            // adapter out after the search starts.
            if (mAutoKeywordsTask != null && !mAutoKeywordsTask.isCancelled()) {
                mAutoKeywordsTask.cancel(true);
            }
            listView.setAdapter(mSearhAdapter);
            executorService.execute(new KeywordSearchTask(this, keywords));
        }
    }

    final void hideKeyboard() {
        MediaUtils.hideKeyboard(mActivity, searchEditText);
    }

    /**
     * Lays out the hot tags in rows that fit the screen width.
     */
    final void loadTag() {
        // isAdded guards getResources, which needs an attached fragment, and an empty tag list
        // adds nothing. Each call appends rows to hotTagContainer without removing existing ones.
        if (isAdded() && !mOtags.isEmpty()) {
            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            // Doubled here and halved per side below. For example, a dimension of 8 px gives
            // tagPadding 16 passed to the batching call and 8 px padding on each side of every
            // tag.
            int tagPadding = getResources().getDimensionPixelSize(R.dimen.share_tag_padding) * 2;
            int tagMargin = getResources().getDimensionPixelSize(R.dimen.hot_tag_margin);
            List<List<TagItem>> rows = ShareListUtil.buildShareBatches(mOtags, screenWidth, tagMargin, tagPadding, 15,
                    15);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.leftMargin = tagMargin;
            // One LayoutParams instance is shared by every tag view. Its margins are reassigned
            // per row, but always to the same values.
            LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            for (List<TagItem> row : rows) {
                LinearLayout rowLayout = new LinearLayout(mActivity);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setLayoutParams(rowParams);
                rowLayout.setGravity(Gravity.LEFT);
                tagParams.rightMargin = tagMargin;
                tagParams.leftMargin = tagMargin;
                tagParams.topMargin = tagMargin * 2;
                for (int i = 0; i < row.size(); i++) {
                    TagItem tagItem = row.get(i);
                    TextView tagView = new TextView(mActivity);
                    tagView.setText(tagItem.getName());
                    // The tag stores the name so the click handler can search for it without
                    // keeping a reference to tagItem.
                    tagView.setTag(tagItem.getName());
                    tagView.setGravity(Gravity.CENTER);
                    tagView.setBackgroundResource(R.drawable.search_hot_tag_2);
                    tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    tagView.setTextColor(getResources().getColor(R.color.black));
                    tagView.setPadding(tagPadding / 2, tagPadding / 2, tagPadding / 2, tagPadding / 2);
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            search((String) v.getTag());
                        }
                    });
                    rowLayout.addView(tagView, tagParams);
                }
                hotTagContainer.addView(rowLayout, rowParams);
            }
        }
    }

    private VideoSelectCallback mVideoSelectCallback = new SearchCrackListener(this);

    List<TagItem> mOtags = new ArrayList<TagItem>();

    Activity mActivity = null;

    public static void setCrackstyle(int style) {
        crackstyle = style;
    }

    public static int getCrackstyle() {
        return crackstyle;
    }

    public static void setChannelId(String id) {
        channelId = id;
    }

    public static String getChannelId() {
        return channelId;
    }

    public void privateTransfer(final CrackInfo crackInfo, String currentUrl) {
        // Stores the crack info for writePrivateTransferMsg, which runs only after the friend
        // picker returns RESULT_OK under request code 100.
        mCrackInfo = crackInfo;
        Intent intent = new Intent(mActivity, FriendsListActivity.class);
        intent.putExtra("multiple", true);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            writePrivateTransferMsg(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void writePrivateTransferMsg(Intent data) {

        String domain = "";
        String url = new String(mCrackInfo.url);
        SiteEntry siteEntry = null;
        try {
            String afterFirstDot = url.substring(url.indexOf(".") + 1);
            domain = afterFirstDot.substring(0, afterFirstDot.indexOf("."));
        } catch (Exception e) {
        }
        for (SiteEntry us : VideoSources.getVideoSources()) {

            if (!TextUtils.isEmpty(domain)) {
                // The domain must equal a source's displayName exactly. Otherwise siteEntry stays
                // null and the user is told private transfer is unsupported.
                if (us.displayName.equals(domain)) {
                    siteEntry = us;
                    break;
                }
            } else {
                break;
            }

        }
        if (siteEntry == null) {
            ToastUtil.show(R.string.video_donot_support_private_transfer);
            return;
        }
        if (videoCrackerWrapper == null) {
            toast(R.string.cannot_privatetransfer_video);
            return;
        }
        FileBody body = new FileBody();
        body.fileName = videoCrackerWrapper.getVideoTitle();
        body.fileThumb = videoCrackerWrapper.getThumbUrl();
        body.fileType = 7;
        body.fileUrl = videoCrackerWrapper.getUrl();
        body.videoSite = siteEntry.channel;

        DmMessage m = new DmMessage(null, 2, 3, body.toJson(), AccountManager.getUserId(),
                AccountManager.getProfileName(), 1, 0, System.currentTimeMillis());
        // The selected users from the picker result are passed through unchanged, along with the
        // built message, to the sending activity.
        HashMap users = (HashMap) data.getSerializableExtra("users");
        Intent intent = new Intent(mActivity, PrivateSendVideoActivity.class);
        intent.putExtra("users", users);
        intent.putExtra("message", m);
        startActivity(intent);

    }

    List<String> mHtmlKeywordsList = new ArrayList<String>();
    int mCurrentKeywordsHash;
    String mKeywords;

    Handler mHandler = new SearchResultHandler(this);

    private BroadcastReceiver mReceiver = new ConnectivityReceiver(this);

    @Override
    public void onResume() {
        super.onResume();
        // Points the shared static overlay back at this instance when it resumes.
        blackView = view.findViewById(R.id.blackView);
    }

    @Override
    public void onDestroy() {
        // Pending result messages are dropped and the handler is nulled so no queued update
        // touches this fragment after destruction.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        // After shutdown, search() sees isShutdown and starts no further searches.
        executorService.shutdown();
        ViewStateCache.clearAll();
        // Only this fragment's own overlay is dropped; another live SearchFragment takes it back
        // in onResume.
        if (view != null && blackView == view.findViewById(R.id.blackView)) {
            blackView = null;
        }
        mActivity.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    View mSearchTagContainer;

    /**
     * Returns true only when the hot-tag panel is already showing. While cracking, it closes the
     * dialog and overlay and clears isCracking. Otherwise it empties the box and shows the hot
     * tags. Both of these cases return false.
     */
    public boolean doBeforeBack() {
        if (isCracking) {
            if (mSearchCrackDialog.getVisibility() == View.VISIBLE) {
                mSearchCrackDialog.setVisibility(View.GONE);
                isFooterShow = false;
            }
            blackView.setVisibility(View.GONE);
            isCracking = false;
            return false;
        } else if (hotTagScroll.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            searchEditText.setText("");
            setHotTagVisibility(View.VISIBLE);
            return false;
        }
    }

}
