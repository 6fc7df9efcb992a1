/*
 * Binds one file-transfer chat message to a list row and handles the row's buttons. update reads
 * the TransferInfo payload, works out the APK install state and resets every panel. It then builds
 * either the sent layout (expiry, download button, open button) or the received layout (progress,
 * resume action, finished state). onClick turns a button press into a queued download, an upload
 * service start, or opening the local file. onClick and its helpers read trans, open, update and
 * packageName as set by update, so update must run before any click is handled.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.download.DownloadInfo2;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.zapya.util.DownloadServiceUtil;
import com.brivanix.library.object.DmMessage;
import com.brivanix.library.upload.UploadService;
import com.brivanix.library.xmpp.util.JabberUtils;
import com.brivanix.zapya.R;
import com.brivanix.zapya.message.TransferInfo;
import com.brivanix.zapya.util.IconResources;
import com.brivanix.zapya.util.MimeTypes;
import com.brivanix.zapya.util.SessionUtil;
import com.brivanix.zapya.util.ThumbLoader;
import com.brivanix.zapya.util.ItemTag;

import java.io.File;

public class TransferMessageView extends SessionViewBase implements View.OnClickListener {
	private static final String TAG = TransferMessageView.class.getSimpleName();
	private TextView mTitle, mSize, mProgressTxt, mDate, mDownBtn, mOpenBtn;
	private View mResumeBtn;
	private View mDateLine;
	private ProgressBar mProgress;
	private View upload_ok_panel, upload_ing_panel, action_body,
			download_body;
	private TransferInfo trans;
	private ThumbLoader loader;
	private ImageView mThumb;
	private String packageName;
	/**
	 * Filled from getApkInfo for APK messages. open means the same or a newer version is
	 * installed; update means the installed version is older. Both are cleared each time update
	 * runs.
	 */
	private boolean update = false;
	private boolean open = false;

	public TransferMessageView(Context context, int layout) {
		super(context, layout);
		loader = ThumbLoader.getInstance(context.getApplicationContext());
		mThumb = (ImageView) findViewById(R.id.icon);
		mTitle = (TextView) findViewById(R.id.name);
		mSize = (TextView) findViewById(R.id.size);
		upload_ok_panel = findViewById(R.id.upload_ok_panel);
		upload_ing_panel = findViewById(R.id.upload_ing_panel);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mProgressTxt = (TextView) findViewById(R.id.progress_text);
		action_body = findViewById(R.id.action_body);
		download_body = findViewById(R.id.download_body);
		mDownBtn = (TextView) findViewById(R.id.download);
		mResumeBtn = findViewById(R.id.action);
		mDateLine = findViewById(R.id.date_line);
		mOpenBtn = (TextView) findViewById(R.id.open_btn);
		mOpenBtn.setOnClickListener(this);
		mDate = (TextView) findViewById(R.id.date);
		mThumb.setImageDrawable(new ColorDrawable(Color.parseColor("#f2f2f2")));
		mDownBtn.setOnClickListener(this);
		mResumeBtn.setOnClickListener(this);
	}

	public void update(DmMessage msg, int position) {
		// Cleared first so that a non-APK message, or an APK whose info can't be read, doesn't
		// keep flags from the message this view showed before.
		update = false;
		open = false;
		super.update(msg);
		trans = (TransferInfo) msg.payload;
		// For file type 4, an APK, the archive at the local path is compared with the installed
		// package. A null result leaves both flags false, which getOpenString turns into the
		// install label.
		if (trans.fileType == 4) {
			ApkInfo info = getApkInfo();
			if (info != null) {
				open = info.installed;
				update = info.upgradable;
				packageName = info.packageName;
			}
		}
		ItemTag viewTag = new ItemTag();
		viewTag.position = position;
		mThumb.setTag(viewTag);
		mTitle.setText(trans.title);
		if (trans.fileSize <= 0) {
			mSize.setVisibility(View.GONE);
		} else {
			mSize.setText(Formatter.formatFileSize(getContext(), trans.fileSize));
			mSize.setVisibility(View.VISIBLE);
		}
		// Every panel and the open button are reset before the branches below, because each branch
		// only turns on what it needs and this view may have shown another message before.
		upload_ing_panel.setVisibility(View.GONE);
		upload_ok_panel.setVisibility(View.GONE);
		mDateLine.setVisibility(View.VISIBLE);
		mOpenBtn.setVisibility(View.GONE);

		int iconRes = IconResources.getInstance().getTypeIcon(trans.fileType);
		String remotePath;
		if (msg.isSent()) {
			remotePath = trans.iconUrl;
			loader.loadImage(remotePath, mThumb, getResources().getDrawable(iconRes));
			upload_ok_panel.setVisibility(View.VISIBLE);
			download_body.setVisibility(View.VISIBLE);
			// An expireTime of 0 means the transfer never expires. Any other value is compared as
			// epoch milliseconds with the current time, and a past value disables and greys the
			// download button.
			if (trans.expireTime == 0) {
				mDate.setText(R.string.private_transfer_expired_always_valid);
				mDownBtn.setEnabled(true);
				mDownBtn.setText(R.string.private_transfer_download);
				mDownBtn.setTextColor(Color.parseColor("#6ed98e"));
			} else {
				mDate.setText(SessionUtil.formatExpireTime(getResources(), trans.expireTime));
				if (trans.expireTime < System.currentTimeMillis()) {
					mDownBtn.setEnabled(false);
					mDownBtn.setText(R.string.private_transfer_expired);
					mDownBtn.setTextColor(Color.parseColor("#d4d4d4"));
				} else {
					mDownBtn.setEnabled(true);
					mDownBtn.setText(R.string.private_transfer_download);
					mDownBtn.setTextColor(Color.parseColor("#6ed98e"));
				}
			}
			// If the sent file still exists locally, the open button takes the date line's place,
			// with its label chosen by file type and the APK flags.
			if (!TextUtils.isEmpty(msg.localPath)) {
				if (new File(msg.localPath).exists()) {
					mDateLine.setVisibility(View.GONE);
					mOpenBtn.setVisibility(View.VISIBLE);
					mOpenBtn.setText(getOpenString(trans.fileType, open,
							update));
				}
			}
		} else {
			// State 2 means in progress and 1 means finished; any other state shows the progress
			// panel without the action body.
			final boolean isdownloading = (trans.state == 2);
			final boolean isdownloadok = (trans.state == 1);
			if (!TextUtils.isEmpty(trans.thumbUrl)) {
				loader.loadImageRes(trans.thumbUrl, mThumb, iconRes);
			} else {
				remotePath = trans.iconUrl;
				loader.loadImage(remotePath, mThumb, getResources().getDrawable(iconRes));
			}
			mProgress.setProgress(trans.getProgress());
			// Built from the same value as the bar, so a progress of 42 reads "42%".
			mProgressTxt.setText("" + trans.getProgress() + "%");
			action_body.setVisibility(View.GONE);
			if (isdownloading) {
				upload_ing_panel.setVisibility(View.VISIBLE);
				action_body.setVisibility(View.VISIBLE);
			} else if (isdownloadok) {
				upload_ok_panel.setVisibility(View.VISIBLE);
				download_body.setVisibility(View.GONE);
				mDate.setText(SessionUtil.formatExpireTime(getResources(), trans.expireTime));
			} else {
				upload_ing_panel.setVisibility(View.VISIBLE);
				action_body.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (mDownBtn == v) {
			SessionUtil.trackAction(1, trans.fileType, this.message);
			DownloadInfo2 task = new DownloadInfo2(trans.url, null, trans.fileSize,
					trans.fileType, trans.title);
			task.setNetwork(0);
			String nick = null;
			// The sender id is the message resource when fromUser isn't numeric, and fromUser
			// itself otherwise; either way it is paired with the message name.
			if (!JabberUtils.isNumericId(this.message.fromUser)) {
				nick = this.message.resource;
				task.setUser(nick, this.message.name);
			} else {
				nick = this.message.fromUser;
				task.setUser(nick, this.message.name);
			}
			// Flag 6 with the extra payload marks a cloud transfer; flag 2 covers all others.
			if (trans.isCloud()) {
				task.setFlag(6);
				task.setPayload(trans.extra);
			} else
				task.setFlag(2);
			String path = null;
			// The target folder follows the file type: photo, music, video or app for 1 to 4, misc
			// for anything else.
			switch (trans.fileType) {
			case 1:
				path = StorageManager2.getInstance().getPhotoDir();
				break;
			case 2:
				path = StorageManager2.getInstance().getMusicDir();
				break;
			case 3:
				path = StorageManager2.getInstance().getVideoDir();
				break;
			case 4:
				path = StorageManager2.getInstance().getAppDir();
				break;
			default:
				path = StorageManager2.getInstance().getMiscDir();
				break;
			}
			task.setPath(path, trans.title);
			task.setMsgId(this.message.messageId);
			DownloadServiceUtil.INSTANCE.enqueueDownload(task);
			Toast.makeText(getContext(),
					R.string.session_share_add_to_download_taost,
					Toast.LENGTH_SHORT).show();
		} else if (mResumeBtn == v) {
			if (CommonUtil.isNetworkAvailable()) {
				Intent intent = new Intent(getContext(), UploadService.class);
				// The message id passes through its string form to an int, so an id outside int
				// range makes parseInt throw.
				intent.putExtra("msgid",
						Integer.parseInt(String.valueOf(this.message.messageId)));
				intent.putExtra("action", "add");
				getContext().startService(intent);
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					CommonUtil
							.showToast(R.string.dm_history_status_wait_network);
				else
					CommonUtil.showContextToast(getContext(),
									R.string.dm_history_status_wait_network);
			}
		} else if (mOpenBtn == v) {
			open();
		} else if (mAvatarView == v) {
			super.onClick(v);
		}
	}

	private ApkInfo getApkInfo() {
		try {
			if (trans.fileType == 4) {
				ApkInfo info = new ApkInfo();
				// Parses the archive at the local path, then looks up the installed package of the
				// same name. If parsing fails or the package isn't installed, the exception is
				// logged and null is returned. A lower installed versionCode sets upgradable, and
				// an equal or higher one sets installed. For example, installed 10 with archive 12
				// gives upgradable.
				PackageInfo remotePkg = getContext().getPackageManager()
						.getPackageArchiveInfo(message.localPath,
								PackageManager.GET_ACTIVITIES
										| PackageManager.GET_META_DATA);
				PackageInfo localPkg = getContext().getPackageManager().getPackageInfo(remotePkg.packageName, 0);
				info.packageName = remotePkg.packageName;
				if (localPkg.versionCode < remotePkg.versionCode) {
					info.upgradable = true;
				} else {
					info.installed = true;
				}
				return info;
			}
		} catch (Exception e) {
			DmLog.log("getApkInfo:" + e);
		}
		return null;
	}

	private void open() {
		// A missing trans, an empty path or a deleted file all show the not-exists toast. If no
		// app can take the intent, the no-app toast is shown. A null intent, which happens when
		// the package has no launch intent, does nothing.
		if (trans != null && !TextUtils.isEmpty(message.localPath)) {
			if (!new File(message.localPath).exists()) {
				Toast.makeText(getContext(), R.string.dm_data_delete_non_exists,
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = getIntent(getContext());
			if (intent != null) {
				try {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getContext(),
							R.string.msg_cannot_find_app_to_open_file,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(getContext(), R.string.dm_data_delete_non_exists,
					Toast.LENGTH_SHORT).show();
		}
	}

	private Intent getIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		String type = null;
		switch (trans.fileType) {
		case 1:
			type = "image/*";
			break;
		case 2:
			type = "audio/*";
			break;
		case 3:
			type = "video/*";
			break;
		case 4:
			// An installed APK is launched by package name instead of viewed; the local path
			// stands in as the name only when packageName is null.
			if (open) {
				String packageName = this.packageName != null ? this.packageName : message.localPath;
				return context.getPackageManager().getLaunchIntentForPackage(packageName);
			}
			type = "application/vnd.android.package-archive";
			break;
		default:
			type = MimeTypes.getMimeType(message.localPath);
			if (type.length() <= 0) {
				type = "*/*";
			}
			break;

		}
		intent.setDataAndType(Uri.fromFile(new File(message.localPath)), type);
		return intent;
	}

	/**
	 * Chooses the open button label. Images get view, audio and video get play, and APKs get open,
	 * update or install from the flags, with open checked first. Every other type gets open.
	 */
	private int getOpenString(int fileType, boolean open, boolean update) {
		int id = R.string.menu_open;
		switch (fileType) {
		case 1:
			id = R.string.menu_view;
			break;
		case 2:
		case 3:
			id = R.string.menu_play;
			break;
		case 4:
			id = open ? R.string.dm_menu_open : update ? R.string.menu_update : R.string.menu_install;
			break;
		default:
			break;
		}
		return id;
	}

	/**
	 * Returned by getApkInfo with exactly one of upgradable and installed set to true.
	 */
	static final class ApkInfo {
		boolean upgradable = false;
		boolean installed = false;
		String packageName;
	}
}
