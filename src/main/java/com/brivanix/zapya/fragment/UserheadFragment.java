/*
 * Shows a row of user head views with quit, quick-connect and connect buttons for a group-transfer
 * session, and drives a per-user connection state machine. When the connection service reports a
 * started or joined group, each member gets a head stored in userMap by IMEI; otherwise the target
 * user and any sub-users get default heads stored in defaultHeads by bssid plus userId. Every head
 * is also registered with the activity's DragController as both drag item and drop target, so it
 * must be unregistered when removed. Machine and service callbacks may arrive off the UI thread
 * and are posted back to it before views are touched.
 */
package com.brivanix.zapya.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.common.util.IpUtils;
import com.brivanix.library.connection.service.client.ConnectionServiceListener;
import com.brivanix.library.connection.service.client.DmConnectionServiceProxy;
import com.brivanix.library.user.DmUserHandle;
import com.brivanix.library.user.DmUserProfile;
import com.brivanix.library.user.DmWlanUser;
import com.brivanix.library.user.UserHandleManager;
import com.brivanix.library.user.UserInfo;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.CreateConnActivity;
import com.brivanix.zapya.activity.SessionActivity;
import com.brivanix.zapya.activity.ShowOtherProfileActivity;
import com.brivanix.zapya.activity.connection.ConnectionProgressDialogActivity;
import com.brivanix.zapya.connection.ConnectFsm;
import com.brivanix.zapya.connection.ConnectFsmManager;
import com.brivanix.zapya.ui.drag.DmUserHead;
import com.brivanix.zapya.ui.drag.DragController;
import com.brivanix.zapya.ui.drag.DragItem;
import com.brivanix.zapya.friend.official.AvatarResolver;
import com.brivanix.zapya.util.BitmapUtil;
import com.brivanix.zapya.util.EventLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 显示群组用户头像及连接按钮的fragment.
 */
public class UserheadFragment extends Fragment implements View.OnClickListener, ConnectFsm.ConnectionFsmListener {
	static final String TAG = UserheadFragment.class.getSimpleName();

	/**
	 * Values kept in linkStatus; this class itself assigns only the disconnected, connected and
	 * disconnecting values, the others come in through setUserInfo and are only compared in
	 * stopCurrentGroup.
	 */
	public static final int LINK_STATUS_DISCONNECTED = 0;
	public static final int LINK_STATUS_PREPARE = 1;
	public static final int LINK_STATUS_SCAN_COMPLETE = 2;
	public static final int LINK_STSTUS_DISCONNECTING = 3;
	public static final int LINK_STATUS_CREATING = 4;
	public static final int LINK_STATUS_CONNECTING = 5;
	public static final int LINK_STATUS_WAITING = 6;
	public static final int LINK_STATUS_LOGINING = 7;
	public static final int LINK_STATUS_CONNECTED = 8;
	/**
	 * Stays null unless the attached activity implements HeadClickListener.
	 */
	private HeadClickListener mHeadClickListener = null;
	/**
	 * Created in onActivityCreated and used only to delay re-enabling the quick-connect button
	 * after a click.
	 */
	private Handler mHandler;
	/**
	 * Connection state machine for connectUser, obtained from ConnectFsmManager; this fragment is
	 * its listener until it is stopped in setUserInfo or onDestroy.
	 */
	ConnectFsm fsm;

	private static final boolean LOG_ENABLED = false;

	/**
	 * Snapshot of the manager's user list, loaded only when the service binds.
	 */
	private List users;

	private UserHandleManager mUserHandleManager;
	/**
	 * Live group members keyed by IMEI; an entry with an empty key is not counted toward the
	 * four-member limit in updateUserHeadImages.
	 */
	private Map userMap = new HashMap();

	/**
	 * Registered with the service proxy in onActivityCreated and removed in onDestroyView.
	 */
	private ConnectionServiceListener connectionServiceCallback = new UserheadServiceCallback(this);

