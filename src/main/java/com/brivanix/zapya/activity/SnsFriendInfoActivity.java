/*
 * Shows an SNS friend's name, gender icon and avatar, and lets the user edit and share an invite
 * message that mentions the friend. onCreate starts a background HandlerThread and decodes the
 * default avatar before calling initView, because initView both shows that bitmap and posts avatar
 * loading to the thread's handler. onDestroy quits that looper. A separate thread started by
 * initPicture runs alongside, and readConfig fills fileName and filePath from a bundled XML asset.
 * Sharing shows a progress dialog and starts a worker thread; sendToSns passes the text and file
 * path to AccountUtil, then closes the dialog and the screen.
 */
package com.brivanix.zapya.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.DmJsonObject;
import com.brivanix.library.model.SnsFriend;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.sns.AccountUtil;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

public class SnsFriendInfoActivity extends DmBaseActivity implements
		View.OnClickListener {

	static final String TAG = SnsFriendInfoActivity.class.getSimpleName();
	private ImageView backbtn;
	private EditText snsEdit;
	SnsFriend dmFriend;
	private boolean isEdited;
	private TextView tv_left;
	private TextView nickText;
	private ImageView friendMale;
	private Button shareButton;
	Bitmap defBitmap;
	String title;
	String content;
	ProgressDialog dialog;
	ImageView imagethum;
	private Handler mHandler;
	private TextView friendTitle;
	private ImageView Tofrend;
	private ImageView Huati;

	/**
	 * Recomputes the counter against a 140 character limit after every edit. With 150 characters
	 * it shows the "more" text with 10; with 100 characters it shows the "left" text with 40. It
	 * also marks the message as edited.
	 */
	private final class TextLimitWatcher implements TextWatcher {
		public final void beforeTextChanged(CharSequence s,
				int start, int count, int after) {
		}

		public final void onTextChanged(CharSequence s,
				int start, int before, int count) {
		}

		public final void afterTextChanged(Editable s) {
			isEdited = true;
			int length = s.toString().length();
			if (length > 140) { // 减140是得到多了几个
				tv_left.setText(String.format(getString(R.string.dm_sns_more),
						new Object[] { Integer.valueOf(length - 140) }));
			} else {
				tv_left.setText(String.format(
						getString(R.string.dm_sns_left),
						new Object[] { Integer.valueOf(140 - length) }));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sns_friend_info_layout);

		HandlerThread st = new HandlerThread("SnsFriend");
		st.start();
		mHandler = new Handler(st.getLooper());

		defBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.kuaina_nearby_avatar_default);
		initView();
		initPicture();

	}

	/**
	 * Builds the friend from the JSON in the friend_json extra; only type 2 picks a header title,
	 * the sina_name string.
	 */
	void initView() {
		try {
			DmJsonObject jfriend = new DmJsonObject(
					getIntent().getStringExtra("friend_json"));
			dmFriend = new SnsFriend(jfriend);
			switch (dmFriend.type) {
			case 2:
				title = getResources().getString(R.string.sina_name);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		tv_left = (TextView) findViewById(R.id.tv_left);
		boolean male = false;
		imagethum = (ImageView) findViewById(R.id.sns_friend_header_thum);
		imagethum.setImageBitmap(defBitmap);

		nickText = (TextView) findViewById(R.id.sns_friend_user_nick);
		friendMale = (ImageView) findViewById(R.id.sns_friend_male);

		snsEdit = (EditText) findViewById(R.id.dm_etEdit);
		// Prefills the message as "@", then the friend's name, then the invite text.
		snsEdit.setText("@" + dmFriend.name + getString(R.string.sns_invite_info_text));
		shareButton = (Button) findViewById(R.id.share_button_to_sns);
		shareButton.setOnClickListener(this);

		friendTitle = (TextView) findViewById(R.id.title);
		friendTitle.setText(String.format(getResources().getString(R.string.my_sns_friend), title));

		backbtn = (ImageView) findViewById(R.id.back);
		backbtn.setOnClickListener(this);
		// Gender 1 selects the male icon; every other value shows the female icon.
		if (dmFriend.gender == 1)
			male = true;
		// Sets the first counter value here because the watcher is attached afterwards and does
		// not fire for the prefilled text.
		tv_left.setText(String.format(
				getString(R.string.dm_sns_left),
				new Object[] { Integer.valueOf(140 - snsEdit.getText()
						.toString().length()) }));
		snsEdit.addTextChangedListener(new TextLimitWatcher());
		
		Tofrend = (ImageView) findViewById(R.id.dm_to_frend);
		Tofrend.setOnClickListener(this);
		Huati = (ImageView) findViewById(R.id.dm_to_content);
		Huati.setOnClickListener(this);

		if (male)
			friendMale
					.setImageResource(R.drawable.zapya_common_information_gender_male);
		else
			friendMale
					.setImageResource(R.drawable.zapya_common_information_gender_female);
		String name = dmFriend.name;
		nickText.setText(name);

		// Runs on the HandlerThread's looper, so the avatar work stays off the UI thread.
		mHandler.post(new LoadAvatarRunnable(this));
	}

	/**
	 * Opens the URL stream and decodes it into a bitmap, returning null on any exception. The
	 * stream is closed in finally whether decoding succeeded or not.
	 */
	public static Bitmap loadBitmap(String url) {
		Bitmap bm = null;
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			bm = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			DebugLog.log("Error", e.getMessage());
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return bm;
	}

	@Override
	protected void onDestroy() {
		mHandler.getLooper().quit();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.dm_to_frend:
			snsEdit.getEditableText().toString();
		  break;
		case R.id.dm_to_content:
			// Inserts "##" at the cursor and puts the cursor between the two marks. With the
			// cursor at 5, the marks land at 5 and 6 and the cursor moves to 6, ready for a topic.
			// Then the soft keyboard is shown.
			int cur = snsEdit.getSelectionStart();
			snsEdit.getText().insert(cur, "##");
			snsEdit.setSelection(cur + 1);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			 imm.showSoftInput(snsEdit, 0);
			break;
		case R.id.share_button_to_sns:
			// Shows the progress dialog before the worker starts; sendToSns dismisses it.
			dialog = ProgressDialog.show(this,
					getString(R.string.wait_text),
					getString(R.string.sending_text));
			content = snsEdit.getText().toString();
			DebugLog.log("content:" + content);
			if (content != null) {
				new Thread(new SendToSnsRunnable(this)).start();
			}

			break;
		}
	}

	/**
	 * Shares through AccountUtil with a SendToSnsCallback, then dismisses the progress dialog and
	 * finishes the activity as soon as share returns.
	 */
	public void sendToSns(String content, String filePath) {

		AccountUtil mAccountHelper = new AccountUtil(this);
		mAccountHelper.share(content, filePath, new SendToSnsCallback(this));
		dialog.dismiss();
		finish();
	}

	/**
	 * Set by readConfig; filePath stays empty until a savepath tag is read.
	 */
	String filePath = "";
	String fileName = "";
	long fileLen = -1;

	private void initPicture() {
		new PicturePreloadThread(this).start();
	}

	public static final String CONFIG = "notice_friends_weibo_may.cfg";

	/**
	 * Walks the XML pull events of the asset. A filename tag's text becomes fileName, and a
	 * savepath tag's text is joined to the storage base path with "/". Tag names match
	 * case-insensitively, and any exception leaves both fields as they were.
	 */
	final void readConfig() {
		XmlPullParser parser = null;
		int eventType = -1;
		try {
			InputStream stream = getAssets().open(CONFIG);
			parser = Xml.newPullParser();
			parser.setInput(stream, "UTF-8");
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					if ("filename".equalsIgnoreCase(tag)) {
						fileName = parser.nextText();
					} else if ("savepath".equalsIgnoreCase(tag)) {
						filePath = StorageManager2.getInstance().getBasePath() + "/"
								+ parser.nextText();
					}
					break;
				}
				eventType = parser.next();
			}
			stream.close();
		} catch (Exception e) {
		}

	}

}
