/*
 * Shows a profile page for the signed-in user, or for another user whose id arrives in the
 * arguments. onViewCreated binds the views. onActivityCreated then reads the arguments, registers
 * a broadcast receiver, loads sharing and wish data, starts a transfer loading thread and runs
 * ProfileLoadTask, which hands its result back through runOnUiThread. Taps open other activities
 * or flip between the sharing list and the trade panel with a rotation. Changing the avatar chains
 * camera or gallery, then crop, then upload, through request codes 1, 2 and 3 in onActivityResult.
 */
package com.brivanix.zapya.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.connection.ConnectionRegistry;
import com.brivanix.zapya.activity.SelectFileActivity;
import com.brivanix.zapya.activity.ShowTransferActivity;
import com.brivanix.zapya.activity.UserAvatarViewActivity;
import com.brivanix.zapya.activity.UserDetailEditActivity;
import com.brivanix.zapya.activity.WishListActivity;
import com.brivanix.zapya.crop.CropImageActivity;
import com.brivanix.zapya.ui.CommonSharingView;
import com.brivanix.zapya.ui.CommonTradeView;
import com.brivanix.zapya.ui.DmRotateAnimation;
import com.brivanix.zapya.view.SelectOperatePopup;
import com.brivanix.zapya.util.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;

public class MyPageFragment extends Fragment implements View.OnClickListener {

    private static final boolean LOG_ENABLED = false;
    private static final String TAG = "DmProfile";

