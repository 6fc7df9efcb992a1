/*
 * Shows one user as a card with avatar, name, heart, fans and feed counts, signature, gender icon
 * and a follow button. onFinishInflate binds the child views, so setUser can only run after
 * inflation. setUser fills the card right away when the UserInfo already carries a profile;
 * otherwise it shows placeholders and loads the profile asynchronously, and onSuccess applies the
 * result only if the card still shows that user. The follow button's look comes from
 * RelationManager at bind time, and clicks follow or unfollow through CommonUtils with a
 * UserCardFollowListener.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.net.request.callback.DataCallback;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.object.UserInfo;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.CommonUtils;
import com.google.volley.toolbox.NetworkImageView;
import com.google.volley.VolleyError;

public class UserCard extends RelativeLayout implements View.OnClickListener,DataCallback<DmProfile>{
	public ImageView genderView;
	public NetworkImageView icon;
	public TextView title,signature,followBtn,group;
	private TextView gains,feedNumber,fansNum;
	public ViewGroup nameLayout;
	/**
	 * The user currently bound by setUser; onSuccess and onClick read its id, so both expect
	 * setUser to have run first.
	 */
	private UserInfo fans;
	private boolean isMy;
	private View backgroud;
	public View middle;
	public static final String TAG=UserCard.class.getSimpleName();
	private boolean isNew;
	private  int type;

    
	public UserCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		icon=(NetworkImageView) findViewById(R.id.icon);
        title=(TextView) findViewById(R.id.name);
        gains=(TextView) findViewById(R.id.heart);
        feedNumber=(TextView) findViewById(R.id.shares);
        fansNum=(TextView) findViewById(R.id.fans);
        signature=(TextView) findViewById(R.id.signature);
        followBtn=(TextView) findViewById(R.id.follow);
        backgroud=findViewById(R.id.background);
        // Overrides whatever margins the layout XML gave the background view, so it fills the card
        // edge to edge.
        RelativeLayout.LayoutParams paramsLayoutParams = (LayoutParams) backgroud.getLayoutParams();
        paramsLayoutParams.setMargins(0, 0, 0, 0);
        backgroud.setLayoutParams(paramsLayoutParams);
        
		followBtn.setOnClickListener(this);
		middle=findViewById(R.id.middle);
		group=(TextView) findViewById(R.id.group);
		genderView=(ImageView) findViewById(R.id.gender);
	}
	
	/**
	 * Once set, this flag is never cleared here; setProfile then leaves avatar and title alone, so
	 * call it before setUser or any profile arrives.
	 */
	public void loadSnsInfo(){
		loadSnsInfo=true;
	}
	private boolean loadSnsInfo=false;
    public  boolean loadPhoneContact=false;
    
	/**
	 * Unlike loadSnsInfo, this still lets setProfile set the avatar and only keeps the title
	 * unchanged.
	 */
	public void loadPhoneContact(){
		loadPhoneContact=true;
	}
	public void setUser(UserInfo fans, int type,boolean isMy,boolean isNew){
		if(this.fans!=null){
			RequestManager.cancelByTag("fs_"+fans.id);
			DebugLog.log("cancel:  "+fans.id);
		}
		this.fans=fans;
		this.type=type;
		this.isMy=isMy;
		this.isNew=isNew;
		
		// Without a profile the card shows placeholders, and the request key "fs_" plus the id
		// comes back to onSuccess, which parses the id out of it to match the card.
		if(fans.profile==null){
			setDefaultUser();
			ProfileManager.getInstance().loadProfile("fs_"+fans.id, fans.id,this);
		}else{
			setProfile(fans.profile);
		}
	
		// The current user's own card gets no follow button; otherwise following plus follower
		// shows the mutual icon, following alone shows grey follow text, and anything else shows
		// the add-follow background.
		if(UserManager.isCurrentUser(fans.id)){
			followBtn.setVisibility(View.GONE);
		}else{
			followBtn.setVisibility(View.VISIBLE);
			boolean isFollowing=RelationManager.getInstance().isFollowing(fans.id);
			boolean isFollower=RelationManager.getInstance().isFollower(fans.id);
			if(isFollowing && isFollower){
				setMutual(R.drawable.nana_my_list_status_mutual,R.string.mutual);
				followBtn.setBackgroundDrawable(null);
			}else if(isFollowing){
				// Clears any mutual icon left from an earlier binding, since the same card can be
				// bound again.
				followBtn.setCompoundDrawables(null, null,null, null);
				followBtn.setText(R.string.follow);
				followBtn.setTextColor(Color.parseColor("#abb1b2"));
				followBtn.setBackgroundDrawable(null);
			}else{
				followBtn.setCompoundDrawables(null, null,null, null);
				followBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_follow_bg));
				followBtn.setText(R.string.add_follow);
				followBtn.setTextColor(Color.parseColor("#ffffff"));
			}
		}
		
		if(isNew){
			backgroud.setBackgroundColor(Color.parseColor("#f3fbff"));
		}else{
			backgroud.setBackgroundColor(Color.WHITE);
		}
	}
	
	/**
	 * Rebinds with the stored arguments, re-reading relation state; before any setUser the stored
	 * user is null and setUser throws a NullPointerException.
	 */
	public  void refresh(){
		setUser(fans,type,isMy,isNew);
	}
	
	public void setUser(UserInfo fans, int type,boolean isMy){
		setUser(fans,type,isMy,false);
	}
	
	public  void setAvatarSize(){
		android.view.ViewGroup.LayoutParams aParams = icon.getLayoutParams();
		aParams.width=getContext().getResources().getDimensionPixelSize(R.dimen.dm_popup_item_height);
		aParams.height=aParams.width;
		icon.setLayoutParams(aParams);
	}
	
	
	/**
	 * setCompoundDrawables draws nothing unless the drawable has bounds, so they are set from the
	 * drawable's minimum size first.
	 */
	private void setMutual(int icon,int text){
		followBtn.setTextColor(Color.parseColor("#abb1b2"));
		Drawable mutual=getResources().getDrawable(icon);
		mutual.setBounds(0, 0, mutual.getMinimumWidth(), mutual.getMinimumWidth());
		followBtn.setCompoundDrawables(mutual, null, null, null);
		followBtn.setText(text);
	}
	  
	private void setProfile(DmProfile profile){
		// Also writes the nickname back into the shared UserInfo, so code reading displayName sees
		// the loaded name.
		fans.displayName=profile.getNickname();
		if(!loadSnsInfo){
			icon.setImageUrl(profile.getAvatarUrl());
			if(!loadPhoneContact)
			title.setText(profile.getNickname());
		}
		gains.setText(profile.getHeartCount()+"");
		fansNum.setText(String.format(getResources().getString(R.string.dana_fans_total_txt),profile.getFansCount()));
		feedNumber.setText(String.format(getResources().getString(R.string.dana_feed_total_txt),profile.getFeedCount()));
		signature.setText(profile.getSignature());
		if(profile.isMale())
			genderView.setImageResource(R.drawable.nana_my_male);
		else
			genderView.setImageResource(R.drawable.nana_my_female);
	}

	@Override
	public void onSuccess(DmProfile data, String requestKey, boolean cache) {
		DebugLog.log("onSuccess: "+"data-- "+(data==null));
		if(data!=null){
			// Null data is ignored and the placeholders stay; the cache flag is not checked.
			String uid=ProfileManager.extractUserId(requestKey);
			// the card may have been rebound to another user meanwhile
			if(fans.id.equalsIgnoreCase(uid)){
				fans.profile=data;
				setProfile(data);
			}
		}
	}
	@Override
	public void onError(String id, VolleyError err) {
		DebugLog.log("onError:  "+id+err);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.follow:{
			UserCardFollowListener listener=new UserCardFollowListener(this);
			 // The choice is made from RelationManager at click time, not from the label set in
			 // setUser.
			 if(!RelationManager.getInstance().isFollowing(fans.id))
			     CommonUtils.follow(getContext(), null, fans.id, listener);
			 else
				 CommonUtils.unfollow(getContext(), fans.id, listener);
		}
		break;
		}
	}
	
	
	public void setDefaultUser(){
		// Before a profile arrives the title shows the raw user id, and counts show "-" inside the
		// formatted strings.
		if(fans!=null)
			title.setText(fans.id);
		else
			title.setText("");
		icon.setImageResource(R.drawable.nana_my_avatar_default_140);
		gains.setText("-");
		fansNum.setText(String.format(getResources().getString(R.string.dana_fans_total_txt), "-"));
		feedNumber.setText(String.format(getResources().getString(R.string.dana_feed_total_txt), "-"));
		signature.setText("");
	
	}
}
