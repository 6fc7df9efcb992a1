/*
 * Lets the signed-in user replace their avatar from the profile header shown above the feed list,
 * and keeps that header in step with the profile data. Tapping the avatar on one's own profile
 * opens a popup to take or pick a photo. The result code of each step routes the image through
 * onActivityResult: a camera shot or picked image goes to startPhotoZoom for a square crop, and
 * the cropped file is renamed and handed to setAvatar for upload. The file names temp.jpg and
 * zoom.jpg are shared between the capture, crop and result steps. Profile updates arrive through
 * setProfile, either from arguments or from the refresh callback.
 */
package com.brivanix.zapya.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.net.request.callback.DataCallback;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.UserManager;
import com.brivanix.library.manager.FeedManager.FeedData;
import com.brivanix.zapya.R;
import com.brivanix.zapya.crop.CropImageActivity;
import com.brivanix.zapya.view.SelectOperatePopup;
import com.brivanix.zapya.view.UserProfileView;
import com.google.volley.toolbox.NetworkImageView;
import com.google.volley.VolleyError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 用户Profile&Feed页
 */
public class ProfileAndFeedFragment extends FeedBaseFrament implements DataCallback<DmProfile> {

    /**
     * Profile shown in the header; it may be set before the header exists and is applied in
     * initListView.
     */
    private DmProfile profile;
    private UserProfileView mUserProfileView;
    /**
     * Request codes for the three steps: camera capture, picking an image to crop, and the
     * finished crop.
     */
    public static final int PHOTO_GRAPH = 1000;// 拍照
    public static final int PHOTO_ZOOM = 1001; // 缩放
    public static final int PHOTO_RESOULT = 1002;// 结果
    /**
     * Side length in pixels of the square image the crop screen is asked to produce.
     */
    public static final int MAX_WIDTH = 350;
    public static final int MAX_HEIGHT = 350;
    SelectOperatePopup menuWindow;
    /**
     * Picks the temp_N.jpg name the crop is renamed to; the avatar click always resets it to 0.
     */
    int chooseIndex;
    NetworkImageView mAvatarView;
    private String newPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera check comes before the null-data check because the camera writes to temp.jpg
        // given as EXTRA_OUTPUT, so it may return no data intent.
        if (resultCode != Activity.RESULT_CANCELED) {

            if (requestCode == PHOTO_GRAPH) {
                startPhotoZoom(Uri.fromFile(new File(StorageManager2.getCacheFile("temp.jpg"))));
            }

            if (data == null) {
                return;
            }
            if (requestCode == PHOTO_ZOOM) {
                startPhotoZoom(data.getData());
            }
            if (requestCode == PHOTO_RESOULT) {
                // The crop screen wrote zoom.jpg, and it is moved to temp_<chooseIndex>.jpg, e.g.
                // temp_0.jpg, before upload.
                File file = new File(StorageManager2.getCacheFile("temp_" + chooseIndex + ".jpg"));
                new File(StorageManager2.getCacheFile("zoom.jpg"))
                        .renameTo(file);
                setAvatar(file.getAbsolutePath(), profile);
            }
        }
    }

    /**
     * Remembers the path and starts an upload task that holds this fragment and the file path; a
     * null path starts nothing.
     */
    private void setAvatar(String newPath, DmProfile profile) {
        if (newPath == null) {
            return;
        }
        this.newPath = newPath;
        AvatarUploadTask task = new AvatarUploadTask(this, newPath);
        task.execute();
    }

    /**
     * 裁剪图片方法实现
     */
    public void startPhotoZoom(Uri uri) {
        // With inJustDecodeBounds only the image size is read, so no pixels are loaded just to
        // check dimensions.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = true;
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = getActivity().getContentResolver().openFileDescriptor(uri, "r");
            BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
        } catch (FileNotFoundException e) {
            toast(getResources().getString(R.string.user_photo_small_notify_text));
        } finally {
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Rejects images under 100 px on either side, e.g. 80x400 fails and shows the too-small
        // toast.
        if (options.outWidth < 100 || options.outHeight < 100) {
            toast(getResources().getString(R.string.user_photo_small_notify_text));
            return;
        }

        // Deletes any earlier crop so a stale zoom.jpg cannot be taken for this crop's output.
        File file = new File(StorageManager2.getCacheFile("zoom.jpg"));
        if (file.exists()) {
            file.delete();
        }
        Intent intent = new Intent(getActivity(), CropImageActivity.class);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1.0F);// 输出是X方向比例
        intent.putExtra("aspectY", 1.0F);
        intent.putExtra("outputX", MAX_WIDTH);// 输出X方向的像素
        intent.putExtra("outputY", MAX_HEIGHT);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The crop result is only written to zoom.jpg, never returned as a bitmap in the result
        // intent.
        intent.putExtra("return-data", false); // 若为false则表示不返回数据
        // Started from the host activity, so the result reaches this fragment only if that
        // activity passes it on.
        getActivity().startActivityForResult(intent, PHOTO_RESOULT);
    }

    private View.OnClickListener showAvatarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the profile's own user can change the avatar, and only once the global state
            // reports ready.
            if (UserManager.isCurrentUser(userId)) {
                if (!GlobalState.isReady()) {
                    return;
                }
                chooseIndex = 0;
                menuWindow = new SelectOperatePopup(getActivity(), itemsOnClick, SelectOperatePopup.POPUP_DETAIL);
                //显示窗口
                menuWindow.showAtLocation((View) getActivity().findViewById(R.id.body), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The profile comes from the fragment arguments under the key "profile" when one was
            // supplied.
            profile = (DmProfile) bundle.get("profile");
        }
    }

    @Override
    protected void initListView() {
        mUserProfileView = (UserProfileView) LayoutInflater.from(getActivity()).inflate(
                R.layout.user_profile_view_layout, null);
        if (profile != null) {
            mUserProfileView.setProfile(userId, profile);
        }
        // The profile view is added as a header that cannot be selected, above the feed rows set
        // up by the superclass call.
        mListView.addHeaderView(mUserProfileView, null, false);
        mAvatarView = (NetworkImageView) mUserProfileView.findViewById(R.id.avatar);
        mAvatarView.setOnClickListener(showAvatarListener);
        super.initListView();
    }

    @Override
    protected void getDataFromServer(DataCallback<FeedData> callback) {
        // For one's own profile before the global state is ready, the load is retried 100 ms later
        // on the main thread instead of fetching now.
        if (UserManager.isCurrentUser(userId) && !GlobalState.isReady()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new DelayedRefreshTask(this), 100);
        } else {
            super.getDataFromServer(callback, true);
        }
    }

    @Override
    public void refresh() {
        // Ignored while a refresh is running; for one's own profile the profile is reloaded too,
        // with this fragment receiving it in onSuccess.
        if (!refreshing) {
            if (UserManager.isCurrentUser(userId)) {
                ProfileManager.getInstance().loadProfile(null, userId, this, true);
            }
            super.refresh();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void setEmptyPage() {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            TextView tv = new TextView(getActivity());
            tv.setText(R.string.no_record);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTextColor(0xff90a5ad);
            nonePrompt.removeAllViews();
            nonePrompt.addView(tv);
            nonePrompt.setVisibility(View.VISIBLE);
            nonePrompt.setBackgroundColor(0xffd6dcdd);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Puts the empty-state text halfway down the combined heights, e.g. a 1200 px view
            // plus a 400 px header gives a 800 px top margin.
            lp.topMargin = (getView().getHeight() + mUserProfileView.getHeight()) / 2;
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            nonePrompt.setLayoutParams(lp);
        }
    }

    public void updateBadge() {
        if (mUserProfileView != null) {
            mUserProfileView.updateBadge();
        }
    }

    public void setProfile(DmProfile profile) {
        this.profile = profile;
        // Updates the header now if it was built; otherwise initListView applies the stored
        // profile later.
        if (mUserProfileView != null) {
            mUserProfileView.setProfile(userId, profile);
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
        // Changing the user id triggers a forced outer refresh so the feed and header follow the
        // new user.
        outRefresh(true);
    }

    @Override
    public void onSuccess(DmProfile prof, String tag, boolean fromCache) {
        // A null profile is ignored, keeping the one already shown.
        if (prof != null) {
            setProfile(prof);
        }
    }

    @Override
    public void onError(String tag, VolleyError error) {

    }

    View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is dismissed first so it is gone whatever button was pressed.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to temp.jpg, which is the file onActivityResult crops for
                    // PHOTO_GRAPH.
                    File outImage = new File(StorageManager2.getCacheFile("temp.jpg"));
                    Uri imageUri = android.net.Uri.fromFile(outImage);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // With no app able to handle the intent a toast is shown and nothing is
                    // started.
                    if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
                        Toast.makeText(getActivity(), R.string.cannot_browse_picture, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    //根据上面发送的时候的约定，我们把图片数据当成文件来读取
                    getActivity().startActivityForResult(intent, ProfileAndFeedFragment.PHOTO_GRAPH);
                    break;
                case R.id.btn_pick_photo:
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    if (pickIntent.resolveActivity(getActivity().getPackageManager()) == null) {
                        Toast.makeText(getActivity(), R.string.cannot_browse_picture, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The picked image's URI comes back in the result intent and is sent to the
                    // crop step under PHOTO_ZOOM.
                    getActivity().startActivityForResult(pickIntent, ProfileAndFeedFragment.PHOTO_ZOOM);
                    break;
            }
        }
    };


}
