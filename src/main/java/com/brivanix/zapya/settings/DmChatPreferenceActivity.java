/*
 * Settings screen for one chat session, either a one-to-one chat or a group, driven by the id,
 * name and unique key passed in the intent. initData works out whether the session is a group and
 * whether the current user owns it, and fills the member list. initPreference then shows only the
 * rows that fit that case. A grid adapter draws the members, fetches missing profiles into a
 * shared cache, and adds add and remove cells. Friend picking and renaming return through
 * onActivityResult. Any change sets isChanged, which decides the result code sent back on exit.
 */
package com.brivanix.zapya.settings;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.ProfileApi;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.net.request.ParsedRequest.ResponseListener;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.library.xmpp.util.JabberUtils;
import com.brivanix.library.xmpp.data.GroupHistory;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.FriendsListActivity;
import com.brivanix.zapya.activity.ReportGroupActivity;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.base.DmBaseActivity;
import com.brivanix.zapya.component.CommonDialog;
import com.brivanix.zapya.message.ChatRoomManager;
import com.brivanix.zapya.preference.EditorActivity;
import com.brivanix.zapya.view.DmProgressDialog;
import com.google.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DmChatPreferenceActivity extends DmBaseActivity implements View.OnClickListener {

	public static final String EXTRA_USERNAME = "userName";
	public static final String EXTRA_USERID = "userId";
	public static final String EXTRA_UNIQUE_KEY = "uniqueKey";

	private CheckBox notifyCheckBox;

	private TextView groupNameTextView;

	private RelativeLayout notifyItem;

	private RelativeLayout groupItem;

	private RelativeLayout clearItem;

	private TextView reportItem;

	private TextView mExitView;

	/**
	 * Member ids in grid order; for a one-to-one chat it holds only the peer id.
	 */
	private ArrayList<String> roomMember = new ArrayList<String>();

	/**
	 * Profiles keyed by user id, filled by the adapter's fetch responses and read when cells are
	 * drawn or a member is kicked.
	 */
	private Map<String, DmProfile> profileCache;

	String userId;

	String userName;

	private String uniqueKey;

	private boolean isGroup;

	/**
	 * True when the session id starts with the current user's id; this gates renaming, the remove
	 * cell and dissolving.
	 */
	private boolean isOwer;

	private boolean notify;

	GridView mGridView;

	MyGridViewAdapter mAdapter;

	/**
	 * In edit mode the grid drops its add and remove cells and shows a tag on each member; tapping
	 * a member then kicks them. The remove cell toggles it, and a touch on the grid clears it.
	 */
	boolean isEditMode = false;

	ChatRoomManager chatRoomManager;

	GroupHistory groupManager;

	DmProgressDialog progressDialog;

	/**
	 * Set by any rename, invite, room creation or kick, so the caller gets RESULT_OK on exit.
	 */
	private boolean isChanged = false;

	@Override
	protected int setLayoutId() {
		return R.layout.chat_preference_layout;
	}
	
	@Override
	protected boolean initView() {
		groupItem = (RelativeLayout)findViewById(R.id.group_name);
		notifyItem = (RelativeLayout)findViewById(R.id.new_msg_notification);
		clearItem = (RelativeLayout)findViewById(R.id.clear_history);
		reportItem = (TextView)findViewById(R.id.report);
		groupNameTextView = (TextView)findViewById(R.id.summary);
		notifyCheckBox = (CheckBox)findViewById(R.id.checkbox);
		
		groupItem.setOnClickListener(this);
		notifyItem.setOnClickListener(this);
		clearItem.setOnClickListener(this);
		reportItem.setOnClickListener(this);
		
		mExitView=(TextView)findViewById(R.id.exit);
		mExitView.setOnClickListener(this);
		
		mGridView = (GridView)findViewById(R.id.grid);
		// Touching the grid leaves edit mode.
		mGridView.setOnTouchListener(new GridTouchListener(this));
		return true;
	}
	
	@Override
	protected void initActionBar() {
		super.initActionBar();
		customActionBar.setLeft(R.drawable.custom_action_bar_back_selector, this);
	}
	
	@Override
	protected void initData() {
		Intent intent = getIntent();
		chatRoomManager = ChatRoomManager.getInstance();
		groupManager = GroupHistory.getInstance();
		userId = intent.getStringExtra(EXTRA_USERID);
		userName = intent.getStringExtra(EXTRA_USERNAME);
		uniqueKey = intent.getStringExtra(EXTRA_UNIQUE_KEY);
		// The member list must be filled before the adapter is created and attached below.
		// profileCache is also created before setAdapter, because getView reads it.
		initData(true);
		profileCache = new HashMap<String, DmProfile>();
		mAdapter = new MyGridViewAdapter(this);
		mGridView.setAdapter(mAdapter);
		
		setTitle();
		initPreference();
	}
	
	/**
	 * Also called with doQuery false, which rebuilds the members without starting the background
	 * task.
	 */
	final void initData(boolean doQuery) {
		isGroup = JabberUtils.hasMinimumLength(userId);
		roomMember.clear();
		if (!isGroup) {
			roomMember.add(userId);
		} else {
			String nick = AccountManager.getUserId();
			// Replaces the just-cleared list with the manager's member list, then appends the
			// current user if that list lacks them.
			roomMember = chatRoomManager.getMemberIds(userId);
			userName = groupManager.getGroupName(userId);
			if (!roomMember.contains(nick)) {
				roomMember.add(nick);
			}
			if (doQuery) {
				new QuitChatRoomTask(this).execute(userId);
			}
		}
		isOwer = JabberUtils.startsWithSafe(userId, AccountManager.getUserId());
	}
	
	/**
	 * Runs again after a rename, so every row it touches is set to its state afresh.
	 */
	final void initPreference() {
		// The per-session notify flag defaults to true when it was never stored.
		notify = PrefsManager.getInstance().getBoolean("dm_room_notify_" + userId, true);
		if (isGroup && isOwer) {
			groupItem.setVisibility(View.VISIBLE);
			notifyItem.setVisibility(View.VISIBLE);
			notifyCheckBox.setChecked(notify);
			if (groupManager.isDm(userId)) {
				groupNameTextView.setText(R.string.dm_chat_group_no_name);
			} else {
				groupNameTextView.setText(userName);
			}
		} else if (JabberUtils.hasMinimumLength(userId)) {
			notifyItem.setVisibility(View.VISIBLE);
			notifyCheckBox.setChecked(notify);
		}
		clearItem.setVisibility(View.VISIBLE);
		if (isGroup) {
			reportItem.setVisibility(View.VISIBLE);
		} else {
			// With no report row below, the clear row's divider is hidden.
			View divider = clearItem.findViewById(R.id.divider);
			divider.setVisibility(View.GONE);
		}
		if (isGroup) {
			mExitView.setVisibility(View.VISIBLE);
			if (isOwer) {
				mExitView.setText(R.string.dm_chat_group_dissolve);
			} else {
				mExitView.setText(R.string.dm_chat_group_exit);
			}
		} else {
			mExitView.setVisibility(View.GONE);
		}
	}

	/**
	 * The title goes through customActionBar, and only when the platform action bar exists.
	 */
	final void setTitle() {
		ActionBar ab = getActionBar();
		if (ab != null) {
			customActionBar.setTitle(0, R.string.dm_chat_setting_title);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 comes from the friend picker opened by the grid's add cell; "users" maps
		// chosen ids to names.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> list = (HashMap<String, String>) data
						.getSerializableExtra("users");
				// For a one-to-one chat, the peer is added to the chosen users and a new room
				// named from all their names is created. In a group, the chosen users are invited
				// instead.
				if (!isGroup) {
					list.put(userId, userName);
					chatRoomManager.setListener(new GroupCreateCallback(this));
					String roomName = ChatRoomManager.buildRoomName(list.values());
					chatRoomManager.createRoom(this, roomName, list);
				} else {
					chatRoomManager.setListener(new GroupNameCallback(this));
					chatRoomManager.inviteMembers(this, userId, list);
				}
				isChanged = true;
			}
		} else if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				String conf = data.getDataString();
				if (!TextUtils.isEmpty(conf)) {
					// The name is taken, and the rows redrawn, only when isXmppMember accepts it;
					// otherwise a failure toast is shown.
					if (chatRoomManager.isXmppMember(userId, conf)) {
						userName = conf;
						initPreference();
						isChanged = true;
					} else {
						toast(R.string.change_subject_fail);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Dismisses any dialog still showing first, so two wait dialogs never stack.
	 */
	private void showWaitDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new DmProgressDialog(this);
		progressDialog.setMessage(R.string.common_please_wait);
		progressDialog.show();
	}
	
	/**
	 * Nulling the field makes a second call do nothing.
	 */
	private void dismissWaitDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	protected void onBackButtonClick() {
		Intent data = new Intent();
		data.putExtra(EXTRA_USERID, userId);
		data.putExtra(EXTRA_USERNAME, userName);
		// Both the new id and the name are returned whether or not anything changed.
		setResult(isChanged ? RESULT_OK : RESULT_CANCELED, data);
	}

	@Override
    public void onBackPressed() {
		// onBackButtonClick must run before finish, or the result would not be set.
		onBackButtonClick();
        finish();
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_actionbar_left:
			onBackButtonClick();
			finish();
			break;
			
		case R.id.group_name:
			// Only the owner can rename. For a group that isDm reports true, no default is passed,
			// so the editor starts empty.
			if (isOwer) {
				Intent e = new Intent(this, EditorActivity.class);
				e.putExtra("canEmpty", true);
				e.putExtra("title", getString(R.string.dm_chat_modify_name_title));
				if (!groupManager.isDm(userId)) {
					e.putExtra("default", userName);
				}
				startActivityForResult(e, 101);
			}
			break;

		case R.id.new_msg_notification:
			// The toggle is saved at once under the same key that initPreference reads.
			notify = !notify;
			PrefsManager.getInstance().setBoolean("dm_room_notify_" + userId, notify);
			notifyCheckBox.setChecked(notify);
			break;
		case R.id.clear_history:
			CommonDialog.showMessage(this, 2, getResources().getString(R.string.private_transfer_delete_record),
					new ClearHistoryConfirmListener(this));
			break;
		case R.id.report:
			Intent intent = new Intent(this, ReportGroupActivity.class);
			intent.putExtra("sessionId", userId);
			intent.putExtra("session_mode", 3);
			startActivity(intent);
			break;
			
		case R.id.exit:
			// The owner is offered dissolving, anyone else leaving; each choice gets its own
			// confirm listener.
			if (isOwer) {
				CommonDialog.showMessage(this, 2, getResources().getString(R.string.dm_chat_group_dismiss_tips),
						new LeaveGroupConfirmListener(this));
			} else {
				CommonDialog.showMessage(this, 2, getResources().getString(R.string.dm_chat_group_exit_tips),
						new ExitGroupConfirmListener(this));
			}
			break;
			
		default:
			break;
		}

	}

	/**
	 * Cell layout: member cells come first, then, for a group owner outside edit mode, an add cell
	 * and a remove cell. Any other case has a single add cell. For example, an owner with 3
	 * members gets 5 cells, where 3 is add and 4 is remove.
	 */
	class MyGridViewAdapter extends BaseAdapter
			implements View.OnClickListener, ResponseListener<DmProfile> {

		private Context context;
		final DmChatPreferenceActivity activity = DmChatPreferenceActivity.this;

		private static final int NORMAL = 0;
		private static final int ADD = 1;
		private static final int REMOVE = 2;

		public MyGridViewAdapter(Context context) {
			this.context = context;
		}

		// Group owners get add and remove cells after the members (hidden in edit mode); others only an add cell.
		@Override
		public int getCount() {
			if (isGroup && isOwer) {
				if (isEditMode) {
					return roomMember.size();
				}
				return roomMember.size() + 2;
			}
			return roomMember.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Add and remove cells have no item and yield null.
			if (roomMember != null && position < roomMember.size()) {
				return roomMember.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// Special cells are found by counting back from the end. With 4 members and a
			// non-owner, count is 5 and position 4 is ADD.
			int count = getCount();
			int type = NORMAL;
			if (isGroup && isOwer) {
				if (!isEditMode) {
					if (position == count - 1) {
						return REMOVE;
					}
					if (position == count - 2) {
						return ADD;
					}
					return NORMAL;
				} else {
					return NORMAL;
				}
			} else if (position == count - 1) {
				return ADD;
			}
			return type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Click listeners are attached once, when a view is inflated. The position is written
			// to the tags on every bind, so a recycled view reports its current position.
			if (view == null) {
				view = View.inflate(DmChatPreferenceActivity.this, R.layout.room_member_item, null);
				ViewHolder holder = new ViewHolder();
				holder.avatar = (ImageView)view.findViewById(R.id.image);
				holder.nameText = (TextView)view.findViewById(R.id.text);
				holder.tagView = (ImageView)view.findViewById(R.id.tag);
				holder.avatar.setOnClickListener(this);
				holder.tagView.setOnClickListener(this);
				view.setTag(holder);
			}
			ViewHolder holder = (ViewHolder)view.getTag();
			
			switch (getItemViewType(position)) {
			case ADD:
				holder.nameText.setVisibility(View.GONE);
				holder.avatar.setImageResource(R.drawable.group_add_selector);
				holder.tagView.setVisibility(View.GONE);
				break;
			case REMOVE:
				holder.nameText.setVisibility(View.GONE);
				holder.avatar.setImageResource(R.drawable.group_remove_selector);
				holder.tagView.setVisibility(View.GONE);
				break;
			case NORMAL:
				DmProfile profile = profileCache.get(roomMember.get(position));
				if (profile != null) {
					holder.nameText.setVisibility(View.VISIBLE);
					holder.nameText.setText(profile.getDisplayName());
					ImageLoader.getInstance().displayImage(profile.getAvatar(), holder.avatar, DmApplication.instance.profileOptions);
				} else {
					holder.nameText.setVisibility(View.VISIBLE);
					String loadText = getResources().getString(R.string.loading_data);
					holder.nameText.setText(loadText);
					ImageLoader.getInstance().displayImage(null, holder.avatar, DmApplication.instance.profileOptions);
					// Each bind of a member without a cached profile requests it. Until a response
					// arrives, the cell shows the loading text and an empty avatar.
					ProfileApi.getInstance().fetchProfile(null, roomMember.get(position), this);
				}
				if (isEditMode) {
					holder.tagView.setVisibility(View.VISIBLE);
				} else {
					holder.tagView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			holder.tagView.setTag(position);
			holder.avatar.setTag(position);
			return view;
		}

		@Override
		public void onSuccess(DmProfile response, String identity, boolean isImmediate) {
			// The key is parsed from the response identity so that it matches the ids in
			// roomMember.
			profileCache.put(AccountManager.parseUserId(identity), response);
			notifyDataSetChanged();
		}

		@Override
		public void onError(String identity, VolleyError error) {
			
		}

		@Override
		public void onClick(View v) {
			// Both the avatar and the tag share this handler; the tag holds the position stored in
			// getView.
			int position = (Integer)v.getTag();
			int type = getItemViewType(position);
			switch (v.getId()) {
			case R.id.image:
			case R.id.tag:
				if (type == ADD) {
					Intent i = new Intent(context, FriendsListActivity.class);
					i.putExtra("multiple", true);
					// The current members go to the picker as its checklist, and the choice comes
					// back as request 100.
					i.putStringArrayListExtra("checklist", roomMember);
					startActivityForResult(i, 100);
				} else if (type == REMOVE) {
					isEditMode = !isEditMode;
					notifyDataSetChanged();
				} else {
					if (isEditMode) {
						// Guards against a position past the member list, which is not a member
						// cell.
						if (position >= roomMember.size()) {
							return;
						}
						String user = roomMember.get(position);
						// The current user cannot kick themselves.
						if (AccountManager.isCurrentUser(user)) {
							toast(R.string.dm_chat_group_kick_me_fail);
							return;
						}
						DmProfile profile = profileCache.get(user);
						// With no cached profile, the kick is sent with an empty display name.
						String name = profile != null ? profile.getDisplayName() : "";
						chatRoomManager.setListener(new GridAdapterRefreshCallback(this));
						chatRoomManager.kickMember(DmChatPreferenceActivity.this,
								userId, user, name);
						isChanged = true;
					}
				}
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * Holds a cell's child views so that rebinding skips findViewById.
	 */
	protected static class ViewHolder {
		public ImageView avatar;
		public TextView nameText;
		public ImageView tagView;
	}

	/**
	 * Deletes the session's messages on a worker thread behind a wait dialog. The Boolean passed
	 * to execute is returned unchanged as the result.
	 */
	class ClearHistoryTask extends AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			showWaitDialog();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			return deleteSessionMessages(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onDeleteFinished(result);
		}

		protected Boolean deleteSessionMessages(Boolean... params) {
			// Deletes every row under the session URI built from uniqueKey.
			getContentResolver().delete(MessageUtil.getSessionUri(uniqueKey), null, null);
			return params[0];
		}

		// A true result closes the settings screen after the history is cleared.
		protected void onDeleteFinished(Boolean result) {
			dismissWaitDialog();
			if (result) {
				finish();
			}
			super.onPostExecute(result);
		}
	}
	
}
