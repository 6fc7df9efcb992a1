/*
 * Lists friend items sorted into letter groups, with a search filter and avatars loaded in the
 * background. setData supplies the full list, which also becomes the displayed list; the filter
 * matches nicknames against the full list and replaces the displayed list with the matching items.
 * Rows show a catalog letter wherever the first sortKey character changes, and a missing avatar
 * starts one AsyncTask per user id, tracked in loadingList. When a task loads a profile, the
 * friend item is filled in, the displayed list is re-sorted, and notifiyListDataSetChanged
 * recounts genders into the views given to setView.
 */
package com.brivanix.zapya.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.BitmapUtil;
import com.brivanix.zapya.util.FriendSortComparator;
import com.brivanix.zapya.util.PinyinConverter;
import com.brivanix.zapya.valueobject.FriendItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserFriendAdapter extends BaseAdapter implements Filterable,
        SectionIndexer {
    static final String TAG = UserFriendAdapter.class.getSimpleName();
    Activity context;
    /**
     * Full list set by setData; the filter always searches this list, not the filtered one.
     */
    private List list;
    /**
     * Match ranges recorded by getFilterIndex; cleared at the start of each filter run.
     */
    private ArrayList mFilterIndexs;
    private FilterFriend mFilter;
    /**
     * Items produced by the last filter run; they become friendLists through setSearchData.
     */
    private ArrayList mDisplayData;
    int male = 0;
    int female = 0;
    ProgressBar maleProgressBar;
    TextView maletextView;
    TextView femaletextView;
    /**
     * User ids with an avatar task in flight, so rebinding a row while its load runs starts no
     * second task; onPostExecute removes the id.
     */
    private Set loadingList = new HashSet();
    ImageCache avatarCache;
    /**
     * Screen density, used by updatebar to turn dp constants into pixels.
     */
    private float density;
    /**
     * Placeholder shown until an avatar loads, and for negative-kind friends without a fixed
     * image.
     */
    private Bitmap defaultDrawable;

    private int friendlistsize;
    /**
     * List read by getCount, getItem and getView: either the full list or the last filter result.
     * setData must run before the list is shown, since getCount reads it directly.
     */
    private List friendLists;
    private RelativeLayout view;

    public UserFriendAdapter(Activity context) {
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        avatarCache = AvatarCacheManager.getInstance().getCache();
        defaultDrawable = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.kuaina_nearby_avatar_default);
        mFilterIndexs = new ArrayList();
    }

    public void setView(TextView maleview, TextView femaleview,
                        ProgressBar maleBar, RelativeLayout rel) {

        this.maletextView = maleview;
        this.femaletextView = femaleview;
        this.maleProgressBar = maleBar;
        this.view = rel;
    }

    public void setData(List list) {
        friendLists = list;
        friendlistsize = friendLists.size();
        this.list = friendLists;
    }

    private void setSearchData(List list) {
        // The cast needs an ArrayList; publishResults always passes one.
        mDisplayData = (ArrayList) list;
        friendLists = list;
    }

    @Override
    public FriendItem getItem(int position) {
        return (FriendItem) friendLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return friendLists.size();
    }

    /**
     * Dropping the cached bitmap makes the next bind of that user miss the cache and start a new
     * load.
     */
    public void removeCacheByUserid(String userid) {
        avatarCache.remove(userid);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Counts items whose gender is exactly "m" as male and all others as female, over the
     * displayed list; setView must have been called first.
     */
    public void notifiyListDataSetChanged() {
        male = 0;
        for (int i = 0; i < friendLists.size(); i++) {
            if (((FriendItem) friendLists.get(i)).gender.equals("m")) {
                male++;
            }
        }
        female = friendLists.size() - male;

        maletextView.setText(String.valueOf(male));
        femaletextView.setText(String.valueOf(female));
        // Female share in whole percent, truncated: 3 of 12 gives 25. An empty list divides 0.0 by
        // 0, giving NaN, which the int cast turns into 0.
        int friendpercent = (int) ((double) female / friendLists.size() * 100);
        maleProgressBar.setProgress(friendpercent);
        updatebar(friendpercent, view);
        this.notifyDataSetChanged();
    }

    public void updatebar(int percent, View v) {
        WindowManager wm = context.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        // Left offset that centres a span of 186.6 dp on the screen; the marker sits at the
        // percent point along that span, shifted left by 53 dp. With width 1080 px, density 3 and
        // 25 percent: offset 260.1, length 139.95, dotlen 241.05, so leftMargin becomes 241.
        float div_lenth = (float) ((width - 186.6 * density) / 2);
        float length = (float) (186.6 * density * (percent / 100.0f));
        float dotlen = (float) div_lenth + length - 53 * density;
        // The cast requires v to sit inside a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v
                .getLayoutParams();
        // Falls back to the span's start if the marker would land at or past the screen's right
        // edge.
        if (dotlen >= width) {
            params.leftMargin = (int) div_lenth;
        } else {
            params.leftMargin = (int) dotlen;
        }

        v.setLayoutParams(params);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder = null;
        if (null == convertView) {
            holder = new FriendViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.zapya_friend_list_item, null);
            holder.nickNameView = (TextView) convertView
                    .findViewById(R.id.user_nick_name);
            holder.catalogView = (TextView) convertView
                    .findViewById(R.id.tv_catalog);
            holder.avatarView = (ImageView) convertView
                    .findViewById(R.id.contactitem_avatar_iv);
            holder.signatureView = (TextView) convertView
                    .findViewById(R.id.user_signature);
            holder.indicatorView = (ImageView) convertView
                    .findViewById(R.id.indicator);
            holder.dividerView = convertView.findViewById(R.id.driver);

            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }
        // holder.userId records which user the recycled row now shows, so a finished avatar task
        // can tell whether the row still belongs to its user.
        FriendItem friend = (FriendItem) friendLists.get(position);
        holder.userId = friend.userId;
        holder.nickNameView.setText(friend.nickName);
        holder.signatureView.setText(friend.intro);

        holder.indicatorView.setVisibility(View.VISIBLE);
        // Kinds 8, 6 and 7 pick the nearby, wifi and hotspot signal drawables; any other kind
        // hides the indicator.
        switch (friend.kind) {
            case 8:
                holder.indicatorView.setImageResource(R.drawable.home_signal_nearby);
                break;
            case 6:
                holder.indicatorView.setImageResource(R.drawable.home_signal_wifi);
                break;
            case 7:
                holder.indicatorView.setImageResource(R.drawable.home_signal_hotspot);
                break;
            default:
                holder.indicatorView.setVisibility(View.GONE);
                break;
        }

        // The first row always opens a group, labelled with the first sortKey character or, when
        // sortKey is empty, with the first character of userId.
        if (position == 0) {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.GONE);
            if (friend.sortKey.length() > 0) {
                holder.catalogView.setText(friend.sortKey.substring(0, 1));
            } else {
                holder.catalogView.setText(friend.userId.substring(0, 1));
            }
        } else {
            // Later rows show a catalog letter only when their first sortKey character differs
            // from the previous row's: "LI" after "LA" hides the letter and shows the divider,
            // while "MA" after "LI" shows "M".
            char first = 0;
            if (((FriendItem) friendLists.get(position - 1)).sortKey.length() > 0) {
                first = ((FriendItem) friendLists.get(position - 1)).sortKey
                        .charAt(0);
                if (friend.sortKey.length() > 0) {
                    char second = friend.sortKey.charAt(0);
                    if (second == first) {
                        holder.catalogView.setVisibility(View.GONE);
                        holder.dividerView.setVisibility(View.VISIBLE);
                    } else {
                        holder.catalogView.setVisibility(View.VISIBLE);
                        holder.catalogView.setText(String.valueOf(second));
                        holder.dividerView.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Negative kinds get fixed drawables for three specific user ids and the placeholder
        // otherwise, and never start a load.
        if (friend.kind < 0) {
            if (friend.userId.equals("1003")) {
                holder.avatarView
                        .setImageResource(R.drawable.kuaina_nearby_avatar_officer);
            } else if (friend.userId.equals("1002")) {
                holder.avatarView
                        .setImageResource(R.drawable.kuaina_nearby_avatar_officer);
            } else if (friend.userId.equals("1001")) {
                holder.avatarView
                        .setImageResource(R.drawable.kuaina_nearby_avatar_hearsay);
            } else {
                holder.avatarView.setImageBitmap(defaultDrawable);
            }
        } else {
            // The cache key is the user id, which removeCacheByUserid and AvatarLoadTask also use.
            Bitmap bitmap = this.avatarCache.get(friend.userId);
            if (bitmap != null) {
                holder.avatarView.setImageBitmap(bitmap);

            } else {
                // The placeholder is set first so a recycled row does not keep the previous user's
                // avatar while loading.
                holder.avatarView.setImageBitmap(defaultDrawable);
                if (!loadingList.contains(friend.userId)) {
                    loadingList.add(friend.userId);
                    new AvatarLoadTask(friend.userId, holder, friend).execute();
                }

            }
        }
        return convertView;
    }

    /**
     * Loads one user's profile and avatar file on a background thread, then updates the cache, the
     * row and the friend item on the UI thread.
     */
    final class AvatarLoadTask extends
            AsyncTask<Void, Void, Bitmap> {
        private String userId;
        private FriendViewHolder holder;
        private boolean needsProfile;
        private FriendItem friend;
        private DmProfileV2 loadedUser;

        public AvatarLoadTask(String userId, FriendViewHolder holder,
                              FriendItem friend) {
            this.holder = holder;
            this.userId = userId;
            this.friend = friend;
            // Captured at creation so onPostExecute re-sorts only when this task filled in a
            // friend that had no profile.
            this.needsProfile = friend.profile == null;
        }

        @Override
        protected final Bitmap doInBackground(Void... params) {
            return loadAvatar();
        }

        private Bitmap loadAvatar() {
            Bitmap bitmap = null;
            // If the row was rebound to another user in the meantime, nothing is loaded and both
            // the bitmap and loadedUser stay null.
            if (holder.userId.equals(userId)) {
                try {
                    // Tries the local profile first and calls fetchProfile only when there is
                    // none; a null from fetchProfile ends the load with no bitmap.
                    DmProfileV2 user = ProfileManager.getInstance().getLocalProfile(userId);
                    if (null == user) {
                        user = ProfileManager.getInstance().fetchProfile(userId);
                        if (null == user) {
                            return bitmap;
                        }
                    }
                    // The avatar key at index 0 is resolved to a file path and decoded; an empty
                    // key leaves the bitmap null but still keeps the profile.
                    String avatar = user.getAvatar(0);
                    // The profile is kept for onPostExecute, which fills in the friend's fields.
                    loadedUser = user;
                    if (null != avatar && !TextUtils.isEmpty(avatar)) {
                        bitmap = BitmapFactory.decodeFile(AvatarFileManager
                                .getInstance().getAvatarFilePath(avatar, true));
                    }
                } catch (ApiException e) {
                } catch (Exception e) {
                }  catch (OutOfMemoryError oom) {
                    // Out of memory empties both the avatar cache and the shared image cache, and
                    // the task returns no bitmap; other exceptions also return null.
                    DmLog.log("Taylor",
                            "OutOfMemoryError in user friend page");
                    avatarCache.clear();
                    CacheManager.getInstance().getCache().clear();
                }
            }
            return bitmap;
        }

        @Override
        protected final void onPostExecute(Bitmap newAvatar) {
            // Removing the id lets a later cache miss start a new task, including after a failed
            // load.
            loadingList.remove(userId);
            if (newAvatar != null) {
                // The converted bitmap, not the raw decode, is cached and shown.
                Bitmap bitmap = BitmapUtil.toAvatarBitmap(newAvatar, true);
                avatarCache.put(userId, bitmap);
                // Updates the row only if it still shows this user.
                if (userId.equals(holder.userId)) {
                    holder.avatarView.setImageBitmap(bitmap);
                }
            }
            DmProfileV2 user = loadedUser;
            // Profile fields are copied only if friend.profile is still unset. An empty nickname
            // falls back to userId, and sortKey is the uppercased segmented pinyin of the
            // nickname.
            if (friend.profile == null && user != null) {
                friend.profile = user;
                friend.intro = user.getSignature();
                if (TextUtils.isEmpty(user.getNickname())) {
                    friend.nickName = userId;
                } else {
                    friend.nickName = user.getNickname();
                }
                friend.gender = user.getGender();
                friend.sortKey = PinyinConverter.toPinyinSegmented(user.getNickname())
                        .toUpperCase();
            }
            // Re-sorts the displayed list in place and recounts genders, which needs the views
            // from setView.
            if (needsProfile && friend.profile != null) {
                Collections.sort(friendLists, new FriendSortComparator());
                notifiyListDataSetChanged();
            }
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public int getPositionForSection(int section) {
        // Section 33 always maps to the top of the list.
        if (section == 33) {
            return 0;
        }
        // Scans rows for the first sortKey whose uppercased first character equals section and
        // returns its index plus one, e.g. keys "ANNA" and "BO" with section 'B' give 2; no match
        // gives -1.
        int pos = -1;
        int maxlen = getCount();
        for (int i = 0; i < maxlen; i++) {
            String item = ((FriendItem) friendLists.get(i)).sortKey;
            if (!TextUtils.isEmpty(item)) {
                if (item.toUpperCase().charAt(0) == section) {
                    pos = i + 1;
                    break;
                }
            }
        }
        return pos;
    }

    final class FriendViewHolder {
        public TextView nickNameView;
        public TextView signatureView;
        public ImageView avatarView;
        public TextView catalogView;
        public ImageView indicatorView;
        public View dividerView;
        /**
         * User id of the item last bound to this row; read by AvatarLoadTask.
         */
        String userId;
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so one filter instance serves every query.
        if (mFilter == null) {
            mFilter = new FilterFriend();
        }
        return mFilter;
    }

    class FilterFriend extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {

            FilterResults results = new FilterResults();
            ArrayList newValues = new ArrayList();
            // Runs on the filter's worker thread and works on nicknames rather than items;
            // publishResults looks the matching items up again.
            mFilterIndexs.clear();

            List allFriends = list;
            for (int i = 0; i < allFriends.size(); i++) {
                newValues.add(((FriendItem) allFriends.get(i)).nickName);
            }
            // A null or empty query keeps every nickname.
            if (prefix == null || prefix.length() == 0) {
                results.values = newValues;
                results.count = newValues.size();
            } else {
                String prefixString = prefix.toString();
                int count = newValues.size();

                ArrayList values = new ArrayList(count);
                for (int i = 0; i < count; i++) {
                    String value = (String) newValues.get(i);
                    // A nickname matches if the query appears, ignoring case, in its segmented
                    // pinyin or in the nickname itself; pinyin is checked first.
                    String pinyin = PinyinConverter.toPinyinSegmented(value);
                    if (pinyin.toLowerCase().contains(
                            prefixString.toLowerCase())) {

                        getFilterIndex(pinyin, prefixString);

                        values.add(value);
                    } else if (value.toLowerCase().contains(
                            prefixString.toLowerCase())) {
                        getFilterIndex(value, prefixString);
                        values.add(value);
                    }
                }
                results.values = values;
                results.count = values.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Turns the matched names back into items from the full list. A repeated name is
            // skipped because the inner loop already added every item with that name: two friends
            // called "Li" appear twice in values but are added once each.
            mDisplayData = new ArrayList(results.count);
            ArrayList<String> values = (ArrayList<String>) results.values;
            Set<String> seen = new HashSet<String>();
            for (String name : values) {
                if (!seen.add(name)) {
                    continue;
                }
                for (FriendItem item : (List<FriendItem>) list) {
                    if (item.nickName.equals(name)) {
                        mDisplayData.add(item);
                    }
                }
            }
            // The filtered items replace the displayed list, while list keeps the full data for
            // the next query.
            setSearchData(mDisplayData);
            notifyDataSetChanged();
        }
    }

    private void getFilterIndex(String value, String prefixString) {
        // Records the first exact-case occurrence of the query as start and end offsets, where end
        // is start plus the query length.
        int begin = value.indexOf(prefixString);
        int end = begin + prefixString.length();

        MatchRange range = new MatchRange(begin, end);
        mFilterIndexs.add(range);
    }

    final class MatchRange {
        private int start;
        private int end;

        public MatchRange(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
