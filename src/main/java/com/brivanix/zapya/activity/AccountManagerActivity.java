/*
 * Shows the signed-in user's profile and lets the user bind or unbind two third-party accounts,
 * the ones SnsManager identifies by types 2 and 7. initData fills the name, the formatted id and
 * the avatar, then asks SnsManager for each type's account to set its bind label. A click toggles
 * a type: with a valid account it logs out and marks the label unbound; otherwise it starts
 * authorization with SnsBindListener, whose completion posts AccountBindStateRunnable to the UI
 * thread. onActivityResult hands each result to the SSO handler registered for its request code,
 * and friend lists for type 2 are uploaded page after page.
 */
package com.brivanix.zapya.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.BindingManager;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.sns.UserProfile;
import com.brivanix.zapya.R;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.base.DmBaseActivity;
import com.brivanix.zapya.sns.ShareUtils;
import com.brivanix.zapya.sns.SnsManager;
import com.brivanix.zapya.sns.ThirdPartyAccount;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.sso.UMSsoHandler;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.List;

public class AccountManagerActivity extends DmBaseActivity implements View.OnClickListener {

    private static final String TAG = AccountManagerActivity.class.getSimpleName();
    /**
     * The Sina Weibo token the friends screens last read from SinaTokenStore.
     */
    public static Oauth2AccessToken accessToken;
    /**
     * Both are read once, when the activity object is constructed; a null profile makes initData
     * leave every view at its layout default, including both bind labels.
     */
    private AccountManager manager = AccountManager.getInstance();
    private DmProfile profile = manager.getProfile();
    private ImageView mAvatar;
    private TextView mIdView;
    private TextView mNickView;
    private ProgressDialog progressDialog;
    BindingManager bindingsApi = new BindingManager();
    String uid, nickname, openid;
    private LinearLayout mPromptLayout;
    TextView mSinabindText, mQQbindText;
    private RelativeLayout mSinaLayout;

    @Override
    protected int setLayoutId() {
        return R.layout.account_manager;
    }

    @Override
    protected boolean initView() {
        mAvatar = (ImageView) findViewById(R.id.avatar);
        mSinaLayout = (RelativeLayout) findViewById(R.id.sina_layout);
        mSinaLayout.setOnClickListener(this);
        findViewById(R.id.qq_layout).setOnClickListener(this);
        mPromptLayout = (LinearLayout) findViewById(R.id.bind_promt_layout);
        mPromptLayout.setOnClickListener(this);
        mNickView = (TextView) findViewById(R.id.nickname);
        mIdView = (TextView) findViewById(R.id.kuaiya_id);
        mSinabindText = (TextView) findViewById(R.id.sina_bind);
        mSinabindText.setOnClickListener(this);
        mQQbindText = (TextView) findViewById(R.id.qq_bind);
        return true;
    }

    @Override
    protected void initData() {
        if (profile != null) {
            mNickView.setText(profile.getDisplayName());
            mIdView.setText(String.format(getResources().getString(R.string.account_kuaiya_id), String.valueOf(AccountManager.getUserId())));
            ImageLoader.getInstance().displayImage(profile.getAvatar(), mAvatar, DmApplication.instance.profileOptions);
            SnsManager snsManager = SnsManager.getInstance();
            // getValidAccount returns null when type 7 has no usable account, so the label shows
            // bound only for a non-null result; type 2 below drives the Sina label the same way.
            if (snsManager.getValidAccount(this, 7) != null)
                setBindState(mQQbindText, true);
            else
                setBindState(mQQbindText, false);
            if (snsManager.getValidAccount(this, 2) != null)
                setBindState(mSinabindText, true);
            else
                setBindState(mSinabindText, false);
        }
    }

    @Override
    protected void initActionBar() {
        customActionBar.setTitle(0, R.string.dm_myaccount_set);
    }

