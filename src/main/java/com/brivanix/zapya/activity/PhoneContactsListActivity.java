/*
 * Shows the phone's contacts as a list and adds an A–Z side strip with a floating letter overlay
 * for quick jumps. ContactLoader reads contacts off the UI thread and publishes them with one
 * first letter per row, then swaps in the server-matched friend list, minus the current user, when
 * that call succeeds. Touches on the strip go through mathScrollerPosition, and list scroll
 * callbacks drive the overlay, sharing mFirstChars, isPressed and mScrollState. Tapping a row
 * either opens an SMS invite or the friend's profile.
 */
package com.brivanix.zapya.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.library.manager.SnsApi;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.util.AppVersion;
import com.brivanix.library.file.local.LocalClient;
import com.brivanix.library.model.SnsFriend;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.sns.AccountUtil;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.adapter.PhoneContactListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PhoneContactsListActivity extends DmBaseActivity implements
		OnScrollListener {

	public static final String div = ";";
	protected static List contactIds = new ArrayList();

	public static final int request_code = 431;

	PhoneContactListAdapter adapter;

	private ListView contactList = null;// 好友列表

	private ImageView addcontanctimage;

	public Map cache = new HashMap<>();

	/**
	 * Carries the delayed hide tasks; onDestroy drops any still pending.
	 */
	private Handler handler = new Handler();

	ImageView alphabet_scroller;

	TextView pyView;
	private int mScrollState;
	/**
	 * First letters from the last local load, where index i belongs to row i of the published
	 * contact list; used for overlay text and strip jumps.
	 */
	private List mFirstChars = new ArrayList();
	public static final String TAG = PhoneContactsListActivity.class.getName();
	private WindowManager windowManager;
	/**
	 * Floating overlay added straight to the window manager, so it must be removed in onDestroy or
	 * the window keeps it.
	 */
	private View positionView;
	private Button input_btn;
	/**
	 * True while the strip is held; it stops scroll-idle events from hiding the overlay.
	 */
	boolean isPressed = false;
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_contacts_layout);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		setContentView(R.layout.phone_contacts_layout);

		// Starts empty so the list can take the adapter before the loader delivers any rows.
		adapter = new PhoneContactListAdapter(this, new ArrayList());
		initComponents();
		setListener();
		new ContactLoader().execute();
	}

	/**
	 * Delivers data in two steps: local contacts through publishProgress first, then the server
	 * list in onPostExecute, which replaces them only when it is non-null.
	 */
	final class ContactLoader extends AsyncTask<Object, Object, Object> {

		@Override
		protected final void onProgressUpdate(Object... values) {
			// The array published by loadContacts: index 0 holds the contacts, index 1 their first
			// letters.
			List[] arg = (List[]) values;
			mFirstChars = arg[1];
			adapter.setList(arg[0]);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return loadContacts();
		}

		/**
		 * Each contact row with a sort key adds one first letter, in cursor order, and a blank
		 * key adds '#'. The letters replace mFirstChars on the UI thread. getPositionByName uses
		 * those indexes as list positions.
		 */
		private List loadContacts() {
			Cursor cur = null;
			List list = new ArrayList();
			List firstChars = new ArrayList();
			try {
				cur = AppVersion.queryContacts("");
				if (cur != null && !cur.isClosed()) {
					while (cur.moveToNext()) {
						// Sort key is preferred and display name is the fallback; when neither
						// column exists, the row still gets a contact but no letter.
						int keyColInx = cur
								.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY);
						if (keyColInx == -1) {
							keyColInx = cur
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
						}
						if (keyColInx != -1) {
							String keyName = cur.getString(keyColInx);
							if (keyName != null && !TextUtils.isEmpty(keyName.trim())) {
								char c = Character.toUpperCase(keyName.trim()
										.charAt(0));
								// Letters outside A–Z become '#': "zoe" gives 'Z', while "éclair"
								// gives 'É', which is above 'Z', so '#'.
								if (c < 'A' || c > 'Z') {
									firstChars.add(Character.valueOf('#'));
								} else {
									firstChars.add(Character.valueOf(c));
								}
							} else {
								firstChars.add(Character.valueOf('#'));
							}
						}
						SnsFriend model = new SnsFriend();
						int nameIndex = cur.getColumnIndex(Phone.DISPLAY_NAME);
						String contactId = cur.getString(cur
								.getColumnIndex(Phone.CONTACT_ID));
						if (nameIndex != -1) {
							model.name = cur.getString(nameIndex);
						}
						// getPhoneNum returns "" when the contact has no number, so the name
						// fallback below can also be empty.
						model.phone = getPhoneNum(contactId).replaceAll(" ", "");
						if (TextUtils.isEmpty(model.name)) {
							model.name = model.phone;
						}
						list.add(model);
					}
				}

			} catch (Exception e) {
				Log.e(TAG, "loading contacts failed", e);
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
			// Published even after a failure, so the local list is on screen before the network
			// request starts.
			publishProgress(new List[] { list, firstChars });
			try {
				List friendsFromServer = getFriendFromServer(list, 4, 30000, 0);
				if (friendsFromServer != null) {
					// drop the current user from the matched friends
					for (Iterator it = friendsFromServer.iterator(); it.hasNext();) {
						SnsFriend info = (SnsFriend) it.next();
						if (UserManager.getInstance().getUserId().equals(info.zapyaId)) {
							it.remove();
						}
					}
				}
				return friendsFromServer;
			} catch (ApiException e) {
			} catch (JSONException e) {
			}
			// Reached when the server call throws ApiException or JSONException; null makes
			// onPostExecute keep the local list.
			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			List list = (List) result;
			if (list != null) {
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void initComponents() {
		alphabet_scroller = (ImageView) findViewById(R.id.dm_contact_alphabet_scroller);
		alphabet_scroller.setClickable(true);
		contactList = (ListView) findViewById(R.id.dm_contact_listview);
		contactList.setAdapter(adapter);

		input_btn = (Button) findViewById(R.id.bt_dm_contactlist_inputnum);

		// The view inflated here is replaced a few lines below; only the second one goes into the
		// window.
		positionView = View.inflate(this, R.layout.list_position, null);
		pyView = (TextView) positionView.findViewById(R.id.name);

		addcontanctimage = (ImageView) findViewById(R.id.add_friend_contact);
		addcontanctimage.setVisibility(View.GONE);
		TextView tv = (TextView) findViewById(R.id.back_title);
		tv.setText(R.string.contact_friend_title);

		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// Not focusable and not touchable, so touches pass through the overlay to the list and
		// strip beneath it.
		WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		positionView = View.inflate(this, R.layout.list_position, null);
		pyView = (TextView) positionView.findViewById(R.id.name);

		// Added once per activity; onDestroy removes this same view.
		windowManager.addView(positionView, mParams);

	}

	private void setListener() {
		contactList.setOnScrollListener(this);
		input_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String body = getString(R.string.sms_invite_download_head)
						+ getString(R.string.sms_invite_download_url_ios);

				// The smsto URI carries no recipient here, unlike the per-row invite below.
				String smsuri = "smsto:";
				Uri uri = Uri.parse(smsuri);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra("sms_body", body);
				startActivity(intent);

			}
		});
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SnsFriend item = (SnsFriend) parent
						.getItemAtPosition(position);
				// Rows without a zapyaId are plain contacts; an invite is sent only when the phone
				// is digits with an optional leading '+', so "+441234567" passes while "" or
				// "*123#" does nothing.
				if (TextUtils.isEmpty(item.zapyaId)) {
					if (item.phone.matches("\\+?\\d+")) {
						String body = getString(R.string.sms_invite_download_head)
								+ getString(R.string.sms_invite_download_url_ios);

						String smsuri = "smsto:" + item.phone;
						Uri uri = Uri.parse(smsuri);
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						intent.putExtra("sms_body", body);
						startActivity(intent);

					}
				} else {

					Intent i = new Intent(PhoneContactsListActivity.this,
							ShowOtherProfileActivity.class);

					i.putExtra("user", item.zapyaId);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}

			}

		});

		alphabet_scroller.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final float y = event.getY();
				// ACTION_DOWN has no break and falls into ACTION_MOVE, so the first touch also
				// jumps; returning false leaves the event for the view's own handling.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					alphabet_scroller.setPressed(true);
					isPressed = true;
					pyView.setVisibility(View.VISIBLE);
				case MotionEvent.ACTION_MOVE:
					mathScrollerPosition(y);
					break;
				case MotionEvent.ACTION_UP:
					alphabet_scroller.setPressed(false);
					isPressed = false;
					hiddenView();
					break;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pending hide tasks are cleared before the overlay leaves the window.
		handler.removeCallbacksAndMessages(null);
		windowManager.removeView(positionView);
		super.onDestroy();
	}

	/**
	 * Walks every number of the contact, strips dashes and keeps the last non-null one: "555-1234"
	 * then "555-9876" gives "5559876"; no rows give "".
	 */
	public String getPhoneNum(String id) {
		String num = "";// with several numbers, the last one is kept
		Cursor phoneCur = AppVersion.queryPhones(id);
		if (phoneCur.moveToFirst()) {
			while (!phoneCur.isAfterLast()) {
				String phone = phoneCur.getString(phoneCur
						.getColumnIndex(Phone.NUMBER));
				if (phone != null) {
					phone = phone.replace("-", "");
					num = phone;
				}
				phoneCur.moveToNext();

			}
		}
		phoneCur.close();
		return num;

	}

	/**
	 * The char is boxed to a Character, so this finds the first row with that letter, or -1 when
	 * no row has it.
	 */
	public int getPositionByName(char c) {

		return mFirstChars.indexOf(c);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (contactList.getChildCount() > 0) {
			// The letter shows while the list is neither at the top nor showing its last row, or
			// while a finger drags the list or holds the strip.
			if ((!listIsAtTop() && firstVisibleItem + visibleItemCount != totalItemCount)
					|| mScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
					|| isPressed) {
				TextView textView = (TextView) view.getChildAt(0).findViewById(R.id.name);
				if (textView.getText().toString().length() > 0) {
					// Guards the index because the adapter may hold more rows than mFirstChars has
					// letters.
					if (mFirstChars.size() > firstVisibleItem) {
						pyView.setVisibility(View.VISIBLE);
						pyView.setText(((Character) mFirstChars
								.get(firstVisibleItem)).toString());
					}
				}
			} else {
				hiddenView();
			}
			if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& !isPressed) {
				hiddenView();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isPressed) {
			hiddenView();
		}
		// Stored after the check so later onScroll calls see the newest state.
		mScrollState = scrollState;

	}

	private boolean listIsAtTop() {
		return contactList.getChildCount() == 0
				|| contactList.getChildAt(0).getTop() == 0;
	}

	/**
	 * Hiding is not immediate: while the overlay is visible, each call posts a new
	 * HideViewRunnable built with this activity, 1000 ms later.
	 */
	public void hiddenView() {
		if (pyView.getVisibility() == View.VISIBLE) {
			handler.postDelayed(new HideViewRunnable(this),
					1000);
		}

	}

	/**
	 * Splits the strip height into 28.5 slots; slot number minus one picks the letter. With height
	 * 570, a slot is 20: y=10 gives -1, so '#' and the top row; y=70 gives 2, so 'B'; y=560 gives
	 * 27, clamped to 26, so 'Z' and the last row.
	 */
	final void mathScrollerPosition(final float y) {
		final int alphabetHeight = alphabet_scroller.getHeight();
		char c = 'A';
		float itemHeight = alphabetHeight / 28.5f;
		int pos = -1;
		// A finger dragged above or below the strip releases it and schedules the hide.
		if (y < 0 || y > alphabetHeight) {
			setAlphabetPressed(false);
			hiddenView();
		} else {
			setAlphabetPressed(true);
			pos = (int) (y / itemHeight) - 1;
			if (pos <= 0) {
				// Slot 0 sets '#' without making the overlay visible; ACTION_DOWN has already done
				// that.
				pyView.setText("#");
				c = 'A';
				pos = 0;
			} else {
				if (pos > 26) {
					pos = 26;
				}
				c = (char) (65 + pos - 1);
				pyView.setVisibility(View.VISIBLE);
				pyView.setText(String.valueOf(c));
			}
			// Slots 0 and 26 jump to the ends whatever letters exist; other slots jump to the
			// first matching row and leave the list in place on -1.
			if (pos == 0) {
				contactList.setSelection(0);
			} else if (pos == 26) {
				contactList.setSelection(adapter.getCount() - 1);
			} else {
				int index = getPositionByName(c);
				Log.i("press", c + "");
				Log.i("position", index + "");
				if (index >= 0) {
					contactList.setSelection(index);
				}
			}
		}
	}

	/**
	 * Keeps the field and the strip's pressed look in step.
	 */
	private void setAlphabetPressed(boolean isPressed) {
		this.isPressed = isPressed;
		alphabet_scroller.setPressed(this.isPressed);
	}

	protected LocalClient mLocalClient = null;

	/**
	 * Needs the open id from AccountUtil with 4; without one it returns null and makes no request.
	 * Otherwise it passes the server's friend list and the local contacts to SnsApi.mergeFriends,
	 * and lets API and JSON errors reach the caller.
	 */
	public List getFriendFromServer(List contactInfos, int version, int timeout,
			int timestamp) throws ApiException, JSONException {

		new SnsApi();
		String token = AccountUtil.getOpenId(getApplicationContext(), 4);
		if (token != null) {
			return SnsApi.mergeFriends(contactInfos,
					SnsApi.getInstance().requestFriends(version, timeout, timestamp, token));
		}

		return null;
	}

}
