package com.brivanix.zapya.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.object.DmMessage;
import com.brivanix.library.object.ImMessage;
import com.brivanix.library.provider.contract.MessageContract;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.xmpp.data.GroupHistory;
import com.brivanix.library.xmpp.util.JabberUtils;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.FriendsListActivity;
import com.brivanix.zapya.activity.SessionActivity;
import com.brivanix.zapya.activity.StrangerSessionActivity;
import com.brivanix.zapya.activity.base.DmBaseFragment;
import com.brivanix.zapya.adapter.PrivateTransferAdapter;
import com.brivanix.zapya.message.ChatRoomManager;
import com.brivanix.zapya.message.MessageManager2;
import com.brivanix.zapya.object.ChatListItem;
import com.brivanix.zapya.view.DmListDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import roboguice.inject.InjectView;

public class PrivateTransferFragment extends DmBaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Ascending by date then _id, so that each addFirst in ConversationLoader leaves the newest
     * conversation at the top of the list.
     */
    private static final String QUERY_SORT = "date ASC, _id ASC";

    private static final int RELOAD = 801;
    private static final int UPDATE = 803;
    static final String TAG = PrivateTransferFragment.class.getSimpleName();

    private ChatRoomManager chatRoomManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.private_transfer_layout, null);
    }

    @InjectView(R.id.list)
    ListView mList;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList.setEmptyView(view.findViewById(R.id.trans_empty_view));

        mRightBtn.setOnClickListener(this);
        mAdapter = new PrivateTransferAdapter(getActivity());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mList.setOnItemLongClickListener(this);
        mExecutor = Executors.newFixedThreadPool(2);

        // Skip the request if a RELOAD is already queued, so a recreated view does not load the
        // list twice.
        if (!mHandler.hasMessages(RELOAD)) {
            mHandler.sendMessage(mHandler.obtainMessage(RELOAD, false));
        }
        // Observes descendants too (notifyForDescendents true), so a change to any single message
        // row also reaches myObserver.
        getActivity().getContentResolver()
                .registerContentObserver(MessageContract.CONTENT_URI, true, myObserver);
        chatRoomManager = ChatRoomManager.getInstance();

        GroupHistory.getInstance().getPrefs().registerOnSharedPreferenceChangeListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("chat_room_restore_complete");
        filter.addAction("com.brivanix.zapya.action..follower.changed");
        filter.addAction("com.brivanix.zapya.action..follow.changed");
        getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter("chat_room_restore_complete"));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    PrivateTransferAdapter mAdapter;
    ExecutorService mExecutor = null;
    Object lock = new Object();

    @Override
    public void onClick(View v) {
        if (v == mRightBtn) {
            Intent i = new Intent(getActivity(), FriendsListActivity.class);
            i.putExtra("multiple", false);
            startActivityForResult(i, 100);
        }
    }

    /**
     * Request code 100 is the friend picker started in onClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            boolean multiple = data.getBooleanExtra("multiple", false);
            @SuppressWarnings("unchecked")
            Map<String, String> users = (Map<String, String>) data
                    .getSerializableExtra("users");
            String roomName;
            String uid = null;
            String nick = null;
            // With a multi-select result, a chat room is created; the room name is built from the
            // picked nicknames.
            if (multiple) {
                chatRoomManager.setListener(new ChatRoomCallback(this));
                roomName = ChatRoomManager.buildRoomName(users.values());
                chatRoomManager.createRoom(getActivity(), roomName, users);
            } else {
                Intent go = new Intent(getActivity(), SessionActivity.class);
                // A single-select result opens a session with the first entry only; if the map is
                // empty, uid and nick go out as null.
                Iterator<Map.Entry<String, String>> iterator = users.entrySet().iterator();
                if (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    uid = entry.getKey();
                    nick = entry.getValue();
                }
                go.putExtra("uid", uid);
                go.putExtra("nick", nick);

                startActivity(go);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * shutdown() accepts no new loader tasks but lets a running one finish; the nulled field marks
     * the executor as gone.
     */
    @Override
    public void onDestroy() {
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.shutdown();
            mExecutor = null;
        }
        // These three calls undo the registrations made in onViewCreated and must stay paired with
        // them.
        getActivity().getContentResolver().unregisterContentObserver(myObserver);
        GroupHistory.getInstance().getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Type 1 is the single merged stranger row, which opens the stranger list instead of one
        // chat.
        if (mAdapter.getItem(position).type == PrivateTransferAdapter.TYPE_STRANGER) {
            startActivity(new Intent(getActivity(), StrangerSessionActivity.class));
        } else {
            DmMessage dmm = (DmMessage) mAdapter.getItem(position).data;
            Intent intent = new Intent(getActivity(), SessionActivity.class);
            intent.putExtra("uid", dmm.fromUser);
            // For XMPP users the current nickname comes from GroupHistory, not from the name
            // stored in the message.
            if (JabberUtils.isNumericId(dmm.fromUser)) {
                intent.putExtra("nick",
                        GroupHistory.getInstance().getGroupName(dmm.fromUser));
            } else {
                intent.putExtra("nick", dmm.name);
            }
            startActivity(intent);

        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the conversation list off the UI thread and hands it to mHandler as an UPDATE
     * message.
     */
    final class ConversationLoader implements Runnable {

        @Override
        public final void run() {

            DmMessage strangerMessage = null;
            LinkedList<ChatListItem> list = new LinkedList<ChatListItem>();
            ContentResolver cr = GlobalState.getContext().getContentResolver();
            // 获取未读消息数
            Map<String, Integer> unreadItems = new HashMap<String, Integer>();
            final String[] columns = {
                    "fromUser", "count(*)"
            };
            // The selection closes the parenthesis the provider wraps around it, which appends
            // GROUP BY fromUser, giving one unread count per sender.
            String sql = "status=0 AND dir=0) GROUP BY (" + "fromUser";
            Cursor unreadCursor = cr.query(MessageContract.CONTENT_URI, columns, sql, null, null);
            if (unreadCursor != null) {
                try {
                    while (unreadCursor.moveToNext()) {
                        unreadItems.put(unreadCursor.getString(0), unreadCursor.getInt(1));
                    }
                } catch (Exception e) {
                } finally {
                    unreadCursor.close();
                }
            }

            // 获取最新消息
            String where = "0==0) GROUP BY (" + "fromUser";

            Cursor cursor = cr.query(MessageContract.CONTENT_URI, null, where, null,
                    QUERY_SORT);

            if (cursor != null) {
                try {
                    RelationManager rm = RelationManager.getInstance();
                    while (cursor.moveToNext()) {
                        final DmMessage msg = DmMessage.fromCursor(cursor);
                        ImMessage body = ImMessage.parse(msg.content);
                        String otherUserId = msg.fromUser;
                        // Rows without a sender get no list entry.
                        if (TextUtils.isEmpty(msg.fromUser)) {
                            continue;
                        }
                        msg.payload = MessageManager2.parseMessage(GlobalState.getContext(), body,
                                otherUserId).content;
                        if (unreadItems.containsKey(otherUserId)) {
                            msg.extraCount = unreadItems.get(otherUserId);
                        }
                        // 普通seesion
                        if (JabberUtils.isNumericId(otherUserId) || (rm.isFriend(otherUserId) && rm.isFollowing(otherUserId))) {
                            list.addFirst(new ChatListItem(PrivateTransferAdapter.TYPE_NORMAL, msg));
                        } else {
                            // The stranger row sums unread counts over all stranger senders: e.g.
                            // 3 unread from one and 2 from another gives 5.
                            int accumCount = strangerMessage == null ? 0 : strangerMessage.extraCount;
                            if (unreadItems.containsKey(otherUserId)) {
                                accumCount += unreadItems.get(otherUserId);
                            }
                            msg.extraCount = accumCount;
                            // Rows are sorted ascending, so the last stranger seen is the newest
                            // and becomes the message shown for the merged row.
                            strangerMessage = msg;
                        }
                    }
                    if (strangerMessage != null) {
                        // Added after the loop, so the stranger row always sits above all normal
                        // sessions.
                        list.addFirst(new ChatListItem(PrivateTransferAdapter.TYPE_STRANGER, strangerMessage));
                    }
                } catch (Exception e) {
                } finally {
                    cursor.close();
                }
            }

            mHandler.sendMessage(mHandler.obtainMessage(UPDATE, 0, 0, list));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean ret = false;
        final ChatListItem ci = mAdapter.getItem(position);
        // Only normal sessions (type 2) offer delete; the merged stranger row is not consumed and
        // returns false.
        if (ci.type == PrivateTransferAdapter.TYPE_NORMAL) {
            final DmListDialog mDialog = new DmListDialog(getActivity());
            mDialog.setTitle(getString(R.string.exit_title));
            mDialog.addString(getString(R.string.dm_menu_delete));
            mDialog.setListener(new DeleteItemListener(this, ci));
            mDialog.show();
            ret = true;
        }
        return ret;
    }

    Future<?> mLoaderTask = null;

    @InjectView(R.id.right_btn)
    View mRightBtn;

    private int count = 0;

    private BroadcastReceiver mBroadcastReceiver = new ChatRoomReceiver(this);

    Handler mHandler = new MessageHandler(this);
    private ContentObserver myObserver = new ContentChangeObserver(this);

}
