/*
 * Shows a user's sharing detail page. onCreate reads the "userId" extra and gets a UserInfo from
 * DownloadLauncher. It sets the VIP badge and a store name built from the id, then adds a
 * SharingDetailFragment that receives the UserInfo as "connectUser". LoadAvatarTask then finds or
 * loads the profile off the UI thread, fills in a missing nickname and gets the avatar bitmap.
 * onPostExecute shows the avatar and rewrites the store name with the nickname.
 */
package com.brivanix.zapya.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseFragmentActivity;
import com.brivanix.zapya.download.DownloadLauncher;
import com.brivanix.zapya.fragment.SharingDetailFragment;
import com.brivanix.zapya.util.BitmapUtil;

import java.util.List;

public class SharingDetailActivity extends DmBaseFragmentActivity {

	UserInfo userInfo;
	ImageView userAvatar = null;
	ImageView backBtn = null;
	ImageView vip  = null;
	TextView storeName = null; 
	TextView  storeDesc = null; 

	private static final String TAG = SharingDetailActivity.class
			.getSimpleName();
	public static final String PRE_ACTIVITY_SESSION = "SessionActivity";
	public static final String PRE_ACTIVITY_OTHER = "Other";
	public static final int REQUEST_CODE = 9029;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharing_detail);
		userAvatar = (ImageView) findViewById(R.id.user_avatar);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		String id = getIntent().getStringExtra("userId");
		// The lines below dereference userInfo without a check, so the lookup must return non-null
		// for the given id.
		userInfo = DownloadLauncher.getUserInfo(id);
		vip = (ImageView) findViewById(R.id.vip);
		vip.setVisibility(userInfo.visible?View.VISIBLE:View.INVISIBLE);
		storeName = (TextView) findViewById(R.id.store_name);
		storeDesc = (TextView) findViewById(R.id.store_desc);
		// The store name first shows the user id and is replaced with the nickname once
		// LoadAvatarTask completes.
		String sotreNameStr = String.format(this.getResources().getString(R.string.store_name_fmt), userInfo.userId);
		storeName.setText(sotreNameStr);
		
		SharingDetailFragment detailFragment = new SharingDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("connectUser", userInfo);
		detailFragment.setArguments(bundle);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.detail, detailFragment, "detail");
		ft.commit();
		LoadAvatarTask task = new LoadAvatarTask();
		// A null id reaches loadAvatar, which returns null, so the default avatar and id-based
		// name stay.
		task.execute(new String[]{id});
	}

	private final class LoadAvatarTask extends AsyncTask {
		@Override
		protected final Object doInBackground(Object... aParams) {
			return loadAvatar((String[]) aParams);
		}

		@Override
		protected final void onPostExecute(Object aResult) {
			Bitmap bitmap = (Bitmap) aResult;
			if (bitmap != null) {
				userAvatar.setImageBitmap(bitmap);
			}
			// Checked even when no bitmap came back, because loadAvatar may set nickName before it
			// fails to find an avatar.
			if (userInfo.nickName != null) {
				String sotreNameStr = String.format(SharingDetailActivity.this.getResources().getString(R.string.store_name_fmt), userInfo.nickName);
				storeName.setText(sotreNameStr);
			}
		}

		

		/**
		 * Tries the profile cache first and then loadProfile. It reads the avatar cache keyed by
		 * user id and, on a miss, decodes the first avatar URL's file, converts it with BitmapUtil
		 * and stores the result keyed by that URL.
		 */
		private Bitmap loadAvatar(String... aParams) {
			if (aParams[0] == null) {
				return null;
			}
			String userId = aParams[0];
			// get user info
			DmProfileV2 userProfile = ProfileManager.getInstance().findProfile(userId);

			if (userProfile == null) {
				userProfile = ProfileManager.getInstance().loadProfile(aParams[0]);
			}
			if (userProfile == null) {
				return null;
			}
			// An existing nickname is kept; this write happens on the background thread before
			// onPostExecute reads it.
			if (userInfo.nickName == null ) {
				userInfo.nickName = userProfile.getNickName();
			}
			

			Bitmap bitmap = AvatarCacheManager.getInstance().getCache().getBitmap(userId);

			if (bitmap != null) {
				return bitmap;
			}

			List imgs = userProfile.getAvatarUrls();
			if (imgs == null || imgs.size() == 0) {
				return null;
			}

			try {
				Bitmap srcBmp = BitmapFactory.decodeFile(AvatarFileManager.getInstance()
						.getAvatarFilePath((String) imgs.get(0), true));
				bitmap = BitmapUtil.toAvatarBitmap(srcBmp, true);
				if (srcBmp != null) {
					AvatarCacheManager.getInstance().getCache()
							.putBitmap((String) imgs.get(0), bitmap);
				}
			} catch (ApiException e) {
				e.printStackTrace();
				bitmap = null;
			} catch (OutOfMemoryError e) {
				AvatarCacheManager.getInstance().getCache().clear();
				DmLog.log("Alex", "oops, OutOfMemoryError in share detail");
				bitmap = null;
			}
			return bitmap;
		}
	}

}
