/*
 * Shows the signed-in user's friends from one of two social networks, chosen by the intent's
 * SNS_TYPE (2 or 3), and marks which of them have accounts in this app. initView starts a
 * background task for that type. The task loads the friends, merges them with the app server in
 * getFriendFromServer and reorders them in move2Group. Its onPostExecute then installs a
 * SnsListAdapter or shows the empty text. The adapter draws rows and fetches missing avatars on a
 * two-thread pool through AvatarDownloader, which posts finished bitmaps back through the shared
 * handler. That pool is shut down in onDestroy.
 */
package com.brivanix.zapya.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.manager.SnsApi;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.model.SnsFriend;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.sns.AccountUtil;
import com.brivanix.zapya.sns.TencentWeiboManager;
import com.brivanix.zapya.util.BitmapUtil;
import com.brivanix.zapya.util.ErrorMessages;
import com.brivanix.zapya.util.ItemTag;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows whose friend has an app id open that user's profile. Other rows open a detail screen built
 * from the friend's JSON.
 */
public class SnsFriendActivity extends DmBaseActivity {

	private Button moretext;

	private TextView friendEmpty;

	private View bottomView;

	public ImageCache cache;

	/**
	 * Network selector read from the intent. Only 2 and 3 start a loading task in initView; any
	 * other value leaves the spinner showing and loads nothing.
	 */
	int type = 7;

	Handler handler;

	SnsListAdapter adapter;

	ListView snsfriendlsit;

	TextView snsTitle;
	/**
	 * Filled by loadTencentFriends with the locally stored friends, and later handed to the
	 * adapter in TencentFriendsTask.onPostExecute.
	 */
	List list = new ArrayList();
	HashMap hasmap;

	private UserManager userManager = UserManager.getInstance();
	private ProfileManager dmProfileManager = ProfileManager.getInstance();
	private RelationManager dmRelationsManager = RelationManager.getInstance();

