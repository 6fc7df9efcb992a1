/*
 * Shows the current user's page: a title bar, a settings entry and a child ProfileAndFeedFragment
 * placed in R.id.container. onViewCreated creates or reuses that child and registers this fragment
 * for shared-preference changes and for profile, follow, feed and user broadcasts. It then fills
 * the title and schedules a badge refresh. onDestroy unregisters both listeners, so it relies on
 * onViewCreated having already set the pref field. Badge-related preference changes trigger
 * another badge refresh and profile fetch, and activity results are passed on to the child.
 */
package com.brivanix.zapya.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.library.manager.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseFragment;
import com.brivanix.zapya.activity.preference.DmPreferenceActivity;

import roboguice.inject.InjectView;

public class MyFragment extends DmBaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

    @InjectView(R.id.title)
    TextView mTitleView;

    @InjectView(R.id.setting)
    View mSettingView;

    DmProfile mProfile;

    @InjectView(R.id.badgeSetting)
    TextView mBadgeSetting;
    PrefsManager pref;

    ProfileAndFeedFragment profileFragment;

    /**
     * Built once per fragment instance with a reference back to it; registered on the host
     * activity in onViewCreated and unregistered in onDestroy.
     */
    private BroadcastReceiver mBroadcastReceiver = new ProfileChangeReceiver(this);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mypage_fragment_layout, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The child is null until onViewCreated runs; forwarding lets requests started by the
        // nested fragment reach its own onActivityResult.
        if (profileFragment != null)
            profileFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSettingView.setOnClickListener(this);
        mTitleView.setOnClickListener(this);
        // The same profile object becomes the child's "profile" argument and is passed to
        // setInformation below, so the child and the title start from one value.
        DmProfile profile = UserManager.getInstance().getProfile(true);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // After the activity is recreated, the child manager restores the tagged child; reusing it
        // avoids stacking a second copy in the container.
        profileFragment = (ProfileAndFeedFragment) fm.findFragmentByTag("ProfileAndFeedFragment");
        if (profileFragment == null) {
            profileFragment = new ProfileAndFeedFragment();
            Bundle args = new Bundle();
            args.putInt("type", FeedBaseFrament.TYPE_OTHER_REC);
            args.putString("userId", UserManager.getUserId());
            args.putParcelable("profile", profile);
            profileFragment.setArguments(args);
            // A new child is added only when none is kept by the child manager; the tag lets it be
            // looked up by name.
            ft.add(R.id.container, profileFragment, "ProfileAndFeedFragment");
        }
        // The commit runs later, but profileFragment is already assigned, so setInformation can
        // call it right away.
        ft.commit();
        pref = PrefsManager.getInstance();
        // The pref field must be set here, because onDestroy dereferences it to unregister.
        pref.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brivanix.zapya.action.profile.chnaged");
        intentFilter.addAction("com.brivanix.zapya.action..follow.changed");
        intentFilter.addAction("com.brivanix.zapya.action.myfeed.changed");
        intentFilter.addAction("com.brivanix.zapya.action.user.changed");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
        setInformation(profile);
        updateBadge();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mBroadcastReceiver);
        pref.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        UserManager.getInstance().reload();
        super.onResume();
    }

    /**
     * The title shows the user id while GlobalState is not ready and the nickname once it is ready
     * with a non-null profile. When it is ready and the profile is null, the title is left as it
     * was. The profile is always stored and handed to the child, so this needs onViewCreated to
     * have created profileFragment first.
     */
    final void setInformation(DmProfile profile) {

        if (!GlobalState.isReady()) {
            mTitleView.setText(UserManager.getUserId());
        }

        if (profile != null && GlobalState.isReady()) {
            mTitleView.setText(profile.getNickname());
        }
        mProfile = profile;
        profileFragment.setProfile(profile);

    }


    @Override
    public void onClick(View v) {
        // Only the settings view has a case; clicks on the title reach the default branch and do
        // nothing.
        switch (v.getId()) {
            case R.id.setting:
                Intent settings = new Intent(getActivity(), DmPreferenceActivity.class);
                startActivity(settings);


            default:
                break;
        }
    }

    private void showTestDialog() {
        EditText edit = new EditText(getActivity());
        final AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setTitle("请输入好友账号(仅测试模式)").setView(edit)
                .setPositiveButton(android.R.string.ok, new AddFriendClickListener(this, edit)).setNegativeButton(android.R.string.cancel, null).create();
        dlg.show();
    }

    private void updateBadge() {
        // Posting to the main looper lets the runnable touch views; each call posts its own
        // runnable 1500 ms later, so rapid preference changes queue several refreshes.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new BadgeRefreshRunnable(this), 1500);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys are matched by prefix, so any key beginning with one of these four strings counts
        // as a badge change.
        if (key.startsWith("dm_badge_new_heart") || key.startsWith("dm_badge_new_fans")
                || key.startsWith("dm_versionbadge_show") || key.startsWith("dm_feedbackbadge_show")) {
            updateBadge();
            UserManager.getInstance().getProfile(true);
        }
    }
}
