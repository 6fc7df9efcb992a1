/*
 * Lists verified users from ProfileStore and lets the user change whether they hold attention on
 * each one. LoadUsersTask reads users in two batches and converts each to a VerifiedUser tagged
 * with its load position and its attention state from RelationManager. It publishes sorted copies
 * to the adapter. A long press on a user with attention asks for confirmation before
 * ToggleAttentionTask changes the relation, re-sorts mUserItems and refills the adapter. A plain
 * click opens the user's profile.
 */
package com.brivanix.zapya.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.user.ProfileStore;
import com.brivanix.library.user.ProfileStore.VerifiedUserEntry;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.adapter.VerifyedUsersAdapter;
import com.brivanix.zapya.adapter.VerifyedUsersAdapter.VerifiedUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("rawtypes")
public class VerifiedUsersActivity extends DmBaseActivity implements
        OnItemClickListener, OnItemLongClickListener {
    private TextView mEmpty;
    private ListView mListView;
    private VerifyedUsersAdapter mAdapter;
    /**
     * Sorted VerifiedUser items the adapter shows; each load update replaces the list, and
     * ToggleAttentionTask re-sorts it in place.
     */
    private List mUserItems = new ArrayList();
    private static final int RELOAD = 5000;
    AtomicBoolean mRunning = new AtomicBoolean(false);
    /**
     * True between onPause and onResume.
     */
    boolean mPause = false;

    Handler mHandler = new ReloadHandler(this);

    /**
     * Registered in onCreate for the friends-changed action and unregistered in onDestroy; the two
     * calls must stay paired, or the receiver leaks or unregistering throws.
     */
    private BroadcastReceiver friendChangeReceiver = new FriendChangeReceiver(this);

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_users_layout);

        mListView = (ListView) findViewById(R.id.listView);
        mEmpty = (TextView) findViewById(R.id.empty);
        mListView.setEmptyView(mEmpty);
        mAdapter = new VerifyedUsersAdapter(this);
        mListView.setAdapter(mAdapter);

        findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.back_title);
        title.setText(R.string.dana);

        // Its progress updates replace the adapter content on the main thread, so items can appear
        // before the listeners below are set.
        new LoadUsersTask().execute();

        mListView.setOnItemLongClickListener(this);
        mListView.setOnItemClickListener(this);

        IntentFilter filter = new IntentFilter("com.brivanix.nana.action.FRIENDS.CHANGED");

        this.registerReceiver(friendChangeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        this.unregisterReceiver(this.friendChangeReceiver);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        mPause = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        mPause = true;
        super.onPause();
    }

    /**
     * Puts users without attention before users with it, then orders by userType, which holds the
     * load position. Example: A(0, added), B(1), C(2) sorts to B, C, A.
     */
    final class UserItemComparator implements Comparator {

        @Override
        public final int compare(Object a, Object b) {
            VerifiedUser item1 = (VerifiedUser) a;
            VerifiedUser item2 = (VerifiedUser) b;

            if (item1.attentionAdded && !item2.attentionAdded) {
                return 1;
            }

            if (!item1.attentionAdded && item2.attentionAdded) {
                return -1;
            }

            if (item1.userType < item2.userType) {
                return -1;
            } else if (item1.userType > item2.userType) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    final class LoadUsersTask extends AsyncTask<Void, List, Void> {

        @Override
        protected final Void doInBackground(Void... args) {
            ProfileStore ps = ProfileStore.getInstance();
            // The local count splits the read in two, so local profiles can be published before
            // the second read, which starts at that count.
            int dbIndex = ps.getLocalCount();
            List users = null;
            List result = new ArrayList();
            if (dbIndex > 0) {
                users = ps.getUsers(0, dbIndex);
                if (addToArray(result, users)) {
                    // Each update passes a copy of the result list, which grows between them.
                    this.publishProgress(new ArrayList(result));
                }
            }
            // Runs even when there are no local users, in which case it starts at index 0.
            users = ps.getUsers(dbIndex, -1);
            if (addToArray(result, users)) {
                this.publishProgress(new ArrayList(result));
            }

            return null;
        }

        @Override
        protected final void onPreExecute() {

            // Both lists are emptied before loading, so a rerun does not mix old entries with new
            // ones.
            mUserItems.clear();
            mAdapter.clear();
            showDefaultDialog(R.string.waiting_later);
            super.onPreExecute();
        }

        @Override
        protected final void onProgressUpdate(List... values) {
            List result = values[0];
            // The sort works on the published copy, not on the list the worker keeps extending.
            Collections.sort(result, new UserItemComparator());
            mUserItems = result;
            mAdapter.clear();
            mAdapter.addAll(mUserItems);
            super.onProgressUpdate(values);
        }

        @Override
        protected final void onPostExecute(Void result) {
            // mRunning is cleared whether or not the activity is finishing; only the dialog
            // dismissal depends on that.
            mRunning.set(false);

            if (!isFinishing()) {
                dismissDefaultDialog();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Appends one VerifiedUser per entry and reports whether anything was added. userType
     * continues from the target's current size, so a first batch of 3 gets 0, 1, 2 and the next
     * batch starts at 3. This keeps load order as the comparator's tiebreak.
     */
    private boolean addToArray(List target, List result) {
        if (result == null || result.isEmpty()) {
            return false;
        }

        RelationManager am = RelationManager.getInstance();
        int start = target.size();
        for (VerifiedUserEntry user : (List<VerifiedUserEntry>) result) {
            VerifiedUser vu = new VerifiedUser();
            vu.jabberId = user.jabberId;
            vu.nickname = user.nickname;
            vu.userType = start;
            vu.attentionAdded = am.hasAttention(user.jabberId);
            target.add(vu);
            start++;
        }
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, final int position, long id) {
        VerifiedUser user = (VerifiedUser) mAdapter.getItem(position);
        if (user.attentionAdded) {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setMessage(R.string.verified_user_cancel_attention);
            ad.setTitle(android.R.string.dialog_alert_title);
            ad.setPositiveButton(android.R.string.ok, new CancelAttentionListener(this, user));
            ad.setNegativeButton(android.R.string.cancel, null);
            ad.create().show();
        }
        return true;
    }

    /**
     * Flips attention for one user on a worker thread and returns the string resource id for the
     * result toast.
     */
    final class ToggleAttentionTask extends AsyncTask<VerifiedUser, Integer, Integer> {
        private ProgressDialog progressDialog = null;

        @Override
        protected final Integer doInBackground(VerifiedUser... args) {
            return toggleAttention(args);
        }

        @Override
        protected final void onPreExecute() {

            progressDialog = ProgressDialog.show(VerifiedUsersActivity.this, null, VerifiedUsersActivity.this
                    .getResources().getString(R.string.verified_user_wait));
            super.onPreExecute();
        }

        private Integer toggleAttention(VerifiedUser... args) {
            try {
                int msgRes;
                if (args[0].attentionAdded) {
                    RelationManager.getInstance().removeAttention(args[0].jabberId);
                    args[0].attentionAdded = false;
                    msgRes = R.string.verified_cancel_attention_succ;
                } else {
                    RelationManager.getInstance().addAttention(args[0].jabberId, true);
                    args[0].attentionAdded = true;
                    msgRes = R.string.verified_add_attention_succ;
                }

                // Re-sorting moves the changed user; after a removal it moves ahead of the users
                // that still have attention.
                Collections.sort(VerifiedUsersActivity.this.mUserItems, new UserItemComparator());
                return msgRes;
            } catch (ApiException e) {
                DmLog.error("dev01", "AttentionOrCancelTask", e);
                int msgRes;
                // The flag is flipped only after the remote call returns, so here it still holds
                // the pre-toggle state; a failed removal therefore shows the cancel-failure
                // message.
                if (args[0].attentionAdded) {
                    msgRes = R.string.verified_cancel_attention_fail;
                } else {
                    msgRes = R.string.verified_add_attention_fail;
                }
                return msgRes;
            }
        }

        @Override
        protected final void onPostExecute(Integer result) {
            this.progressDialog.dismiss();
            if (result != null) {
                // result is a string resource id and is unboxed to the int overload of makeText.
                Toast.makeText(VerifiedUsersActivity.this, result, Toast.LENGTH_SHORT).show();

                // Notifications are suspended during clear and addAll, so the list redraws once,
                // at notifyDataSetChanged.
                mAdapter.setNotifyOnChange(false);
                mAdapter.clear();
                mAdapter.addAll(mUserItems);
                mAdapter.setNotifyOnChange(true);
                mAdapter.notifyDataSetChanged();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Whether this adds or removes attention depends on the user's current attentionAdded flag
     * when the task runs.
     */
    public void addOrCancelAttention(VerifiedUser user) {
        new ToggleAttentionTask().execute(new VerifiedUser[] {
            user
        });
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        VerifiedUser user = (VerifiedUser) mAdapter.getItem(position);
        Intent intent = new Intent(this, ShowOtherProfileActivity.class);
        // The profile is opened by jabberId, with two fixed extras added after it.
        intent.putExtra("user", user.jabberId);
        intent.putExtra("fromDanaVip", true);
        intent.putExtra("default_page", 1);
        startActivity(intent);

    }
}
