/*
 * Feeds a list of card rows built from Video objects and picks an album layout or a video layout
 * for each row. setCards replaces the page and addCards extends it. removeCard,
 * changeAlbumSubscribe and onPraise edit single items in place, and each of these calls notifies
 * the list so getView rebinds the rows. getView reuses recycled rows through a holder stored as
 * the view tag, and attaches click listeners that open a profile or album screen or start a praise
 * request. setListType only picks the analytics label sent when a video card is praised.
 */
package com.brivanix.zapya.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.account.CardManager;
import com.brivanix.library.object.Album;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.AlbumDetailActivity;
import com.brivanix.zapya.activity.ProfileActivity;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.util.OperationHelper;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ListBigCardsAdapter extends BaseAdapter implements PinnedHeaderRefreshListView.PinnedHeaderAdapter {
	/**
	 * Row view types returned by getItemViewType; they must stay within 0 to getViewTypeCount()
	 * minus 1, and that count is 2.
	 */
	private final static int TYPE_ALBUM = 0;
	private final static int TYPE_CARD = 1;

	/**
	 * List kinds passed to setListType, used only to pick the analytics label on praise.
	 * TYPE_MY_SUBSCRIBE shares the value 1 with TYPE_CARD, but the two are compared in unrelated
	 * places.
	 */
	public final static int TYPE_MY_SUBSCRIBE = 1;
	public final static int TYPE_COLLECT = 2;
	private LayoutInflater mInflater;
	Context mContext;
	private List<Video> mCards = new ArrayList<Video>();
	/**
	 * Stays 0 until setListType is called, and while it is 0 praising a card sends no praiseCard
	 * event.
	 */
	int mListType;

	public ListBigCardsAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mCards.size();
	}

	@Override
	public Video getItem(int position) {
		return mCards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Video item = getItem(position);
		// The layout follows the card's type field, and the list only hands back recycled views of
		// the same view type, so the holder cast below always matches.
		int type = getItemViewType(position);
		if (type == TYPE_ALBUM) {
			AlbumViewHolder holder = null;
			if (convertView == null) {
				holder = new AlbumViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_card_type_album, null);
				holder.thumb = (ImageView) convertView
						.findViewById(R.id.card_album_thumb);
				holder.title = (TextView) convertView
						.findViewById(R.id.card_album_title);
				holder.description = (TextView) convertView
						.findViewById(R.id.card_album_description);
				holder.subsNum = (TextView) convertView
						.findViewById(R.id.card_album_subsNum);
				holder.praiseNum = (TextView) convertView
						.findViewById(R.id.card_album_praiseNum);
				holder.userAvatar = (ImageView) convertView
						.findViewById(R.id.card_album_user_avatar);
				holder.userName = (TextView) convertView
						.findViewById(R.id.card_album_user_name);
				holder.recommendType = (TextView) convertView
						.findViewById(R.id.card_album_rec_type);
				convertView.setTag(holder);
			} else {
				holder = (AlbumViewHolder) convertView.getTag();
			}
			// The thumbnail URL is kept as the ImageView tag, so a recycled row already showing
			// that URL skips the reload; a freshly inflated row has no tag and always loads.
			if (!item.thumb.equals(holder.thumb.getTag())) {
				ImageLoader.getInstance().displayImage(item.thumb,
						holder.thumb,
						DmApplication.instance.backgroundOptions);
				holder.thumb.setTag(item.thumb);
			}
			holder.title.setText(item.albumName);
			holder.description.setText(item.albumDesc);
			holder.subsNum.setText(MediaUtils.formatCount(
					item.albumSubsNum, true));
			holder.praiseNum.setText(MediaUtils.formatCount(
					item.praiseNum, true));

			// Unlike the thumbnail, the avatar is requested on every bind.
			ImageLoader.getInstance().displayImage(item.userAvatar,
					holder.userAvatar,
					DmApplication.instance.profileOptions);

			// Listeners are set again on each bind so they capture this position's item rather
			// than the item the recycled row showed before.
			holder.userAvatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(mContext, "clickSubscribeAvatar");
					DmProfile profile = new DmProfile(item);
					ProfileActivity.startActivity(mContext, item.userId,
							profile);
				}
			});
			holder.userName.setText(item.userName);
			holder.recommendType.setText(R.string.recommend_album);
		} else {
			VideoViewHolder holder = null;
			if (convertView == null) {
				holder = new VideoViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_card_type_video, null);
				holder.thumb = (ImageView) convertView
						.findViewById(R.id.card_video_thumb);
				holder.title = (TextView) convertView
						.findViewById(R.id.card_video_title);
				holder.userAvatar = (ImageView) convertView
						.findViewById(R.id.card_video_user_avatar);
				holder.albumAvatar = (ImageView) convertView
						.findViewById(R.id.card_video_album_avatar);
				holder.userName = (TextView) convertView
						.findViewById(R.id.card_video_user_name);
				holder.playNum = (TextView) convertView
						.findViewById(R.id.card_video_playNum);
				holder.praiseNum = (TextView) convertView
						.findViewById(R.id.card_video_praiseNum);
				holder.recommendType = (TextView) convertView
						.findViewById(R.id.card_video_rec_type);
				holder.praiseIcon = (ImageView) convertView.findViewById(R.id.card_video_praise_icon);
				convertView.setTag(holder);
			} else {
				holder = (VideoViewHolder) convertView.getTag();
			}
			if (!item.thumb.equals(holder.thumb.getTag())) {
				ImageLoader.getInstance()
						.displayImage(item.thumb,
								holder.thumb,
								DmApplication.instance.backgroundOptions);
				holder.thumb.setTag(item.thumb);
			}

			holder.title.setText(item.videoTitle);
			holder.playNum.setText(MediaUtils.formatCount(item.videoPlayNum, true));
			holder.praiseNum.setText(MediaUtils.formatCount(item.praiseNum, true));
			// Praised state (isPraise == 1) swaps both the icon and the count colour. Both are set
			// on every bind so a reused row never keeps another card's look.
			holder.praiseIcon.setImageResource(item.isPraise == 1 ?
					R.drawable.kuaina_common_icon_card_zan_pressed : R.drawable.kuaina_common_icon_zhuanji_zan);
			holder.praiseNum.setTextColor(item.isPraise == 1 ? Color.parseColor("#e326a6") : Color.parseColor("#a5a9ac"));
			// Copied to a final local so the anonymous listener can hand this binding's holder to
			// the callback.
			final VideoViewHolder praiseHolder = holder;
			holder.praiseIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A card that is already praised, or that still has a request pending, ignores
					// the tap.
					if (item.isPraise == 1) return;
					if (item.pending) return;
					if (mListType == TYPE_MY_SUBSCRIBE) {
						MobclickAgent.onEvent(mContext, "praiseCard", "mySubscribeList");
					} else if (mListType == TYPE_COLLECT) {
						MobclickAgent.onEvent(mContext, "praiseCard", "myFavorList");
					}
					CardLikeCallback like = new CardLikeCallback(ListBigCardsAdapter.this, item, praiseHolder);
					OperationHelper.praise(mContext, item, like);
				}
			});
			// A card of type 4 shows its album name and album avatar, and any other type shows the
			// uploader's name and avatar. Both branches set the visibility of both avatars,
			// because a row can be recycled from a card of the other kind.
			if (item.type == 4) {
				holder.userName.setText(item.albumName);
				holder.userAvatar.setVisibility(View.GONE);

				holder.albumAvatar.setVisibility(View.VISIBLE);
				holder.albumAvatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(mContext, "clickSubscribeAvatar");
						// The album is rebuilt from the card's album fields, and the album change
						// listener is reset before the album screen starts.
						Album album = new Album(item.albumId, item.albumName, item.albumDesc, item.isSub);
						AlbumDetailActivity.setAlbumChangeListener(0, null);
						AlbumDetailActivity.startPlayFromAlbum(mContext, album, true);
					}
				});
				holder.recommendType.setText(R.string.new_recommend);
			} else {
				holder.userAvatar.setVisibility(View.VISIBLE);

				ImageLoader.getInstance().displayImage(item.userAvatar,
						holder.userAvatar,
						DmApplication.instance.profileOptions);

				holder.userAvatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(mContext, "clickSubscribeAvatar");
						DmProfile profile = new DmProfile(item);
						ProfileActivity.startActivity(mContext, item.userId,
								profile);
					}
				});
				holder.albumAvatar.setVisibility(View.GONE);
				holder.userName.setText(item.userName);
				// Among cards that are not type 4, type 1 gets the new_recommend label and every
				// other type gets the rerecommend label.
				if (item.type == 1) {
					holder.recommendType.setText(R.string.new_recommend);
				} else {
					holder.recommendType.setText(R.string.rerecommend);
				}
			}
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		Video card = mCards.get(position);
		// Only type 9 uses the album layout; every other value, including 4, uses the video
		// layout.
		if (card.type == 9) {
			return TYPE_ALBUM;
		}
		return TYPE_CARD;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * The adapter never keeps page.items itself; it clears mCards and copies the elements into it.
	 */
	public void setCards(CardManager.CardListResult page) {
		mCards.clear();
		for (Video card : page.items) {
			mCards.add(card);
		}
		notifyDataSetChanged();
	}

	public void addCards(CardManager.CardListResult page) {
		for (Video card : page.items) {
			mCards.add(card);
		}
		notifyDataSetChanged();
	}

	/**
	 * A position at or past the end is ignored and causes no refresh.
	 */
	public void removeCard(int position){
		if(position < mCards.size()) {
			mCards.remove(position);
			notifyDataSetChanged();
		}
	}

	/**
	 * Changes the item in place and moves its subscriber count by one, so 10 becomes 11 on
	 * subscribe or 9 on unsubscribe. The position must be a valid index, or getItem throws.
	 */
	public void changeAlbumSubscribe(int position, boolean isSub) {
		if (isSub) {
			getItem(position).isSub = 1;
			getItem(position).albumSubsNum++;
		} else {
			getItem(position).isSub = 0;
			getItem(position).albumSubsNum--;
		}
		notifyDataSetChanged();
	}

	/**
	 * Marks the card as praised locally and adds one to its count; the icon's click listener
	 * checks this same isPraise flag.
	 */
	public void onPraise(int position) {
		getItem(position).praiseNum += 1;
		getItem(position).isPraise = 1;
		notifyDataSetChanged();
	}

	public void setListType(int listType) {
		mListType = listType;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Rows 0 and 1 hide the pinned header, and every later row shows it.
		if (position <= 1) {
			return PINNED_HEADER_GONE;
		} else {
			return PINNED_HEADER_VISIBLE;
		}
	}

	@Override
	public void configurePinnedHeader(View headerView, int position, int alpha) {
	}

	/**
	 * Holder for video card rows, created once for each inflated row and stored as that row's tag.
	 */
	static class VideoViewHolder {
		private ImageView thumb;
		private TextView title;
		private ImageView userAvatar;
		private ImageView albumAvatar;
		private TextView userName;
		private TextView recommendType;
		private TextView playNum;
		TextView praiseNum;
		ImageView praiseIcon;
	}

	private static class AlbumViewHolder {
		private ImageView thumb;
		private TextView title;
		private TextView description;
		private TextView subsNum;
		private TextView praiseNum;
		private ImageView userAvatar;
		private TextView userName;
		private TextView recommendType;
	}
}
