/*
 * Shows a form of name, address and description for sharing a link, and fills it from text that
 * another app sends with ACTION_SEND. setEditText recognises the text by substrings and cuts a
 * name and an address out of it; for one format it also records a byte size and the URL that size
 * belongs to. A click runs ShareTask on a new thread, and postShare checks the fields, posts UI
 * steps to mainHandler and hands a DmFeed to ShareManager. mainHandler is created in
 * onViewCreated, so the helpers that post to it need the view to exist first.
 */
package com.brivanix.zapya.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.manager.ShareManager;
import com.brivanix.library.object.DmFeed;
import com.brivanix.zapya.R;
import com.brivanix.zapya.view.DmProgressDialog;
import com.brivanix.zapya.util.MimeTypes;

public class AddCloudVideoFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = AddCloudVideoFragment.class
			.getSimpleName();
	EditText editName;
	EditText editAddress;
	EditText editDesc;
	DmProgressDialog progress;
	private Button promptBtn;
	private Handler mainHandler;
	/**
	 * Set only when the shared text held a size line; postShare applies actionSendSize only if the
	 * submitted URL still equals actionSendUrl, so editing the address drops the size.
	 */
	private String actionSendUrl = "";
	private long actionSendSize = 0L;
	private static final String FLAG_BAIDU_CLOUD = "pan.baidu";
	private static final String FLAG_360_CLOUD = "yunpan.cn";
	/**
	 * Not final: these are filled from string resources in setEditText before the checks that use
	 * them.
	 */
	private static String FLAG_WEIYUN_CLOUD;
	private static String FLAG_WEIYUN_CLOUD_A;
	private static String FLAG_WEIYUN_CLOUD_S;
	private static final String FLAG_KUAIPAN_CLOUD = "http://www.kuaipan.cn";
	public static final String FLAG_YOUKU = "http://v.youku.com/v_show/id_";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.add_cloud_video_layout, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		editName = (EditText) view.findViewById(R.id.edit_name);
		editAddress = (EditText) view.findViewById(R.id.edit_address);
		editDesc = (EditText) view.findViewById(R.id.edit_detail);
		promptBtn = (Button) view.findViewById(R.id.prompt_btn);
		promptBtn.setOnClickListener(this);
		mainHandler = new Handler();
		Intent intent = getActivity().getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		// Only plain text shares fill the form; any other action or type leaves it empty.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type) && text != null) {
				setEditText(text);
			}
		}
	}

	private void setEditText(final String text) {

		// Loaded first because they start out null and the contains checks below need them.
		FLAG_WEIYUN_CLOUD = getString(R.string.flag_weiyun_cloud);
		FLAG_WEIYUN_CLOUD_A = getString(R.string.flag_weiyun_clouda);
		FLAG_WEIYUN_CLOUD_S = getString(R.string.flag_weiyun_clouds);
		String name = "";
		String address = "";

		try {
			if (text.contains(FLAG_BAIDU_CLOUD)) {
				address = text.substring(text.indexOf("http://"),
						text.length());
				name = text.substring(text.indexOf("\"") + 1,
						text.lastIndexOf("\""));

			} else if (text.contains(FLAG_360_CLOUD)) {
				address = text.substring(text.indexOf("http://"),
						text.length());
				name = text.substring(text.indexOf("\"") + 1,
						text.lastIndexOf("\""));
			} else if (text.contains(FLAG_WEIYUN_CLOUD)) {
				String[] arrStr = text.split("\n");
				// expects name, address and size lines
				if (arrStr.length == 3) {
					// Each line loses its resource prefix, leaving the bare name, address and size
					// text.
					name = arrStr[0].replace(FLAG_WEIYUN_CLOUD, "");
					address = arrStr[1].replace(FLAG_WEIYUN_CLOUD_A, "");
					String size = arrStr[2].replace(FLAG_WEIYUN_CLOUD_S, "");
					long sendSize = 0;
					String sizeStr = "";
					// The unit is found by substring, in this order so that "TB" is matched before
					// the bare "T"; with no unit the number counts as bytes. For example, "1.5MB"
					// gives sizeStr "MB", multiplier 1048576 and number 1.5, so actionSendSize
					// becomes 1572864.
					if (size.contains("KB")) {
						sizeStr = "KB";
						sendSize = 1 * 1024;
					} else if (size.contains("MB")) {
						sizeStr = "MB";
						sendSize = 1 * 1024 * 1024;
					} else if (size.contains("GB")) {
						sizeStr = "GB";
						sendSize = 1 * 1024 * 1024 * 1024;
					} else if (size.contains("TB")) {
						sizeStr = "TB";
						sendSize = 1L * 1024 * 1024 * 1024 * 1024;
					} else if (size.contains("T")) {
						sizeStr = "T";
						sendSize = 1L * 1024 * 1024 * 1024 * 1024;
					} else {
						sizeStr = "";
						sendSize = 1;
					}
					double sizeF = Double.parseDouble(size.replace(sizeStr, ""));
					// The compound assignment multiplies as a double and truncates back to long.
					sendSize *= sizeF;
					actionSendSize = sendSize;
					actionSendUrl = address;
				}
			} else if (text.contains(FLAG_KUAIPAN_CLOUD)) {
				// The name is the text from index 8 up to the first comma, and the address runs
				// from the flag to the end.
				name = text.substring(8, text.indexOf(","));

				address = text.substring(
						text.indexOf(FLAG_KUAIPAN_CLOUD), text.length());
			} else if (text.contains(FLAG_YOUKU)) {
				// The name is everything before the last occurrence of the flag, trimmed; the
				// address runs from the first occurrence up to the last occurrence of the
				// flag_youku_cloud string.
				name = text.substring(0, text.lastIndexOf(FLAG_YOUKU)).trim();
				address = text.substring(text.indexOf(FLAG_YOUKU),
						text.lastIndexOf(getString(R.string.flag_youku_cloud)));
			}

		} catch (Exception e) {

			DebugLog.log(TAG, "subString error");
		}

		editName.setText(name);
		editAddress.setText(address);

	}

	@Override
	public void onClick(View v) {
		if (v == promptBtn) {
			// Sharing runs off the main thread, and UI changes come back through mainHandler.
			new Thread(new ShareTask(this)).start();
		}
	}

	private void showProgressDialog() {
		mainHandler.post(new ProgressTask(this));

	}

	final void postShare() {
		String title = editName.getText().toString().trim();
		String url = editAddress.getText().toString().trim();
		String description = editDesc.getText().toString().trim();
		// An empty title or URL returns quietly with no message.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url))
			return;

		// Addresses not starting with "http" are reported on the main thread and nothing is
		// shared.
		if (!url.startsWith("http")) {
			mainHandler.post(new InvalidUrlTask(AddCloudVideoFragment.this));
			return;
		}
		
		showProgressDialog();
		
		// The category comes from the MIME type that MimeTypes gives for the title, not for the
		// URL.
		String mime = MimeTypes.getMimeType(title);
		// category: 0 other, 1 image, 2 audio, 3 video, 4 app
		int category = 0;
		if (mime.equalsIgnoreCase("application/vnd.android.package-archive")) {
			category = 4;
		} else if (mime.startsWith("image")) {
			category = 1;
		} else if (mime.startsWith("audio")) {
			category = 2;
		} else if (mime.startsWith("video")) {
			category = 3;
		}
		
		DmFeed item = DmFeed.create(false, category, title, 0,
				description, null);
		item.setUrl(url);
		if (url.equals(actionSendUrl)) {
			item.setSize(actionSendSize);
		}

		// ShareCallback receives the outcome; the progress dialog was already posted before this
		// call.
		ShareManager.getInstance().share(item,
				new ShareCallback(AddCloudVideoFragment.this));
	}

	final void clearEdit() {
		// Posted to mainHandler, so the clearing runs on the main thread whatever thread calls
		// this.
		mainHandler.post(new ClearEditTask(AddCloudVideoFragment.this));
	}

	/**
	 * Builds a short, vertically centred toast from the custom toast layout with the given text,
	 * icon, background resource and text colour; it needs the fragment attached because it uses
	 * getActivity().
	 */
	final void addToast(String text, int imgResId, int bg, int color) {

		LayoutInflater inflater = this.getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout, null);

		LinearLayout l = (LinearLayout) layout
				.findViewById(R.id.toast_layout_root);
		ImageView iv = (ImageView) layout.findViewById(R.id.image);
		TextView tv = (TextView) layout.findViewById(R.id.text);
		iv.setImageResource(imgResId);
		tv.setText(text);
		l.setBackgroundResource(bg);
		tv.setTextColor(color);

		Toast toast = new Toast(this.getActivity());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);

		toast.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
