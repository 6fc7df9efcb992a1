/*
 * Shows the message box, a list of conversations loaded from the message content provider, with
 * tap and long-press actions. An observer built on the main handler watches three provider URIs;
 * MSG_BOX_DB_CHANGED becomes RELOAD, which runs at most one ConversationLoadTask at a time on a
 * two-thread pool. The task posts UPDATE back with a ConversationWrapper that refills the adapter
 * on the handler's thread. A tap opens a chat room, private transfer or group session depending on
 * the parsed session key. A long press offers deletion, and the action-bar button picks contacts
 * to start a new session.
 */
package com.brivanix.zapya.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.ProfileApi;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.message.Conversation;
import com.brivanix.library.message.ConversationWrapper;
import com.brivanix.library.message.MessageProvider;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.xmpp.service.ChatServiceProxy;
import com.brivanix.zapya.R;
import com.brivanix.zapya.SystemMsgActivity;
import com.brivanix.zapya.activity.FriendsListActivity;
import com.brivanix.zapya.activity.StrangerSessionActivity;
import com.brivanix.zapya.adapter.MessageBoxAdapter;
import com.brivanix.zapya.base.DmBaseFragment;
import com.brivanix.zapya.component.CommonDialog;
import com.brivanix.zapya.message.ChatRoomManager;
import com.brivanix.zapya.message.SystemMessageStore;
import com.brivanix.zapya.message.view.SessionActivity;
import com.brivanix.zapya.util.DataReportUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MessageBoxFragment extends DmBaseFragment implements Handler.Callback,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    final String TAG = MessageBoxFragment.class.getSimpleName();
    private ListView mList;
    private TextView systemMsgBadge;
    private View systemMsgView;
    /**
     * Bound to the looper of the thread that runs initData; loads, provider changes and UI updates
     * all pass through it.
     */
    Handler mHandler;
    MessageBoxAdapter mAdapter;
    private ContentObserver messageProviderChangedObserver;
    /**
     * Message codes read by handleMessage: a provider change, a request to start a load, and a
     * finished load whose obj is a ConversationWrapper.
     */
    private final static int MSG_BOX_DB_CHANGED = 0;
    private final static int RELOAD = 801;
    private static final int UPDATE = 803;
    /**
     * When non-zero, list position 0 is the system-message row, so both click handlers shift
     * conversation positions down by one and the empty view stays hidden.
     */
    private int systemMsgNum;
    private View emptyView;
    private TextView desc1;
    private TextView desc2;
    private TextView desc3;

    /**
     * Created lazily by the first load or delete, so loads and deletes share at most two threads;
     * shut down in onDestroy.
     */
    private ExecutorService mExecutor;
    /**
     * Last submitted load, checked under lock so a second load never starts while one is still
     * running.
     */
    private Future<?> mLoaderTask;
    private Object lock = new Object();

    private BroadcastReceiver mBroadcastReceiver;

    public MessageBoxFragment() {
        mLoaderTask = null;
        // Registered for "chat_room_restore_complete" in initData and unregistered in onDestroy.
        mBroadcastReceiver = new MessageBoxReceiver(this);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.private_transfer_layout;
    }

    @Override
    protected boolean initView() {
        View view = getView();
        mList = (ListView) view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.trans_empty_view);
        emptyView.setVisibility(View.GONE);
        desc1 = (TextView) view.findViewById(R.id.desc1);
        desc1.setTextColor(Color.parseColor("#cc1e1e1e"));
        desc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        desc1.setText(R.string.msg_box_empty_desc1);
        desc2 = (TextView) view.findViewById(R.id.desc2);
        desc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        desc2.setTextColor(Color.parseColor("#cc1e1e1e"));
        desc2.setText(R.string.msg_box_empty_desc2);
        desc3 = (TextView) view.findViewById(R.id.desc3);
        desc3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        desc3.setTextColor(Color.parseColor("#cc1e1e1e"));
        desc3.setText(R.string.msg_box_empty_desc3);
        systemMsgNum = SystemMessageStore.getSystemMessageCount();
        systemMsgNum = 0;
        mAdapter = new MessageBoxAdapter(getActivity());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mList.setOnItemLongClickListener(this);

        getCustomActionBar().getCenterTextView().setVisibility(View.GONE);
        getCustomActionBar().setTitle(0, R.string.menu_message_box);
        // Opens the friend picker in multiple-selection mode; request code 100 is matched in
        // onActivityResult.
        getCustomActionBar().setRightButton(R.drawable.chat_add_btn_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    Intent selectedIntent = new Intent(activity, FriendsListActivity.class);
                    selectedIntent.putExtra("multiple", true);
                    startActivityForResult(selectedIntent, 100);
                }
            }
        });
        return true;
    }

    @Override
    protected void initData() {
        mHandler = new Handler(this);
        messageProviderChangedObserver = new MessageBoxObserver(this, mHandler);
        // Kept in a field because ConversationLoadTask queries through it and onDestroy
        // unregisters the observer from it.
        resolver = getActivity().getContentResolver();
        // Passing true also delivers changes for any URI below these three roots, such as single
        // rows.
        resolver.registerContentObserver(MessageProvider.CONTENT_URI, true, messageProviderChangedObserver);
        resolver.registerContentObserver(MessageProvider.SESSION_URI, true, messageProviderChangedObserver);
        resolver.registerContentObserver(MessageProvider.CONVERSATION_URI, true, messageProviderChangedObserver);
        // Starts the first load unless a RELOAD is already queued.
        if (!mHandler.hasMessages(RELOAD)) {
            Message msg = mHandler.obtainMessage(RELOAD, false);
            mHandler.sendMessage(msg);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("chat_room_restore_complete");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mBroadcastReceiver);
        if (resolver != null && messageProviderChangedObserver != null) {
            resolver.unregisterContentObserver(messageProviderChangedObserver);
        }
        if (mExecutor != null) {
            // shutdown lets submitted loads and deletes finish but rejects new ones; a later
            // RELOAD's rejection is absorbed by the catch in handleMessage.
            mExecutor.shutdown();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // With a system-message row, a long press on it is consumed without action and other
        // positions are shifted, e.g. position 3 reads adapter item 2.
        if (systemMsgNum != 0) {
            if (position == 0) {
                return true;
            }
            position -= 1;
        }
        final Conversation conv = mAdapter.getItem(position);
        // Stranger entries get no dialog, yet true is still returned so the press is consumed.
        if (!Conversation.isStranger(conv)) {
            showDeleteDialog(conv);
        }
        return true;
    }

    /**
     * Null is ignored; the deletion runs on the pool, off the handler's thread.
     */
    final void deleteConversation(Conversation conversation) {
        if (conversation != null) {
            if (mExecutor == null) {
                mExecutor = Executors.newFixedThreadPool(2);
            }
            mExecutor.execute(new DeleteConversationRunnable(this, conversation));
        }
    }

    private void showDeleteDialog(Conversation conv) {
        if (conv != null) {
            // The dialog's listener is given this fragment and the conversation to act on.
            CommonDialog.showMessageRes(getActivity(), CommonDialog.TYPE_ASK,
                    R.string.private_transfer_delete_record,
                    new DeleteConfirmListener(this, conv));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (systemMsgNum != 0) {
            if (position == 0) {
                // Marks system messages as read in the system_message preferences before hiding
                // the badge and opening the system message screen.
                SharedPreferences.Editor editor = GlobalState.getContext().getSharedPreferences("system_message",
                        Context.MODE_PRIVATE).edit();
                editor.putBoolean("read_system_message", true);
                editor.commit();
                systemMsgBadge.setVisibility(View.INVISIBLE);
                startActivity(new Intent(getActivity(), SystemMsgActivity.class));
                return;
            }
            position -= 1;
        }
        Conversation conv = mAdapter.getItem(position);
        if (Conversation.isStranger(conv)) {
            Intent intent = new Intent(getActivity(), StrangerSessionActivity.class);
            startActivity(intent);
        } else {
            // The unique key yields a type and a session id; any type other than the three below
            // does nothing.
            SessionKey sessionKey = MessageUtil.parseSessionKey(conv.uniqueKey);
            switch (sessionKey.type) {
                case SessionKey.SESSION_MODE_CHATROOM:
                    SessionActivity.startForChatRoom(getActivity(), sessionKey.session, conv.name, true, true);
                    DataReportUtils.INSTANCE.reportIdentified(2, conv.name, sessionKey.session);
                    break;
                case SessionKey.SESSION_MODE_PRIVATE_TRANSFER:
                    // The tag carries the session id, so an earlier profile request for the same
                    // session is cancelled before a new cached fetch starts.
                    RequestManager.cancelByTag("messageboxfragment-" + sessionKey.session);
                    ProfileApi.getInstance().fetchProfileCached("messageboxfragment-" + sessionKey.session,
                            sessionKey.session, new SessionStartCallback(this, sessionKey), false);
                    break;
                case SessionKey.SESSION_MODE_GROUP_CHAT:
                    String name = ChatServiceProxy.getInstance().getContactStatus(sessionKey.session);
                    SessionActivity.startForGroup(getActivity(), sessionKey.session, name);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_BOX_DB_CHANGED:
                // reload data;
                // query data and update to ui.
                mHandler.sendMessage(mHandler.obtainMessage(RELOAD, false));
                break;
            case RELOAD:
                synchronized (lock) {
                    try {
                        // A load starts only if none was submitted or the last one is done;
                        // otherwise a single RELOAD is retried after 500 ms unless one is already
                        // queued, so bursts of changes collapse into one follow-up load.
                        if (mLoaderTask == null || mLoaderTask.isDone()) {
                            if (mExecutor == null) {
                                mExecutor = Executors.newFixedThreadPool(2);
                            }
                            mLoaderTask = mExecutor.submit(new ConversationLoadTask());
                        } else if (!mHandler.hasMessages(RELOAD)) {
                            // retry.
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(RELOAD), 500);
                        }
                    } catch (Exception e) {

                    }
                }
                break;
            case UPDATE:
                if (msg.obj != null && mAdapter != null) {
                    mAdapter.clear();
                    mAdapter.setData((ConversationWrapper) msg.obj);
                    mAdapter.notifyDataSetChanged();
                }
                // The empty view shows only when the adapter has no rows and there is no
                // system-message row.
                emptyView.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                if (systemMsgNum != 0) {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Runs on a pool thread and returns its result as UPDATE, so the adapter is only touched on
     * the handler's thread.
     */
    private class ConversationLoadTask implements Runnable {
        @Override
        public void run() {
            ConversationWrapper cw = com.brivanix.zapya.message.profile.ConversationLoader.loadConversations(resolver);

            mHandler.sendMessage(mHandler.obtainMessage(UPDATE, cw));
        }
    }


    ContentResolver resolver;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns "users" mapping user id to display name, as the key and value uses
        // below show.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            MobclickAgent.onEvent(getActivity(), "clickNewSession", "clickButton");
            @SuppressWarnings("unchecked")
            Map<String, String> users = (Map<String, String>) data.getSerializableExtra("users");
            // More than one pick creates a chat room; its name is built before the current user is
            // added to the map, and the result handler is set before createRoom is called.
            if (users.size() > 1) {
                ChatRoomManager.getInstance().setListener(new GroupCreateResultHandler(this));
                String roomName = ChatRoomManager.buildRoomName(users.values());
                DebugLog.debug(TAG, "name is " + roomName
                        + "user size is " + users.size());
                users.put(AccountManager.getUserId(), AccountManager.getProfileName());
                ChatRoomManager.getInstance().createRoom(getActivity(), roomName, users);
            } else {
                String talkTo = null;
                String title = null;
                // With one entry, the loop leaves talkTo and title as that user's id and name.
                for (Map.Entry<String, String> entry : users.entrySet()) {
                    talkTo = entry.getKey();
                    title = entry.getValue();
                }
                SessionActivity.startForTransfer(getActivity(), talkTo, title);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
