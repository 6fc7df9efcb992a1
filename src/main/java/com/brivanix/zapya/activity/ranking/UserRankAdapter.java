/*
 * Backs the ranked-user ListView. setData copies RankUserItem rows in, and getView binds each
 * row's name, signature, gains, rank badge and avatar, reusing recycled rows through an
 * ItemViewHolder. Avatars come from the shared avatar cache. On a cache miss the row shows a
 * default drawable, and an AvatarLoadTask loads the profile and avatar in the background and
 * caches the bitmap. Back on the UI thread, the task sets the image only if the row still shows
 * that uid, copies any newly loaded profile into the item, and redraws the list.
 */
package com.brivanix.zapya.activity.ranking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class UserRankAdapter extends BaseAdapter {
	private static final String TAG = "UserRankAdapter";
	private Context context;
	private LayoutInflater inflater;
	private ImageCache avatarCache = null;
	private String itemGainsFmt = null;
	private Drawable defaultDrawable;
	private List<RankUserItem> list = new ArrayList<RankUserItem>();

	public UserRankAdapter(Context context) {
		this.context = context;
		this.itemGainsFmt = context.getResources().getString(
				R.string.rank_user_item_gains_fmt);
		this.avatarCache = AvatarCacheManager.getInstance().getAvatarCache();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultDrawable = context.getResources().getDrawable(
				R.drawable.kuaina_nearby_avatar_default);
	}

	/**
	 * Replaces every row with the given list. Each element must be a RankUserItem, or the cast
	 * throws ClassCastException.
	 */
	public void setData(List list) {
		this.list.clear();
		for (int ii = 0; ii < list.size(); ii++) {
			this.list.add((RankUserItem) list.get(ii));
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Indexed directly by rank, so entry 0 is a placeholder and ranks 1 to 3 map to their own
	 * badges.
	 */
	private static final int[] TOP_BADGE = { 0,
			R.drawable.kuaina_dynamic_rank_top1,
			R.drawable.kuaina_dynamic_rank_top2,
			R.drawable.kuaina_dynamic_rank_top3, };
	/**
	 * Indexed by one decimal digit, 0 to 9.
	 */
	private static final int[] BADGE_NUMS = { R.drawable.kuaina_dynamic_rank_number_0,
		R.drawable.kuaina_dynamic_rank_number_1,
		R.drawable.kuaina_dynamic_rank_number_2,
		R.drawable.kuaina_dynamic_rank_number_3,
		R.drawable.kuaina_dynamic_rank_number_4,
		R.drawable.kuaina_dynamic_rank_number_5,
		R.drawable.kuaina_dynamic_rank_number_6,
		R.drawable.kuaina_dynamic_rank_number_7,
		R.drawable.kuaina_dynamic_rank_number_8,
		R.drawable.kuaina_dynamic_rank_number_9};
	@Override
	public RankUserItem getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public int getUserType(int position) {

		return list.get(position).userType;
	}

	public void destroyCache() {

	};

	/**
	 * uid records which user the row currently shows. AvatarLoadTask compares it against its own
	 * uid to detect that the row was recycled for someone else.
	 */
	private final class ItemViewHolder {
		TextView nameText;
		TextView signatureText;
		ImageView thumbView;
		TextView gainsText;
		String uid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		getUserType(position);
		ItemViewHolder holder;
		// A new row is inflated and its child views are looked up once. A recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = inflater.inflate(R.layout.rank_user_item, parent,
					false);
			holder.nameText = (TextView) convertView.findViewById(R.id.user_name);
			holder.gainsText = (TextView) convertView

					.findViewById(R.id.gains_text);
			holder.signatureText = (TextView) convertView

					.findViewById(R.id.user_signature);

			holder.thumbView = (ImageView) convertView

					.findViewById(R.id.user_thumb);
			
			
			
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		RankUserItem item = getItem(position);
		ImageView badge = (ImageView) convertView.findViewById(R.id.badge_background);
		LinearLayout badge_num = (LinearLayout) convertView.findViewById(R.id.badge_nums);
			// Cleared on every bind, because a recycled row still holds the digit images of its
			// previous rank.
			badge_num.removeAllViews();
		if(item.rank <= 3){
			badge.setImageResource(TOP_BADGE[item.rank]);
			badge_num.setVisibility(View.INVISIBLE);
		}else{
			// ranks above three are drawn as digit images
			badge.setImageResource(R.drawable.kuaina_dynamic_rank_topmore);
			badge_num.setVisibility(View.VISIBLE);
			// Splits the rank into tens and units. For example, 27 becomes images for 2 and 7,
			// while 5 has a tens digit of 0 and gets only one image.
			int num_hig = item.rank/10;
			int num_low = item.rank%10;
			if(num_hig!=0){
				ImageView badgeNum_hig = new ImageView(context);
				badgeNum_hig.setImageResource(BADGE_NUMS[num_hig]);
				badge_num.addView(badgeNum_hig);
			}
			ImageView badgeNum_low = new ImageView(context);
			badgeNum_low.setImageResource(BADGE_NUMS[num_low]);
			badge_num.addView(badgeNum_low);
		}
		
		// Set before any load starts, so that a task already running for this row can tell whether
		// the row still shows its user.
		holder.uid = item.uid;
		String gains = String.format(itemGainsFmt, item.gains);
		holder.gainsText.setText(gains);
		holder.signatureText.setText(item.signature);
		holder.nameText.setText(item.name);
		Bitmap avatar = avatarCache.get(item.uid);
		if (avatar != null) {
			holder.thumbView.setImageBitmap(avatar);
		} else {
			holder.thumbView.setImageDrawable(defaultDrawable);

			// The default avatar is shown right away, and the task may replace it once the file
			// has been decoded.
			new AvatarLoadTask(item.uid, holder, item).execute();
		}
		return convertView;
	}

	private final class AvatarLoadTask extends AsyncTask {
		private String uid;
		private ItemViewHolder holder;
		private RankUserItem item;
		// true when the item had no profile yet, so the list is refreshed once it is loaded
		private boolean needsProfile;
		// profile found by loadAvatar, copied into the item on the UI thread
		private DmProfileV2 loadedProfile;

		public AvatarLoadTask(String uid, ItemViewHolder holder,
				RankUserItem item) {
			this.holder = holder;
			this.uid = uid;
			this.item = item;
			// Captured before onPostExecute fills item.profile, so it can tell that a
			// profile was newly added.
			this.needsProfile = item.profile == null;
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return loadAvatar();
		}

		@Override
		protected final void onPostExecute(Object result) {
			Bitmap avatar = (Bitmap) result;
			// The row may have been rebound to another user while the task ran, so the image is
			// set only if the uid still matches.
			if (avatar != null && uid.equals(holder.uid)) {
				holder.thumbView.setImageBitmap(avatar);
			}
			// Only an item that still lacks a profile takes the loaded one. An empty nickname
			// falls back to showing the uid.
			if (item.profile == null && loadedProfile != null) {
				item.profile = loadedProfile;
				item.signature = loadedProfile.getSignature();
				if (TextUtils.isEmpty(loadedProfile.getNickName())) {
					item.name = uid;
				} else {
					item.name = loadedProfile.getNickName();
				}
			}
			// Redraws the list so the name and signature filled in above appear.
			if (needsProfile && item.profile != null) {
				notifyDataSetChanged();
			}
		}

		private Bitmap loadAvatar() {
			Bitmap avatar = null;
			// Does nothing if the row was already recycled before the background work began. Any
			// exception leaves the avatar null.
			if (holder.uid.equals(uid)) {
				try {

					final ProfileManager profileManager = ProfileManager.getInstance();
					DmProfileV2 profile = profileManager.getCachedProfile(uid);
					if (profile == null) {
						profile = profileManager.fetchProfile(uid);
					}
					String cachedName = profile.getAvatarName(0);
					// The item is changed in onPostExecute on the UI thread, which also
					// refreshes the list.
					loadedProfile = profile;

					// A profile with no avatar name returns null, and the row keeps the default
					// drawable.
					if (!TextUtils.isEmpty(cachedName)) {
						final AvatarFileManager avatarFileManager = AvatarFileManager
								.getInstance();
						String path = avatarFileManager.getAvatarPath(cachedName, true);
						Bitmap loaded = BitmapUtil.toAvatarBitmap(BitmapFactory.decodeFile(path), true);
						// Stores the converted bitmap so that later getView calls for this uid hit
						// the cache.
						avatarCache.put(uid, loaded);
						avatar = loaded;
					}

				} catch (ApiException e) {

				} catch (Exception e) {

				}

			}
			return avatar;
		}
	}
}
