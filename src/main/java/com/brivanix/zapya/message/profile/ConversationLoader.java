package com.brivanix.zapya.message.profile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.AlbumManager;
import com.brivanix.library.account.ProfileApi;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.message.Conversation;
import com.brivanix.library.message.ConversationWrapper;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.FileBody;
import com.brivanix.library.message.MessageProvider;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.provider.contract.StarContract;
import com.brivanix.library.xmpp.service.ChatServiceProxy;
import com.brivanix.zapya.R;
import com.brivanix.zapya.chat.MessageContent;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

public class ConversationLoader {

    private static final String LOG_TAG = ConversationLoader.class.getSimpleName();
    public static final int MSG_NAME_LOADED = 10001;

    /**
     * Weak keys let entries disappear once nothing else holds the key string. A miss only causes a
     * fresh query, so correctness does not depend on hits.
     */
    static WeakHashMap<String, String> nameCache = new WeakHashMap<String, String>();

    public ConversationLoader() {

    }

    public static ConversationWrapper loadConversations(ContentResolver resolver){
        if (GlobalState.isReady()) {
            return null;
        }
        // Unread counts are loaded first so each conversation row can be joined by unique_key.
        // Keys without a count get 0.
        Map<String, Integer> unreadCounts = loadUnreadCounts(resolver);
        ConversationWrapper wrapper = new ConversationWrapper();
        String[] projection = new String[] {"unique_key",
                "name", "snippet",
                "snippet_type", "latest_date",
                "msg_sender", "msg_sender_nick"};


        Cursor cursor = null;
        try {
            // Column indexes below follow the projection order: 0 unique_key through 6
            // msg_sender_nick.
            cursor = resolver.query(MessageProvider.CONVERSATION_URI, projection, null, null,
                    "latest_date DESC");
            while (cursor.moveToNext()) {
                Conversation c = new Conversation();
                c.uniqueKey = cursor.getString(0);
                c.name = cursor.getString(1);
                int snippetType = cursor.getInt(3);
                c.snippet = buildSnippet(snippetType, cursor.getString(2));
                c.snippetType = snippetType;
                c.date = cursor.getLong(4);
                c.senderID = cursor.getString(5);
                c.senderNick = cursor.getString(6);
                Integer count = unreadCounts.get(c.uniqueKey);
                if (count != null) {
                    c.unreadMessageCount = count;
                } else {
                    c.unreadMessageCount = 0;
                }
                wrapper.addConversation(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return wrapper;
    }

    /**
     * Maps unique_key to the number of message rows with read = 1 for the current user. Keys with
     * no such rows are absent from the map.
     */
    public static Map<String, Integer> loadUnreadCounts(ContentResolver resolver) {
        String[] projection = {"unique_key", "COUNT(*)"};
        // the GROUP BY clause is appended to the selection to get one count per conversation
        StringBuffer selection = new StringBuffer();
        selection.append("(")
                .append("read").append(" = ").append(1)
                .append(" AND ")
                .append("user").append(" = ").append("'").append(AccountManager.getUserId()).append("'")
                .append(" )")
                .append(" GROUP BY ").append("unique_key");
        Cursor cursor = null;
        Map<String, Integer> map = new HashMap<String, Integer>();
        try {
            cursor = resolver.query(MessageProvider.CONTENT_URI, projection, selection.toString(), null,
                    "create_at DESC");
            while (cursor.moveToNext()) {
                map.put(cursor.getString(0), cursor.getInt(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return map;
    }

    /**
     * Each stranger conversation adds two entries, first the date entry and then the conversation
     * itself. The list length is therefore always even, and the order is newest first.
     */
    public static LinkedList<MessageContent> loadStrangerConversations(ContentResolver resolver){
        Map<String, Integer> unreadCounts = loadUnreadCounts(resolver);
        LinkedList<MessageContent> list = new LinkedList<MessageContent>();
        String[] projection = new String[] {"unique_key",
                "name", "snippet",
                "snippet_type", "latest_date",
                "msg_sender", "msg_sender_nick"};
        Cursor cursor = null;
        try {
            cursor = resolver.query(MessageProvider.CONVERSATION_URI, projection, null, null,
                    "latest_date DESC");
            while (cursor.moveToNext()) {
                Conversation c = new Conversation();
                c.uniqueKey = cursor.getString(0);
                c.name = cursor.getString(1);
                int snippetType = cursor.getInt(3);
                c.snippet = buildSnippet(snippetType, cursor.getString(2));
                c.snippetType = snippetType;
                c.date = cursor.getLong(4);
                c.senderID = cursor.getString(5);
                c.senderNick = cursor.getString(6);
                Integer count = unreadCounts.get(c.uniqueKey);
                if (count != null) {
                    c.unreadMessageCount = count;
                } else {
                    c.unreadMessageCount = 0;
                }

                if (Conversation.isStranger(c)) {
                    list.add(new MessageContent(4, new Date(c.date)));
                    list.add(new MessageContent(7, c));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return list;
    }

    /**
     * Types 1, 2 and 3 replace the stored snippet with localized text. Any other type returns the
     * snippet unchanged, including null.
     */
    public static String buildSnippet(int type, String snippet) {
        String result = snippet;
        switch (type) {
            case 1:
                result = buildFileSnippet(new FileBody(snippet));
                break;
            case 2:
                result = GlobalState.getContext().getString(R.string.message_default_pic);
                break;
            case 3:
                FileBody body = new FileBody(snippet);
                if (!TextUtils.isEmpty(body.fileName)) {
                    // Uses the file name when the body carries one; otherwise falls back to the
                    // generic online-video text.
                    result = GlobalState.getContext().getString(R.string.message_default_online_video_format, body.fileName);
                } else {
                    result = GlobalState.getContext().getString(R.string.message_default_online_video);
                }
                break;
        }
        return result;
    }

    /**
     * Unknown file types fall back to the generic file text, the same as type 0.
     */
    private static String buildFileSnippet(FileBody body) {
        if (body == null) {
            return GlobalState.getContext().getString(R.string.message_default_file);
        }
        String result = null;
        switch (body.fileType) {
            case 2:
                result = GlobalState.getContext().getString(R.string.message_default_music);
                break;
            case 3:
                result = GlobalState.getContext().getString(R.string.message_default_video);
                break;
            case 4:
                result = GlobalState.getContext().getString(R.string.message_default_app);
                break;
            case 0:
                result = GlobalState.getContext().getString(R.string.message_default_file);
                break;
            case 1:
                result = GlobalState.getContext().getString(R.string.message_default_pic);
                break;
            default:
                result = GlobalState.getContext().getString(R.string.message_default_file);
                break;
        }
        return result;
    }

    /**
     * COUNT(unique_key) counts matching message rows with a non-null key, not distinct
     * conversations. Returns 0 on an empty result or any exception.
     */
    public static int countUnreadConversations(ContentResolver resolver) {
        String[] projection = {"COUNT(unique_key)"};
        String selection = "user = ? AND read = ? AND source = ? ";
        String[] selectionArgs = {AccountManager.getUserId(),
                String.valueOf(1),
                String.valueOf(2)};

        Cursor conversations = null;
        try {
            conversations = resolver.query(MessageProvider.CONTENT_URI, projection, selection, selectionArgs, null);
            if (conversations.moveToFirst())
                return conversations.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conversations != null) {
                conversations.close();
            }
        }
        return 0;
    }

    public static DmMessage getLatestUnreadMessage(ContentResolver resolver) {
        String selection = "user = ? AND read = ? AND source = ? ";
        String[] selectionArgs = {AccountManager.getUserId(),
                String.valueOf(1),
                String.valueOf(2)};

        Cursor cursor = null;
        try {
            // A null projection returns all columns for DmMessage(cursor). LIMIT is placed in the
            // sort order so only the newest row comes back.
            cursor = resolver.query(MessageProvider.CONTENT_URI, null, selection, selectionArgs,
                    "create_at DESC LIMIT 1");
            if (cursor.moveToFirst()) {
                return new DmMessage(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Counts StarContract rows with status 0, the same rows markPendingAsSent moves to status 1.
     */
    public static int countPendingMessages(ContentResolver resolver) {
        String[] projection = {"_id"};
        String selection = "status = ? ";
        String[] selectionArgs = {String.valueOf(0)};
        Cursor cursor = resolver.query(StarContract.CONTENT_URI, projection, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                return cursor.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return 0;
    }

    public static void updateConversationName(final ContentResolver resolver, String uniqueKey, String name) {
        Uri uri = MessageProvider.CONVERSATION_URI;
        ContentValues values = new ContentValues();
        values.put("name", name);
        String selection = "unique_key = ? ";
        String[] selectionArgs = {uniqueKey};

        // avoid touching the database on the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new ConversationNameUpdateTask(resolver, uri, values, selectionArgs).execute();
        } else {
            resolver.update(uri, values, selection, selectionArgs);
        }

    }

    public static void markPendingAsSent(ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put("status", String.valueOf(1));
        String selection = "status = ?";
        String[] selectionArgs = {String.valueOf(0)};
        resolver.update(StarContract.CONTENT_URI, values, selection, selectionArgs);
    }

    public static int deleteConversation(ContentResolver resolver, String uniqueKey) {
        // The key is appended as a path segment. Returns the number of deleted rows, and 0 means
        // nothing matched.
        Uri uri = Uri.withAppendedPath(MessageProvider.CONVERSATION_URI, uniqueKey);
        int result = resolver.delete(uri, null, null);
        DebugLog.debug(LOG_TAG, "deleteConversation '" + uniqueKey + "' for " + result + " row(s)");
        return result;
    }

    /**
     * Handles MSG_NAME_LOADED on the looper of the thread that created it. The name passed to
     * onNameLoaded may be null when no conversation row exists.
     */
    public static abstract class ConversationNameHandler extends Handler {

        public abstract void onNameLoaded(String name);

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NAME_LOADED:
                    onNameLoaded((String) msg.obj);
                    break;
            }
        }


    }

    /**
     * handler may be null. A cache hit can hold a null name, and containsKey still counts it as a
     * hit. Each miss starts a new thread, and concurrent misses for one key are not merged.
     */
    protected static void loadConversationName(final ContentResolver resolver, String uniqueKey, final ConversationNameHandler handler) {
        final String key = uniqueKey;
        if (nameCache == null) {
            nameCache = new WeakHashMap<String, String>();
        }
        if (nameCache.containsKey(key)) {
            String name = nameCache.get(key);
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(MSG_NAME_LOADED, name));
            }
        } else {
            new Thread(new ConversationNameQuery(uniqueKey,resolver,handler)).start();
        }
    }

    /**
     * Does nothing for a null key. The wrapping callback is a Handler, so the calling thread needs
     * a Looper.
     */
    public static void loadSessionName(SessionKey sessionKey, ContentResolver resolver, final ConversationNameHandler handler) {
        if (sessionKey != null) {
            loadConversationName(resolver, MessageUtil.getUniqueKeyForSession(sessionKey), new ConversationNameCallback(handler,sessionKey,resolver));
        }
    }


    /**
     * Types 1 and 2 resolve the name asynchronously through callbacks. Type 3 answers
     * synchronously on the calling thread and calls onNameLoaded directly instead of posting.
     * Other types never answer.
     */
    protected static void fetchSessionName(SessionKey sessionKey, ContentResolver resolver, final ConversationNameHandler handler) {
        final String session = sessionKey.session;
        switch (sessionKey.type) {
            case 1:
                AlbumManager.INSTANCE.loadAlbum(session,new SessionNameCallback(handler,resolver,sessionKey));
                break;
            case 2:
                ProfileApi.getInstance().fetchProfileCached(null, session,new ProfileCallback(handler,resolver,sessionKey),false);
                break;
            case 3:
                String name = ChatServiceProxy.getInstance().getContactStatus(session);
                if (handler != null) {
                    handler.onNameLoaded(name);
                }
                updateConversationName(resolver, MessageUtil.getUniqueKeyForSession(sessionKey), name);
                break;
        }
    }

}
