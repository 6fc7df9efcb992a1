/*
 * Fills the header of a profile page: avatar, name, signature, gender, heart, following and
 * follower counts, feed count, a relation button and a message button. onFinishInflate binds the
 * child views and registers this view as their click listener; setProfile then stores the user id
 * and profile and fills every view, using defaults when the profile is null. Layout choices depend
 * on whether the id is the current user and on GlobalState.isReady(); in that combined case the
 * stats are greyed and the relation and message buttons lead to LoginWithVisitorModeActivity.
 * updateBadge shows new heart and fan counts from PrefsManager, and onClick opens activities or
 * follows and unfollows through CommonUtils.
 */
package com.brivanix.zapya.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.FansActivity;
import com.brivanix.zapya.activity.LoginWithVisitorModeActivity;
import com.brivanix.zapya.activity.SessionActivity;
import com.brivanix.zapya.activity.StarActivity;
import com.brivanix.zapya.activity.UserAvatarViewActivity;
import com.brivanix.zapya.activity.account.UserDetailEditActivity;
import com.brivanix.zapya.activity.preference.DmPreferenceActivity;
import com.brivanix.zapya.util.CommonUtils;
import com.google.volley.toolbox.NetworkImageView;

public class UserProfileView extends LinearLayout implements View.OnClickListener{
	
	/**
	 * Set only by setProfile and read by onClick and updateRelationButton, so clicks before
	 * setProfile see a null id and profile.
	 */
	String userId;
	DmProfile profile;
	boolean isMe;
	NetworkImageView mAvatarView;
	View mPublisView;
	TextView mUserNameView;
	TextView mDescView;
	ImageView mGender;
	TextView mHeartView;
	TextView mFollowingView;
	TextView mFollowedView;
	View mHeartLayout;
	View mFollowingLayout;
	View mFollowerLayout;
	TextView mBadgeHeart;
	TextView mBadgeFollower;
	TextView mAddButton;
	TextView mRelation;
	View mSendMsgBtn;
	View mPermLayout;
	TextView mAllFeed;
	View mUserDetailLayout;
	ImageView heartIcon;
	TextView followingIcon;
	TextView followerIcon;
	
	
	public UserProfileView(Context context) {
		super(context);
	}

	public UserProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		mAvatarView=(NetworkImageView) findViewById(R.id.avatar);
		mPublisView=findViewById(R.id.publicflag);
		mUserNameView=(TextView) findViewById(R.id.username);
		mDescView=(TextView) findViewById(R.id.desc);
		mGender=(ImageView) findViewById(R.id.gender);
		mHeartView=(TextView) findViewById(R.id.heart);
		mFollowingView=(TextView) findViewById(R.id.following);
		mFollowedView=(TextView) findViewById(R.id.follower);
		mHeartLayout=findViewById(R.id.heartLayout);
		mFollowingLayout=findViewById(R.id.followingLayout);
		mFollowerLayout=findViewById(R.id.followerLayout);
		mBadgeHeart=(TextView) findViewById(R.id.badgeHeart);
		mBadgeFollower=(TextView) findViewById(R.id.badgeFolower);
		mAddButton=(TextView) findViewById(R.id.addnew);
		mRelation=(TextView) findViewById(R.id.relation);
		mSendMsgBtn=findViewById(R.id.send_msg);
		mPermLayout=findViewById(R.id.permLayout);
		mAllFeed=(TextView) findViewById(R.id.allfeed);
		mUserDetailLayout=findViewById(R.id.user_detail_layout);
		heartIcon=(ImageView) findViewById(R.id.heartIcon);
		followingIcon=(TextView) findViewById(R.id.followingIcon);
		followerIcon=(TextView) findViewById(R.id.followerIcon);
		
