/*
 * Runs a keyword search screen. Typing starts a background suggestion request, and its results
 * replace the list's adapter. Submitting a keyword hands a SearchKeywordTask to a five-thread pool
 * and switches the list back to the results adapter. A hot-tag panel, built by loadTag from
 * mOtags, shows while the box is empty. Public static flags isFooterShow and isCracking track the
 * crack footer and overlay, which back presses dismiss first. After the friend picker returns, the
 * video held in the static videoCrackerWrapper is wrapped in a message and handed to
 * PrivateSendVideoActivity.
 */
package com.brivanix.zapya.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.HotkeyRepository;
import com.brivanix.library.f.tags.TagItem;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.FileBody;
import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.AutoKeywordsAdapter;
import com.brivanix.zapya.adapter.VideoSearchAdapter;
import com.brivanix.zapya.base.DmBaseActivity;
import com.brivanix.zapya.callback.VideoSelectCallback;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.fragment.SearchFragment;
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

public class SearchActivity extends DmBaseActivity {

    final static String TAG = SearchActivity.class.getSimpleName();

    public static final int CRACKSTYLE_VIDEO = 0;
    public static final int CRACKSTYLE_ALBUM = 1;

    /**
     * Starts at -1, which matches neither CRACKSTYLE_VIDEO nor CRACKSTYLE_ALBUM until
     * setCrackstyle is called. Being static, the value outlives any one activity instance.
     */
    public static int crackstyle = -1;

    /**
     * Static, so a value set through setChannelId is seen by every instance; "1000" holds until
     * then.
     */
    public static String channelId = "1000";