    private static final int UPDATE_NEW_TRANSFER = 654322;
    private static final int UPDATE_TRANSFER = 654321;
    private static final int UPDATE_DEFAULT_TRANSFER= 654323;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout_* attributes on the inflated root are not applied from
        // container.
        return inflater.inflate(R.layout.common_fragment, null);
    }

    CommonSharingView mSharingView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initComponent reads mSharingView, so it must be assigned first. All view fields are set
        // here, before onActivityCreated uses them.
        mSharingView = (CommonSharingView) view.findViewById(R.id.common_sharing_view);
        fragmentView = view.findViewById(R.id.common_fragment);
        initComponent(view);
    }

    public static final String INTENT_EXTRA_MY_PAGE = "isMyPage";
    public static final String INTENT_EXTRA_USERID = "userId";

    private String otherUserId = null;
    String newCompleteTransfer = null;
    int noCompleteTransfer = 0;
    /**
     * Checked in onResume: when true, the share and wish data are reloaded once and the flag is
     * cleared.
     */
    boolean isHaveChanged = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing flag means the signed-in user's page. With no arguments at all, isMe keeps
            // its default of true and otherUserId stays null.
            isMe = arguments.getBoolean(INTENT_EXTRA_MY_PAGE, true);
            otherUserId = arguments.getString(INTENT_EXTRA_USERID);
        }

        // The receiver is registered before the loads below start, and onDestroy removes it.
        registerBroadCastListener();
        loadShareandWishInfo();
        // layoutTransfer and the task both return at once; their results arrive later from other
        // threads.
        layoutTransfer();
        new ProfileLoadTask().execute();
    }

    private void registerBroadCastListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brivanix.nana.action.profile.changed");
        filter.addAction("com.brivanix.nana.action.transfer.status_changed");
        filter.addAction("com.brivanix.nana.action.sharing.changed");
        filter.addAction("com.brivanix.nana.action.wish.changed");
        getActivity().registerReceiver(mReceiver, filter);
    }

    private void loadShareandWishInfo() {
        if (isMe) {
            mSharingView.loadCommonShareAndWish(UserManager.getInstance().getUserId(), isMe);
        } else {
            // Switches the header to the visitor form before loading. For another user with a null
            // id, nothing is loaded.
            measureAddLayout();

            if (otherUserId != null) {
                mSharingView.loadCommonShareAndWish(otherUserId, isMe);
            }
        }
    }

    DmProfileV2 profileV2;

    private void loadProfileDone(DmProfileV2 profile, Bitmap avatar) {
        // Called from ProfileLoadTask's background thread, and views may only be touched on the UI
        // thread, hence runOnUiThread.
        getActivity().runOnUiThread(new ProfileDoneRunnable(this, profile, avatar));
    }

    String nickName = null;
    String sign = null;

    final void layoutProfile(String nick, String signText) {
        // TextUtils.isEmpty treats null and "" alike, so a missing nick hides the view instead of
        // showing an empty line. The visitor title is updated only when a nick exists.
        if (!TextUtils.isEmpty(nick)) {
            mNickView.setVisibility(View.VISIBLE);
            mNickView.setText(nick);
            oSharingTitle.setText(nick + getString(R.string.common_share_title_text));
        } else {
            mNickView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(signText)) {
            mSignView.setVisibility(View.VISIBLE);
            mSignView.setText(signText);
        } else {
            mSignView.setVisibility(View.GONE);
        }
    }

    private void measureAddLayout() {
        // Hides the controls only the owner uses (add-sharing text, own title, camera button, edit
        // button) and shows the visitor title.
        mSharingAddText.setVisibility(View.GONE);
        mSharingTitle.setVisibility(View.GONE);
        mAvatarTake.setVisibility(View.GONE);
        mEditView.setVisibility(View.GONE);
        oSharingTitle.setVisibility(View.VISIBLE);
    }

    private void showAvatarActions() {
        // A new popup is built on each tap and stored in menuWindow, which ActionMenuClickListener
        // dismisses when one of its buttons is tapped.
        menuWindow = new SelectOperatePopup(getActivity(), itemsOnClick, SelectOperatePopup.POPUP_DETAIL);
        menuWindow.showAtLocation(fragmentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private View fragmentView = null;
    ViewGroup mContainer = null;
    private ImageView mConvertView = null;
    ImageView mAvatarView = null;
    private ImageView mAvatarTake = null;
    private TextView mNickView = null;
    private TextView mSignView = null;
    private TextView mSharingTitle = null;
    private TextView oSharingTitle = null;
    private TextView mTranTitle = null;
    TextView mTranContent = null;
    private LinearLayout mTotalTake = null;
    CommonTradeView mTradeLayout = null;
    private TextView mSharingAddText = null;
    private ImageView mEditView = null;
    private RelativeLayout mSharingListLayout = null;
    private RelativeLayout mTraLayout = null;
    private View mAddSharingLayout = null;
    private FrameLayout mWishLayout = null;
    private ImageView mImageTransfer= null;

    private void initComponent(View view) {
        mAvatarView = (ImageView) view.findViewById(R.id.avatar);
        mAvatarTake = (ImageView) view.findViewById(R.id.avatar_take);
        mNickView = (TextView) view.findViewById(R.id.nick);
        mSignView = (TextView) view.findViewById(R.id.sign);
        mEditView = (ImageView) view.findViewById(R.id.edit);
        mSharingTitle = (TextView) view.findViewById(R.id.my_sharing_nick);
        oSharingTitle = (TextView) view.findViewById(R.id.other_sharing_nick);
        mTraLayout = (RelativeLayout) view.findViewById(R.id.common_transfer_layout);
        mImageTransfer= (ImageView) view.findViewById(R.id.common_transfer_img);
        mWishLayout = (FrameLayout) view.findViewById(R.id.common_wish_layout);
        mTranTitle = (TextView) view.findViewById(R.id.common_transfer_title_text);
        mTranContent = (TextView) view.findViewById(R.id.common_transfer_content_text);
        mTotalTake = (LinearLayout) view.findViewById(R.id.total_take);
        mTradeLayout = (CommonTradeView) view.findViewById(R.id.common_trade_layout);
        mSharingListLayout = (RelativeLayout) mSharingView.findViewById(R.id.sharing_list_layout);
        mAddSharingLayout = view.findViewById(R.id.add_sharing_layout);
        mConvertView = (ImageView) mTradeLayout.findViewById(R.id.common_convert);
        mContainer = (ViewGroup) view.findViewById(R.id.container);
        // Keeps child drawing caches during animations, so the children are drawn from cache while
        // the container rotates.
        mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        mAvatarView.setOnClickListener(this);
        mAvatarTake.setOnClickListener(this);
        mEditView.setOnClickListener(this);
        mTraLayout.setOnClickListener(this);
        mWishLayout.setOnClickListener(this);
        mTotalTake.setClickable(true);
        mTotalTake.setOnClickListener(this);
        mConvertView.setOnClickListener(this);
        mAddSharingLayout.setOnClickListener(this);
        mImageTransfer.setOnClickListener(this);
    }

    SelectOperatePopup menuWindow;
    /**
     * Built when the fragment is constructed, before any popup exists; it reads menuWindow only
     * when clicked.
     */
    private View.OnClickListener itemsOnClick = new ActionMenuClickListener(this);

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTradeLayout.onDestroy();

        // The null check and reset limit unregisterReceiver to one call, since unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isHaveChanged) {
            loadShareandWishInfo();
            isHaveChanged = false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.avatar_take:
                showAvatarActions();
                break;

            case R.id.add_sharing_layout:
                // Adding a share needs a network; without one, only a toast is shown.
                if (!ConnectionRegistry.isNetworkAvailable()) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            R.string.share_err_no_network_add_share, Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(getActivity(), SelectFileActivity.class));
                }
                break;

            case R.id.edit:
                startActivity(new Intent(getActivity(), UserDetailEditActivity.class));
                break;
            case R.id.avatar:
                // With no profile or no avatar ids, avatarsToJsonArray yields "[]", length 2, so a
                // length of at most 2 means nothing to show. One id "a" gives ["id:a"], length 10,
                // which opens the viewer at index 0.
                String avatars = avatarsToJsonArray();
                if (avatars != null && avatars.length() <= 2) {
                    Toast.makeText(getActivity(), R.string.user_profile_no_avatar,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), UserAvatarViewActivity.class);
                    intent.putExtra("avatars", avatars);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                }
                break;
            case R.id.common_transfer_layout:
            case R.id.common_transfer_img:
                Intent transferIntent = new Intent(getActivity(), ShowTransferActivity.class);
                startActivity(transferIntent);
                break;

            case R.id.common_wish_layout:
                Intent wishIntent = new Intent(getActivity(), WishListActivity.class);
                // The wish list needs an explicit id: the signed-in user's own, or otherUserId for
                // visitors.
                wishIntent.putExtra("userid", isMe ? UserManager.getInstance().getUserId() : otherUserId);
                startActivity(wishIntent);
                break;

            case R.id.total_take:
                showTradeLayout();
                break;

            case R.id.common_convert:
                hiddenTradeLayout();
                break;

        }
    }

    private void hiddenTradeLayout() {
        // The pivot is the trade layout's center; the float division keeps the half pixel, so a
        // width of 721 gives 360.5.
        final float centerX = mTradeLayout.getWidth() / 2.0f;
        final float centerY = mTradeLayout.getHeight() / 2.0f;
        // Uses -90, the opposite sign of showTradeLayout's 90. The listener receives the same
        // pivot for the step that runs when the turn ends.
        DmRotateAnimation rotateAnimation = new DmRotateAnimation(0, -90, centerX, centerY, 310.0f, true);
        rotateAnimation.setDuration(600);
        // setFillAfter keeps the end transform after the 600 ms run instead of snapping back
        // before the listener's posted step.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new AccelerateInterpolator());
        rotateAnimation.setAnimationListener(new HideTradeAnimationListener(this,centerX,centerY));
        mContainer.startAnimation(rotateAnimation);

    }

    private void showTradeLayout() {
        // The show turn pivots on the sharing list's center, since the sharing list is what is
        // visible before it.
        final float centerX = mSharingListLayout.getWidth() / 2.0f;
        final float centerY = mSharingListLayout.getHeight() / 2.0f;
        DmRotateAnimation rotateAnimation = new DmRotateAnimation(0, 90, centerX, centerY, 310.0f, true);
        rotateAnimation.setDuration(600);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new AccelerateInterpolator());
        rotateAnimation.setAnimationListener(new ShowTradeAnimationListener(this,centerX,centerY));
        mContainer.startAnimation(rotateAnimation);
    }

    final class ProfileLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // This runs on a background thread, so the profile and avatar are read and scaled here
            // and passed to loadProfileDone for display.
            if (isMe) {
                UserManager userManager = UserManager.getInstance();
                DmProfileV2 profile = userManager.getProfile();
                Bitmap avatar = userManager.getAvatar();
                Bitmap scaledAvatar = null;
                if (avatar != null) {
                    // With no stored avatar, scaledAvatar stays null and null is passed on.
                    scaledAvatar = BitmapUtil.toAvatarBitmap(avatar, false);
                }

                loadProfileDone(profile, scaledAvatar);
            } else {
                try {
                    // An ApiException from this lookup is reported on the UI thread through
                    // ProfileErrorRunnable. Any other exception ends the task without a callback.
                    DmProfileV2 profile = ProfileManager.getInstance().getProfile(otherUserId);
                    if (profile != null) {
                        // nickName and sign are written from this background thread, and only on
                        // the visitor path.
                        nickName = profile.getNickName();
                        sign = profile.getSignature();
                        if(profile.getAvatarCount() > 0) {
                            // Only the first avatar id is used. decodeFile returns null for an
                            // unreadable path, which leaves scaledAvatar null.
                            String path = AvatarFileManager.getInstance().getAvatarPath(profile.getAvatarId(0), true);
                            Bitmap photo = BitmapFactory.decodeFile(path);
                            Bitmap scaledAvatar = null;
                            if (photo != null) {
                                scaledAvatar = BitmapUtil.toAvatarBitmap(photo, true);
                            }

                            loadProfileDone(profile, scaledAvatar);
                        }
                    }
                } catch (ApiException e) {
                    // Here this is the task, not the fragment.
                    getActivity().runOnUiThread(new ProfileErrorRunnable(this, e));
                } catch (Exception e) {
                }
            }
            return null;
        }
    }

    final void layoutTransfer() {
        // Each call starts a new thread.
        new TransferLoadThread(this).start();
    }

    final void layoutNewTransfer() {
        new NewTransferLoadThread(this).start();
    }

    /**
     * A Handler created during construction binds to the Looper of the thread that builds the
     * fragment.
     */
    Handler mHandler = new MessageHandler(this);
    private BroadcastReceiver mReceiver = new ProfileChangeReceiver(this);

    private boolean isMe = true;

    private String avatarsToJsonArray() {
        JSONArray avatars = new JSONArray();
        // The ids become strings prefixed with "id:" in list order; for example, ids "7" and "9"
        // give ["id:7","id:9"].
        if (profileV2 != null) {
            List<String> ids = profileV2.getAvatarIds();
            for (int i = 0; i < ids.size(); i++) {
                avatars.put("id:" + ids.get(i));
            }
            return avatars.toString();
        }

        return avatars.toString();
    }

    private void setAvatar(String filePath, DmProfileV2 profile) {
        // Only the path is used; a null path starts no upload.
        if (filePath != null) {
            new AvatarUploadTask(this, filePath).execute();
        }
    }

    public void startPhotoZoom(Uri uri) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inSampleSize = 1;
        // inJustDecodeBounds decodes only the size into outWidth and outHeight, with no pixel
        // memory. inSampleSize 1 keeps those sizes at full resolution.
        ops.inJustDecodeBounds = true;
        ParcelFileDescriptor pfd = null;
        try {
            // Opening through the ContentResolver accepts both the file URI from the camera step
            // and a content URI from the gallery. The descriptor is closed in finally.
            pfd = getActivity().getContentResolver().openFileDescriptor(uri, "r");
            BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, ops);
        } catch (FileNotFoundException e) {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.user_photo_small_notify_text),
                    Toast.LENGTH_SHORT).show();
        } finally {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                }
            }
        }

        // Anything under 100 pixels on either side is rejected: 80x400 fails on width, while
        // 100x100 passes. If the open failed, both sizes are still 0, so this branch also returns.
        if (ops.outWidth < 100
                || ops.outHeight < 100) {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.user_photo_small_notify_text),
                    Toast.LENGTH_SHORT).show();
            return; // image so small.
        }

        File tempFile = new File(StorageManager2.getCacheFile("zoom.jpg"));
        // Deleted first, so a leftover from an earlier crop cannot be read as this crop's result.
        if (tempFile.exists()) {
            tempFile.delete();
        }

        Intent intent = new Intent(getActivity(), CropImageActivity.class);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY是宽高的比例
        intent.putExtra("aspectX", 1.0f);
        intent.putExtra("aspectY", 1.0f);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 350);
        intent.putExtra("outputY", 350);
        // The crop is written to zoom.jpg; with return-data false, the result comes back through
        // this file and not in the Intent.
        intent.putExtra("output", Uri.fromFile(tempFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        // Request code 3 routes the crop result to the rename-and-upload branch of
        // onActivityResult.
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop step ends the flow.
        if (resultCode == Activity.RESULT_CANCELED)
            return;
        // Handled before the null-data check, because a camera given EXTRA_OUTPUT may return no
        // Intent. The photo is read from the temp.jpg named in ActionMenuClickListener.
        if (requestCode == 1) {
            File tempFile = new File(StorageManager2.getCacheFile("temp.jpg"));
            startPhotoZoom(Uri.fromFile(tempFile));
        }

        if (data == null) {
            return;
        }

        if (requestCode == 2) {
            // The gallery returns the picked image's URI in data.
            startPhotoZoom(data.getData());
        }

        if (requestCode == 3) {
            // process crop data
            File oldFile = new File(StorageManager2.getCacheFile("temp_0.jpg"));
            File tempFile = new File(StorageManager2.getCacheFile("zoom.jpg"));
            // The crop is moved to temp_0.jpg and that path is passed to setAvatar; profileV2 may
            // still be null at this point.
            tempFile.renameTo(oldFile);
            setAvatar(oldFile.getAbsolutePath(), profileV2);
        }
    }
}
