/*
 * Builds a list screen from a trends record: one row per share, wish or gain entry, followed by a
 * single summary row of totals. onCreate reads the "trends" extra. Without it, the activity opens
 * MainTabActivity and finishes. Otherwise it sets up the image cache and a two-thread pool, then
 * runs LoadSetShareTask. That task turns each TrendsInfo entry into a ShareItem and copies the
 * totals into a ShareTrend off the UI thread, then hands both to init on the UI thread.
 * SetShareAdapter renders the rows and queues a MyShareActivity.ThumbnailLoader on the pool for
 * any thumbnail missing from the cache. onDestroy shuts the pool down.
 */
package com.brivanix.zapya.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.TrendsInfo;
import com.brivanix.library.user.UserInfo2;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SetSharingActivity extends DmBaseActivity {

	private ListView mListView;
	/**
	 * Filled by LoadSetShareTask on its background thread and then given to the adapter, so the
	 * adapter reads this same list instance.
	 */
	private List setShareList = new ArrayList();
	private SetShareAdapter setShareAdapter;
	private TrendsInfo trends;

	private ImageCache cache;
	/**
	 * Stays null when onCreate returns early for a missing extra, which is why onDestroy checks it
	 * before shutting down.
	 */
	ExecutorService executor = null;
	int maxThreadNum = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.set_sharing);

		// Started before the extra is checked, so this thread runs even when the activity finishes
		// at once.
		Thread wishlistthread = new Thread(new SetSharingRunnable(this));
		wishlistthread.start();

		String uid = getIntent().getStringExtra("trends");
		// With no "trends" extra there is nothing to show; returning here leaves cache and
		// executor unset, so no adapter is ever built.
		if (uid == null) {
            Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);
			startActivity(intent);
			this.finish();
			return;
		}
		// getView reads cache and executor directly, so both must be set before the task can bind
		// the adapter.
		cache = CacheManager.getInstance().getImageCache();
		executor = Executors.newFixedThreadPool(maxThreadNum, new LoadThreadFactory());

		trends = new TrendsInfo(uid);

		String key = "trends:" + uid.toString();
		LoadSetShareTask task = new LoadSetShareTask();
		task.execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Called only from onPostExecute, so the adapter is attached on the UI thread after the list
	 * is complete; findViewById relies on the layout set in onCreate.
	 */
	private void init(List setList, ShareTrend shareTrend) {
		setShareAdapter = new SetShareAdapter(this.getApplicationContext(), setList, shareTrend);
		mListView = (ListView) this.findViewById(R.id.lvShare);
		mListView.setAdapter(setShareAdapter);
	}

	
	/**
	 * Maps a share type code to its label: 1 image, 2 audio, 3 video, 4 app, and any other value
	 * falls back to the default text.
	 */
	private String getShareText(int category) {
		String shareText;
		if (category == 2) {
			shareText = getString(R.string.user_set_share_audio);

		} else if (category == 1) {
			shareText = getString(R.string.user_set_share_image);
		} else if (category == 3) {
			shareText = getString(R.string.user_set_share_video);
		} else if (category == 4) {
			shareText = getString(R.string.user_set_share_app);
		} else {
			shareText = getString(R.string.user_set_share_default);
		}
		return shareText;
	}

	class SetShareAdapter extends BaseAdapter {
		private List mSetShreList;
		private Handler mHandler;
		private ShareTrend mTrend;

		private static final int TYPE_GROUP = 0;
		private static final int TYPE_OTHER = 1;
		private static final int TYPE_MAX_COUNT = 2;

		LayoutInflater mInflater;

		public SetShareAdapter(Context aContext, List aSetShareList, ShareTrend trend) {
			mSetShreList = aSetShareList;
			mTrend = trend;
			mInflater = LayoutInflater.from(aContext);
			mHandler = new Handler();
		}

		/**
		 * One extra row is added for the summary: 3 items give 4 rows, with position 3 as the
		 * summary; an empty list still gives the single summary row.
		 */
		public int getCount() {
			return mSetShreList == null ? 0 : mSetShreList.size() + 1;
		}

		public Object getItem(int aPostion) {
			return mSetShreList == null ? null : mSetShreList.get(aPostion);
		}

		public long getItemId(int aPosition) {
			return aPosition;
		}

		/**
		 * True only for the position just past the last item, which is the appended summary row.
		 */
		private boolean isLastItem(int aPosition) {
			if (aPosition == mSetShreList.size()) {
				return true;
			}
			return false;
		}

		@Override
		public int getItemViewType(int aPosition) {
			return isLastItem(aPosition) ? TYPE_OTHER : TYPE_GROUP;
		}

		/**
		 * Two view types make the ListView recycle group views and summary views separately, so
		 * the holder taken from a convert view always matches the branch that fills it.
		 */
		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		/**
		 * Even positions count as true here; getView uses this to alternate the head margin.
		 */
		public boolean isDouleItem(int aPosition) {
			if (aPosition % 2 == 0) {
				return true;
			}
			return false;
		}

		@Override
		public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
			SetShareViewHolder holder = null;
			switch (getItemViewType(aPosition)) {
			case TYPE_GROUP:
				if (aConvertView == null) {
					aConvertView = mInflater.inflate(R.layout.set_sharing_item_group, null);
					holder = new SetShareViewHolder();
					holder.headLayout = (RelativeLayout) aConvertView.findViewById(R.id.head);
					holder.userIcon = (ImageView) aConvertView.findViewById(R.id.user_icon);
					holder.userNameText = (TextView) aConvertView.findViewById(R.id.user_name);
					holder.friendsCountText = (TextView) aConvertView.findViewById(R.id.friends_count);
					holder.timeText = (TextView) aConvertView.findViewById(R.id.time);
					holder.titleText = (TextView) aConvertView.findViewById(R.id.title);
					holder.nameText = (TextView) aConvertView.findViewById(R.id.name);
					holder.iconImage = (ImageView) aConvertView.findViewById(R.id.icon);
					holder.descriptionText = (TextView) aConvertView.findViewById(R.id.description);
					holder.getCountText = (TextView) aConvertView.findViewById(R.id.get_count);
					holder.wantCountText = (TextView) aConvertView.findViewById(R.id.want_count);
					aConvertView.setTag(holder);
				} else {
					holder = (SetShareViewHolder) aConvertView.getTag();
				}

				Resources res = SetSharingActivity.this.getResources();
				// The head block gets a fixed width from resources and a margin that alternates by
				// row: positions 0 and 2 get 8, positions 1 and 3 get 28, set directly in pixels.
				int width = res.getDimensionPixelSize(R.dimen.home_userhead_lay_width);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				if (isDouleItem(aPosition)) {
					param.leftMargin = 8;
				} else {
					param.leftMargin = 28;
				}
				holder.headLayout.setLayoutParams(param);

				ShareItem item = (ShareItem) mSetShreList.get(aPosition);
				// avatar is null when the profile had no avatar or decodeFile could not read the
				// stored file; the default user icon is shown then.
				if (item.avatar != null) {
					holder.userIcon.setImageBitmap(item.avatar);
				} else {
					holder.userIcon.setImageResource(R.drawable.dm_icon_default_user);
				}
				holder.userNameText.setText(item.userName);

				String friendsCount = getString(R.string.user_profile_friends);
				holder.friendsCountText.setText(String.format(friendsCount, item.friendsCount));

				holder.timeText.setText(R.string.sharing_one_min_ago);

				// A null field clears its text, so a recycled view does not keep an earlier
				// row's text.
				if (item.category != null) {
					holder.titleText.setText(item.category);
				} else {
					holder.titleText.setText("");
				}
				if (item.subtitle != null) {
					holder.nameText.setText(item.subtitle);
				} else {
					holder.nameText.setText("");
				}
				if (item.description != null) {
					holder.descriptionText.setText(item.description);
				} else {
					holder.descriptionText.setText("");
				}
				// On a cache hit the thumbnail is set at once. On a miss a ThumbnailLoader
				// receives the URL, view, position, cache and this adapter's Handler and runs on
				// the pool. The isShutdown check avoids a RejectedExecutionException once
				// onDestroy has shut the pool.
				if (item.iconUrl != null) {
					final Bitmap bitmap = cache.getBitmap(item.iconUrl);
					if (bitmap != null) {
						holder.iconImage.setImageBitmap(bitmap);
					} else {
                        MyShareActivity.ThumbnailLoader l = new MyShareActivity.ThumbnailLoader(item.iconUrl, holder.iconImage,
								aPosition, cache, mHandler);
						if (!executor.isShutdown()) {
							executor.execute(l);
						}
					}
				} else {
					// Rows with no thumbnail URL show the default app box image, which also
					// replaces any image left by a recycled view.
					holder.iconImage.setImageResource(R.drawable.zapya_common_app_box_90_default);
				}
				holder.getCountText.setText(String.format(getString(R.string.user_set_gain_count_text),
						item.getCount));
				holder.wantCountText.setText(String.format(getString(R.string.user_set_ask_count_text),
						item.wantCount));
				break;
			case TYPE_OTHER:
				if (aConvertView == null) {
					aConvertView = mInflater.inflate(R.layout.set_sharing_item_other, null);
					holder = new SetShareViewHolder();
					holder.intoText = (TextView) aConvertView.findViewById(R.id.into);
					holder.totalUserText = (TextView) aConvertView.findViewById(R.id.total_user);
					holder.totalShareText = (TextView) aConvertView.findViewById(R.id.total_share);
					holder.perDayText = (TextView) aConvertView.findViewById(R.id.per_day);
					holder.perSecondText = (TextView) aConvertView.findViewById(R.id.per_second);
					holder.totalWishText = (TextView) aConvertView.findViewById(R.id.total_wish);
					aConvertView.setTag(holder);
				} else {
					holder = (SetShareViewHolder) aConvertView.getTag();
				}

				// The user total is placed in front of the suffix string by concatenation, while
				// the other totals go through format strings.
				holder.totalUserText.setText(new StringBuilder().append(mTrend.totalUsers)
						.append(getString(R.string.user_set_share_total_users)).toString());
				holder.totalShareText.setText(String.format(getString(R.string.user_set_share_total_sharing),
						mTrend.totalSharing));
				holder.perDayText.setText(String.format(getString(R.string.user_set_share_per_day), mTrend.sharesPerDay));
				// Per-second rate is shares per day divided by 86400 seconds, rounded half up to a
				// whole number: 172800 gives 2, 129600 gives 1.5 and rounds to 2, and 43199 gives
				// 0.
				BigDecimal decimal = new BigDecimal(mTrend.sharesPerDay).divide(new BigDecimal(60 * 60 * 24), 0,
						BigDecimal.ROUND_HALF_UP);

				holder.perSecondText.setText(String.format(getString(R.string.user_set_share_per_second),
						decimal.intValue()));
				holder.totalWishText.setText(String.format(getString(R.string.user_set_share_total_wish),
						mTrend.totalWish));

				// A new listener is set on each bind. A click opens MainTabActivity and finishes
				// this screen.
				holder.intoText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);
						startActivity(intent);
						SetSharingActivity.this.finish();
					}
				});
				break;
			default:
				break;
			}

			return aConvertView;
		}
	}

	/**
	 * Copies the four totals from trends, which onCreate sets before the task starts, so trends is
	 * never null here.
	 */
	private void setDynamicData(ShareTrend shareTrend) {

		shareTrend.totalUsers = trends.totalUsers;
		shareTrend.totalSharing = trends.totalSharing;
		shareTrend.sharesPerDay = trends.sharesPerDay;
		shareTrend.totalWish = trends.totalWish;

	}

	/**
	 * 数据加载的线程
	 */
	private final class LoadThreadFactory implements ThreadFactory {
		/**
		 * Gives each pool thread a fixed name; no other thread settings are changed.
		 */
		public Thread newThread(Runnable r) {
			final Thread thread = new Thread(r);
			thread.setName("MyShare-LoadThread");
			return thread;
		}
	}

	/**
	 * 好友分享动态数据加载工具类
	 */
	final class LoadSetShareTask extends AsyncTask {
		ShareTrend trend = null;
		ShareItem item = null;

		/**
		 * Runs off the UI thread. Each entry yields one ShareItem appended in entry order, so list
		 * position i matches entry i. The list and the trend built here are both used by
		 * onPostExecute.
		 */
		@Override
		protected final Object doInBackground(Object... aParams) {

			trend = new ShareTrend();
			setDynamicData(trend);

			List trendsLists = trends.entries;

			for (int i = 0; i < trendsLists.size(); i++) {

				item = new ShareItem();
				TrendsInfo.Entry share = (TrendsInfo.Entry) trendsLists.get(i);

				DmProfileV2 userProfile = share.profile;
				DmProfileV2 otherUserProfile = share.otherProfile;
				com.brivanix.library.user.ShareItem shrItem = share.shareItem;
				UserInfo2 wishInfo = share.wish;

				// Only the first avatar URL is used, and it is decoded from its local file path;
				// nothing is fetched here.
				if (userProfile.getAvatarCount() > 0) {
					String url = userProfile.getAvatarUrl(0);
					item.avatar = BitmapFactory.decodeFile(AvatarFileManager
							.getInstance().getAvatarPath(url));
				}
				if (userProfile.getNickName() != null) {
					item.userName = userProfile.getNickName();
				}

				item.friendsCount = userProfile.getFriendsCount();
				item.elapsed = share.endTime - share.startTime;

				// The entry type picks the title. For 0 (share) it is the category label of the
				// shared item, for 1 (wish) it is the wish title, and for 2 (gain) it is the other
				// user's nickname. Any other type leaves category null, which getView shows as
				// blank.
				if (share.type == 0) {
					item.category = String.format(
							getString(R.string.user_set_share_category_name),
							getShareText(shrItem.getType()));
				}

				if (share.type == 1) {

					String title = wishInfo.title;
					item.category = String.format(getString(R.string.user_set_wish_category_name), title);

					String description = wishInfo.description;
					if (description != null) {
						item.description = description;
					}
				}

				if (share.type == 2) {
					item.category = String.format(getString(R.string.user_set_gain_name), otherUserProfile.getNickName());
				}

				// This block runs after the wish branch, so a non-null share description replaces
				// the wish description set above.
				if (shrItem != null) {

					if (shrItem.getDescription() != null) {
						item.description = shrItem.getDescription();
					}
					if (shrItem.getName() != null) {
						item.subtitle = shrItem.getName();
					}
					item.wantCount = shrItem.getWantsCount();
					item.getCount = shrItem.getGainsCount();
					if (shrItem.getThumbUrl() != null) {
						item.iconUrl = shrItem.getThumbUrl();
					}
				}
				setShareList.add(item);
			}

			return setShareList;
		}

		@Override
		protected final void onPostExecute(Object aResult) {
			List retList = (List) aResult;
			super.onPostExecute(retList);

			if (retList != null) {
				init(retList, trend);
			}
		}
	}

	/**
	 * Group rows fill the first eleven fields and the summary row fills the last six; a holder
	 * only has the fields of the layout it was created for.
	 */
	static final class SetShareViewHolder {

		RelativeLayout headLayout;
		ImageView userIcon;
		TextView userNameText;
		TextView friendsCountText;
		TextView timeText;
		TextView titleText;
		TextView nameText;
		ImageView iconImage;
		TextView descriptionText;
		TextView getCountText;
		TextView wantCountText;
		TextView totalUserText;
		TextView totalShareText;
		TextView perDayText;
		TextView perSecondText;
		TextView totalWishText;
		TextView intoText;
	}

	/**
	 * Being nested in the activity lets doInBackground and getView read these private fields
	 * directly; unset strings stay null and counts start at 0.
	 */
	final class ShareItem {
		private Bitmap avatar;
		private String userName;
		private String category;
		private long elapsed;
		private String iconUrl;
		private String subtitle;
		private String description;
		private int wantCount = 0;
		private int getCount = 0;
		private int friendsCount = 0;

	}

	final class ShareTrend {
		private int totalUsers;
		private int totalSharing;
		private int sharesPerDay;
		private int totalWish;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (executor != null) {
			executor.shutdown();
		}
	}
}
