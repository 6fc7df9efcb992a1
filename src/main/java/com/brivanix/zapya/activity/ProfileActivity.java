/*
 * Shows a user profile by hosting ProfileFragment. The static starters pass the user id and the
 * profile's toString text in the intent, substituting an empty DmProfile for null. initData parses
 * that text back with JSONObject and hands both values to the fragment as arguments. Results for
 * request code 3 make the fragment refresh after an edit, back first closes the fragment's bottom
 * popup, and stopping clears the image loader's memory cache.
 */
package com.brivanix.zapya.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.R;
import com.brivanix.zapya.base.DmBaseFragmentActivity;
import com.brivanix.zapya.fragment.ProfileFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends DmBaseFragmentActivity {
    private ProfileFragment profileFragment;
    private FragmentManager fragmentManager;
    private String userId;
    private DmProfile profile;

    /**
     * Both starters fill the same "userId" and "profile" extras that initData reads; they differ
     * only in whether a result comes back to the caller.
     */
    public static void startActivity(Context context, String userId, DmProfile profile) {
        if (profile == null) {
            profile = new DmProfile();
        }
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("profile", profile.toString());
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, int requestCode, String userId, DmProfile profile) {
        if (profile == null) {
            profile = new DmProfile();
        }
        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("profile", profile.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    protected boolean initView() {
        return true;
    }

    @Override
    protected void initActionBar() {
    }

    @Override
    protected void initData() {
        userId = getIntent().getStringExtra("userId");
        // The profile is rebuilt through DmProfile's JSONObject constructor, so the extra must be
        // JSON text; a parse failure is only printed.
        try {
            profile = new DmProfile(new JSONObject(getIntent().getStringExtra("profile")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        profileFragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("profile", profile.toString());
        profileFragment.setArguments(bundle);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragmentContainer, profileFragment);
        // commitAllowingStateLoss lets the add go through even after the activity's state has been
        // saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving while the activity is finishing are dropped; otherwise request code 3
        // triggers the refresh whatever the resultCode.
        if (!isFinishing()) {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case 3:
                    profileFragment.updateProfileAfterEdit();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.debug(getClass().getName(), "clearMemoryCache");
        // Drops cached images from memory each time the screen stops, so they must be reloaded
        // when it returns.
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open bottom popup instead of leaving the screen.
        if (profileFragment != null && profileFragment.isBottomPopupShow()) {
            profileFragment.hideBottomPopupWindow();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Fragment references are cleared before super.onDestroy runs.
        fragmentManager = null;
        profileFragment = null;
        super.onDestroy();
    }
}
