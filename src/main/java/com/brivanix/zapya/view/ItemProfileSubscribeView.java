/*
 * Shows one entry of a profile's subscription list, either a subscribed user (type 1) or a
 * subscribed album (type 2), with avatar, name, counts, description and a subscribe toggle.
 * setSubscribeInfo binds the FeedEntry and fills the static fields, then showSubIconAndFansNum
 * overlays relation and fan count from the shared RelationStore before drawing the toggle icon and
 * fans text. Tapping the toggle subscribes at once or asks for confirmation before unsubscribing,
 * through callbacks that hold this view. updateAfterSub shifts the subscriber count by one,
 * notifies the profile listener, writes relation and count back to the store and redraws. Tapping
 * the row opens the user's profile or the album screen.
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
import com.brivanix.library.object.Album;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.object.FeedEntry;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.AlbumDetailActivity;
import com.brivanix.zapya.activity.ProfileActivity;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.callback.ProfileListener;
import com.brivanix.zapya.callback.RelationStore;
import com.brivanix.zapya.component.CommonDialog;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.util.OperationHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class ItemProfileSubscribeView extends RelativeLayout implements View.OnClickListener {
    private ImageView avatar;
    private TextView name;
    private ImageView userSex;
    private TextView recommendNum;
    private TextView fansNum;
    private TextView heartNum;
    private TextView desc;
    private View subscribeView;
    private ImageView subscribeIcon;
    private View rootView;

    /**
     * Shared with the callbacks in this package and changed in place by showSubIconAndFansNum and
     * updateAfterSub.
     */
    FeedEntry mSubscribe;
    Context mContext;
    private boolean isFromMe;
    private ProfileListener mProfileChangeListener;
    /**
     * Keyed by user id for type 1 and by album id for type 2; it holds both a relation and a fans
     * count per id.
     */
    private RelationStore mRelationChangeListener;

    public ItemProfileSubscribeView(Context context) {
        super(context);
    }

    public ItemProfileSubscribeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemProfileSubscribeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatar = (ImageView) findViewById(R.id.userAvatar);
        name = (TextView) findViewById(R.id.userName);
        userSex = (ImageView) findViewById(R.id.userSex);
        recommendNum = (TextView) findViewById(R.id.recommendNum);
        fansNum = (TextView) findViewById(R.id.fansNum);
        heartNum = (TextView) findViewById(R.id.heartNum);
        desc = (TextView) findViewById(R.id.userDesc);
        subscribeView = findViewById(R.id.subscribeView);
        subscribeView.setOnClickListener(this);
        subscribeIcon = (ImageView) findViewById(R.id.subscribe);
        rootView = findViewById(R.id.rootView);
        rootView.setOnClickListener(this);
    }

    /**
     * Must run after inflation. An entry whose type is neither 1 nor 2 leaves the text and avatar
     * views with whatever they showed before, and only the subscribe part is refreshed.
     */
    public void setSubscribeInfo(Context context, FeedEntry subscribe,
                                 ProfileListener profileChangeListener, RelationStore relationChangeListener,
                                 boolean isFromMe) {
        mContext = context;
        mSubscribe = subscribe;
        mProfileChangeListener = profileChangeListener;
        mRelationChangeListener = relationChangeListener;
        this.isFromMe = isFromMe;

        // type 1 is a subscribed user, type 2 a subscribed album
        if (subscribe.type == 1) {
            ImageLoader.getInstance().displayImage(subscribe.userAvatar,
                    avatar,
                    DmApplication.instance.profileOptions);

            name.setText(subscribe.userName);
            userSex.setVisibility(VISIBLE);
            // Any gender other than "m", including null, gets the female icon; calling equals on
            // the literal avoids a null dereference.
            if ("m".equals(subscribe.userGender)) {
                userSex.setImageResource(R.drawable.nana_common_male);
            } else {
                userSex.setImageResource(R.drawable.nana_common_female);
            }
            recommendNum.setText(getResources().getString(R.string.recommend2)
                    + MediaUtils.formatCount(subscribe.userRecommendNum, true));
            heartNum.setText(MediaUtils.formatCount(subscribe.userPraiseNum, true));

            String signature = subscribe.userSignature;
            // A null or empty signature falls back to the default text, and the same fallback
            // applies to an album description.
            if (TextUtils.isEmpty(signature)) {
                 signature= getResources().getString(R.string.default_signature);
            }
            desc.setText(MediaUtils.toHalfWidth(signature));
        } else if (subscribe.type == 2) {
            avatar.setImageResource(R.drawable.kuaina_common_icon_zhaunji_touxiang);
            name.setText(subscribe.albumName);
            recommendNum.setText(getResources().getString(R.string.recommend2)
                    + MediaUtils.formatCount(subscribe.albumRecommendNum, true));
            heartNum.setText(MediaUtils.formatCount(subscribe.albumPraiseNum, true));
            String signature = subscribe.albumDesc;
            if (TextUtils.isEmpty(signature)) {
                signature = getResources().getString(R.string.default_signature);
            }
            desc.setText(MediaUtils.toHalfWidth(signature));
            // INVISIBLE keeps the icon's space, so album rows keep the same layout as user rows.
            userSex.setVisibility(INVISIBLE);
        }
        showSubIconAndFansNum();
    }

    @Override
    public void onClick(View v) {
        if (v == subscribeView) {
            toggleSubscribe();
        } else if (v == rootView) {
            lookSubscribeInfo();
        }
    }

    /**
     * Does nothing for the signed-in user's own entry, or when checkLoginError returns true.
     */
    private void toggleSubscribe() {
        if (AccountManager.isCurrentUser(mSubscribe.userId)) {
            return;
        }
        if (MediaUtils.checkLoginError(mContext)) {
            return;
        }
        if (mSubscribe.type == 1) {
            toggleSubscribeUser();
        } else if (mSubscribe.type == 2) {
            toggleSubscribeAlbum();
        }
    }

    /**
     * Relation 1 or 3 asks for confirmation before unsubscribing, 0 or 2 subscribes at once and
     * passes the current relation along, and any other value does nothing. Both paths share one
     * callback instance.
     */
    private void toggleSubscribeUser() {
        SubscribeUserCallback callback = new SubscribeUserCallback(this);
        if (mSubscribe.userRelation == 1 || mSubscribe.userRelation == 3) {
            CommonDialog.showMessage(mContext, CommonDialog.TYPE_ASK, getResources()
                    .getString(R.string.confirm_unsubscribe), new UnsubscribeUserDialogListener(this, callback));
        } else if (mSubscribe.userRelation == 0 || mSubscribe.userRelation == 2) {
            MobclickAgent.onEvent(mContext, "subscribeUser", "profileSubscribeList");
            OperationHelper.changeChannelSubscription(mContext, true, mSubscribe.userRelation, mSubscribe.userId,
                    callback);
        }
    }

    /**
     * A relation of 1 asks for confirmation before unsubscribing, and any other value subscribes
     * at once; the Album built here carries only name and id.
     */
    private void toggleSubscribeAlbum() {
        SubscribeAlbumCallback callback = new SubscribeAlbumCallback(this);
        Album album = new Album();
        album.name = mSubscribe.albumName;
        album.id = Long.valueOf(mSubscribe.albumId);
        if (mSubscribe.albumRelation == 1) {
            CommonDialog.showMessage(mContext, CommonDialog.TYPE_ASK, getResources()
                    .getString(R.string.confirm_unsubscribe), new UnsubscribeAlbumDialogListener(this, album, callback));
        } else {
            MobclickAgent.onEvent(mContext, "subscribeAlbum", "profileSubscribeList");
            OperationHelper.changeSubscription(mContext, true, album, callback, true);
        }
    }

    /**
     * Example: a user entry with 10 subscribers and isSubscribe true becomes 11 and 11 is stored
     * under the user id. The relation is not changed here, so the stored relation is whatever the
     * entry holds at the call.
     */
    final void updateAfterSub(boolean isSubscribe) {
        if (mSubscribe.type == 1) {
            if (isSubscribe) {
                mSubscribe.userSubsNum++;
                mProfileChangeListener.onSubscriptionChanged(true, 1);
            } else {
                mSubscribe.userSubsNum--;
                mProfileChangeListener.onSubscriptionChanged(false, 1);
            }

            mRelationChangeListener.putInt(mSubscribe.userId, mSubscribe.userRelation);
            mRelationChangeListener.putLong(mSubscribe.userId, mSubscribe.userSubsNum);
        } else if (mSubscribe.type == 2) {
            if (isSubscribe) {
                mSubscribe.albumSubsNum++;
                mProfileChangeListener.onSubscriptionChanged(true, 1);
            } else {
                mSubscribe.albumSubsNum--;
                mProfileChangeListener.onSubscriptionChanged(false, 1);
            }

            mRelationChangeListener.putInt(mSubscribe.albumId, mSubscribe.albumRelation);
            mRelationChangeListener.putLong(mSubscribe.albumId, mSubscribe.albumSubsNum);
        }
        showSubIconAndFansNum();
    }

    /**
     * Values from mRelationChangeListener override the entry. When hasRelation reports the id,
     * getRelation replaces the relation, and when hasFansNum reports it, getFansNum replaces the
     * count. That way values written by updateAfterSub are read back on later binds.
     */
    private void showSubIconAndFansNum() {
        if (mSubscribe.type == 1) {
            subscribeIcon.setVisibility(VISIBLE);
            // The owner's own entry hides the toggle and skips the stored relation, but the fans
            // count below is still read from the store.
            if (AccountManager.isCurrentUser(mSubscribe.userId)) {
                subscribeIcon.setVisibility(INVISIBLE);
            } else {
                if (mRelationChangeListener.hasRelation(mSubscribe.userId)) {
                    mSubscribe.userRelation = mRelationChangeListener.getRelation(mSubscribe.userId);
                }

                changeUserSubIcon(mSubscribe.userRelation);
            }

            // 用户
            if (mRelationChangeListener.hasFansNum(mSubscribe.userId)) {
                mSubscribe.userSubsNum = mRelationChangeListener.getFansNum(mSubscribe.userId);
            }
            fansNum.setText(getResources().getString(R.string.fans2)
                    + MediaUtils.formatCount(mSubscribe.userSubsNum, true));

        } else if (mSubscribe.type == 2) {
            subscribeIcon.setVisibility(VISIBLE);
            if (AccountManager.isCurrentUser(mSubscribe.userId)) {
                subscribeIcon.setVisibility(INVISIBLE);
            } else {
                if (mRelationChangeListener.hasRelation(mSubscribe.albumId)) {
                    mSubscribe.albumRelation = mRelationChangeListener.getRelation(mSubscribe.albumId);
                }

                changeAlbumSubIcon(mSubscribe.albumRelation);
            }
            // 专辑
            if (mRelationChangeListener.hasFansNum(mSubscribe.albumId)) {
                mSubscribe.albumSubsNum = mRelationChangeListener.getFansNum(mSubscribe.albumId);
            }
            fansNum.setText(getResources().getString(R.string.fans2)
                    + MediaUtils.formatCount(mSubscribe.albumSubsNum, true));

        }
    }

    /**
     * 3 and 1 get their own icons; 0, 2 and any other value get the plain add icon.
     */
    private void changeUserSubIcon(int relation) {
        if (relation == 3) { // 相互关注
            subscribeIcon.setImageResource(R.drawable.nana_common_friends_added_eachother);
        } else if (relation == 1) { // 已关注
            subscribeIcon.setImageResource(R.drawable.nana_common_friends_added);
        } else { // 未关注
            subscribeIcon.setImageResource(R.drawable.nana_common_friends_add);
        }
    }

    /**
     * Albums have two states only: 1 shows the added icon and every other value the add icon.
     */
    private void changeAlbumSubIcon(int relation) {
        if (relation == 1) {
            subscribeIcon.setImageResource(R.drawable.nana_common_friends_added);
        } else {
            subscribeIcon.setImageResource(R.drawable.nana_common_friends_add);
        }
    }

    /**
     * The signed-in user's own entry opens nothing.
     */
    private void lookSubscribeInfo() {
        if (AccountManager.isCurrentUser(mSubscribe.userId)) {
            return;
        }
        if (mSubscribe.type == 1) {
            DmProfile profile = new DmProfile(mSubscribe);
            ProfileActivity.startActivity(getContext(), mSubscribe.userId, profile);
        } else if (mSubscribe.type == 2) {
            // Only an album relation of exactly 1 counts as subscribed in the Album passed on.
            int subscribed= mSubscribe.albumRelation == 1 ? 1 : 0;
            Album album = new Album(Long.valueOf(mSubscribe.albumId), mSubscribe.albumName, mSubscribe.albumDesc, subscribed);
            // Clears the album listener, passing position 0 and null, before the album screen
            // opens, so this list registers no callback for it.
            AlbumDetailActivity.setAlbumChangeListener(0, null);
            AlbumDetailActivity.startPlayFromAlbum(mContext, album, true);

        }
    }
}
