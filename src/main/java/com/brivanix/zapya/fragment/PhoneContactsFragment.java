/*
 * Lists the device's phone contacts and, when an account is bound, merges them with friends
 * returned by SnsApi. ContactsLoadTask reads the contacts on a background thread and shows them,
 * and when AccountHelper.isBound(activity, 4) holds it starts FriendSyncTask with the same list.
 * That task merges server data, removes the current user and reorders the list through move2Group.
 * move2Group writes the groupCount, groupPosition and isHasFriends fields, which each
 * onPostExecute hands to the adapter together with the list. A header with a bind button stays in
 * the list while unbound; onResume removes it and reloads once binding has happened. Tapping an
 * entry opens a profile or starts an SMS invitation.
 */
package com.brivanix.zapya.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.model.SnsFriend;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.manager.SnsApi;
import com.brivanix.library.manager.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.account.AccountHelper;
import com.brivanix.zapya.activity.UserProfileActivity;
import com.brivanix.zapya.activity.account.BindPhoneContactsActivity;
import com.brivanix.zapya.adapter.PhoneContactListAdapter;
import com.google.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONException;

public class PhoneContactsFragment extends Fragment {
    public final static int request_code = 431;
    public final static String TAG = PhoneContactsFragment.class.getName();
    PhoneContactListAdapter adapter;
    private ListView contactList = null;
    private View header;
    private ProgressBar progressBar;
    /**
     * Becomes true after the first ContactsLoadTask result is posted.
     */
    private boolean isLoaded;
    /**
     * groupCount, groupPosition and isHasFriends are written only by move2Group and are read when
     * the adapter is built or given a new list.
     */
    private int groupCount;
    private int groupPosition;
    private boolean isHasFriends;
    private boolean isHeaderAdded = false;
    /**
     * Holds the most recently started ContactsLoadTask; onResume may replace it, and onDestroy
     * cancels whichever one is held.
     */
    private AsyncTask<Void, List<SnsFriend>, List<SnsFriend>> syncTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(
                R.layout.phone_contacts_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListener();
        // Runs after onViewCreated, so initComponents has already created header and contactList
        // for setListener.
        syncTask = new ContactsLoadTask().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("onDestroy");
        if (syncTask != null && !syncTask.isCancelled()) {
            // With cancel(true) a running background load may be interrupted, and onPostExecute is
            // not called for a cancelled task.
            syncTask.cancel(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponents(view);
    }

    public void initComponents(View view) {
        contactList = (ListView) view.findViewById(R.id.dm_contact_listview);
        // Starts with an empty list and the current group fields (0 and false on a fresh
        // instance); real rows arrive later through setList.
        adapter = new PhoneContactListAdapter(
                getActivity(), new ArrayList<SnsFriend>(), groupCount, groupPosition, isHasFriends);
        progressBar = (ProgressBar) view.findViewById(R.id.sns_friend_pb);
        header = View.inflate(getActivity(), R.layout.phone_list_header, null);
        // isHeaderAdded records whether the header went in, so onResume removes it only once.
        if (!AccountHelper.isBound(getActivity(), 4)) {
            contactList.addHeaderView(header);
            isHeaderAdded = true;
        }
        progressBar.setVisibility(View.VISIBLE);
        contactList.setAdapter(adapter);
    }

    private void setListener() {
        // The click listener is attached even when the header is not in the list.
        header.findViewById(R.id.bind_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity().getApplicationContext(),
                        BindPhoneContactsActivity.class);
                startActivity(intent);

            }
        });


        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the header present, position 0 maps to the header, whose item is null, so
                // that click is ignored.
                SnsFriend friend = (SnsFriend) parent.getItemAtPosition(position);
                if (friend == null) {
                    return;
                }
                if (TextUtils.isEmpty(friend.zapyaId)) {
                    // contact without an account: invite by SMS
                    if (friend.phone.matches("\\+?\\d+")) {
                        String msg = getString(R.string.sms_invite_download_head) + getString(R.string.sms_invite_download_url_ios);
                        Uri smsToUri = Uri.parse("smsto:" + friend.phone);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                        intent.putExtra("sms_body", msg);
                        startActivity(intent);
                    }
                } else {
                    Intent it = new Intent(getActivity(), UserProfileActivity.class);
                    it.putExtra("userid", friend.zapyaId);
                    getActivity().startActivity(it);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("onResume");
        // Runs after returning from the bind screen: once bound, the header goes away and contacts
        // are loaded again with the spinner shown.
        if (isHeaderAdded && AccountHelper.isBound(getActivity(), 4)) {
            contactList.removeHeaderView(header);
            isHeaderAdded = false;
            progressBar.setVisibility(View.VISIBLE);
            syncTask = new ContactsLoadTask().execute();
        }
    }

