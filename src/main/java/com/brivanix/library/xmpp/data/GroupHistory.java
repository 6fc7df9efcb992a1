/*
 * Tracks chat groups by jid. Each group is kept as a small JSON record in the private
 * "history_group" SharedPreferences, and groups seen in this process are cached in an in-memory
 * map. Writers hold the lock, look in the map first and fall back to the stored record. They
 * persist each change through saveGroup, which commits at once. getGroupName, isDm and isDeleted
 * read preferences directly and ignore the map, so they also see uncached and deleted groups.
 */
package com.brivanix.library.xmpp.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.message.MessageProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupHistory {

    private ContentResolver resolver;
    private static GroupHistory sInstance = null;

    // g group id, s subject, t timestamp, i deleted
    public static class GroupEntry {
        public String groupId;
        public String name;
        public boolean deleted;
        public long timestamp;

        public GroupEntry(String i, String s, long t) {
            this.groupId = i;
            this.name = s;
            this.timestamp = t;
            this.deleted = false;
        }

        /**
         * If the text is not valid JSON, the catch leaves Java defaults: null id and name,
         * timestamp 0, not deleted. Missing keys in valid JSON give "", 0 or false from the opt
         * getters.
         */
        public GroupEntry(String json) {
            try {
                JSONObject rl = new JSONObject(json);
                groupId = rl.optString("g");
                name = rl.optString("s");
                timestamp = rl.optLong("t");
                deleted = rl.optBoolean("i");
            } catch (JSONException e) {
            }
        }

        @Override
        public String toString() {
            JSONObject j = new JSONObject();
            try {
                j.put("g", groupId);
                j.put("s", name);
                j.put("t", timestamp);
                j.put("i", deleted);
            } catch (JSONException e) {
            }
            return j.toString();
        }
    }

    /**
     * Holds groups added or revived by putGroup; removeGroup and clearGroups shrink it while
     * stored records persist.
     */
    private Map<String, GroupEntry> groups;
    /**
     * Guards the map and the read-modify-write of stored records; the direct preference lookups do
     * not take it.
     */
    private Object lock;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    public static final String PREFIX_DM = "dm:";

    private GroupHistory(Context c) {
        groups = new HashMap<String, GroupEntry>();
        lock = new Object();
        resolver = c.getContentResolver();
        prefs = c.getSharedPreferences("history_group", c.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public synchronized static GroupHistory getInstance() {
        if (sInstance == null) {
            sInstance = new GroupHistory(GlobalState.getContext());
        }
        return sInstance;
    }

    public boolean hasGroup(String jid) {
        synchronized (lock) {
            return groups.containsKey(jid);
        }
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }


    /**
     * A first call for "g1" with subject "Team" and no stored record creates {g1, Team, t=0, not
     * deleted}, saves it and caches it. A stored record flagged deleted is revived and saved even
     * when the subject is empty, and it keeps its old name. For a cached entry, only a non-empty
     * subject that differs ignoring case causes a save. Conversation names are not touched here.
     */
    public void putGroup(String jid, String subject) {
        synchronized (lock) {
            GroupEntry entry = groups.get(jid);
            if (entry == null) {
                entry = findGroup(jid);
                if (entry == null) {
                    entry = new GroupEntry(jid, subject, 0);
                    saveGroup(entry);
                } else {
                    if ((!TextUtils.isEmpty(subject) && !subject.equalsIgnoreCase(entry.name)) || entry.deleted) {
                        if (!TextUtils.isEmpty(subject)) {
                            entry.name = subject;
                        }
                        entry.deleted = false;
                        saveGroup(entry);
                    }
                }
                groups.put(jid, entry);
            } else {
                if ((!TextUtils.isEmpty(subject) && !subject.equalsIgnoreCase(entry.name))) {
                    entry.name = subject;
                    saveGroup(entry);
                }
            }
        }
    }

    // from event api
    public void removeGroup(String jid) {
        // Keeps the stored record but flags it deleted, so isDeleted turns true and a later
        // putGroup revives it.
        synchronized (lock) {
            if (groups.containsKey(jid)) {
                groups.remove(jid);
            }
            GroupEntry entry = findGroup(jid);
            if (entry != null) {
                entry.deleted = true;
                saveGroup(entry);
            }
        }
    }

    /**
     * Empties only the cache; stored records stay in preferences.
     */
    public void clearGroups() {
        synchronized (lock) {
            groups.clear();
        }
    }

    // for timestamp sent from session
    public void updateTimestamp(String jid, long timestamp) {
        // The timestamp only moves forward: stored 500 with a call of 400 leaves 500 and writes
        // nothing. Uncached groups are updated from their stored record without being cached.
        synchronized (lock) {
            GroupEntry entry = groups.get(jid);
            if (entry == null) {
                entry = findGroup(jid);
            }
            if (entry != null) {
                if (entry.timestamp < timestamp) {
                    entry.timestamp = timestamp;
                    saveGroup(entry);
                }
            }
        }
    }

    /**
     * Empty subjects are dropped before locking. Unlike putGroup, a changed name is also pushed to
     * the conversation list.
     */
    public void renameGroup(String jid, String subject) {
        if (!TextUtils.isEmpty(subject)) {
            synchronized (lock) {
                GroupEntry entry = groups.get(jid);
                if (entry == null) {
                    entry = findGroup(jid);
                }
                if (entry != null) {
                    if (!subject.equalsIgnoreCase(entry.name)) {
                        entry.name = subject;
                        updateConversationName(jid, subject);
                        saveGroup(entry);
                    }
                }
            }
        }
    }

    /**
     * For jid "g1" and subject "dm:Alice", this sets name "Alice" on each conversation whose
     * unique_key starts with "g1", because the trailing % matches any suffix.
     */
    private void updateConversationName(String jid, String subject) {
        if (!TextUtils.isEmpty(subject)) {
            Uri uri = MessageProvider.CONVERSATION_URI;
            ContentValues values = new ContentValues();

            if (subject.startsWith(GroupHistory.PREFIX_DM)) {
                values.put("name", subject.substring(GroupHistory.PREFIX_DM.length()));
            } else {
                values.put("name", subject);
            }

            String where = "unique_key like ?";
            resolver.update(uri, values, where, new String[]{jid + "%"});
        }
    }

    public List<GroupEntry> getGroups() {
        List<GroupEntry> result = new ArrayList<GroupHistory.GroupEntry>();
        synchronized (lock) {
            for (GroupEntry entry : groups.values()) {
                result.add(entry);
            }
        }
        return result;
    }

    public String getGroupName(String jid) {
        GroupEntry entry = findGroup(jid);
        if (entry != null) {
            String name = entry.name;
            if (entry.name != null && entry.name.startsWith(GroupHistory.PREFIX_DM)) {
                // 3 is the length of PREFIX_DM, so "dm:Alice" gives "Alice".
                name = entry.name.substring(3);
            }
            return name;
        }
        return null;
    }

    public boolean isDm(String jid) {
        GroupEntry entry = findGroup(jid);
        // Unknown groups and records whose name is null count as direct messages.
        if (entry == null || entry.name == null) {
            return true;
        } else {
            if (entry.name.startsWith("dm:")) {
                return true;
            }
            return false;
        }
    }

    public boolean isDeleted(String jid) {
        GroupEntry entry = findGroup(jid);
        // A jid with no stored record counts as deleted.
        if (entry == null) {
            return true;
        } else {
            return entry.deleted;
        }
    }

    /**
     * Reads the same preference file without the singleton and returns the raw name, with any dm:
     * prefix left on.
     */
    public static String getGroupNameFromPrefs(Context ctx, String jid) {
        GroupEntry entry = loadGroup(ctx.getSharedPreferences("history_group", Context.MODE_PRIVATE), jid);
        if (entry != null)
            return entry.name;
        else
            return null;
    }

    // preference
    private void saveGroup(GroupEntry entry) {
        if (entry != null) {
            editor.putString(entry.groupId, entry.toString());
            // commit writes synchronously on the calling thread, which in every caller here still
            // holds the lock.
            editor.commit();
        }
    }

    public static GroupEntry loadGroup(SharedPreferences prefs, String mjid) {
        String json = prefs.getString(mjid, null);
        if (json != null) {
            return new GroupEntry(json);
        }
        return null;
    }

    /**
     * Always reads preferences and never the cache, and builds a fresh object each call. Changing
     * that object alters nothing until it is passed to saveGroup.
     */
    public GroupEntry findGroup(String jid) {
        return loadGroup(prefs, jid);

    }


}