	public static final String INTENT_EXTRA_USERINFO = "userInfo";
	DmConnectionServiceProxy connectionServiceProxy;
	UserInfo connectUser;
	ImageView mQuitView;
	View mConnectBtn;
	TextView mQuickConnectBtn;
	LinearLayout mUserLayout;
	/**
	 * Default heads keyed by bssid concatenated with userId, kept across addDefaultUsers calls so
	 * an existing head is reused instead of rebuilt.
	 */
	Map defaultHeads = new HashMap();
	DragController mDragController;
	/**
	 * Set from fragment arguments; when either flag is true, resetButtons shows the connect button
	 * and hides quick connect and the user bar.
	 */
	boolean fromInteract = false;
	boolean fromOffline = false;
	Context mContext;
	int linkStatus = LINK_STATUS_DISCONNECTED;

	private long lastBackPressed = 0;

	/**
	 * Delay in milliseconds before QuickConnectResetRunnable runs after a quick-connect click.
	 */
	private static final int ANIM_DURATION = 250;

	/**
	 * Screen width minus the quit and quick-connect widths, computed in onViewCreated;
	 * updateUserLayout divides it by the user count to size heads.
	 */
	int usersContainerWidth;

	/**
	 * Swaps in the state machine for the new user; the old one is detached and stopped first so it
	 * cannot call back into this fragment. connectUser must be non-null and the fragment attached,
	 * because both are dereferenced here.
	 */
	public void setUserInfo(int linkStatus, UserInfo connectUser) {
		this.linkStatus = linkStatus;
		this.connectUser = connectUser;
		if (fsm != null) {
			fsm.removeListener(this);
			fsm.stop();
			fsm = null;
		}
		fsm = ConnectFsmManager.getInstance().getFsm(this.connectUser.userId,
				this.connectUser.nickName);
		fsm.start();
		fsm.addListener(this);
		// View changes (buttons and default heads) are posted to the UI thread because this may be
		// called from another thread.
		getActivity().runOnUiThread(new UserInfoUpdatedRunnable(this));
		// Queued after the button update so default heads are rebuilt for the new connectUser;
		// runOnUiThread runs at once when already on the UI thread, otherwise posts in order.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addDefaultUsers();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = getActivity().getApplicationContext();

		Bundle args = getArguments();
		if (args != null) {
			connectUser = args.getParcelable(INTENT_EXTRA_USERINFO);
			fromInteract = args.getBoolean("fromInteract");
			fromOffline = args.getBoolean("fromOffline");
			if (connectUser != null) {
				fsm = ConnectFsmManager.getInstance().getFsm(connectUser.userId,
						connectUser.nickName);
				fsm.start();
				fsm.addListener(this);
			}
		}
	}

	boolean destroyed;

