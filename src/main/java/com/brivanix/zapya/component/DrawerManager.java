/*
 * Drives HomeActivity's side drawer: it finds the profile, message box and item views, builds one
 * DrawerItem per menu entry, and routes clicks to goTo. goTo asks the activity to switch pages and
 * moves the highlight only if the switch happens. The page shown is kept in mCheckedItemIndex,
 * where values 0 and up are DrawerItem positions and -1 and -2 mean the message box and profile.
 * Badge setters update counts from outside, and name listeners fill parts of the message preview
 * through its package-visible text views once a conversation name loads.
 */
package com.brivanix.zapya.component;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.relationship.RelationshipManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.HomeActivity;
import com.brivanix.zapya.activity.StarActivity;
import com.brivanix.zapya.activity.StrangerSessionActivity;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.message.profile.ConversationLoader;
import com.brivanix.zapya.util.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DrawerManager implements OnClickListener{

	private static final String TAG = DrawerManager.class.getSimpleName();
	/**
	 * Non-negative values are both positions in itemsLayout and indexes into the icon arrays;
	 * negative values name views outside that list.
	 */
	public static final int MENU_HOME = 0;
	public static final int MENU_FAVORITE = 1;
	public static final int MENU_DOWNLOAD = 2;
	public static final int MENU_FEEDBACK = 3;
	public static final int MENU_SETTINGS = 4;
	public static final int MENU_MESSAGE_BOX = -1;
	public static final int MENU_PROFILE = -2;
	public static final int MENU_SUBS = -3;
	public static final int MENU_INVALID = -100;
	
	/**
	 * Entries must line up by position with the drawer_list string array and with
	 * mItemIconCheckedArray. Each icon id also serves as its item's tag, which onClick maps back
	 * to an index.
	 */
	private static final int[] mItemIconArray = new int[]{
		R.drawable.nana_drawer_home_normal,
		R.drawable.nana_drawer_favorite_normal,
		R.drawable.nana_drawer_download_normal,
		R.drawable.nana_drawer_feedback_normal,
		R.drawable.nana_drawer_setting_normal,
		};
	private static final int[] mItemIconCheckedArray = new int[]{
		R.drawable.nana_drawer_home_selected,
		R.drawable.nana_drawer_favorite_selected,
		R.drawable.nana_drawer_download_selected,
		R.drawable.nana_drawer_feedback_selected,
		R.drawable.nana_drawer_setting_selected,
		};
	/**
	 * Package-visible, like the three message text views below, so the name listeners in this
	 * package can update them after a conversation name loads.
	 */
	HomeActivity mActivity;
	private RelativeLayout profileLayout;
	private ImageView avatarImageView;
	private TextView displayName;
	private TextView subtitleText;
	private LinearLayout subtitleLayout;
	private TextView redHeartNummber;
	private ImageView heartBadge;
	private RelativeLayout messageLayout;
	private ImageView messageIcon;
	private TextView heartBadgeView;
	private ImageView fansBadgeView;
	TextView messageItemTitle;
	private LinearLayout messageContent;
	TextView messageTitle;
	TextView messageDetail;
	private LinearLayout itemsLayout;
	
	private String[] mItemNameArray;
	
	private Resources mResources;
	
	/**
	 * Starts equal to MENU_INVALID, so setItems checks no item and the first goTo clears no
	 * earlier highlight.
	 */
	private int mCheckedItemIndex = -100;
	
	/**
	 * Last message passed to setMessageBoxBadge with a count above zero. clickMessageBox uses it
	 * to decide where to go, and null sends it to the message box page.
	 */
	private DmMessage mMessage;

	public DrawerManager(HomeActivity activity, DrawerLayout drawerLayout){
		mActivity = activity;
		mResources = activity.getResources();
		mItemNameArray = activity.getResources().getStringArray(R.array.drawer_list);
		profileLayout = (RelativeLayout) drawerLayout.findViewById(R.id.rl_drawer_profile);
		profileLayout.setOnClickListener(this);
		avatarImageView = (ImageView) drawerLayout.findViewById(R.id.zniv_drawer_profile_avatar);
		displayName = (TextView) drawerLayout.findViewById(R.id.tv_drawer_profile_name);
		subtitleText = (TextView) drawerLayout.findViewById(R.id.tv_drawer_profile_subtitle);
		subtitleLayout = (LinearLayout) drawerLayout.findViewById(R.id.ll_drawer_profile_subtitle);
		subtitleLayout.setOnClickListener(this);
		redHeartNummber = (TextView) drawerLayout.findViewById(R.id.tv_drawer_heart_nummber);
		heartBadge = (ImageView) drawerLayout.findViewById(R.id.heart_badge);
		messageLayout = (RelativeLayout) drawerLayout.findViewById(R.id.rl_drawer_message);
		messageLayout.setOnClickListener(this);
		messageIcon = (ImageView) drawerLayout.findViewById(R.id.iv_drawer_message_icon);
		heartBadgeView = (TextView) drawerLayout.findViewById(R.id.message_badge);
		fansBadgeView = (ImageView) drawerLayout.findViewById(R.id.fans_badge);
		messageItemTitle = (TextView) drawerLayout.findViewById(R.id.tv_drawer_item_message);
		messageContent = (LinearLayout) drawerLayout.findViewById(R.id.ll_drawer_message);
		
		messageTitle = (TextView) drawerLayout.findViewById(R.id.tv_drawer_message_title);
		messageDetail = (TextView) drawerLayout.findViewById(R.id.tv_drawer_message_detail);
		itemsLayout = (LinearLayout) drawerLayout.findViewById(R.id.ll_drawer_items);
		setItems();
	}

	
	/**
	 * 设置未读提示
	 * @param count
	 * @param heartCount
	 */
	public void setHeartBadge(int count, long heartCount){
		// The heart total is shown whatever count is; count only decides whether the badge icon
		// shows.
		redHeartNummber.setText(String.valueOf(heartCount));
		heartBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
	/**
	 * 设置未读通知
	 * @param count
	 */
	public void setMessageBoxBadge(int count, DmMessage message){
		mMessage = message;
		// Counts over 99 are capped in the text: 120 shows "99+", 7 shows "7".
		if(count > 99){
			heartBadgeView.setText("99+");
		}else{
			heartBadgeView.setText(String.valueOf(count));
		}
		
		if(count > 0){
			heartBadgeView.setVisibility(View.VISIBLE);
			setMessage(message);
		}else{
			// With nothing unread, the stored message is dropped so a click on the message box
			// opens its page, and the view falls back to the plain label.
			mMessage = null;
			heartBadgeView.setVisibility(View.GONE);
			messageItemTitle.setVisibility(View.VISIBLE);
			messageItemTitle.setText(R.string.menu_message_box);
			messageTitle.setVisibility(View.GONE);
			messageDetail.setVisibility(View.GONE);
		}
	}
    
	/**
	 * 设置消息内容
	 * @param message
	 */
	private void setMessage(DmMessage message){
		
		if(message != null){
			// The session type picks the preview. Type 1 shows the snippet and a formatted name,
			// type 2 shows either a fixed label or the snippet and name depending on the
			// relationship check, and type 3 is filled in by its listener. Other types leave the
			// views untouched.
			SessionKey sessionKey = MessageUtil.parseSessionKey(message.uniqueKey);
			switch (sessionKey.type) {
			case 1:
				messageItemTitle.setVisibility(View.GONE);
				messageTitle.setVisibility(View.VISIBLE);
				messageDetail.setVisibility(View.VISIBLE);
				messageDetail.setText(ConversationLoader.buildSnippet(message.bodyType, message.body));
				ConversationLoader.loadSessionName(sessionKey, mActivity.getContentResolver(), new AlbumTitleListener(this));
				break;

			case 2:
				// When isNotBlocked is true, the preview is reduced to a fixed string; otherwise
				// the snippet and conversation name are shown.
				if(RelationshipManager.getInstance().isNotBlocked(sessionKey.session)){
					messageItemTitle.setText(R.string.message_box_stranger_message);
					messageTitle.setVisibility(View.GONE);
					messageDetail.setVisibility(View.GONE);
					messageItemTitle.setVisibility(View.VISIBLE);
				}else{
					messageItemTitle.setVisibility(View.GONE);
					messageTitle.setVisibility(View.VISIBLE);
					messageDetail.setVisibility(View.VISIBLE);
					messageDetail.setText(ConversationLoader.buildSnippet(message.bodyType, message.body));
					ConversationLoader.loadSessionName(sessionKey, mActivity.getContentResolver(), new MessageTitleListener(this));
				}
				
				break;

			case 3:
				messageItemTitle.setVisibility(View.GONE);
				messageTitle.setVisibility(View.VISIBLE);
				messageDetail.setVisibility(View.VISIBLE);
				// Title and detail are made visible now but written only when
				// MessageDetailListener receives the name.
				ConversationLoader.loadSessionName(sessionKey, mActivity.getContentResolver(), new MessageDetailListener(this, message));
				break;

			default:
				break;
			}
		}
	}
	
	public void setProfileLayout(boolean isLogin){
		// True shows the subtitle text. False shows the subtitle layout and fills avatar, name and
		// heart count from the account profile; any exception there is swallowed and stops the
		// remaining views from being filled.
		if(isLogin){
			subtitleText.setVisibility(View.VISIBLE);
			subtitleLayout.setVisibility(View.GONE);
		}else{
			subtitleText.setVisibility(View.GONE);
			subtitleLayout.setVisibility(View.VISIBLE);
			try {
				DmProfile profile = AccountManager.getInstance().getProfile();
				DebugLog.debug(TAG, "main activity avatar is " + profile.getAvatar());
				ImageLoader.getInstance().displayImage(profile.getAvatar(), avatarImageView, DmApplication.instance.profileOptions);
				displayName.setText(profile.getDisplayName());
				redHeartNummber.setText(String.valueOf(profile.praiseNum));
			} catch (Exception e) {
			}
		}
	}
	
	private void setProfileChecked(boolean isChecked){
		if(isChecked){
			profileLayout.setBackgroundColor(mResources.getColor(R.color.drawer_item_selected));
		}else{
			profileLayout.setBackgroundColor(mResources.getColor(R.color.transpant));
		}
	}
	
	private void setMessageBoxChecked(boolean isChecked){
		if(isChecked){
			messageIcon.setBackgroundResource(R.drawable.nana_drawer_mail_selected);
			messageItemTitle.setTextColor(mResources.getColor(R.color.drawer_item_text_pressed));
			messageLayout.setBackgroundColor(mResources.getColor(R.color.drawer_item_selected));
		}else{
			messageIcon.setBackgroundResource(R.drawable.nana_drawer_mail_normal);
			messageItemTitle.setTextColor(mResources.getColor(R.color.drawer_item_text_normal));
			messageLayout.setBackgroundColor(mResources.getColor(R.color.transpant));
		}
	}

	public void setMessageBox(){
		
	}
	
	public void setDownloadCount(int count){
		DebugLog.error(TAG, "setDownloadCount : " + count);
		// The child position equals the menu constant because setItems adds items in index order.
		DrawerItem item = (DrawerItem) itemsLayout.getChildAt(MENU_DOWNLOAD);
		// A positive count sets the badge text and icon, and the animation starts only when
		// pending downloads are found. A count of zero or less just hides the badge icon.
		if(count > 0){
			item.setBadge(String.valueOf(count));
			item.setBadgeIcon(true);
			if(MediaUtils.hasPendingDownloads(mActivity)){
				item.startDownloadAnimation();
			}
		}else{
			item.setBadgeIcon(false);			
		}
	}
	public void startDownloadAnim(){
		DrawerItem item = (DrawerItem) itemsLayout.getChildAt(MENU_DOWNLOAD);
		item.startDownloadAnimation();
		
	}
	public void stopDownloadAnim(){
		DrawerItem item = (DrawerItem) itemsLayout.getChildAt(MENU_DOWNLOAD);
		item.stopDownloadAniamtion();
	}
	/**
	 * 设置反馈提示
	 */
	public void setFeedBackCount(int count){
		DrawerItem item = (DrawerItem) itemsLayout.getChildAt(MENU_FEEDBACK);
		if(count > 0){
			item.setFeedBackIcon(true);
		}else{
			item.setFeedBackIcon(false);
		}
	}
	
	public void setSettingFragmentBadge(boolean hasUpdate){
		DrawerItem item = (DrawerItem) itemsLayout.getChildAt(MENU_SETTINGS);	
		if(hasUpdate){
			item.setFeedBackIcon(true);
		}else{
			item.setFeedBackIcon(false);
		}
	}
	
	private void setItems(){
		// Loops over the names, so the string array must not be longer than the two icon arrays or
		// the lookups throw.
		int len = mItemNameArray.length;
		for(int i = 0; i < len; i++){
			DrawerItem item = new DrawerItem(mActivity, null);
			item.setItemIcon(mItemIconArray[i]);
			item.setTitle(mItemNameArray[i]);
			item.setTag(mItemIconArray[i]);
			if(i == mCheckedItemIndex){
				item.setItemIcon(mItemIconCheckedArray[i]);
				item.setChecked(true);
			}
			// Only the download item gets the animation icon, which startDownloadAnim and
			// stopDownloadAnim act on.
			if(i == MENU_DOWNLOAD){
				item.showAnimIcon();
			}
			item.setOnClickListener(this);
			itemsLayout.addView(item);
		}
	}
	
	private void setChecked(int lastIndex, int currentIndex){
		// Non-negative indexes are list items; other values are matched against the profile and
		// message box constants, and any other value, such as MENU_SUBS or MENU_INVALID, changes
		// nothing. Example: moving from 0 to MENU_PROFILE restores item 0's normal icon and paints
		// the profile background as selected.
		if(lastIndex >= 0){
			DrawerItem item = (DrawerItem) itemsLayout.getChildAt(lastIndex);
			item.setChecked(false);
			item.setItemIcon(mItemIconArray[lastIndex]);
		}
		else if(lastIndex == MENU_PROFILE){
			setProfileChecked(false);
		}else if(lastIndex == MENU_MESSAGE_BOX){
			setMessageBoxChecked(false);
		}
		
		if(currentIndex >= 0){
			DrawerItem item = (DrawerItem) itemsLayout.getChildAt(currentIndex);
			item.setChecked(true);
			item.setItemIcon(mItemIconCheckedArray[currentIndex]);
		}
		else if(currentIndex == MENU_PROFILE){
			setProfileChecked(true);
		}else if(currentIndex == MENU_MESSAGE_BOX){
			setMessageBoxChecked(true);
		}
	}
	
	
	public void goTo(int index){
		// HomeActivity decides whether the page switch happens. Only when it returns true are the
		// highlight and stored index moved, so a refused switch leaves both unchanged.
		if(mActivity.showPage(mCheckedItemIndex, index)){
			setChecked(mCheckedItemIndex, index);
			mCheckedItemIndex = index;
		}
	
	}
	public int getCurrentMenu(){
		return mCheckedItemIndex;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_drawer_profile:
			goTo(MENU_PROFILE);
			break;
		case R.id.ll_drawer_profile_subtitle:
			if(mActivity != null){
				mActivity.startActivity(new Intent(mActivity, StarActivity.class));
			}
			break;
		case R.id.rl_drawer_message:
			clickMessageBox();
		break;
			default:
		// Reached by DrawerItems, whose tag is their icon id; the loop turns it back into the menu
		// index. For example, the download icon matches position 2 and calls goTo(MENU_DOWNLOAD).
		int icon = (Integer) v.getTag();
		int len = mItemIconArray.length;
		for(int i = 0; i < len; i++){
			if(icon == mItemIconArray[i]){
				goTo(i);
				break;
			}
		}
			break;
		}
	}
	private void clickMessageBox(){
		mActivity.closeMenu();
		// No stored message, or a key that does not parse, opens the message box page. An
		// unblocked type 2 session opens StrangerSessionActivity, and any other session goes
		// through its name load to SessionClickListener.
		if(mMessage == null){
			goTo(MENU_MESSAGE_BOX);
		}else{
			SessionKey sessionKey = MessageUtil.parseSessionKey(mMessage.uniqueKey);
			if(sessionKey == null){
				goTo(MENU_MESSAGE_BOX);
			}else{
				if(sessionKey.type == 2 && RelationshipManager.getInstance().isNotBlocked(sessionKey.session)){
					Intent intent = new Intent(mActivity, StrangerSessionActivity.class);
					mActivity.startActivity(intent);
				}else{
					ConversationLoader.loadSessionName(sessionKey, mActivity.getContentResolver(), new SessionClickListener(this, sessionKey));
				}
			}
			
		}
	}
	/**
	 * 设置粉丝提示
	 */
	public void setNewFansBadge(int count){
		fansBadgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

}
