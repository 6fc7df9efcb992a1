/*
 * Lets the user set a nickname, signature, gender and avatar, then saves them and opens
 * MainTabActivity. Tapping the avatar hides the keyboard and offers two photo sources; camera and
 * picker results come back as PHOTO_GRAPH and PHOTO_ZOOM. startPhotoZoom checks the photo's size
 * and opens CropImageActivity, and the PHOTO_RESOULT result shows the cropped file and records it
 * in picturePath. Done runs doSave, which checks the network and the nickname before
 * SaveProfileTask updates the profile and uploads picturePath if it is set. The camera photo and
 * the crop output use fixed file names under the storage base path.
 */
package com.brivanix.zapya.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.manager.UserManager;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.setting.UserPreferences;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.crop.CropImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import roboguice.inject.InjectView;

public class UserBaseProfileActivity extends DmBaseActivity implements
		TextWatcher, View.OnClickListener {

	@InjectView(R.id.back)
	private View back;
	@InjectView(R.id.nick_name)
	private EditText nickName;
	@InjectView(R.id.gender_group)
	private RadioGroup group;
	@InjectView(R.id.done)
	private TextView done;
	@InjectView(R.id.avatar_layout)
	private ImageView selectView;
	@InjectView(R.id.male)
	private RadioButton maleBtn;
	@InjectView(R.id.female)
	private RadioButton femaleBtn;
	@InjectView(R.id.edit_sign)
	private EditText editSign;
	@InjectView(R.id.title)
	private TextView title;

	private DmProfile profile;
	private UserPreferences userPref;
	private SharedPreferences pref;

	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_ZOOM = 2; // 缩放
	private static final int PHOTO_RESOULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int USERNAME_LENGTH_LIMIT = 13;

	private String picturePath = null;

	private String picPath;

	/**
	 * Crop output size in pixels, sent as outputX and outputY.
	 */
	private static final int width = 350;

	private static final int height = 350;

	private static final int SET_PHOTO = 4;
	public static final String TEMP_PHOTO_FILE = "cropImage.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile_base);
		userPref = UserPreferences.getInstance();
		pref = userPref.getPreferences();
		// Removes a crop file left in the storage path by an earlier session.
		delfile();
		selectView.setOnClickListener(this);
		nickName.addTextChangedListener(this);
		title.setText(R.string.user_nick_edit_title);
		back.setVisibility(View.GONE);
		done.setVisibility(View.VISIBLE);
		done.setOnClickListener(this);
	}

	void delfile() {
		File file = new File(getZoomPath());
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Crop output path: the base storage path plus cropImage.jpg. getGraphPath builds the camera
	 * photo path the same way with temp.jpg.
	 */
	private String getZoomPath() {
		StringBuilder builder = new StringBuilder(String.valueOf(StorageManager2.getInstance().getBasePath()));
		builder.append(File.separator);
		builder.append(TEMP_PHOTO_FILE);
		return builder.toString();
	}

	final String getGraphPath() {
		StringBuilder builder = new StringBuilder(String.valueOf(StorageManager2.getInstance().getBasePath()));
		builder.append(File.separator);
		builder.append("temp.jpg");
		return builder.toString();
	}

	/*
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.done:
			doSave();
			break;
		case R.id.avatar_layout:
			chooseAvatarView();
			break;
		default:
			break;
		}
	}

	/*
	 * 保存按钮点击处理
	 */
	private void doSave() {
		// Trimmed nickname; a value of only spaces trims to empty and is rejected with a toast.
		String nick = nickName.getText().toString().trim();
		if (!CommonUtil.isNetworkAvailable()) {
			toast(getResources().getString(R.string.bind_no_web));
		} else if (TextUtils.isEmpty(nick)) {
			Toast.makeText(getApplicationContext(), R.string.no_nickname,
					Toast.LENGTH_SHORT).show();
		} else {
			// Writes the trimmed nickname back into the field because SaveProfileTask reads the
			// nickname from the view, not from this local.
			nickName.setText(nick);
			showDefaultDialog(R.string.save_profile_hint);
			new SaveProfileTask().execute();
		}
	}

	/*
	 * 保存昵称、签名、性别和头像，然后进入主界面
	 */
	final class SaveProfileTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected final Boolean doInBackground(Void... params) {
			return saveProfile();
		}

		/**
		 * Builds a DmProfile from the TextCodec-encoded nickname bytes and the signature; gender
		 * is set to "m" or "f" only when one of the two buttons is checked. The profile update and
		 * the avatar upload share one try block. An exception or a null upload result runs
		 * SaveErrorRunnable on the UI thread and returns false.
		 */
		private Boolean saveProfile() {

			String nick = TextCodec.encode(nickName
					.getText().toString().getBytes());
			DmProfile user = new DmProfile(nick);
			user.setSignature(editSign.getText().toString());
			UserManager um = UserManager.getInstance();
			switch (group.getCheckedRadioButtonId()) {
			case R.id.male:
				user.setGender("m");
				break;
			case R.id.female:
				user.setGender("f");
				break;
			}
			try {
				um.updateProfile(user);
				if (picturePath != null
						&& um.uploadAvatar(picturePath) == null) {
					throw new Exception();
				}
			} catch (Exception e) {
				runOnUiThread(new SaveErrorRunnable(this));
				return false;
			}
			return true;
		}

		/**
		 * Ignores the result: after either outcome the dialog closes, MainTabActivity starts and
		 * this screen finishes.
		 */
		@Override
		protected final void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissDefaultDialog();

			Intent intent = new Intent(getApplicationContext(),MainTabActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void chooseAvatarView() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (nickName.isFocused()) {
			imm.hideSoftInputFromWindow(nickName.getWindowToken(), 0);
		} else if (editSign.isFocused()) {
			imm.hideSoftInputFromWindow(editSign.getWindowToken(), 0);
		}
		AlertDialog.Builder mSelectBuilder = new AlertDialog.Builder(this);
		mSelectBuilder.setTitle(getResources().getString(
				R.string.user_avatar_add_photo));
		mSelectBuilder.setItems(new String[] {
				getResources().getString(R.string.user_avatar_choose_from_local),
				getResources().getString(R.string.user_avatar_choose_from_photo) },
				new AvatarSourceListener(this));

		Dialog dialog = mSelectBuilder.create();
		dialog.show();
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Returns null when external storage is not mounted. Otherwise it creates the crop file if
	 * absent and returns it even when creation threw.
	 */
	private File getTempFile() {
		File infile = null;
		if (isSDCARDMounted()) {
			infile = new File(getZoomPath());
			try {
				infile.createNewFile();
			} catch (IOException e) {
			}
		}
		return infile;
	}

	private boolean isSDCARDMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 图片修剪
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri, String type) {
		// picPath comes from the camera path for "graph" and from the URI's encoded path
		// otherwise.
		if (type.equals("graph")) {
			picPath = getGraphPath();
		} else {
			picPath = uri.getEncodedPath();
		}
			// Decodes bounds only, so outWidth and outHeight are filled without allocating pixels.
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inSampleSize=1;
			options.inJustDecodeBounds=true;
			try {
				ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
				try {
					BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
				} finally {
					try {
						pfd.close();
					} catch (IOException e) {
					}
				}
			} catch (FileNotFoundException e) {
				toast(getResources().getString(R.string.user_photo_small_notify_text));
			}
			// Either side under 100 rejects the photo, so a 120x80 image shows the small-photo
			// toast and nothing is cropped.
			if (options.outWidth < 100 || options.outHeight < 100) {
				toast(getResources().getString(R.string.user_photo_small_notify_text));
			} else if (isSDCARDMounted()) {
				// Asks for a square 1:1 crop scaled to 350x350 and written as JPEG to the crop
				// file. With return-data false, the result comes back through that file rather
				// than through the intent.
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1.0F);
				intent.putExtra("aspectY", 1.0F);
				intent.putExtra("outputX", width);
				intent.putExtra("outputY", height);
				intent.putExtra("output", getTempUri());
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra("return-data", false);
				startActivityForResult(intent, PHOTO_RESOULT);
			}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		// 从拍照页面返回
		if (requestCode == PHOTO_GRAPH) {
			// Handled before the null-data check because the photo is read from the camera file,
			// not from data.
			File f = new File(getGraphPath());
			Uri uri = Uri.fromFile(f);
			startPhotoZoom(uri, "graph");
		}

		if (data == null) {
			return;
		}

		// 从图片选择页面返回
		if (requestCode == PHOTO_ZOOM) {
			Uri uri = data.getData();
			startPhotoZoom(uri, "photo");
		}

		// 从图片修剪页面返回
		if (requestCode == PHOTO_RESOULT) {
			// getTempFile creates the file if it is missing. If decoding an empty or unreadable
			// file returns null, the avatar view keeps its old image.
			File tempFile = getTempFile();
			boolean isFile = tempFile != null && tempFile.exists();
			picturePath = getZoomPath();
			if (isFile) {
				Bitmap photo = BitmapFactory.decodeFile(picturePath);
				if(photo != null) {
					selectView.setImageBitmap(photo);
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * 昵称为1到12个字符时才启用back视图
	 */
	@Override
	public void afterTextChanged(Editable s) {
		back.setEnabled(s.length() > 0 && s.length() <= 12);
	}

}