	@Override
	public void onDestroy() {
		super.onDestroy();

		destroyed = true;
		if (defaultHeads.size() > 0) {
			for (Object head : defaultHeads.values()) {
				mDragController.removeDragItem((DragItem) head);
				mDragController
						.removeDropTarget((DragController.DropTarget) head);
			}
			defaultHeads.clear();
		}
		if (fsm != null) {
			fsm.removeListener(this);
			fsm.stop();
			fsm = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.userhead_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDragController = ((SessionActivity) getActivity())
				.getDragController();
		if (mDragController != null) {
			mQuitView = (ImageView) view.findViewById(R.id.quit_btn);
			mQuitView.setOnClickListener(this);
			mQuickConnectBtn = (TextView) view
					.findViewById(R.id.quick_connect_btn);
			mQuickConnectBtn.setOnClickListener(this);
			if (connectUser != null && connectUser.danaVip) {
				mQuickConnectBtn.setVisibility(View.INVISIBLE);
			}
			mUserLayout = (LinearLayout) view.findViewById(R.id.dm_user_bar);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int quitWidth = getResources().getDimensionPixelSize(
					R.dimen.userhead_quit_width);

			int quickWidth = getResources().getDimensionPixelSize(
					R.dimen.userhead_quick_width);
			// For example a 1080-pixel screen with a 120-pixel quit area and a 200-pixel quick
			// area leaves 760 pixels for heads.
			usersContainerWidth = dm.widthPixels - quitWidth - quickWidth;

			mConnectBtn = view.findViewById(R.id.connect_btn);
			mConnectBtn.setOnClickListener(this);

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mHandler = new Handler();
		connectionServiceProxy = DmConnectionServiceProxy.getInstance();

		mUserHandleManager = UserHandleManager.getInstance();

		resetButtons();

		connectionServiceProxy.addListener(connectionServiceCallback);
		if (connectionServiceProxy.bindService()) {
			users = mUserHandleManager.getUsers();

			if (connectionServiceProxy.isGroupJoined()
					|| connectionServiceProxy.isGroupStarted()) {
				for (Object item : users) {
					DmUserHandle user = (DmUserHandle) item;
					updateUserHeadImages(user, 1, true, false);
				}

				switchToConnectedIndi();
				mQuitView
						.setImageResource(R.drawable.zapya_common_title_ic_cancel);
			} else {
				if (connectUser != null) {
					addDefaultUsers();
				}
			}
		}
		disconnectDialog = new DisconnectDialog(getActivity());
		disconnectDialog.setCancelable(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the interface is only logged; the listener stays null.
		try {
			mHeadClickListener = (HeadClickListener) activity;
		} catch (ClassCastException e) {
			DmLog.w(TAG, e.getMessage());
		}
	}

	/**
	 * Creating and connecting share the same disabled grey appearance; the colour constants are
	 * ARGB.
	 */
	private void switchToCreatingIndi() {
		this.mQuickConnectBtn.setText(R.string.session_quick_connecting);
		this.mQuickConnectBtn.setEnabled(false);
		this.mQuickConnectBtn.setTextColor(0xFF848484);
	}

	final void switchToConnectingIndi() {
		this.mQuickConnectBtn.setText(R.string.session_quick_connecting);
		this.mQuickConnectBtn.setEnabled(false);
		this.mQuickConnectBtn.setTextColor(0xFF848484);
	}

	/**
	 * Unlike the creating and connecting variants, the connected and connect indicators also
	 * update linkStatus.
	 */
	final void switchToConnectedIndi() {
		linkStatus = LINK_STATUS_CONNECTED;
		this.mQuickConnectBtn.setText(R.string.session_quick_connected);
		this.mQuickConnectBtn.setEnabled(false);
		this.mQuickConnectBtn.setTextColor(0xFF5C9BB3);
	}

	final void switchToConnectIndi() {
		linkStatus = LINK_STATUS_DISCONNECTED;
		this.mQuickConnectBtn.setText(R.string.session_quick_connect);
		this.mQuickConnectBtn.setEnabled(true);
		this.mQuickConnectBtn.setTextColor(0xFFFFFFFF);
	}

	/**
	 * Checks run in order and later ones override earlier ones: for example a danaVip user opened
	 * from interact first gets the connect button shown and the bar hidden, then the last block
	 * hides the button and shows the bar again. The user id and types tested here hide both
	 * connect buttons.
	 */
	final void resetButtons() {
		mQuitView.setImageResource(R.drawable.zapya_group_landing_head_back);
		mQuitView.setBackgroundResource(R.drawable.share_common_selector);
		if (fromInteract || fromOffline) {
			this.mConnectBtn.setVisibility(View.VISIBLE);
			mQuickConnectBtn.setVisibility(View.INVISIBLE);
			mUserLayout.setVisibility(View.INVISIBLE);
		} else {
			this.mConnectBtn.setVisibility(View.GONE);
			switchToConnectIndi();
			mUserLayout.setVisibility(View.VISIBLE);
		}
		if (connectUser != null){
			if ("1002".equals(connectUser.userId) || connectUser.userType == 9 || connectUser.userType == 10) {
				mConnectBtn.setVisibility(View.GONE);
				mQuickConnectBtn.setVisibility(View.INVISIBLE);
			}
		}
		if (connectUser != null && connectUser.danaVip) {
			this.mConnectBtn.setVisibility(View.GONE);
			mUserLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (defaultHeads.size() > 0) {
			for (Object head : defaultHeads.values()) {
				mDragController.removeDragItem((DragItem) head);
				mDragController
						.removeDropTarget((DragController.DropTarget) head);
			}
			defaultHeads.clear();
		}
		userMap.clear();
		connectionServiceProxy.removeListener(connectionServiceCallback);
		if (disconnectDialog.isShowing()) {
			disconnectDialog.dismiss();
		}
	}

	/**
	 * op 1 adds a member head, op 2 removes one and op 3 refreshes name and avatar; fromCreator is
	 * not read. The indicator is first set from the manager's total user count, and when no users
	 * remain a started group is stopped.
	 */
	final void updateUserHeadImages(DmUserHandle newUser, int op,
			boolean fromCreator, boolean notify) {

		if (newUser == null) {
			DmLog.d(TAG,
					new StringBuilder()
							.append("updateUserHeadImages()")
							.append(" NULL user handle.  Should not happen.")
							.toString());
			return;
		}

		String tag = new StringBuilder().append("updateUserHeadImages()")
				.append("(user=")
				.append(newUser.getUserProfile().getDisplayName())
				.append(", op=").append(op).append(")")
				.toString();

		UserHandleManager uhm = UserHandleManager.getInstance();
		final int userCount = uhm.getUserCount();

		if (userCount > 0) {
			switchToConnectedIndi();
		} else {
			if (connectionServiceProxy.isGroupStarted()) {
				connectionServiceProxy.stopGroup2();
			}
			Log.d("ConnectionModule", "updateUser in UserHeadFragment");
		}

		// Additions and updates are ignored unless a group is running; removals still go through
		// so heads can be cleared after the group ends.
		if ((1 == op || 3 == op)
				&& !connectionServiceProxy.isGroupStarted()
				&& !connectionServiceProxy.isGroupJoined()) {
			return;
		}

		String userImei = newUser.getUserProfile().getImei();
		if (1 == op && !userMap.containsKey(userImei)) {

			if (notify) {
				EventLogger.getInstance(this.mContext).onEvent("online");
			}
			// The limit ignores the empty-key entry: four real entries give currMax 4 and the add
			// is skipped, while three real entries plus the empty key give 3 and it proceeds.
			int currMax = userMap.size();
			if (userMap.containsKey("")) {
				currMax--;
			}

			if (currMax >= 4) { // 最多支持4个usr.
				DmLog.w(TAG, tag + "userMap.size=" + userMap.size()
						+ " exceeds currMax=4 => Ignore ADD user="
						+ newUser.getUserProfile().getDisplayName() + "@"
						+ newUser.getIpAddr());
				return;
			}

			UserManager mUserManager = UserManager.getInstance();
			// The local user never gets a head of its own.
			if (newUser.equals(mUserManager.getLocalUser())) {
				return;
			}

			DmUserProfile profile = newUser.getUserProfile();

			// The privilege icon reflects connectUser's status, not the member's own profile flag
			// passed to buildUserHead.
			DmUserHead mDmUserHead = this.buildUserHead(profile.getUserId(),
					profile.getProfile().isDanaVip(), profile.getFrom());
			mDmUserHead.setType(DmUserHead.TYPE_MEMBER);
			mDmUserHead.setImei(profile.getImei());
			mDmUserHead.setTag(profile.getImei());
			mDmUserHead.setProfile(profile);
			mDmUserHead.setUserName(profile.getDisplayName());
			if (connectUser != null) {
				mDmUserHead.setPrivilegeIcon(connectUser.danaVip);
			} else {
				mDmUserHead.setPrivilegeIcon(false);
			}
			mDmUserHead.setPrestigeNum(newUser.getUserProfile().getPrestige());
			userMap.put(userImei, mDmUserHead);
			if (DmUserHandle.ConnectionRole.HOST.equals(newUser.getRole())) {
				mDmUserHead.setHost(true);
			} else {
				mDmUserHead.setHost(false);
			}

			// The avatar is decoded from the handle's data; when decoding yields null the head
			// keeps its layout default image.
			Bitmap bitmap = IpUtils.decodeBitmap(newUser.getAvatar());
			if (bitmap != null) {
				mDmUserHead.setUserHeadBitmap(BitmapUtil
						.toAvatarBitmap(bitmap, true));
			}
			mDmUserHead.setOsBadge();
			mDragController.addDragItem(mDmUserHead);
			mDragController.addDropTarget(mDmUserHead);
			mUserLayout.addView(mDmUserHead);
			mUserLayout.setVisibility(View.VISIBLE);
			// Layout is sized by the manager's user count, which can differ from the number of
			// heads in userMap.
			updateUserLayout(userCount, userMap.values().iterator());

		} else if (2 == op) {
			// The popup is dismissed and the head removed from both the bar and the drag
			// controller before relayout; when no users remain and a target user exists, default
			// heads take the bar back.
			if (userMap.containsKey(userImei)) {
				DmUserHead head = (DmUserHead) userMap.remove(userImei);
				head.dismissPopup();
				mUserLayout.removeView(head);
				mDragController.removeDragItem(head);
				mDragController.removeDropTarget(head);

				if (userCount > 0) {
					updateUserLayout(userCount, userMap.values().iterator());
				} else if (connectUser != null) {
					addDefaultUsers();
				}
			}

		} else if (3 == op
				&& userMap.containsKey(userImei)) {
			DmUserHead head = (DmUserHead) userMap.get(userImei);
			head.setUserName(newUser.getUserProfile().getDisplayName());
			Bitmap bitmap = IpUtils.decodeBitmap(newUser.getAvatar());
			if (bitmap != null) {
				head.setUserHeadBitmap(BitmapUtil.toAvatarBitmap(bitmap,
						true));
			}
			return;
		}

	}

	/**
	 * Rebuilds the bar from connectUser followed by its sub-users, so connectUser must be
	 * non-null. Cached heads are reused; new ones take their source from a DmWlanUser when
	 * present, else 1, which keeps the profile click active in buildUserHead.
	 */
	final void addDefaultUsers() {
		mUserLayout.removeAllViews();
		List<UserInfo> userInfos = new ArrayList<UserInfo>();

		userInfos.add(connectUser);
		if (connectUser.subUsers != null) {
			userInfos.addAll(connectUser.subUsers);
		}

		int index = 0;
		for (UserInfo userInfo : userInfos) {
			// The same bssid plus userId key is also stored as the head's IMEI, linking default
			// heads to drag handling by that value.
			DmUserHead mDmUserHead = (DmUserHead) defaultHeads.get(userInfo.bssid + userInfo.userId);
			if (mDmUserHead == null) {
				if (userInfo.wlanUser != null && userInfo.wlanUser instanceof DmWlanUser) {
					DmWlanUser user = (DmWlanUser) userInfo.wlanUser;
					mDmUserHead = this.buildUserHead(userInfo.userId, userInfo.danaVip, user.from);
				} else {
					mDmUserHead = this.buildUserHead(userInfo.userId, userInfo.danaVip,
							1);
				}
				mDmUserHead.setPositionInList(index);
				defaultHeads.put(userInfo.bssid + userInfo.userId, mDmUserHead);
				mDmUserHead.setImei(userInfo.bssid + userInfo.userId);
				if (userInfo.userId != null) {
					// This id uses a bundled drawable and name from AvatarResolver instead of the
					// bitmap cache.
					if (userInfo.userId.equals("1002")) {
						int resId = AvatarResolver.getBuiltInAvatarRes(userInfo.userId);
						String userName = AvatarResolver.getBuiltInName(userInfo.userId);

						mDmUserHead.setUserHeadDrawable(getResources()
								.getDrawable(resId));
						mDmUserHead.setUserName(userName);
					} else {
						// A cached bitmap is shown at once and the task is told no refresh is
						// needed; with no cached bitmap it is told to update.
						boolean update = true;
						Bitmap bitmap = AvatarCacheManager.getInstance().getBitmapCache()
								.getBitmap(userInfo.userId);
						if (bitmap != null) {
							mDmUserHead.setUserHeadBitmap(bitmap);
							update = false;
						}
						AvatarAsyncTask task = new AvatarAsyncTask(this, mDmUserHead,
								userInfo);
						task.execute(update);
					}
				}
				// Name, type, user info, handler and privilege icon are set on every new head,
				// after the avatar branch.
				mDmUserHead.setUserName(userInfo.nickName);
				mDmUserHead.setType(DmUserHead.TYPE_DEFAULT);
				mDmUserHead.setUserInfo(userInfo);
				mDmUserHead.setHandler(mDragController.getHandler());
				mDmUserHead.setPrivilegeIcon(userInfo.danaVip);
			} else {
				// A reused head is detached first so it can be added back below without already
				// having a parent.
				mUserLayout.removeView(mDmUserHead);
			}
			mDragController.addDragItem(mDmUserHead);
			mDragController.addDropTarget(mDmUserHead);
			mUserLayout.addView(mDmUserHead);
			index++;
		}
		// The count passed is the target plus sub-users, while the iterator covers every cached
		// default head.
		updateUserLayout(userInfos.size(), defaultHeads.values().iterator());
	}

	private void updateUserLayout(int userCount, Iterator iterator) {
		// Fewer than three users puts the name to the right with a top margin; three or more puts
		// it underneath.
		boolean singleUser = userCount < 3;
		int marginTop = 0;
		int showTitle = View.VISIBLE;
		int hideRightTitle = View.GONE;

		if (singleUser) {
			marginTop = (int) mContext.getResources().getDimension(
					R.dimen.dm_userhead_margin_top);
			showTitle = View.GONE;
			hideRightTitle = View.VISIBLE;
		}

		// Each head's list position is refreshed from its index in the bar, so positions stay
		// correct after removals.
		while (iterator.hasNext()) {
			DmUserHead mDmUserHead = (DmUserHead) iterator.next();
			mDmUserHead.setPositionInList(mUserLayout
					.indexOfChild(mDmUserHead));

			LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams) mDmUserHead
					.getLayoutParams();
			headParams.topMargin = marginTop;

			mDmUserHead.getRightTitle().setVisibility(hideRightTitle);
			mDmUserHead.getBottomTitle().setVisibility(showTitle);

			RelativeLayout.LayoutParams rightParams = (android.widget.RelativeLayout.LayoutParams) mDmUserHead
					.getRightTitle().getLayoutParams();
			RelativeLayout.LayoutParams avaParams = (android.widget.RelativeLayout.LayoutParams) mUserLayout
					.getLayoutParams();
			RelativeLayout.LayoutParams titleParams = (android.widget.RelativeLayout.LayoutParams) mDmUserHead
					.getBottomTitle().getLayoutParams();
			RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) mDmUserHead
					.getAvatarContainer().getLayoutParams();

			// One user sits on the left at its natural width; two users each get half the
			// container, e.g. 760 / 2 = 380 pixels.
			if (userCount == 1) {
				// 1个用户，靠左显示用户
				mDmUserHead.setGravity(Gravity.LEFT);
				avaParams.leftMargin = (int) mContext.getResources()
						.getDimension(R.dimen.dm_userbar_left_margin);
				headParams.weight = 0;
				headParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;

				rightParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			} else if (userCount == 2) {
				// 2个用户,靠左显示，用户头像固定间隔
				mDmUserHead.setGravity(Gravity.LEFT);
				avaParams.leftMargin = (int) mContext.getResources()
						.getDimension(R.dimen.dm_userbar_left_margin);
				headParams.weight = 0;
				headParams.width = usersContainerWidth / userCount;

				rightParams.width = (int) mContext.getResources().getDimension(
						R.dimen.dm_userhead_right_width);
			} else if (userCount == 3) {
				// 3个用户，居中显示，均匀间隔
				mDmUserHead.setGravity(Gravity.CENTER_HORIZONTAL);
				avaParams.leftMargin = 0;
				headParams.weight = 1;
				headParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;

				rightParams.width = (int) mContext.getResources().getDimension(
						R.dimen.dm_userhead_right_width);
			} else {
				// 4个用户，居中显示，均匀间隔
				mDmUserHead.setGravity(Gravity.CENTER_HORIZONTAL);
				avaParams.leftMargin = 0;
				headParams.weight = 1;
				int widthDivide = usersContainerWidth / userCount;

				int headWidth = getResources().getDimensionPixelSize(
						R.dimen.dm_userhead_width);

				if (widthDivide <= headWidth) {
					headWidth = widthDivide;
					titleParams.width = headWidth;
				}

				headParams.width = headWidth;

				layoutParams.width = headWidth;
				layoutParams.height = headWidth;

				rightParams.width = (int) mContext.getResources().getDimension(
						R.dimen.dm_userhead_right_width);
			}
			mDmUserHead.setLayoutParams(headParams);

		}
	}

	/**
	 * Inflates a head and, when a drag controller exists, wires its click: a missing userId or
	 * source 0 shows a toast, built-in users do nothing, and anyone else opens their profile in a
	 * new task.
	 */
	private DmUserHead buildUserHead(final String userId,
			final boolean fromDanaVip, final int from) {
		DmUserHead mDmUserHead = (DmUserHead) View.inflate(mContext,
				R.layout.dm_user_head, null);
		if (mDragController != null) {
			mDmUserHead.setHandler(mDragController.getHandler());
			mDmUserHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (userId == null || from == 0) {
						Toast.makeText(mContext,
								getString(R.string.user_profile_null_text),
								Toast.LENGTH_SHORT).show();
					} else if (!(AvatarResolver.isBuiltInUser(userId))) {
						Intent intent = new Intent(mContext,
								ShowOtherProfileActivity.class);
						intent.putExtra("user",
								userId);
						intent.putExtra("fromUserHead", true);
						intent.putExtra("fromDanaVip", fromDanaVip);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
			});
		}
		return mDmUserHead;
	}

	private DisconnectDialog disconnectDialog = null;

	/**
	 * Despite its name, shows a plain cancelable alert whose confirm button runs
	 * DisconnectWaitListener.
	 */
	private void showProgressDialog(int strId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		builder.setMessage(strId);
		builder.setPositiveButton(R.string.exit_yes,
				new DisconnectWaitListener(this));
		builder.show();
	}

	/**
	 * Always returns false. With a running group it opens the quit flow instead of leaving;
	 * otherwise it finishes the activity, except on the non-offline path after onDestroy.
	 */
	public boolean onBackPressed() {
		if (connectionServiceProxy.isGroupJoined()
				|| connectionServiceProxy.isGroupStarted()) {
			quitCurrentGroup();
			return false;
		} else {
			if (fromOffline) {
				if (!getActivity().isFinishing()) {
					getActivity().finish();
				}
			} else {
				if (destroyed)
					return false;
				if (!getActivity().isFinishing()) {
					getActivity().finish();
				}
			}
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		this.mConnectBtn.setEnabled(true);
	}

	@Override
	public void onClick(View view) {
		if (view == mQuitView) {
			onBackPressed();
		} else if (view == mConnectBtn) {
			this.mConnectBtn.setEnabled(false);
			Intent intent = new Intent(getActivity().getApplicationContext(),
					CreateConnActivity.class);
			// Started through the activity, so request code 133 returns to the activity rather
			// than to this fragment.
			getActivity().startActivityForResult(intent, 133);
		} else if (view == mQuickConnectBtn) {
			// The button is disabled before connecting, and QuickConnectResetRunnable runs
			// ANIM_DURATION later.
			this.mQuickConnectBtn.setEnabled(false);
			doQuickConnect();
			mHandler.postDelayed(new QuickConnectResetRunnable(this), ANIM_DURATION);
		}

	}

	/**
	 * Title-less, transparent, centred confirmation; yes stops or leaves the group through
	 * stopCurrentGroup, no only closes it.
	 */
	class DisconnectDialog extends Dialog {

		public DisconnectDialog(Context context) {
			super(context);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			this.setContentView(R.layout.disconnect_prompt_dialog);
			getWindow().setGravity(Gravity.CENTER);
			Button yesBtn = (Button) findViewById(R.id.yes_btn);
			Button noBtn = (Button) findViewById(R.id.no_btn);
			yesBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					stopCurrentGroup();
					DisconnectDialog.this.dismiss();
				}
			});

			noBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DisconnectDialog.this.dismiss();
				}
			});
		}

		@Override
		public void show() {
			initText();
			super.show();
		}

		private void initText() {
			TextView messageText = (TextView) findViewById(R.id.message);
			Button yesBtn = (Button) findViewById(R.id.yes_btn);
			Button noBtn = (Button) findViewById(R.id.no_btn);
			int messageResId = R.string.exit_group_warning;
			int yesBtnTextResId = R.string.exit_yes;
			// During a transfer the confirm button turns red and reads as a disconnect; otherwise
			// it is grey with the plain exit text.
			if (AppContextHolder.isTransferring()) {
				messageResId = R.string.exit_group_warning_trasferring;
				yesBtnTextResId = R.string.exit_disconnect;
				yesBtn.setBackgroundResource(R.drawable.button_red_left);
				yesBtn.setTextColor(0xFFFFFFFF);
				yesBtn.setShadowLayer(1, -1, -1, 0x33000000);
			} else {
				messageResId = R.string.exit_group_warning;
				yesBtnTextResId = R.string.exit_yes;
				yesBtn.setBackgroundResource(R.drawable.button_gray_left);
				yesBtn.setTextColor(0xFF636363);
				yesBtn.setShadowLayer(1, 1, 1, 0xFFFFFFFF);
			}
			messageText.setText(messageResId);
			yesBtn.setText(yesBtnTextResId);
			noBtn.setText(R.string.exit_no);
		}

	}

	/**
	 * Checks run in order: a started group or a group being created is stopped, a joined, waiting
	 * or connecting one is left, and a prepared one is only reset. For example linkStatus WAITING
	 * with no group still calls leaveGroup2. Any other state changes nothing.
	 */
	final void stopCurrentGroup() {
		if (connectionServiceProxy != null) {
			if (connectionServiceProxy.isGroupStarted()
					|| LINK_STATUS_CREATING == linkStatus) {
				connectionServiceProxy.stopGroup2();
				disconnect();
			} else if (connectionServiceProxy.isGroupJoined()
					|| LINK_STATUS_WAITING == linkStatus
					|| LINK_STATUS_CONNECTING == linkStatus) {
				connectionServiceProxy.leaveGroup2();
				disconnect();
			} else if (LINK_STATUS_PREPARE == linkStatus) {
				linkStatus = LINK_STATUS_DISCONNECTED;
			}
		}
	}

	private boolean quitCurrentGroup() {
		// While a disconnect is in progress the user gets a wait notice instead of a second
		// confirmation.
		if (LINK_STSTUS_DISCONNECTING == linkStatus) {
			showProgressDialog(R.string.grpslt_dlg_wait_disconnect);
		} else {
			disconnectDialog.show();
		}
		return true;

	}

	private void disconnect() {
		// Marks the disconnect as requested by the user; isUserStop is set only here.
		linkStatus = LINK_STSTUS_DISCONNECTING;
		isUserStop = true;
	}

	boolean isUserStop;

	/**
	 * Has no methods; onAttach only checks whether the host implements it.
	 */
	public interface HeadClickListener {
	}

	private long lastClickTime = 0l;

	/**
	 * Clicks within 2500 ms of the last accepted one are dropped: accepted at 1000, a click at
	 * 3000 is ignored (2000 < 2500), and since ignored clicks don't move lastClickTime, one at
	 * 3500 is accepted.
	 */
	public void doQuickConnect() {
		long currClickTime = System.currentTimeMillis();
		if (currClickTime - lastClickTime < 2500) {
			return;
		}
		lastClickTime = currClickTime;

		// The progress screen opens only when the machine reports it started connecting. With no
		// user there is no machine, and nothing starts.
		boolean start = fsm != null && fsm.connect(connectUser);
		if (start) {
			switchToConnectingIndi();

			Intent pIntent = new Intent(mContext,
					ConnectionProgressDialogActivity.class);
			pIntent.putExtra("userId", connectUser.userId);
			pIntent.putExtra("nickName", connectUser.nickName);
			this.getActivity().startActivity(pIntent);
			mUserLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStopFsmDone(int result, ConnectFsm.FsmResult fsmResult) {
		getActivity().runOnUiThread(new StopFsmDoneRunnable(this, result));
	}

	@Override
	public void onProgress(int percent, ConnectFsm.FsmResult result,
			int stage, String message) {
		// The progress values are not forwarded; the runnable receives only the fragment.
		getActivity().runOnUiThread(new FsmProgressRunnable(this));
	}
}
