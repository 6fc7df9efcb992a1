/*
 * Lets the user set a nickname, gender and avatar, then saves them to the user profile. Avatar
 * sources are offered in a dialog handled by AvatarSourceListener. Results come back to
 * onActivityResult, where camera (PHOTO_GRAPH) and gallery (PHOTO_ZOOM) results both go through
 * startPhotoZoom to CropImageActivity. The crop result (PHOTO_RESOULT) is read from a file in the
 * cache directory, and its path becomes picturePath. doSave checks the name and starts
 * SaveProfileTask, which updates the profile, uploads picturePath when set, then closes the
 * screen.
 */
package com.brivanix.zapya.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.net.ConnectivityUtil;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.UserException;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.crop.CropImageActivity;
import com.brivanix.zapya.util.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UserProfileBaseActivity extends DmBaseActivity implements
        View.OnClickListener {

	private String picPath;
	private PrefsManager userPref;
	private boolean offlineMode;
    private UserManager userManager = UserManager.getInstance();
    private DmProfileV2 profile;
    /**
     * Together with offlineMode, read from the launching intent, this decides where the screen
     * goes after saving.
     */
    private boolean hasSharing = false;

    ImageView ok;
    Button complete;
    private ImageView userHead, userHeadBg, baseView, selectView;
    private EditText nickName;
    private RadioButton maleBtn, femaleBtn;
    private RadioGroup group;
    private SharedPreferences pref;
    /**
     * Stays null until a crop result is read. saveProfile uploads an avatar only when this is
     * non-null.
     */
    private String picturePath = null;
    
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private static final int PHOTO_GRAPH = 1;
	private static final int PHOTO_ZOOM = 2;
	private static final int PHOTO_RESOULT = 3;
	private static final int SET_PHOTO = 4;
	/**
	 * Crop output size in pixels, passed as outputX and outputY.
	 */
	private static final int width = 350;
	private static final int height = 350;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	
	public static final String TEMP_PHOTO_FILE = "cropImage.jpg";
	public static final int USERNAME_LENGTH_LIMIT = 13;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_base);
        userPref = PrefsManager.getInstance();
        pref = userPref.getPreferences();
        offlineMode = getIntent().getBooleanExtra("offlineMode", false);
        hasSharing = getIntent().getBooleanExtra("hasSharing", false);
        //delete the old photo zoom 
        delfile();
        initializeComponents();
    }
    
    void delfile(){
    	File f = new File(getZoomPath());
    	if(f.exists()){
    		f.delete();
    	}
    }
    
    private String getZoomPath(){
    	// The crop output file. getTempFile and the PHOTO_RESOULT branch both use this path.
    	return StorageManager2.getInstance().getCacheDir() + File.separator + TEMP_PHOTO_FILE;
    }

    /**
     * The camera capture file, which onActivityResult hands to startPhotoZoom after PHOTO_GRAPH.
     */
    final String getGraphPath(){
    	return StorageManager2.getInstance().getCacheDir() + File.separator + "temp.jpg";
    }
    
	private void initializeComponents() {
        profile = userManager.getProfile();
        ok = (ImageView) findViewById(R.id.ok);
        ok.setOnClickListener(this);
        complete = (Button) findViewById(R.id.complete);
        complete.setOnClickListener(this);

        baseView = (ImageView) findViewById(R.id.avatar_base);
        userHead = (ImageView) findViewById(R.id.avatar);
        userHeadBg = (ImageView) findViewById(R.id.avatar_frame);
        selectView = (ImageView) findViewById(R.id.avatar_select);
        selectView.setOnClickListener(this);
        nickName = (EditText) findViewById(R.id.nick_name);
        nickName.setOnClickListener(this);
        group = (RadioGroup) findViewById(R.id.gender_group);
        femaleBtn = (RadioButton) findViewById(R.id.female);
        maleBtn = (RadioButton) findViewById(R.id.male);
        nickName.addTextChangedListener(new NickNameWatcher(this));
    }
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The ok image and the complete button run the same save.
		case R.id.ok:
			doSave();
			break;
		case R.id.avatar_select:
			chooseAvatarView();
			break;
		case R.id.complete:
			doSave();
			break;
		}
	}

    private void doSave() {
        String name = nickName.getText().toString();
        // The network check is skipped in offline mode, so the save can proceed without a
        // connection.
        if (!offlineMode && !ConnectivityUtil.isNetworkAvailable(this)) {
            toast(getResources().getString(R.string.bind_no_web));
            return;
        }
        // The limit of 27 applies to the encoded form of the name's bytes, not its character
        // count. This matches what saveProfile stores. An empty name passes this check and is
        // caught by the next one.
        if (TextCodec.encode(name.getBytes()).length() > 27) {
            Toast.makeText(getApplicationContext(), R.string.nickname_too_long, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getApplicationContext(), R.string.no_nickname, Toast.LENGTH_SHORT).show();
            return;
        }
        nickName.setText(name);
        // The progress dialog is dismissed in SaveProfileTask.onPostExecute.
        showDefaultDialog(R.string.save_profile_hint);
        new SaveProfileTask().execute();
    }

    private void chooseAvatarView() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.user_avatar_add_photo));
		String [] items = new String [] {
				getResources().getString(R.string.user_avatar_choose_from_local),
				getResources().getString(R.string.user_avatar_choose_from_photo),
		};
		// The two labels are passed in this order. AvatarSourceListener receives the tapped item
		// through the dialog.
		builder.setItems(items, new AvatarSourceListener(this));
		builder.create().show();
	}
	
	
	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Returns null when external storage is not mounted. Otherwise it creates the file if missing;
	 * an existing file is kept, and an IOException is ignored.
	 */
	private File getTempFile() {
		File file = null;
		if (isSDCARDMounted()) {
			file = new File(getZoomPath());
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}
		return file;
	}

	private boolean isSDCARDMounted()  {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public void startPhotoZoom(Uri uri, String type) {
	      // For camera results the picture path is the fixed capture file; for gallery results it
	      // is the URI's encoded path.
	      if(type.equals("graph")){
	    	  picPath = getGraphPath();
	      }else{
	    	  picPath = uri.getEncodedPath();
	      }
	      BitmapFactory.Options opts = new BitmapFactory.Options();  
	      opts.inSampleSize = 1;  
	      // With inJustDecodeBounds set, only the image dimensions are read into outWidth and
	      // outHeight; no bitmap is allocated.
	      opts.inJustDecodeBounds = true;  
	      try{
	    	  ParcelFileDescriptor pfd = this.getContentResolver().openFileDescriptor(uri, "r");
	    	  BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor() , null, opts);
	    	  pfd.close();
	      }catch(FileNotFoundException e){
	    	  toast(this.getResources().getString(R.string.user_photo_small_notify_text));
	      }catch(IOException e){
	      }
	      // An image under 100 pixels on either side is rejected with a toast. For example, a
	      // 120x80 photo fails on height. The crop starts only when external storage is mounted,
	      // because its output file lives there.
	      if(opts.outWidth < 100 || opts.outHeight < 100){
	    	  toast(this.getResources().getString(R.string.user_photo_small_notify_text));
	      }else if (isSDCARDMounted()) { 
		      Intent intent = new Intent(this, CropImageActivity.class);
		      intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		      intent.putExtra("crop", "true");
		      intent.putExtra("aspectX", 1.0F);
		      intent.putExtra("aspectY", 1.0F);
		      intent.putExtra("outputX", width);
		      intent.putExtra("outputY", height);
		      // getTempUri creates the output file. With return-data false, the cropper writes to
		      // that file instead of returning a bitmap in the intent.
		      intent.putExtra("output", getTempUri());
			  intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		      intent.putExtra("return-data", false);
		      startActivityForResult(intent, PHOTO_RESOULT);
	      }
	}
	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        if (resultCode == RESULT_CANCELED)  
            return;  
          
        // The camera result is handled before the null-data check, because the photo is read from
        // the capture file rather than from the returned intent.
        if(requestCode == PHOTO_GRAPH){
        	String type = "graph";
        	startPhotoZoom(Uri.fromFile(new File(getGraphPath())), type);
        }
          
        if (data == null){
            return;
        } 
        if (requestCode == PHOTO_ZOOM){ 
        	String type = "photo";
        	startPhotoZoom(data.getData(), type);  
        }  
        if (requestCode == PHOTO_RESOULT) {
            // getTempFile recreates the file if it is missing, so exists() is true whenever
            // storage is mounted. An empty or unreadable crop is therefore screened by the null
            // check on the converted bitmap.
            File tempFile = getTempFile();
            picturePath = getZoomPath();
			if (tempFile != null && tempFile.exists()) {
				Bitmap b = BitmapFactory.decodeFile(picturePath);
				Bitmap bitmap = BitmapUtil.toAvatarBitmap(b, true);
				if (bitmap != null) {
					// Hides the placeholder image and shows the avatar with its frame.
					baseView.setVisibility(View.GONE);
					userHead.setVisibility(View.VISIBLE);
					userHeadBg.setVisibility(View.VISIBLE);
					userHead.setImageBitmap(bitmap);
				}	
			}
        }  
    }  
	
	//save profile
    final class SaveProfileTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected final Boolean doInBackground(final Void... params) {
            return saveProfile();
        }

        @Override
        protected final void onPostExecute(final Boolean succeeded) {
            super.onPostExecute(succeeded);

            dismissDefaultDialog();
            
            if (offlineMode) {
        		setResult(RESULT_OK);
        	} else if (!hasSharing) {
                Intent intent = new Intent(getApplicationContext(), NewWelcomeActivity.class);
                startActivity(intent);
        	}
        	finish();

        }

        private Boolean saveProfile() {
            // The nickname is stored in the same encoded form whose length doSave checked.
            profile.setNickName(TextCodec.encode(nickName.getText()
                    .toString().getBytes()));
            // If neither radio button is checked, the profile keeps its previous gender.
            switch (group.getCheckedRadioButtonId()) {
                case R.id.male:
                    profile.setGender("m");
                    break;
                case R.id.female:
                    profile.setGender("f");
                    break;
            }
            try {
                // The avatar upload runs only after the profile update returns without an
                // exception. A UserException and an ApiException map to different toasts, and both
                // make the task return false.
                userManager.updateProfile(profile);
                if (picturePath != null) {
                    userManager.uploadAvatar(picturePath);
                }
            } catch (UserException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UserProfileBaseActivity.this, R.string.profile_save_error, Toast.LENGTH_SHORT).show();
                    }
                });
                return false;
            } catch (ApiException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UserProfileBaseActivity.this, R.string.profile_save_failure, Toast.LENGTH_SHORT).show();
                    }
                });
                return false;
            }
            return true;
        }
    }
}
