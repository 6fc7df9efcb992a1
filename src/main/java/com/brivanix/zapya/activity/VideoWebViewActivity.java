package com.brivanix.zapya.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brivanix.a.video.UrlState;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.download.DownloadDatabaseHelper;
import com.brivanix.library.download.DownloadInfo2;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.FileBody;
import com.brivanix.zapya.R;
import com.brivanix.zapya.base.DmBaseActivity;
import com.brivanix.zapya.component.RecommendDialog;
import com.brivanix.zapya.util.DownloadServiceUtil;
import com.brivanix.zapya.util.MenuActionHandler;
import com.brivanix.zapya.util.VideoSources;
import com.e.a.a.a.CrackManager;
import com.e.a.a.a.CrackResult;
import com.rallero.video.crack.base.CrackInfo;
import com.rallero.video.crack.base.DefinitionKeyInfo;
import com.rallero.video.crack.base.SiteEntry;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class VideoWebViewActivity extends DmBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CrackManager.CrackCallback {

    static final String TAG = VideoWebViewActivity.class.getSimpleName();

    @Override
    public void onBackPressed() {
        if (mPopWindow.getVisibility() == View.VISIBLE) {
            hidePopWindow();
        } else {
            finish();
        }
    }

    private void initViews() {
        blackView = findViewById(R.id.blackView);
        webviewContent = (RelativeLayout) findViewById(R.id.webview_content);
        mPrevView = (ImageView) findViewById(R.id.prev);
        mNextView = (ImageView) findViewById(R.id.next);
        mRefreshView = (ImageView) findViewById(R.id.refresh);
        mDownloadButton = (ImageView) findViewById(R.id.downloadArrow);
        mPopWindow = findViewById(R.id.popwindow);
        mTipsView = (TextView) findViewById(R.id.tips);
        mGridView = (GridView) findViewById(R.id.gridView);
        mTuijianView = findViewById(R.id.tuijian);
        mTransferView = findViewById(R.id.transfer);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        crackProgressBar = (ProgressBar) findViewById(R.id.crack_progress);
        mTitleView = (TextView) findViewById(R.id.title);
        mBackView = findViewById(R.id.back);
        mShowDownload = findViewById(R.id.show_download_list);
        mCloseView = findViewById(R.id.close);
        mRetryView = findViewById(R.id.retry_button);
        mBadgeView = (TextView) findViewById(R.id.badge);
        mBadgeLayout = findViewById(R.id.badge_layout);
        mBadgeViewNull = findViewById(R.id.badgeView);
        mDownloadClient = findViewById(R.id.downloadClient);
    }

    private View blackView;
    private RelativeLayout webviewContent;
    TextView mBadgeView;
    View mBadgeLayout, mBadgeViewNull;
    private ImageView mPrevView;
    private ImageView mNextView;
    private ImageView mRefreshView;
    ImageView mDownloadButton;
    private View mBackView;
    private View mCloseView;
    private View mShowDownload;
    private View mRetryView;
    private View mPopWindow;
    TextView mTitleView;
    TextView mTipsView;
    GridView mGridView;
    private View mTuijianView, mTransferView;
    WebView mWebView;
    ProgressBar mProgressBar;
    private ProgressBar crackProgressBar;
    private ContentObserver mContentObserver;
    private HandlerThread mHandlerThread;
    String lastDoneUrl = null;
    SiteEntry site;
    UrlState urlStack;
    boolean directSeed = false;
    private Animation animationIn;
    Animation animationOut;
    private String ifcheck;
    CrackInfo currentCrackInfo;
    CrackResult currentVideoCrackerWrapper;
    boolean isFirstPage;


    @Override
    protected int setLayoutId() {
        createPush = false;
        return R.layout.webview_fragment;
    }

    private boolean isCrack = false;
    TimerTask task = new TimerTask() {
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };
    Timer timer = new Timer();
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Hide the download client entry once the timer has fired
            if (msg.what == 1 && mDownloadClient.getVisibility() == View.VISIBLE) {
                mDownloadClient.startAnimation(animationOut);
                mDownloadClient.setVisibility(View.INVISIBLE);
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected boolean initView() {
        initViews();
        mWebView = new WebView(getApplicationContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        webviewContent.addView(mWebView);
        timer.schedule(task, 5000);
        mTitleView.setOnClickListener(this);
        animationIn = AnimationUtils.loadAnimation(this, R.anim.webview_title_scale_in);
        animationOut = AnimationUtils.loadAnimation(this, R.anim.webview_title_scale_out);

        animationOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTitleView.setEnabled(true);
            }
        });
        animationIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTitleView.setEnabled(true);
            }
        });
        urlStack = new UrlState();
        mPrevView.setOnClickListener(this);
        mNextView.setOnClickListener(this);
        mDownloadButton.setOnClickListener(this);
        mRefreshView.setOnClickListener(this);
        mRetryView.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mShowDownload.setOnClickListener(this);
        mTuijianView.setOnClickListener(this);
        mTransferView.setOnClickListener(this);
        mCloseView.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
        mWebView.setOnClickListener(this);
        mDownloadClient.setOnClickListener(this);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "_videoJSface");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.setWebChromeClient(mWebChromeClient);
        return false;
    }

    @Override
    protected void initData() {
        try {
            Intent intent = getIntent();
            String id = intent.getStringExtra("id");

            site = VideoSources.findVideoSourceByUrlKey(id);
            String url = null;
            if (intent.hasExtra("url")) {
                url = intent.getStringExtra("url");
            } else {
                url = site.url;
            }
            mTitleView.setText(VideoSources.getVideoSourceName(getApplicationContext(), id));
            urlStack.setUrl(url);
            mWebView.loadUrl(url);
            if (isFirstPage(url)) {
                mDownloadButton.setEnabled(false);
            }

            if (site.extraParam == null) {
                mDownloadClient.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        updateButtonStatus();

        mHandlerThread = new HandlerThread("videoread", Process.THREAD_PRIORITY_LOWEST);
        mHandlerThread.start();
        Handler handler = new Handler(mHandlerThread.getLooper());
        mContentObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                handler.post(readBadgeRunnable);
            }
        };
        getContentResolver().registerContentObserver(DownloadDatabaseHelper.CONTENT_URI, true, mContentObserver);
        handler.post(readBadgeRunnable);
    }

    final Runnable readBadgeRunnable = new Runnable() {
        @Override
        public void run() {

            Cursor cursor = null;
            int count = 0;
            try {
                cursor = getContentResolver().query(DownloadDatabaseHelper.CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                    count = cursor.getCount();
                }
            } catch (Exception e) {
                count = 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            final int badgeCount = count;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (badgeCount > 0) {
                        mBadgeView.setVisibility(View.VISIBLE);
                        mBadgeView.setText(String.valueOf(badgeCount));
                        mBadgeLayout.setVisibility(View.VISIBLE);
                        mBadgeViewNull.setVisibility(View.GONE);
                    } else {
                        mBadgeView.setVisibility(View.GONE);
                        mBadgeLayout.setVisibility(View.GONE);
                        mBadgeViewNull.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    @Override
    public void onDestroy() {
        webviewContent.removeAllViews();
        mWebView.stopLoading();
        mWebView.removeAllViews();
        mWebView.loadUrl("file:///android_asset/nonexistent.html");
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
        mHandlerThread.quit();
        MobclickAgent.flush(this);
        getContentResolver().unregisterContentObserver(mContentObserver);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setConfigCallback(WindowManager windowManager) {
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);

            if (null == configCallback) {
                return;
            }

            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        } catch (Exception e) {
        }
    }

    private void downloadVideo(int which) {
        if (currentVideoCrackerWrapper == null) {
            return;
        }
        MobclickAgent.onEvent(this,"downloadSource", "webview");
        List<String> definitionList = currentVideoCrackerWrapper.getVideoList();
        if(which >= definitionList.size()){
            return;
        }
        DefinitionKeyInfo definitionKeyInfo = new DefinitionKeyInfo(definitionList.get(which));
        String name = currentVideoCrackerWrapper.getVideoTitle() + "[" + definitionKeyInfo.definition
                + "]";
        DownloadServiceUtil.INSTANCE.downloadOnlineVideoByInfo(
                this,
                currentVideoCrackerWrapper.getUrl(),
                currentVideoCrackerWrapper.getThumbUrl(),
                site.channel,
                name,
                currentVideoCrackerWrapper.getCrackerName(),
                definitionKeyInfo.keyInfo,
                currentCrackInfo.toJson(),
                new DownloadServiceUtil.DownloadDone() {
                    @Override
                    public void done(boolean ret) {
                        if (ret) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toast(R.string.has_added_to_download_queue);
                                }
                            });
                        }
                    }
                }
        );
    }

    private void tuijian(int which) {
        if (currentVideoCrackerWrapper != null) {
            if (site == null) {
                return;
            }
            List<String> list = currentVideoCrackerWrapper.getVideoList();
            if (which >= list.size()) {
                return;
            }
            new RecommendDialog(this, currentVideoCrackerWrapper.getVideoTitle(),
                    currentVideoCrackerWrapper.getUrl(), site.channel, new RecommendDialog.RecommendListener() {
                @Override
                public void recommendStart() {
                }

                @Override
                public void recommendFinish(int error) {
                }
            }).showWrapped();
        }
    }

    private void sendVideo() {
        if (currentVideoCrackerWrapper == null || currentVideoCrackerWrapper.getVideoList().isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, FriendsListActivity.class);
        intent.putExtra("multiple", true);
        startActivityForResult(intent, 100);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            FileBody body = new FileBody();
            body.fileName = "" + currentVideoCrackerWrapper.getVideoTitle();
            body.fileThumb = currentVideoCrackerWrapper.getThumbUrl();
            body.fileType = 7;
            body.fileUrl = mWebView.getUrl();
            body.videoSite = getIntent().getStringExtra("id");
            DmMessage message = new DmMessage(null, 2, 3,
                    body.toJson(), AccountManager.getUserId(),
                    AccountManager.getProfileName(), 1, 0, System.currentTimeMillis());
            HashMap users = (HashMap) data.getSerializableExtra("users");
            Intent intent = new Intent(this, PrivateSendVideoActivity.class);
            intent.putExtra("users", users);
            intent.putExtra("message", message);
            startActivity(intent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (canDownload()) {
            downloadVideo(position);
            hidePopWindow();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.title:
                if (mDownloadClient.getVisibility() == View.INVISIBLE) {
                    mDownloadClient.startAnimation(animationIn);
                    mDownloadClient.setVisibility(View.VISIBLE);
                    mTitleView.setEnabled(false);
                }
                // falls through to R.id.prev
            case R.id.prev:
                if (backKey()) {
                    hidePopWindow();
                    updateButtonStatus();
                    mDownloadButton.setEnabled(false);
                }
                break;
            case R.id.close:
                hidePopWindow();
                break;
            case R.id.tuijian:
                if (GlobalState.isReady()) {
                    Intent intent = new Intent(this, VisitorLoginGuideActivity.class);
                    intent.putExtra("startMode", "visitor");
                    startActivity(intent);
                    return;
                }
                hidePopWindow();
                tuijian(0);
                break;
            case R.id.transfer:
                if (GlobalState.isReady()) {
                    Intent intent = new Intent(this, VisitorLoginGuideActivity.class);
                    intent.putExtra("startMode", "visitor");
                    startActivity(intent);
                    return;
                }
                hidePopWindow();
                sendVideo();
                break;
            case R.id.retry_button:
                crackUrl(null);
                break;
            case R.id.downloadArrow:
                if (canDownload()) {
                    showPopWindow();
                }
                break;
            case R.id.next:
                if (nextKey()) {
                    hidePopWindow();
                    updateButtonStatus();
                    mDownloadButton.setEnabled(false);
                }
                break;
            case R.id.refresh:
                hidePopWindow();
                refresh();
                break;
            case R.id.downloadClient:
                if (mDownloadClient.getVisibility() == View.VISIBLE) {
                    mDownloadClient.startAnimation(animationOut);
                    if (timer != null) {
                        timer.cancel();
                    }
                    mDownloadClient.setVisibility(View.INVISIBLE);
                    if (site.extraParam != null) {
                        DownloadInfo2 info = new DownloadInfo2(site.extraParam, null, 0L, 4, site.resolveName(getResources()));
                        info.setUser(site.channel, "");
                        info.setPath(StorageManager2.getInstance().getAppDir(), site.displayName + ".apk");
                        info.setFlag(256);
                        DownloadServiceUtil.INSTANCE.enqueueDownload(info);
                        toast(R.string.has_added_to_download_queue);
                    }
                }
                break;
            default:
                break;
        }
    }

    public boolean backKey() {
        boolean ret = false;
        if (canGoback()) {
            mWebView.goBack();
            ret = true;
            if (urlStack.isMJoyUrl()) {
                mWebView.goBack();
            }
        }
        return ret;
    }

    public boolean nextKey() {
        boolean ret = false;
        if (canForward()) {
            mWebView.goForward();
            ret = true;
        }
        return ret;
    }

    public void refresh() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public boolean canDownload() {
        return VideoWebViewActivity.this.currentVideoCrackerWrapper != null;
    }

    private boolean canGoback() {
        return mWebView != null && mWebView.canGoBack();
    }

    private boolean canForward() {
        return mWebView != null && mWebView.canGoForward();
    }

    protected void updateButtonStatus() {
        mPrevView.setEnabled(canGoback());
        mNextView.setEnabled(canForward());
        mRefreshView.setEnabled(true);
    }

    protected void updateButtons(boolean download, boolean retry, boolean progress) {
        crackProgressBar.setVisibility(View.GONE);
        mDownloadButton.setVisibility(View.GONE);
        mRetryView.setVisibility(View.GONE);
        if (progress) {
            crackProgressBar.setVisibility(View.VISIBLE);
        }
        if (retry) {
            mRetryView.setVisibility(View.VISIBLE);
        }
        if (download) {
            mDownloadButton.setVisibility(View.VISIBLE);
            mDownloadButton.setEnabled(true);
        }

    }

    final class JavaScriptInterface implements MenuActionHandler {

        @JavascriptInterface
        public void sendLSMessage(String url, String metaData, String videoIDString, String title) {
            if (videoIDString == null || videoIDString.equals("undefined")) {
                return;
            }
            CrackInfo crackInfo = new CrackInfo();
            crackInfo.thumbUrl = title;
            crackInfo.url = url;
            crackInfo.key = metaData;
            crackInfo.metaData = videoIDString;
            crackUrlAtMainThread(crackInfo);
        }

        @JavascriptInterface
        public void sendXLMessage(String url, String keyInfo, String metaData) {
            if (metaData == null || metaData.equals("undefined")) {
                return;
            }
            CrackInfo crackInfo = new CrackInfo();
            crackInfo.url = url;
            crackInfo.key = keyInfo;
            crackInfo.key2 = metaData;
            crackUrlAtMainThread(crackInfo);
        }

        @JavascriptInterface
        public void sendErrorMessage(final String url) {
            if (url == null || url.contains("funshion.com")) {
                return;
            }
            CrackInfo crackInfo = new CrackInfo();
            crackInfo.url = url;
            crackUrlAtMainThread(crackInfo);
        }

        @JavascriptInterface
        public void sendXLVodMessage(String keyInfo, String metaData, String url) {
            CrackInfo crackInfo = new CrackInfo();
            crackInfo.url = keyInfo;
            crackInfo.key = metaData;
            crackInfo.metaData = url;
            crackUrlAtMainThread(crackInfo);
        }

        @JavascriptInterface
        public void sendSohuMessage(String keyInfo, String metaData) {
            CrackInfo crackInfo = new CrackInfo();
            crackInfo.url = keyInfo;
            crackInfo.key = metaData;
            crackUrlAtMainThread(crackInfo);
        }

        @JavascriptInterface
        public void sendQQMessage(String keyInfo, String metaData, String thumbUrl,String title) {
            CrackInfo crackInfo = new CrackInfo();
            crackInfo.url = keyInfo;
            crackInfo.key = metaData;
            crackInfo.metaData = thumbUrl;
            crackInfo.thumbUrl = title;
            crackUrlAtMainThread(crackInfo);
        }

        @JavascriptInterface
        public void sendPPTVMessage(String keyInfo, int metaData) {
            CrackInfo crackInfo = new CrackInfo();
            crackInfo.url = keyInfo;
            crackInfo.key = "" + metaData;
            crackUrlAtMainThread(crackInfo);
        }

        @JavascriptInterface
        public void sendQiyiMessage(String keyInfo, String metaData, int metaData2, String url) {
            try {
                JSONObject obj = new JSONObject(url);
                if (obj.length() < 1) {
                    return;
                }
                if (obj.has("bossStatus") && (obj.getInt("bossStatus") == 2)) {
                    toast(R.string.cannot_download_vip_video);
                    return;
                }

                CrackInfo crackInfo = new CrackInfo();
                crackInfo.thumbUrl = obj.getString("vpic");
                crackInfo.url = keyInfo;
                crackInfo.metaData = metaData;
                crackInfo.key = "" + metaData2;
                crackInfo.key2 = obj.getString("vid");
                if (TextUtils.isEmpty(metaData)) {
                    crackInfo.metaData = obj.getString("an");
                    if(obj.has("pd")){
                        int pd = obj.getInt("pd");
                        crackInfo.metaData = crackInfo.metaData + "_" + pd;
                    }
                }

                crackUrlAtMainThread(crackInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void sendHunanMessage(final String url, String json, String prefix) {
            try {
                JSONObject obj = new JSONObject(json);
                CrackInfo crackInfo = new CrackInfo();
                crackInfo.url = url;
                crackInfo.metaData = prefix + "_" + obj.getString("t");
                crackInfo.key = obj.optString("code");
                if (crackInfo.key == null) {
                    crackInfo.key = "undefined";
                }
                crackInfo.key2 = obj.getString("u");
                if(TextUtils.isEmpty(crackInfo.key2) || crackInfo.key2.startsWith("/phone-test")){
                    crackInfo.key2 = null;
                    crackInfo.metaData2 = "cid=" + obj.getString("cid") + "&tid=" + obj.getString("tid");
                }
                crackInfo.thumbUrl = obj.getString("p");
                crackUrlAtMainThread(crackInfo);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void sendFengxingMessage(String url, String msg) {
            DebugLog.debug(TAG, "sendFengxingMessage msg: " + msg);
            if (url == null || msg == null) {
                return;
            }
            CrackInfo crackInfo = new CrackInfo();
            int pos = 0;
            if (!url.contains("number") && msg.contains("subject?mediaid=") && msg.contains("number")) {
                int pos1 = msg.indexOf("mediaid=") + 8;
                int pos2 = msg.indexOf("&number=");
                String mediaid1 = msg.substring(pos1, pos2);
                pos = url.indexOf("mediaid=") + 8;
                String mediaid2 = url.substring(pos);
                crackInfo.url = url;

                if (!mediaid2.equals(mediaid1)) {
                    pos = msg.indexOf("&number=") + 7;
                    crackInfo.key = msg.substring(pos);
                }
            } else {
                crackInfo.url = url;
            }

            crackInfo.metaData = msg;

            crackUrlAtMainThread(crackInfo);
        }
    }

    private void showAlertDialog() {
    }

    final void showPopWindow() {
        if (mPopWindow.getVisibility() != View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.in_from_bottom);
            mPopWindow.startAnimation(animation);
            mPopWindow.setVisibility(View.VISIBLE);
            blackView.setVisibility(View.VISIBLE);
        }

    }

    final void hidePopWindow() {
        if (mPopWindow.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.out_to_bottom);
            mPopWindow.startAnimation(animation);
            mPopWindow.setVisibility(View.INVISIBLE);
            blackView.setVisibility(View.GONE);
        }
    }

    final boolean isFirstPage(String url) {
        return (site.url + "/").equals(url) || (site.url.equals(url));
    }

    @Override
    public void crackDone(final int error, final CrackInfo crackInfo, final CrackResult crackResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (currentCrackInfo == null || !currentCrackInfo.equals(crackInfo)) {
                    return;
                }
                if (error == 0 && crackResult != null) {
                    currentVideoCrackerWrapper = crackResult;
                    mGridView.setAdapter(getArrayAdapter());
                    updateButtons(true, false, false);
                } else {
                    updateButtons(false, true, false);
                }
            }
        });
    }

    final ListAdapter getArrayAdapter() {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        if (currentVideoCrackerWrapper != null) {
            List<String> videoList = currentVideoCrackerWrapper.getVideoList();
            for (String title : videoList) {
                DefinitionKeyInfo keyInfo = new DefinitionKeyInfo(title);
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("itemText", keyInfo.definition);
                DebugLog.debug(TAG, "getVideo:" + keyInfo.definition);
                list.add(item);
            }
        }
        return new SimpleAdapter(this, list, R.layout.search_item_dialog_crack, new String[]{"itemText"},
                new int[]{R.id.text});
    }

    final void crackUrl(CrackInfo crackInfo) {
        hidePopWindow();
        if (crackInfo == null) {
            String url = urlStack.resolveUrl();
            if (url == null) {
                mTipsView.setText(R.string.click_favorite_video_download);
                updateButtons(true, false, false);
                mDownloadButton.setEnabled(false);
                return;
            }
            crackInfo = new CrackInfo();
            crackInfo.url = urlStack.resolveUrl();
        }
        if (crackInfo.equals(currentCrackInfo)) {
            return;
        }
        currentCrackInfo = crackInfo;
        currentVideoCrackerWrapper = null;
        updateButtons(false, false, true);
        CrackManager.getInstance(getApplicationContext()).crackWithCheck(currentCrackInfo,
                VideoWebViewActivity.this);
    }

    private void crackUrlAtMainThread(final CrackInfo crackInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                crackUrl(crackInfo);
            }
        });
    }

    // Builds a javascript: URL that passes the page object jsName to _videoJSface.<temp>
    final String makeJS(String jsName, String metaData, String metaData2, String thumbUrl, String temp) {
        int pos = jsName.indexOf('.');
        String jsObject = pos > 0 ? jsName.substring(0, pos) : jsName;
        StringBuffer sb = new StringBuffer();
        sb.append("javascript:(function(){");
        sb.append("try{");
        sb.append("if (typeof(" + jsObject + ") != 'undefined')");
        sb.append("_videoJSface.");
        sb.append(temp);
        sb.append("(\'");
        sb.append(thumbUrl);
        sb.append("\',");
        sb.append(jsName);
        if (metaData != null) {
            sb.append(",");
            sb.append(metaData);
        }
        if (metaData2 != null) {
            sb.append(",");
            sb.append(metaData2);
        }
        sb.append(");}catch(error){");
        sb.append("_videoJSface.sendErrorMessage(\'");

        sb.append(thumbUrl);
        sb.append("\');}})()");
        return sb.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            urlStack.setUrl(url);
            crackUrl(null);
            updateButtonStatus();
            if (isFirstPage(url)) {
                mDownloadButton.setEnabled(false);
            } else {
                mDownloadButton.setEnabled(true);
            }
            if (view != null && !TextUtils.isEmpty(view.getTitle())) {
                mTitleView.setText(view.getTitle());
            }
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress < 100) {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress * 10);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }

            super.onProgressChanged(view, newProgress);
        }
    };

    View mDownloadClient;

}
