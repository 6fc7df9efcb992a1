/*
 * Row for one user in a fans list, showing avatar, sex, counts, signature and a subscribe toggle.
 * setFansInfo stores the UserInfo and two listeners, then fills the row. showSubIconAndFansNum
 * lets any relation or fan count held in the RelationStore override the list's values. Tapping the
 * subscribe area either asks before unsubscribing or subscribes straight away. Tapping the row
 * opens the user's profile. updateAfterSub adjusts the fan count, notifies the ProfileListener,
 * writes the relation and count back to the store, and redraws.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.object.UserInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.ProfileActivity;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.callback.ProfileListener;
import com.brivanix.zapya.callback.RelationStore;
import com.brivanix.zapya.component.CommonDialog;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.util.OperationHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class ItemProfileFansView extends RelativeLayout implements View.OnClickListener {
    UserInfo mFans;
    Context mContext;
    private ProfileListener mProfileChangeListener;
    /**
     * Store of relation and fan count keyed by user id. showSubIconAndFansNum reads from it and
     * updateAfterSub writes to it.
     */
    private RelationStore mRelationChangeListener;
    private ImageView userAvatar;

    private TextView userName;

    private ImageView userSex;

    private TextView recommendNum;

    private TextView fansNum;

    private TextView heartNum;

    private TextView userDesc;

    private View subscribeView;

    private ImageView subscribeIcon;

    private View rootView;
    private boolean isFromMe;

    public ItemProfileFansView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ItemProfileFansView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemProfileFansView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        userAvatar = (ImageView) findViewById(R.id.userAvatar);
        userName = (TextView) findViewById(R.id.userName);
        userSex = (ImageView) findViewById(R.id.userSex);
        recommendNum = (TextView) findViewById(R.id.recommendNum);
        fansNum = (TextView) findViewById(R.id.fansNum);
        heartNum = (TextView) findViewById(R.id.heartNum);
        userDesc = (TextView) findViewById(R.id.userDesc);
        subscribeView = findViewById(R.id.subscribeView);
        subscribeView.setOnClickListener(this);
        subscribeIcon = (ImageView) findViewById(R.id.subscribe);
        rootView = findViewById(R.id.rootView);
        rootView.setOnClickListener(this);
    }

    /**
     * This must run before any click or updateAfterSub, since those use mFans and both listeners
     * without null checks. relationChangeListener is used at once, in showSubIconAndFansNum.
     */
    public void setFansInfo(Context context, UserInfo userInfo,
            ProfileListener fansChangeListener, RelationStore relationChangeListener,
            boolean isFromMe) {
        this.mContext = context;
        this.mFans = userInfo;
        this.mProfileChangeListener = fansChangeListener;
        this.mRelationChangeListener = relationChangeListener;
        this.isFromMe = isFromMe;

        ImageLoader.getInstance().displayImage(userInfo.avatar, userAvatar,
                DmApplication.instance.profileOptions);
        userName.setText(userInfo.displayName);
        if (userInfo.isMale()) {
            userSex.setImageResource(R.drawable.nana_common_male);
        }
        else {
            userSex.setImageResource(R.drawable.nana_common_female);
        }
        // The count is shown after the recommend2 label text, formatted by MediaUtils.formatCount.
        recommendNum.setText(getResources().getString(R.string.recommend2) + MediaUtils.formatCount(userInfo.recommendNum, true));
        heartNum.setText(MediaUtils.formatCount(userInfo.praiseNum, true));
        String sign = userInfo.signature;
        String signature = TextUtils.isEmpty(sign) ? getResources()
                .getString(R.string.default_signature) : sign;
        userDesc.setText(MediaUtils.toHalfWidth(signature));
        showSubIconAndFansNum();
    }

    @Override
    public void onClick(View v) {
        if (v == subscribeView) {
            // Taps on the viewer's own row do nothing here; showSubIconAndFansNum also hides the
            // icon for that row.
            if (!AccountManager.isCurrentUser(mFans.id)) {
                // If checkLoginError returns true, the tap ends here and no request is sent.
                if (MediaUtils.checkLoginError(mContext)) {
                    return;
                }
                SubscribeCallback subscribeCallback = new SubscribeCallback(this);
                // Relation 3 (mutual icon) and relation 1 (added icon) both count as subscribed,
                // so the tap asks for confirmation and then unsubscribes. Any other relation
                // subscribes at once.
                if (mFans.relation == 3 || mFans.relation == 1) {
                    CommonDialog.showMessage(mContext, CommonDialog.TYPE_ASK,
                            getResources().getString(R.string.confirm_unsubscribe),
                            new UnsubscribeConfirmCallback(this, subscribeCallback));
                }
                else {
                    MobclickAgent.onEvent(mContext, "subscribeUser", "profileFansList");
                    // Passing true requests a subscription. The current relation and the user id
                    // go with it, and subscribeCallback receives the outcome.
                    OperationHelper.changeChannelSubscription(mContext,
                            true, mFans.relation, mFans.id, subscribeCallback);
                }

            }

        }
        else if (v == rootView) {
            // The viewer's own row does not open a profile.
            if (AccountManager.isCurrentUser(mFans.id)) {
                return;
            }
            DmProfile profile = new DmProfile(mFans);
            ProfileActivity.startActivity(getContext(), mFans.id, profile);
        }
    }

    /**
     * Worked example: with fansNum 10, isSub true gives 11 and calls onSubscriptionChanged(true,
     * 1), while isSub false gives 9. mFans.relation is not changed here; it is stored as it
     * stands.
     */
    final void updateAfterSub(boolean isSub) {
        if (isSub) {
            mFans.fansNum += 1;
            mProfileChangeListener.onSubscriptionChanged(true, 1);
        }
        else {
            mFans.fansNum -= 1;
            mProfileChangeListener.onSubscriptionChanged(false, 1);
        }
        // Both values go to the store under the user's id, so a later showSubIconAndFansNum for
        // that id picks them up.
        mRelationChangeListener.putInt(mFans.id, mFans.relation);
        mRelationChangeListener.putLong(mFans.id, mFans.fansNum);
        showSubIconAndFansNum();
    }

    private void showSubIconAndFansNum() {
        // The icon is made visible first so that a reused row, hidden earlier for the viewer's own
        // id, shows the icon again for another user.
        subscribeIcon.setVisibility(View.VISIBLE);
        if (AccountManager.isCurrentUser(mFans.id)) {
            subscribeIcon.setVisibility(View.INVISIBLE);
        }
        else {
            // A relation held in the store replaces the one from the list data before the icon is
            // chosen.
            if (mRelationChangeListener.hasRelation(mFans.id)) {
                mFans.relation = mRelationChangeListener.getRelation(mFans.id);
            }
            showSubIcon(mFans.relation);
        }
        // When hasFansNum holds for this id, the stored getFansNum value replaces fansNum, so a
        // count changed elsewhere wins.
        if (mRelationChangeListener.hasFansNum(mFans.id)) {
            mFans.fansNum = mRelationChangeListener.getFansNum(mFans.id);
        }
        fansNum.setText(getResources().getString(R.string.fans2) + MediaUtils.formatCount(mFans.fansNum, true));

    }

    /**
     * State 3 shows the mutual icon and state 1 shows the added icon. Every other value shows the
     * add icon.
     */
    private void showSubIcon(int state) {
        if (state == 3) {
            subscribeIcon.setImageResource(R.drawable.nana_common_friends_added_eachother);

        }
        else if (state == 1) {
            subscribeIcon.setImageResource(R.drawable.nana_common_friends_added);
        }
        else {
            subscribeIcon.setImageResource(R.drawable.nana_common_friends_add);
        }
    }
}
