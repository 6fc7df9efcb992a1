/*
 * Shows one shared item, the users who gained it and the users who want it, and offers actions
 * that depend on whose share it is. onCreate reads the share JSON and owner id from the intent,
 * classifies the owner into a user type, sizes an avatar grid from the screen width, fills the
 * text fields and buttons, and starts a UserListLoader. Loaders append user ids to the gains and
 * wants lists one page at a time, then draw only the new ids as rows of avatar views on the UI
 * thread. Avatars missing from the image cache are loaded by AvatarLoader on the same
 * single-thread executor and posted back through a main-looper handler. The caller gets the item
 * back through finishSelf or onActivityResult, tagged with a RESULT_ACTION code.
 */
package com.brivanix.zapya.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.api.ShareUserQuery;
import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.ShareItem;
import com.brivanix.library.user.ShareItem.ShareSummary;
import com.brivanix.library.user.UserInfo;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.connection.ConnectionRegistry;
import com.brivanix.zapya.connection.ShareRequest;
import com.brivanix.zapya.connection.XmppProxy;
import com.brivanix.zapya.download.DownloadLauncher;
import com.brivanix.zapya.ui.quickactionbar.QuickActionItem;
import com.brivanix.zapya.view.SelectOperatePopup;
import com.brivanix.zapya.ui.quickactionbar.SharingQuickAction;
import com.brivanix.zapya.util.BitmapUtil;
import com.brivanix.zapya.util.IconResources;
import com.brivanix.zapya.util.ItemTag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back, menu, more-users and action buttons, and
 * onClick tells them apart by view id.
 */
public class SharingItemActivity extends DmBaseActivity implements OnClickListener {

	private static final boolean ENABLE_LOG = false;
	public static final String TAG = SharingItemActivity.class.getSimpleName();
	public static final int REQUEST_CODE = 3413;

	private ImageView backBtn;

	private LinearLayout gainsUsersLayout, wantsUsersLayout;

	private TextView gainsUsersNum, wantsUsersNum;
	private TextView gainsUsersNullText, wantUsersNullText;

	private TextView shareName, shareStats, shareDesc;
    ImageView shareThumb;
    private TextView actionBtn;
    private View showMenuBtn;
    private TextView moreGainsBtn, moreWantsBtn;
    private SelectOperatePopup menuWindow;

	/**
	 * Becomes false only for the local owner's share when isExist fails; it hides the edit menu
	 * entry and shows the none_eaves view.
	 */
	private boolean shareExist = true;

	/**
	 * Holds user id strings in server order; fetchUsers appends a page per run and onPostExecute
	 * draws from the index saved in the matching LastSize field.
	 */
	private List gainsUsers = new ArrayList();
	private List wantsUsers = new ArrayList();

	Dialog progressDialog;

	/**
	 * The defaults give 4 columns and pages of 8, but initGridValues replaces both; plusNum is
	 * always two rows' worth, so each fetch fills two grid rows.
	 */
	private int columnNum = 4, plusNum = columnNum * 2;
	/**
	 * The number of ids already drawn before the current fetch, used both as the server offset and
	 * as the first position onPostExecute draws.
	 */
	private int gainsUsersLastSize = 0, wantsUsersLastSize = 0;
	private int itemWidth = 80;
	private int itemHeight = 80;

    /**
     * One worker thread runs the list loaders on API 11 and up and every AvatarLoader, so these
     * tasks run one at a time in submission order.
     */
    ExecutorService executor;
    private LayoutInflater mInflater;
    /**
     * Bound to the main looper so AvatarLoader can post bitmaps back to the UI thread.
     */
    Handler handler;
    ImageCache cache;
    XmppProxy xmppProxy;

	/**
	 * getArguments assigns only LOCAL, NEARBY, DANA or REMOTE; GROUP appears only in the switch
	 * statements.
	 */
	public static final int USER_TYPE_LOCAL = 0;
    public static final int USER_TYPE_GROUP = 1;
	public static final int USER_TYPE_NEARBY = 2;
    public static final int USER_TYPE_REMOTE = 3;
    public static final int USER_TYPE_DANA = 4;

	/**
	 * Result codes passed to setResult; the result intent carries the item JSON under "item" and,
	 * when set, the summary under "sum".
	 */
	public static final int RESULT_ACTION_NO = 0;
	public static final int RESULT_ACTION_EDIT = 1;
	public static final int RESULT_ACTION_DELETE = 2;

