/*
 * Shows one conversation and lets the user send text or pick a file to send; mode 1 is started by
 * startForChatRoom, mode 2 by startForTransfer and mode 3 by startForGroup. Launch extras give the
 * session id, name and mode, and init() builds the SessionKey, uniqueKey, list, popup menu and
 * cursor loader from them. init() runs again after a login succeeds and after the settings screen
 * returns a new session id. The loader reads messages by uniqueKey and messageType in creation
 * order, and onLoadFinished swaps them into SessionAdapter while keeping or moving the list
 * position. Outgoing messages go through the shared MessageSender proxy, and onDestroy undoes the
 * observer, pull and proxy set up in init().
 */
package com.brivanix.zapya.message.view;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.AlbumManager;
import com.brivanix.zapya.util.BitmapUtil;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.a.StatConstants;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.message.ChatRoomServiceProxy;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.FileBody;
import com.brivanix.library.message.MessageProvider;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.Album;
import com.brivanix.library.relationship.RelationshipManager;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.library.xmpp.util.JabberUtils;
import com.brivanix.library.xmpp.data.GroupHistory;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.AlbumDetailActivity;
import com.brivanix.zapya.activity.HomeActivity;
import com.brivanix.zapya.activity.ReportGroupActivity;
import com.brivanix.zapya.activity.SelectFileActivity;
import com.brivanix.zapya.base.DmBaseActivity;
import com.brivanix.zapya.component.AlbumShieldStore;
import com.brivanix.zapya.message.ChatRoomManager;
import com.brivanix.zapya.message.LearnMoreAboutGroupChatActivity;
import com.brivanix.zapya.message.MessageDispatcher;
import com.brivanix.zapya.notification.NotificationHelper;
import com.brivanix.zapya.settings.DmChatPreferenceActivity;
import com.brivanix.zapya.util.DataReportUtils;
import com.brivanix.zapya.util.MediaUtils;
import com.google.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class SessionActivity extends DmBaseActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, Handler.Callback {

	public static final String SESSION_EXTRA_CAME_MSG_BOX = "cameMsgBox";
	public static final String SESSION_EXTRA_KEY_BACK_TO_MESSAGE_BOX = "backToMessageBox";
	public static final String SESSION_EXTRA_KEY_NOTIFY = "cameNotify";
	public static final String SESSION_EXTRA_KEY_UID = "uid";
	public static final String SESSION_EXTRA_KEY_NAME = "nick";
	public static final String SESSION_MODE = "sessionMode";

	/**
	 * Values for curMode and switchMode: 0 shows the text input, 1 shows the send-file button.
	 */
	private static final int MODE_SEND_CHAT = 0;
	private static final int MODE_SEND_FILE = 1;
	/**
	 * Starts at MODE_SEND_CHAT and is never reassigned here, so each init() opens the text input.
	 */
	private int curMode = 0;
	String sessionID;
	String uniqueKey;
	private TextView headerTextView;
	ListView mList;
	private EditText mEdit;
	private View mEditBody;

	private View mSwitchBtn;

	View mSendFileBtn;
	private View mSendMsgBtn;

	SessionAdapter sessionAdapter;

	/**
	 * 1, 2 or 3 as set by the start methods; read from the intent by checkSessionModel, with 1 as
	 * the default.
	 */
	int sessionMode;
	private String sessionName;
	private View showLoginView;

	/**
	 * Gates the send-file button and selects the header tip; initMenu sets it from login state and
	 * mode.
	 */
	boolean sendFileEnabled = false;

	/**
	 * Incremented on every init() so each pass starts a new loader id instead of reusing the
	 * previous loader.
	 */
	private AtomicInteger loaderID;
	Handler handler;
	Album album = null;
	MessageSender proxy = new MessageSender();
	private SessionKey sessionKey;
	private boolean backToMessageBox;
	private View footerView;
	private TextView forbidMsgTextView;
	private View bottomView;

	/**
	 * Mode 1 launch; the two flags decide the analytics label, whether the album menu item shows
	 * and whether a notification is cancelled.
	 */
	public static void startForChatRoom(Context context, String uid,
			String name, boolean fromNotification, boolean fromMessageBox) {
		Intent intent = new Intent(context, SessionActivity.class);
		intent.putExtra(SESSION_MODE, 1);
		intent.putExtra(SESSION_EXTRA_KEY_UID, uid);
		intent.putExtra(SESSION_EXTRA_KEY_NAME, name);
		intent.putExtra(SESSION_EXTRA_KEY_NOTIFY, fromNotification);
		intent.putExtra(SESSION_EXTRA_CAME_MSG_BOX, fromMessageBox);
		context.startActivity(intent);
	}

	public static void startForTransfer(Context context, String uid,
			String name) {
		Intent intent = new Intent(context, SessionActivity.class);
		intent.putExtra(SESSION_MODE, 2);
		intent.putExtra(SESSION_EXTRA_KEY_UID, uid);
		intent.putExtra(SESSION_EXTRA_KEY_NAME, name);
		context.startActivity(intent);
	}

	public static void startForGroup(Context context, String groupId,
			String name) {
		Intent intent = new Intent(context, SessionActivity.class);
		intent.putExtra(SESSION_MODE, 3);
		intent.putExtra(SESSION_EXTRA_KEY_UID, groupId);
		intent.putExtra(SESSION_EXTRA_KEY_NAME, name);
		context.startActivity(intent);
	}

	/**
	 * Uses key.type directly as the mode and marks the launch as coming from both a notification
	 * and the message box, so back goes to HomeActivity.
	 */
	public static void startSessionActivity(Context context, SessionKey key,
			String name) {
		if (key == null)
			return;
		Intent intent = new Intent(context, SessionActivity.class);
		intent.putExtra(SESSION_MODE, key.type);
		intent.putExtra(SESSION_EXTRA_KEY_UID, key.session);
		intent.putExtra(SESSION_EXTRA_KEY_NAME, name);
		intent.putExtra(SESSION_EXTRA_KEY_NOTIFY, true);
		intent.putExtra(SESSION_EXTRA_KEY_BACK_TO_MESSAGE_BOX, true);
		intent.putExtra(SESSION_EXTRA_CAME_MSG_BOX, true);
		context.startActivity(intent);
	}

	/**
	 *************************************** LIFE CYCLE
	 ***************************************/
	@Override
	protected int setLayoutId() {
		ChatRoomServiceProxy.getInstance();
		return R.layout.session_layout;
	}

	@Override
	protected boolean initView() {
		mList = (ListView) findViewById(R.id.list);
		// Returning false hides the keyboard on any touch of the list without consuming the event,
		// so scrolling and item clicks still work.
		mList.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				hideSoftInput();
				return false;
			}
		});

		mSwitchBtn = findViewById(R.id.switch_btn);
		mSwitchBtn.setOnClickListener(this);

		mSendFileBtn = findViewById(R.id.send_file_btn);
		mSendFileBtn.setOnClickListener(this);

		mEdit = (EditText) findViewById(R.id.msg_input);
		mEdit.setOnClickListener(this);

		mSendMsgBtn = findViewById(R.id.send_msg_btn);
		mSendMsgBtn.setOnClickListener(this);
		mEditBody = findViewById(R.id.edit_body);
		showLoginView = findViewById(R.id.show_login_view);
		showLoginView.setOnClickListener(this);
		bottomView = findViewById(R.id.bottom);
		handler = new Handler(this);

		final View activityRootView = findViewById(R.id.session_layout_root);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						// Compares the window's root height with this layout's height; the gap
						// grows when something such as the keyboard takes screen space.
						int heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();
						// root view shrank by more than a quarter: soft keyboard is likely shown
						if (heightDiff > activityRootView.getRootView()
								.getHeight() / 4) {
							// The 200 ms delay lets the list finish resizing before it jumps to
							// its last row; this runs on every layout pass while the gap stays
							// above a quarter.
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									mList.setSelection(sessionAdapter
											.getCount());
								}
							}, 200);
						}
					}
				});
		loaderID = new AtomicInteger();
		forbidMsgTextView = (TextView) findViewById(R.id.textview_forbidMsg);
		return true;
	}

	@Override
	protected void initData() {
		init();
		// Only mode 1 checks the posting ban stored in the "system_message" preferences.
		if (sessionMode == 1) {
			SharedPreferences pref = GlobalState
					.getContext()
					.getSharedPreferences("system_message",
							Context.MODE_PRIVATE);
			long endTime = pref.getLong("forbid_end_time",
					0);
			// The end time is compared with currentTimeMillis, so it is epoch milliseconds; 0
			// means no ban. All four input controls are disabled only when a non-empty ban message
			// exists.
			if (0 != endTime && System.currentTimeMillis() < endTime) {
				String msg = pref.getString("forbid_message", "");
				if (!TextUtils.isEmpty(msg)) {
					forbidMsgTextView.setText(msg);
					forbidMsgTextView.setVisibility(View.VISIBLE);
					mSwitchBtn.setEnabled(false);
					mSendFileBtn.setEnabled(false);
					mEdit.setEnabled(false);
					mSendMsgBtn.setEnabled(false);
				}
			}
		}
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only when the login prompt is showing: after the user returns from logging in, its
		// visibility and the menu are re-evaluated from GlobalState.
		if (showLoginView.getVisibility() == View.VISIBLE) {
			showLoginView
					.setVisibility(GlobalState.isReady() ? View.VISIBLE : View.GONE);
			initMenu();
		}
	}

	private void init() {
		proxy.init(this);

		// Runs before sessionID is reassigned, so on a repeat init() it stops pulling the previous
		// session; on the first call the field is still null.
		MessageDispatcher.stopPullSession(sessionID);

		sessionID = getIntent().getStringExtra(SESSION_EXTRA_KEY_UID);
		sessionName = getIntent().getStringExtra(SESSION_EXTRA_KEY_NAME);
		backToMessageBox = getIntent().getBooleanExtra(
				SESSION_EXTRA_KEY_BACK_TO_MESSAGE_BOX, false);
		// Mode must be read before initMessageType and the SessionKey, both of which depend on it.
		checkSessionModel();
		initMessageType();
		sessionKey = new SessionKey(sessionID, AccountManager.getUserId(),
				sessionMode);
		tryParseAlbum();
		// A mode 1 session with an all-digit id owns a notification whose id is the session
		// number; every other case cancels the shared notification 2003.
		if (sessionKey.type == 1
				&& TextUtils.isDigitsOnly(sessionID)) {
			NotificationHelper.getInstance().cancel(
					Integer.valueOf(sessionID).intValue());
			if (getIntent().getBooleanExtra(SESSION_EXTRA_CAME_MSG_BOX, false)) {
				MobclickAgent.onEvent(this, "enterChatRoom", "messageBox");
			} else {
				MobclickAgent.onEvent(this, "enterChatRoom", "notification");
			}
		} else {
			NotificationHelper.getInstance().cancel(2003);
		}

		// uniqueKey identifies this conversation in the message store and is used by the loader,
		// new messages, markAsRead and the delete observer.
		uniqueKey = MessageUtil.getUniqueKeyForSession(sessionKey);

		MessageDispatcher.startPullSession(sessionID, sessionMode);
		// The header row is inflated only once, because init() can run again on the same list.
		if (headerTextView == null) {
			View header = View.inflate(this, R.layout.session_date_title, null);
			TextView dateTextView = (TextView) header.findViewById(R.id.date);
			this.headerTextView = (TextView) header.findViewById(R.id.title);
			headerTextView.setVisibility(View.GONE);
			dateTextView.setVisibility(View.GONE);
			mList.addHeaderView(header);
		}
		initlistFooterView();
		// Footer shows only on first use of group chat and only in mode 1; showFooterView clears
		// the first-use flag so it appears once.
		showFooterView(PrefsManager.getInstance().isFirstUseGroupChat());
		sessionAdapter = new SessionAdapter(this, null, 0);
		mList.setAdapter(sessionAdapter);
		// The two false flags keep image loading running while scrolling; the wrapper forwards
		// scroll events to the listener below.
		mList.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, false,
				new android.widget.AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							// When the list comes to rest at the very top of a non-empty mode 1
							// session, older messages are requested; the header row is position 0.
							if (sessionMode == 1
									&& view.getFirstVisiblePosition() == 0
									&& view.getCount() != 0) {
								DebugLog.debug("devtrace",
										"load early session message");
								proxy.pullEarlyMessages(sessionID);
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
					}
				}));

		switchMode(curMode);
		updateTitle();
		initMenuPop();
		// The shield button label reflects the stored state for this session id each time init()
		// runs.
		if (AlbumShieldStore.isShielded(this, sessionID)) {
			((Button) menuPopupWindow.getContentView().findViewById(
					R.id.shield_message)).setText(R.string.cancel_shield_msg);
		} else {
			((Button) menuPopupWindow.getContentView().findViewById(
					R.id.shield_message)).setText(R.string.shield_msg);
		}
		// The previous loader is destroyed and a new id is used, so onCreateLoader runs again with
		// the current uniqueKey and messageType instead of handing back the old session's cursor.
		getLoaderManager().destroyLoader(loaderID.intValue());
		getLoaderManager().initLoader(loaderID.incrementAndGet(), null, this);
		// Clears the unread state when entering; onDestroy does the same on leaving, covering
		// messages that arrived while open.
		MessageSender.markAsRead(uniqueKey);
		initMenu();
		showLoginView
				.setVisibility(GlobalState.isReady() ? View.VISIBLE : View.GONE);
		// Registered with descendants, so per-conversation URIs under CONVERSATION_URI reach
		// conversationRemovedObserver.
		getContentResolver().registerContentObserver(
				MessageProvider.CONVERSATION_URI,
				true,
				conversationRemovedObserver);
	}

	private void initlistFooterView() {
		footerView = View.inflate(SessionActivity.this,
				R.layout.chat_examine_layout, null);
		TextView moreTx = (TextView) footerView
				.findViewById(R.id.chat_examine_layout_more);
		moreTx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 使用说明
				Intent intent = new Intent(SessionActivity.this,
						LearnMoreAboutGroupChatActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * The else binds to the inner if, so nothing happens unless the footer exists and the mode is
	 * 1.
	 */
	private void showFooterView(boolean show) {
		if (footerView != null
				&& sessionMode == 1)
			if (show) {
				mList.addFooterView(footerView);
				PrefsManager.getInstance().setFirstUseGroupChat(false);
			} else {
				mList.removeFooterView(footerView);
			}
	}

	/**
	 * Prefers an album passed as JSON in the "album" extra; if building it throws, the album is
	 * loaded by sessionID and the title refreshes when a non-null result arrives. Errors leave
	 * album null.
	 */
	private void tryParseAlbum() {
		String albumStr = getIntent().getStringExtra("album");
		try {
			album = new Album(new JSONObject(albumStr));
			updateTitle();
		} catch (Exception e) {
			AlbumManager.INSTANCE.loadAlbum(sessionID,
					new ParsedRequest.ResponseListener<Album>() {

						@Override
						public void onSuccess(final Album result,
								String response, boolean conditional) {
							if (result != null) {
								album = result;
								updateTitle();
							}
						}

						@Override
						public void onError(String url, VolleyError error) {
						}
					});
		}
	}

	/**
	 * Tip 1 appears only when the session is not mode 1 and file sending is disabled; otherwise
	 * tip 2.
	 */
	final void setHeaderText() {
		final int resId = !(sessionMode == 1 || sendFileEnabled) ? R.string.session_list_header_tips1
				: R.string.session_list_header_tips2;
		headerTextView.setText(resId);
		headerTextView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Reports leaving a mode 1 session only when its album is known.
		if (sessionMode == 1) {
			if (album != null) {
				DataReportUtils.INSTANCE.reportIdentified(3, album.name, String.valueOf(album.id));
			}
		}
		// Sessions opened via startSessionActivity return to HomeActivity with CLEAR_TOP, reusing
		// an existing instance in the back stack, instead of the normal back action.
		if (backToMessageBox) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("extra_target", -1);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Cleanup mirrors init(): the observer registered there is removed, the unread mark is
		// refreshed, pulling stops and the proxy is released before the cursor is closed.
		getContentResolver().unregisterContentObserver(conversationRemovedObserver);
		MessageSender.markAsRead(uniqueKey);
		MessageDispatcher.stopPullSession(sessionID);
		proxy.release();
		if (sessionAdapter != null && sessionAdapter.getCursor() != null) {
			sessionAdapter.getCursor().close();
		}
		super.onDestroy();
	}

	/************************************** CALLBACKS ***************************************/
	@Override
	public boolean handleMessage(Message msg) {
		// The handler only runs posted Runnables; returning false lets Handler's own handleMessage
		// process any plain message.
		return false;
	}

	/*************************************** USER OPETATION *************************************/
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.report:
			menuPopupWindow.dismiss();
			Intent reportIntent = new Intent(this, ReportGroupActivity.class);
			reportIntent.putExtra("sessionId", sessionID);
			reportIntent.putExtra("session_mode", sessionMode);
			startActivity(reportIntent);
			break;
		case R.id.switch_btn:
			// The file button's visibility tells which mode is current, so the switch toggles
			// between the two.
			if (mSendFileBtn.getVisibility() == View.VISIBLE) {
				switchMode(MODE_SEND_CHAT);
			} else {
				switchMode(MODE_SEND_FILE);
			}
			break;
		case R.id.send_file_btn:
			mList.setSelection(mList.getCount());
			Intent intent = new Intent(this, SelectFileActivity.class);
			// Request code 100 is handled in onActivityResult, which builds the file message from
			// the picker's extras.
			startActivityForResult(intent, 100);
			break;
		case R.id.send_msg_btn:
			// When GlobalState.isReady() returns true a login prompt is toasted and nothing is
			// sent.
			if (GlobalState.isReady()) {
				toast(R.string.please_login);
				break;
			}
			final String msg = mEdit.getText().toString();
			// Empty input is ignored; otherwise the text is sent, the box cleared and the list
			// scrolled to its end.
			if (!TextUtils.isEmpty(msg)) {
				sendTextMessage(msg);
				mEdit.setText("");
				mList.smoothScrollToPosition(sessionAdapter.getCount());
			}
			break;
		case R.id.show_login_view:
			if (needLogin())
				return;
			break;
		case R.id.go_to_album:
			if (album != null) {
				AlbumDetailActivity.setAlbumChangeListener(0, null);
				AlbumDetailActivity.startPlayFromAlbum(this, album, false);
			}
			menuPopupWindow.dismiss();
			break;
		case R.id.shield_message:
			// The true argument lets setShieldMenuItem toast when shielding is turned on.
			setShieldMenuItem(true);
			menuPopupWindow.dismiss();
			break;
		case R.id.go_to_setting: {
			Intent settingIntent = new Intent(this,
					DmChatPreferenceActivity.class);
			settingIntent.putExtra("userId", sessionID);
			settingIntent.putExtra("userName", sessionName);
			settingIntent.putExtra("uniqueKey", uniqueKey);
			// Request code 101: RESULT_OK switches to the returned session, result code 1 closes
			// this screen.
			startActivityForResult(settingIntent, 101);
			menuPopupWindow.dismiss();
		}
			break;
		}
	}

	@Override
	protected void loginFailed() {
		super.loginFailed();
	}

	@Override
	protected void loginOK() {
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				// The picker reports title, size, category, path and icon bytes; the message
				// starts with uploadStatus 0 and the proxy takes the local path and icon for the
				// upload.
				final FileBody body = new FileBody();
				body.fileName = data.getStringExtra("title");
				body.fileSize = data.getLongExtra("size", 0);
				body.fileType = data.getIntExtra("category", 0);
				body.uploadStatus = 0;
				final String path = data.getStringExtra("path");
				Bitmap fileIcon = BitmapUtil.bytesToBitmap(data
						.getByteArrayExtra("icon"));
				DmMessage msg = DmMessage.newFileMessage(uniqueKey, messageType,
						body);
				proxy.sendFile(msg, path, fileIcon);

				// Mode 1 sends with a known album count as a group post; any other case, including
				// mode 1 without an album, is logged as a private message.
				if (sessionMode == 1
						&& album != null) {
					DataReportUtils.INSTANCE.reportIdentified(6, album.name, String.valueOf(album.id));
					MobclickAgent.onEvent(this, "newTucao",
							StatConstants.MediaType.typeNameForCode(body.fileType));
				} else {
					MobclickAgent.onEvent(this, "newPrivateMessage",
							StatConstants.MediaType.typeNameForCode(body.fileType));
				}
			}
		} else if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				sessionID = data.getStringExtra("userId");// use new session
				// id;
				sessionName = data.getStringExtra("userName");

				// A fresh intent replaces the launch one so init() rereads the new id and name; an
				// all-numeric id becomes mode 3, any other mode 2. Notify and back-to-box flags
				// are dropped.
				Intent en = new Intent();
				en.putExtra("nick", sessionName);
				en.putExtra("uid", sessionID);
				en.putExtra("sessionMode",
						JabberUtils.isNumericId(sessionID) ? 3 : 2);
				setIntent(en);
				init();
			} else if (resultCode == 1) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Selects rows whose unique_key and source match this session; sorting by create_at
		// ascending puts the newest message last, matching the scroll-to-end calls.
		StringBuffer sb = new StringBuffer()
				.append("unique_key")
				.append(" = ? AND ")
				.append("source")
				.append(" = ? ");
		DebugLog.debug("SessionAdapter", "unique key is " + uniqueKey
				+ " message type is " + messageType);
		return new CursorLoader(this, MessageUtil.getSessionUri(uniqueKey),
				null, sb.toString(), new String[] {
						uniqueKey, String.valueOf(messageType) },
				"create_at ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Count, selected position and getLastestOfList are read before the swap so setSelection
		// can compare old and new.
		if (cursor != null && !cursor.isClosed()) {
			final int originSize = sessionAdapter.getCount();
			final int originPosition = mList.getSelectedItemPosition();
			final long lastTime = sessionAdapter.getLastestOfList();
			sessionAdapter.swapCursor(cursor);
			setSelection(originSize, originPosition, sessionAdapter.getCount(),
					lastTime, sessionAdapter.getLastestOfList());
		}
	}

	/**
	 * si and lt are the old count and getLastestOfList value, size and ct the new ones, s the old
	 * selected position. Nothing moves unless the list grew. An empty list jumps to the end. If lt
	 * equals ct, the rows were added ahead of the old ones: si=20, s=5, size=30 gives
	 * 30-20+5+2=17. If ct changed, the list jumps to its end.
	 */
	private void setSelection(final int si, final int s, final int size,
			final long lt, final long ct) {
		if (si < size) {
			if (si == 0) {
				mList.setSelection(size);
			} else {
				if (lt == ct) {
					mList.setSelection(size - si + s + 2);
				} else {
					mList.setSelection(size);
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		sessionAdapter.swapCursor(null);
	}

	/**
	 * Created with no Handler. Closes this screen only when the changed URI's last segment is this
	 * session's uniqueKey and its path contains "delete".
	 */
	private ContentObserver conversationRemovedObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			if (uri.getLastPathSegment().equals(uniqueKey) && uri.getPath().contains("delete")) {
				finish();
			}
		};
	};

	/************************************** HELPERS *****************************************/
	final void updateTitle() {
		// Mode 1 title prefers the session name, then the album name, then a fixed string; modes 2
		// and 3 clear slot 0 and set slot 1.
		switch (sessionMode) {
		case 1:
			// 群名优先于圈子
			if (!TextUtils.isEmpty(sessionName)) {
				customActionBar.setTitle(0, String.format(
						getString(R.string.dm_chatroom_title), sessionName));
			} else if (album != null) {
				customActionBar.setTitle(0, String.format(
						getString(R.string.dm_chatroom_title), album.name));
			} else {
				customActionBar
						.setTitle(0, R.string.session_title_tucao);
			}
			break;
		case 2:
			customActionBar.setTitle(0, "");
			if (!TextUtils.isEmpty(sessionName)) {
				customActionBar.setTitle(1, sessionName);
			}
			break;
		case 3:
			customActionBar.setTitle(0, "");
			// Group titles include the member count from ChatRoomManager, with or without the
			// session name.
			int num = ChatRoomManager.getInstance().getMemberCount(sessionID);
			if (TextUtils.isEmpty(sessionName)) {
				customActionBar.setTitle(1, getString(
						R.string.dm_chat_group_default_name, num));
			} else {
				customActionBar.setTitle(1, getString(
						R.string.dm_chat_group_name, sessionName, num));
			}
		}
	}

	/**
	 * Toggles the stored shield for sessionID and updates the button label to the action now
	 * available; show only controls the toast when shielding is added.
	 */
	private void setShieldMenuItem(boolean show) {
		if (AlbumShieldStore.isShielded(this, sessionID)) {
			AlbumShieldStore.removeShield(this, sessionID);
			((Button) menuPopupWindow.getContentView().findViewById(
					R.id.shield_message)).setText(R.string.shield_msg);
		} else {
			AlbumShieldStore.addShield(this, sessionID);
			((Button) menuPopupWindow.getContentView().findViewById(
					R.id.shield_message))
					.setText(R.string.cancel_shield_msg);
			if (show)
				toast(R.string.has_shield_msg);
		}
	}

	private void checkSessionModel() {
		sessionMode = getIntent().getIntExtra(SESSION_MODE,
				1);
	}

	// 切换 文件/消息
	private void switchMode(int mode) {
		// File mode applies sendFileEnabled to the button and hides the keyboard; chat mode shows
		// the input and requests the keyboard for it.
		if (mode == MODE_SEND_FILE) {
			mSendFileBtn.setVisibility(View.VISIBLE);
			mEditBody.setVisibility(View.GONE);
			mSendFileBtn.setEnabled(sendFileEnabled);
			mSwitchBtn
					.setBackgroundResource(R.drawable.zapya_send_tab_icon_chat_selector);
			hideSoftInput();
		} else {
			mSendFileBtn.setVisibility(View.GONE);
			mEditBody.setVisibility(View.VISIBLE);
			mSwitchBtn
					.setBackgroundResource(R.drawable.zapya_send_tab_icon_send_selector);
			showSoftInput();
		}
	}

	PopupWindow menuPopupWindow;

	private void initMenu() {
		// When GlobalState.isReady() returns true, file sending is disabled and no menu button is
		// added.
		if (GlobalState.isReady()) {
			sendFileEnabled = false;
			setHeaderText();
		} else {
			customActionBar.setRightButton(
					R.drawable.button_tu_title_selector, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (menuPopupWindow != null) {
								// The popup is placed 156 dp left of the bar's right edge and 14
								// dp above its bottom, rounding dp by adding 0.5: density 2 on a
								// 1080 px bar gives x = 1080 - 312 = 768.
								float dt = getResources().getDisplayMetrics().density;
								menuPopupWindow.showAtLocation(customActionBar,
										Gravity.NO_GRAVITY, customActionBar
												.getWidth()
												- (int) (156 * dt + 0.5F),
										MediaUtils
												.getStatusBarHeight(SessionActivity.this)
												+ customActionBar.getHeight()
												- (int) (14 * dt + 0.5F));
							}
						}
					});
			switch (sessionMode) {
			case 1:
				sendFileEnabled = true;
				mSendFileBtn.setEnabled(sendFileEnabled);
				setHeaderText();
				break;
			case 2:
				// Mode 2 enables file sending only when the relation result is "3"; the header tip
				// is set after any successful reply, and an error leaves both unchanged.
				RelationshipManager.getInstance().fetchRelation(sessionID,
						new ParsedRequest.ResponseListener<String>() {

							@Override
							public void onSuccess(String result,
									String response, boolean conditional) {
								if ("3".equals(result)) {
									sendFileEnabled = true;
									mSendFileBtn.setEnabled(sendFileEnabled);
								}
								setHeaderText();
							}

							@Override
							public void onError(String url,
									VolleyError error) {

							}
						});
				break;
			case 3:
				sendFileEnabled = true;
				mSendFileBtn.setEnabled(sendFileEnabled);
				setHeaderText();
				// A deleted group hides the whole bottom input area and clears the right-hand text
				// of the bar.
				if (GroupHistory.getInstance().isDeleted(sessionID)) {
					bottomView.setVisibility(View.GONE);
					customActionBar.setRightText("");
				}
			}
		}
	}

	private void initMenuPop() {
		// The popup is built once; a background drawable together with outside-touchable lets a
		// touch outside dismiss it.
		if (menuPopupWindow == null) {
			View menuView = View.inflate(this, R.layout.session_menu_layout,
					null);
			menuPopupWindow = new PopupWindow(menuView,
					getResources().getDimensionPixelSize(
							R.dimen.session_menu_width),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			menuPopupWindow.setOutsideTouchable(true);
			menuPopupWindow.setFocusable(true);
		}
		boolean cameNotify = getIntent().getBooleanExtra(
				SESSION_EXTRA_KEY_NOTIFY, false);
		Button goToAlbumBtn = (Button) menuPopupWindow.getContentView()
				.findViewById(R.id.go_to_album);
		goToAlbumBtn.setOnClickListener(this);

		Button shieldMessage = (Button) menuPopupWindow.getContentView()
				.findViewById(R.id.shield_message);
		shieldMessage.setOnClickListener(this);

		Button gotoSetting = (Button) menuPopupWindow.getContentView()
				.findViewById(R.id.go_to_setting);
		gotoSetting.setOnClickListener(this);
		Button reportButton = (Button) menuPopupWindow.getContentView()
				.findViewById(R.id.report);
		reportButton.setOnClickListener(this);

		// Album item only for mode 1 opened from a notification; shield and report only for mode
		// 1; settings only for modes 2 and 3.
		goToAlbumBtn
				.setVisibility((sessionMode == 1 && cameNotify) ? View.VISIBLE
						: View.GONE);
		shieldMessage
				.setVisibility(sessionMode == 1 ? View.VISIBLE
						: View.GONE);
		gotoSetting
				.setVisibility(sessionMode == 1 ? View.GONE
						: View.VISIBLE);

		reportButton
				.setVisibility(sessionMode == 1 ? View.VISIBLE
						: View.GONE);
		if (cameNotify) {
			NotificationHelper.getInstance().cancel(getNotifyId());
		}
	}

	/**
	 * Mode 1 with an all-digit sessionID and any unknown mode parse sessionID as an int. Other
	 * mode 1 ids and modes 2 and 3 share id 2003.
	 */
	private int getNotifyId() {
		int id;
		switch (sessionMode) {
		case 1:
			id = TextUtils.isDigitsOnly(sessionID) ? Integer.valueOf(sessionID) : 2003;
			break;
		case 3:
		case 2:
			id = 2003;
			break;
		default:
			id = Integer.valueOf(sessionID);
			break;
		}
		return id;
	}

	private int messageType;

	/**
	 * messageType becomes the "source" value in the loader query and in each new message, so mode
	 * 1 and the other modes read and write separate rows.
	 */
	private void initMessageType() {
		if (sessionMode == 1) {
			this.messageType = 1;
		} else {
			this.messageType = 2;
		}
	}

	private void sendTextMessage(String val) {
		DebugLog.debug("devtrace", "time offset is "
				+ DmMessage.SERVER_TIME_OFFSET);
		// Mode 2 logs a private message; modes 1 and 3 log a group post, with an album report when
		// the album is known.
		if (sessionMode == 2) {
			MobclickAgent.onEvent(this, "newPrivateMessage", "text");
		} else {
			if (album != null) {
				DataReportUtils.INSTANCE.reportIdentified(6, album.name, String.valueOf(album.id));
			}
			MobclickAgent.onEvent(this, "newTucao", "text");
		}

		DmMessage msg = DmMessage.newTextMessage(uniqueKey, messageType, val);
		proxy.dispatchMessage(msg);
	}

	private void showSoftInput() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.showSoftInput(mEdit, 0);
	}

	final void hideSoftInput() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
	}
}
