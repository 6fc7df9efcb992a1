/*
 * Lets the signed-in user edit their profile, using the profile from UserManager and the views of
 * one layout. onCreate registers a broadcast receiver, binds views, fills them from the profile
 * and wires click listeners, in that order. Edits come back through broadcasts, dialogs and child
 * activities, reach ProfileUpdateHandler on the main thread, and each adds a token to changedSize.
 * The done button saves only when that list is non-empty. Avatar changes go camera or gallery,
 * then CropImageActivity, then onActivityResult, then AvatarSetTask, passing the image through
 * fixed cache files.
 */
package com.brivanix.zapya.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.net.ConnectivityUtil;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.UserException;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.crop.CropImageActivity;
import com.brivanix.zapya.view.DmListDialog;
import com.brivanix.zapya.view.SelectOperatePopup;
import com.brivanix.zapya.util.BitmapUtil;
import com.brivanix.zapya.util.ErrorMessages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserDetailEditActivity extends DmBaseActivity implements OnClickListener {
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes for onActivityResult: camera capture, picking from the gallery, and the crop
	 * result.
	 */
	public static final int PHOTO_GRAPH = 1;// 拍照
	public static final int PHOTO_ZOOM = 2; // 缩放
	public static final int PHOTO_RESOULT = 3;// 结果
	/**
	 * These match the literal 350 by 350 crop output requested in startPhotoZoom.
	 */
	public static final int MAX_WIDTH = 350;
	public static final int MAX_HEIGHT = 350;
	DmProfileV2 dmProfile;
	ImageView avatarView;
	TextView mNickView;
	TextView mSignView;
	private RelativeLayout mConLayout, mAgeLayout;
	private LinearLayout mConInfoLayout;
	private TextView mConstellation, mConstellationInfo;
	private TextView mAgeView;
	TextView mProfession;
	TextView mHobby;
	TextView mCityView;
	TextView mPorvinceView;
	private ImageView mDoneView;
	private ImageView mBackView;
	private ImageView mGenderView;
	/**
	 * Change tokens recorded by edits; duplicates pile up when a field is edited twice, which is
	 * harmless because callers only test size, membership or substring matches.
	 */
	List changedSize = new ArrayList();
	UserManager manager = UserManager.getInstance();
	/**
	 * Change tokens indexed by position: 0 nick, 1 gender, 2 sign, 3 birthday, 4 profession, 5
	 * province, 6 city, 7 hobby; the handler picks entries by these indices.
	 */
	private String[] mChangedArr = { "nickChanged", "genderChanged", "signChanged", "birthdayChanged", "professionChanged", "provinceChanged", "cityChanged",
			"hobbyChanged" };
	String newSign = null;
	String newHobby = null;
	String newNickName = null;
	String newCity;
	String newGender = null;
	/**
	 * newYear stays -1 until assigned; month and day follow Calendar's zero-based month convention
	 * used by the date picker.
	 */
	int newYear = -1, newMonth, newDay;
	/**
	 * When true, an address update shows only the province and hides the city view.
	 */
	boolean isLast;
	private static final int UPDATE_USER_NICK = 11;
	private static final int UPDATE_USER_SIGN = 12;
	private static final int UPDATE_USER_ADDRESS = 13;
	private static final int UPDATE_USER_PROFESSION = 14;
	private static final int UPDATE_USER_HOBBY = 15;
	private static final int UPDATE_USER_GENDER = 16;

	/**
	 * Index baked into the cached crop file name temp_<index>.jpg; the avatar click sets it to 0.
	 */
	private int chooseIndex;
	private String newPath;
	private String[] constellation;
	private String[] constellationTextArray;
	ProfileUpdateHandler mHandler;
	private List avatars;
	SelectOperatePopup menuWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail_edit);
		// Fetched once here, so the view contents reflect the profile as it was when the screen
		// opened.
		dmProfile = UserManager.getInstance().getProfile();
		mHandler = new ProfileUpdateHandler();
		constellation = getResources().getStringArray(R.array.constellation_arrays);
		constellationTextArray = getResources().getStringArray(R.array.constellation_text_arrays);
		// mUpdateProfileReceiver is a field initializer, so it already exists when this
		// registration runs before the views are bound.
		registerReceiver();
		init();
		initValues();
		updateComponents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mUpdateProfileReceiver != null) {
				this.unregisterReceiver(mUpdateProfileReceiver);
				// Clearing the field keeps a second onDestroy pass from unregistering the same
				// receiver again.
				mUpdateProfileReceiver = null;
			}
		} catch (Exception e) {
			String error = "destory recevier error" + e;
		}
	}

	/**
	 * 初始化View
	 */
	private void init() {
		avatarView = (ImageView) findViewById(R.id.avatar_layout);
		mNickView = (TextView) findViewById(R.id.nick_name);
		mSignView = (TextView) findViewById(R.id.sign);
		mAgeView = (TextView) findViewById(R.id.age);
		mProfession = (TextView) findViewById(R.id.job);
		mHobby = (TextView) findViewById(R.id.hobby);
		mPorvinceView = (TextView) findViewById(R.id.address_province);
		mCityView = (TextView) findViewById(R.id.address_city);
		mBackView = (ImageView) findViewById(R.id.back);
		mGenderView = (ImageView) findViewById(R.id.gender);
		mBackView.setOnClickListener(this);
		mDoneView = (ImageView) findViewById(R.id.done);
		mDoneView.setOnClickListener(this);
		avatarView.setOnClickListener(this);
	}

	/**
	 * 更新View显示内容
	 */
	private void initValues() {
		findViewById(R.id.age_arrow);
		mAgeLayout = (RelativeLayout) findViewById(R.id.age_layout);
		mConLayout = (RelativeLayout) findViewById(R.id.constellation_layout);
		mConInfoLayout = (LinearLayout) findViewById(R.id.constellation_info_layout);
		mConstellation = (TextView) findViewById(R.id.constellation);
		mConstellationInfo = (TextView) findViewById(R.id.constellation_info);
		avatars = new ArrayList();
		// Builds one holder per avatar path the profile reports, in the profile's order.
		for (int i = 0; i < dmProfile.getAvatarCount(); i++) {
			String avatarPath = dmProfile.getAvatar(i);
			AvatarHolder holder = new AvatarHolder();
			holder.path = avatarPath;
			avatars.add(holder);
		}
		Bitmap bitmap = UserManager.getInstance().getAvatar();
		if (bitmap != null) {
			avatarView.setImageBitmap(BitmapUtil.toAvatarBitmap(bitmap, false));
		}
		mNickView.setText(dmProfile.getNickName());
		String gender = dmProfile.getGender();
		// A null gender and "f" both show the female icon; any other value shows the male icon.
		if (gender == null) {
			mGenderView.setImageResource(R.drawable.zapya_profile_gender_female);
		} else {
			if (gender.equals("f")) {
				mGenderView.setImageResource(R.drawable.zapya_profile_gender_female);
			} else {
				mGenderView.setImageResource(R.drawable.zapya_profile_gender_male);
			}

		}
		if (dmProfile.getSign() != null) {
			mSignView.setText(dmProfile.getSign());
		}
		if (dmProfile.getProvince() != null) {
			mPorvinceView.setText(dmProfile.getProvince());
		}
		if (dmProfile.getCity() != null) {
			mCityView.setText(dmProfile.getCity());
		}
		// Age and constellation are shown only when a birthday is set; otherwise the constellation
		// row keeps its layout default visibility.
		if (dmProfile.getBirthday() != null) {
			mAgeView.setText(dmProfile.getAge());
			mConLayout.setVisibility(View.VISIBLE);
			mConstellation.setText(getConstellationString(dmProfile.getConstellation()));
			mConstellationInfo.setText(getConstellationInfo(dmProfile.getConstellation()));
		}
		// The age row's listener is set here rather than in updateComponents, so initValues must
		// run before the row can open the date picker.
		mAgeLayout.setOnClickListener(this);
		if (dmProfile.getProfession() != null) {
			mProfession.setText(dmProfile.getProfession());
		}
		if (dmProfile.getHobby() != null) {
			mHobby.setText(dmProfile.getHobby());
		}
	}

	/**
	 * 注册资料更新广播
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.brivanix.update.nick.action");
		intentFilter.addAction("com.brivanix.update.sign.action");
		intentFilter.addAction("com.brivanix.update.gender.action");
		intentFilter.addAction("com.brivanix.update.address.action");
		intentFilter.addAction("com.brivanix.update.profession.action");
		intentFilter.addAction("com.brivanix.update.hobby.action");
		registerReceiver(mUpdateProfileReceiver, intentFilter);
	}

	private String getConstellationInfo(int constellation) {
		// Only the upper bound is checked, so callers must pass a non-negative index; an index
		// equal to the array length maps to an empty string instead of throwing.
		return constellation < constellationTextArray.length ? constellationTextArray[constellation] : "";
	}

	private String getConstellationString(int constellation) {
		return constellation < this.constellation.length ? this.constellation[constellation] : "";
	}

	/**
	 * 更新View的listener
	 */
	private void updateComponents() {
		LinearLayout nickLayout = (LinearLayout) findViewById(R.id.nick_layout);
		RelativeLayout signLayout = (RelativeLayout) findViewById(R.id.sign_layout);
		RelativeLayout jobLayout = (RelativeLayout) findViewById(R.id.profession_layout);
		RelativeLayout hobbyLayout = (RelativeLayout) findViewById(R.id.hobby_layout);
		RelativeLayout addressLayout = (RelativeLayout) findViewById(R.id.address_layout);
		RelativeLayout genderLayout = (RelativeLayout) findViewById(R.id.gender_layout);
		nickLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		jobLayout.setOnClickListener(this);
		hobbyLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
	}

	/**
	 * 填充头像
	 * 
	 * @param avatar
	 */
	private void layoutAvatars(String avatar) {
		newPath = avatar;
		// Marks the avatar as changed even when the path is null; saveAvatar then uploads whatever
		// newPath holds.
		changedSize.add("avatarChanged");
		if (avatar != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(avatar);
			// The decoded file is converted by BitmapUtil with the flag true, while initValues
			// passes false for the stored avatar.
			bitmap = BitmapUtil.toAvatarBitmap(bitmap, true);
			avatarView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 后台设置头像
	 * 
	 * @param path
	 * @param pro
	 */
	private void setAvatar(String path, DmProfileV2 pro) {
		if (path != null) {
			// Runs the avatar update in an AsyncTask so no work happens on the UI thread here; the
			// profile argument is not used.
			AvatarSetTask task = new AvatarSetTask(this, path);
			task.execute();
		}
	}

	private void updateBirthday() {
		Calendar.getInstance();
		BirthdayDateSetListener listener = new BirthdayDateSetListener(this);
		MyDatePickerDialog dialog = null;
		Calendar birthday = dmProfile.getBirthday();
		if (birthday == null) {
			// With no stored birthday the picker starts at 1 January 1985, because month 0 is
			// January in Calendar.
			dialog = new MyDatePickerDialog(this, listener, 1985, 0, 1);
		} else {
			dialog = new MyDatePickerDialog(this, listener, birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));

		}
		dialog.show();
	}

	/**
	 * Reads newYear, newMonth and newDay, so they must be assigned before this runs; it also
	 * reveals the constellation rows that initValues may have left hidden.
	 */
	final void updateAgeAndConstellation() {
		int constellation = DmProfileV2.calcConstellation(newMonth, newDay);
		mAgeView.setText(DmProfileV2.calcAge(newYear, newMonth, newDay));
		mConLayout.setVisibility(View.VISIBLE);
		mConInfoLayout.setVisibility(View.VISIBLE);
		mConstellation.setText(getConstellationString(constellation));
		mConstellationInfo.setText(getConstellationInfo(constellation));
	}

	class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context,
				OnDateSetListener listener, int year, int month, int day) {
			super(context, listener, year, month, day);
		}

		/**
		 * The empty body keeps DatePickerDialog's own onStop handling from running when the dialog
		 * stops.
		 */
		@Override
		protected void onStop() {

		}
	}

	public void updateui(int action, Object value) {
		// The runnable runs on a fresh thread; view changes reach the UI through mHandler.
		UiUpdateRunnable runnable = new UiUpdateRunnable(this, action, value);
		new Thread(runnable).start();
	}

	/**
	 * Created in onCreate with no Looper argument, so it binds to the main thread's Looper and
	 * handleMessage may touch views directly.
	 */
	final class ProfileUpdateHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_USER_NICK:
				mNickView.setText((String) msg.obj);
				changedSize.add(mChangedArr[0]);
				break;
			case UPDATE_USER_SIGN:
				mSignView.setText((String) msg.obj);
				changedSize.add(mChangedArr[2]);
				break;
			case UPDATE_USER_ADDRESS:
				// The province token is always added; the city token is added only when a city is
				// shown, using newCity set before the message arrives.
				if (isLast == true) {
					mPorvinceView.setText((String) msg.obj);
					mCityView.setVisibility(View.GONE);
					changedSize.add(mChangedArr[5]);
				} else {
					mPorvinceView.setText((String) msg.obj);
					mCityView.setVisibility(View.VISIBLE);
					mCityView.setText(newCity);
					changedSize.add(mChangedArr[5]);
					changedSize.add(mChangedArr[6]);
				}
				break;
			case UPDATE_USER_PROFESSION:
				mProfession.setText((String) msg.obj);
				changedSize.add(mChangedArr[4]);
				break;
			case UPDATE_USER_HOBBY:
				mHobby.setText((String) msg.obj);
				changedSize.add(mChangedArr[7]);
				break;
			case UPDATE_USER_GENDER:
				// Only the icon changes here, based on newGender rather than msg.obj; a null
				// newGender leaves the icon as it is.
				if (newGender != null) {
					if (newGender.equals("f")) {
						mGenderView.setImageResource(R.drawable.zapya_profile_gender_female);
					} else {
						mGenderView.setImageResource(R.drawable.zapya_profile_gender_male);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getResources().getString(R.string.user_profile_exit_notify_text));
		builder.setPositiveButton(this.getResources().getString(R.string.set_sure), new ExitConfirmListener(this));
		builder.setNegativeButton(this.getResources().getString(R.string.set_cancle), new ExitCancelListener(this));
		builder.create().show();
	}

	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed first, so every button press closes it whatever the outcome.
			menuWindow.dismiss();
			Intent intent = null;
			Uri uri = null;
			switch (v.getId()) {
			case R.id.btn_take_photo:
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full-size photo to cache temp.jpg; onActivityResult reads
				// it back from that same path.
				uri = Uri.fromFile(new File(StorageManager2.getCacheFile("temp.jpg")));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// Checking for a handler first avoids the exception startActivityForResult throws
				// when no app can take the intent; a toast is shown instead.
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivityForResult(intent, PHOTO_GRAPH);
				} else {
					Toast.makeText(UserDetailEditActivity.this, R.string.cannot_browse_picture, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_pick_photo:
				intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivityForResult(intent, PHOTO_ZOOM);
				} else {
					Toast.makeText(UserDetailEditActivity.this, R.string.cannot_browse_picture, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

		}

	};

	BroadcastReceiver mUpdateProfileReceiver = new ProfileUpdateReceiver(this);

	private void showAvatarActions() {
		// The popup is anchored to the root layout and centred at the bottom of the screen.
		menuWindow = new SelectOperatePopup(this, itemsOnClick, 0);
		menuWindow.showAtLocation((View) this.findViewById(R.id.user_profile_detial), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Camera results are handled before the null-data check because a capture given
		// EXTRA_OUTPUT may return no Intent; the photo is read back from temp.jpg.
		if (resultCode != RESULT_CANCELED) { // 若无输入，则resultCode = 0
			if (requestCode == PHOTO_GRAPH) {
				// 设置文件保存路径
				File picture = new File(StorageManager2.getCacheFile("temp.jpg"));
				startPhotoZoom(Uri.fromFile(picture));
			}

			if (data == null)
				return;

			if (requestCode == PHOTO_ZOOM) {
				// 读取相册缩放图片
				startPhotoZoom(data.getData());
			}

			if (requestCode == PHOTO_RESOULT) {
				// The crop writes zoom.jpg, which is renamed to temp_<chooseIndex>.jpg (temp_0.jpg
				// after an avatar click) before the background upload task takes its path.
				File file = new File(StorageManager2.getCacheFile("temp_" + chooseIndex + ".jpg"));
				File imgFile = new File(StorageManager2.getCacheFile("zoom.jpg"));
				imgFile.renameTo(file);
				setAvatar(file.getAbsolutePath(), dmProfile);
			}
		}
	}

	/**
	 * 截取图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// 获取图片的宽和高，但不把图片加载进内存，只获取头信息
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
		// allocated.
		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;
		ParcelFileDescriptor descriptor = null;
		try {
			descriptor = getContentResolver().openFileDescriptor(uri, "r");
			BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
		} catch (FileNotFoundException e) {
			toast(this.getResources().getString(R.string.user_photo_small_notify_text));
		} finally {
			try {
				if (descriptor != null) {
					descriptor.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Both sides must be at least 100 pixels; a 120 by 80 image is rejected because its height
		// 80 is under 100.
		if (options.outWidth < 100 || options.outHeight < 100) {
			toast(this.getResources().getString(R.string.user_photo_small_notify_text));
			return;
		}
		File zoom = new File(StorageManager2.getCacheFile("zoom.jpg"));
		// Removing an old zoom.jpg means the file read after the crop returns is not left over
		// from an earlier crop.
		if (zoom.exists()) {
			zoom.delete();
		}
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		// A 1:1 aspect and 350 by 350 output give a square avatar; return-data false makes the
		// cropper write to EXTRA_OUTPUT instead of returning bitmap data.
		intent.putExtra("aspectX", 1f);
		intent.putExtra("aspectY", 1f);
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(zoom));
		intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
		intent.putExtra("return-data", false);
		startActivityForResult(intent, PHOTO_RESOULT);
	}

	final boolean checkChanged() {
		boolean changedDetection = false;
		for (int i = 0; i < changedSize.size(); i++) {
			String temp = (String) changedSize.get(i);
			// Matching is by substring over the eight field tokens, so a list holding only
			// "avatarChanged" reports no change.
			if (temp.contains(mChangedArr[0]) || temp.contains(mChangedArr[1]) || temp.contains(mChangedArr[2]) || temp.contains(mChangedArr[3])
					|| temp.contains(mChangedArr[4]) || temp.contains(mChangedArr[5]) || temp.contains(mChangedArr[6]) || temp.contains(mChangedArr[7])) {
				changedDetection = true;
				break;
			}
		}
		return changedDetection;
	}

	final void saveBirthday() {
		// Without a network a toast is shown and nothing is saved or shown as busy.
		if (!ConnectivityUtil.isNetworkAvailable(this)) {
			toast(this.getResources().getString(R.string.bind_no_web));
			return;
		}
		showDefaultDialog(R.string.user_profile_save_text);
		SaveBirthdayTask birthdaytask = new SaveBirthdayTask(this);
		birthdaytask.execute();
	}

	/**
	 * Returns null on success or when the avatar did not change; otherwise returns a message for
	 * the caller to display.
	 */
	final String saveAvatar() {
		if (changedSize.contains("avatarChanged")) {
			try {
				// Uploads newPath, which layoutAvatars set, so that method must run before this
				// one.
				UserManager.getInstance().uploadAvatar(newPath);
			} catch (ApiException e) {
				return ErrorMessages.getMessage(e);
			} catch (UserException e) {
				return e.toString();
			}
		}
		return null;
	}

	final void save() {
		if (!ConnectivityUtil.isNetworkAvailable(this)) {
			toast(this.getResources().getString(R.string.bind_no_web));
			return;
		}
		// The busy dialog is shown before the task starts so the user sees progress while
		// SaveProfileTask runs.
		showDefaultDialog(R.string.user_profile_save_text);
		SaveProfileTask task = new SaveProfileTask(this);
		task.execute();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.avatar_layout:
			// Sets the index used in the cache file name before the photo flow starts.
			chooseIndex = 0;
			showAvatarActions();
			break;
		case R.id.nick_layout:
			Intent nickEditIntent = new Intent(getApplicationContext(), UserNickEditActivity.class);
			// The last nickname the user entered, if any, is passed to the editor as its starting
			// hint.
			if (newNickName != null) {
				nickEditIntent.putExtra("hintName", newNickName);
			}
			startActivity(nickEditIntent);
			break;
		case R.id.done:
			// Any recorded token, including "avatarChanged", triggers a save; with none the screen
			// simply closes.
			if (changedSize.size() > 0) {
				save();
			} else {
				finish();
			}
			break;
		case R.id.gender_layout:
			final DmListDialog dialog = new DmListDialog(this);
			// Male is added first and female second, so the selection listener gets those
			// positions.
			dialog.addString(getString(R.string.user_profile_select_gender_male));
			dialog.addString(getString(R.string.user_profile_select_gender_female));
			dialog.setTitle(getString(R.string.user_profile_select_gender_title));
			dialog.setListener(new GenderSelectListener(this));
			dialog.show();
			break;
		case R.id.sign_layout:
			Intent signEditIntent = new Intent(getApplicationContext(), UserSignEditActivity.class);
			if (newSign != null) {
				signEditIntent.putExtra("hintSign", newSign);
			}
			startActivity(signEditIntent);
			break;
		case R.id.age_layout:
			updateBirthday();
			break;
		// Same action as the age row, so tapping the constellation re-opens the birthday picker.
		case R.id.constellation_layout:
			updateBirthday();
			break;
		case R.id.address_layout:
			Intent addressEditIntent = new Intent(getApplicationContext(), UserProvinceActivity.class);
			startActivity(addressEditIntent);
			break;
		case R.id.profession_layout:
			Intent professionEditIntent = new Intent(getApplicationContext(), UserProfessionEditActivity.class);
			startActivity(professionEditIntent);
			break;
		case R.id.hobby_layout:
			Intent signHobbyIntent = new Intent(getApplicationContext(), UserHobbyEditActivity.class);
			if (newHobby != null) {
				signHobbyIntent.putExtra("hintHobby", newHobby);
			}
			startActivity(signHobbyIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Holds one avatar path per entry of the avatars list built in initValues.
	 */
	private static final class AvatarHolder {
		public String path;
	}
}