    ShareItem shareItem;
	ShareSummary shareSummary;
    private int userType = USER_TYPE_LOCAL;
	private String userId = "";
	/**
	 * Filled only for an owner other than the current user; it supplies the nickname for downloads
	 * and the user extra for SessionActivity.
	 */
	private UserInfo userInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getArguments must run before the thumbnail switch, setContent and setButtons, because
		// all of them read shareItem or userType.
		super.onCreate(savedInstanceState);
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mainView = View.inflate(this, R.layout.sharing_item_view, null);
		setContentView(mainView);
		// The dialog cannot be cancelled by the user; onDestroy dismisses it if it is still
		// showing.
		progressDialog = new Dialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.sharing_deleting);
		progressDialog.setCancelable(false);

		shareName = (TextView) findViewById(R.id.file_name);
		shareStats = (TextView) findViewById(R.id.file_stats);
		shareDesc = (TextView) findViewById(R.id.file_desc);
		shareThumb = (ImageView) findViewById(R.id.thumb);
        actionBtn = (TextView) findViewById(R.id.action_btn);
        showMenuBtn = findViewById(R.id.show_menu_btn);

		gainsUsersNum = (TextView) findViewById(R.id.gains_text);
		wantsUsersNum = (TextView) findViewById(R.id.wants_text);
		
		gainsUsersNullText = (TextView) findViewById(R.id.gains_users_null);
		wantUsersNullText = (TextView) findViewById(R.id.wants_users_null);

		gainsUsersLayout = (LinearLayout) findViewById(R.id.gains_users);
		wantsUsersLayout = (LinearLayout) findViewById(R.id.wants_users);

		moreGainsBtn = (TextView) findViewById(R.id.show_more_gains_users);
		moreGainsBtn.setOnClickListener(this);
		moreWantsBtn = (TextView) findViewById(R.id.show_more_wants_users);
		moreWantsBtn.setOnClickListener(this);

		// INVISIBLE keeps the buttons' space until a loader decides whether more users remain;
		// setContent switches an empty section's button to GONE.
		moreGainsBtn.setVisibility(View.INVISIBLE);
		moreWantsBtn.setVisibility(View.INVISIBLE);

		backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		getArguments();
		initGridValues();
		// Picks a placeholder thumbnail from the item's type code; any other code keeps the
		// layout's image, and fetchUsers may replace it later with the stored thumbnail.
		if (shareItem.getType() == 4){
			shareThumb.setImageResource(R.drawable.zapya_common_app_box_90_default);
		}
		else if (shareItem.getType() == 1){
			shareThumb.setImageResource(R.drawable.zapya_common_photo_box_90_default);
		}
		else if (shareItem.getType() == 2){
			shareThumb.setImageResource(IconResources.getInstance().getIcon(2));
		}
		else if (shareItem.getType() == 3){
			shareThumb.setImageResource(IconResources.getInstance().getIcon(3));
		}
		else if (shareItem.getType() == 0){
			shareThumb.setImageResource(R.drawable.zapya_data_folder_doc);
		}

        // The executor must exist before loadUserList submits the first loader to it.
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(this.getMainLooper());

		setContent();
		
		setButtons();
		loadUserList();

        // The proxy stays connected for the activity's lifetime and is used by onAskForSharing
        // when XMPP is enabled.
        xmppProxy = new XmppProxy(getApplicationContext());
        xmppProxy.connect();
        // Assigned after the first loader starts; bindAvatarView reads it only from onPostExecute,
        // which runs on the main thread after onCreate has returned.
        cache = CacheManager.getInstance().getImageCache();
	}
	
	@Override
	public void onDestroy(){
		// Dismissing a dialog that is still showing keeps its window from outliving the activity.
		if (progressDialog.isShowing()){
			progressDialog.dismiss();
		}
        xmppProxy.disconnect();
		// shutdown lets queued tasks finish but refuses new ones; bindAvatarView checks isShutdown
		// before submitting an avatar load.
		executor.shutdown();
		lastAddToast  = null;
		if (lastAddToast != null) {
			lastAddToast.cancel();
		}
        super.onDestroy();
	}

	@Override
	public void onBackPressed(){
		// Back returns RESULT_ACTION_NO together with the item data instead of a plain cancel.
		finishSelf(RESULT_ACTION_NO);
	}

	/**
	 * Reads the "shareJson" and "userId" extras. An owner equal to the current user is LOCAL;
	 * otherwise the type starts as NEARBY, becomes DANA if the profile says so, and otherwise
	 * becomes REMOTE when userInfo.kind is 9.
	 */
	private void getArguments() {
		Bundle bundle = getIntent().getExtras();
		String jsonStr = bundle.getString("shareJson");
		userId = bundle.getString("userId");
		try {
			shareItem = new ShareItem(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (userId.equals(UserManager.getInstance().getUserId())) {
			userType = USER_TYPE_LOCAL;
			if (!isExist(shareItem))
				shareExist = false;
		} else {
			userInfo = DownloadLauncher.getUserInfo(userId);
			DmProfileV2 profile = ProfileManager.getInstance().getProfile(userId);
			userType = USER_TYPE_NEARBY;
			// The DANA check comes first, so such a profile is never classed as REMOTE, whatever
			// its kind.
			if (profile.isDana()) {
				userType = USER_TYPE_DANA;
			}else if (userInfo.kind == 9) {
				userType = USER_TYPE_REMOTE;
			}
		}
	}
	
	/**
	 * Fits as many fixed-width cells as the screen allows and then stretches them to fill it, e.g.
	 * a 1080 px screen with a 240 px item dimension gives columnNum 4, plusNum 8 and itemWidth
	 * 270.
	 */
	private void initGridValues(){
		Point size = new Point();
		WindowManager w = getWindowManager();
		int screenWidth, screenHeight;

		// API 11 and up use Display.getSize; older versions use the older getWidth and getHeight
		// calls.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			w.getDefaultDisplay().getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			Display d = w.getDefaultDisplay();
			screenWidth = d.getWidth();
			screenHeight = d.getHeight();
		}

		int itemWidthInit = getResources().getDimensionPixelSize(R.dimen.gains_item_width);
		itemHeight = getResources().getDimensionPixelSize(R.dimen.gains_item_height);
		columnNum = screenWidth / itemWidthInit;

		plusNum = columnNum * 2;
		itemWidth = screenWidth / columnNum;
	}

	/**
	 * Checks the item's path on disk; only type 4 falls back to the installed-package test when
	 * the file is missing.
	 */
	private boolean isExist(ShareItem item) {
		boolean isExist = true;
		if (item.getType() == 4) {
			File f = new File(item.getPath());
			if (!f.exists()) {
				// an app share still counts as present while its package is installed
				String packageName = item.packageName;
				PackageManager pm = getApplicationContext().getPackageManager();
				try {
					PackageInfo pi = pm.getPackageInfo(packageName, 0);
					if (pi != null) {
						isExist = true;
					} else {
						isExist = false;
					}
				} catch (PackageManager.NameNotFoundException e) {
					isExist = false;
				}
			}
		} else {
			File f = new File(item.getPath());
			isExist = f.exists();
		}
		return isExist;
	}

	private void seeMoreGains() {
		// The more button stays hidden until this page is drawn, so no second fetch starts meanwhile.
		moreGainsBtn.setVisibility(View.INVISIBLE);
		// The current list size becomes the server offset; e.g. after a first page of 8 ids, the
		// next fetch asks from 8 and draws positions 8 onward.
		gainsUsersLastSize = gainsUsers.size();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// executeOnExecutor puts the loader on the shared single thread; before API 11,
			// execute uses AsyncTask's own default.
			new UserListLoader(UserListLoader.MODE_GAINS).executeOnExecutor(executor, new String[] { shareItem.getShareId() });
		} else {
			new UserListLoader(UserListLoader.MODE_GAINS).execute(new String[] { shareItem.getShareId() });
		}
	}

	/**
	 * Works like seeMoreGains for the wants list: it hides its button, records the offset and
	 * queues a MODE_WANTS loader.
	 */
	private void seeMoreWants() {
		moreWantsBtn.setVisibility(View.INVISIBLE);
		wantsUsersLastSize = wantsUsers.size();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new UserListLoader(UserListLoader.MODE_WANTS).executeOnExecutor(executor, new String[] { shareItem.getShareId() });
		} else {
			new UserListLoader(UserListLoader.MODE_WANTS).execute(new String[] { shareItem.getShareId() });
		}
	}
	
	/**
	 * Fills the name, stats line, description and both user counts from shareItem. A zero count
	 * shows the section's empty text and removes its more button from the layout.
	 */
	private void setContent(){
		shareName.setText(shareItem.getName());
		String format = getResources().getString(R.string.hc_stats_fmt);
		long fileSize = shareItem.getSize();
		String fileSizeStr = Formatter.formatFileSize(this, fileSize);
		if (shareItem.getGainsCount() == 0){
			gainsUsersNullText.setVisibility(View.VISIBLE);
			moreGainsBtn.setVisibility(View.GONE);
		}
		
		// The stats format takes the size, formatted for the device locale, and the hit count.
		String stats = String.format(format, fileSizeStr, shareItem.getHitCount());
		shareStats.setText(stats);
		if (!shareExist) {
			View noneTV = findViewById(R.id.none_eaves);
			noneTV.setVisibility(View.VISIBLE);
		}

		String descStr = shareItem.getDescription();
		// An empty or null description falls back to the share_no_desc string.
		if (!TextUtils.isEmpty(descStr)) {
			shareDesc.setText(descStr);
		} else {
			shareDesc.setText(R.string.share_no_desc);
		}
		String gainsStr = String.format(getResources().getString(R.string.gains_summary_fmt), shareItem.getGainsCount());
		gainsUsersNum.setText(gainsStr);

		String wantsStr = String.format(getResources().getString(R.string.wants_summary_fmt), shareItem.getWantsCount());
		wantsUsersNum.setText(wantsStr);
		
		if (shareItem.getWantsCount() == 0){
			wantUsersNullText.setVisibility(View.VISIBLE);
			moreWantsBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Both offsets start at 0, so the MODE_INIT loader fetches and draws the first page of each
	 * list.
	 */
	private void loadUserList() {
		gainsUsersLastSize = 0;
		wantsUsersLastSize = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new UserListLoader(UserListLoader.MODE_INIT).executeOnExecutor(executor, new String[] { shareItem.getShareId() });
		} else {
			new UserListLoader(UserListLoader.MODE_INIT).execute(new String[] { shareItem.getShareId() });
		}
	}

    /**
     * The local owner gets the menu button and no action button. Other owners get the action
     * button, labelled by user type, and the DANA type also hides the whole wants section.
     */
    private void setButtons() {
        View infoContainer = findViewById(R.id.file_info_container);
        if (userType == SharingItemActivity.USER_TYPE_LOCAL) {
            showMenuBtn.setVisibility(View.VISIBLE);
            showMenuBtn.setOnClickListener(this);
            actionBtn.setVisibility(View.GONE);
        } else {
            showMenuBtn.setVisibility(View.INVISIBLE);
            actionBtn.setOnClickListener(this);
            switch (userType) {
            case USER_TYPE_GROUP:
                actionBtn.setText(R.string.share_ask_for);
                break;
            case USER_TYPE_NEARBY:
                actionBtn.setText(R.string.share_ask_for);
                break;
            case USER_TYPE_REMOTE:
                actionBtn.setText(R.string.share_want);
                break;
            case USER_TYPE_DANA:
                actionBtn.setText(R.string.share_download);
                findViewById(R.id.wants_text_container).setVisibility(View.INVISIBLE);
                wantsUsersLayout.setVisibility(View.INVISIBLE);
                break;
            default:
                actionBtn.setText("error");
                DmLog.error(TAG, "unknown user type " + userType);
                break;
            }
        }
    }
	/**
	 * Returns the current item JSON, plus the summary when one is set, with the given action code,
	 * then closes the page.
	 */
	final void finishSelf(int action) {
		Intent data = new Intent();
		data.putExtra("item", shareItem.toString());
		if (shareSummary != null) {
			data.putExtra("sum", shareSummary.toString());
		}
		setResult(action, data);
		finish();
	}
	/**
	 * Request code 39030 is the one onActivityResult matches to pick up the edited share.
	 */
	final void editShareItem() {
		Intent intent = new Intent(SharingItemActivity.this, EditShareItemActivity.class);
		intent.putExtra("shareInfo", shareItem.toString());
		startActivityForResult(intent, 39030);
	}
	/**
	 * Shows the non-cancelable progress dialog, then hands the delete work to a DeleteShareThread
	 * that is given this activity.
	 */
	final void delShareItem() {
		progressDialog.show();
		new DeleteShareThread(this).start();
	}
		
	/**
	 * Builds a quick-action popup anchored on the menu button. Edit appears only while the share
	 * still exists. Edit and delete first check the network and, if it is down, show a toast and
	 * leave the popup open.
	 */
	private void showActionsForMyShare(){
		final SharingQuickAction w = new SharingQuickAction(SharingItemActivity.this, showMenuBtn);
		QuickActionItem editItem = new QuickActionItem();
		if (shareExist) {
			editItem.setTitle(getResources().getString(R.string.share_edit));
			editItem.setIcon(getResources().getDrawable(R.drawable.zapya_data_downmenu_rename));
			editItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!ConnectionRegistry.isNetworkAvailable()) {
						Toast.makeText(getApplicationContext(), R.string.share_err_no_network_edit_share, Toast.LENGTH_SHORT).show();
						return;
					}
					editShareItem();
				}
			});
			w.addActionItem(editItem);
		}

		QuickActionItem deleteItem = new QuickActionItem();
		deleteItem.setTitle(getResources().getString(R.string.share_delete));
		deleteItem.setIcon(getResources().getDrawable(R.drawable.zapya_data_downmenu_delete));
		deleteItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ConnectionRegistry.isNetworkAvailable()) {
					Toast.makeText(getApplicationContext(), R.string.share_err_no_network_del_share, Toast.LENGTH_SHORT).show();
					return;
				}
				// The popup is dismissed before the progress dialog appears, so the two are never
				// shown together.
				w.dismiss();
				progressDialog.show();
				delShareItem();
			}
		});
		w.addActionItem(deleteItem);

		QuickActionItem cancelItem = new QuickActionItem();
		cancelItem.setTitle(getResources().getString(R.string.share_cancle));
		cancelItem.setIcon(getResources().getDrawable(R.drawable.zapya_data_downmenu_delete));
		cancelItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				w.dismiss();
			}
		});
		w.addActionItem(cancelItem);
		w.show();
	}

	/**
	 * A click counts only if it comes 1.5 s or more after the last accepted one, e.g. accepted at
	 * 10000 ms, ignored at 11200, accepted at 11600; ignored clicks do not move this time.
	 */
	private long lastClickTime = 0;
	@Override
	public void onClick(View v) {
		long currentTimeMillis = System.currentTimeMillis();
		// ignore clicks that come within 1.5 seconds of the previous one
		if (currentTimeMillis - lastClickTime < 1500) {
			return;
		}
		lastClickTime = currentTimeMillis;
		if (v.getId() == backBtn.getId()) {
			finishSelf(RESULT_ACTION_NO);
		}
		else if (v.getId() == showMenuBtn.getId()) {
			showActionsForMyShare();
		}
		else if (v.getId() == moreGainsBtn.getId()) {
			seeMoreGains();
		}
		else if (v.getId() == moreWantsBtn.getId()) {
			seeMoreWants();
		}
		else if (v.getId() == actionBtn.getId()) {
			// NEARBY and GROUP owners get a share request; REMOTE and DANA owners start a download
			// named by the owner's nickname. LOCAL has no branch because its action button is
			// GONE.
			switch (userType) {
			case USER_TYPE_NEARBY:
			case USER_TYPE_GROUP:
				onAskForSharing(shareItem);
				break;
			case USER_TYPE_REMOTE:
                DownloadLauncher.startDownload(this, shareItem, userId, userInfo.nickName);
                break;
			case USER_TYPE_DANA:
                DownloadLauncher.startDownload(this, shareItem, userId, userInfo.nickName);
				break;
			}
		}
	}
	
	private Toast lastAddToast;

    /**
     * With XMPP enabled the request goes through the proxy and the page stays open. Otherwise the
     * page closes, a type 1 ShareRequest holding the item JSON is queued for the owner, and
     * SessionActivity opens for that user in a new task.
     */
    private void onAskForSharing(ShareItem item) {
        if (AppContextHolder.isXmppEnabled()) {
            xmppProxy.requestShare(userId, item);
        } else {
            finish();
            ShareRequest sendRequest = new ShareRequest(1, item.toString());
            ConnectionRegistry.getInstance().queueRequest(userId, sendRequest);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("user", userInfo);
            intent.putExtra("default_page", 1);
            intent.putExtra("enterAction", 1);
            intent.setClass(getApplicationContext(), SessionActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// the share was edited in EditShareItemActivity
    	if (requestCode == 39030 && resultCode == 4096) {
    		// The editor's data is passed on as RESULT_ACTION_EDIT; any other request or result
    		// code is ignored.
    		setResult(RESULT_ACTION_EDIT, data);
    		finish();
    	}
    }

    /**
     * Inflates one grid cell for the id at position, tags the avatar with that position and shows
     * the id string as the label. A cached bitmap is shown at once; otherwise an AvatarLoader is
     * queued unless the executor has been shut down.
     */
    private View bindAvatarView(ViewGroup parent, List list, int position) {
        View view = mInflater.inflate(R.layout.share_users_item, parent, false);
        String userId = (String) list.get(position);
        ImageView face = (ImageView) view.findViewById(R.id.user_avatar);
        ItemTag tag = new ItemTag();
        tag.position = position;
        face.setTag(tag);
        TextView nameView = ((TextView) view.findViewById(R.id.user_name));
        nameView.setText((String) list.get(position));
        Bitmap bitmap = null;
        bitmap = cache.get(userId);
        if (bitmap != null) {
            face.setImageBitmap(bitmap);
        } else {
            AvatarLoader avatarLoader = new AvatarLoader(userId, face, position, cache, handler);
            if (!executor.isShutdown()) {
                executor.execute(avatarLoader);
            }
        }
        return view;
    }

    /**
     * Runs on the executor thread. It loads the user's profile, decodes the file that
     * AvatarFileManager maps to the first avatar URL, converts it with toAvatarBitmap, caches it
     * under the user id, and posts an AvatarSetter to the main-thread handler.
     */
    public final static class AvatarLoader implements Runnable {

        String userId;
        ImageView avatarView;
        int position;
        ImageCache bitmapCache;
        Handler handler;

        public AvatarLoader(String userId, ImageView face, int position, ImageCache cache, Handler handler) {
            this.userId = userId;
            avatarView = face;
            this.position = position;
            bitmapCache = cache;
            this.handler = handler;
        }

        @Override
        public final void run() {
            Bitmap bitmap = null;
            try {
                DmProfileV2 dmProfileV2 = ProfileManager.getInstance().loadProfile(userId);
                if (dmProfileV2 == null) {
                    // With no profile there is no avatar URL, so nothing is cached or posted.
                    return;
                }
                String imageUrl = dmProfileV2.getAvatarUrl(0);
                bitmap = BitmapFactory.decodeFile(AvatarFileManager.getInstance().getAvatarPath(imageUrl, true));
            } catch (ApiException e) {
            	Log.e(TAG, e.toString());
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
            	// On out-of-memory, bitmap stays null and both caches are emptied to free room for
            	// later decodes; nothing is posted for this user.
            	bitmapCache.clear();
            	CacheManager.getInstance().getCache().clear();
            }
            if (bitmap != null) {
                bitmap = BitmapUtil.toAvatarBitmap(bitmap, true);
                // The converted bitmap is cached, so later bindAvatarView calls for this id skip
                // the load.
                bitmapCache.put(userId, bitmap);
            }
            if (bitmap == null) {
            	Log.d("jdoe", "bitmap is null");
            } else {
                // AvatarSetter gets this loader and the bitmap and runs on the main thread through
                // the handler.
                handler.post(new AvatarSetter(this, bitmap));
            }
        }
    }

    /**
     * An inner class, so it reads and appends to the activity's lists, offsets and views directly.
     * The mode chooses which lists are fetched in doInBackground and which are drawn in
     * onPostExecute.
     */
    final class UserListLoader extends AsyncTask {

        public static final int MODE_INIT = 1;
        public static final int MODE_GAINS = 2;
        public static final int MODE_WANTS = 3;
        /**
         * The value 1 is only a default; the constructor always replaces it.
         */
        public int mode = 1;

        public UserListLoader(int mode) {
            this.mode = mode;
        }

        final SharingItemActivity activity() {
            return SharingItemActivity.this;
        }

        @Override
        protected final Object doInBackground(Object... objects) {
            return fetchUsers();
        }

        private Boolean fetchUsers() {
            // Each run also decodes the share's stored thumbnail and, if it decodes, hands it to
            // ThumbSetter on the UI thread.
            Bitmap bitmap = BitmapFactory.decodeFile(AvatarFileManager.getInstance().getThumbPath(shareItem.getThumbKey()));
            if (bitmap != null) {
                runOnUiThread(new ThumbSetter(this, bitmap));
            }
            ShareUserQuery shareManager = new ShareUserQuery();
            try {
                if (mode == MODE_INIT || mode == MODE_GAINS) {
                    // Asks for plusNum entries starting at the current offset; a second argument
                    // of 1 is used for the gains list and 0 for the wants list.
                    JSONArray array = ShareUserQuery.fetchUsers(shareItem.getShareId(), 1, gainsUsersLastSize,
                            plusNum);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String userId = obj.getString("zapyaId");
                        gainsUsers.add(userId);
                    }
                }

                if (mode == MODE_INIT || mode == MODE_WANTS) {
                    JSONArray array = ShareUserQuery.fetchUsers(shareItem.getShareId(), 0, wantsUsersLastSize,
                            plusNum);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String userId = obj.getString("zapyaId");
                        wantsUsers.add(userId);
                    }
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        public final void onPostExecute(Object result) {
            Boolean state = (Boolean) result;
            // A null result leaves the screen as it was. A false result still draws the users
            // added before the error. Each loader draws only the lists its mode fetched.
            if (state != null) {
                // Rows are the new id count rounded up by columns, e.g. 4 columns, offset 8 and 13
                // ids gives 5 new, 2 rows, positions 8 to 11 then 12. Positions past the item's
                // reported gains count are never drawn.
                int gainSize = mode == MODE_WANTS ? 0 : gainsUsers.size() - gainsUsersLastSize;
                int rows = (gainSize + columnNum - 1) / columnNum;
                for (int i = 0; i < rows; i++) {
                    LinearLayout oneRow = new LinearLayout(getApplicationContext());
                    oneRow.setOrientation(LinearLayout.HORIZONTAL);
                    for (int k = 0; k < columnNum; ++k) {
                        int pos = gainsUsersLastSize + i * columnNum + k;
                        if (pos >= gainsUsers.size() || pos >= shareItem.getGainsCount()) {
                            break;
                        }
                        oneRow.addView(bindAvatarView(oneRow, gainsUsers, pos), new RelativeLayout.LayoutParams(
                                itemWidth, itemHeight));
                    }
                    // Rows are appended below the earlier ones, so each page adds to the grid
                    // instead of replacing it.
                    gainsUsersLayout.addView(oneRow, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                }

                // Draws the new wants ids the same way, capped by the item's wants count; a
                // MODE_GAINS loader draws none.
                int wantSize = mode == MODE_GAINS ? 0 : wantsUsers.size() - wantsUsersLastSize;
                rows = (wantSize + columnNum - 1) / columnNum;
                for (int i = 0; i < rows; i++) {
                    LinearLayout oneRow = new LinearLayout(getApplicationContext());
                    oneRow.setOrientation(LinearLayout.HORIZONTAL);
                    for (int k = 0; k < columnNum; ++k) {
                        int pos = wantsUsersLastSize + i * columnNum + k;
                        if (pos >= wantsUsers.size() || pos >= shareItem.getWantsCount()) {
                            break;
                        }
                        oneRow.addView(bindAvatarView(oneRow, wantsUsers, pos), new RelativeLayout.LayoutParams(
                                itemWidth, itemHeight));
                    }
                    wantsUsersLayout.addView(oneRow, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                }
                // The more button shows while the reported count exceeds the fetched ids, e.g. a
                // count of 20 with 16 fetched shows it and 20 fetched hides it. Each loader
                // touches only the buttons of the lists its mode fetched.
                if (mode != MODE_WANTS) {
                    if (shareItem.getGainsCount() > gainsUsers.size()) {
                        moreGainsBtn.setVisibility(View.VISIBLE);
                    } else {
                        moreGainsBtn.setVisibility(View.INVISIBLE);
                    }
                }
                if (mode != MODE_GAINS) {
                    if (shareItem.getWantsCount() > wantsUsers.size()) {
                        moreWantsBtn.setVisibility(View.VISIBLE);
                    } else {
                        moreWantsBtn.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }
}
