/*
 * Base row for session messages: it inflates the given layout and finds the avatar, tag and
 * privilege icon views. update() picks an avatar key. For type 1 that key is the local user's
 * avatar URL, marked as local; otherwise it is the sender's user id. A cached bitmap is shown at
 * once. On a miss, a default image is shown and an AvatarLoadTask resolves the bitmap, converts it
 * with BitmapUtil.toAvatarBitmap, caches it under the key, and applies it only if the view's tag
 * still matches.
 */
package com.brivanix.zapya.ui.transfer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.file.provider.TransferItemBase;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.friend.official.AvatarResolver;
import com.brivanix.zapya.util.BitmapUtil;

public class SessionViewBase extends LinearLayout {

    protected ImageView mAvatarView;
    protected ImageView mTagView;
    protected Context mContext;
    protected ImageView privilege;
    public SessionViewBase(Context ctx, int layoutId) {
        super(ctx);
        final View view = inflate(getContext(), layoutId, null);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mContext = ctx;
        mAvatarView = (ImageView) this.findViewById(R.id.avatar);
        mTagView = (ImageView) this.findViewById(R.id.tag);
        privilege = (ImageView) this.findViewById(R.id.privilege_cion);
    }

    public void setPrivilegeIcon(boolean isPrivilege){
        // GONE rather than INVISIBLE, so a hidden icon takes no space in the row.
        int visibility = View.GONE;
        if(isPrivilege){
            visibility = View.VISIBLE;
        }
        privilege.setVisibility(visibility);
    }

    public void update(TransferItemBase message) {
        boolean local = false;
        String userId = null;
        // For type 1 the variable holds the local user's avatar URL, not a user id. That URL then
        // serves as both the cache key and the tag.
        if (message.getType() == 1) {
            UserManager um = UserManager.getInstance();
            userId = um.getAvatarUrl();
            local = true;
        } else {
            userId = message.getUserId();
        }
        ImageCache cache = AvatarCacheManager.getInstance().getImageCache();
        Bitmap avatar = cache.get(userId);
        // The tag must be set before the task is created, because AvatarLoadTask reads it in its
        // constructor as the key to compare against later.
        mAvatarView.setTag(userId);
        if (avatar == null || avatar.isRecycled()) {
            mAvatarView.setImageResource(R.drawable.kuaina_nearby_avatar_default);
            AvatarLoadTask task = new AvatarLoadTask(mAvatarView, local);
            task.execute(new String[]{userId});
        } else {
            mAvatarView.setImageBitmap(avatar);
        }
    }

    final class AvatarLoadTask extends AsyncTask {
        private ImageView imageView;

        private String avatarKey;
        private boolean useLocalAvatar;

        protected final Object doInBackground(Object... params) {
            return loadAvatar((String[]) params);
        }

        protected final void onPostExecute(Object result) {
            Bitmap avatar = (Bitmap) result;
            if (avatar == null) {
                return;
            }
            // Make sure that the image is corresponding to the URL
            if (this.avatarKey.equalsIgnoreCase((String)this.imageView.getTag())) {
                this.imageView.setImageBitmap(avatar);
            }
        }

        public AvatarLoadTask(ImageView avatarView, boolean local) {
            imageView = avatarView;
            useLocalAvatar = local;
            avatarKey = (String)avatarView.getTag();
        }

        /**
         * A null key yields null. Otherwise the avatar comes from the first source that works: the
         * cache, then a default-avatar resource, then the local user's avatar (when useLocalAvatar
         * is set), then the file for the profile's first avatar. The rounded flag is set only by
         * the resource and profile-file paths. An ApiException leaves the result null. Converted
         * bitmaps are cached, so a later update() finds them directly.
         */
        private Bitmap loadAvatar(String... params) {
            Bitmap avatar = null;
            boolean rounded = false;
            if (params[0] != null) {
                String avatarKey = params[0];
                ImageCache cache = AvatarCacheManager.getInstance().getImageCache();
                avatar = cache.get(avatarKey);
                if (avatar == null || avatar.isRecycled()) {
                    avatar = null;
                    if (AvatarResolver.isDefaultAvatar(avatarKey)) {
                        avatar = BitmapFactory.decodeResource(mContext.getResources(),
                            AvatarResolver.getDefaultAvatarRes(avatarKey));
                        rounded = true;
                    } else {
                        if (useLocalAvatar) {
                            // The local avatar keeps rounded false when it is passed to
                            // toAvatarBitmap.
                            avatar = UserManager.getInstance().getAvatar();

                        } else {
                            ProfileManager pm = ProfileManager.getInstance();
                            AvatarFileManager afm = AvatarFileManager.getInstance();
                            DmProfileV2 profile = pm.getProfile(params[0]);
                            if (profile != null && profile.getAvatar(0) != null) {
                                try {
                                    String imagePath = afm.getAvatarPath(profile.getAvatar(0), true);
                                    if (imagePath != null) {
                                        rounded = true;
                                        avatar = BitmapFactory.decodeFile(imagePath);
                                    }
                                } catch (ApiException e) {
                                }
                            }
                        }
                    }

                    if (avatar != null) {
                        avatar = BitmapUtil.toAvatarBitmap(avatar, rounded);
                        cache.put(avatarKey, avatar);
                    }
                }
            }
            return avatar;
        }
    }
}
