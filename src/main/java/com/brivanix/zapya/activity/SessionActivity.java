/*
 * Keeps a chat list in step with the message provider. init reads the uid, nick and viewMode
 * extras, decides whether files may be sent, binds the views and posts RELOAD. RELOAD runs one
 * MessageLoader at a time on the executor: it builds ChatListItem rows, marks incoming unread rows
 * as read and returns the list as UPDATE, which the main thread puts into SessionAdapter. Provider
 * changes, package broadcasts and a chat-preference result post further RELOADs. Text goes out
 * through XmppServiceProxy as a small JSON body, while a chosen file is first written to the
 * provider and then handed to SendFileThread.
 */
package com.brivanix.zapya.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.net.request.callback.DataCallback;
import com.brivanix.library.object.DmFeed;
import com.brivanix.library.object.DmMessage;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.object.ImMessage;
import com.brivanix.library.provider.contract.MessageContract;
import com.brivanix.library.upload.UploadService;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.user.UserManager;
import com.brivanix.library.xmpp.data.GroupHistory;
import com.brivanix.library.xmpp.service.XmppServiceProxy;
import com.brivanix.library.xmpp.util.JabberUtils;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseFragmentActivity;
import com.brivanix.zapya.activity.preference.DmChatPreferenceActivity;
import com.brivanix.zapya.adapter.SessionAdapter;
import com.brivanix.zapya.message.ChatFileMessage;
import com.brivanix.zapya.message.ChatRoomManager;
import com.brivanix.zapya.message.MessageManager2;
import com.brivanix.zapya.message.ParsedMessage;
import com.brivanix.zapya.object.ChatListItem;
import com.brivanix.zapya.object.MediaInfo;
import com.brivanix.zapya.polling.PollingManager;
import com.brivanix.zapya.ui.drag.DragController;
import com.brivanix.zapya.view.DmListDialog;
import com.brivanix.zapya.util.MediaUtils;
import com.google.volley.VolleyError;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen for one conversation, either one-to-one or a room. Messages for mUserId are loaded
 * from MessageContract on a background executor and handed back through mHandler. The bottom bar
 * switches between a send-file button and a text input.
 */
public class SessionActivity extends DmBaseFragmentActivity implements Handler.Callback, View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DataCallback<DmProfile> {
	private static final String TAG = SessionActivity.class.getSimpleName();
	/**
	 * Handler message codes: handleMessage takes RELOAD with a Boolean obj, and UPDATE with the
	 * loaded item list or null as obj.
	 */
	private static final int RELOAD = 801;
	private static final int MARKREAD = 802;
	private static final int UPDATE = 803;
	/**
	 * Oldest first, with _id breaking ties between rows of equal date, so the time headers built
	 * by MessageLoader follow the order the messages came in.
	 */
	private static final String QUERY_SORT = "date ASC, _id ASC";
	private static final int MODE_CHAT = 0;
	private static final int MODE_SEND_FILE = 1;
	private static final long MIN_TIME_DIS = 1000 * 60 * 5; // 5分钟内显示一次时间。
	private SessionAdapter mAdapter;
	XmppServiceProxy mServiceProxy;
	ListView mList;
	private View mBottomView;
	private EditText mEdit;
	private View mSendMsgBtn;
	private View mSwitchBtn;
	private View mEditBody;
	private View mSendFileBtn;
	private TextView mTitle;

	/**
	 * Guards the check-and-submit of mLoaderTask in handleMessage.
	 */
	private Object lock = new Object();

	private String mUserId;
	private String mNickName;

	/**
	 * The running or last submitted MessageLoader; a new one is submitted only once this one is
	 * done.
	 */
	private Future<?> mLoaderTask = null;
	private ExecutorService mExecutor = null;

	Handler mHandler;

	private String myNickName;

	private boolean mIsFirstLoad = true;

	/**
	 * Starts in file mode; switchMode keeps this in step with which bottom control is shown.
	 */
	private int curMode = MODE_SEND_FILE;
	/**
	 * Set in init: true for rooms, and for one-to-one chats only when the peer is a friend and
	 * reachable. It enables the send-file button and picks the list header tip.
	 */
	private boolean isCanSendFile = false;

