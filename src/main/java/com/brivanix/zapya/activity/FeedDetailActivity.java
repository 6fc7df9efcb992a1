/*
 * Shows the detail screen for one feed item. If the launching intent carries a parcelable "feed",
 * the views are bound at once. Otherwise a progress dialog is shown and FeedManager is asked to
 * load the item by its "feedId" extra, through a FeedLoadCallback that holds this activity and the
 * dialog. bindView fills every view from the shared feed field and registers this activity as the
 * click listener. onClick then routes taps by view id, after a 500 ms debounce. Both read feed
 * without a null check, so it must be set before either runs.
 */
package com.brivanix.zapya.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.manager.FeedManager;
import com.brivanix.library.object.DmFeed;
import com.brivanix.library.object.DmFeedRes;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.object.MediaInfo;
import com.brivanix.zapya.util.CommonUtils;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.view.FeedCard;
import com.google.volley.toolbox.NetworkImageView;

import roboguice.inject.InjectView;

public class FeedDetailActivity extends DmBaseActivity implements
		OnClickListener {

	@InjectView(R.id.avatar)
	private NetworkImageView avatar;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.back)
	private View back;
	@InjectView(R.id.download)
	TextView download;
	@InjectView(R.id.dig_layout)
	private View digLayout;
	@InjectView(R.id.comment_text)
	private TextView comment;

	@InjectView(R.id.size)
	private TextView size;

	@InjectView(R.id.share_layout)
	private View shareLayout;
	@InjectView(R.id.steal_num)
	TextView stealNum;
	@InjectView(R.id.retrans_layout)
	private View retransLayout;
	@InjectView(R.id.time_before)
	private TextView timeBefore;
	@InjectView(R.id.retrans)
	private TextView retrans;

	@InjectView(R.id.cover)
	private ImageView cover;

	@InjectView(R.id.steal)
	private TextView steal;

	@InjectView(R.id.share)
	private TextView share;

	@InjectView(R.id.dig)
	private TextView dig;

	@InjectView(R.id.nick_name)
	private TextView nick;

	@InjectView(R.id.file_name)
	private TextView fileName;
	DmFeed feed;

	@InjectView(R.id.icon)
	private NetworkImageView icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_detail);
		feed = getIntent().getParcelableExtra("feed");
		title.setText(R.string.feed_detail);
		if (feed == null) {
			// -1 is the fallback when the extra is absent, and it is passed to loadFeed unchanged.
			long id = getIntent().getLongExtra("feedId", -1);
			// The dialog goes to the callback together with this activity, so the load result can
			// be handled there.
			ProgressDialog pd = ProgressDialog.show(this, null,
					getString(R.string.loading_dialog_string));
			FeedLoadCallback loadCallback = new FeedLoadCallback(this, pd);
			FeedManager.getInstance().loadFeed(id, loadCallback);

		} else {
			bindView();
		}
	}

	/**
	 * Builds the size line: the formatted byte size when positive, then a " | " separator only if
	 * something precedes it, then a "from" label and the media name. The name alone is coloured
	 * and made tappable. For example, size 0 with a channel that resolves gives just the label and
	 * the name, with no separator. As a side effect it shows the cover and attaches its listener
	 * only when the channel resolves to a MediaInfo, and hides it otherwise.
	 */
	private CharSequence getSizeAndShuoshuString() {
		DmFeedRes res = feed.res;
		Resources resources = getResources();
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (res.size > 0) {
			ssb.append(Formatter.formatFileSize(this, feed.res.size));
		}
		if (res.hasChannel()) {
			MediaInfo mediaInfo = MediaUtils.fromChannel(res.channel);
			if (mediaInfo != null) {
				if (ssb.length() > 0) {
					ssb.append(" | ");
				}
				ssb.append(resources.getString(R.string.shuoshu_from));
				// start is taken before the name is appended, so both spans cover only the name
				// and not the label.
				int start = ssb.length();
				ssb.append(mediaInfo.getName(resources));
				int mediaId = mediaInfo.id;
				ssb.setSpan(new ForegroundColorSpan(
						Color.parseColor("#6da5f2")), start, ssb.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The LinkMovementMethod set on size in bindView is what lets a span on this text
				// receive taps.
				ssb.setSpan(new ShuoshuClickListener(this, mediaId), start,
						ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				cover.setVisibility(View.VISIBLE);
				cover.setOnClickListener(this);
			} else {
				cover.setVisibility(View.GONE);

			}

		} else {
			cover.setVisibility(View.GONE);
		}
		return ssb;
	}

	final void bindView() {
		ViewGroup.LayoutParams lp = icon.getLayoutParams();
		// Category 3 gets the video thumbnail dimensions; every other category gets the square app
		// size.
		if (feed.res.category != 0 && feed.res.category == 3) {
			lp.width = getResources().getDimensionPixelSize(
					R.dimen.attention_img_width_video);
			lp.height = getResources().getDimensionPixelSize(
					R.dimen.attention_img_height_video);
		} else {
			lp.width = getResources().getDimensionPixelSize(
					R.dimen.attention_img_app);
			lp.height = getResources().getDimensionPixelSize(
					R.dimen.attention_img_app);
		}
		icon.setLayoutParams(lp);
		nick.setText(feed.profile.getNickName());
		fileName.setText(feed.res.name);
		avatar.setImageUrl(feed.profile.getAvatarUrl());
		timeBefore.setText(FeedCard.getNote(this, feed));
		// The movement method lets tappable spans in the note text respond to touches.
		timeBefore.setMovementMethod(LinkMovementMethod.getInstance());

		icon.setDefaultImageResId(FeedCard.getErrorImageId(feed));
		icon.setImageUrl(feed.getThumbUrl());
		// A feed with a web page URL hides both size and cover, because getSizeAndShuoshuString,
		// which would toggle cover, is never called on that path. In the branch where the size
		// line is hidden, cover is left as the layout inflated it.
		if (!TextUtils.isEmpty(feed.webPageUrl)) {
			size.setVisibility(View.GONE);
			cover.setVisibility(View.GONE);
		} else {
			if (feed.res.size > 0 || feed.res.hasChannel()) {
				size.setText(getSizeAndShuoshuString());
				size.setVisibility(View.VISIBLE);
			} else {
				size.setVisibility(View.GONE);
			}
		}
		size.setMovementMethod(LinkMovementMethod.getInstance());

		download.setText(String.format(
				getResources().getString(R.string.attention_download),
				feed.goodCount));

		// When the display text is empty, the comment view keeps its layout text.
		if (!TextUtils.isEmpty(feed.getDisplayText())) {
			comment.setText(new StringBuilder(getResources().getString(
					R.string.feed_recm_reason)).append(feed.getDisplayText())
					.toString());
		}

		download.setText(String.format(getString(R.string.attention_download),
				feed.goodCount));
		stealNum.setText(String.valueOf(CommonUtils
				.getStealCount(this)));
		// The steal button is disabled while GlobalState reports ready, but its click listener is
		// still attached below.
		if (GlobalState.isReady()) {
			steal.setEnabled(false);
		}
		steal.setOnClickListener(this);
		download.setOnClickListener(this);
		digLayout.setOnClickListener(this);
		retransLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		back.setOnClickListener(this);
		avatar.setOnClickListener(this);
	}

	/**
	 * Time of the last accepted click. It starts at 0, so the first tap always passes the
	 * debounce.
	 */
	private long clickTime;

	@Override
	public void onClick(View v) {
		// The window runs from the last accepted click, not from ignored ones. With taps at t,
		// t+300 and t+600 ms, the second is dropped and the third is handled.
		if ((System.currentTimeMillis() - clickTime) < 500) {
			return;
		}
		clickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.avatar:
			if (feed != null) {
				Intent intent = new Intent(this.getApplicationContext(),
						UserProfileActivity.class);
				intent.putExtra("userid", feed.userId);
				intent.putExtra("profile", feed.profile);
				startActivity(intent);
			}
			break;
		// The channel is resolved again here rather than kept from bindView; the tap does nothing
		// if it no longer maps to a MediaInfo.
		case R.id.cover:
			DmFeedRes res = feed.res;
			if (res.hasChannel()) {
				MediaInfo mediaInfo = MediaUtils.fromChannel(res.channel);
				if (mediaInfo != null) {
					Intent intent = new Intent(this,
							VideoWebViewActivity.class);
					intent.putExtra("id", String.valueOf(mediaInfo.id));
					intent.putExtra("url", res.getFirstBackupUrl());
					startActivity(intent);
				}
			}

			break;
		case R.id.steal:
			// With no steals left, only a toast is shown. A web-page feed opens the web view with
			// the steal flag set. Any other feed is stolen directly, and icon is passed along with
			// a callback.
			if (CommonUtils
					.getStealCount(this) <= 0) {
				toast(R.string.feed_steal_useup);
			} else if (!TextUtils.isEmpty(feed.webPageUrl)) {
				Intent intent = new Intent(getApplicationContext(),
						ShareWebViewActivity.class);
				intent.putExtra("feed", feed);
				intent.putExtra("steal", true);
				startActivity(intent);
			} else {
				CommonUtils.stealFeed(this, feed, icon,
						new FeedStealCallback(this));
			}
			break;
		case R.id.download: {
			if (!TextUtils.isEmpty(feed.webPageUrl)) {
				Intent intent = new Intent(getApplicationContext(),
						ShareWebViewActivity.class);
				// A page URL with this fixed video-page prefix and a later ".html" is rewritten to
				// a player URL built from the id between them. For example, prefix + "AbC1.html"
				// becomes the player prefix + "AbC1/v.swf". lastIndexOf returns -1 when ".html" is
				// missing, which fails the comparison, so the substring bounds are always valid.
				// In this branch only "url" is passed, not the feed.
				if (feed.webPageUrl
						.startsWith("http://v.youku.com/v_show/id_")
						&& feed.webPageUrl.lastIndexOf(".html") >= "http://v.youku.com/v_show/id_"
								.length()) {
					intent.putExtra(
							"url",
							"http://player.youku.com/player.php/sid/"
									+ feed.webPageUrl.substring(
											"http://v.youku.com/v_show/id_"
													.length(),
											feed.webPageUrl
													.lastIndexOf(".html"))
									+ "/v.swf");
				} else {
					intent.putExtra("feed", feed);
				}
				startActivity(intent);
			} else {
				CommonUtils.downloadFeed(this, feed, icon,
						new FeedDownloadCallback(this));
			}
			break;
		}
		case R.id.back: {
			finish();
			break;
		}
		case R.id.dig_layout: {
			// clickTime was already updated before this check, so a retry within 500 ms is ignored
			// even though nothing opened.
			if (!NetworkUtil.isNetworkAvailable()) {
				Toast.makeText(this, R.string.no_web, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intent = new Intent(getApplicationContext()
					.getApplicationContext(), OtherRecAndSameActivity.class);
			intent.putExtra("feedId", feed.feedId);
			// The feed id is sent along with type 2 to the list screen.
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		}
		case R.id.retrans_layout: {
			CommonUtils.retransFeed(getApplicationContext(),
					feed, new FeedRetransCallback(this));
			break;
		}

		}
	}
}
