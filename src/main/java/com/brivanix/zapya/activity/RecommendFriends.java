/*
 * Shows a paged list of incoming recommendation and stranger messages read from the message
 * content provider. Tapping a row opens a profile or a chat, and a long press offers to delete it.
 * onCreate wires up the list and starts LoadRecommendsTask. Each page that returns rows is
 * appended to MyAdapter and advances nPage, and onRefresh loads the next page the same way. When a
 * row is first bound, MyAdapter puts an empty ProfileInfo for its jabber id into mSignatureCache
 * and starts LoadProfileTask. That task fills the entry in place and may start AvatarLoadTask,
 * which stores a bitmap in the shared avatar cache; each task redraws the list when it finishes.
 */
package com.brivanix.zapya.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.provider.DmProviderContract;
import com.brivanix.library.file.provider.FileMessage;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.xmpp.util.JabberUtils;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.core.CoreManager;
import com.brivanix.zapya.friend.official.AvatarResolver;
import com.brivanix.zapya.message.custom.CustomMessage;
import com.brivanix.zapya.message.custom.CustomMessageFactory;
import com.brivanix.zapya.ui.AutoLoadMoreListView;
import com.brivanix.zapya.util.BitmapUtil;
import com.brivanix.zapya.util.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendFriends extends DmBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,
		AutoLoadMoreListView.OnRefreshListener {
	private static final String TAG = RecommendFriends.class.getSimpleName();

	MyAdapter mAdapter = null;
	/**
	 * Maps jabber id to ProfileInfo. Background tasks read it, so other accesses lock on the map
	 * itself. An entry whose fields are still null means a profile load has been started but has
	 * not finished.
	 */
	private HashMap mSignatureCache = null;
	private ImageCache mAvatarCache = null;
	private AutoLoadMoreListView mListView;
	private ProgressBar loadingProgress;
	private RelationManager mRelationsManager = RelationManager.getInstance();
	private static final int PAGE_SIZE = 15;
	/**
	 * Zero-based page index. The query offset is PAGE_SIZE * nPage, so when nPage is 2 the query
	 * uses OFFSET 30. It only grows when a page returns at least one row.
	 */
	private int nPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recomment_friends);
		ImageView imageView = (ImageView) findViewById(R.id.avatar);
		// The header avatar is always the bundled image for id "1001", converted to avatar form.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				AvatarResolver.getAvatarResId("1001"));
		bitmap = BitmapUtil.toAvatarBitmap(bitmap, false);
		imageView.setImageBitmap(bitmap);
		loadingProgress = (ProgressBar) findViewById(R.id.recommend_friend_progress);
		loadingProgress.setVisibility(View.VISIBLE);

		ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		mSignatureCache = new HashMap();
		mAvatarCache = AvatarCacheManager.getInstance().getAvatarCache();
		mListView = (AutoLoadMoreListView) findViewById(R.id.list);
		mListView.setEmptyView(findViewById(R.id.empty));
		mListView.setOnRefreshListener(this);
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		CoreManager.getInstance().start();
		// The task reads its context from index 0 of the parameter array, so exactly one context
		// must be passed.
		new LoadRecommendsTask()
				.execute(new Context[] { getApplicationContext() });
		// The same receiver is unregistered in onDestroy, so each register here is matched by
		// exactly one unregister.
		registerReceiver(mBroadcastReceiver,
				new IntentFilter("com.brivanix.nana.action.FRIENDS.CHANGED"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Background tasks may still be running. Once the cache is cleared they find no entry and
		// return null, so they do no UI work.
		synchronized (mSignatureCache) {
			mSignatureCache.clear();
		}
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		RecommendItem item = (RecommendItem) ((Adapter) parent.getAdapter())
				.getItem(position);
		Intent intent = null;
		// Rows without a jabber id ignore taps.
		if (item.jabberId != null) {
			// Rows keeping their message type 1, 2 or 20 open the other user's profile. Type 0
			// rows, which are built from message types 0, 4, 5 and 6, open a chat session with the
			// full JID.
			if (item.type == 20 || item.type == 2 || item.type == 1) {
				intent = new Intent(this, ShowOtherProfileActivity.class);
				intent.putExtra("TYPE", item.type);

				intent.putExtra("user", item.jabberId);
				intent.putExtra("fromDanaVip", item.fromDanaVip);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				intent = new Intent(this, SessionActivity.class);
				intent.putExtra("jabberID",
						JabberUtils.toFullJid(item.jabberId));
				intent.putExtra("nickname", item.friendNickname);
				intent.putExtra("fromDanaVip", item.fromDanaVip);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		RecommendItem item = (RecommendItem) ((Adapter) parent.getAdapter())
				.getItem(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.recommond_friend_del_title);
		builder.setMessage(R.string.recommond_friend_del);
		builder.setNegativeButton(R.string.cancle, new CancelDeleteListener());
		builder.setPositiveButton(R.string.sure, new ConfirmDeleteListener(
				item));
		builder.show();
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * Subtypes 2, 3 and 4 format recommand_friend_type with a source label and snsName. Any other
	 * subtype falls back to friends_verify. snsName is only filled for type 20 rows and is ""
	 * otherwise.
	 */
	private String getTypeString(int subType, String snsName) {
		String typeString;
		switch (subType) {
		case 2: {
			typeString = getString(R.string.recommand_friend_type,
					getString(R.string.sina), snsName);
			break;
		}
		case 3: {
			typeString = getString(R.string.recommand_friend_type,
					getString(R.string.tencent), snsName);
			break;
		}
		case 4: {
			typeString = getString(R.string.recommand_friend_type,
					getString(R.string.contact), snsName);
			break;
		}
		default: {
			typeString = getResources().getString(R.string.friends_verify);
		}
		}

		return typeString;
	}

	private boolean isFollow(String userId) {
		return mRelationsManager.isFollowing(userId);
	}

	/**
	 * Returns null when no row has requested this id yet, or after onDestroy has cleared the
	 * cache.
	 */
	private ProfileInfo getCachedProfile(String userId) {
		synchronized (mSignatureCache) {
			return (ProfileInfo) mSignatureCache.get(userId);
		}
	}

	/**
	 * One list row built from one message row. id is that message's provider row id and is used by
	 * both delete and getItemId.
	 */
	final class RecommendItem {

		public int id;
		public int type;
		public int subType;
		public long date;
		public String snsName;
		public String jabberId;
		public String friendNickname;
		public String signatureText;
		public boolean followed;
		public boolean fromDanaVip;
	}

	final class ViewHolder {
		public TextView typeText;
		public TextView nameText;
		public ImageView avatarImage;
		public TextView addText;
		public TextView dateText;
		public TextView signatureText;
		public ImageView addImage;
		public ImageView snsTypeImage;
	}

	/**
	 * Its fields stay null until LoadProfileTask copies them from the profile.
	 */
	final class ProfileInfo {
		String signature;
		String nickname;
		String avatarPath;
	}

	final class LoadProfileTask extends AsyncTask {
		private String userId = null;

		public LoadProfileTask(String userId) {
			this.userId = userId;
		}

		@Override
		protected final Object doInBackground(Object[] param) {
			return loadProfile();
		}

		@Override
		protected final void onPostExecute(Object result) {
			ProfileInfo profile = (ProfileInfo) result;
			// A null result covers several cases: no cache entry, no profile found, or an
			// exception. In each case the list is not redrawn.
			if (profile != null) {
				mAdapter.notifyDataSetChanged();
				if (profile.avatarPath != null) {
					// The avatar is only fetched when the profile has an avatar URL and no bitmap
					// is cached for the user yet.
					if (mAvatarCache.get(userId) == null) {
						new AvatarLoadTask(userId).execute(new Void[0]);
					}
				}
			}
			super.onPostExecute(result);
		}

		/**
		 * Updates the existing cache entry rather than replacing it, so getView sees the new
		 * values after notifyDataSetChanged. The locally held profile is tried first and a fetch
		 * is used only when it is missing. Any exception yields null.
		 */
		private ProfileInfo loadProfile() {
			try {
				ProfileInfo profileInfo = getCachedProfile(userId);
				if (profileInfo == null)
					return null;

				ProfileManager pm = ProfileManager.getInstance();

				DmProfileV2 profile = pm.getProfile(userId);
				if (profile == null)
					profile = pm.fetchProfile(userId);
				if (profile == null)
					return null;

				profileInfo.signature = profile.getSignature();
				profileInfo.nickname = profile.getNickname();
				profileInfo.avatarPath = profile.getAvatarUrl(0);

				return profileInfo;
			} catch (Exception e) {
				return null;
			}
		}
	}

	final class AvatarLoadTask extends AsyncTask {
		private String userId;

		public AvatarLoadTask(String userId) {
			this.userId = userId;
		}

		@Override
		protected final Object doInBackground(Object[] param) {
			return loadAvatar();
		}

		@Override
		protected final void onPostExecute(Object result) {
			Bitmap bitmap = (Bitmap) result;
			if (bitmap != null) {
				mAvatarCache.put(userId, bitmap);
				mAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

		/**
		 * Resolves a local file for the avatar URL through AvatarFileManager, then decodes it and
		 * converts it to avatar form. A missing entry, URL or path, or an ApiException, yields
		 * null.
		 */
		private Bitmap loadAvatar() {
			ProfileInfo profile = getCachedProfile(userId);
			if (profile == null)
				return null;

			if (profile.avatarPath != null) {
				try {
					String path = AvatarFileManager.getInstance().getAvatarPath(
							profile.avatarPath, true);
					return path == null ? null : BitmapUtil.toAvatarBitmap(BitmapFactory
							.decodeFile(path), false);
				} catch (ApiException e) {
					return null;
				}
			}
			return null;
		}
	}

	final class DeleteRecommendTask extends AsyncTask {

		RecommendItem item;

		public DeleteRecommendTask(RecommendItem item) {
			super();
			this.item = item;
		}

		@Override
		protected final Object doInBackground(Object[] param) {
			boolean success;
			// The message row is addressed by appending its id to MESSAGE_URI. Deleting at least
			// one row counts as success.
			Uri uri = Uri.parse(DmProviderContract.MESSAGE_URI + "/" + item.id);
			int line = getContentResolver().delete(uri, null, null);
			success = line > 0 ? true : false;
			return success;
		}

		@Override
		protected final void onPostExecute(Object result) {
			Boolean success = (Boolean) result;

			super.onPostExecute(success);
			// On success only this item leaves the adapter. On failure the row stays and a toast
			// reports it.
			if (success) {
				mAdapter.remove(item);
				mAdapter.notifyDataSetChanged();
				toast(R.string.del_wish_success);
			} else {
				toast(R.string.del_wish_fail);
			}
		}
	}

	final class SessionUpdateTask extends AsyncTask {
		@Override
		protected final Object doInBackground(Object[] params) {
			// Builds a selection from the unread ids, for example ids 3, 7 and 9 give "_id IN
			// (3,7,9)". The update sets field17 to 2 and session to the current session id. The
			// task is only started with a non-empty list.
			String args = "_id IN (" + TextUtils.join(",", ((List[]) params)[0]) + ")";
			ContentValues values = new ContentValues();
			values.put("field17", Integer.valueOf(2));
			values.put("session", Long.valueOf(AppContextHolder.getSessionId()));
			getContentResolver().update(DmProviderContract.MESSAGE_URI, values, args,
					null);
			return null;
		}
	}

	final class LoadRecommendsTask extends AsyncTask {
		/**
		 * Counts raw cursor rows before type filtering. A full page therefore still signals more
		 * data even when some rows are skipped.
		 */
		private int rowCount = 0;

		@Override
		protected final Object doInBackground(Object[] params) {
			Context[] contexts = (Context[]) params;
			long begin = System.currentTimeMillis();
			List unreads = new ArrayList();
			List dataList = new ArrayList();
			StringBuffer sortOrder = new StringBuffer();
			sortOrder.append("date DESC");
			// LIMIT and OFFSET are appended to the sort order, which is where paging lives for
			// this query.
			sortOrder.append(" LIMIT " + PAGE_SIZE);
			sortOrder.append(" OFFSET " + PAGE_SIZE * nPage);
			ContentResolver resolver = contexts[0].getContentResolver();
			Uri contentUri = DmProviderContract.MESSAGE_URI;
			StringBuffer sbSelection = new StringBuffer();
			sbSelection.append("direction=0");
			// Each row must have direction 0 and either user 1001 or a user outside the official
			// and followed ids. For example, official ids 7 and 8 plus a follow of 42 give "userid
			// NOT IN (7,8,42)".
			String idsStr = TextUtils.join(",", RelationManager.getInstance()
					.getFollowMap().keySet());
			String avatarStr = TextUtils.join(",", AvatarResolver
					.getOfficialIds());
			// Followed ids are only appended when there are some, which avoids a trailing comma.
			if (!TextUtils.isEmpty(idsStr)) {
				avatarStr = avatarStr + "," + idsStr;
			}
			sbSelection.append(" AND (userid=1001");
			sbSelection.append(" OR userid NOT IN (" + avatarStr + "))");
			Cursor cursor = resolver.query(contentUri, null, sbSelection
					.toString(), null, sortOrder.toString());
			if (cursor != null) {
				rowCount = cursor.getCount();
				while (cursor.moveToNext()) {
					FileMessage item = new FileMessage(cursor);
					CustomMessage customMessage = CustomMessageFactory.parse(item
							.getContent());
					// Rows with state 0 are collected so they can be updated after the loop,
					// whatever their message type.
					if (item.getState() == 0)
						unreads.add(Integer.valueOf(item.getId()));
					// Message types 0, 4, 5 and 6 become type 0 rows that use the sender's id,
					// nickname and message text. Types 1 and 2 take id and name from the payload.
					// Type 20 takes the payload name as snsName. Other types are counted in
					// rowCount but not listed.
					switch (customMessage.getType()) {

					case 0:
					case 4:
					case 5:
					case 6:
						RecommendItem recommed = buildItem(item, customMessage);
						recommed.signatureText = customMessage.getText();
						recommed.jabberId = item.getUserId();
						recommed.friendNickname = item.getNickname();
						recommed.type = 0;
						recommed.fromDanaVip = customMessage.isFromDanaVip();
						dataList.add(recommed);
						break;
					case 1:
					case 2:
						RecommendItem payloadItem = buildItem(item, customMessage);
						payloadItem.jabberId = customMessage.getUserId();
						payloadItem.friendNickname = customMessage.getName();
						dataList.add(payloadItem);
						break;
					case 20:
						RecommendItem snsItem = buildItem(item, customMessage);
						snsItem.jabberId = customMessage.getUserId();
						snsItem.snsName = customMessage.getName();
						dataList.add(snsItem);
						break;
					default:
						break;
					}
				}
				cursor.close();
			}

			DmLog.log("devtag",
					"Recommend:" + (System.currentTimeMillis() - begin));
			// The update task is only started when at least one unread row was seen.
			if (!unreads.isEmpty())
				new SessionUpdateTask().execute(new List[] { unreads });
			return dataList;
		}

		@Override
		protected final void onPostExecute(Object result) {
			List results = (List) result;
			loadingProgress.setVisibility(View.GONE);
			// hasMore is true only for a full page. For example, 15 rows keep auto-loading on,
			// while 9 rows turn it off. An empty page leaves nPage unchanged.
			if (rowCount > 0) {
				nPage++;
				mListView.onRefreshComplete(rowCount == PAGE_SIZE);
				// Notifications are paused during the bulk add so the list redraws once, not once
				// per item.
				mAdapter.setNotifyOnChange(false);
				for (Object item : results) {
					mAdapter.add((RecommendItem) item);
				}
				mAdapter.setNotifyOnChange(true);
				mAdapter.notifyDataSetChanged();
			} else {
				mListView.onRefreshComplete(false);
			}
		}

		/**
		 * Fills the fields shared by all kinds of row. followed is computed from the message
		 * sender's id, not the payload id. snsName and friendNickname default to "" so they are
		 * never null.
		 */
		private RecommendItem buildItem(FileMessage item,
				CustomMessage customMessage) {
			RecommendItem recommendItem = new RecommendItem();
			recommendItem.id = item.getId();
			recommendItem.date = item.getDate();
			recommendItem.type = customMessage.getType();
			recommendItem.subType = customMessage.getSubType();
			recommendItem.followed = isFollow(item.getUserId());
			recommendItem.snsName = "";
			recommendItem.friendNickname = "";
			return recommendItem;
		}
	}

	class MyAdapter extends ArrayAdapter {
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			super(context, 0);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			RecommendItem item = (RecommendItem) getItem(position);
			ViewHolder viewHolder;
			// New rows are inflated and their child views cached in a ViewHolder tag. Recycled
			// rows reuse that tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.recommend_friend_row,
						null);
				viewHolder.typeText = ((TextView) convertView
						.findViewById(R.id.recommend_type_text));
				viewHolder.nameText = ((TextView) convertView
						.findViewById(R.id.recommend_friend_name));
				viewHolder.avatarImage = ((ImageView) convertView
						.findViewById(R.id.recommend_frend_header_thum));
				viewHolder.addText = ((TextView) convertView
						.findViewById(R.id.recommend_friend_add));
				viewHolder.dateText = ((TextView) convertView
						.findViewById(R.id.date));
				viewHolder.signatureText = ((TextView) convertView
						.findViewById(R.id.recommend_friend_sns_qianming));
				viewHolder.addImage = ((ImageView) convertView
						.findViewById(R.id.recommend_friend_add_image));
				viewHolder.snsTypeImage = ((ImageView) convertView
						.findViewById(R.id.friend_recommend_sns_type));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.dateText.setText(MediaUtils.formatDate(getResources(),
					item.date));
			ProfileInfo profileInfo = (ProfileInfo) mSignatureCache
					.get(item.jabberId);
			// Type 0 rows hide the add controls and show the message text. Other rows show follow
			// state, read live from RelationManager rather than from item.followed.
			if (item.type == 0) {
				viewHolder.addText.setVisibility(View.INVISIBLE);
				viewHolder.addImage.setVisibility(View.INVISIBLE);
				viewHolder.signatureText.setText(item.signatureText);
				viewHolder.typeText.setText(R.string.stranger_message);
			} else {
				viewHolder.addText.setVisibility(View.VISIBLE);
				viewHolder.addImage.setVisibility(View.VISIBLE);
				viewHolder.typeText.setText(getTypeString(item.subType,
						item.snsName));
				if (isFollow(item.jabberId)) {
					viewHolder.addImage
							.setImageResource(R.drawable.zapya_friends_corner_right_gray);
					viewHolder.addText.setText(R.string.zapya_add_friend_finsh);
					viewHolder.addText.setTextColor(Color.GRAY);
				} else {
					viewHolder.addText.setText(R.string.zapya_add_friend_sns);
					viewHolder.addImage
							.setImageResource(R.drawable.zapya_friends_corner_right_green);
					viewHolder.addText.setTextColor(getResources().getColor(
							R.color.add_sns_textcolor));
				}
				// Subtypes 2 and 3 get their own source marks. Every other subtype, including 4,
				// gets the friend mark.
				switch (item.subType) {

				case 2: {
					viewHolder.snsTypeImage
							.setImageResource(R.drawable.home_commu_news_mark_sina);
					break;
				}
				case 3: {
					viewHolder.snsTypeImage
							.setImageResource(R.drawable.home_commu_news_mark_tecent);
					break;
				}
				default: {
					viewHolder.snsTypeImage
							.setImageResource(R.drawable.home_commu_news_mark_friend);
				}
				}
				if (profileInfo != null && profileInfo.signature != null) {
					viewHolder.signatureText.setText(profileInfo.signature);
				} else {
					viewHolder.signatureText.setText("");
				}
			}
			// On the first bind for an id, an empty ProfileInfo is stored before the load starts.
			// Later binds therefore find an entry and do not start another task, and meanwhile the
			// row shows the raw jabber id and the default avatar.
			if (profileInfo == null) {
				viewHolder.nameText.setText(item.jabberId);
				viewHolder.avatarImage
						.setImageResource(R.drawable.kuaina_nearby_avatar_default);
				profileInfo = new ProfileInfo();
				synchronized (mSignatureCache) {
					mSignatureCache.put(item.jabberId, profileInfo);
				}
				new LoadProfileTask(item.jabberId).execute(new Void[0]);
			} else {
				if (profileInfo.nickname != null) {
					viewHolder.nameText.setText(profileInfo.nickname);
				} else {
					viewHolder.nameText.setText(item.jabberId);
				}
				if (mAvatarCache.get(item.jabberId) != null) {
					viewHolder.avatarImage.setImageBitmap(mAvatarCache
							.get(item.jabberId));
				} else {
					viewHolder.avatarImage
							.setImageResource(R.drawable.kuaina_nearby_avatar_default);
				}
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Uses the message row id, so the ids stay tied to provider rows.
			return ((RecommendItem) getItem(position)).id;
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new FriendsChangedReceiver(
			this);

	final class ConfirmDeleteListener implements
			DialogInterface.OnClickListener {
		RecommendItem item;

		public ConfirmDeleteListener(RecommendItem item) {
			super();
			this.item = item;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The task keeps its own reference, so clearing the listener's copy does not affect
			// the delete.
			new DeleteRecommendTask(item).execute();
			item = null;
		}

	}

	final class CancelDeleteListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}

	}

	@Override
	public void onRefresh() {
		new LoadRecommendsTask()
				.execute(new Context[] { getApplicationContext() });

	}

}
