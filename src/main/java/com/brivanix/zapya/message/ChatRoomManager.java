/*
 * Keeps an in-memory, per-account map of group chat rooms and their member ids, fills it from a
 * serialized file cache and a server listing, and runs room create, invite, kick and exit
 * operations through the chat service proxy. One lazily built singleton owns the maps, and destroy
 * writes them to a per-user file and then drops the instance. restoreRooms runs on a single-thread
 * executor. The create, invite, kick and exit calls run as AsyncTasks that show a progress dialog,
 * do network and chat-service work in the background, then hide the dialog and report to the
 * OperationListener captured when the task was built. Most writes to the maps happen under one
 * lock object, and each change is recorded as a system tip message in the message content
 * provider.
 */
package com.brivanix.zapya.message;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.MessageProvider;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.object.DmAccount;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.xmpp.util.JabberUtils;
import com.brivanix.library.xmpp.data.GroupHistory;
import com.brivanix.library.xmpp.service.ChatServiceProxy;
import com.brivanix.zapya.R;
import com.brivanix.zapya.view.DmProgressDialog;
import com.google.volley.Response;
import com.google.volley.VolleyError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomManager {

    public static final String RESTORE_COMPLETE_ACTION = "chat_room_restore_complete";

    private static String ROOMS_PATH_V5 = "/v5/mucs";
    private static String MEMBERS_PATH_V5 = "/v5/mucs/%s/p";

    /**
     * Path templates in which %s is replaced by the room id through String.format.
     */
    private static String MEMBERS_PATH_V7 = "/v7/mucs/%s/p";
    private static String MEMBER_LOOKUP_PATH_V7 = "/v7/mucs/p?rid=%s";
    private static String ROOM_PATH_V5 = "/v5/mucs/%s";

    private static String TAG = ChatRoomManager.class.getSimpleName();
    private static ChatRoomManager instance = null;
    /**
     * Runs RestoreTask jobs one at a time off the main thread, so two restores never overlap.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();
    private static final String SEPARATOR = ",";

    private ChatServiceProxy xmppService;

    /**
     * Set to true by the constructor and cleared by saveAndClose.
     */
    private boolean active = true;  // indicate whether is avaliable

    /**
     * Room id to room, and room id to member list; both are replaced together under lock by
     * restore and cache loading.
     */
    private HashMap<String, Room> rooms = null;
    private HashMap<String, List<RoomMember>> roomMembers = null;
    private Object lock = new Object();

    private OperationListener listener = null;

    private DmProgressDialog progressDialog = null;

    /**
     * Lazily builds the single shared manager; synchronized so concurrent first calls cannot
     * create two instances.
     */
    public synchronized static ChatRoomManager getInstance() {
        if (instance == null) {
            instance = new ChatRoomManager();
        }
        return instance;
    }

    /**
     * Persists the maps to the per-user cache before clearing the instance, so the next
     * getInstance starts with empty maps that RestoreTask must refill.
     */
    public synchronized static void destroy() {
        if (instance != null) {
            instance.saveAndClose();
            instance = null;
        }
    }

    public ChatRoomManager() {
        rooms = new HashMap<String, ChatRoomManager.Room>();
        roomMembers = new HashMap<String, List<RoomMember>>();
        this.active = true;
        xmppService = ChatServiceProxy.getInstance();
    }

    private void saveAndClose() {
        String userId = AccountManager.getUserId();
        // No cache is written when there is no user or the user id is "default"; RestoreTask
        // applies the same check before reading.
        if (userId != null && userId.equals("default") == false) {
            Context context = GlobalState.getContext();
            // One cache file per account, named "group_map" followed by the user id.
            File cache = new File(context.getFilesDir(), "group_map" + userId);
            writeCache(cache);
        }
        this.active = false;
    }

    /**
     * Package-visible so DismissListener can set it when the progress dialog closes; showProgress
     * resets it for each new dialog.
     */
    boolean dismissed = false;

    public static interface OperationListener {
        void onResult(String group, boolean result, int errorCode, Object data);
    }

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    /**
     * Only one dialog is kept at a time: any earlier one is dismissed before a new one is shown.
     */
    private void showProgress(Context context, boolean cancelable) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        this.dismissed = false;

        progressDialog = new DmProgressDialog(context);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnDismissListener(new DismissListener(this));
        progressDialog.setMessage(R.string.common_please_wait);

        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private boolean isDismissed() {
        return this.dismissed;
    }

    /**
     * Queues a RestoreTask on the shared single-thread executor and returns at once.
     */
    public void restoreRooms() {
        RestoreTask task = new RestoreTask();
        executor.execute(task);
    }

    public void createRoom(Context context, String roomName, Map<String, String> invitees) {

        new CreateTask(context, roomName, invitees).execute();

    }

    /**
     * Sends an invitation to userId over the chat service and records the user locally only when
     * that send succeeds. It returns false without sending when the user is already listed,
     * because RoomMember equality looks only at userId, so the "not set" display name does not
     * matter. The room gets an empty member list even when nothing is added, and the sender name
     * is the local profile's display name, or the room id when there is no profile.
     */
    private boolean addMember(String roomId, String userId) throws VolleyError, JSONException {
        boolean added = false;

        if (xmppService != null) {
            DmProfile profile = AccountManager.getInstance().getProfile();
            String displayName = profile != null ? profile.getDisplayName() : roomId;

            List<RoomMember> members = roomMembers.get(roomId);
            if (members == null) {
                members = new ArrayList<ChatRoomManager.RoomMember>();
                roomMembers.put(roomId, members);
            }

            RoomMember member = new RoomMember();
            member.userId = userId;
            member.displayName = "not set";

            if (members.contains(member)) {
                return false;
            }

            if (xmppService.sendMessageWithTag(roomId, userId, displayName)) {
                members.add(member);
                added = true;
            }
        }

        return added;
    }

    /**
     * Refreshes one room: the member list is replaced only when fetchMembers returns a list, so an
     * empty or failed response keeps the old list; the room name comes from GroupHistory.
     */
    public void cacheRoom(String roomId) throws VolleyError, JSONException {
        List<RoomMember> members = fetchMembers(roomId);
        if (members != null) {
            roomMembers.put(roomId, members);
        }
        Room room = new Room();
        room.id = roomId;
        room.name = GroupHistory.getInstance().getGroupName(roomId);

        synchronized (lock) {
            rooms.put(roomId, room);
        }
    }

    private boolean canModifyMembers(String roomId, String userId) throws VolleyError, JSONException {
        return true;
    }

    private boolean canLeave(String roomId) throws VolleyError {
        return true;
    }

    /**
     * Synchronous request for every room of the current user. It returns the parsed JSON object on
     * a successful non-empty response and null on an empty body or failure, logging the status
     * code on failure; invalid JSON throws JSONException to the caller.
     */
    private JSONObject fetchAllRooms() throws VolleyError, JSONException {
        JSONObject members = null;

        String url = "/v7/mucs/p";
        BaseUrlStringRequest command = new BaseUrlStringRequest(0, url);
        Response<String> response = RequestManager.executeSync(command);

        if (response.isSuccess()) {
            if (!TextUtils.isEmpty(response.result)) {
                DebugLog.info(TAG, "members: " + response.result);
                members = new JSONObject(response.result);
            }
        } else {
            DebugLog.error(TAG, String.format("status code: %d ", response.error.statusCode));
            if (response.result != null) {
                DebugLog.error(TAG, response.result);
            }
        }

        return members;
    }

    /**
     * Same request and result rules as fetchAllRooms, but for the member lookup of one room id.
     */
    private JSONObject fetchRoomInfo(String roomId) throws VolleyError, JSONException {
        JSONObject members = null;

        String url = String.format(MEMBER_LOOKUP_PATH_V7, roomId);
        BaseUrlStringRequest command = new BaseUrlStringRequest(0, url);
        Response<String> response = RequestManager.executeSync(command);

        if (response.isSuccess()) {
            if (!TextUtils.isEmpty(response.result)) {
                DebugLog.info(TAG, "members: " + response.result);
                members = new JSONObject(response.result);
            }
        } else {
            DebugLog.error(TAG, String.format("status code: %d ", response.error.statusCode));
            if (response.result != null) {
                DebugLog.error(TAG, response.result);
            }
        }

        return members;
    }

    /**
     * Reads the comma-separated member ids of one room. For example, a body of "u1,u2" gives two
     * members whose userId and displayName are both the raw id. The result is null when the body
     * is empty or the request fails, which callers use to keep their existing list.
     */
    private List<RoomMember> fetchMembers(String roomId) throws VolleyError, JSONException {
        List<RoomMember> members = null;

        members = new LinkedList<RoomMember>();

        String url = String.format(MEMBERS_PATH_V7, roomId);
        DebugLog.info(TAG, "GET " + url);
        BaseUrlStringRequest command = new BaseUrlStringRequest(0, url);
        Response<String> response = RequestManager.executeSync(command);

        if (response.isSuccess()) {
            if (!TextUtils.isEmpty(response.result)) {
                DebugLog.info(TAG, "members: " + response.result);
                String[] groupMembers = response.result.split(SEPARATOR);
                for (String member : groupMembers) {
                    RoomMember roomMember = new RoomMember();
                    roomMember.userId = member;
                    roomMember.displayName = member;
                    members.add(roomMember);
                }
            } else {
                members = null;
            }
        } else {
            DebugLog.error(TAG, String.format("status code: %d ", response.error.statusCode));
            if (response.result != null) {
                DebugLog.error(TAG, response.result);
            }
            members = null;
        }

        return members;
    }

    /**
     * Returns the known member ids plus the local user when not already listed. For an unknown
     * room the list is empty and the local user is not added.
     */
    public ArrayList<String> getMemberIds(String roomId) {
        ArrayList<String> mids = new ArrayList<String>();

        if (roomMembers.containsKey(roomId)) {
            List<RoomMember> members = roomMembers.get(roomId);
            for (RoomMember member : members) {
                mids.add(member.userId);
            }
            String userId = AccountManager.getUserId();
            if (!mids.contains(userId)) {
                mids.add(userId);
            }
        }

        return mids;

    }

    /**
     * Member entry whose equality and hash use only userId, so contains and remove match any entry
     * with the same id whatever its display name.
     */
    private static class RoomMember implements Serializable {
        private static final long serialVersionUID = -6849123475754667710L;
        String userId;
        String displayName;

        public RoomMember() {
        }

        public RoomMember(String userId) {
            this.userId = userId;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((userId == null) ? 0 : userId.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof RoomMember))
                return false;
            RoomMember other = (RoomMember) obj;
            if (userId == null) {
                if (other.userId != null)
                    return false;
            } else if (!userId.equals(other.userId))
                return false;
            return true;
        }

    }

    /**
     * Serialized into the cache file together with its map, so its fields and serialVersionUID
     * must stay readable by readCache.
     */
    private static class Room implements Serializable {
        private static final long serialVersionUID = -6849794678904667710L;
        String id;
        String name;
        long timestamp;
    }

    /**
     * Base for the UI-bound operations. It shows a non-cancelable progress dialog before the
     * background work and hides it on completion or cancellation. Subclasses call
     * super.onPostExecute first, so the dialog is gone before the listener hears the result.
     */
    private abstract class RoomTask<Params, Progress, Result> extends
            AsyncTask<Params, Progress, Result> {

        protected OperationListener listener;
        protected Context context;

        public RoomTask(Context context) {
            // The listener is captured at construction, so a later setListener call does not
            // redirect a task that has already been created.
            listener = ChatRoomManager.this.listener;
            this.context = context;
        }

        protected void notifyListener(String group, boolean result, int errorCode, Object data) {
            if (listener != null) {
                listener.onResult(group, result, errorCode, data);
            }
        }

        @Override
        protected void onPreExecute() {
            showProgress(context, false);
        }

        @Override
        protected void onCancelled() {
            hideProgress();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Result result) {
            hideProgress();
            super.onPostExecute(result);
        }

    }

    /**
     * Loads the file cache, then replaces both maps with the server's room listing, and, if the
     * same account is still signed in, broadcasts RESTORE_COMPLETE_ACTION and calls the chat
     * service once per room.
     */
    private class RestoreTask implements Runnable {

        @Override
        public void run() {
            Context context = GlobalState.getContext();
            String uid = AccountManager.getUserId();
            if (uid == null || uid.equals("default")) {
                return;
            }
            File oldCache = new File(context.getFilesDir(), "group_map" + uid);
            // Fills the maps from disk first, so the cached rooms are present while the network
            // fetch is running.
            readCache(oldCache);

            // The new maps are built without holding the lock and only swapped in at the end, so
            // readers never see a half-parsed listing.
            Map<String, Room> tmpRooms = new HashMap<String, Room>();
            Map<String, List<RoomMember>> tmpMembers = new HashMap<String, List<RoomMember>>();
            JSONObject membersObject = null;

            try {
                membersObject = fetchAllRooms();
                if (membersObject != null) {
                    // Each key of the response is a room id and its value a comma-separated list
                    // of member ids; for example {"g1":"a,b"} yields room g1 with members a and b.
                    Iterator<String> iterator = membersObject.keys();
                    while (iterator.hasNext()) {
                        String gid = iterator.next();
                        Room room = new Room();
                        room.id = gid;
                        room.name = gid;
                        // Reads a long stored under "c@" on the top-level response object, or 0
                        // when it is absent.
                        room.timestamp = membersObject.optLong("c@");
                        tmpRooms.put(gid, room);

                        List<RoomMember> members = new ArrayList<RoomMember>();
                        String mids = membersObject.optString(gid);
                        for (String mid : mids.split(",")) {
                            RoomMember roomMember = new RoomMember();
                            roomMember.userId = mid;
                            roomMember.displayName = mid;
                            members.add(roomMember);
                        }
                        tmpMembers.put(gid, members);
                    }

                } else {
                    DebugLog.error(TAG, "members is null");
                }
            } catch (Exception e) {
                DebugLog.errorWithException(TAG, "", e);
            }

            synchronized (lock) {
                rooms.clear();
                rooms.putAll(tmpRooms);
                roomMembers.clear();
                roomMembers.putAll(tmpMembers);
            }

            // only continue while the same account is still signed in
            if (uid.equals(AccountManager.getUserId())) {

                context.sendBroadcast(new Intent(RESTORE_COMPLETE_ACTION));

                // Blocks until the chat service is bound or 5000 has passed, before any room call
                // is made.
                xmppService.waitForBind(5000);

                if (membersObject != null) {
                    Iterator<String> iterator = membersObject.keys();
                    while (iterator.hasNext()) {
                        if (xmppService != null) {
                            // The account is checked again on each pass so the loop stops as soon
                            // as a different user signs in.
                            if (!uid.equals(AccountManager.getUserId())) {
                                break;
                            }
                            String gid = iterator.next();
                            DebugLog.info(TAG, "will join chat room: " + gid);
                            // The boolean from removeContact for each room id is only logged,
                            // under the label "joined".
                            boolean joined = xmppService.removeContact(gid);
                            DebugLog.info(TAG, "joined: " + joined);
                        } else {
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Creates a room named after the local user, registers it with the chat service, invites each
     * invitee except the local user, and records a tip listing the display names of the users who
     * were added.
     */
    private class CreateTask extends RoomTask<Void, Void, Boolean> {

        private String roomId;
        private String roomName;
        private Map<String, String> invitees;

        public CreateTask(Context context, String roomName, Map<String, String> invitees) {
            super(context);
            this.roomName = roomName;
            this.invitees = invitees;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return createInBackground(params);
        }

        protected Boolean createInBackground(Void... params) {
            boolean result = false;

            try {
                String userId = AccountManager.getInstance().getLocalUser().username;
                // The room id is derived from the local username by JabberUtils.appendTimestamp;
                // ExitTask later relies on this username prefix to tell owned rooms apart.
                roomId = JabberUtils.appendTimestamp(userId);
                DebugLog.info(TAG, "will create room: " + roomId);

                if (xmppService == null) {
                    xmppService = ChatServiceProxy.getInstance();
                }
                // Nothing is recorded locally unless the chat service accepts the new room;
                // otherwise the task returns false at once.
                if (xmppService.addContact(roomId, roomName)) {

                    if (!roomMembers.containsKey(roomId)) {
                        roomMembers.put(roomId, new LinkedList<RoomMember>());
                    }
                } else {
                    DebugLog.error(TAG, "create chat group error on xmpp server");
                    return result;
                }

                StringBuffer names = new StringBuffer();
                if (invitees != null && !invitees.isEmpty()) {

                    for (String userId1 : invitees.keySet()) {
                        if (userId1.equals(AccountManager.getUserId())) {
                            continue;
                        }
                        // Failures are caught per invitee, so one bad invitee does not abort
                        // creation; only users actually added appear in the names. For example,
                        // invitees {u1:"Ann", u2:"Bob"} with both added give "Ann,Bob".
                        try {
                            if (addMember(roomId, userId1)) {
                                if (names.length() != 0) {
                                    names.append(",");
                                }
                                names.append(invitees.get(userId1));
                            }
                        } catch (Exception e) {
                            // an invitee that cannot be added is skipped
                        }
                    }
                }
                // The tip message is inserted even when no invitee was added, in which case the
                // name list is empty.
                String msg = context.getString(R.string.dm_chat_group_invate_tip, names.toString());
                insertSystemMessage(context, roomId, null, msg);

            } catch (Exception e) {
                DebugLog.error(TAG, e.getMessage());
                DebugLog.errorWithException(TAG, "", e);
                return result;
            }
            Room room = new Room();
            room.id = roomId;
            room.name = roomName;

            synchronized (lock) {
                rooms.put(room.id, room);
            }
            result = true;

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // roomId is still null when getting the local user failed before it was assigned, so
            // listeners can receive a null group.
            notifyListener(roomId, result, 0, roomName);
        }

    }

    /**
     * Removes one member from a room through a chat message to that user; execute must receive the
     * room id, the user id and the nickname, in that order.
     */
    private class KickTask extends RoomTask<String, Void, Boolean> {

        private String roomId;

        private String userId;

        public KickTask(Context context) {
            super(context);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return kick(params);
        }

        protected Boolean kick(String... params) {
            boolean success = false;

            try {
                String roomId = params[0];
                String userId = params[1];
                String nick = params[2];
                this.roomId = roomId;
                this.userId = params[1];

                DebugLog.info(TAG, "will kick " + userId + " from " + roomId);
                xmppService.waitForBind(5000);
                success = xmppService.sendChatMessage(roomId, userId, "kick you");
                if (success) {
                    // Local removal uses RoomMember equality, so only the user id has to match.
                    roomMembers.get(roomId).remove(new RoomMember(userId));

                    String msg = context.getString(R.string.dm_chat_group_kick_tip, nick);
                    insertSystemMessage(context, roomId, null, msg);

                    // For rooms marked in GroupHistory, the stored member-name string is rewritten
                    // without the kicked nick. For example, "Ann,Bob,Cy" without "Bob" becomes
                    // "Ann,,Cy" and then "Ann,Cy"; removing "Cy" from "Ann,Cy" leaves "Ann," and
                    // the trailing comma is trimmed.
                    if (GroupHistory.getInstance().isDm(roomId)) {
                        String pmids = xmppService.getContactStatus(roomId);
                        StringBuffer sb = new StringBuffer(pmids.replace(nick, ""));
                        String smids = sb.toString().replace(",,", ",");
                        if (smids.endsWith(",")) {
                            smids = smids.substring(0, smids.length() - 1);
                        }
                        xmppService.approveContact(roomId, "dm:" + smids);
                    }
                }
            } catch (Exception e) {
                DebugLog.error(TAG, e.getMessage());
                success = false;
            }

            return success;
        }

        protected void onKickResult(Boolean result) {
            DebugLog.info(TAG, String.format("kick user: %b", result));
            super.onPostExecute(result);
            notifyListener(roomId, result, 0, userId);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onKickResult(result);
        }

    }

    /**
     * Adds every entry of the invitees map through addMember; the returned list holds the ids of
     * the users actually added, and the operation counts as a success when it is non-empty.
     */
    private class InviteTask extends RoomTask<String, Void, List<String>> {

        private String roomId;

        private Map<String, String> invitees;

        public InviteTask(Context context, String roomId, Map<String, String> invitees) {
            super(context);
            this.roomId = roomId;
            this.invitees = invitees;
        }

        @Override
        protected List<String> doInBackground(String... params) {
            return inviteInBackground(params);
        }

        protected List<String> inviteInBackground(String... userIds) {
            List<String> result = new ArrayList<String>();

            for (String userId : invitees.keySet()) {
                try {

                    boolean added = addMember(roomId, userId);
                    if (added) {
                        result.add(userId);
                        String msg = context.getString(R.string.dm_chat_group_invate_tip, invitees.get(userId));
                        insertSystemMessage(context, roomId, null, msg);
                        String pmid = xmppService.getContactStatus(roomId);
                        // For rooms marked in GroupHistory, the invitee's display name is appended
                        // to the stored member-name string; for example "Ann,Bob" plus "Cy" is
                        // sent as "dm:Ann,Bob,Cy".
                        if (GroupHistory.getInstance().isDm(roomId)) {
                            StringBuffer sb = new StringBuffer(pmid);
                            xmppService.approveContact(roomId, "dm:" + sb.append(SEPARATOR).append(invitees.get(userId)).toString());
                        }
                    }

                } catch (VolleyError e) {
                } catch (JSONException e) {
                }
            }

            return result;
        }

        protected void onInviteResult(List<String> result) {
            super.onPostExecute(result);
            boolean success = result != null && result.size() > 0;
            notifyListener(roomId, success, 0, result);
        }

        @Override
        protected void onPostExecute(List<String> result) {
            onInviteResult(result);
        }

    }

    /**
     * Leaves or deletes a room on the chat service and, on success, drops it from both local maps.
     */
    private class ExitTask extends RoomTask<String, Void, Boolean> {

        private String roomId;

        public ExitTask(Context context, String roomId) {
            super(context);

            this.roomId = roomId;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return exitInBackground(params);
        }

        protected Boolean exitInBackground(String... params) {
            boolean success = false;

            try {
                DmAccount user = AccountManager.getInstance().getLocalUser();
                DebugLog.info(TAG, "will exit chat room: " + roomId);
                DebugLog.info(TAG, "TODO: exit from xmpp group");

                xmppService.waitForBind(5000);

                // rooms created by the local user carry the user name as prefix
                if (roomId.startsWith(user.username)) {
                    // The owner sends the delete request and everyone else sends the exit request;
                    // both go through renameContact and differ only in the text.
                    success = xmppService.renameContact(roomId, "want delete room");
                    if (success) {
                        synchronized (lock) {
                            rooms.remove(roomId);
                            roomMembers.remove(roomId);
                        }
                    }
                } else {
                    success = xmppService.renameContact(roomId, "want exit room");
                    if (success) {
                        rooms.remove(roomId);
                        roomMembers.remove(roomId);
                    }
                }

            } catch (Exception e) {
                DebugLog.error(TAG, e.getMessage());
                success = false;
            }

            return success;
        }

        protected void onExitResult(Boolean result) {
            DebugLog.info(TAG, String.format("exit chat rooms: %b", result));

            super.onPostExecute(result);

            notifyListener(roomId, result, 0, null);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onExitResult(result);
        }

    }

    /**
     * Returns the result of approveContact for the group and user, or false when there is no chat
     * service proxy.
     */
    public boolean isXmppMember(String groupId, String userId) {
        if (xmppService != null) {
            return xmppService.approveContact(groupId, userId);
        }

        return false;
    }

    public void exitRoom(Context context, String roomId) {
        new ExitTask(context, roomId).execute();
    }

    public void kickMember(Context context, String roomId, String userId, String nick) {
        new KickTask(context).execute(roomId, userId, nick);
    }

    public void inviteMembers(Context context, String roomId, Map<String, String> members) {
        new InviteTask(context, roomId, members).execute();
    }

    /**
     * Only changes rooms that already have a member list; unknown rooms are ignored and duplicate
     * ids are not added.
     */
    public void addMemberLocally(String roomId, String userId) {
        if (roomMembers.containsKey(roomId)) {
            List<RoomMember> members = roomMembers.get(roomId);
            RoomMember roomMember = new RoomMember(userId);
            if (!members.contains(roomMember)) {
                members.add(roomMember);
            }
        }
    }

    public void removeMemberLocally(String roomId, String userId) {
        if (roomMembers.containsKey(roomId)) {
            List<RoomMember> members = roomMembers.get(roomId);
            RoomMember roomMember = new RoomMember(userId);
            if (members.contains(roomMember)) {
                members.remove(roomMember);
            }
        }
    }

    /**
     * The count includes the local user: members [a,b] give 3 when the local user is not listed
     * and 2 when it is. An unknown room gives 0.
     */
    public int getMemberCount(String roomId) {
        List<RoomMember> rm = roomMembers.get(roomId);
        int usernum = 0;
        if (null != rm) {
            String username = AccountManager.getUserId();
            RoomMember mRoomMember = new RoomMember(username);
            if (rm.contains(mRoomMember)) {
                usernum = rm.size();
            } else {
                usernum = rm.size() + 1;
            }
        }
        return usernum;
    }

    /**
     * Returns a copy of the room ids taken under lock, or an empty array when there are none, so
     * callers can iterate without holding the lock.
     */
    public String[] getRoomIds() {
        String[] roomIds = new String[0];

        synchronized (lock) {
            if (rooms.size() > 0) {
                roomIds = new String[rooms.size()];
                roomIds = rooms.keySet().toArray(roomIds);
            }
        }

        return roomIds;
    }

    /**
     * Stores a system message for the session with a unique per-session key and a timestamp of the
     * current time plus DmMessage.SERVER_TIME_OFFSET, inserting it through
     * MessageProvider.CONTENT_URI.
     */
    public static void insertSystemMessage(Context context, String sessionId, String source, String content) {
        DmMessage message = new DmMessage(
                MessageUtil.getUniqueKeyForSession(new SessionKey(sessionId, AccountManager
                        .getUserId(), 3)), 2,
                0, content, null, null, 3,
                0, System.currentTimeMillis()
                + DmMessage.SERVER_TIME_OFFSET);
        context.getContentResolver().insert(MessageProvider.CONTENT_URI, message.toContentValues());
    }

    /**
     * Joins the local profile name and the member names with commas, then adds the "dm:" prefix.
     * For example, "Ann" with ["Bob","Cy"] gives "dm:Ann,Bob,Cy". The length check runs after each
     * append, so the text can pass 64 characters by up to one member.
     */
    public static String buildRoomName(Collection<String> members) {
        StringBuffer sb = new StringBuffer(AccountManager.getProfileName());

        for (String member : members) {
            if (sb.length() > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(member);

            // keep the name short
            if (sb.length() > 64) {
                break;
            }
        }

        sb.insert(0, "dm:");

        return sb.toString();
    }

    /**
     * Replaces the cache file with the serialized rooms map followed by the members map; readCache
     * reads them back in the same order, so the two must stay in step. Errors are logged and the
     * stream is always closed.
     */
    private void writeCache(File cache) {
        if (cache.exists()) {
            cache.delete();
        }
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(cache));
            synchronized (lock) {
                oos.writeObject(rooms);
                oos.writeObject(roomMembers);
            }
        } catch (Exception e) {
            DebugLog.errorWithException(TAG, "write cache", e);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Replaces both maps with the cached copies only when both objects are read; a missing file
     * leaves the maps unchanged and a read error is logged.
     */
    @SuppressWarnings("unchecked")
    private void readCache(File cache) {
        ObjectInputStream ois = null;
        if (cache.exists()) {
            try {
                ois = new ObjectInputStream(new FileInputStream(cache));
                Map<String, ChatRoomManager.Room> tmpRooms = (Map<String, Room>) ois.readObject();
                Map<String, List<RoomMember>> tmpMembers = (Map<String, List<RoomMember>>) ois
                        .readObject();
                synchronized (lock) {
                    rooms.clear();
                    rooms.putAll(tmpRooms);
                    roomMembers.clear();
                    roomMembers.putAll(tmpMembers);
                }
            } catch (Exception e) {
                DebugLog.errorWithException(TAG, "read cache", e);
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

}
