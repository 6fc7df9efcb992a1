/*
 * Builds the settings screen as a vertical list of tappable rows and opens the matching settings
 * activity when a row is tapped. initData registers for preference changes and calls addItems. The
 * account row is added only while GlobalState.isReady() is false; in that state onResume clears
 * and rebuilds the list and shows the logout button. Each row is a SettingItemView kept both in
 * the container and in settingsView. The last entry of settingsView carries the About badge, which
 * is refreshed on every preference change. LoginCheckTask either opens the register screen with
 * the bound phone number or broadcasts the logout action, then clears system messages.
 */
package com.brivanix.zapya.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.AboutUsActivity;
import com.brivanix.zapya.activity.AccountManagerActivity;
import com.brivanix.zapya.activity.RegisterOrRetrieveActivity;
import com.brivanix.zapya.base.DmBaseFragment;
import com.brivanix.zapya.component.CommonDialog;
import com.brivanix.zapya.message.SystemMessageStore;
import com.brivanix.zapya.settings.DmNewsPreferenceActivity;
import com.brivanix.zapya.settings.DmNormalPreferenceActivity;
import com.brivanix.zapya.sns.SnsManager2;

import java.util.ArrayList;

public class SettingFragment extends DmBaseFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

    /**
     * Holds the rows in the order they were added. It must be cleared whenever the container is
     * emptied, so indexes stay matched to the visible rows.
     */
    private ArrayList<SettingItemView> settingsView = new ArrayList<SettingItemView>();
    private LinearLayout settingsContainer;
    private SharedPreferences pref;
    private View contentView;
    /**
     * Set in initData. createDivider and the row constructors use it, so addItems can only run
     * after that assignment.
     */
    Activity mActivity;
    ProgressDialog progressDialog;

    /**
     * Row tags are read back as Integer in settingClick, so each constant must stay unique and
     * have a case there.
     */
    private static final int VIEW_TAG_MY_ACCOUNT = 0;
    private static final int VIEW_TAG_NEW_MESSAGE_NOTICE = 1;
    private static final int VIEW_TAG_GENERAL = 2;
    private static final int VIEW_TAG_ABOUT = 3;
    /**
     * Gives both the SharedPreferences that this fragment listens to and the version-badge flag
     * shown on the About row.
     */
    private PrefsManager userPreferences;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // contentView is stored before super.onViewCreated, so it is already set for any code the
        // base class runs from there.
        this.contentView = v;
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    protected boolean initView() {
        getCustomActionBar().setTitle(0, R.string.menu_settings);

        // Sets the title and the action bar style before the description text is filled in.
        getCustomActionBar().setActionBarStyle(4);
        TextView description = (TextView) (contentView.findViewById(R.id.description));
        description.setVisibility(View.VISIBLE);
        description.setText(R.string.dm_contact_me);

        View logout = contentView.findViewById(R.id.logout);
        // The logout button is shown only while GlobalState.isReady() is false; otherwise it keeps
        // its layout visibility and has no click listener.
        if(!GlobalState.isReady()){
            logout.setVisibility(View.VISIBLE);
            logout.setOnClickListener(this);

        }
        return false;
    }

    @Override
    protected void initData() {
        mActivity = getActivity();
        userPreferences = PrefsManager.getInstance();

        pref = userPreferences.getPreferences();
        // The listener stays registered until onDestroyView. Any key change, not only the version
        // badge, triggers setAboutBadge.
        pref.registerOnSharedPreferenceChangeListener(this);
        settingsContainer = (LinearLayout) contentView
                .findViewById(R.id.setting_container);
        // Rows are added only after settingsContainer is found, because every add method writes
        // into it.
        addItems();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The container and settingsView are both emptied before addItems. Without that, each
        // resume would append a second copy of every row, and the badge would still follow the
        // last one.
        if(!GlobalState.isReady()) {
            settingsContainer.removeAllViews();
            settingsView.clear();
            addItems();
            // The logout button is shown again on each rebuild, with the same handler that
            // initView sets.
            View logout = contentView.findViewById(R.id.logout);
            logout.setVisibility(View.VISIBLE);
            logout.setOnClickListener(this);
        }


    }

    /**
     * The About item must stay last: setAboutBadge reads the last entry of settingsView.
     * settingsView is cleared with the container on rebuild, so the newest About item ends up last.
     */
    private void addItems() {

        if (!GlobalState.isReady()) {
            addMyAccountItem();
            settingsContainer.addView(createDivider());
        }
        addNewMessageNoticeItem();
        addGeneralItem();


        settingsContainer.addView(createDivider());

        addAboutItem();

    }

    @Override
    public void onDestroyView() {
        // pref is null if initData never ran, so the unregister call is skipped then.
        if (pref != null) {
            pref.unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.dm_preference_layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Logout asks for confirmation in a dialog first; the dialog's listener gets this
            // fragment.
            case R.id.logout:
                logout();
                break;
            case R.id.switch_server:
                // Flips the developer_staging flag in the default preferences and removes
                // api_client_config in the same commit, then broadcasts the logout action. For
                // example, false becomes true.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
                boolean staging = prefs.getBoolean("developer_staging", false);
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("api_client_config");
                editor.putBoolean("developer_staging", !staging);
                // commit writes synchronously, so the new flag is stored before the broadcast goes
                // out.
                editor.commit();
                Intent intent = new Intent("com.brivanix.zapya.action.LOGOUT");
                mActivity.sendBroadcast(intent);
                break;

        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences,
                                          String key) {
        // The key is ignored; the badge is recomputed on each change.
        setAboutBadge();
    }

    private void setAboutBadge() {
        // Requires at least one row in settingsView; get(size - 1) on an empty list throws.
        // addAboutItem adds its row before calling here, so that row is the one updated.
        SettingItemView view = settingsView.get(settingsView.size() - 1);
        if (view != null) {
            view.setBadgeVisibility(userPreferences.isVersionBadgeShow());
        }
    }

    private void logout() {
        // TYPE_ASK selects the question style of CommonDialog for the logout confirmation.
        int dialogId = CommonDialog.TYPE_ASK;

        CommonDialog.showMessage(getActivity(), dialogId, getResources()
                .getString(R.string.logout_message), new LogoutDialogListener(SettingFragment.this));
    }

    /**
     * The divider is an empty full-width View whose height is the settting_item_height dimension,
     * so it acts as a blank gap between row groups.
     */
    private View createDivider() {
        View divider = new View(mActivity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.settting_item_height));
        divider.setLayoutParams(layoutParams);
        return divider;
    }

    private void addMyAccountItem() {
        SettingItemView settingItemView = new SettingItemView(mActivity);
        // The tag is read back in settingClick to choose which activity to open.
        settingItemView.setTag(VIEW_TAG_MY_ACCOUNT);
        settingItemView.title.setText(getString(R.string.dm_myaccount_set));
        settingItemView.setOnClickListener(settingClick);
        settingsContainer.addView(settingItemView);
        settingsView.add(settingItemView);
    }

    private void addNewMessageNoticeItem() {
        SettingItemView settingItemView = new SettingItemView(mActivity);
        settingItemView.setTag(VIEW_TAG_NEW_MESSAGE_NOTICE);
        settingItemView.title.setText(getString(R.string.dm_news_notify_set));
        settingItemView.setOnClickListener(settingClick);

        settingsContainer.addView(settingItemView);

        settingsView.add(settingItemView);
        // Only this row shows its divider; the SettingItemView constructor hides it on every other
        // row.
        settingItemView.divider.setVisibility(View.VISIBLE);
    }

    private void addGeneralItem() {
        SettingItemView settingItemView = new SettingItemView(mActivity);
        settingItemView.setTag(VIEW_TAG_GENERAL);
        settingItemView.title.setText(getString(R.string.dm_normal_set));
        settingItemView.setOnClickListener(settingClick);

        settingsContainer.addView(settingItemView);
        settingsView.add(settingItemView);
    }

    private void addAboutItem() {
        SettingItemView settingItemView = new SettingItemView(mActivity);
        settingItemView.setTag(VIEW_TAG_ABOUT);
        settingItemView.title
                .setText(getString(R.string.dm_pref_about_kuaiya_title));
        settingItemView.setOnClickListener(settingClick);
        settingsContainer.addView(settingItemView);
        settingsView.add(settingItemView);

        // The badge is set as soon as the About row exists, so its first state does not wait for a
        // preference change.
        setAboutBadge();

    }

    private View.OnClickListener settingClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            // Every row gets an Integer tag from 0 to 3 when it is built. A tag with no matching
            // case does nothing.
            Integer tag = (Integer) v.getTag();
            switch (tag) {
                case VIEW_TAG_MY_ACCOUNT:
                    intent = new Intent(getActivity(),
                            AccountManagerActivity.class);
                    startActivity(intent);
                    break;

                case VIEW_TAG_NEW_MESSAGE_NOTICE:
                    intent = new Intent(getActivity(), DmNewsPreferenceActivity.class);
                    startActivity(intent);
                    break;

                case VIEW_TAG_GENERAL:
                    intent = new Intent(getActivity(),
                            DmNormalPreferenceActivity.class);
                    startActivity(intent);
                    break;

                case VIEW_TAG_ABOUT:
                    intent = new Intent(getActivity(), AboutUsActivity.class);
                    startActivity(intent);
                    break;
            }

        }
    };

    /**
     * Logs out, or opens the register screen with the bound phone number when required.
     */
    class LoginCheckTask extends AsyncTask<Void, Void, Void> {

        /**
         * Filled in doInBackground and read in the same call to choose the branch.
         */
        boolean loggedIn;
        String phoneNumber;

        @Override
        protected Void doInBackground(Void... params) {

            // Reads isPasswordEnabled from SnsManager2; when true, the register screen is opened
            // instead of sending the logout broadcast.
            loggedIn = SnsManager2.isPasswordEnabled(mActivity);

            // Reads the uid stored in slot 4, the same slot VerifyFragment writes the verified
            // account to. It goes to the register screen as the phoneNumber extra.
            phoneNumber = SnsManager2.getSnsUid(mActivity, 4);

            // Dismisses progressDialog before either branch runs.
            progressDialog.dismiss();

            // Exactly one of the two branches runs: opening the register screen or sending the
            // logout broadcast.
            if (loggedIn) {

                Intent intent = new Intent(mActivity, RegisterOrRetrieveActivity.class);
                intent.putExtra("phoneNumber", phoneNumber);
                startActivity(intent);

            } else {
                Intent intent = new Intent();
                intent.setAction("com.brivanix.zapya.action.LOGOUT");
                mActivity.sendBroadcast(intent);

            }

            // Clears system messages after either branch, so both paths remove the stored
            // messages.
            SystemMessageStore.clearSystemMessages();

            return null;
        }
    }

    /**
     * One settings row: a title, a divider hidden by default, and a badge that is shown or
     * removed.
     */
    private class SettingItemView extends LinearLayout {

        private TextView title;
        private View divider;
        private View badgeView;

        public SettingItemView(Context context) {
            super(context);

            // The setting_item layout is inflated into this LinearLayout itself, so findViewById
            // below finds its children.
            inflate(context, R.layout.setting_item, this);

            title = (TextView) findViewById(R.id.title);
            divider = findViewById(R.id.divider);
            // INVISIBLE keeps the divider's space in the layout while hiding it;
            // addNewMessageNoticeItem makes it visible for its row.
            divider.setVisibility(View.INVISIBLE);

            badgeView = findViewById(R.id.badge_new);
        }

        /**
         * GONE is used when hidden, so the badge takes no space on the About row.
         */
        private void setBadgeVisibility(boolean vis) {
            badgeView.setVisibility(vis ? View.VISIBLE : View.GONE);
        }
    }

}