	private String nick = "";
	private String snsid = "";
	private int attr = 0;
	ProgressBar footbar;
	private int lastItem = 0;
	private int nowpage = 1;
	SnsApi api = new SnsApi();
	/**
	 * Rebuilt from saved preferences each time SinaFriendsTask runs; the user and friendship API
	 * calls are built from it.
	 */
	public static Oauth2AccessToken accessToken;
	int size = 0;
	ProgressBar snsfriendpb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing SNS_TYPE extra falls back to 7, which matches neither case in initView's
		// switch.
		type = getIntent().getIntExtra("SNS_TYPE", 7);
		attr = getIntent().getIntExtra("attr", 0);
		setContentView(R.layout.sns_friend_layout);
		initView();

	}

	// 头像加载线程池
	ExecutorService executor = null;
	private static final String TAG = SnsFriendActivity.class.getSimpleName();
	// 最大加载线程数
	int maxThreadNum = 2;
	/**
	 * Only the Sina error callbacks and catch blocks hide this bar.
	 */
	private ProgressBar progressBar;

	/**
	 * Must run before any adapter is created, because getView relies on the handler, cache and
	 * executor set up here.
	 */
	void initView() {
		Resources res = getResources();
		handler = new Handler();
		cache = CacheManager.getInstance().getImageCache();
		// Caps avatar downloads at two concurrent threads; further tasks queue inside the pool.
		executor = Executors.newFixedThreadPool(maxThreadNum,
				new LoadThreadFactory());
		footbar = new ProgressBar(this);

		snsfriendlsit = (ListView) findViewById(R.id.sns_friend_list);
		bottomView = getLayoutInflater()
				.inflate(R.layout.sns_frind_more, null);
		moretext = (Button) bottomView.findViewById(R.id.sns_friend_more_text);

		snsfriendlsit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Adapter adapter = parent.getAdapter();
				SnsFriend item = (SnsFriend) adapter.getItem(position);
				if (item != null) {
					String zapyaid = item.zapyaId;
					// An empty or null zapyaId means the friend has no app account, so only the
					// social-network JSON can be shown.
					if (TextUtils.isEmpty(zapyaid)) {
						Intent intent = new Intent(SnsFriendActivity.this,
								SnsFriendInfoActivity.class);
						intent.putExtra("friend_json", item.toJson()
								.toString());
						startActivity(intent);
					} else {
						Intent intent = new Intent(getApplicationContext(),
								ShowOtherProfileActivity.class);
						intent.putExtra("user", zapyaid);
						intent.putExtra("TYPE", item.type);
						startActivity(intent);
					}
				}

			}
		});
		moretext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads friends of network 2 from local relations and the server, replacing the
				// adapter when the task finishes.
				new LocalFriendsTask().execute("");

			}
		});
		final View titleView = findViewById(R.id.my_friend_title);
		snsTitle = (TextView) titleView.findViewById(R.id.back_title);
		ImageView back = (ImageView) titleView.findViewById(R.id.back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		snsfriendpb = (ProgressBar) findViewById(R.id.sns_friend_pb);

		snsfriendpb.setVisibility(View.VISIBLE);
		friendEmpty = (TextView) findViewById(R.id.sns_empty);
		// For type 3, two tasks are started: one loads friends for display, the other uploads the
		// friend list and returns nothing to the UI.
		switch (type) {
		case 2:
			snsTitle.setText(res.getString(R.string.my_sns_friend,
					res.getString(R.string.sina)));
			friendEmpty.setText(res.getString(R.string.no_sns_friend,
					res.getString(R.string.sina)));
			new SinaFriendsTask().execute();
			break;
		case 3:
			new TencentFriendsTask().execute("");
			new TencentUploadTask().execute();
			snsTitle.setText(res.getString(R.string.my_sns_friend,
					res.getString(R.string.tencent)));
			friendEmpty.setText(res.getString(R.string.no_sns_friend,
					res.getString(R.string.tencent)));
			break;
		}
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        progressBar = new ProgressBar(this);
        progressBar.setPadding(0, 0, 15, 0);
        linearLayout.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(this);
        textView.setText(R.string.dm_progress_loading);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        linearLayout.setGravity(Gravity.CENTER);
        LinearLayout content = new LinearLayout(this);
        content.addView(linearLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content.setGravity(Gravity.CENTER);
        content.setEnabled(false);
	}

	/**
	 * Background reload of stored type-2 friends, merged with the server and regrouped.
	 */
	final class LocalFriendsTask extends AsyncTask<String, Void, List> {

		@Override
		protected List doInBackground(String... params) {
			return loadLocalFriends();
		}

		@Override
		protected void onPostExecute(List result) {
			if (snsfriendpb.getVisibility() == View.VISIBLE) {
				snsfriendpb.setVisibility(View.GONE);
			}
			// A null or empty result keeps the list without an adapter and reveals the empty-state
			// text instead.
			if (result == null || result.size() <= 0) {
				friendEmpty.setVisibility(View.VISIBLE);
				return;
			}
			adapter = new SnsListAdapter(SnsFriendActivity.this, result);
			snsfriendlsit.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		private List loadLocalFriends() {
			List<SnsFriend> result = new ArrayList<SnsFriend>();
			// The local list is kept if the server merge throws, so the user still sees stored
			// friends after an error toast.
			result = dmRelationsManager.getFriends(2, 400);
			try {
				result = getFriendFromServer(result, 2, result.size(), 0);
				result = move2Group(result);
			} catch (ApiException e) {
				toastError(ErrorMessages.getMessage(e));
			} catch (JSONException e) {

				toastError(e.toString());
			}
			return result;
		}

	}

	/**
	 * Loads mutual friends from the Sina API, uploads them, merges them with the app server and
	 * regrouped. The friends field stays null on every early exit or error, which onPostExecute
	 * treats as empty.
	 */
	final class SinaFriendsTask extends AsyncTask<Void, Void, List> {
		List friends = null;
		JSONObject userJson = null;

		@Override
		protected List doInBackground(Void... params) {

			return loadSinaFriends();
		}

		@Override
		protected void onPostExecute(List result) {
			super.onPostExecute(result);
			if (snsfriendpb.getVisibility() == View.VISIBLE) {
				snsfriendpb.setVisibility(View.GONE);
			}
			if (result == null || result.size() <= 0) {
				friendEmpty.setVisibility(View.VISIBLE);
				return;
			}
			adapter = new SnsListAdapter(SnsFriendActivity.this, result);
			snsfriendlsit.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		/**
		 * Runs on the background thread. The sync calls return their response strings directly, so
		 * the listeners are used only to report failures.
		 */
		private List loadSinaFriends() {
			String openid = AccountUtil.getOpenId(SnsFriendActivity.this, 0);
			// 从本地配置读取新浪授权信息
			Context context = SnsFriendActivity.this;
			Oauth2AccessToken token = new Oauth2AccessToken();
			SharedPreferences prefs = context.getSharedPreferences(
					"com.brivanix.sina", Context.MODE_APPEND);
			token.setToken(prefs.getString("token", ""));
			token.setExpiresTime(prefs.getLong("expiresTime", 0L));
			accessToken = token;
			// Without a stored open id there is no user to query, so the still-null friends field
			// is returned and the empty text appears.
			if (TextUtils.isEmpty(openid)) {
				return friends;
			}
			UsersAPI userApi = new UsersAPI(accessToken);
			// The open id is parsed as a long here, so it must be numeric.
			String userinfoJson = userApi.syncshow(Long.parseLong(openid),
					new RequestListener() {

						@Override
						public void onIOException(IOException e) {

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													SnsFriendActivity.this,
													R.string.net_error,
													Toast.LENGTH_SHORT).show();
										}
									});
								}
							});
						}

						@Override
						public void onError(WeiboException e) {

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													SnsFriendActivity.this,
													R.string.net_error,
													Toast.LENGTH_SHORT).show();
										}
									});
								}
							});

						}

						// Intentionally empty: the response is taken from syncshow's return value
						// instead.
						@Override
						public void onComplete(String response) {
						}
					});
			try {
				if (!TextUtils.isEmpty(userinfoJson) && openid != null) {
					userJson = new JSONObject(userinfoJson);

					FriendshipsAPI friendApi = new FriendshipsAPI(accessToken);
					// Requests at most 200 mutual friends, starting from offset 0, for the same
					// numeric open id.
					String friendsJson = friendApi.Syncbilateral(
							Long.parseLong(openid), 200, 0,
							new RequestListener() {

								@Override
								public void onIOException(IOException e) {

									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													progressBar
															.setVisibility(View.GONE);
													Toast.makeText(
															SnsFriendActivity.this,
															R.string.net_error,
															Toast.LENGTH_SHORT)
															.show();
												}
											});
										}
									});
								}

								@Override
								public void onError(WeiboException e) {

									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													progressBar
															.setVisibility(View.GONE);
													Toast.makeText(
															SnsFriendActivity.this,
															R.string.net_error,
															Toast.LENGTH_SHORT)
															.show();
												}
											});
										}
									});

								}

								@Override
								public void onComplete(String response) {

								}
							});
					try {
						if (!TextUtils.isEmpty(friendsJson)) {
							// Only a parsed non-null list is uploaded. The result of
							// getFriendFromServer replaces it, so the adapter shows server-matched
							// data.
							friends = AccountUtil.parseFriends(friendsJson);
							if (friends != null) {
								JSONObject uploadJson = SnsApi
										.buildUploadJson(friends, 2,
												userJson.optString("screen_name"),
												openid, 1);
								api.uploadFriends(uploadJson);
								friends = getFriendFromServer(friends, 2,
										friends.size(), 0);
								friends = move2Group(friends);
							}
						}
					} catch (final JSONException e) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								Toast.makeText(SnsFriendActivity.this,
										e.toString(), Toast.LENGTH_SHORT)
										.show();
							}
						});
						// Clearing friends on failure makes onPostExecute show the empty text
						// rather than a partial list.
						friends = null;
						e.printStackTrace();
					} catch (final ApiException e) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								Toast.makeText(SnsFriendActivity.this,
										ErrorMessages.getMessage(e),
										Toast.LENGTH_SHORT).show();
							}
						});
						friends = null;
						e.printStackTrace();
					}
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			return friends;

		}

	}

	/**
	 * Loads up to 200 stored type-3 friends and merges them with the server.
	 */
	private final class TencentFriendsTask extends
			AsyncTask<String, Void, List> {

		@Override
		protected List doInBackground(String... params) {
			return loadTencentFriends();
		}

		@Override
		protected void onPostExecute(List result) {
			snsfriendpb.setVisibility(View.GONE);

			if (result == null || result.size() <= 0) {
				friendEmpty.setVisibility(View.VISIBLE);
				return;
			}
			// The adapter receives the shared list field rather than result; result only decides
			// whether the empty text is shown.
			String test = "result--" + result.toString();
			adapter = new SnsListAdapter(SnsFriendActivity.this, list);
			snsfriendlsit.setAdapter(adapter);
		}

		private List loadTencentFriends() {
			List<SnsFriend> szList = new ArrayList<SnsFriend>();
			try {
				list = dmRelationsManager.getFriends(3, 200);
				szList = getFriendFromServer(list, 3, list.size(), 0);
				szList = move2Group(szList);
			} catch (ApiException e) {

				toastError(ErrorMessages.getMessage(e));
				// On a server error the locally stored list is returned unchanged, so the row
				// count check still succeeds.
				szList = list;
			} catch (JSONException e) {

				toastError(e.toString());
			}

			return szList;
		}

	}

	/**
	 * Rebuilds the given list in place and returns it. Friends with an app id come first, and only
	 * if that id is all digits, not already followed and not the current user. Friends without an
	 * app id follow. Anyone else is dropped. Example: [A(no id), B("12", followed), C("34", not
	 * followed)] becomes [C, A].
	 */
	public List move2Group(List result) {
		List ZapyaGoup = new ArrayList<SnsFriend>();
		List Frinendgroup = new ArrayList<SnsFriend>();
		for (int i = 0; i < result.size(); i++) {
			if (TextUtils.isEmpty(((SnsFriend) result.get(i)).zapyaId)) {
				Frinendgroup.add((SnsFriend) result.get(i));
			} else if (TextUtils.isDigitsOnly(((SnsFriend) result.get(i)).zapyaId)
					&& !isFollow(((SnsFriend) result.get(i)).zapyaId)
					&& !UserManager.getInstance().getUserId()
							.equals(((SnsFriend) result.get(i)).zapyaId)) {

				ZapyaGoup.add((SnsFriend) result.get(i));
			}
		}
		// Clearing and refilling the same list object means callers holding a reference to it see
		// the new order.
		result.clear();
		result.addAll(ZapyaGoup);
		result.addAll(Frinendgroup);
		return result;
	}

	/**
	 * Binds SnsFriend rows. The ViewHolder is reused through the row's tag so inflation and view
	 * lookups happen once per recycled row.
	 */
	private class SnsListAdapter extends BaseAdapter {

		private LayoutInflater factory;
		private List treviItemList = null;
		private Bitmap defaultBitmap;
		private ViewHolder holder;
		String openid;
		private String zapyaid;

		public SnsListAdapter(Context context, List List) {
			treviItemList = List;
			factory = LayoutInflater.from(context);
			Bitmap srcBitmap = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.kuaina_nearby_avatar_default);
			defaultBitmap = BitmapUtil.toAvatarBitmap(srcBitmap, false);
		}

		@Override
		public int getCount() {
			return treviItemList.size();
		}

		@Override
		public SnsFriend getItem(int position) {
			SnsFriend item = null;
			if (treviItemList.size() > 0) {
				item = (SnsFriend) treviItemList
						.get(position);
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = factory.inflate(R.layout.sns_friend_item, null);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.sns_friend_thum);
				holder.nickName = (TextView) convertView
						.findViewById(R.id.sns_friend_nick_name);
				holder.addText = (TextView) convertView
						.findViewById(R.id.sns_friend_add);
				holder.addOrMessageIcon = (ImageView) convertView
						.findViewById(R.id.sns_add_or_message);
				ItemTag tag = new ItemTag();
				tag.position = position;
				// The avatar view carries an ItemTag whose position is rewritten on every bind,
				// letting a late download detect that the row was recycled.
				holder.avatar.setTag(tag);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nickName.setText(getItem(position).name);
			// The default avatar is set first so a recycled row never shows the previous friend's
			// picture while a download is pending.
			holder.avatar.setImageBitmap(defaultBitmap);

			ItemTag tag = (ItemTag) holder.avatar.getTag();
			tag.position = position;
			String avatarURL = getItem(position).avatarUrl;
			if (avatarURL != null) {
				Bitmap bitmap = cache.get(avatarURL);
				if (bitmap != null) {
					holder.avatar.setImageBitmap(bitmap);
				} else {
					AvatarDownloader task = new AvatarDownloader(avatarURL,
							holder.avatar, position, cache, handler);
					// After onDestroy has shut the pool down, rows keep the default avatar instead
					// of submitting new downloads.
					if (!executor.isShutdown()) {
						executor.execute(task);
					}

				}
			}
			zapyaid = getItem(position).zapyaId;

			// Followed app users read as already added and others as add; both use the green icon.
			// Friends without an app id get the invite text in a different color and the blue
			// icon.
			if (!TextUtils.isEmpty(zapyaid)) {

				if (isFollow(zapyaid)) {

					holder.addText.setText(R.string.zapya_add_friend_finsh);
					holder.addOrMessageIcon
							.setImageResource(R.drawable.zapya_friends_corner_right_green);
					holder.addText.setTextColor(getResources().getColor(
							R.color.add_sns_textcolor));
				} else {
					holder.addText.setText(R.string.add_friend);
					holder.addOrMessageIcon
							.setImageResource(R.drawable.zapya_friends_corner_right_green);
					holder.addText.setTextColor(getResources().getColor(
							R.color.add_sns_textcolor));
				}

			} else {
				holder.addText.setTextColor(getResources().getColor(
						R.color.invite_sns_textcolor));
				holder.addText.setText(R.string.invite_friend);
				holder.addOrMessageIcon
						.setImageResource(R.drawable.zapya_friends_corner_right_blue);
			}

			return convertView;
		}

		private final class ViewHolder {
			ImageView avatar;
			TextView nickName;
			TextView addText;
			ImageView addOrMessageIcon;
		}

	}

	/**
	 * Downloads one avatar off the UI thread and hands it to the row only if that row still shows
	 * the same position.
	 */
	public static final class AvatarDownloader implements Runnable {
		Handler handler;
		String url;
		ImageView avatarView;
		int position;
		ImageCache cache;

		public AvatarDownloader(String url, ImageView avatarView, int position,
				ImageCache cache, Handler handler) {
			this.url = url;
			this.avatarView = avatarView;
			this.position = position;
			this.cache = cache;
			this.handler = handler;
		}

		@Override
		public final void run() {
			Bitmap bitmap = null;
			try {
				URL url = new URL(this.url);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				try {
					int responseCode = connection.getResponseCode();
					// Any status other than 200 leaves bitmap null, so nothing is posted and the
					// default avatar stays.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						InputStream in = connection.getInputStream();
						try {
							Bitmap srcBitmap = BitmapFactory.decodeStream(in);
							bitmap = BitmapUtil.toAvatarBitmap(srcBitmap, true);
						} finally {
							in.close();
						}
					}
				} finally {
					connection.disconnect();
				}
			} catch (OutOfMemoryError oom) {
				// On running out of memory, both image caches are emptied to free space; the
				// avatar is simply not shown.
				cache.clear();
				AvatarCacheManager.getInstance().getCache().clear();
				DmLog.d("Robin", "oops, OutOfMemoryError in MyShare");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bitmap != null) {
				final Bitmap loaded = bitmap;
				// notify activity to display
				handler.post(new Runnable() {
					@Override
					public void run() {
						ItemTag tag = (ItemTag) avatarView.getTag();
						// The row may have been recycled for another friend while downloading;
						// comparing the tag's position with the requested one prevents showing the
						// wrong picture.
						if (tag != null && tag.position == position) {
							avatarView.setImageBitmap(loaded);
						}

					}
				});
			}
		}
	}

	private final class LoadThreadFactory implements ThreadFactory {
		@Override
		public final Thread newThread(Runnable r) {
			Thread th = new Thread(r);
			// Every avatar thread gets the same fixed name.
			th.setName("MyShare-LoadThread");
			return th;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets already queued downloads finish but refuses new ones, which getView checks
		// before submitting.
		executor.shutdown();
	}

	/**
	 * Asks the server about the given friends and merges the reply into them. Type 2 uses the
	 * first stored open id and type 3 the second; any other type sends a null id. Each merged
	 * friend with an app id is saved to the relation manager before the list is returned.
	 */
	public List getFriendFromServer(List inpout, int type, int target,
			int method) throws ApiException, JSONException {

		String openid = null;

		switch (type) {
		case 2:
			openid = AccountUtil.getOpenId(SnsFriendActivity.this, 0);
			break;
		case 3:
			openid = AccountUtil.getOpenId(SnsFriendActivity.this, 1);
			break;
		default:
			break;
		}
		List input = api.mergeFriends(inpout,
				api.requestFriends(type, target, method, openid));

		for (int i = 0; i < input.size(); i++) {
			if (!TextUtils.isEmpty(((SnsFriend) input.get(i)).zapyaId)) {
				dmRelationsManager.saveFriend(((SnsFriend) input.get(i)));
			}
		}
		return input;
	}

	/**
	 * Uploads the Tencent friend list to the server and produces no result for the UI; failures
	 * are only logged.
	 */
	final class TencentUploadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return uploadTencentFriends();
		}

		private Void uploadTencentFriends() {
			List result = new ArrayList<SnsFriend>();
			OAuthV2 oAuth = TencentWeiboManager.getOAuth();
			SharedPreferences prefs = getSharedPreferences(
					"com.brivanix.tencent", Context.MODE_PRIVATE);
			// When the shared OAuth object has no access token yet, the token and open id are
			// restored from the saved oauth preference before any API call.
			if (oAuth.getAccessToken() == null) {
				String atertoken = prefs.getString("oauth", "");
				OAuthV2Client.parseAccessTokenAndOpenId(atertoken, oAuth);
			}
			try {

				JSONObject json = TencentWeiboManager.getUserInfo();
				if (json != null) {
					result = TencentWeiboManager.getFriends(json
							.getJSONObject("data").optString("name"));

					// An empty friend list is not uploaded.
					if (result.size() > 0) {

						String openid = json.optString("nick");

						JSONObject jsonLog = SnsApi.buildUploadJson(
								result, 3, openid, json.optString("name"), 0);

						api.uploadFriends(jsonLog);
					}
				}
			} catch (JSONException e) {
				DmLog.d("Casey", "json is exception");
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Reports a network as bound when its preference file holds at least one entry, whatever the
	 * values are.
	 */
	public Map checkbindsns() {
		Map<String, Boolean> map = new HashMap<String, Boolean>();

		SharedPreferences prefs = getSharedPreferences(
				"com.brivanix.sina", Context.MODE_PRIVATE);
		Map<String, ?> hasmap = prefs.getAll();
		if (hasmap.size() > 0) {
			map.put("sina", true);
		} else {
			map.put("sina", false);
		}

		prefs = getSharedPreferences("com.brivanix.tencent",
				Context.MODE_PRIVATE);

		hasmap = prefs.getAll();
		if (hasmap.size() > 0) {
			map.put("tencent", true);
		} else {
			map.put("tencent", false);
		}
		return map;
	}

	/**
	 * Posts to the UI thread so background tasks may call it. Whatever msg is passed, the toast
	 * shows the generic net_error string.
	 */
	final void toastError(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(SnsFriendActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Delegates to the relation manager; both move2Group and the row labels depend on this answer.
	 */
	private boolean isFollow(String id) {

		return dmRelationsManager.isFollowing(id);

	}
}