    /**
     * Each row overwrites numRet, so the result is the last matching number with dashes removed,
     * or "" when the cursor is empty.
     */
    public String getPhoneNum(String name) {
        String numRet = "";
        Cursor cur = CommonUtil.queryPhone(name);
        if (cur.moveToFirst()) {
            do {
                numRet = cur.getString(cur.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER)).replace("-", "");
            } while (!cur.isAfterLast() && cur.moveToNext());
        }
        cur.close();
        return numRet;

    }


    public List<SnsFriend> getFriendFromServer(List<SnsFriend> friends, int type, int timeout, int what) throws JSONException, VolleyError {
        new SnsApi();
        final String token = AccountHelper.getUid(getActivity().getApplicationContext(), 4);
        // Without a uid this returns null; fetchFriends then throws while iterating and its catch
        // turns that into a null result.
        if (token != null) {
            return SnsApi.mergeFriends(friends, SnsApi.getInstance().getFriends(type, timeout, what, token));
        } else {
            return null;
        }
    }

    /**
     * Contacts without a zapyaId go to the no-account group. Those with one are kept only if it is
     * all digits, not already followed and not the current user; all others are dropped. Account
     * holders come first. For example, 3 kept account holders and 5 without accounts give 8
     * entries, groupCount 2 and groupPosition 3. groupPosition is not changed when groupCount ends
     * up 0 or 1.
     */
    private List<SnsFriend> move2Group(List<SnsFriend> friends) {
        List<SnsFriend> friendsHasAccount = new ArrayList<SnsFriend>();
        List<SnsFriend> friendsNoAccount = new ArrayList<SnsFriend>();

        for (int i = 0; i < friends.size(); i++) {
            if (TextUtils.isEmpty(friends.get(i).zapyaId)) {
                friendsNoAccount.add(friends.get(i));
            } else if (TextUtils.isDigitsOnly(friends.get(i).zapyaId)
                    && !isFollow(friends.get(i).zapyaId)
                    && !UserManager.getInstance().getUserId().equals(friends.get(i).zapyaId)) {
                friendsHasAccount.add(friends.get(i));
            }
        }
        // The input list is rebuilt in place, so the caller receives the same object, now
        // reordered.
        friends.clear();
        friends.addAll(friendsHasAccount);
        friends.addAll(friendsNoAccount);
        if (friendsHasAccount.size() == 0 || friendsNoAccount.size() == 0) {
            if (friendsHasAccount.size() == 0 && friendsNoAccount.size() == 0) {
                groupCount = 0;
            } else {
                groupCount = 1;
            }
        } else {
            groupCount = 2;
            groupPosition = friendsHasAccount.size();
        }
        isHasFriends = friendsHasAccount.size() > 0 ? true : false;
        return friends;
    }

    private boolean isFollow(String userId) {
        return RelationManager.getInstance().isFollowing(userId);
    }

    /**
     * Receives the contact list from ContactsLoadTask and replaces the adapter contents with the
     * merged, grouped list.
     */
    final class FriendSyncTask extends AsyncTask<List<SnsFriend>, List<SnsFriend>, List<SnsFriend>> {

        @Override
        protected final List<SnsFriend> doInBackground(List<SnsFriend>... info) {
            return fetchFriends(info);
        }

        @Override
        protected final void onPostExecute(List<SnsFriend> friends) {
            // A null result (a failed fetch) leaves the list already shown untouched.
            if (friends != null) {
                adapter.setList(friends, groupCount, groupPosition, isHasFriends);
                adapter.notifyDataSetChanged();
            }
        }

        private List<SnsFriend> fetchFriends(List<SnsFriend>... friends) {
            try {
                // Passes the first list given to execute, a fixed type of 4, a timeout argument of
                // 30 * 1000 = 30000 and 0 for what.
                final List<SnsFriend> list = getFriendFromServer(friends[0], 4, 30 * 1000, 0);
                // Removing through the iterator allows deleting during the loop; any row whose
                // zapyaId equals the current user id is dropped before grouping.
                for (Iterator<SnsFriend> iterator = list.iterator(); iterator.hasNext(); ) {
                    if (UserManager.getInstance().getUserId().equals(iterator.next().zapyaId)) {
                        iterator.remove();
                    }
                }
                return move2Group(list);
            } catch (VolleyError e) {
                return null;
            } catch (Exception e) {
                return null;
            }
        }
    }

    final class ContactsLoadTask extends AsyncTask<Void, List<SnsFriend>, List<SnsFriend>> {

        @Override
        protected final List<SnsFriend> doInBackground(Void... info) {
            return loadContacts();
        }

        @Override
        protected final void onPostExecute(List<SnsFriend> friends) {
            // The spinner is hidden even when no list came back.
            progressBar.setVisibility(View.GONE);
            if (!isLoaded) {
                if (friends != null) {
                    adapter.setList(friends, groupCount, groupPosition, isHasFriends);
                    adapter.notifyDataSetChanged();
                }
                isLoaded = true;
            } else {
                if (friends != null) {
                    adapter.setList(friends, groupCount, groupPosition, isHasFriends);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        private List<SnsFriend> loadContacts() {
            Cursor cursor = null;
            // A LinkedHashSet keeps cursor order and drops rows that SnsFriend's equals treats as
            // duplicates.
            HashSet<SnsFriend> friendsSet = new LinkedHashSet<SnsFriend>();
            try {
                cursor = CommonUtil.queryContacts();
                DebugLog.log("ContactsLoader", "cursor loaded");
                int nameCol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int numCol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                if (cursor != null && !cursor.isClosed()) {
                    while (cursor.moveToNext()) {
                        SnsFriend friend = new SnsFriend();
                        String num = cursor.getString(numCol);
                        // Rows without a number are skipped entirely.
                        if (num == null) {
                            continue;
                        }
                        // Dashes and spaces are stripped, so "555-123 4567" becomes "5551234567",
                        // matching the format the SMS check expects.
                        num = num.replace("-", "").replace(" ", "");
                        String name = cursor.getString(nameCol);
                        friend.name = name;
                        friend.phone = num;
                        // An empty display name falls back to the number, so each row shows some
                        // label.
                        if (TextUtils.isEmpty(friend.name)) {
                            friend.name = friend.phone;
                        }
                        friendsSet.add(friend);
                    }
                }
            } catch (Exception e) {
                // Contacts read before the exception are still returned from the set.
                DebugLog.log("ContactsLoader", "loading:", e);
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    // ignored
                }

            }
            ArrayList<SnsFriend> templeList = new ArrayList<SnsFriend>(friendsSet);
            DebugLog.log("ContactsLoader", "loaded:" + templeList.size());
            // When bound and non-empty, the ungrouped list is shown first and the sync task later
            // replaces it with the grouped one; with no contacts no sync starts.
            if (AccountHelper.isBound(getActivity(), 4) && templeList.size() > 0) {
                new FriendSyncTask().execute(templeList);
            }
            return templeList;
        }
    }
}
