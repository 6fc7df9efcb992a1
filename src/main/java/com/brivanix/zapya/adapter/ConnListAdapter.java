/*
 * Builds the rows of a list of UserInfo items, where each row shows nickname, network, a
 * background and an indicator picked from the item's view type, plus an avatar. Avatars are read
 * from a shared avatar cache. On a miss the default bitmap is shown and an AvatarLoadTask runs in
 * the background: it looks up the profile, resolves the first avatar to a local file, decodes and
 * shapes it, then caches it. The icon view's tag holds the userId it is meant to show, and a
 * finished task draws only when that tag still matches. Otherwise it asks the list to bind its
 * rows again, which then hit the cache.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.BitmapUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ConnListAdapter extends ArrayAdapter {

    private static final boolean CAN_ADD_ALL;

    private Set loadingSet = new HashSet();

    static {
        // ArrayAdapter.addAll only exists from API 11, and GINGERBREAD_MR1 is API 10, so only
        // newer platforms take the bulk path.
        CAN_ADD_ALL = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    private final LayoutInflater mInflater;
    private Bitmap mDefaultBitmap;
    private ImageCache mAvatarCache;
    private ImageCache mShareCache;
    private ProfileManager profileManager;
    private AvatarFileManager imageManager;

    public ConnListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAvatarCache = AvatarCacheManager.getInstance().getCache();
        mShareCache = CacheManager.getInstance().getCache();
        mDefaultBitmap = ((BitmapDrawable)context.getResources().getDrawable(
                        R.drawable.kuaina_nearby_avatar_default)).getBitmap();
        profileManager = ProfileManager.getInstance();
        imageManager = AvatarFileManager.getInstance();
    }

    public void onDestroy() {

    }

    /**
     * Replaces all contents; a null list leaves the adapter empty, and the list is still told to
     * refresh.
     */
    public void setData(List data) {
        clear();
        if (data != null) {
            if (CAN_ADD_ALL) {
                addAll(data);
            } else {
                Object item;
                // add(item) sits in the update clause, so it runs after the body has fetched the
                // item, adding each element once and in order.
                for (Iterator iterator = data.iterator(); iterator.hasNext(); add(item)) {
                    item = iterator.next();
                }

            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is kind, except that a nonzero kind with non-null reserved uses level instead;
        // e.g. kind 5, reserved set, level 2 gives type 2. ListView requires every returned type
        // to lie in 0..10, below getViewTypeCount.
        UserInfo uinfo = (UserInfo)getItem(position);
        int kind = uinfo.kind;
        if (kind != 0 && uinfo.reserved != null) {
            kind = uinfo.level;
        }
        return kind;
    }

    @Override
    public int getViewTypeCount() {
        return 11;
    }

    @Override
    public View getView(int position, View convertView , ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewHolder holder;
        // Each inflated row gets one holder stored as its tag, so a recycled row reuses its
        // looked-up child views.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.conn_list_item, parent, false);
            holder = new ViewHolder();
            holder.contentView = convertView.findViewById(R.id.content);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.indicator);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.text);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.text2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserInfo uinfo = (UserInfo) getItem(position);
        // Stored before setAvatar because AvatarLoadTask reads the holder's userId as its cache
        // key.
        holder.userId = uinfo.userId;
        holder.titleView.setText(uinfo.nickName);
        holder.subtitleView.setText(uinfo.network);
        setBackground(viewType, holder);
        setIndicator(viewType, holder);
        if (uinfo.userId != null) {
            setAvatar(uinfo, holder);
        } else {
            holder.iconView.setImageBitmap(mDefaultBitmap);
        }
        return convertView;
    }

    private void setAvatar(UserInfo uinfo, ViewHolder holder) {
        String userId = uinfo.userId;
        Bitmap avatar = mAvatarCache.get(userId);
        // The tag records which user this icon should show, for the check in onPostExecute.
        holder.iconView.setTag(userId);
        if (avatar != null) {
            holder.iconView.setImageBitmap(avatar);
        } else {
            holder.iconView.setImageBitmap(mDefaultBitmap);
            // A cache miss starts a new task on every bind, so the default bitmap stays until some
            // task fills the cache.
            new AvatarLoadTask(holder).execute(new Void[0]);
        }
    }

    /**
     * Type 7 shows the hotspot mark, 8 the nearby mark, and 1–4 and 6 the wifi mark. Other types
     * clear the image, so a recycled row never keeps an old indicator.
     */
    private void setIndicator(int viewType, ViewHolder holder) {
        if (viewType == 7) {
            holder.indicatorView.setImageResource(R.drawable.home_signal_hotspot);
        } else if ((viewType == 6)){
            holder.indicatorView.setImageResource(R.drawable.home_signal_wifi);
        } else if (viewType == 8) {
            holder.indicatorView.setImageResource(R.drawable.home_signal_nearby);
        } else if (viewType == 1) {
            holder.indicatorView.setImageResource(R.drawable.home_signal_wifi);
        } else if (viewType == 2) {
            holder.indicatorView.setImageResource(R.drawable.home_signal_wifi);
        } else if (viewType == 3) {
            holder.indicatorView.setImageResource(R.drawable.home_signal_wifi);
        } else if (viewType == 4) {
            holder.indicatorView.setImageResource(R.drawable.home_signal_wifi);
        } else {
            holder.indicatorView.setImageDrawable(null);
        }
    }

    /**
     * Types 1–4 pick the top, middle, bottom and single pieces of a grouped block; every other
     * type gets the plain home background.
     */
    private void setBackground(int viewType, ViewHolder holder) {
        if ((viewType == 7)||(viewType == 6)) {
            holder.contentView.setBackgroundResource(R.drawable.home_list_item_background);
        } else if (viewType == 1) {
            holder.contentView.setBackgroundResource(R.drawable.conn_wlan_top_background);
        } else if (viewType == 2) {
            holder.contentView.setBackgroundResource(R.drawable.conn_wlan_middle_background);
        } else if (viewType == 3) {
            holder.contentView.setBackgroundResource(R.drawable.conn_wlan_bottom_background);
        } else if (viewType == 4) {
            holder.contentView.setBackgroundResource(R.drawable.conn_wlan_single_background);
        } else {
            holder.contentView.setBackgroundResource(R.drawable.home_list_item_background);
        }
    }

    static final class ViewHolder {
        View contentView;
        TextView subtitleView;
        ImageView iconView;
        String userId;
        ImageView indicatorView;
        TextView titleView;
    }

    /**
     * The key is copied at construction, so it stays the user the task was started for even if the
     * holder is rebound meanwhile.
     */
    private final class AvatarLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private String avatarKey;
        private ViewHolder holder;

        public AvatarLoadTask(ViewHolder holder) {
            this.holder = holder;
            avatarKey = holder.userId;
        }

        @Override
        protected final Bitmap doInBackground(Void... params) {
            return loadBitmap();
        }

        /**
         * Returns null when there is no profile or avatar list, the path lookup throws or yields
         * null, or decoding fails; only the first avatar entry is used.
         */
        private  Bitmap loadBitmap() {
            String avatarLocalPath = null;
            Bitmap result = null;
            DmProfileV2 profile = profileManager.getProfile(avatarKey);
            if (profile != null) {
                List avatarList = profile.getAvatars();
                if (avatarList != null && avatarList.size() != 0) {
                    String remoteAvatarKey = (String)avatarList.get(0);
                    try {
                        avatarLocalPath = imageManager.getAvatarPath(remoteAvatarKey, true);
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                    if (avatarLocalPath != null) {
                        try {
                            result = BitmapFactory.decodeFile(avatarLocalPath);
                            if (result != null) {
                                result = BitmapUtil.toAvatarBitmap(result, true);
                            }
                        } catch (OutOfMemoryError e) {
                            // Both caches are emptied to free memory. Result is null if decodeFile
                            // failed, or holds the unshaped bitmap if the failure came in
                            // toAvatarBitmap.
                            mAvatarCache.clear();
                            mShareCache.clear();
                            DmLog.log("Morgan", "oops, OutOfMemoryError in conn");
                        } catch (Exception e) {
                            // keep whatever bitmap was decoded before the failure
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected final void onPostExecute(Bitmap result) {
            // Runs on the UI thread. A null result leaves the default bitmap in place.
            if (result != null) {
                // Cached even when the row has moved on, so the next bind of this user finds it.
                mAvatarCache.put(avatarKey, result);
                // A matching tag means the holder still shows this user; otherwise the rows are
                // bound again and pick the bitmap up from the cache.
                if (avatarKey.equals(holder.iconView.getTag())) {
                    holder.iconView.setImageBitmap(result);
                } else {
                    notifyDataSetChanged();
                }
            }

        }

    }

}
