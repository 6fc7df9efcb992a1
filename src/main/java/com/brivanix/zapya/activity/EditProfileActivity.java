/*
 * Lets the user edit their own profile's nickname, gender, signature and avatar, starting from the
 * profile held by AccountManager or from an empty DmProfile when there is none. Text and gender
 * edits are compared against the values loaded in initView, and they are saved through
 * ProfileSaveTask only when something differs. The avatar follows a separate chain of activity
 * results: a camera shot into temp.jpg or a gallery pick is checked for size, cropped by
 * CropImageActivity into zoom.jpg, renamed to temp_0.jpg and uploaded at once by AvatarUploadTask.
 * When the intent carries "startMode", the screen shrinks to a nickname-and-confirm form.
 */
package com.brivanix.zapya.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.R;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.base.DmBaseActivity;
import com.brivanix.zapya.crop.CropImageActivity;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.view.DmProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class EditProfileActivity extends DmBaseActivity {
    private ImageView back;
    ImageView avatar;
    private ImageView male;

    private ImageView female;
    DmProfile mProfile;

    private LinearLayout confirmLayout;
    /**
     * Stored in originGender and compared in onClick to tell whether the radio choice differs from
     * the loaded profile.
     */
    private final int GENDER_FEMALE = 0;
    private final int GENDER_MALE = 1;

    private View genderView, signView;

    EditText nick, sign;

    /**
     * These start empty so that onBackPressed has something to compare against when no profile was
     * loaded and initView never overwrote them.
     */
    String originNick = "", originSignature = "";
    private int originGender;

    /**
     * Pixel size of the square image that CropImageActivity is asked to produce.
     */
    private static final int MAX_WIDTH = 350, MAX_HEIGHT = 350;

    /**
     * The three request codes chain together: CAMERA and PICTURE each lead to cutPicture, which
     * starts the crop under RESULT, and RESULT leads to the upload.
     */
    private static final int PHOTO_CAMERA = 1;
    private static final int PHOTO_PICTURE = 2;
    private static final int PHOTO_RESULT = 3;

    private final static String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Dialog id handled by onCreateDialog, which builds a progress dialog that the user cannot
     * cancel.
     */
    private final int DIALOG_SAVE = 0;

    private Animation fadeIn, fadeOut;
    /**
     * Dimming overlay that fades in when the avatar popup opens and fades out in the popup's
     * dismiss listener.
     */
    View blackView;

    private View rootView;
    private TextView nickTip;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_profile_edit;
    }

    @Override
    protected boolean initView() {
        // The account may have no profile yet. That case is replaced by an empty DmProfile below,
        // and the view fields are left unfilled.
        mProfile = AccountManager.getInstance().getProfile();
        rootView = findViewById(R.id.rootView);
        rootView.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        avatar = (ImageView) findViewById(R.id.avatar);
        avatar.setOnClickListener(this);
        nick = (EditText) findViewById(R.id.nick);
        female = (ImageView) findViewById(R.id.female);
        female.setOnClickListener(this);
        male = (ImageView) findViewById(R.id.male);
        male.setOnClickListener(this);

        sign = (EditText) findViewById(R.id.sign);
        signView = findViewById(R.id.ll_edit_profile_sign);
        confirmLayout = (LinearLayout) findViewById(R.id.ll_edit_profile_confirm);

        blackView = findViewById(R.id.blackView);
        genderView = findViewById(R.id.genderview);
        nickTip = (TextView) findViewById(R.id.tip);
        // In start mode only the nickname matters. The confirm button appears, the signature row
        // is hidden but keeps its space (INVISIBLE), the gender row is removed entirely (GONE),
        // and the nickname tip is shown.
        if (getIntent().hasExtra("startMode")) {
            confirmLayout.setVisibility(View.VISIBLE);
            confirmLayout.setOnClickListener(this);
            signView.setVisibility(View.INVISIBLE);
            genderView.setVisibility(View.GONE);
            nickTip.setVisibility(View.VISIBLE);
        }
        if (mProfile == null) {
            mProfile = new DmProfile();
        } else {
            ImageLoader.getInstance().displayImage(mProfile.getAvatar(), avatar,
                    DmApplication.instance.profileOptions);
            originNick = mProfile.getDisplayName();
            nick.setText(originNick);
            // Exactly one radio is drawn as selected, and the other keeps its layout default.
            // originGender records which one so later clicks can be compared against it.
            if (mProfile.isMale()) {
                male.setImageResource(R.drawable.nana_common_radio_selected);
                originGender = GENDER_MALE;
            } else {
                female.setImageResource(R.drawable.nana_common_radio_selected);
                originGender = GENDER_FEMALE;
            }
            originSignature = mProfile.getSignature();
            sign.setText(originSignature);
        }
        return false;
    }

    @Override
    protected void initData() {
        fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.avatar:
                changeAvatar();
                break;
            case R.id.female:
                // The flag tracks the latest click, not a toggle count. For example, with a loaded
                // gender of male, tapping female sets it to true, and tapping male afterwards sets
                // it back to false, so no save is triggered for gender.
                if (originGender == GENDER_MALE) {
                    genderChanged = true;
                } else {
                    genderChanged = false;
                }
                female.setImageResource(R.drawable.nana_common_radio_selected);
                male.setImageResource(R.drawable.nana_common_radio_unselected);
                break;
            case R.id.male:
                if (originGender == GENDER_FEMALE) {
                    genderChanged = true;
                } else {
                    genderChanged = false;
                }
                male.setImageResource(R.drawable.nana_common_radio_selected);
                female.setImageResource(R.drawable.nana_common_radio_unselected);
                break;
            case R.id.ll_edit_profile_confirm:
                // An empty nickname blocks the save and only shows a toast.
                if (TextUtils.isEmpty(nick.getText().toString())) {
                    toast(R.string.nick_cannot_null);
                } else {
                    save();
                }
                break;
            // A tap anywhere on the root view dismisses the keyboard that the nickname field
            // opened.
            case R.id.rootView:
                hideSoftKeyboard(nick);
                break;
        }
    }

    private void hideSoftKeyboard(final View editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    PopupWindow changeAvatarPopupWindow;

    private void changeAvatar() {
        // Does nothing while the popup is already showing. The PopupWindow itself is built on the
        // first call and reused after that.
        if (changeAvatarPopupWindow == null || !changeAvatarPopupWindow.isShowing()) {
            hideSoftKeyboard(nick);
            View content = View.inflate(this, R.layout.dialog_change_avatar, null);
            View root = getWindow().getDecorView();
            if (changeAvatarPopupWindow == null) {
                changeAvatarPopupWindow = new PopupWindow(content, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                changeAvatarPopupWindow.setFocusable(true);
                changeAvatarPopupWindow.setTouchable(true);
                changeAvatarPopupWindow.setOutsideTouchable(true);
                // A fully transparent background drawable is given so that the outside-touchable
                // and focusable settings can dismiss the popup.
                ColorDrawable cd = new ColorDrawable(0x00ffffff);
                changeAvatarPopupWindow.setBackgroundDrawable(cd);
                changeAvatarPopupWindow.setAnimationStyle(R.style.popup_animation_profile);
                changeAvatarPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        blackView.startAnimation(fadeOut);
                        blackView.setVisibility(View.INVISIBLE);
                    }
                });
            }
            // The popup is centred on the decor view, and the dim overlay is faded in behind it.
            changeAvatarPopupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
            blackView.setVisibility(View.VISIBLE);
            blackView.startAnimation(fadeIn);
            TextView cameraBtn = (TextView) content.findViewById(R.id.takePhoto);
            cameraBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera app is told to write the full photo to temp.jpg in the cache;
                    // onActivityResult reads it back from the same path for PHOTO_CAMERA.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(StorageManager2.getCacheFile("temp.jpg"))));
                    // If no app can handle the intent, a toast is shown and the popup stays open.
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        toast(R.string.hasnot_find_camera_app);
                    } else {
                        startActivityForResult(intent, PHOTO_CAMERA);
                        changeAvatarPopupWindow.dismiss();
                    }
                }
            });
            TextView pictureBtn = (TextView) content.findViewById(R.id.selectPhoto);
            pictureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picks any image type from external media storage, and the chosen Uri comes
                    // back in the result intent's data.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            IMAGE_UNSPECIFIED);
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        toast(R.string.hasnot_find_pictures);
                    } else {
                        startActivityForResult(intent, PHOTO_PICTURE);
                        changeAvatarPopupWindow.dismiss();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_CANCELED counts as success.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == PHOTO_CAMERA) {
                // The camera returns no Uri because the photo was written to the EXTRA_OUTPUT
                // file, so the path is rebuilt from the same cache name.
                File file = new File(StorageManager2.getCacheFile("temp.jpg"));
                cutPicture(Uri.fromFile(file));
            }
            if (requestCode == PHOTO_PICTURE) {
                if (data != null && data.getData() != null) {
                    cutPicture(data.getData());
                }
            }
            if (requestCode == PHOTO_RESULT) {
                // The crop output is moved from zoom.jpg to temp_0.jpg before the upload, so the
                // next cutPicture can delete zoom.jpg without touching the file being uploaded.
                File avatarFile = new File(StorageManager2.getCacheFile("temp_0.jpg"));
                new File(StorageManager2.getCacheFile("zoom.jpg")).renameTo(avatarFile);
                setAvatar(avatarFile.getAbsolutePath(), mProfile);
            }
        }
    }

    public void cutPicture(Uri uri) {
        // With inJustDecodeBounds set, the decode fills only outWidth and outHeight and allocates
        // no bitmap, which is enough for the size check below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = true;
        ParcelFileDescriptor fd = null;
        try {
            fd = getContentResolver().openFileDescriptor(uri, "r");
            BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
        } catch (FileNotFoundException e) {
            toast(R.string.select_picture_error);
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Both sides must be at least 100 pixels. For example, an 80x600 image is rejected while a
        // 100x100 image is accepted. If the file could not be opened, the bounds were never
        // filled, so this check also stops the method.
        if (options.outWidth < 100 || options.outHeight < 100) {
            toast(R.string.picture_too_small);
            return;
        } else {
            // Any earlier zoom.jpg is removed so that the PHOTO_RESULT handler renames only the
            // file written by this crop.
            File file = new File(StorageManager2.getCacheFile("zoom.jpg"));
            if (file.exists()) {
                file.delete();
            }
            Intent intent = null;
            intent = new Intent(this, CropImageActivity.class);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // The crop is held to a 1:1 square and scaled to MAX_WIDTH by MAX_HEIGHT. With
            // return-data false, the JPEG goes to the zoom.jpg Uri instead of coming back inside
            // the result intent.
            intent.putExtra("aspectX", 1.0F);
            intent.putExtra("aspectY", 1.0F);
            intent.putExtra("outputX", MAX_WIDTH);
            intent.putExtra("outputY", MAX_HEIGHT);
            intent.putExtra("output", Uri.fromFile(file));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("return-data", false);
            startActivityForResult(intent, PHOTO_RESULT);
        }
    }

    private void setAvatar(String path, DmProfile profile) {
        // Starts the upload right away with the activity and the profile. Avatar changes therefore
        // never go through save or the change check in onBackPressed.
        if (path != null) {
            AvatarUploadTask task = new AvatarUploadTask(this, path, profile);
            task.execute();
        }
    }

    /**
     * Set by the gender radio clicks and read only by onBackPressed.
     */
    boolean genderChanged;

    @Override
    public void onBackPressed() {
        // Leaving is refused while the nickname is empty. Otherwise the activity saves if the
        // gender flag is set or the nickname or signature text differs from the loaded value, and
        // finishes directly when nothing changed.
        if (TextUtils.isEmpty(nick.getText().toString())) {
            toast(R.string.nick_cannot_null);
        } else if (genderChanged
                || !originNick.equals(nick.getText().toString())
                || !originSignature.equals(sign.getText().toString())) {
            save();
        } else {
            finish();
        }
    }

    private void save() {
        // When MediaUtils.checkNetworkError reports a problem, the screen closes without running
        // ProfileSaveTask, so the edits are not saved.
        if (MediaUtils.checkNetworkError(this)) {
            finish();
        } else {
            ProfileSaveTask saveTask = new ProfileSaveTask(this);
            saveTask.execute();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // The dialog is built non-cancelable, so back cannot dismiss it while it is shown.
            case DIALOG_SAVE:
                dialog = new DmProgressDialog(this);
                ((DmProgressDialog) dialog).setMessage(R.string.common_please_wait);
                dialog.setCancelable(false);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
}
