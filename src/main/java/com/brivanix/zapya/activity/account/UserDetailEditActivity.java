/*
 * Lets the signed-in user edit their nickname, signature, gender and avatar, starting from the
 * profile that UserManager holds. Change tags pile up in changedSize, and done or back calls save
 * only when that list is not empty. An avatar goes through showAvatarActions, then startPhotoZoom,
 * which checks the size and opens CropImageActivity, then onActivityResult, which renames the
 * cropped file and starts AvatarUploadTask. Profile update broadcasts go to ProfileUpdateReceiver,
 * which is registered in onCreate and unregistered in onDestroy. UpdateHandler applies nick, sign
 * and gender messages on the main thread.
 */
package com.brivanix.zapya.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.manager.UserManager;
import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.crop.CropImageActivity;
import com.brivanix.zapya.view.DmListDialog;
import com.brivanix.zapya.util.CommonUtils;
import com.brivanix.zapya.util.ErrorMessages;
import com.google.volley.toolbox.NetworkImageView;
import com.google.volley.VolleyError;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class UserDetailEditActivity extends DmBaseActivity implements View.OnClickListener {
    
    @InjectView(R.id.back)
    private ImageView mBackView;
    
    @InjectView(R.id.done)
    private TextView mDone;
    
    @InjectView(R.id.edit_nick)
    EditText mNickView;
    
    @InjectView(R.id.edit_sign)
    EditText mSignView;
    
    @InjectView(R.id.avatar_layout)
    NetworkImageView avatarView;
    
    @InjectView(R.id.gender_arrow)
    private ImageView mGenderView;
    
    @InjectView(R.id.title)
    private TextView title;
    
    private DmListDialog genderDialog;
    
    /**
     * These request codes are matched in onActivityResult; startPhotoZoom starts the crop with
     * PHOTO_RESOULT.
     */
    public  static final  int PHOTO_GRAPH = 1;// 拍照  
    public  static final int PHOTO_ZOOM = 2; // 缩放
    public  static final int PHOTO_RESOULT = 3;// 结果   
    public  static final String IMAGE_UNSPECIFIED = "image/*";  
    /**
     * These equal the 350 outputX and outputY values that startPhotoZoom passes to the crop.
     */
    public static final int MAX_WIDTH = 350;
    public static final int MAX_HEIGHT = 350;
    /**
     * This index goes into the cropped file name temp_<index>.jpg; the avatar click sets it to 0,
     * so the crop ends up in temp_0.jpg.
     */
    private int chooseIndex;
    
    private String newPath;
    /**
     * Tags can repeat because UpdateHandler appends one on every message. checkChanged looks for
     * the nick, gender and sign tags, saveAvatar looks for "avatarChanged", and onClick only
     * checks whether the list is empty.
     */
    List<String> changedSize = new ArrayList<String>();
    UserManager manager = UserManager.getInstance();
    /**
     * checkChanged matches these by substring, so any tag that contains one of these names counts.
     */
    private String[] mChangedArr =  new String[] {"nickChanged", "genderChanged", "signChanged"}; 
    private static final int UPDATE_USER_NICK = 11;
    private static final int UPDATE_USER_SIGN = 12;
    private static final int UPDATE_USER_GENDER = 16;
    
    /**
     * newGender is read in UpdateHandler, where "f" picks the female icon and any other non-null
     * value picks the male icon.
     */
    String newSign = null;
    String newNickName = null;
    String newGender = null;
    /**
     * The receiver is set to null after it is unregistered, so onDestroy never unregisters it
     * twice.
     */
    BroadcastReceiver mUpdateProfileReceiver = new ProfileUpdateReceiver(this);
    UpdateHandler mHandler;
    DmProfile dmProfile;
    /**
     * The views are filled before the text watchers are attached, so the setText calls that load
     * the profile do not reach the watchers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_detail_edit);
        dmProfile = UserManager.getInstance().getProfile();
        mHandler = new UpdateHandler();
        registerReceiver();
        mBackView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        title.setText(R.string.user_profile_detial_title);
        mDone.setOnClickListener(this);
        mDone.setVisibility(View.VISIBLE);
        avatarView.setImageUrl(dmProfile.getAvatarUrl());
        mNickView.setText(dmProfile.getNickName());
        // Any profile for which isMale is false gets the female icon.
        if (dmProfile.isMale()) {
            mGenderView.setImageResource(R.drawable.nana_site_male_gray);
        } else {
            mGenderView.setImageResource(R.drawable.nana_site_female_gray);
        }
        if (dmProfile.getSignature() != null) {
            mSignView.setText(dmProfile.getSignature());
        }
        mNickView.addTextChangedListener(new NickTextWatcher(this));
        mSignView.addTextChangedListener(new SignTextWatcher(this));
    }
    
    /**
     * A failure while unregistering is logged and not thrown, so the activity still finishes being
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if(mUpdateProfileReceiver != null) {
                unregisterReceiver(mUpdateProfileReceiver);
                mUpdateProfileReceiver = null;
            }
        } catch (Exception e) {
            DebugLog.log("destory recevier error" +e);
        }
    }
   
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
    
    /**
     * A null path is ignored; newPath keeps the file for the upload that saveAvatar performs.
     */
    private void setAvatar(String path, DmProfile profile) {
        if (path != null) {
            newPath = path;
            new AvatarUploadTask(this, path).execute();
        }
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread in onCreate, so view updates are safe from background senders.
     */
    final class UpdateHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what){
                case UPDATE_USER_SIGN:
                    mSignView.setText((String) msg.obj);
                    changedSize.add("signChanged");
                    break;
                case UPDATE_USER_NICK:
                    mNickView.setText((String) msg.obj);
                    changedSize.add("nickChanged");
                    break;
                case UPDATE_USER_GENDER:
                    // The gender message carries no value, so the icon comes from the newGender
                    // field, and a null newGender leaves the icon unchanged.
                    if (newGender != null) {
                        if (newGender.equals("f")) {
                            mGenderView.setImageResource(R.drawable.zapya_profile_gender_female);
                        } else {
                            mGenderView.setImageResource(R.drawable.zapya_profile_gender_male);
                        }
                    }
                    break;
            }
        }

    }
    /**
     * Each call starts a new thread that runs UiUpdateRunnable with the given index and value.
     */
    public void updateui(int index, Object value) {
        new Thread(new UiUpdateRunnable(this , index, value)).start();
    }
    /**
     * The keyboard is hidden from whichever text field has focus before the list dialog opens. The
     * order of the two items gives the index that AvatarActionListener receives.
     */
    private void showAvatarActions() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        if (mSignView.isFocused()) {
            imm.hideSoftInputFromWindow(mSignView.getWindowToken(), 0);
        } else if (mNickView.isFocused()) {
            imm.hideSoftInputFromWindow(mNickView.getWindowToken(), 0);
        }
        String tips = getResources().getString(R.string.user_select_popup_photo);
        String takePhoto = getResources().getString(R.string.user_select_popup_choose);

        String[] items = new String[] {tips, takePhoto};
        CommonUtils.showListDialog(UserDetailEditActivity.this, new AvatarActionListener(this), items);
    }
    
    /**
     * PHOTO_GRAPH reads its picture from the cached temp.jpg, not from data, so it is handled
     * before the null check that ends the other two cases. A cancelled result skips all of them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        if (resultCode != RESULT_CANCELED) { 
            if (requestCode == PHOTO_GRAPH) {
                File picture = new File(StorageManager2.getCacheFile("temp.jpg"));
                startPhotoZoom(Uri.fromFile(picture));
            }
            
            if(data == null){
                return;
            }
          if(requestCode == PHOTO_ZOOM) {  
              startPhotoZoom(data.getData());  
          } 
          if (requestCode == PHOTO_RESOULT) {
              File processed = new File(StorageManager2.getCacheFile("temp_" + chooseIndex + ".jpg"));
              File zoom = new File(StorageManager2.getCacheFile("zoom.jpg"));
              // The crop writes zoom.jpg, which is the output extra in startPhotoZoom, and
              // renaming moves it so that the next crop starts with no zoom.jpg.
              zoom.renameTo(processed);
              setAvatar(processed.getAbsolutePath(), dmProfile);
          }
        }
    }
    /**
     * Only the image bounds are decoded (inJustDecodeBounds), so no pixels are loaded. Images
     * smaller than 100 on either side are refused; 120x90 is rejected and 100x100 is accepted. If
     * the file cannot be opened, the sizes stay below 100 and the too-small toast is shown as
     * well.
     */
    public void startPhotoZoom(Uri uri) {
            int width = 0;
            int height = 0;
            //check image size
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 1;
            opt.inJustDecodeBounds = true;
            ParcelFileDescriptor parcelFD = null;
            try {
                parcelFD = this.getContentResolver().openFileDescriptor(uri,
                        "r");
                FileDescriptor imageSource = parcelFD.getFileDescriptor();
                BitmapFactory.decodeFileDescriptor(imageSource, null, opt);

            } catch (FileNotFoundException e) {
                toast(getResources().getString(R.string.user_photo_small_notify_text));
            } finally {
                if (parcelFD != null) {
                    try {
                        parcelFD.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            height = opt.outHeight;
            width = opt.outWidth;

            if ((width >= 100) && (height >= 100)) {
                File outputFile = new File(StorageManager2.getCacheFile("zoom.jpg"));
                // A stale zoom.jpg is deleted so a leftover file can't stand in for the new crop.
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                // The crop is square, 350 by 350, and written as JPEG to zoom.jpg; with
                // return-data false the result comes back through that file, not the intent.
                Intent intent = new Intent(UserDetailEditActivity.this, CropImageActivity.class);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1.0f);// 输出是X方向的比例
                intent.putExtra("aspectY", 1.0f);
                intent.putExtra("outputX", 350);// 输出X方向的像素
                intent.putExtra("outputY", 350);
                intent.putExtra("output", Uri.fromFile(outputFile));
                intent.putExtra("outputFormat",
                        Bitmap.CompressFormat.JPEG.toString());// 返回格式
                intent.putExtra("return-data", false);

                startActivityForResult(intent, PHOTO_RESOULT);
            } else {
                toast(getResources().getString(R.string.user_photo_small_notify_text));
            }
        }
    
    /**
     * Returns true at the first tag that contains any tracked name; ["avatarChanged"] alone gives
     * false, and ["signChanged"] gives true.
     */
    final boolean checkChanged() {
        for (int i = 0; i < changedSize.size(); i++) {
            String action = changedSize.get(i);
            for (int j = 0; j < mChangedArr.length; j++) {
                if (action.contains(mChangedArr[j])) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Returns null when no avatar change is pending or the upload succeeds, and otherwise the
     * message text for the VolleyError.
     */
    final String saveAvatar() {
        if (changedSize.contains("avatarChanged")) {
            try {
                UserManager.getInstance().uploadAvatar(newPath);
                return null;
            } catch (VolleyError e) {
                return getString(ErrorMessages.getMessageId(e));
            }
        }
        return null;
    }
    /**
     * Without a network connection this toasts and closes the screen without saving, so the
     * pending edits are dropped. Otherwise it shows the save dialog and runs SaveProfileTask.
     */
    private void save() {
        if (!CommonUtil.isNetworkAvailable()) {
            toast(getResources().getString(R.string.bind_no_web));
            finish();
            return;
        }
        showDefaultDialog(R.string.user_profile_save_text);
        new SaveProfileTask(this).execute();
    }
    /**
     * Only done checks the nickname: "   " trims to "" and keeps the user on the screen. Back also
     * saves when any change is recorded, so leaving the screen saves pending edits.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done:
                if ("".equals(mNickView.getText().toString().trim())) {
                    Toast.makeText(UserDetailEditActivity.this, R.string.nickname, Toast.LENGTH_LONG).show();
                    break;
                }
                // a valid nickname falls through to save or close
            case R.id.back:
                if (!changedSize.isEmpty()) {
                    save();
                } else {
                    finish();
                }
                break;
            case R.id.avatar_layout:
                // The index is reset before the dialog, so the cropped file is named from 0.
                chooseIndex = 0;
                showAvatarActions();
                break;

            default:
                break;
        }
    }
    

}
