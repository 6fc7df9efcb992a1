/*
 * Shows the accounts returned by RelationManager's attention list as a sorted list with a search
 * header and a letter index bar, and lets the user open a SessionActivity for a row or remove a
 * relation. onCreate first calls init to look up and wire the views. It then hands friendLists to
 * a UserFriendAdapter, registers the friends-changed receiver and starts LoadFriendsTask. That
 * task builds FriendItem rows off the main thread and refills friendLists in onPostExecute.
 * DeleteFriendTask removes one relation remotely and in the local tables, then drops the row and
 * lowers friendcount. The title text follows friendcount, so it is only accurate once loading has
 * finished.
 */
package com.brivanix.zapya.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.DbContract;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.adapter.UserFriendAdapter;
import com.brivanix.zapya.application.MyApplication;
import com.brivanix.zapya.download.DownloadLauncher;
import com.brivanix.zapya.friend.official.AvatarResolver;
import com.brivanix.zapya.friend.official.RecommendAccount;
import com.brivanix.zapya.friend.official.ServiceAccount;
import com.brivanix.zapya.ui.SiderBarView;
import com.brivanix.zapya.util.FriendSortComparator;
import com.brivanix.zapya.util.PinyinConverter;
import com.brivanix.zapya.valueobject.FriendItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserFriendListActivity extends DmBaseActivity {
    private static final String TAG = UserFriendListActivity.class.getSimpleName();

    /**
     * Count shown in the title through zapya_friend_title: 0 until LoadFriendsTask sets it to the
     * list size, then lowered by one on each successful delete.
     */
    private int friendcount = 0;
    private int female = 0;
    private int male = 0;

//    Listview中的header
    private View head;
    EditText searchEditText;//搜索框

    /**
     * Row list given to the adapter in onCreate; it is changed only in the two tasks'
     * onPostExecute methods, which run on the main thread.
     */
    List friendLists = new ArrayList();
    private RelativeLayout friendbar;
    private ListView listView;
    private ImageView backImg, inviteFriendImg;

//    Listview显示字母
    private TextView mDialogText;
    private WindowManager mWindowManager;
    private SiderBarView indexBar;

    UserFriendAdapter adapter;

    private TextView friendFemale, friendMale, friendTitle, nofriend;
    private ProgressBar friendProgressbar;
    private RelativeLayout countlinearLayout;
    private RelativeLayout layout;

    /**
     * Registered in onCreate and unregistered in onDestroy, so those two calls must stay paired.
     */
    private BroadcastReceiver mBroadcastReceiver = new FriendsChangedReceiver(this);

    private int type = 100;
    ProgressDialog progressdialog;
    private View titleView;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.zapya_friend_list);

        // init must run first, because setView and setListView below take views that init looks
        // up.
        init();
        adapter = new UserFriendAdapter(this);
        adapter.setData(friendLists);
        listView.setAdapter(adapter);
        adapter.setView(friendMale, friendFemale, friendProgressbar, countlinearLayout);
        indexBar.setListView(listView);
        registerReceiver(mBroadcastReceiver, new IntentFilter(
                "com.brivanix.nana.action.FRIENDS.CHANGED"));

        // Loading runs off the main thread; until it completes, the waiting layout made visible in
        // init stays on screen and the list is empty.
        new LoadFriendsTask().execute();
    }

    void init(){
        titleView = findViewById(R.id.user_friend_title);
        friendTitle = (TextView)titleView.findViewById(R.id.back_title);
        // friendcount is still 0 here, so the title shows a zero count until the load finishes.
        friendTitle.setText(String.format(
                getResources().getString(R.string.zapya_friend_title),
                friendcount));
        inviteFriendImg = (ImageView)titleView.findViewById(R.id.add_friend_contact);
        inviteFriendImg.setVisibility(View.GONE);
        backImg = (ImageView)titleView.findViewById(R.id.back_btn);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserFriendListActivity.this.finish();
            }
        });
        inviteFriendImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sentIntent = new Intent(UserFriendListActivity.this,
                        InviteFriendsNewActivity.class);
                startActivity(sentIntent);
            }
        });

        countlinearLayout = (RelativeLayout) findViewById(R.id.friend_count);
        layout = (RelativeLayout) findViewById(R.id.load_friend_waiting);
        // The waiting layout is shown while the count bar and index bar are hidden;
        // LoadFriendsTask.onPostExecute hides the former and shows the latter once it has rows.
        layout.setVisibility(View.VISIBLE);

        friendbar = (RelativeLayout) findViewById(R.id.friend_count_layout);
        friendbar.setVisibility(View.GONE);
        friendFemale = (TextView) findViewById(R.id.friend_female);
        friendMale = (TextView) findViewById(R.id.friend_male);
        nofriend = (TextView) findViewById(R.id.no_friend);

        listView = (ListView) findViewById(R.id.lvShow);
        friendProgressbar = (ProgressBar) findViewById(R.id.friend_progressbar);

        indexBar = (SiderBarView) findViewById(R.id.side_bar);
        indexBar.setVisibility(View.GONE);

        WindowManager wm = getWindowManager();
        // Chooses the index bar text size from the display width: for example, a 1080-pixel-wide
        // display gets 39 and a 720-pixel one gets 12.
        if (wm.getDefaultDisplay().getWidth() >= 800)
            indexBar.setTextSize(39);
        else
            indexBar.setTextSize(12);

        head = LayoutInflater.from(this)
                .inflate(R.layout.zapya_friend_list_head, null);
        searchEditText = (EditText) head.findViewById(R.id.editText1);
        searchEditText.addTextChangedListener(new FriendSearchTextWatcher(this));
        // The header takes list position 0, so the click handlers use parent.getAdapter(), which
        // maps positions past the header, rather than the adapter field.
        listView.addHeaderView(head);

        mDialogText = (TextView) LayoutInflater.from(this).inflate(
                R.layout.list_position_for_friend, null);
        mDialogText.setVisibility(View.INVISIBLE);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The letter popup is a separate window that is neither focusable nor touchable, so it
        // never takes input from the list; onDestroy removes it again.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mDialogText, lp);
        indexBar.setTextView(mDialogText);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index,
                                    long id) {
                FriendItem item = (FriendItem) parent.getAdapter().getItem(index);
                if (item == null)
                    return;
                // Rows built by addSpecial carry negative kinds (-101, -102), and for these the
                // target depends on userId: 1003 does nothing, 1002 opens SessionActivity with a
                // UserInfo built from the row, and 1001 opens RecommendFriends.
                if (item.kind < 0)
                {
                    if (item.userId.equals("1003"))
                    {
                        return;
                    }else if (item.userId.equals("1002")){
                        UserInfo info = new UserInfo();
                        info.userId = item.userId;
                        info.nickName = item.nickName;
                        Intent sentIntent = new Intent(UserFriendListActivity.this,
                                SessionActivity.class);
                        sentIntent.putExtra("default_page", 1);
                        sentIntent.putExtra("user", info);
                        startActivity(sentIntent);
                        return;
                    }else if (item.userId.equals("1001"))
                    {
                        Intent sentIntent = new Intent(UserFriendListActivity.this,
                                RecommendFriends.class);
                        startActivity(sentIntent);
                        return;
                    }
                }

                // Ordinary rows with a userId open SessionActivity on page 1, using the UserInfo
                // from DownloadLauncher; a row with an empty id shows a toast instead.
                if (!"".equals(item.userId)) {
                    UserInfo info = DownloadLauncher.getUserInfo(item.userId);
                    Intent sentIntent = new Intent(UserFriendListActivity.this,
                            SessionActivity.class);
                    sentIntent.putExtra("default_page", 1);
                        sentIntent.putExtra("user", info);
                        startActivity(sentIntent);
                } else {
                    Toast toast = Toast.makeText(UserFriendListActivity.this,R.string.no_zapya_friend, Toast.LENGTH_SHORT);
                    toast.show();
                }

            }

        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           int index, long id) {
                FriendItem item = (FriendItem) parent.getAdapter().getItem(index);
                // Null rows, special rows and position 0 (the search header) are refused;
                // returning false lets the long press go unhandled, while returning true below
                // consumes it.
                if (item == null || item.kind < 0 || index == 0)
                    return false;

                if (!"".equals(item.userId)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            UserFriendListActivity.this);
                    builder.setTitle(R.string.del_zapya_fd);
                    builder.setMessage(R.string.del_zapya_fd_ask);
                    builder.setNegativeButton(R.string.cancle,
                            new CancelDeleteListener(UserFriendListActivity.this));
                    // The listener is given this row's item, so the confirmed delete acts on the
                    // row that was pressed.
                    builder.setPositiveButton(R.string.sure, new ConfirmDeleteListener(UserFriendListActivity.this, item));
                    builder.show();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registration and the overlay added in init, so it relies on onCreate
        // having completed.
        unregisterReceiver(mBroadcastReceiver);
        mWindowManager.removeView(mDialogText);
    }

    /**
     * Runs with a single FriendItem; the background step returns 0 on success or -1 after an
     * ApiException, and onPostExecute changes the list only on success.
     */
    final class DeleteFriendTask extends AsyncTask {
        FriendItem item;
        @Override
        protected final Object doInBackground(Object... params) {
            return deleteFriend((FriendItem[]) params);
        }

        private Integer deleteFriend(FriendItem... params) {
            item = params[0];
            // The adapter cache for this user is cleared before the remote call, so it is gone
            // whether or not the removal succeeds.
            adapter.removeCacheByUserid(item.userId);
            RelationManager am = RelationManager.getInstance();
            try {
                // The remote removal comes first: if it throws ApiException, neither local table
                // is touched and the error is shown through runOnUiThread, since this code runs on
                // a background thread.
                am.removeAttention(params[0].userId);
                final ContentResolver content = getContentResolver();
                String where = "userid=?";
                String[] whereArgs = new String[] { (params[0]).userId };
                // Rows whose userid matches are deleted from both the friend table and the extra
                // table.
                content.delete(DbContract.Friend.FRIEND_URI, where, whereArgs);
                content.delete(DbContract.Friend.FRIEND_EXTRA_URI, where, whereArgs);
                return 0;
            } catch (ApiException e) {
                runOnUiThread(new DeleteErrorRunnable(UserFriendListActivity.this, e));
            }
            return -1;
        }

        @Override
        protected final void onPostExecute(final Object result) {
            super.onPostExecute(result);
            // Dismissed on every result, so progressdialog must already be set and showing by the
            // time this task finishes.
            progressdialog.dismiss();
            Integer status = (Integer)result;
            if(status != -1){
                // On success the row is removed and the title is redrawn with the count one lower,
                // for example 12 becoming 11.
                friendLists.remove(item);
                adapter.notifiyListDataSetChanged();
                friendcount--;
                friendTitle.setText(String
                        .format(getResources().getString(
                                R.string.zapya_friend_title), friendcount));
            }
        }
    }


    final class LoadFriendsTask extends AsyncTask {
        @Override
        protected final Object doInBackground(final Object... params) {
            List<RelationManager.AttentionEntry> list = RelationManager.getInstance()
                    .getAttentionList();
            List<FriendItem> friends = new ArrayList<FriendItem>();
            MyApplication application = (MyApplication) getApplication();

            // Friend, nearby and online users are merged into one lookup list for each row's kind;
            // because the search stops at the first match, earlier lists take precedence.
            List us = new ArrayList();
            us.addAll(application.getFriendUsers());
            us.addAll(application.getNearbyUsers());
            us.addAll(application.getOnlineUsers());
            List<RelationManager.AttentionEntry> attentionList = list;
            for (RelationManager.AttentionEntry mAttentionEntry : attentionList) {
                // Excluded ids are skipped entirely, so they never appear in the list or in the
                // count.
                if (!AvatarResolver.isExcluded(mAttentionEntry.userId)) {
                    FriendItem friendIntent = new FriendItem();
                    friendIntent.userId = mAttentionEntry.userId;
                    friendIntent.profile = mAttentionEntry.profile;
                    if (friendIntent.profile != null) {
                        DmProfileV2 profile = friendIntent.profile;
                        friendIntent.gender = profile.getGender();
                        friendIntent.nickName = profile.getNickName();
                        // An empty or missing nickname falls back to the userId, so every row has
                        // a name to show and to sort on.
                        if (friendIntent.nickName == null
                                || friendIntent.nickName.length() == 0)
                            friendIntent.nickName = (mAttentionEntry.userId);
                        // The sort key is the segmented pinyin of the nickname in upper case, so
                        // the comparator sees a single letter case.
                        String pinYin = PinyinConverter.toPinyinSegmented(friendIntent.nickName).toUpperCase();
                        friendIntent.sortKey = (pinYin);
                        friendIntent.intro = profile.getIntro();
                    } else {

                        friendIntent.sortKey = (mAttentionEntry.userId);
                        friendIntent.nickName = (mAttentionEntry.userId);
                        friendIntent.intro = "";
                    }

                    // Stops at the first user with the same id and copies its kind. Each
                    // non-matching entry before that writes 100, so with no match the kind ends as
                    // 100, and with an empty lookup list it keeps FriendItem's default.
                    for (Object o : us) {
                        UserInfo info = (UserInfo) o;

                        if (info.userId != null && info.userId.equals(friendIntent.userId)) {
                            friendIntent.kind = info.kind;
                            break;
                        }
                        friendIntent.kind = 100;
                    }
                    // An empty key becomes "0" so that FriendSortComparator never gets an empty
                    // key.
                    if (TextUtils.isEmpty(friendIntent.sortKey)) {
                        friendIntent.sortKey = "0";
                    }
                    friends.add(friendIntent);
                }
            }
            // The special rows are added before sorting, so they are placed by their own sort keys
            // and not fixed at one end.
            friends = addSpecial(friends);
            Collections.sort(friends, new FriendSortComparator());
            return friends;
        }

        /**
         * Appends two fixed rows, ids 1002 and 1001 with kinds -101 and -102, which the click
         * handlers check for; it changes and returns the same list it was given.
         */
        private List<FriendItem> addSpecial(List<FriendItem> friends)
        {
            FriendItem friendIntent = new FriendItem();
            friendIntent.userId = "1002";
            friendIntent.nickName = ServiceAccount.NAME;
            friendIntent.sortKey = (PinyinConverter.toPinyinSegmented(friendIntent.nickName)).toUpperCase();
            friendIntent.kind = -101;
            friendIntent.gender = "m";
            friends.add(friendIntent);

            friendIntent = new FriendItem();
            friendIntent.userId = "1001";
            friendIntent.nickName = RecommendAccount.NAME;
            friendIntent.sortKey = (PinyinConverter.toPinyinSegmented(friendIntent.nickName)).toUpperCase();
            friendIntent.kind = -102;
            friendIntent.gender = "m";
            friends.add(friendIntent);
            return friends;
        }

        @Override
        protected final void onPostExecute(final Object result) {
            super.onPostExecute(result);
            List<FriendItem> friends = (List<FriendItem>) result;
            // friendLists is cleared and refilled in place, and the adapter is then told the data
            // changed.
            friendLists.clear();
            friendLists.addAll(friends);
            layout.setVisibility(View.GONE);
            adapter.notifiyListDataSetChanged();

            // The size includes the two rows from addSpecial: with 3 accounts kept from the
            // attention list, the title shows 5.
            if (friends.size() > 0) {
                friendcount = friends.size();
                friendTitle.setText(String
                        .format(getResources().getString(
                                R.string.zapya_friend_title), friendcount));
                friendbar.setVisibility(View.VISIBLE);
                indexBar.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Can be called from any thread, because the toast is posted to the UI thread.
     */
    public void toaserror(String s) {
        runOnUiThread(new ErrorToastRunnable(this, s));
    }


}
