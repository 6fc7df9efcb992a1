/*
 * Lists user accounts as a mix of letter index rows and friend rows, with name filtering, letter
 * section jumps and optional multi-selection. setData sets both the shown list and the source
 * list. The filter builds a new shown list from the source, so an empty filter brings back every
 * entry. In multiple mode a friend row shows a checkbox, ticked if the user was picked through
 * toggle or was in the check list given to the constructor. Picks are capped at MAX minus the size
 * of that list, and profile responses are stored by user id as they arrive.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.net.request.ParsedRequest.ResponseListener;
import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.R;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.object.UserAccount;
import com.brivanix.zapya.util.PinyinConverter;
import com.brivanix.zapya.util.PinyinInitials;
import com.google.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FriendListAdapter extends BaseAdapter implements Filterable, SectionIndexer,
        ResponseListener<DmProfile> {
    public static final int VIEW_TYPE_INDEX = 0;
    public static final int VIEW_TYPE_FRIEND = 1;
    public static final int MAX = 50; // 最大共享数
    /**
     * Caches a friend row's subviews as the row tag so recycled rows skip the lookups.
     */
    private static class FriendViewHolder {
        public TextView nameView;
        public ImageView avatarView;
        public CheckBox checkBox;
        public View divider;
    }
    
    /**
     * The shown list, which filter results replace. mOriData keeps the unfiltered list that the
     * filter always reads from.
     */
    private ArrayList<UserAccount> mData;
    private ArrayList<UserAccount> mOriData;
    private Context mContext;
    /**
     * Filled by onSuccess and onError and keyed by the user id parsed from the request key; a
     * failed request stores null for that id.
     */
    private Map<String, DmProfile> profileMap = new HashMap<String, DmProfile>();
    private boolean mMultiple = false;
    /**
     * Maps user id to user name for users picked through toggle; every setMultiple call clears it.
     */
    private HashMap<String, String> mSelected;   /**已选择*/
    /**
     * Users passed in as already chosen; they show as checked, and toggle leaves them alone.
     */
    private ArrayList<String> mCheckList;
    private int max = MAX;
    public FriendListAdapter(Context context,ArrayList<String> checkList) {
        mContext = context;
        mCheckList = checkList;
        mSelected=new HashMap<String,String>();
        // The cap counts preselected users: with 10 in the check list, at most 40 more can be
        // picked.
        if(mCheckList != null)
        	max = MAX - mCheckList.size();
        
    }
    
    public void setData(ArrayList<UserAccount> data) {
        mData = data;
        mOriData = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        switch (getItemViewType(position)) {
            case VIEW_TYPE_INDEX:
                view = convertView;
                if (view == null) {
                    view = View.inflate(mContext, R.layout.friend_index_item, null);
                }
                ((TextView) view.findViewById(R.id.index)).setText(getItem(position).userName);
                break;
            case VIEW_TYPE_FRIEND:
                view = convertView;
                if (view == null) {
                    view = View.inflate(mContext, R.layout.friend_info_item, null);
                    FriendViewHolder holder = new FriendViewHolder();
                    holder.divider = view.findViewById(R.id.friend_list_line);
                    holder.nameView = (TextView) view.findViewById(R.id.text);
                    holder.avatarView = (ImageView) view.findViewById(R.id.image);
                    holder.checkBox = (CheckBox) view.findViewById(R.id.check);
                    view.setTag(holder);
                }
                UserAccount user = mData.get(position);
                FriendViewHolder holder = (FriendViewHolder) view.getTag();
                // The avatar image address is read from the account's password field.
                ImageLoader.getInstance().displayImage(user.password, holder.avatarView,
                		DmApplication.instance.profileOptions);
                holder.nameView.setText(user.userName);
                // Hides the divider on a friend row that directly follows an index row. Positions
                // 0 and 1 always show it.
                if (position > 1 && getItemViewType(position - 1) == VIEW_TYPE_INDEX) {
                    holder.divider.setVisibility(View.INVISIBLE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                if(mMultiple){
                    holder.checkBox.setVisibility(View.VISIBLE);
                    if(isChecked(user.userId) || isDefaultChecked(user.userId)){
                        holder.checkBox.setChecked(true);
                    }else{
                        holder.checkBox.setChecked(false);
                    }
                }else{
                    holder.checkBox.setVisibility(View.GONE);
                }
                break;
        }
        return view;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Accounts with status 1 are index rows; every other status is a friend row.
        return (getItem(position).status == 1) ? VIEW_TYPE_INDEX : VIEW_TYPE_FRIEND;
    }

    @Override
    public UserAccount getItem(int position) {
        return mData != null ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private Filter mFilter = new MyFilter();

    public boolean isChecked(String userId) {
        return mSelected.containsKey(userId);
    }
    
    private boolean isDefaultChecked(String userId){
        return mCheckList != null && mCheckList.contains(userId);
    }

	private class MyFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // A null or empty prefix copies all of mOriData into a fresh list, so the shown list
            // is never the source list itself after filtering.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<UserAccount> list = new ArrayList<UserAccount>();
                results.count = mOriData.size();
                results.values = list;
                for (UserAccount userAccount : mOriData) {
                    list.add(userAccount);
                }
            } else {
                String prefixString = prefix.toString().toLowerCase(Locale.getDefault());
                final List<UserAccount> allUsers = mOriData;
                int count = allUsers.size();

                final ArrayList<UserAccount> newUsers = new ArrayList<UserAccount>();

                for (int i = 0; i < count; i++) {
                    final UserAccount account = allUsers.get(i);
                    // Falls back to the user id when there is no name. The chosen string must have
                    // at least one non-space character for substring(0, 1) below.
                    String useName = null;

                    if (account.userName == null) {
                        useName = account.userId;
                    } else {
                        useName = account.userName;
                    }
                    // Only the first character of the name is converted, and only the first letter
                    // of its pinyin is kept, so the first test matches on the initial. The second
                    // test matches anywhere in the full name: a prefix "nn" keeps "Anna" through
                    // the name test even when the initial test fails.
                    String pinyin = PinyinConverter.toPinyinSegmented(useName.trim().substring(0, 1));
                    if (!TextUtils.isEmpty(pinyin)) {
                        pinyin = pinyin.substring(0, 1);
                    }
                    if (pinyin.toLowerCase(Locale.getDefault()).contains(prefixString)) {
                        newUsers.add(account);
                    } else if (useName.toLowerCase(Locale.getDefault())
                            .contains(prefixString)) {
                        newUsers.add(account);
                    }

                }
                results.values = newUsers;
                results.count = newUsers.size();
            }

            return results;
        };

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // Swaps in the filter's new list and redraws; mOriData is untouched.
            mData = (ArrayList<UserAccount>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public void onSuccess(DmProfile pro, String key, boolean fromCache) {
        String uid = AccountManager.parseUserId(key);
        profileMap.put(uid, pro);
        notifyDataSetChanged();
    }

    @Override
    public void onError(String key, VolleyError err) {
        String uid = AccountManager.parseUserId(key);
        profileMap.put(uid, null);
    }

    /**
     * Switching mode in either direction drops all picks, but preselected users still show as
     * checked because they live in mCheckList.
     */
    public void setMultiple(boolean isMultiple) {
        mMultiple = isMultiple;
        mSelected.clear();
            notifyDataSetChanged();
    }
    
    public void toggle(int position) {
        // Out-of-range positions and preselected users are ignored. A new pick is refused once
        // mSelected holds max entries, and no redraw happens then.
        if(mData == null || position >= mData.size() || position < 0)return;
        UserAccount user = mData.get(position);
        if(isDefaultChecked(user.userId))return;
        boolean checked = isChecked(user.userId);
        if(checked) {
            mSelected.remove(user.userId);
        }else{
            if(mSelected.size() < max)
                mSelected.put(user.userId, user.userName);
            else return;
        }
        notifyDataSetChanged();
    }
    
    public HashMap<String,String> getSelected() {
        // Returns the selection map itself, not a copy. It returns null when not in multiple mode
        // or before setData.
        return mMultiple && mData!=null? mSelected : null;
    }

    @Override
    public Object[] getSections() {
        // Builds one section per entry in PinyinInitials.UPPER_LETTERS, each as a one-letter
        // string.
        String[] strs = new String[PinyinInitials.UPPER_LETTERS.length];
        for (int i = 0; i < strs.length; i++) {
            strs[i] = String.valueOf(PinyinInitials.UPPER_LETTERS[i]);
        }
        return strs;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // The letter at index 27 maps to the end of the list. For any other letter, rows are
        // scanned in order and the first one whose name initial, from
        // PinyinInitials.toInitialChar, is at or after the letter is returned. With no such row
        // the result is 0.
        char letter = PinyinInitials.UPPER_LETTERS[sectionIndex];
        if (letter == PinyinInitials.UPPER_LETTERS[27]) {
            return getCount();
        }
        for (int i = 0; i < getCount(); i++) {
            final String userName = getItem(i).userName;

            if (letter - PinyinInitials.toInitialChar(userName.charAt(0), "b") <= 0) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

}
