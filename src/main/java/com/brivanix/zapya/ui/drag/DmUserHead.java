/*
 * A user avatar that acts as a drop target, turns dropped JSON into Handler messages carrying the
 * stored profile and user info, and shows transfer activity. onFinishInflate binds the child
 * views, so any method that touches sendIndi, recvIndi, avatar, privilege or rightTitle needs
 * inflation to have finished first. Drag enter grows the avatar, and drag exit or drag end shrink
 * it, with isScaled keeping the two animations paired. transferStatChanged keeps sets of active
 * send and receive ids and redraws the two indicators from them. equals and hashCode rest on imei
 * alone.
 */
package com.brivanix.zapya.ui.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.user.DmUserProfile;
import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.view.MenuItemSpec;
import com.brivanix.zapya.ui.quickactionbar.QuickActionPopup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class DmUserHead extends DmDropTargetView implements View.OnClickListener {

	/**
	 * Drop message codes: DEFAULT_USER_ON_DROP is used when type is TYPE_DEFAULT, and
	 * USER_HEAD_ON_DROP for any other type.
	 */
	public static final int USER_HEAD_ON_DROP = 4424;
	public static final int DEFAULT_USER_ON_DROP = 4427;
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_MEMBER = 1;
	protected static final int ACTION_INFO = -1;
	protected static final int ACTION_LEAVE = -2;
	protected static final int ACTION_SHAKE = -3;
	protected static final int ACTION_STOP = -4;
	protected static final int ACTION_ADVICE = -5;
	protected static final int ACTION_KICKOUT = -6;
	protected static final int ACTION_START_PLUGIN = -9;
	public String pluginPkgName="";
	private ImageView ostypeIv;
	private ImageView recvIndi;
	private ImageView sendIndi;
	private RelativeLayout prestigeBadge;
	private View avatar;
	private View privilege;
	private boolean isScaled;
	QuickActionPopup popup;
	private boolean isSelf;
	private boolean isHost;
	private boolean joined;

	/**
	 * Ids of transfers in progress. The long id is boxed to Long, so removal matches by value, and
	 * adding the same id twice keeps one entry.
	 */
	private Set sendList = new HashSet();
	private Set recvList = new HashSet();

	private int prestigeNum = 0;

	private UserInfo userInfo;
	private DmUserProfile userProfile = null;
	private String imei;
	private Handler handler;
	private int type;
	private int position = 0;

	private QuickActionPopup qa;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public DmUserHead(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DmUserHead(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DmUserHead(Context context) {
		this(context, null, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor the lookups and image setup are skipped, which leaves these fields
		// null.
		if (!isInEditMode()) {
			image.setImageResource(R.drawable.kuaina_nearby_avatar_default);
			rightTitle = (TextView) findViewById(R.id.dm_user_name_right);
			dropArea = findViewById(R.id.dropArea);
			sendIndi = (ImageView) findViewById(R.id.send_indi);
			recvIndi = (ImageView) findViewById(R.id.recv_indi);
			avatar = findViewById(R.id.avatar);
			privilege = findViewById(R.id.privilege_cion);
		}
	}

	public void transferStatChanged(boolean send, boolean recv, long id) {
		// The flag pair encodes the event: send and recv both true ends a send, while send alone
		// starts one. Removing an id that was never added changes nothing.
		if (send && recv) {
			sendList.remove(id);
		} else if (send && !recv) {// send
			sendList.add(id);
		} else if (!send && recv) {// recv complete
			recvList.remove(id);
		} else if (!send && !recv) {// recv
			recvList.add(id);
		}

		// The redraw depends only on whether each set is empty. Example: send id 7 starts, then
		// receive id 9 starts, so both indicators animate. When send 7 ends, sendList is empty and
		// recvList holds 9, so this branch shows the receive animation in the sendIndi slot and
		// hides recvIndi.
		if (sendList.isEmpty()) {
			if (!recvList.isEmpty()) {
				// The image is set before getDrawable is read, so the AnimationDrawable cast
				// applies to the receive drawable.
				sendIndi.setImageResource(R.drawable.dm_userhead_recv_indi);
				recvIndi.setVisibility(View.INVISIBLE);
				sendIndi.setVisibility(View.VISIBLE);
				((AnimationDrawable) sendIndi.getDrawable()).start();
			} else {
				sendIndi.setVisibility(View.INVISIBLE);
				recvIndi.setVisibility(View.INVISIBLE);
			}
		} else {
			if (!recvList.isEmpty()) {
				sendIndi.setImageResource(R.drawable.dm_userhead_send_indi);
				sendIndi.setVisibility(View.VISIBLE);
				recvIndi.setVisibility(View.VISIBLE);
				((AnimationDrawable) sendIndi.getDrawable()).start();
				((AnimationDrawable) recvIndi.getDrawable()).start();
			} else {
				recvIndi.setVisibility(View.INVISIBLE);
				sendIndi.setVisibility(View.VISIBLE);
				sendIndi.setImageResource(R.drawable.dm_userhead_send_indi);
				((AnimationDrawable) sendIndi.getDrawable()).start();
			}

		}
	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset,
	                   int yOffset, DmDragView dragView, Object dragInfo, int dragOperation) {
		super.onDrop(source, x, y, xOffset, yOffset, dragView, dragInfo,
				dragOperation);
		// The payload goes under "play" when it contains the KuaiyaPluginFlag key and under "info"
		// otherwise, never both. userProfile and userInfo are whatever the setters last stored,
		// possibly null.
		JSONObject info = (JSONObject) dragInfo;
		Bundle bundle=new Bundle();
		bundle.putParcelable("userProfile", userProfile);
		bundle.putParcelable("userInfo", userInfo);
		if(info.has("KuaiyaPluginFlag")){
			bundle.putString("play", info.toString());
		}else{
			bundle.putString("info", info.toString());
		}
		
		Message msg=new Message();
		if (type == TYPE_DEFAULT) {
			msg.what = DEFAULT_USER_ON_DROP;
		} else {
			msg.what = USER_HEAD_ON_DROP;
		}
		msg.setData(bundle);
		// Requires setHandler to have been called before any drop.
		handler.sendMessage(msg);

	}

	/**
	 * Drawable ids indexed by digit, so numbers[d] is the image for digit d from 0 to 9.
	 */
	private final int[] numbers = { R.drawable.zapya_connect_reputation_number_0_new,
	                                R.drawable.zapya_connect_reputation_number_1_new, R.drawable.zapya_connect_reputation_number_2_new,
	                                R.drawable.zapya_connect_reputation_number_3_new, R.drawable.zapya_connect_reputation_number_4_new,
	                                R.drawable.zapya_connect_reputation_number_5_new, R.drawable.zapya_connect_reputation_number_6_new,
	                                R.drawable.zapya_connect_reputation_number_7_new, R.drawable.zapya_connect_reputation_number_8_new,
	                                R.drawable.zapya_connect_reputation_number_9_new };

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
	                        int yOffset, DmDragView dragView, Object dragInfo) {
		super.onDragEnter(source, x, y, xOffset, yOffset, dragView, dragInfo);
		scaleLarger();
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, DmDragView dragView, Object dragInfo) {
		super.onDragOver(source, x, y, xOffset, yOffset, dragView, dragInfo);
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, DmDragView dragView, Object dragInfo) {
		super.onDragExit(source, x, y, xOffset, yOffset, dragView, dragInfo);
		scaleSmaller();
	}

	/**
	 * Shrinking here as well as in onDragExit returns the avatar to normal size however the drag
	 * finishes. The isScaled check makes a second call do nothing.
	 */
	@Override
	public void onDragEnd() {
		scaleSmaller();
	}

	/**
	 * The isScaled flag stops a repeated enter from restarting the grow animation, and lets the
	 * shrink run only after a grow.
	 */
	public void scaleLarger() {
		if (!isScaled) {
			avatar.startAnimation(mEnlargeAnimation);
			isScaled = true;
		}
	}

	public void scaleSmaller() {
		if (isScaled) {
			avatar.startAnimation(mShrinkAnimation);
			isScaled = false;
		}
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * Writes the same name to both the bottom and the right title; rightTitle is bound in
	 * onFinishInflate.
	 */
	public void setUserName(String name) {
		bottomTitle.setText(name);
		rightTitle.setText(name);
	}

	public void setPrivilegeIcon(boolean isPrivilege) {
		// GONE rather than INVISIBLE, so a hidden badge takes no layout space.
		int visibility = isPrivilege ? View.VISIBLE : View.GONE;
		privilege.setVisibility(visibility);
	}

	public void setUserHeadWithCache(Drawable drawable) {
		image.setImageDrawable(drawable);
	}

	public void setUserHeadDrawable(Drawable drawable) {
		image.setImageDrawable(drawable);
	}

	public void setUserHeadBitmap(Bitmap bitmap) {
		// A null bitmap keeps the current image instead of clearing it.
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		}

	}

	public void setOsBadge() {
	}

	public void setPrestigeNum(int num) {
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 31-based hash over imei alone: a null imei gives 31, otherwise 31 plus the string hash,
		// which matches equals.
		result = prime * result + ((imei == null) ? 0 : imei.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The class must match exactly, so a subclass instance never equals a DmUserHead. Two
		// heads whose imei is null count as equal.
		if (getClass() != obj.getClass())
			return false;
		DmUserHead other = (DmUserHead) obj;
		if (imei == null) {
			if (other.imei != null)
				return false;
		} else if (!imei.equals(other.imei))
			return false;
		return true;
	}

	private List getAvailableActions() {
		return new ArrayList();
	}

	/**
	 * Clearing popup after dismissing makes a second call do nothing.
	 */
	public void dismissPopup() {
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
	}

	public void showActions() {
		// Clears popup whenever the window closes, by any route, so dismissPopup does not act on a
		// closed popup.
		PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popup = null;
			}
		};

		// Anchored to the avatar image and placed below it. qa keeps the instance, and popup marks
		// it as the one currently open.
		qa = new QuickActionPopup(image, QuickActionPopup.STYLE_BELOW);
		qa.setOnDismissListener(onDismissListener);
		popup = qa;
		qa.show();
	}

	private void executeAction(MenuItemSpec action) {
	}

	@Override
	public void onClick(View v) {
	}

	public void setSelf(boolean self) {
		this.isSelf = self;
	}

	public boolean isSelf() {
		return isSelf;
	}

	public boolean isHost() {
		return isHost;
	}

	public boolean joined() {
		return joined;
	}

	public void setHost(boolean isHost) {
		this.isHost = isHost;
	}

	public void setJoined(boolean joined) {
		this.joined = joined;
	}

	public void setProfile(DmUserProfile profile) {
		this.userProfile = profile;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public View getAvatarContainer() {
		return avatar;
	}

	public void setPositionInList(int position) {
		this.position = position;
	}

	public int getPositionInList() {
		return position;
	}

}