		mHeartLayout.setOnClickListener(this);
		mFollowingLayout.setOnClickListener(this);
		mFollowerLayout.setOnClickListener(this);
		mAddButton.setOnClickListener(this);
		mRelation.setOnClickListener(this);
		mSendMsgBtn.setOnClickListener(this);
		super.onFinishInflate();
	}
	
	/**
	 * true gives the visitor heart icon and grey counts; false restores the colored icons and
	 * counts.
	 */
	private void updateFollowsViewColor(boolean anonymity) {
		if(anonymity) {
			heartIcon.setImageResource(R.drawable.nana_my_heart_visitors);
			followingIcon.setTextColor(Color.GRAY);
			followerIcon.setTextColor(Color.GRAY);
			mHeartView.setTextColor(Color.GRAY);
			mFollowingView.setTextColor(Color.GRAY);
			mFollowedView.setTextColor(Color.GRAY);
		} else {
			heartIcon.setImageResource(R.drawable.nana_my_heart);
			followingIcon.setTextColor(Color.parseColor("#6da5f2"));
			followerIcon.setTextColor(Color.parseColor("#6da5f2"));
			mHeartView.setTextColor(Color.parseColor("#ff566e"));
			mFollowingView.setTextColor(Color.parseColor("#6da5f2"));
			mFollowedView.setTextColor(Color.parseColor("#6da5f2"));
		}
	}

	public void setProfile(String userId,DmProfile profile){
		this.profile=profile;
		this.userId=userId;
		isMe=UserManager.isCurrentUser(userId);
		// Defaults used when the profile is null or ignored: no avatar, empty name, a one-space
		// signature, male icon and zero counts.
		String avatar=null,user="",desc=" ";
		int gender=R.drawable.nana_my_male;
		long heart=0, fansCount=0, followingCount=0,feedCount=0;
		// For the current user while GlobalState.isReady() is true, any passed profile is ignored:
		// details are hidden, the add button is disabled, and counts show the zero defaults in
		// grey.
		if(isMe && GlobalState.isReady()) {
			mPermLayout.setVisibility(View.VISIBLE);
			mUserDetailLayout.setVisibility(View.GONE);
			mAddButton.setEnabled(false);
			updateFollowsViewColor(true);
		} else {
			if(profile!=null){
				mUserDetailLayout.setVisibility(View.VISIBLE);
				avatar=profile.getAvatarUrl();
				user=profile.getNickname();
				desc=profile.getSignature();
				 mPermLayout.setVisibility(View.VISIBLE);
				 // The add button is visible only on the user's own page.
				 if(isMe)
					 mAddButton.setVisibility(View.VISIBLE);
				 else
					 mAddButton.setVisibility(View.GONE);
				 heart= profile.getHeartCount();
				 fansCount= profile.getFansCount();
				 followingCount= profile.getFollowingCount();
				 gender=profile.isMale()?R.drawable.nana_my_male:R.drawable.nana_my_female;
				 feedCount=profile.getFeedCount();
				 mAddButton.setEnabled(true);
				 updateFollowsViewColor(false);
			} else {
				 // With no profile the whole perm layout is hidden, yet the views below still get
				 // the default values.
				 mPermLayout.setVisibility(View.GONE);
				 updateFollowsViewColor(false);
			}
		}
		mAvatarView.setImageUrl(avatar);
		mUserNameView.setText(user);
		mDescView.setText(desc);
		// The default signature is a single space, which TextUtils.isEmpty treats as non-empty, so
		// the hint is cleared only when another user's profile has an empty or null signature.
		if(!isMe&&TextUtils.isEmpty(desc)) {
			mDescView.setHint("");
		}
		mGender.setImageResource(gender);
		mHeartView.setText(CommonUtils.formatCount(getResources(), heart));
		// The fans count goes to the follower view.
		mFollowedView.setText(CommonUtils.formatCount(getResources(), fansCount));
		mFollowingView.setText(CommonUtils.formatCount(getResources(), followingCount));
		int resid=isMe?R.string.mypage_rec:R.string.mypage_rec_other;
		// The chosen string takes feedCount as its format argument; for example 12 feeds fill the
		// count into mypage_rec on one's own page.
		mAllFeed.setText(getResources().getString(resid,feedCount));
		// The avatar gets its listener here rather than in onFinishInflate, so avatar taps do
		// nothing before the first setProfile.
		mAvatarView.setOnClickListener(this);
		updateRelationButton();
		if(!isMe) {
			mSendMsgBtn.setVisibility(View.VISIBLE);
		} else {
			mSendMsgBtn.setVisibility(View.GONE);
		}
	}
	
	public void updateBadge(){
		// Badges change only on one's own page while GlobalState.isReady() is false; otherwise
		// they keep their previous state.
		if(isMe && !GlobalState.isReady()) {
			PrefsManager manager=PrefsManager.getInstance();
			int heartCount=manager.getCount("dm_badge_new_heart");
			if(heartCount>0){
				// Two- and three-digit heart counts are padded with spaces, so 25 shows as " 25 "
				// while 5 shows "5" and 1000 shows "1000"; the follower badge is never padded.
				if(heartCount>9 && heartCount <1000)
					mBadgeHeart.setText(" "+String.valueOf(heartCount)+" ");
				else
					mBadgeHeart.setText(String.valueOf(heartCount));
				mBadgeHeart.setVisibility(View.VISIBLE);
			}else{
				mBadgeHeart.setVisibility(View.INVISIBLE);
			}
			
			int followCount=manager.getCount("dm_badge_new_fans");
			if(followCount>0){
				mBadgeFollower.setText(String.valueOf(followCount));
				mBadgeFollower.setVisibility(View.VISIBLE);
			}else{
				mBadgeFollower.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	final void updateRelationButton(){
		// Branch order matters: the ready own-page case wins first, then a followed user shows
		// follow, and only then is the current user given the edit-profile label.
		if(isMe && GlobalState.isReady()) {
			mRelation.setText(R.string.login_and_register);
			mRelation.setTextColor(Color.WHITE);
			mRelation.setBackgroundResource(R.drawable.nana_my_button_green_selector);
		}else if(RelationManager.getInstance().isFollowing(userId)){
		     mRelation.setText(R.string.follow);
		     mRelation.setBackgroundResource(R.drawable.edit_profile_button_selector);
		     mRelation.setTextColor(Color.parseColor("#71787d"));
		}else {
			if(UserManager.isCurrentUser(userId)){
					mRelation.setText(R.string.user_profile_edit_title);
					mRelation.setBackgroundResource(R.drawable.edit_profile_button_selector);
				    mRelation.setTextColor(Color.parseColor("#71787d"));
			}
			else{
			      mRelation.setText(R.string.add_follow);
			      mRelation.setBackgroundResource(R.drawable.nana_my_button_blue_selector);
			      mRelation.setTextColor(Color.WHITE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		 final Context ctx=getContext();
		switch(view.getId()){
			case R.id.avatar:
               // The avatar viewer opens only when the profile has at least one avatar, starting
               // at index 0.
               if(profile!=null&&profile.getAvatarCount()>0){
            	 Intent it=new Intent(getContext(),UserAvatarViewActivity.class);
            	 it.putExtra("profile", profile);
            	 it.putExtra("index", 0);
            	 getContext().startActivity(it);
               }
               break;
			case R.id.setting:
				ctx.startActivity(new Intent(ctx,DmPreferenceActivity.class));
				break;
			case R.id.heartLayout:
				 // On the ready own page the heart row does nothing; on one's own page otherwise
				 // it opens StarActivity, and for other users it only shows a toast.
				 if(isMe && GlobalState.isReady()) {
					 break;
				 } else if (isMe) {
					 ctx.startActivity(new Intent(ctx,StarActivity.class));
				 }else{
					  Toast.makeText(ctx, R.string.profile_heart_toast, Toast.LENGTH_SHORT).show();
				 }
				break;
			case R.id.followingLayout:
				 if(isMe && GlobalState.isReady()) {
					 break;
				 }
				Intent it=new Intent(ctx,FansActivity.class);
				// Type 1 lists following and type 0 (below) lists followers; both pass the uid and
				// a profile that may be null.
				it.putExtra("type", 1);
				it.putExtra("uid", userId);
				it.putExtra("profile", this.profile);
				ctx.startActivity(it);
				break;
			case R.id.followerLayout:
				if(isMe && GlobalState.isReady()) {
					break;
				}
				Intent it2=new Intent(ctx,FansActivity.class);
				it2.putExtra("uid", userId);
				it2.putExtra("profile", this.profile);
				it2.putExtra("type", 0);
				ctx.startActivity(it2);
				break;
			case R.id.relation:
				// On one's own page the button leads to login while GlobalState.isReady() is true,
				// and to the detail editor otherwise.
				if(isMe) {
					if(GlobalState.isReady()) {
						LoginWithVisitorModeActivity.show(getContext());
					} else {
						ctx.startActivity(new Intent(ctx,UserDetailEditActivity.class));
					}
				}else{
					UserProfileFollowListener listener=new UserProfileFollowListener(this);
			        // Follow or unfollow is chosen from RelationManager at click time; the
			        // listener keeps this view.
			        if(RelationManager.getInstance().isFollowing(userId)){
						 CommonUtils.unfollow(ctx, userId, listener);
				    }else{
						 CommonUtils.follow(ctx, null, userId, listener);
				    }
				}
				break;
			case R.id.send_msg:
				// While GlobalState.isReady() is true the chat is replaced by the login screen,
				// whoever the profile belongs to.
				if(GlobalState.isReady()) {
					LoginWithVisitorModeActivity.show(getContext());
				} else {
					Intent intent=new Intent(ctx,SessionActivity.class);
					intent.putExtra("uid", userId);
					// Without a profile the chat title falls back to the raw user id.
					intent.putExtra("nick", profile==null?userId:profile.getNickname());
					ctx.startActivity(intent);
				}
				break;
			case R.id.addnew:
				// Casts the context to Activity, so this view must be hosted in an Activity or the
				// tap throws ClassCastException.
				CommonUtils.checkLogin((Activity)ctx);
				break;
		}
	}
	
	
	
}
