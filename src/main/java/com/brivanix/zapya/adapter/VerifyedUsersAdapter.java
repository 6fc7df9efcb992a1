/*
 * Backs a list of verified users, one row layout each, showing the nickname (or the JID when the
 * nickname is empty), an avatar, and either a follow button or an interact button chosen by
 * attentionAdded. Profile data is filled in lazily: the first time a user is bound, getView starts
 * an AvatarLoadTask that reads or fetches the profile off the UI thread, publishes a changed
 * nickname and stores a decoded avatar in the shared image cache keyed by JID. A task writes to
 * its row only while the ViewHolder still shows the position it started for. Button clicks read
 * their VerifiedUser back from the button's tag.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.ProfileStore;
import com.brivanix.library.xmpp.util.JabberUtils;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.SessionActivity;
import com.brivanix.zapya.activity.VerifiedUsersActivity;
import com.brivanix.zapya.util.BitmapUtil;

import java.util.List;

public class VerifyedUsersAdapter extends ArrayAdapter {
    /**
     * Plain data record shared between the list and the background tasks; loadUser mutates
     * nickname and avatarLoaded from a worker thread.
     */
    public static final class VerifiedUser {
        /**
         * 用户JID
         */
        public String jabberId;
        /**
         * 用户昵称
         */
        public String nickname;
        /**
         * 该用户是否被关注
         */
        public boolean attentionAdded;

        /**
         * Set to true once a load task has been started for this user, so getView launches at most
         * one task per user object.
         */
        public boolean avatarLoaded;

        public int userType;

        public VerifiedUser() {
            this.jabberId = null;
            this.nickname = null;
            this.attentionAdded = false;
            this.avatarLoaded = false;
        }
    }

    /**
     * The position field holds the adapter position the row is currently bound to; load tasks
     * compare it with their own copy to detect recycling.
     */
    private final class ViewHolder {
        public TextView nickNameView;
        public ImageView avatarView;
        public TextView addAttentionView;
        public TextView interactView;
        public int position;

    }

    /**
     * Copies holder.position when constructed, so it must be created after getView has set that
     * position. Example: started for position 3, the row is scrolled and rebound to position 11,
     * so 11 != 3 and both the nickname and the avatar update are dropped.
     */
    final class AvatarLoadTask extends AsyncTask {
        private ViewHolder holder;
        private int position;

        @Override
        protected final Object doInBackground(Object... params) {
            return loadUser((VerifiedUser[]) params);
        }

        @Override
        protected final void onPostExecute(Object result) {
            VerifiedUser user = (VerifiedUser) result;
            if (this.holder.position == this.position) {
                // The avatar is read back from the cache instead of from the result, because
                // loadUser stores the bitmap only there; on a failed decode this stays null and
                // the current image is kept.
                Bitmap b = VerifyedUsersAdapter.this.mAvatarCache.get(user.jabberId);
                if (b != null) {
                    this.holder.avatarView.setImageBitmap(b);
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected final void onProgressUpdate(Object... itemPosChanged) {
            VerifiedUser[] users = (VerifiedUser[]) itemPosChanged;
            if (this.position == this.holder.position) {
                this.holder.nickNameView.setText(users[0].nickname);
            }
            super.onProgressUpdate(itemPosChanged);
        }

        public AvatarLoadTask(ViewHolder holder) {
            this.holder = holder;
            this.position = holder.position;
        }

        /**
         * Tries the stored profile first and fetches it only when absent. A changed nickname is
         * persisted and sent to the UI. An ApiException leaves the row on the default avatar.
         */
        private VerifiedUser loadUser(VerifiedUser... users) {
            Bitmap bitmap;
            VerifiedUser user = users[0];
            user.avatarLoaded = true;
            ProfileManager pm = ProfileManager.getInstance();
            // The locally held profile is used first and loadProfile is called only when it is
            // absent; if both give null, the user is returned unchanged and no progress is
            // published.
            DmProfileV2 profile = pm.getProfile(user.jabberId);
            if (profile == null) {
                profile = pm.loadProfile(user.jabberId);
            }
            if (profile != null) {
                String nickname = profile.getNickName();
                // The store is written only when a non-null nickname differs from the one already
                // shown, so unchanged nicknames cost nothing.
                if (nickname != null && !nickname.equals(user.nickname)) {
                    ProfileStore.getInstance().updateNickname(user.jabberId, nickname);
                    user.nickname = nickname;
                }
                // Published whenever a profile was found, even if the nickname did not change.
                publishProgress(new VerifiedUser[]{user});
                // No download when the avatar is already cached or the profile has no URL at index
                // 0.
                if (VerifyedUsersAdapter.this.mAvatarCache.get(user.jabberId) == null && profile.getAvatarUrl(0) != null) {
                    try {
                        String path = AvatarFileManager.getInstance().getAvatarPath(profile.getAvatarUrl(0), true);
                        // An empty path or a failed decode leaves the cache untouched, so the row
                        // keeps the default avatar.
                        if (!TextUtils.isEmpty(path) && (bitmap = BitmapUtil.toAvatarBitmap(BitmapFactory.decodeFile(path), false)) != null) {
                            VerifyedUsersAdapter.this.mAvatarCache.put(user.jabberId, bitmap);
                        }
                    } catch (ApiException e) {
                    }
                }
            }
            return user;
        }
    }

    /**
     * Cache obtained from AvatarCacheManager and keyed by JID; it is read on the UI thread and
     * written from load tasks.
     */
    private ImageCache mAvatarCache = AvatarCacheManager.getInstance().getImageCache();
    private Bitmap defaultBitmap;
    private LayoutInflater mInflater;

    public VerifyedUsersAdapter(Context context) {
        super(context, 0);
        this.mInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        // Decoded once per adapter and reused for every row whose avatar is not cached.
        this.defaultBitmap = BitmapUtil.toAvatarBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.kuaina_nearby_avatar_default), false);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        // Listeners are attached only when a row is first inflated; they look up the user from the
        // clicked view's tag, so rebinding only has to update tags.
        if (v == null) {
            v = this.mInflater.inflate(R.layout.verified_users_listview_row, parent, false);
            holder = new ViewHolder();
            holder.nickNameView = (TextView) v.findViewById(R.id.nickName);
            holder.avatarView = (ImageView) v.findViewById(R.id.avatar);
            holder.addAttentionView = (TextView) v.findViewById(R.id.addattention);
            holder.interactView = (TextView) v.findViewById(R.id.tointeract);
            holder.addAttentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter's context is cast to VerifiedUsersActivity here, so the adapter
                    // must be created with that activity, otherwise the click throws
                    // ClassCastException.
                    VerifiedUser user = (VerifiedUser) v.getTag();
                    ((VerifiedUsersActivity) VerifyedUsersAdapter.this.getContext()).addOrCancelAttention(user);
                }
            });
            holder.interactView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VerifiedUser user = (VerifiedUser) v.getTag();
                    Intent it = new Intent(VerifyedUsersAdapter.this.getContext(), SessionActivity.class);
                    // The stored JID is converted with JabberUtils.toFullJid before being handed
                    // to SessionActivity.
                    it.putExtra("jabberID", JabberUtils.toFullJid(user.jabberId));
                    it.putExtra("nickname", user.nickname);
                    it.putExtra("fromInteract", false);
                    it.putExtra("fromDanaVip", true);
                    it.putExtra("default_page", 1);
                    VerifyedUsersAdapter.this.getContext().startActivity(it);
                }
            });
            v.setTag(holder);
        }
        VerifiedUser user = (VerifiedUser) getItem(pos);
        holder = (ViewHolder) v.getTag();
        // Must be set before the task below is created, since the task copies this value.
        holder.position = pos;
        // The flag is set before execute so that rebinding the same user while the task runs does
        // not start a second one.
        if (!user.avatarLoaded) {
            user.avatarLoaded = true;
            new AvatarLoadTask(holder).execute(new VerifiedUser[]{user});
        }
        if (!TextUtils.isEmpty(user.nickname)) {
            holder.nickNameView.setText(user.nickname);
        } else {
            holder.nickNameView.setText(user.jabberId);
        }
        // The cache may be filled later by a task; onPostExecute then replaces the default image
        // if the row is unchanged.
        if (this.mAvatarCache.get(user.jabberId) != null) {
            holder.avatarView.setImageBitmap(this.mAvatarCache.get(user.jabberId));
        } else {
            holder.avatarView.setImageBitmap(this.defaultBitmap);
        }
        // Exactly one of the two buttons is visible, and only the visible one gets the user as its
        // tag.
        if (user.attentionAdded) {
            holder.addAttentionView.setVisibility(View.GONE);
            holder.interactView.setVisibility(View.VISIBLE);
            holder.interactView.setTag(user);
        } else {
            holder.addAttentionView.setVisibility(View.VISIBLE);
            holder.interactView.setVisibility(View.GONE);
            holder.addAttentionView.setTag(user);
        }
        return v;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Adds a batch with a single change notification; ArrayAdapter.addAll exists only above API
     * 10, so older devices add one by one. A null list still triggers a notification.
     */
    public void addAll(List users) {
        setNotifyOnChange(false);
        if (users != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                super.addAll(users);
            } else {
                for (VerifiedUser user : (List<VerifiedUser>) users) {
                    add(user);
                }
            }
        }
        setNotifyOnChange(true);
        notifyDataSetChanged();
    }
}
