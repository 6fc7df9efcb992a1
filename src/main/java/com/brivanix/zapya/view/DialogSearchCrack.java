/*
 * Shows a panel in the search screen that resolves a video page URL through CrackManager and then
 * offers play, private transfer, recommend, or a download for each available definition.
 * onCrackUrl starts a request and shows either a wait dialog (recommend mode) or the panel's
 * loading state. The mCrackResult callback posts each result to the main thread through mHandler,
 * which fills the definition grid or shows retry. The panel shares static state with
 * SearchFragment (isCracking, isFooterShow, blackView) to coordinate the overlay, and the exits
 * from the panel clear it and call hide(). Views are looked up in onFinishInflate, so the view
 * must come from XML before onCrackUrl runs, and setFragment must be called before play or
 * transfer is used.
 */
package com.brivanix.zapya.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.e.a.a.a.CrackManager;
import com.e.a.a.a.CrackResult;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.zapya.R;
import com.brivanix.zapya.component.CommonDialog;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.fragment.SearchFragment;
import com.brivanix.zapya.player.VideoPlayerActivity;
import com.brivanix.zapya.util.DownloadServiceUtil;
import com.brivanix.zapya.util.VideoSources;
import com.brivanix.zapya.video.VideoClip;
import com.rallero.video.crack.base.CrackInfo;
import com.rallero.video.crack.base.DefinitionKeyInfo;
import com.rallero.video.crack.base.SiteEntry;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogSearchCrack extends RelativeLayout implements View.OnClickListener {
	private ImageView close;
	private SearchFragment mSearchFragment;

	private View recommend, play, transfer;
	TextView videoTitle;
	GridView gridView;
	View loadingView;
	View retry;
	boolean isForRecommend;
	Map<String, String> mVideoTitles = new HashMap<String, String>();
	CrackInfo mCurrentCrackInfo;
	Handler mHandler;
	boolean isDetached = false;

	public DialogSearchCrack(Context context) {
		super(context);
	}

	public DialogSearchCrack(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialogSearchCrack(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFragment(SearchFragment fragment) {
		mSearchFragment = fragment;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		videoTitle = (TextView) findViewById(R.id.card_video_title);
		close = (ImageView) findViewById(R.id.hide_zs);
		close.setOnClickListener(this);
		recommend = findViewById(R.id.button_recommend);
		recommend.setOnClickListener(this);
		play = findViewById(R.id.button_play);
		transfer = findViewById(R.id.button_transfer);
		gridView = (GridView) findViewById(R.id.switchGrid);
		// A grid tap does something only after a result has arrived. The position indexes the same
		// getVideoList order that getArrayAdapter used to build the rows.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int postion, long arg3) {
				if (mCurrentCracker != null) {
					downloadVideo(postion);
				}
			}
		});
		loadingView = findViewById(R.id.progress_panel);
		retry = findViewById(R.id.retry_btn);
		retry.setOnClickListener(this);
		mHandler = new Handler();
	}

	/**
	 * Created on first use and reused afterwards, so the cancel and dismiss listeners are attached
	 * only once.
	 */
	DmProgressDialog recommendLoadDialog;

	private void showRecommendLoadDialog() {
		if (recommendLoadDialog == null) {
			recommendLoadDialog = new DmProgressDialog(getContext());
			recommendLoadDialog.setMessage(R.string.common_please_wait);
			recommendLoadDialog.setCancelable(true);
			// Cancelling the wait dialog drops any result, and dismissing it clears the crack flag.
			recommendLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mCurrentCracker = null;
				}
			});
			recommendLoadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					SearchFragment.isCracking = false;
				}
			});
			recommendLoadDialog.show();
		} else {
			recommendLoadDialog.show();
		}
	}

	/**
	 * Sets isCracking and shows the wait indicator before checking isFooterShow. While the footer
	 * is already showing, no new request is started. In recommend mode the panel views are left
	 * untouched, and only the request is issued.
	 */
	public void onCrackUrl(final String url, String title, final String thumbUrl, final boolean isForRecommend) {
		SearchFragment.isCracking = true;
		if (isForRecommend) {
			showRecommendLoadDialog();
		} else {
			SearchFragment.blackView.setVisibility(VISIBLE);
		}
		if (!SearchFragment.isFooterShow) {
			this.isForRecommend = isForRecommend;
			if (!isForRecommend) {
				if (SearchFragment.getCrackstyle() == 1) {
					play.setVisibility(View.VISIBLE);
					play.setOnClickListener(this);
				} else {
					videoTitle.setText(title);
					videoTitle.setVisibility(View.VISIBLE);
					play.setVisibility(View.GONE);
				}
				transfer.setOnClickListener(this);
				videoTitle.setText(title);
				// If the panel is already visible, the method returns here, before any new request
				// is queued.
				if (isShown()) {
					return;
				}
				// With an empty URL, the method undoes the overlay and the cracking flag that were
				// set above and stops.
				if (TextUtils.isEmpty(url)) {
					ToastUtil.show(R.string.video_donot_support_download);
					SearchFragment.blackView.setVisibility(GONE);
					SearchFragment.isCracking = false;
					return;
				}
				// Only the first non-empty title seen for a URL is kept, so that retry can recover
				// it later.
				if (!TextUtils.isEmpty(title)
						&& !mVideoTitles.containsKey(url)) {
					mVideoTitles.put(url, title);
				}

				setVisibility(View.VISIBLE);
				SearchFragment.isFooterShow = true;
				loadingView.setVisibility(View.VISIBLE);
				retry.setVisibility(View.GONE);
				gridView.setAdapter(null);
			}
			// Each request gets a fresh CrackInfo. The callbacks compare against it with equals,
			// so results from earlier requests are ignored. Clearing mCurrentCracker makes grid
			// taps and recommend do nothing until the new result lands.
			mCurrentCrackInfo = new CrackInfo();
			mCurrentCrackInfo.url = url;
			mCurrentCrackInfo.thumbUrl = thumbUrl;
			mCurrentCrackInfo.checkUrl = false;
			mVideoTitle = title;
			mCurrentCracker = null;
			CrackManager.getInstance(getContext()).crackWithCheck(mCurrentCrackInfo, mCrackResult);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the callbacks from posting, and drops any runnables already queued, once the view
		// has left the window.
		isDetached = true;
		mHandler.removeCallbacksAndMessages(null);

	}

	CrackResult mCurrentCracker;
	private String mVideoTitle;

	/**
	 * Builds one row per definition key, showing DefinitionKeyInfo.definition under the "itemText"
	 * key. With no result, it returns an empty adapter.
	 */
	final ListAdapter getArrayAdapter() {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (mCurrentCracker != null) {
			List<String> names = mCurrentCracker.getVideoList();
			for (String defKey : names) {
				DefinitionKeyInfo info = new DefinitionKeyInfo(defKey);
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("itemText", info.definition);
				list.add(item);
			}
		}
		return new SimpleAdapter(getContext(), list,
				R.layout.search_item_dialog_crack, new String[]{"itemText"},
				new int[]{R.id.text});
	}

	@Override
	public void onClick(View v) {
		if (v == close) {
			setVisibility(View.GONE);
			SearchFragment.blackView.setVisibility(GONE);
			SearchFragment.isFooterShow = false;
			hide();
		} else if (v == retry) {
			// The tag is the CrackInfo that onFailed stored. The title comes from mVideoTitles, or
			// "" if none was cached. isFooterShow is cleared so that onCrackUrl passes its guard.
			CrackInfo info = (CrackInfo) retry.getTag();
			if (info != null) {
				String title = "";
				if (mVideoTitles.containsKey(info.url)) {
					title = mVideoTitles.get(info.url);
				}
				SearchFragment.isFooterShow = false;
				onCrackUrl(info.url, title, info.thumbUrl, false);
			} else {
				ToastUtil.show(R.string.have_no_downloadable_video);
			}
		} else if (v == recommend) {
			if (mCurrentCracker != null) {
				// When GlobalState.isReady() returns true, a login toast is shown instead of the
				// recommend dialog. The panel closes either way.
				if (GlobalState.isReady()) {
					ToastUtil.show(R.string.please_login_first);
				} else {
					onBtnRecommend();
				}
				setVisibility(View.INVISIBLE);
				SearchFragment.blackView.setVisibility(GONE);
				SearchFragment.isFooterShow = false;
				hide();
			}
		} else if (v == play) {
			onBtnPlay();
			setVisibility(View.INVISIBLE);
			SearchFragment.blackView.setVisibility(GONE);
			SearchFragment.isFooterShow = false;
			hide();
		} else if (v == transfer) {
			if (GlobalState.isReady()) {
				ToastUtil.show(R.string.please_login_first);
			} else {
				mSearchFragment.privateTransfer(mCurrentCrackInfo, mVideoTitle);
			}
			setVisibility(View.INVISIBLE);
			SearchFragment.blackView.setVisibility(GONE);
			SearchFragment.isFooterShow = false;
			hide();
		}
	}

	final void onBtnRecommend() {
		String channelId = SearchFragment.getChannelId();
		final SiteEntry videoSource = VideoSources.findVideoSourceByUrlKey(channelId);

		String sourceURL = new String(mCurrentCrackInfo.url);
		String source = "";
		try {
			String dest = sourceURL
					.substring(sourceURL.indexOf(".") + 1);
			source = dest.substring(0, dest.indexOf("."));
		} catch (Exception e) {

		}
		if (!TextUtils.isEmpty(source)) {
			if (videoSource == null) {
				ToastUtil.show(R.string.has_no_source);
			} else {
				new CommonDialog.RecommendDialog(getContext(), "" + mCurrentCracker.getVideoTitle(), mCurrentCracker.getUrl(), videoSource.channel, new CommonDialog.RecommendDialog.OnRecommendClickListener() {
					@Override
					public void onRecommend(String title, String desc, String source) {
					}
				}).showWrapped();
			}
		}
	}

	/**
	 * The clip name is taken from the title label, and the site code from SearchFragment's current
	 * channel.
	 */
	private void onBtnPlay() {
		VideoClip vc = new VideoClip();
		vc.name = videoTitle.getText().toString();
		vc.playLink = mCurrentCrackInfo.url;
		vc.siteCode = SearchFragment.getChannelId();
		VideoPlayerActivity.startPlayFromSearchVideo(mSearchFragment.getActivity(), vc);
	}

	/**
	 * A position past the end of the definition list skips the download but still closes the
	 * panel. The download title is the video title followed by the definition in brackets.
	 */
	final void downloadVideo(int position) {
		if (mCurrentCracker != null) {
			MobclickAgent.onEvent(getContext(), "downloadSource", "search");
			List<String> defKeys = mCurrentCracker.getVideoList();
			if (position < defKeys.size()) {
				DefinitionKeyInfo definitionInfo = new DefinitionKeyInfo(defKeys.get(position));
				String title = mCurrentCracker.getVideoTitle() + "[" + definitionInfo.definition + "]";
				DownloadServiceUtil.INSTANCE.downloadOnlineVideoByInfo(getContext(), mCurrentCracker.getUrl(),
						mCurrentCracker.getThumbUrl(), "search", title,
						mCurrentCracker.getCrackerName(), definitionInfo.keyInfo,
						mCurrentCrackInfo.toJson(), new CrackQueueCompleteListener(this));
			}
			setVisibility(GONE);
			SearchFragment.blackView.setVisibility(GONE);
			SearchFragment.isFooterShow = false;
			hide();
		}
	}

	private CrackManager.CrackCallback mCrackResult = new CrackManager.CrackCallback() {

		@Override
		public void onSuccess(CrackInfo info, final CrackResult result) {
			// Drops results for any request other than the current one, and any result arriving
			// after detach.
			if (!mCurrentCrackInfo.equals(info)) {
				return;
			}

			if (isDetached) {
				return;
			}

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The result is stored on the main thread, so grid taps and buttons, which
					// also run there, see it once it is set.
					mCurrentCracker = result;
					if (isForRecommend) {
						if (recommendLoadDialog != null) {
							recommendLoadDialog.dismiss();
						}
						videoTitle.setVisibility(VISIBLE);
						videoTitle.setText(mCurrentCracker.getVideoTitle());
					} else {
						loadingView.setVisibility(View.GONE);
						retry.setVisibility(View.GONE);
						gridView.setAdapter(getArrayAdapter());
					}
				}
			});
		}

		@Override
		public void onFailed(final CrackInfo info, final String reason) {
			if (!mCurrentCrackInfo.equals(info)) {
				return;
			}
			if (isDetached) {
				return;
			}

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// In panel mode a failure keeps the failed CrackInfo on the retry button, so
					// that onClick can resend it. In recommend mode it only dismisses the dialog
					// and shows a toast.
					SearchFragment.isCracking = false;
					if (isForRecommend) {
						if (recommendLoadDialog != null) {
							recommendLoadDialog.dismiss();
						}
						ToastUtil.show(R.string.have_no_downloadable_video);
					} else {
						loadingView.setVisibility(View.GONE);
						retry.setTag(info);
						retry.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	};

	/**
	 * Casts the context to Activity, so the view must live in an Activity. Resets the window alpha
	 * to fully opaque and clears the cracking flag.
	 */
	private void hide() {
		Window w = ((Activity) getContext()).getWindow();
		WindowManager.LayoutParams params = w.getAttributes();
		params.alpha = 1f;
		w.setAttributes(params);
		SearchFragment.isCracking = false;
	}

}
