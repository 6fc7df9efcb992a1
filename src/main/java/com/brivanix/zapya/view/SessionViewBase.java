/*
 * Chat message row that inflates a given layout, shows the sender's avatar and opens the sender's
 * profile when the avatar is tapped. update stores the message and sender id and requests the
 * sender's profile with this view as listener. onSuccess shows the avatar only if the answer's
 * parsed id still matches the current sender.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.volley.VolleyError;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.ProfileApi;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.DmMessage;
import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.ProfileActivity;
import com.brivanix.zapya.application.DmApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SessionViewBase extends LinearLayout implements View.OnClickListener,
        ParsedRequest.ResponseListener<DmProfile> {

    private String userId;
    protected ImageView mAvatarView;

    public SessionViewBase(Context context, int layout) {
        super(context);
        // The layout must contain a view with id card_video_user_avatar; the inflated content
        // fills the width and wraps its height.
        View contentView = inflate(getContext(), layout, null);
        this.addView(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        /* user avatar */
        mAvatarView = (ImageView) this.findViewById(R.id.card_video_user_avatar);
        mAvatarView.setOnClickListener(this);
    }

    /**
     * The message shown, set by update.
     */
    protected DmMessage message;

    /**
     * Binds the row to a message: the sender's avatar is fetched (onSuccess shows it) and a tap
     * on it opens the sender's profile.
     */
    public void update(DmMessage message) {
        this.message = message;
        this.userId = message.fromUser;
        // The request tag is built from "sessionviewbase" plus the sender id, and cached profiles
        // may be used.
        ProfileApi.getInstance().fetchProfileCached("sessionviewbase" + userId, userId, this, false);
    }

    @Override
    public void onSuccess(DmProfile response, String id, boolean cached) {
        // id is the fetched user's profile path; a reused row drops answers for its last user.
        if (!TextUtils.equals(AccountManager.parseUserId(id), userId)) {
            return;
        }
        if (response != null) {
            ImageLoader.getInstance().displayImage(response.getAvatar(), mAvatarView,
                    DmApplication.instance.profileOptions);
        }
    }

    @Override
    public void onError(String id, VolleyError volleyError) {

    }

    @Override
    public void onClick(View view) {
        // Does nothing until update has set a non-empty sender id.
        if (!TextUtils.isEmpty(userId)) {
            Intent intent = new Intent(getContext(), ProfileActivity.class);
            intent.putExtra("userId", userId);
            DmProfile profile = new DmProfile();
            // For the current user, the stored account profile is passed; for anyone else, an
            // empty DmProfile is passed as a string.
            if (AccountManager.isCurrentUser(userId)) {
                profile = AccountManager.getInstance().getProfile();
            }
            intent.putExtra("profile", profile.toString());
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }
}