    /**
     * Switches a label between its two looks: bound shows the "binded" text on the gray background
     * in the title color, unbound shows the "bind" text on the normal background in black.
     * initData and onClick both route through here, so the two states look the same wherever they
     * are set.
     */
    final void setBindState(TextView bindText, boolean isBinded) {
        if (isBinded) {
            bindText.setText(getResources().getString(R.string.account_binded));
            bindText.setBackgroundResource(R.drawable.bind_btn_bg_gray);
            bindText.setTextColor(getResources().getColor(R.color.resource_title_textcolor));
        } else {
            bindText.setText(getResources().getString(R.string.account_bind));
            bindText.setBackgroundResource(R.drawable.bind_btn_bg);
            bindText.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onClick(View v) {
        SnsManager snsManager = SnsManager.getInstance();
        // Without a network nothing is toggled; only the network-error toast is shown.
        if (NetworkUtil.isNetworkAvailable()) {
            switch (v.getId()) {
                case R.id.sina_bind:
                    // The label is reset to unbound right after logout; when authorization
                    // succeeds instead, the bound state is set later from SnsBindListener, not
                    // here.
                    if (snsManager.getValidAccount(this, 2) != null) {
                        SnsManager.getInstance().logout(this, 2);
                        setBindState(mSinabindText, false);
                        toast(R.string.cancel_bind_toast);
                    } else {
                        SnsManager.getInstance().authorize(this, 2, new SnsBindListener());
                    }
                    break;
                case R.id.qq_layout:
                    if (snsManager.getValidAccount(this, 7) != null) {
                        SnsManager.getInstance().logout(this, 7);
                        setBindState(mQQbindText, false);
                        toast(R.string.cancel_bind_toast);
                    } else {
                        SnsManager.getInstance().authorize(this, 7, new SnsBindListener());
                    }
                    break;
                case R.id.bind_promt_layout:
                    break;
                default:
                    break;
            }
        } else {
            toast(R.string.common_network_error);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.debug(TAG, "" + requestCode);
        // Request 1000 with the extra "UB" equal to "weibo" runs AccountBindTextUpdater on the UI
        // thread; other request codes skip this step.
        if (requestCode == 1000) {
            DebugLog.debug(TAG, "ENT  REQUEST CODE");
            if (data != null && data.getStringExtra("UB").equals("weibo")) {
                runOnUiThread(new AccountBindTextUpdater(this));
            }
        }

        // Every result, 1000 included, is still offered to the SSO handler registered for that
        // request code; any exception from the lookup or the callback is logged rather than
        // thrown.
        try {
            UMSsoHandler ssoHandler = SnsManager.getInstance().getSocialService().getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null)
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        } catch (Exception e) {
            DebugLog.errorWithException(TAG, "error", e);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish(); progressDialog is dismissed only when it exists.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Callback given to the authorize calls in onClick; the same instance is passed on for each
     * further friends page request.
     */
    class SnsBindListener extends SnsManager.SnsCallback {
        final AccountManagerActivity activity = AccountManagerActivity.this;

        @Override
        public void onComplete(ThirdPartyAccount account) {
            try {
                final SnsManager snsManager = SnsManager.getInstance();
                // The bind-state refresh is delegated to AccountBindStateRunnable on the UI
                // thread; any exception raised while posting it is swallowed.
                runOnUiThread(new AccountBindStateRunnable(this, snsManager));
            } catch (Exception e) {

            }
        }

        @Override
        public void onError2(int on, int errorCode, String error) {
            super.onError2(on, errorCode, error);
        }

        @Override
        public void onFriendsLoaded(ThirdPartyAccount account, int remains, List<UserProfile> datas) {
            // Each non-empty type 2 page is uploaded, and a positive remains asks for the next
            // page with that value. For example, a page arriving with remains 120 triggers
            // requestFriends(..., 2, 120, this); a later page with remains 0, or any empty page,
            // ends the chain. Other types are ignored.
            if (account.loginType == 2 && datas.size() > 0) {
                ShareUtils.uploadFriends(account, datas);
                if (remains > 0) {
                    SnsManager.getInstance().requestFriends(AccountManagerActivity.this, 2, remains, this);
                }
            }
        }

    }
}