    public static void setCrackstyle(int crackstyle) {
        SearchActivity.crackstyle = crackstyle;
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

    public static final int MSG_UPDATE = 0;

    /**
     * Reset to false whenever this class hides the crack footer. isCracking is cleared only by
     * onBackPressed here.
     */
    public static boolean isFooterShow = false;
    public static boolean isCracking = false;

    DialogSearchCrack mSearchCrackDialog;

    /**
     * onDestroy removes its pending messages and then nulls this field, so nothing may post to it
     * after destruction.
     */
    Handler mHandler = new SearchHandler(this);

    private ScrollView hotTagScroll;
    private LinearLayout hotTagContainer;

    private EditText searchEditText;
    private Button searchButton;
    private ImageView clearKeywords;
    View mSearchTagContainer;

    /**
     * Rewritten on every global layout pass; the action bar's back button reads it to close the
     * keyboard instead of leaving the screen.
     */
    boolean isKeyBoardShowing = false;

    ListView listView;

    VideoSearchAdapter mSearhAdapter;

    private SearchSuggestTask mAutoKeywordsTask;
    private AutoKeywordsAdapter mAutoCompleteAdapter;

    /**
     * Keywords of the last search.
     */
    String mKeywords;
    int mCurrentKeywordsHash;
    /**
     * need to show the autocompletion For keywords ?
     */
    private boolean needAutoKeywords = true;
    /**
     * search submits SearchKeywordTask here. onDestroy shuts the pool down, after which search
     * stops submitting work.
     */
    private ExecutorService executorService = Executors.newScheduledThreadPool(5);

    List<TagItem> mOtags = new ArrayList<>();

    View loadingView;

    /**
     * Set by privateTransfer and read in onActivityResult for request code 100, where its url
     * yields the site label.
     */
    private CrackInfo mCrackInfo;

    public static CrackResult videoCrackerWrapper;

    private VideoSelectCallback mVideoSelectCallback = new SearchCrackListener(this);

    /**
     * Filled in initData from a JSON array string resource. A parse failure is only logged and
     * leaves the list empty or partly filled.
     */
    List<String> mHtmlKeywordsList = new ArrayList<String>();

    public static View blackView;
    View rootView;

    private SearchFragment mSearchFragment;

    /**
     * Registered for connectivity changes in initView; onDestroy must unregister it.
     */
    private BroadcastReceiver mReceiver = new ConnectivityReceiver(
            this);

    @Override
    protected int setLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initActionBar() {
        customActionBar.setTitle(0, R.string.common_search);
        customActionBar.setLeft(R.drawable.custom_action_bar_back_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A back tap with the keyboard up only hides the keyboard; a second tap goes
                // through onBackPressed.
                if (isKeyBoardShowing) {
                    hideKeyboard();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    protected boolean initView() {
        rootView = findViewById(R.id.rootView);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This is the window root's height minus this layout's height. When the soft
                // keyboard shrinks the layout, for example 1920 against 1100 pixels, the
                // difference of 820 is above 300 and counts as the keyboard showing.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 300) { // if more than 300 pixels, its probably a keyboard...
                    isKeyBoardShowing = true;
                } else {
                    isKeyBoardShowing = false;
                }
            }
        });
        searchEditText = (EditText) findViewById(R.id.search_edit);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard's search action runs doSearch on the trimmed text. Returning
                    // false still lets the editor apply its default handling.
                    doSearch(v.getText().toString().trim());
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));

        clearKeywords = (ImageView) findViewById(R.id.cleanbutton);
        // Both buttons route to this activity's onClick, which tells them apart by comparing the
        // clicked view.
        clearKeywords.setOnClickListener(this);
        searchButton = (Button) findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        loadingView = findViewById(R.id.search_progress);

        hotTagScroll = (ScrollView) findViewById(R.id.search_hot_tag);
        hotTagContainer = (LinearLayout) findViewById(R.id.hot_tag_container);
        mSearchTagContainer = findViewById(R.id.search_tag_panel);

        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AutoCompleteClick());
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list closes the keyboard. Returning false lets scrolling and item
                // clicks carry on normally.
                hideKeyboard();
                return false;
            }
        });

        mSearchCrackDialog = (DialogSearchCrack) findViewById(R.id.footer);
        mSearchCrackDialog.setFragment(mSearchFragment);

        blackView = findViewById(R.id.blackView);

        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);
        return true;
    }

    @Override
    protected void initData() {
        mSearhAdapter = new VideoSearchAdapter(this, mVideoSelectCallback);
        mAutoCompleteAdapter = new AutoKeywordsAdapter(this);
        // The results adapter comes first. Text edits and suggestion replies swap in
        // mAutoCompleteAdapter, and doSearch or search swap it back.
        listView.setAdapter(mSearhAdapter);
        String html = getString(R.string.search_html_tags);

        try {
            JSONArray jArray = new JSONArray(html);
            for (int i = 0; i < jArray.length(); i++) {
                mHtmlKeywordsList.add(jArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HotkeyRepository.getInstance().fetchHotkeys(new SearchTagsCallback(this));
        // Called after both adapters exist, because doSearch attaches mSearhAdapter.
        checkIntent();
    }

    private void checkIntent() {
        // A non-empty "search_keywords" extra starts a search at once; otherwise the screen waits
        // for typing.
        String kw = getIntent().getStringExtra("search_keywords");
        if (!TextUtils.isEmpty(kw)) {
            hideKeyboard();
            doSearch(kw);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            doSearch(searchEditText.getText().toString().trim());
        } else if (v == clearKeywords) {
            // Clearing hides the loading view and footer. Setting mKeywords to "" makes the next
            // doSearch with the old keyword run a fresh search instead of reshowing old results.
            loadingView.setVisibility(View.GONE);
            mSearchCrackDialog.setVisibility(View.GONE);
            isFooterShow = false;
            searchEditText.setText("");
            mKeywords = "";
            setHotTagVisibility(View.VISIBLE);

        }
    }

    /**
     * On each change, it hides the crack footer, optionally requests suggestions, and then toggles
     * the clear button and hot tags by whether the trimmed text is empty.
     */
    final void afterSearchTextChanged(Editable s) {
        if (this.mSearchCrackDialog.getVisibility() == View.VISIBLE) {
            mSearchCrackDialog.setVisibility(View.GONE);
            isFooterShow = false;
        }

        // AutoCompleteClick makes this false only while it sets the text itself, so choosing a
        // suggestion does not start another suggestion request.
        if (needAutoKeywords) {
            String currrentKeywords = s.toString().trim();
            if (!TextUtils.isEmpty(currrentKeywords)) {
                getAutoKeywords(currrentKeywords);
            } else {
                // With an empty box, a null data set is shown through the suggestion adapter and
                // the tag panel reappears.
                mAutoCompleteAdapter.setData(null);
                listView.setAdapter(mAutoCompleteAdapter);
                mSearchTagContainer.setVisibility(View.VISIBLE);
            }
        }

        if (s.toString().trim().length() > 0) {
            clearKeywords.setVisibility(View.VISIBLE);
            setHotTagVisibility(View.GONE);
        } else {
            clearKeywords.setVisibility(View.GONE);
            setHotTagVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty input shakes the box. Input equal to mKeywords only reattaches the existing results;
     * for example, submitting "cat" twice searches once. New input goes through search.
     */
    final void doSearch(String keywords) {
        if (TextUtils.isEmpty(keywords)) {
            Animation shake = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.shake);
            searchEditText.startAnimation(shake);
        } else {
            if (!keywords.equals(this.mKeywords)) {
                this.search(keywords);
            } else {
                listView.setAdapter(this.mSearhAdapter);
            }
            searchEditText.clearFocus();
            hideKeyboard();
        }
    }

    /**
     * Will check the network State in Search didn't launch a query..
     */
    final void search(String kw) {
        // The keyword is reported before the network check, so searches that stop early are
        // reported too. The setText below also runs the text-change handling.
        DataReportUtils.INSTANCE.reportKeyEvent(kw);
        searchEditText.setText(kw);
        searchEditText.setSelection(kw.length());

        // Stops on a network error or an empty keyword without updating mKeywords, so retrying the
        // same word runs search again.
        if (MediaUtils.checkNetworkError(this) || TextUtils.isEmpty(kw)) {
            return;
        }
        this.mKeywords = kw;
        hideKeyboard();
        loadingView.setVisibility(View.VISIBLE);

        mSearchTagContainer.setVisibility(View.GONE);
        setHotTagVisibility(View.GONE);

        // After onDestroy shuts the pool down, no task is submitted and the loading view stays as
        // set above.
        if (!executorService.isShutdown()) {
            loadingView.setVisibility(View.VISIBLE);

            // Cancels any pending suggestion request, including one the setText above may have
            // started, so its reply does not replace the results adapter.
            if (null != mAutoKeywordsTask && !mAutoKeywordsTask.isCancelled()) {
                mAutoKeywordsTask.cancel(true);
            }

            listView.setAdapter(mSearhAdapter);
            executorService.execute(new SearchKeywordTask(this, kw));
        }
    }

    final void hideKeyboard() {
        MediaUtils.hideKeyboard(this, searchEditText);
    }

    /**
     * Fetches suggestions for one keyword. doInBackground returns the response body, or null on a
     * non-200 status or any failure. onPostExecute parses multiResult.results into the suggestion
     * adapter.
     */
    private class SearchSuggestTask extends AsyncTask<Void, Void, String> {

        private String suggestUrl = "http://api.tudou.com/doubao/soku/kwsuggest?kw=";

        private String keyword;
        private String encodedKeyword;

        public SearchSuggestTask(String keyword) {
            this.keyword = keyword;
            try {
                // UTF-8 form encoding; for example, "a b" becomes "a+b". If encoding fails, the
                // raw keyword is used.
                this.encodedKeyword = URLEncoder.encode(keyword, "utf-8");
            } catch (UnsupportedEncodingException e) {
                encodedKeyword = keyword;
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a null here is
            // never shown.
            if (isCancelled()) {
                return null;
            }

            // Appends to the field. An AsyncTask instance can execute only once, so the URL is
            // built once per task.
            suggestUrl += encodedKeyword;

            String result = null;
            HttpClient httpClient = BaseCrawler.getHttpClient();
            HttpGet httpGet = new HttpGet(suggestUrl);
            httpGet.setHeader("User-Agent",
                    "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/35.0.1916.153");

            try {
                HttpResponse httpResp = httpClient.execute(httpGet);
                int statusCode = httpResp.getStatusLine().getStatusCode();
                // A non-200 response has its entity consumed to release the connection. The thrown
                // exception is swallowed below, leaving result null.
                if (statusCode != 200) {
                    EntityUtils.consume(httpResp.getEntity());
                    throw new Exception("http response status "
                            + httpResp.getStatusLine().getStatusCode());
                }

                result = EntityUtils.toString(httpResp.getEntity());
            } catch (Exception e) {

            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            List<String> kws = new ArrayList<String>();
            // Parses only if the keyword still equals the trimmed box text. A stale or failed
            // reply leaves kws empty, and that empty list is still shown.
            if (!TextUtils.isEmpty(result)
                    && keyword.equals(searchEditText.getText().toString()
                            .trim())) {
                try {
                    JSONObject root = new JSONObject(result);
                    JSONObject res = root.getJSONObject("multiResult");
                    JSONArray kwsList = res.getJSONArray("results");

                    for (int i = 0; i < kwsList.length(); i++) {
                        kws.add(kwsList.getString(i));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // Runs whether or not parsing succeeded: the tag panel is hidden and the list switches
            // to suggestions.
            mSearchTagContainer.setVisibility(View.GONE);
            mAutoCompleteAdapter.setData(kws);
            listView.setAdapter(mAutoCompleteAdapter);
        }

    }

    private void getAutoKeywords(String keyword) {
        // Cancels the previous request before starting a new one, so normally only the latest
        // keyword's reply is delivered. cancel(true) may interrupt a running request.
        if (null != mAutoKeywordsTask && !mAutoKeywordsTask.isCancelled()) {
            mAutoKeywordsTask.cancel(true);
        }
        mAutoKeywordsTask = new SearchSuggestTask(keyword);
        mAutoKeywordsTask.execute();
    }

    private void setHotTagVisibility(int visibility) {
        // Showing hot tags always hides the search tag panel; hiding them leaves that panel
        // unchanged.
        hotTagScroll.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            mSearchTagContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns if mOtags is empty. Otherwise ShareListUtil.buildShareBatches splits the tags into
     * rows using screen width, margin and padding. Each row becomes a horizontal LinearLayout
     * appended to hotTagContainer, which is never cleared here.
     */
    final void loadTag() {
        if (mOtags.isEmpty()) {
            return;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Twice share_tag_padding. Each tag view gets half on every side, which is the dimension
        // itself.
        int padding = getResources().getDimensionPixelSize(
                R.dimen.share_tag_padding) * 2;
        int spacing = getResources().getDimensionPixelSize(
                R.dimen.hot_tag_margin);
        int marginLeft_ = spacing;
        List<List<TagItem>> tagsLists = ShareListUtil.buildShareBatches(mOtags,
                screenWidth, marginLeft_, padding, 15, 15);

        LinearLayout.LayoutParams params_ = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_.leftMargin = spacing;
        // One LayoutParams object is shared by every tag view, and its margins are reassigned to
        // the same values for each row.
        LinearLayout.LayoutParams tvParams_ = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        for (List<TagItem> unitTags : tagsLists) {

            // one row of tags

            LinearLayout layout_ = new LinearLayout(SearchActivity.this);
            layout_.setOrientation(LinearLayout.HORIZONTAL);
            layout_.setLayoutParams(params_);
            layout_.setGravity(Gravity.LEFT);
            tvParams_.rightMargin = spacing;
            tvParams_.leftMargin = spacing;
            tvParams_.topMargin = spacing * 2;

            for (int i = 0; i < unitTags.size(); i++) {

                final TagItem item_ = unitTags.get(i);

                TextView v = new TextView(getApplicationContext());
                v.setText(item_.getName());
                // The name is kept as the view tag. The click handler reads it and calls search
                // directly, skipping doSearch's same-keyword check.
                v.setTag(item_.getName());
                v.setGravity(Gravity.CENTER);

                v.setBackgroundResource(R.drawable.search_hot_tag_2);
                v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                v.setTextColor(getResources().getColor(R.color.black));
                v.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        search((String) v.getTag());
                    }
                });

                layout_.addView(v, tvParams_);
            }

            hotTagContainer.addView(layout_, params_);
        }
    }

    public void privateTransfer(CrackInfo info, String shortVideoUrl) {
        // Keeps info for onActivityResult, then opens FriendsListActivity in multiple-selection
        // mode under request code 100.
        this.mCrackInfo = info;
        Intent intent = new Intent(SearchActivity.this, FriendsListActivity.class);
        intent.putExtra("multiple", true);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String symb_channel = new String(mCrackInfo.url);
            String channel = "";
            try {
                symb_channel = symb_channel.substring(symb_channel.indexOf(".") + 1);
                channel = symb_channel.substring(0, symb_channel.indexOf("."));
            } catch (Exception ex) {
            }
            SiteEntry entry = null;
            for (SiteEntry tmpEntry : VideoSources.getVideoSources()) {
                // An empty label stops the loop with entry still null, which leads to the
                // not-supported toast.
                if (TextUtils.isEmpty(channel)) {
                    break;
                }
                // Matches the label against each source's displayName; the first match wins.
                if (tmpEntry.displayName.equals(channel)) {
                    entry = tmpEntry;
                    break;
                }
            }
            if (entry == null) {
                ToastUtil.showToast(R.string.video_donot_support_private_transfer);
                return;
            }
            {
                // videoCrackerWrapper is static and set outside this method; null means there is
                // no video to send.
                if (videoCrackerWrapper == null) {
                    toast(R.string.cannot_privatetransfer_video);
                } else {
                    FileBody fileBody = new FileBody();
                    fileBody.fileName = videoCrackerWrapper.getVideoTitle();
                    fileBody.fileThumb = videoCrackerWrapper.getThumbUrl();
                    // The numeric codes here and in the DmMessage constructor are passed as they
                    // stand.
                    fileBody.fileType = 7;
                    fileBody.fileUrl = videoCrackerWrapper.getUrl();
                    fileBody.videoSite = entry.channel;
                    DmMessage message = new DmMessage(null,
                            2,
                            3,
                            fileBody.toJson(),
                            AccountManager.getUserId(),
                            AccountManager.getProfileName(),
                            1,
                            0,
                            System.currentTimeMillis());
                    // The picker's "users" map is forwarded with the message to
                    // PrivateSendVideoActivity.
                    HashMap users = (HashMap) data.getSerializableExtra("users");
                    Intent intent = new Intent(this, PrivateSendVideoActivity.class);
                    intent.putExtra("users", users);
                    intent.putExtra("message", message);
                    startActivity(intent);
                }
            }
        }
        // super runs for every request code, including 100.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class AutoCompleteClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Acts only when the list shows suggestions, the position is in range and no search is
            // loading. Taps on search results or during loading do nothing here.
            if (position < (mAutoCompleteAdapter.getCount())
                    && SearchActivity.this.listView.getAdapter() instanceof AutoKeywordsAdapter
                    && loadingView.getVisibility() != View.VISIBLE) {
                String kw = mAutoCompleteAdapter.getItem(position);
                mAutoCompleteAdapter.setData(null);
                // Setting the text with needAutoKeywords false stops a new suggestion request; the
                // flag is restored before searching.
                needAutoKeywords = false;
                searchEditText.setText(kw);
                searchEditText.setSelection(kw.length());
                needAutoKeywords = true;
                SearchActivity.this.doSearch(kw);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onBackPressed() {
        // Back handling has three levels: the crack overlay is closed first and the screen stays;
        // if hot tags are visible, the activity closes; otherwise the text is cleared and hot tags
        // return.
        if (isCracking) {
            if (mSearchCrackDialog.getVisibility() == View.VISIBLE) {
                mSearchCrackDialog.setVisibility(View.GONE);
                isFooterShow = false;
            }
            blackView.setVisibility(View.GONE);
            isCracking = false;
        } else if (hotTagScroll.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            searchEditText.setText("");
            setHotTagVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideKeyboard();
        // Pending handler messages are dropped and the pool is shut down. Tasks already running
        // may still finish, but no new ones are accepted.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        executorService.shutdown();
        ViewStateCache.clearAll();
        // Balances registerReceiver in initView.
        unregisterReceiver(mReceiver);
    }
}
