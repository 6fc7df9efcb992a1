/*
 * Shows the user's Weibo friends, grouped into people to follow and people to invite. If account
 * index 0 is bound, initAfterBind runs SinaFriendsTask in the background. That task rebuilds the
 * access token from preferences, fetches the profile and the bilateral friend list through the
 * Weibo SDK, uploads them with SnsApi and merges the list with server data. move2Group then
 * reorders the list and sets the grouping fields that SnsListAdapter reads. If the account is not
 * bound, the bind button runs SSO authorization; SinaAuthListener saves the token and starts
 * BindCheckTask, which ends in initAfterBind.
 */
package com.brivanix.zapya.fragment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.manager.SnsApi;
import com.brivanix.library.manager.UserManager;
import com.brivanix.library.object.UserInfo;
import com.brivanix.library.model.SnsFriend;
import com.brivanix.zapya.R;
import com.brivanix.zapya.account.AccountHelper;
import com.brivanix.zapya.util.SinaTokenStore;
import com.brivanix.zapya.activity.AccountManagerActivity;
import com.brivanix.zapya.activity.SnsFriendInfoActivity;
import com.brivanix.zapya.activity.UserProfileActivity;
import com.brivanix.zapya.util.CommonUtils;
import com.brivanix.zapya.view.UserCard;
import com.google.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaFragment extends Fragment implements View.OnClickListener{

	ListView snsfriendlsit;
	SnsListAdapter adapter;
	Handler handler;
	
	/**
	 * Overwritten with 2 in initView. initAfterBind only starts a load for that value.
	 */
	int type = 7;
	
	private TextView friendEmpty;
	ProgressBar snsfriendpb,footbar;
	List<SnsFriend> list = new ArrayList<SnsFriend>();
	private View bottomView;
	private Button moretext;
	private Application app; 
	/**
	 * Kept so that onActivityResult can hand the SSO result back to it.
	 */
	private com.weibo.sdk.android.sso.SsoHandler mSsoHandler;
	/**
	 *判断是否有未关注的好友
	 */
	public boolean isHasFriends;
	TextView snsTitle;
	
	private Resources resources;
	/**
	 * Held only so that onDestroy can cancel the load.
	 */
	private AsyncTask<Void,  Void, List<SnsFriend>> loadSinaFriendExcutor;
	
	private AsyncTask<String, Void, Boolean> sinaTaskExecute;
	private static final String TAG= SinaFragment.class.getSimpleName();
	public com.android.volley.Cache cache;
	private RelationManager dmRelationsManager = RelationManager.getInstance();
	SnsApi api = new SnsApi();
	/**
	 * A fixed pool of maxThreadNum threads, created in initView and shut down in onDestroy.
	 */
	ExecutorService executor = null;
	int maxThreadNum = 2;
	private View no_bind;
	HashMap<String,String> hasmap;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView has inflated the layout that initView looks up.
		initView(view);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sina_friends_layout, container, false);
	}
	void initView(View view){
		resources = getResources();
		app = getActivity().getApplication();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		handler =new Handler();
		cache = CacheManager.getInstance().getDiskCache();
		executor = Executors.newFixedThreadPool(maxThreadNum, new LoadThreadFactory());
		footbar = new ProgressBar(getActivity());
		snsfriendlsit = (ListView) view.findViewById(R.id.sns_friend_list);
		bottomView = inflater.inflate(R.layout.sns_frind_more, null);
		moretext = (Button)bottomView.findViewById(R.id.sns_friend_more_text);
		snsfriendlsit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SnsFriend friend = (SnsFriend) (parent.getAdapter().getItem(position));
				goInvite(friend);  
			}
		});
	moretext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads only the server-side friend list. It makes no Weibo call and does no
				// grouping headers.
				new FriendLoadTask().execute("");
			}
		});
	friendEmpty = (TextView) view.findViewById(R.id.sns_empty);
	type = 2;
	no_bind = view.findViewById(R.id.no_bind);
	Button bind = (Button)view.findViewById(R.id.bind_sina);
	bind.setOnClickListener(this);
	snsfriendpb = (ProgressBar) view.findViewById(R.id.sns_friend_pb);
	// Decides between starting the friend load now or showing the bind prompt and waiting for SSO.
	if(AccountHelper.isBound(app, 0)){
		initAfterBind();
    }else{
    	no_bind.setVisibility(View.VISIBLE);
    }
}
	
	
	/**
	 * A friend with no zapyaId opens SnsFriendInfoActivity with the friend serialized to JSON. Any
	 * other friend opens UserProfileActivity with that id. A null friend is ignored.
	 */
	final void goInvite(SnsFriend friend) {
		if (friend != null) {
			String uid = friend.zapyaId;
			if (TextUtils.isEmpty(uid)) {
				Intent intent = new Intent(getActivity(),
						SnsFriendInfoActivity.class);
				intent.putExtra("friend_json", friend.toJson().toString());
				startActivity(intent);

			} else {
				Intent n = new Intent(getActivity(), UserProfileActivity.class);
				n.putExtra("userid", uid);
				getActivity().startActivity(n);

			}
		}
	}
	private void initAfterBind() {
		snsfriendlsit.setVisibility(View.VISIBLE);
		snsfriendpb.setVisibility(View.VISIBLE);
		// For any type other than 2 the progress bar is shown but no task starts.
		switch (type) {
		case 2:
			loadSinaFriendExcutor = new SinaFriendsTask().
			 execute();
			break;
		}
	}
	final class SinaFriendsTask extends AsyncTask<Void, Void, List<SnsFriend>> {
		List<SnsFriend> friends = null;
		JSONObject profile = null;
		@Override
		protected List<SnsFriend> doInBackground(Void... params) {
			return loadSinaFriends();
		}
		@Override
		protected void onPostExecute(List<SnsFriend> result) {
			super.onPostExecute(result);
			if (snsfriendpb.getVisibility() == View.VISIBLE) {
				snsfriendpb.setVisibility(View.GONE);
			}
			if (result != null && result.size() > 0) {
				// groupCount, groupPosition and isHasFriends were set by move2Group during
				// doInBackground, so they match this result.
				adapter = new SnsListAdapter(getActivity(), result,groupCount,groupPosition,isHasFriends);
				snsfriendlsit.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				friendEmpty.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Returns null on every early exit and on every caught error, because friends starts as
		 * null. onPostExecute turns null into the empty view.
		 */
		private List<SnsFriend> loadSinaFriends() {
			String uid = AccountHelper.getUid(getActivity(), 0);
			
	         Context context = getActivity();
	         com.weibo.sdk.android.Oauth2AccessToken accessToken = new com.weibo.sdk.android.Oauth2AccessToken();
	         // A missing token or expiry falls back to the getString/getLong defaults. The rebuilt
	         // token also replaces the static one on AccountManagerActivity, which both API calls
	         // below read.
	         SharedPreferences prefs = context.getSharedPreferences("com.brivanix.sina", Context.MODE_APPEND);
		     accessToken.setToken(prefs.getString("token", ""));
	         accessToken.setExpiresTime(prefs.getLong("expiresTime", 0));
	         AccountManagerActivity.accessToken = accessToken;
			if (TextUtils.isEmpty(uid)) {
				return friends;
			}
			String json = new com.weibo.sdk.android.api.UsersAPI(AccountManagerActivity.accessToken).syncshow(Long.parseLong(uid), new SinaUserInfoListener(this));
			try {
				if (TextUtils.isEmpty(json)) {
					return friends;
				}
				if(uid==null){
				return friends;
				}
				 profile = new JSONObject(json);
				// This runs only after the profile JSON has parsed, because the screen_name sent
				// in the upload comes from it.
				json = new com.weibo.sdk.android.api.FriendshipsAPI(AccountManagerActivity.accessToken).Syncbilateral(Long.parseLong(uid), 200, 0, new SinaFriendListListener(this));
				try {
					if (TextUtils.isEmpty(json)) {
						return friends;
					}
					friends = com.brivanix.zapya.sns.AccountUtil.parseFriends(json);
					if (friends == null) {
						return friends;
					}
					// The raw friend list is uploaded before the server copy is read back, so the
					// merge below can include these entries.
					api.upload(api.buildUploadJson(friends, 2, profile.optString("screen_name"), uid, 1));
					// skip is the number of friends just parsed and limit is 0. The merged list is
					// then regrouped in place.
					friends = move2Group(getFriendFromServer(friends, 2, friends.size(), 0));
					return friends;
				} catch (JSONException e) {
					friends = null;
				} catch (VolleyError e) {
					friends = null;
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return friends;
		}

	}
	private int groupCount;
	private int groupPosition;
	/**
	 * Entries with an empty zapyaId go to the invite group. Entries whose all-digit id is neither
	 * followed nor the current user go to the follow group. All others are dropped. For example, 3
	 * unfollowed and 2 uninvited entries give a list of 5 with followers first, groupCount 2 and
	 * groupPosition 3. groupPosition is updated only when both groups exist.
	 */
	public List<SnsFriend> move2Group(List<SnsFriend> list) {
		List<SnsFriend> unNullList =  new ArrayList<SnsFriend>();
		List<SnsFriend> unFollowList =  new ArrayList<SnsFriend>();
		for (int i = 0; i < list.size(); i++) {
			if (TextUtils.isEmpty(list.get(i).zapyaId)) {
			
				unNullList.add(list.get(i));
			} else if (TextUtils.isDigitsOnly(list.get(i).zapyaId) && !isFollow(list.get(i).zapyaId)&&!UserManager.getInstance().getUserId().equals(list.get(i).zapyaId)) {
				unFollowList.add(list.get(i));
			}
		}
		// The caller's list is cleared and refilled, and that same instance is returned.
		list.clear();
		list.addAll(unFollowList);
		list.addAll(unNullList);
		if(unFollowList.size()!=0&&unNullList.size()!=0){
			groupCount=2;
			groupPosition=unFollowList.size();
		}else if(unFollowList.size()==0&&unNullList.size()==0){
			groupCount=0;
		}else{
			groupCount=1;
		}
		isHasFriends=unFollowList.size()>0?true:false;
		 return list;
	}
	 @Override
		public void onDestroy() {
			super.onDestroy();
			DebugLog.debug("sina fragment onDestroy");
			// Both tasks are cancelled so that their onPostExecute does not touch views after the
			// fragment is destroyed.
			if (loadSinaFriendExcutor != null) {
				loadSinaFriendExcutor.cancel(true);
			}
			if (sinaTaskExecute != null) {
				sinaTaskExecute.cancel(true);
			}
			executor.shutdown();
		}
		
	/**
	 * Loads friends from the server alone, starting from an empty list with skip 0 and limit 0.
	 */
	final class FriendLoadTask extends AsyncTask<Object, Void, List<SnsFriend>> {
		@Override
		protected List<SnsFriend> doInBackground(Object... params) {
				return QuickLoad();
			 }
		
		@Override
		protected void onPostExecute(List<SnsFriend> result) {
			if (snsfriendpb.getVisibility() == View.VISIBLE) {
				snsfriendpb.setVisibility(View.GONE);
			}
			if (result != null && result.size() > 0) {
				// The two-argument adapter leaves groupCount at 0 and isHasFriends false. Only
				// position 0 gets a header, and it reads group_invite.
				adapter = new SnsListAdapter(getActivity(), result);
				snsfriendlsit.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				friendEmpty.setVisibility(View.VISIBLE);
			}
		}

		private List<SnsFriend> QuickLoad() {
			List<SnsFriend> list = new ArrayList<SnsFriend>();
			try {
				
				// Errors are swallowed, so an empty list is returned and the empty view is shown.
				list = move2Group(getFriendFromServer(list, 2, list.size(), 0));
			} catch (VolleyError e) {
			} catch (JSONException e) {

			}
			return list;
		}
		
	}

	/**
	 * type picks the account: 2 reads account index 0 through the application, and 3 reads index 1
	 * through the activity. Any other value sends a null uid. The result is the local list merged
	 * with the server's JSON by SnsApi.mergeFriends.
	 */
	public List<SnsFriend> getFriendFromServer(List<SnsFriend> list, int type, int skip, int limit) throws JSONException, VolleyError {
		String uid = null;
		switch (type) {
          case 2:
			   uid = AccountHelper.getUid(app, 0);
			   break;
          case 3:
			uid = AccountHelper.getUid(getActivity(), 1);
			break;
			
		}
		JSONObject jsonObject = api.getFriends(type, skip, limit, uid);
		return SnsApi.mergeFriends(list, jsonObject);
	}


	private boolean isFollow(String uid) {
		return dmRelationsManager.isFollowing(uid);
	}
	/**
	 * Checks the uid returned by SSO against the Weibo profile. onPostExecute calls initAfterBind
	 * whatever the result.
	 */
	final class BindCheckTask extends AsyncTask<String, Void, Boolean> {

		boolean loaded = false;
		JSONObject profile;
		@Override
		protected Boolean doInBackground(String... params) {
			return verifyUser(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			initAfterBind();
		}
		private Boolean verifyUser(String... userId) {
			String uid = userId[0];
			boolean verified = false;
			// Uses the accessToken field that SinaAuthListener set before starting this task.
			String json = new com.weibo.sdk.android.api.UsersAPI(accessToken).syncshow(Long.parseLong(uid), new BindUserInfoListener(this));
			try {
				if (TextUtils.isEmpty(json)) {
					return false;
				}
				profile = new JSONObject(json);
				String name = profile.optString("screen_name");
				String id = profile.optString("id");
				// The id is saved before name and id are checked, so it is stored even on a false
				// return.
				AccountHelper.saveAccount(app, id, 0);
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
					return false;
				}
				verified = true;
			} catch (JSONException e) {
				verified= false;
			}
			return verified;
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bind_sina:
				bindSina();
				break;

			default:
				break;
		}

	}
	 /**
	  * Set by SinaAuthListener.onComplete and read by BindCheckTask.
	  */
	 private com.weibo.sdk.android.Oauth2AccessToken accessToken;
	private void bindSina() {
		// Without network only a toast appears and no authorization starts.
		if (CommonUtil.isNetworkAvailable()) {
			com.weibo.sdk.android.Weibo mAuthInfo = com.weibo.sdk.android.Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.app.example");
			mSsoHandler = new com.weibo.sdk.android.sso.SsoHandler(getActivity(), mAuthInfo);
			// The result reaches SinaAuthListener through onActivityResult and authorizeCallBack.
			mSsoHandler.authorize(new SinaAuthListener());
		} else {
			Toast.makeText(app, R.string.sns_no_web,
					Toast.LENGTH_SHORT).show();
		}

	}

	final class SinaAuthListener implements com.weibo.sdk.android.WeiboAuthListener {
		@Override
		public final void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new com.weibo.sdk.android.Oauth2AccessToken(token, expires_in);
			AccountManagerActivity.accessToken = accessToken;
			// If the session is not valid, nothing changes: the bind prompt stays up and no task
			// starts.
			if (accessToken.isSessionValid()) {
				no_bind.setVisibility(View.GONE);
				snsfriendpb.setVisibility(View.VISIBLE);
				// Persisting the token lets SinaFriendsTask rebuild it later from preferences.
				SinaTokenStore.save(getActivity(), accessToken);
				String uid = values.getString("uid");
				if (!TextUtils.isEmpty(uid)) {
					sinaTaskExecute = new BindCheckTask().execute(uid);
				} else {
					// Without a uid no check task starts, so the bind prompt comes back.
					no_bind.setVisibility(View.VISIBLE);
					snsfriendpb.setVisibility(View.GONE);
					Toast.makeText(app, R.string.auth_exception, Toast.LENGTH_SHORT).show();
				}
				
			}
		}

		@Override
		public final void onError(com.weibo.sdk.android.WeiboDialogError e) {
			// Null checks guard against a callback arriving before initView has assigned the
			// progress bar.
			if(snsfriendpb!=null){
				snsfriendpb.setVisibility(View.GONE);
			}
			Toast.makeText(app, R.string.auth_exception, Toast.LENGTH_SHORT).show();

		}
		@Override
		public final void onCancel() {
			if(snsfriendpb!=null){
				snsfriendpb.setVisibility(View.GONE);
			}
			Toast.makeText(app, R.string.auth_cancle, Toast.LENGTH_SHORT).show();
		}
		@Override
		public final void onWeiboException(com.weibo.sdk.android.WeiboException e) {
			if(snsfriendpb!=null){
				snsfriendpb.setVisibility(View.GONE);
			}
			Toast.makeText(app, R.string.auth_cancle, Toast.LENGTH_SHORT).show();
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mSsoHandler is non-null only after bindSina has started an authorization.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}
	class SnsListAdapter extends BaseAdapter {
		private LayoutInflater factory;
		/**
		 * These are copies taken at construction, not the fragment's own fields. The two-argument
		 * constructor leaves them at 0 and false.
		 */
		private int groupCount;
		private int groupPosition;
		private boolean  isHasFriends;
		public SnsListAdapter(Context context,List<SnsFriend> treviItemList) {
			this.treviItemList = treviItemList;
			factory = LayoutInflater.from(context);
		}
		public SnsListAdapter(Context context,List<SnsFriend> treviItemList,int groupCount,int groupPosition,boolean  isHasFriends) {
			this(context,treviItemList);
			this.groupCount=groupCount;
			this.groupPosition=groupPosition;
			this.isHasFriends=isHasFriends;
		}
		private List<SnsFriend> treviItemList = null;
		@Override
		public final int getCount() {
			return treviItemList.size();
		}
		@Override
		public final SnsFriend getItem(int position) {
			return treviItemList.size() > 0 ? treviItemList.get(position) : null;
		}
		@Override
		public final long getItemId(int position) {
			return position;
		}
		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
				if (convertView == null) {
					view = factory.inflate(R.layout.dana_list_item_layout, null);
				}else{
					view=convertView;
				}
				UserCard cardView = (UserCard) view;
				// Views are recycled, so the group header and the optional parts are reset on
				// every bind before the row is filled.
				cardView.group.setVisibility(View.GONE);
				    cardView.middle.setVisibility(View.VISIBLE);
				    cardView.genderView.setVisibility(View.VISIBLE);
				    cardView.signature.setVisibility(View.VISIBLE);
				    String uid = getItem(position).zapyaId;
				    // A friend with a zapyaId gets a user card. Its follow button is live only
				    // when that user is not yet followed.
				    if(!TextUtils.isEmpty(uid)){
				    	cardView.setUser(new UserInfo(	uid,  getItem(position).snsId), 0,true);
				    	cardView.loadSnsInfo();
				    	if(RelationManager.getInstance().isFollowing(uid)){
				    		cardView.followBtn.setOnClickListener(null);
				    		cardView.followBtn.setText(R.string.follow);
				    	}else{
				    		final String userId=uid;
				    		cardView.followBtn.setTag(uid);
				    		cardView.followBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
								    // The listener gets this adapter so that it can refresh rows
								    // after a follow.
								    CommonUtils.follow(getActivity(), null, userId, new FollowResultListener(SnsListAdapter.this));
									}
								});
				    	}
				    }else{
				    	// A friend with no zapyaId is shown as an invite row with a default
				    	// avatar, and its button leads to goInvite.
				    	cardView.middle.setVisibility(View.GONE);
	                 	cardView.followBtn.setTextColor(Color.parseColor("#ffffff"));
	                 	cardView.followBtn.setText(R.string.invite_friend);
	                 	cardView.followBtn.setBackgroundDrawable(SinaFragment.this.getResources().getDrawable(R.drawable.add_invite_bg));
	                 	cardView.signature.setVisibility(View.GONE);
					    cardView.genderView.setVisibility(View.GONE);
					    cardView.icon.setDefaultImageResId(R.drawable.nana_my_avatar_default_82);
				    	cardView.followBtn.setTag(getItem(position));
				    	cardView.followBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
							goInvite(getItem(position));
							}
						});
				    	cardView.followBtn.setCompoundDrawables(null, null, null, null);
				    }
				    cardView.title.setText(getItem(position).name);
					String imageUrl = getItem(position).avatarUrl;
	                cardView.icon.setImageUrl(imageUrl.replace("/50/", "/180/"));
	                // Position 0 always gets a header: group_add when there are unfollowed
	                // friends, otherwise group_invite. With groupCount 2 and groupPosition 3, a
	                // second group_invite header appears at row 3.
	                if(position==0){
	                	int resId=R.string.group_add;
	                	if(isHasFriends){
	                		resId=R.string.group_add;
	                	}else{
	                		resId=R.string.group_invite;
	                	}
	                	cardView.group.setText(resId);
	                	cardView.group.setVisibility(View.VISIBLE);
	                }
					if(groupCount==2){
					if(position==groupPosition){
						cardView.group.setVisibility(View.VISIBLE);
						cardView.group.setText(R.string.group_invite);
					}
				  }
			return view;
		}
		
	}
	/**
	 * Gives every executor thread the same fixed name.
	 */
	private final class LoadThreadFactory implements ThreadFactory {

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r);
			t.setName("MyShare-LoadThread");
			return t;
		}

	}
}