	// 点击返回时关闭当前页面事件
	private View mBack;
	private TextView mRight;

	private boolean isRoomChat = false;
	/**
	 * From the viewMode extra; when set, bindView hides the bottom bar and the menu button.
	 */
	private boolean isViewMode = false;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Any package added, removed or replaced reloads the list a second later without
			// scrolling.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(RELOAD, Boolean.valueOf(false)), 1000);
		}

	};

	private View.OnTouchListener touchListener = new SessionTouchListener(this);

	private DragController mDragController;

	/**
	 * The drag controller of the fragments this screen hosts, made on first use.
	 */
	public DragController getDragController() {
		if (mDragController == null) {
			mDragController = new DragController(this);
		}
		return mDragController;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_layout);
		// Two threads, though handleMessage keeps at most one MessageLoader running at a time.
		mExecutor = Executors.newFixedThreadPool(2);
		// The callback is this activity, so RELOAD and UPDATE are handled in handleMessage on the
		// thread that runs onCreate.
		mHandler = new Handler(this);
		DmProfile profile = UserManager.getInstance().getProfile();
		if (profile != null) {
			// The own nick goes into outgoing text JSON as n and onto file messages as senderName;
			// it stays null when there is no profile.
			myNickName = profile.getNickName();
		}
		// Any change under MessageContract schedules a reload through myObserver.
		getContentResolver().registerContentObserver(MessageContract.CONTENT_URI, true, myObserver);

		mServiceProxy = XmppServiceProxy.getInstance();
		init(getIntent());
		// init finishes before binding the views when there is no uid.
		if (!isFinishing()) {
			switchMode(curMode);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addDataScheme("package");
		registerReceiver(mReceiver, filter);
		// Starts UploadService with the init action each time this screen is created.
		Intent i = new Intent(this, UploadService.class);
		i.putExtra("action", "init");
		startService(i);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent reuses this screen: init leaves the old session and rebinds everything for
		// the new uid.
		init(intent);
		super.onNewIntent(intent);
	}

	private void init(Intent intent) {
		// Leaves the session that was entered before; on the very first call mUserId is still null
		// here.
		MessageManager2.leaveSession(mUserId);
		mUserId = intent.getStringExtra("uid");
		if (TextUtils.isEmpty(mUserId)) {
			finish();
			return;
		}
		MessageManager2.enterSession(mUserId);
		if (intent.hasExtra("nick")) {
			mNickName = intent.getStringExtra("nick");
		} else {
			mNickName = null;
		}
		isViewMode = intent.getBooleanExtra("viewMode", false);
		// Ids for which JabberUtils.hasMinimumLength holds are treated as rooms, which sets the
		// file rule, the nick source and the title format below.
		isRoomChat = JabberUtils.hasMinimumLength(mUserId);

		if (isRoomChat) {
			isCanSendFile = true;
		} else {
			RelationManager m = RelationManager.getInstance();
			if (m.isFriend(mUserId)) {
				if (m.isReachable(mUserId)) {
					isCanSendFile = true;
				} else {
					isCanSendFile = false;
				}
			} else {
				isCanSendFile = false;
			}

		}
		// Without a nick, a room takes its name from GroupHistory right away, while a person's
		// profile is loaded and onSuccess sets the nick and title later.
		if (TextUtils.isEmpty(mNickName)) {
			if (isRoomChat) {
				mNickName = GroupHistory.getInstance().getGroupName(mUserId);
			} else {
				ProfileManager.getInstance().loadProfile(null, mUserId, this);
			}
		}
		// bindView makes a new adapter, so the RELOAD posted after it fills the fresh list.
		bindView();
		switchMode(MODE_SEND_FILE);

		mHandler.sendMessage(mHandler.obtainMessage(RELOAD, Boolean.valueOf(false)));
		PollingManager.getInstance().startPolling(2003);
	}

	private void bindView() {
		mBack = findViewById(R.id.back);
		mRight = (TextView) findViewById(R.id.done);
		mRight.setVisibility(View.VISIBLE);
		mRight.setBackgroundResource(R.drawable.zapya_common_title_menu_selector);
		mRight.setText("");
		mBack.setOnClickListener(this);
		mRight.setOnClickListener(this);
		mList = (ListView) findViewById(R.id.list);
		mSwitchBtn = findViewById(R.id.switch_btn);
		mSwitchBtn.setOnClickListener(this);
		mSendFileBtn = findViewById(R.id.send_file_btn);
		mSendFileBtn.setOnClickListener(this);
		mEdit = (EditText) findViewById(R.id.msg_input);
		mEdit.setOnClickListener(this);
		mSendMsgBtn = findViewById(R.id.send_msg_btn);
		mSendMsgBtn.setOnClickListener(this);
		mEditBody = findViewById(R.id.edit_body);
		mAdapter = new SessionAdapter(this);
		mList.setAdapter(mAdapter);
		mList.setOnItemLongClickListener(this);
		mList.setOnTouchListener(touchListener);
		mList.setOnItemClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mBottomView = findViewById(R.id.bottom);
		// A room that GroupHistory reports as deleted is read-only, like view mode: no bottom bar
		// and no preference button.
		if (isViewMode || (isRoomChat && GroupHistory.getInstance().isDeleted(mUserId))) {
			mBottomView.setVisibility(View.GONE);
			mRight.setVisibility(View.GONE);
		} else {
			mBottomView.setVisibility(View.VISIBLE);
			mRight.setVisibility(View.VISIBLE);
		}
		updateTitle();

	}

	private void switchMode(int mode) {
		// File mode hides the text box and the keyboard and enables the file button only if
		// isCanSendFile. Chat mode shows the box, focuses it, raises the keyboard and scrolls to
		// the last row.
		if (mode == MODE_SEND_FILE) {
			curMode = MODE_SEND_FILE;
			mSendFileBtn.setVisibility(View.VISIBLE);
			mEditBody.setVisibility(View.GONE);
			mSendFileBtn.setEnabled(isCanSendFile);
			mSwitchBtn.setBackgroundResource(R.drawable.zapya_send_tab_icon_chat_selector);
			hideSoftInput();
		} else {
			curMode = MODE_CHAT;
			mSendFileBtn.setVisibility(View.GONE);
			mEditBody.setVisibility(View.VISIBLE);
			mSwitchBtn.setBackgroundResource(R.drawable.zapya_send_tab_icon_send_selector);
			mEdit.requestFocus();
			showSoftInput();
			mList.setSelection(mAdapter.getCount());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			finish();
		} else if (v == mRight) {
			// Request 101 returns in onActivityResult, which may swap the uid and nick or close
			// this screen.
			Intent intent = new Intent(this, DmChatPreferenceActivity.class);
			intent.putExtra("userId", mUserId);
			intent.putExtra("userName", mNickName);
			startActivityForResult(intent, 101);
		} else if (v == mSendMsgBtn) {
			if (mServiceProxy != null) {
				String v_msg = mEdit.getText().toString();
				// Whitespace-only input shows the blank toast; a box of length 0 shows the empty
				// toast instead.
				if (TextUtils.isEmpty(v_msg.trim())) {
					int id = R.string.session_blank_message;
					if (v_msg.length() == 0) {
						id = R.string.session_empty_message;
					}
					Toast.makeText(getApplicationContext(), id, Toast.LENGTH_SHORT).show();
				} else {
					// The body is JSON with t set to 0, the text, and n only when the own nick is
					// known, e.g. {"t":0,"text":"hi","n":"me"}.
					JSONObject o;
					try {
						o = new JSONObject();
						o.put("t", 0);
						o.put("text", v_msg);
						if (myNickName != null)
							o.put("n", myNickName);
					} catch (JSONException e) {
						DebugLog.logError(TAG, "onCommandSend", e);
						return;
					}
					String content = o.toString();
					mServiceProxy.sendMessage(mUserId, mNickName, content);
					// Cleared only after the message goes to the proxy; if building the JSON
					// fails, the text stays in the box.
					mEdit.setText("");
				}
			}
		} else if (v == mSwitchBtn) {
			if (curMode == MODE_CHAT) {
				switchMode(MODE_SEND_FILE);
			} else {
				switchMode(MODE_CHAT);
			}

		} else if (v == mSendFileBtn) {
			// Request 100: onActivityResult passes the chosen file's extras to sendFile.
			Intent intent = new Intent(this, SelectFileActivity.class);
			intent.putExtra("isTrans", true);
			startActivityForResult(intent, 100);
		} else if (v == mEdit) {
			// Tapping the input box scrolls the list to its last row.
			mList.setSelection(mAdapter.getCount());
		}

	}

	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEdit, 0);
	}

	final void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
	}

	private ContentObserver myObserver = new ContentObserver(mHandler) {
		public void onChange(boolean selfChange) {
			// Merges bursts of changes: a RELOAD is queued 200 ms later only when none is already
			// pending.
			if (!mHandler.hasMessages(RELOAD)) {
				mHandler.sendMessageDelayed(mHandler.obtainMessage(RELOAD, Boolean.valueOf(true)), 200);
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (mExecutor != null && !mExecutor.isShutdown()) {
			// After shutdown and the null, a late RELOAD fails inside the try in handleMessage and
			// is dropped.
			mExecutor.shutdown();
			mExecutor = null;
		}
		// Undoes what onCreate and init set up: the package receiver, the provider observer and
		// the entered session.
		unregisterReceiver(mReceiver);
		getContentResolver().unregisterContentObserver(myObserver);
		MessageManager2.leaveSession(mUserId);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				// size and albumId default to 0 when the picker leaves them out.
				sendFile(data.getStringExtra("path"), data.getStringExtra("title"), data.getStringExtra("category"),
						data.getLongExtra("size", 0), data.getLongExtra("albumId", 0));
			}
		} else if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				// With data, the uid and name returned by the preference screen replace the
				// current ones; without data, only the group name is read again.
				if (data != null) {
					mUserId = data.getStringExtra("userId");
					mNickName = data.getStringExtra("userName");
				} else {
					mNickName = GroupHistory.getInstance().getGroupName(mUserId);
				}
				updateTitle();
				mHandler.sendMessageDelayed(mHandler.obtainMessage(RELOAD, Boolean.valueOf(false)), 500);
			} else if (resultCode == 1) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the executor and builds the whole item list from scratch each time. It reads mUserId
	 * when it runs, so a switch of conversation is picked up by the next load.
	 */
	private final class MessageLoader implements Runnable {
		long lastMessageTime = -1;
		LinkedList<ChatListItem> items = new LinkedList<ChatListItem>();

		public MessageLoader() {
		}

		@Override
		public final void run() {
			StringBuffer buff = new StringBuffer();
			buff.append("fromUser").append("=?");

			String where = buff.toString();
			String[] whereArgs = new String[] { String.valueOf(mUserId) };
			ContentResolver resolver = GlobalState.getContext().getContentResolver();

			Cursor cursor = resolver.query(MessageContract.CONTENT_URI, null, where, whereArgs, QUERY_SORT);
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						DmMessage message = DmMessage.fromCursor(cursor);
						// Type -1 rows with no content are dropped before parsing; rows whose
						// parse is null or not valid are dropped below.
						if (message.type == -1 && TextUtils.isEmpty(message.content)) {
							continue;
						}
						ImMessage imMessage = ImMessage.parse(message.content);
						ParsedMessage parsedMessage = MessageManager2.parseMessage(GlobalState.getContext(), imMessage,
								message.fromUser);
						if (parsedMessage != null && parsedMessage.isValid()) {
							message.payload = parsedMessage.content;
							// The gap is measured from the previous kept message: messages at 0,
							// 200000 and 600000 ms get headers before the first and third only,
							// since 200000 is at most 300000 and 400000 is more.
							if (lastMessageTime == -1 || message.date - lastMessageTime > MIN_TIME_DIS) {
								items.add(new ChatListItem(4, new Date(message.date)));
							}
							// list item view type from message type and direction
							int what = -1;
							// Type 0 gives view type 3 for direction 0, else 2; type 104 gives 6
							// or 5; type -1 gives 1; any other type keeps -1.
							if (message.type == 0) {
								if (message.direction == 0)
									what = 3;
								else
									what = 2;
							} else if (message.type == 104) {
								if (message.direction == 0)
									what = 6;
								else
									what = 5;
							} else if (message.type == -1) {
								what = 1;
							}
							// Updated only for kept rows, so dropped rows never reset the
							// five-minute gap.
							lastMessageTime = message.date;
							items.add(new ChatListItem(what, message));
						}
					}
				} catch (Exception e) {
					// A failed read still posts an UPDATE with null, which handleMessage skips;
					// the rows read so far are still posted after the read-marking below.
					mHandler.sendMessage(mHandler.obtainMessage(UPDATE, 0, 0, null));
				} finally {
					cursor.close();
				}
			}
			// Sets this user's incoming rows with status 0 and dir 0 to status 1 once they have
			// been loaded.
			ContentValues values = new ContentValues();
			values.put("status", 1);
			buff = new StringBuffer();
			buff.append("status").append("=").append(0).append(" AND ").append("dir")
					.append("=").append(0).append(" AND ").append("fromUser").append("=?");
			resolver.update(MessageContract.CONTENT_URI, values, buff.toString(), whereArgs);
			// The list goes to the main thread through mHandler; this thread does not touch it
			// afterwards.
			mHandler.sendMessage(mHandler.obtainMessage(UPDATE, 0, 0, items));
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean succ = true;
		switch (msg.what) {

		case RELOAD: {
			synchronized (lock) {
				// The scroll flag is only passed on to a re-posted RELOAD; MessageLoader does not
				// read it.
				Boolean scroll = (Boolean) msg.obj;
				// One loader at a time: a RELOAD that arrives while one runs is retried 500 ms
				// later, unless another RELOAD is already queued.
				if (mLoaderTask == null || mLoaderTask.isDone()) {
					try {
						mLoaderTask = mExecutor.submit(new MessageLoader());
						mIsFirstLoad = false;
					} catch (Exception e) {
						// we really dont care
					}

				} else if (!mHandler.hasMessages(RELOAD)) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(RELOAD, scroll), 500);
				}
				// This break sits inside the case block, so it leaves the switch and does not fall
				// into UPDATE.
				break;
			}

		}

		case UPDATE:
			if (msg.obj != null) {
				List<ChatListItem> data = (List<ChatListItem>) msg.obj;
				// A tip row of view type 1 goes first on every update; its text depends on
				// isCanSendFile.
				int tip = isCanSendFile ? R.string.session_list_header_tips2 : R.string.session_list_header_tips1;
				String tips = this.getResources().getString(tip);
				data.add(0, new ChatListItem(1, tips));
				// The count before setData includes the previous tip row, so the list scrolls to
				// its end only when it grows, e.g. 6 rows after 5, and not on a refresh of equal
				// size.
				int c = mAdapter.getCount();
				mAdapter.setData(data);
				if (data.size() > c) {
					mList.setSelection(mAdapter.getCount());
					ChatListItem last = data.get(data.size() - 1);
					boolean updateTitle = (last.type == 3 || last.type == 2);
					if (updateTitle) {
						DmMessage m = (DmMessage) last.data;
						if (m.type == -1 && isRoomChat) {
							mNickName = GroupHistory.getInstance().getGroupName(mUserId);
							updateTitle();
						}
					}
				}
			}
			break;
		default:
			succ = false;
		}
		return succ;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
		final ChatListItem item = (ChatListItem) mAdapter.getItem(position);
		boolean success = false;
		// Only message rows of view types 3, 2, 6 and 5 get a menu; other rows return false.
		if (item.type == 3 || item.type == 2 || item.type == 6 || item.type == 5) {
			DmListDialog dialog = new DmListDialog(this);
			dialog.setTitle(getString(R.string.exit_title));
			final List<String> actions = new ArrayList<String>();
			DmMessage message = (DmMessage) item.data;
			// Retry is offered only for a type 0 message with status 0 that is not being sent.
			if (!message.isSending() && message.status == 0 && message.type == 0) {
				dialog.addString(getString(R.string.dm_menu_retry));
				actions.add("retry");
			}
			// Status 0 shows a cancel label and any other status a delete-record label; both map
			// to deleteMessage.
			if (message.status != 0) {
				dialog.addString(getString(R.string.private_transfer_delete_record));
			} else {
				dialog.addString(getString(R.string.private_transfer_cancel));
			}
			// actions is filled in the same order as the dialog rows, so the clicked position
			// picks the matching action; delete is always last.
			actions.add("delete");
			dialog.setListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface d, int position) {
					String action = actions.get(position);
					if ("retry".equals(action)) {
						mServiceProxy.resendMessage((DmMessage) item.data);
					} else if ("delete".equals(action)) {
						mServiceProxy.deleteMessage((DmMessage) item.data);
					}
				}
			});
			dialog.show();
			success = true;
		}
		return success;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		ChatListItem item = (ChatListItem) mAdapter.getItem(position);
		// View type 5 rows carry a ChatFileMessage payload; only web videos whose link MediaUtils
		// can parse open the video page.
		if (item.type == 5) {
			DmMessage dmMessage = (DmMessage) item.data;
			ChatFileMessage message = (ChatFileMessage) dmMessage.payload;
			if (message.isWebVideo()) {
				MediaInfo info = MediaUtils.parseMediaInfo(message.link);
				if (info != null) {
					Intent intent = new Intent(this, VideoWebViewActivity.class);
					intent.putExtra("id", String.valueOf(info.id));
					intent.putExtra("url", message.url);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onSuccess(DmProfile t, String url, boolean isCache) {
		// Nick.
		mNickName = t.getNickName();
		updateTitle();
	}

	/**
	 * On failure the nick stays unset, so the title keeps showing the user id.
	 */
	@Override
	public void onError(String url, VolleyError error) {
	}

	/**
	 * Rooms show the name with the member count from ChatRoomManager, or a default name with the
	 * count when no name is known. A one-to-one chat falls back to the user id only when the nick
	 * is null, not when it is empty.
	 */
	private void updateTitle() {
		if (isRoomChat) {
			int userCount = ChatRoomManager.getInstance().getMemberCount(mUserId);
			if (TextUtils.isEmpty(mNickName)) {
				mTitle.setText(getString(R.string.dm_chat_group_default_name, userCount));
			} else {
				mTitle.setText(getString(R.string.dm_chat_group_name, mNickName, userCount));
			}
		} else {
			mTitle.setText(mNickName == null ? mUserId : mNickName);
		}

	}

	/**
	 * The message row is written to the provider first with the current time, and its Uri goes to
	 * SendFileThread together with the file details.
	 */
	private void sendFile(final String path, final String title, final String category, final long size, final long albumId) {
		final ChatFileMessage chatFile = new ChatFileMessage();
		chatFile.title = title;
		chatFile.fileSize = size;
		chatFile.feedType = DmFeed.parseFeedType(category);
		// The ChatFileMessage text becomes the body of an ImMessage marked as not plain text and
		// signed with the own nick.
		String body = chatFile.toString();
		final ImMessage imMessage = new ImMessage(body);
		imMessage.senderName = myNickName;
		imMessage.isPlainText = false;
		Uri uri = JabberUtils.insertMessage(getContentResolver(), mUserId, imMessage.toString(), System.currentTimeMillis(),
				mUserId, mNickName);
		new SendFileThread(this, chatFile, category, path, albumId, imMessage, uri).start();
	}
}
