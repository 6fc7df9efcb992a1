/*
 * Local stand-in for the app's REST API, for runs on this machine (not the product's server): the
 * data that LocalApiServer answers from, and its rules. Everything is held in memory; a run seeds
 * it from a JSON file or through POST /debug/seed (see seed.json beside this file for the form).
 * Users that register get an XMPP password ("xp"); when a prosody data directory is set, an
 * account file is written there so that the user can sign in to the local prosody.
 */
package com.brivanix.apiserver;

import com.brivanix.library.common.util.TextCodec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiStore {

    /** Account types of POST /v2/users: 4 is a phone number with an SMS code, 6 a device id. */
    public static final int TYPE_PHONE = 4;

    /** Relations in profiles: 1 = I follow them, 2 = they follow me, 3 = both. */
    static final int REL_FOLLOWING = 1;
    static final int REL_FAN = 2;

    /** Notification types as the app's MessageDispatcher reads them: a new fan, a praise. */
    static final int TYPE_NEW_FAN = 102;
    static final int TYPE_STAR = 103;

    private final SecureRandom random = new SecureRandom();
    private final String xmppDomain;
    private final File prosodyData;
    private long nextId = 10001;

    final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> userByCode = new HashMap<String, String>();
    private final Map<String, String> userByToken = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
    private final Map<String, Set<Long>> albumSubs = new HashMap<String, Set<Long>>();
    final Map<Long, JSONObject> albums = new LinkedHashMap<Long, JSONObject>();
    final Map<Long, JSONObject> cards = new LinkedHashMap<Long, JSONObject>();
    private final Map<Long, Set<String>> praises = new HashMap<Long, Set<String>>();
    private final Map<String, Set<Long>> enshrines = new HashMap<String, Set<Long>>();
    final List<JSONObject> notifications = new ArrayList<JSONObject>();
    private final Map<Long, List<JSONObject>> chats = new HashMap<Long, List<JSONObject>>();
    private final Map<Long, List<String>> deletedChats = new HashMap<Long, List<String>>();
    final Map<String, Set<String>> mucs = new LinkedHashMap<String, Set<String>>();
    private final Map<String, Long> mucCreated = new HashMap<String, Long>();
    final Map<String, byte[]> images = new HashMap<String, byte[]>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final Map<String, String> uploadTokens = new HashMap<String, String>();
    final Map<String, List<JSONObject>> bindings = new HashMap<String, List<JSONObject>>();
    final List<JSONObject> reports = new ArrayList<JSONObject>();
    final List<JSONObject> events = new ArrayList<JSONObject>();
    final List<JSONObject> materials = new ArrayList<JSONObject>();
    /** Wishes and shares of the older screens, by user id. */
    private final Map<String, List<JSONObject>> wishes = new HashMap<String, List<JSONObject>>();
    private final Map<String, List<JSONObject>> shares = new HashMap<String, List<JSONObject>>();
    /** Feeds of the older screens: what users posted, as DmFeed reads them. */
    final Map<Long, JSONObject> feeds = new LinkedHashMap<Long, JSONObject>();
    JSONObject configs = new JSONObject();
    JSONArray hotkeys = new JSONArray();
    JSONArray explorations = new JSONArray();
    /** The video sites' pages that the server answers as the app's HTTP proxy: page URL to its video's key in files. */
    JSONObject pages = new JSONObject();
    JSONObject chatRules = new JSONObject();
    /** The newest version of the app, as GET /version.xml gives it to UpdateChecker: tag to value. */
    JSONObject version = new JSONObject();

    public ApiStore(String xmppDomain, File prosodyData) {
        this.xmppDomain = xmppDomain;
        this.prosodyData = prosodyData;
    }

    public String getXmppDomain() {
        return xmppDomain;
    }

    synchronized long newId() {
        return nextId++;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    // ---- accounts, sessions and SMS codes ----

    public synchronized String userForToken(String token) {
        return token == null ? null : userByToken.get(token);
    }

    synchronized String newToken(String userId) {
        String token = "ck" + randomHex(16);
        userByToken.put(token, userId);
        return token;
    }

    /** Makes a four-digit code (the account screens take exactly four) for the number and keeps it until it is used. */
    public synchronized String makeSmsCode(String to) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        smsCodes.put(to, code);
        return code;
    }

    public synchronized String getSmsCode(String to) {
        return smsCodes.get(to);
    }

    synchronized boolean useSmsCode(String to, String code) {
        if (code != null && code.equals(smsCodes.get(to))) {
            smsCodes.remove(to);
            return true;
        }
        return false;
    }

    synchronized String findByCode(int type, String code) {
        return userByCode.get(type + "/" + code);
    }

    /** A user found by the id of the account or by its phone number. */
    synchronized JSONObject findLogin(String id) {
        String userId = users.containsKey(id) ? id : findByCode(TYPE_PHONE, id);
        return userId == null ? null : users.get(userId);
    }

    synchronized JSONObject createUser(int type, String code, JSONObject fields) throws JSONException {
        String id = fields != null && fields.has("_id") ? fields.getString("_id") : String.valueOf(newId());
        JSONObject user = fields != null ? fields : new JSONObject();
        user.put("_id", id);
        user.put("type", type);
        user.put("code", code);
        if (!user.has("xp")) {
            user.put("xp", randomHex(8));
        }
        if (!user.has("ut")) {
            user.put("ut", randomHex(4));
        }
        if (!user.has("dn")) {
            user.put("dn", "");
        }
        users.put(id, user);
        userByCode.put(type + "/" + code, id);
        writeXmppAccount(id, user.getString("xp"));
        return user;
    }

    /**
     * An account file in prosody's internal_plain form (data/HOST/accounts/USER.dat, names with
     * each non-alphanumeric byte as %xx), so the user signs in to XMPP with its "xp".
     */
    private void writeXmppAccount(String userId, String password) {
        if (prosodyData == null) {
            return;
        }
        File dir = new File(new File(prosodyData, prosodyEncode(xmppDomain)), "accounts");
        dir.mkdirs();
        String escaped = password.replace("\\", "\\\\").replace("\"", "\\\"");
        String content = "return {\n\t[\"password\"] = \"" + escaped + "\";\n};\n";
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, prosodyEncode(userId) + ".dat"));
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            System.err.println("apiserver: cannot write XMPP account of " + userId + ": " + e);
        }
    }

    private static String prosodyEncode(String s) {
        StringBuilder sb = new StringBuilder();
        try {
            for (byte b : s.getBytes("UTF-8")) {
                char c = (char) (b & 0xff);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') {
                    sb.append(c);
                } else {
                    sb.append(String.format("%%%02x", b & 0xff));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** What POST /v2/users and /v2/sessions answer: the ids the app keeps for API and XMPP. */
    synchronized JSONObject sessionJson(JSONObject user, boolean created) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("zapyaId", user.getString("_id"));
        json.put("xp", user.getString("xp"));
        json.put("xd", xmppDomain);
        json.put("ut", user.getString("ut"));
        json.put("n", created ? 1 : 0);
        return json;
    }

    // ---- profiles and relations ----

    synchronized Set<String> followsOf(String userId) {
        Set<String> set = follows.get(userId);
        if (set == null) {
            set = new LinkedHashSet<String>();
            follows.put(userId, set);
        }
        return set;
    }

    synchronized List<String> fansOf(String userId) {
        List<String> fans = new ArrayList<String>();
        for (Map.Entry<String, Set<String>> e : follows.entrySet()) {
            if (e.getValue().contains(userId)) {
                fans.add(e.getKey());
            }
        }
        return fans;
    }

    synchronized int relation(String me, String other) {
        if (me == null || other == null || me.equals(other)) {
            return 0;
        }
        int r = followsOf(me).contains(other) ? REL_FOLLOWING : 0;
        if (followsOf(other).contains(me)) {
            r |= REL_FAN;
        }
        return r;
    }

    synchronized List<String> friendsOf(String userId) {
        List<String> friends = new ArrayList<String>();
        for (String other : followsOf(userId)) {
            if (relation(userId, other) == (REL_FOLLOWING | REL_FAN)) {
                friends.add(other);
            }
        }
        return friends;
    }

    synchronized JSONObject profile(String userId, String viewer) throws JSONException {
        JSONObject user = users.get(userId);
        if (user == null) {
            return null;
        }
        JSONObject p = new JSONObject();
        p.put("_id", userId);
        p.put("nid", userId);
        p.put("dn", user.optString("dn"));
        p.put("gd", user.optString("gd"));
        p.put("sg", user.optString("sg"));
        p.put("sig", user.optString("sg"));
        p.put("pa", user.optString("pa"));
        p.put("pver", user.optLong("pver"));
        p.put("bd", user.optString("bd", null));
        p.put("#cs", cardsOf(userId).size());
        p.put("#fis", friendsOf(userId).size());
        p.put("#fes", fansOf(userId).size());
        p.put("#f", followsOf(userId).size());
        long praised = 0;
        for (JSONObject card : cardsOf(userId)) {
            praised += praisesOf(card.getLong("_id")).size();
        }
        p.put("#g", praised);
        p.put("r", relation(viewer, userId));
        return p;
    }

    /** Profile fields the owner may change (PUT /v7/users/ID/profile); the version goes up. */
    synchronized long updateProfile(String userId, JSONObject changes) throws JSONException {
        JSONObject user = users.get(userId);
        String[] keys = {"dn", "gd", "sg", "pa", "bd"};
        for (String key : keys) {
            if (changes.has(key)) {
                user.put(key, changes.getString(key));
            }
        }
        long version = Math.max(user.optLong("pver") + 1, changes.optLong("pver"));
        user.put("pver", version);
        return version;
    }

    /** A user in the short form of lists (fans, subscriptions, search). */
    synchronized JSONObject userItem(String userId, String viewer) throws JSONException {
        JSONObject p = profile(userId, viewer);
        p.put("n", plainName(p.optString("dn")));
        p.put("type", 1);
        return p;
    }

    synchronized boolean setFollow(String me, String other, boolean follow) throws JSONException {
        if (!users.containsKey(other) || me.equals(other)) {
            return false;
        }
        boolean changed = follow ? followsOf(me).add(other) : followsOf(me).remove(other);
        if (changed && follow) {
            String name = plainName(users.get(me).optString("dn"));
            // "num": how many new fans NewFansNotification adds to the counts
            notify(other, me, new JSONObject(message(TYPE_NEW_FAN, name, me, name)).put("num", 1).toString(),
                    TYPE_NEW_FAN);
        }
        return true;
    }

    // ---- albums and cards ----

    synchronized Set<Long> albumSubsOf(String userId) {
        Set<Long> set = albumSubs.get(userId);
        if (set == null) {
            set = new LinkedHashSet<Long>();
            albumSubs.put(userId, set);
        }
        return set;
    }

    synchronized int albumSubscribers(long albumId) {
        int n = 0;
        for (Set<Long> set : albumSubs.values()) {
            if (set.contains(albumId)) {
                n++;
            }
        }
        return n;
    }

    synchronized List<JSONObject> cardsOfAlbum(long albumId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject card : cards.values()) {
            if (card.optLong("sid") == albumId) {
                list.add(card);
            }
        }
        return list;
    }

    synchronized List<JSONObject> cardsOf(String userId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject card : cards.values()) {
            if (userId.equalsIgnoreCase(card.optString("uid"))) {
                list.add(card);
            }
        }
        return list;
    }

    synchronized Set<String> praisesOf(long cardId) {
        Set<String> set = praises.get(cardId);
        if (set == null) {
            set = new LinkedHashSet<String>();
            praises.put(cardId, set);
        }
        return set;
    }

    synchronized Set<Long> enshrinesOf(String userId) {
        Set<Long> set = enshrines.get(userId);
        if (set == null) {
            set = new LinkedHashSet<Long>();
            enshrines.put(userId, set);
        }
        return set;
    }

    synchronized JSONObject albumJson(JSONObject album, String viewer) throws JSONException {
        JSONObject a = new JSONObject(album.toString());
        long id = album.getLong("_id");
        a.put("#s", albumSubscribers(id));
        List<JSONObject> list = cardsOfAlbum(id);
        a.put("#c", list.size());
        long praised = 0;
        for (JSONObject card : list) {
            praised += praisesOf(card.getLong("_id")).size();
        }
        a.put("#p", praised);
        a.put("isSub", viewer != null && albumSubsOf(viewer).contains(id) ? 1 : 0);
        return a;
    }

    /** A card as the app's Video reads it, with the viewer's praise, favourite and subscription. */
    synchronized JSONObject cardJson(JSONObject card, String viewer) throws JSONException {
        JSONObject v = new JSONObject(card.toString());
        long id = card.getLong("_id");
        JSONObject owner = users.get(card.optString("uid"));
        if (owner != null) {
            v.put("un", owner.optString("dn"));
            v.put("pa", owner.optString("pa"));
        }
        JSONObject album = albums.get(card.optLong("sid"));
        if (album != null) {
            v.put("sn", album.optString("sn"));
            v.put("sd", album.optString("sd"));
            v.put("#s", albumSubscribers(album.getLong("_id")));
            v.put("isSub", viewer != null && albumSubsOf(viewer).contains(album.getLong("_id")) ? 1 : 0);
        }
        v.put("#p", praisesOf(id).size());
        v.put("p?", viewer != null && praisesOf(id).contains(viewer) ? 1 : 0);
        v.put("f?", viewer != null && enshrinesOf(viewer).contains(id) ? 1 : 0);
        return v;
    }

    synchronized JSONObject addCard(JSONObject card) throws JSONException {
        if (!card.has("_id")) {
            card.put("_id", newId());
        }
        if (!card.has("c@")) {
            card.put("c@", System.currentTimeMillis());
        }
        cards.put(card.getLong("_id"), card);
        return card;
    }

    /** 1 when the praise is new, 0 when the user had praised the card already, -1 for no card. */
    synchronized int praise(long cardId, String userId) throws JSONException {
        JSONObject card = cards.get(cardId);
        if (card == null) {
            return -1;
        }
        if (!praisesOf(cardId).add(userId)) {
            return 0;
        }
        JSONObject star = new JSONObject();
        star.put("pa", users.get(userId).optString("pa"));
        star.put("desc", card.optString("vn"));
        star.put("dn", users.get(userId).optString("dn"));
        notify(card.optString("uid"), userId, message(TYPE_STAR, plainName(users.get(userId).optString("dn")), userId, star.toString()),
                TYPE_STAR);
        return 1;
    }

    /**
     * A name ("dn") is kept as the app saves it, in its TextCodec form; the fields that the app
     * shows as they come (list rows' "n", a notification's "n") get it in plain text.
     */
    static String plainName(String dn) {
        return new String(TextCodec.decode(dn.toCharArray()), StandardCharsets.UTF_8);
    }

    // ---- notifications, album chats, group chats ----

    /** A notification's "m" in the app's ChatMessage form. */
    static String message(int type, String name, String userId, String text) throws JSONException {
        JSONObject m = new JSONObject();
        m.put("t", type);
        m.put("n", name);
        m.put("uid", userId);
        m.put("text", text);
        m.put("ts", System.currentTimeMillis());
        return m.toString();
    }

    synchronized void notify(String to, String from, String message, int type) throws JSONException {
        if (to == null || to.equals(from)) {
            return;
        }
        JSONObject n = new JSONObject();
        n.put("_id", String.valueOf(newId()));
        n.put("to", to);
        n.put("from", from);
        n.put("m", message);
        n.put("t", type);
        n.put("pt", 0);
        n.put("c@", System.currentTimeMillis());
        notifications.add(n);
    }

    synchronized List<JSONObject> chatsOf(long albumId) {
        List<JSONObject> list = chats.get(albumId);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            chats.put(albumId, list);
        }
        return list;
    }

    synchronized List<String> deletedChatsOf(long albumId) {
        List<String> list = deletedChats.get(albumId);
        if (list == null) {
            list = new ArrayList<String>();
            deletedChats.put(albumId, list);
        }
        return list;
    }

    synchronized JSONObject addChat(long albumId, String userId, int type, String text, long time)
            throws JSONException {
        JSONObject m = new JSONObject();
        m.put("id", String.valueOf(newId()));
        m.put("t", type);
        m.put("m", text == null ? "" : text);
        m.put("zid", userId);
        JSONObject user = users.get(userId);
        m.put("dn", user == null ? "" : user.optString("dn"));
        m.put("c@", time > 0 ? time : System.currentTimeMillis());
        chatsOf(albumId).add(m);
        return m;
    }

    /** Removes the user's own message of that time from the album chat; false when none. */
    synchronized boolean removeChat(long albumId, String userId, long time) {
        Iterator<JSONObject> it = chatsOf(albumId).iterator();
        while (it.hasNext()) {
            JSONObject m = it.next();
            if (userId.equals(m.optString("zid")) && m.optLong("c@") == time) {
                it.remove();
                deletedChatsOf(albumId).add(m.optString("id"));
                return true;
            }
        }
        return false;
    }

    synchronized Set<String> mucMembers(String roomId, boolean create) {
        Set<String> set = mucs.get(roomId);
        if (set == null && create) {
            set = new LinkedHashSet<String>();
            mucs.put(roomId, set);
            mucCreated.put(roomId, System.currentTimeMillis());
        }
        return set;
    }

    synchronized long mucCreated(String roomId) {
        Long time = mucCreated.get(roomId);
        return time == null ? 0 : time;
    }

    // ---- wishes and shares of the older screens ----

    synchronized List<JSONObject> wishesOf(String userId) {
        List<JSONObject> list = wishes.get(userId);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            wishes.put(userId, list);
        }
        return list;
    }

    synchronized List<JSONObject> sharesOf(String userId) {
        List<JSONObject> list = shares.get(userId);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            shares.put(userId, list);
        }
        return list;
    }

    /** The items of the users that the user follows, newest first by "ut" or "ct". */
    synchronized List<JSONObject> ofFollowed(String userId, boolean wish, String timeKey) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (String other : followsOf(userId)) {
            list.addAll(wish ? wishesOf(other) : sharesOf(other));
        }
        sortDesc(list, timeKey);
        return list;
    }

    /** A new open wish of the user at the head of its list, with an id and times. */
    synchronized JSONObject addWish(String userId, JSONObject body) throws JSONException {
        JSONObject wish = new JSONObject(body.toString());
        long now = System.currentTimeMillis();
        wish.put("id", String.valueOf(newId()));
        wish.put("state", body.optInt("state"));
        wish.put("ct", (int) (now / 1000));
        wish.put("ut", now);
        wish.put("avatar", users.get(userId).optString("pa"));
        wishesOf(userId).add(0, wish);
        return wish;
    }

    /** The wish counts a wish answer carries: own and followed wishes, open ones, own ones. */
    synchronized JSONObject wishSummary(String userId) throws JSONException {
        List<JSONObject> all = new ArrayList<JSONObject>(wishesOf(userId));
        all.addAll(ofFollowed(userId, true, "ut"));
        int open = 0;
        for (JSONObject wish : all) {
            open += wish.optInt("state") == 0 ? 1 : 0;
        }
        return new JSONObject().put("total", all.size()).put("overage", open).put("my", wishesOf(userId).size());
    }

    /** The share counts of a user: how many shares (count), taken in all (total), per type. */
    synchronized JSONObject shareSummary(String userId) throws JSONException {
        int taken = 0;
        JSONObject categories = new JSONObject();
        for (JSONObject share : sharesOf(userId)) {
            taken += share.optInt("gains");
            String type = String.valueOf(share.optInt("type"));
            categories.put(type, categories.optInt(type) + 1);
        }
        return new JSONObject().put("count", sharesOf(userId).size()).put("total", taken)
                .put("my", sharesOf(userId).size()).put("categories", categories);
    }

    /** A feed as DmFeed reads it, with its poster's name and profile. */
    synchronized JSONObject feedJson(JSONObject feed, String viewer) throws JSONException {
        JSONObject f = new JSONObject(feed.toString());
        JSONObject poster = profile(feed.optString("zid"), viewer);
        if (poster != null) {
            f.put("n", poster.optString("dn"));
            f.put("user", poster);
        }
        return f;
    }

    /**
     * The community at a glance, as TrendsInfo reads it: users, shares (in all and of the last
     * day) and wishes, and the latest shares and wishes with their users.
     */
    synchronized JSONObject trends() throws JSONException {
        long now = System.currentTimeMillis();
        int shareCount = 0;
        int sharesToday = 0;
        int wishCount = 0;
        List<JSONObject> entries = new ArrayList<JSONObject>();
        for (String userId : users.keySet()) {
            for (JSONObject share : sharesOf(userId)) {
                shareCount++;
                sharesToday += share.optLong("ct") > now - 24L * 3600 * 1000 ? 1 : 0;
                entries.add(new JSONObject().put("type", 0).put("user", profile(userId, null)).put("share", share)
                        .put("start", (int) (share.optLong("ct") / 1000)).put("end", (int) (now / 1000)));
            }
            for (JSONObject wish : wishesOf(userId)) {
                wishCount++;
                entries.add(new JSONObject().put("type", 1).put("user", profile(userId, null)).put("wish", wish)
                        .put("start", (int) (wish.optLong("ut") / 1000)).put("end", (int) (now / 1000)));
            }
        }
        sortDesc(entries, "start");
        return new JSONObject().put("users", users.size()).put("shares", shareCount).put("sharesPerDay", sharesToday)
                .put("wishes", wishCount).put("entries", new JSONArray(page(entries, 0, 20)));
    }

    /** A share by its id, or null. */
    synchronized JSONObject shareById(String shareId) {
        for (List<JSONObject> list : shares.values()) {
            for (JSONObject share : list) {
                if (shareId.equals(share.optString("id"))) {
                    return share;
                }
            }
        }
        return null;
    }

    /** The holders of the share's file (its "fid"), by the share's id; empty for no share. */
    synchronized List<String> holders(String shareId) {
        JSONObject ranked = shareById(shareId);
        String fid = ranked == null ? null : ranked.optString("fid", shareId);
        List<String> holders = new ArrayList<String>();
        for (Map.Entry<String, List<JSONObject>> e : shares.entrySet()) {
            for (JSONObject share : e.getValue()) {
                if (fid != null && fid.equals(share.optString("fid", share.optString("id"))) && !holders.contains(e.getKey())) {
                    holders.add(e.getKey());
                }
            }
        }
        return holders;
    }

    /**
     * Shared files ranked by how often they were taken (HcInfo form): shares of one file ("fid")
     * are one entry, named by its first share, with the holders counted; type filters when > 0.
     */
    synchronized List<JSONObject> fileRanking(int type) throws JSONException {
        Map<String, JSONObject> files = new LinkedHashMap<String, JSONObject>();
        for (List<JSONObject> list : shares.values()) {
            for (JSONObject share : list) {
                if (type > 0 && share.optInt("type") != type) {
                    continue;
                }
                String fid = share.optString("fid", share.optString("id"));
                JSONObject file = files.get(fid);
                if (file == null) {
                    file = new JSONObject().put("_id", parseLong(share.optString("id"))).put("k", fid)
                            .put("t", share.optInt("type")).put("n", share.optString("name"))
                            .put("d", share.optString("desc")).put("pkg", share.optString("pkg", null))
                            .put("s", share.optLong("size"));
                    if (share.has("thumb")) {
                        file.put("th", new JSONArray().put(share.optString("thumb")));
                    }
                    files.put(fid, file);
                }
                file.put("g", file.optLong("g") + share.optInt("gains"));
                file.put("#", file.optLong("#") + 1);
            }
        }
        return ranked(new ArrayList<JSONObject>(files.values()));
    }

    /** Users ranked by how often their shares were taken, as {u, r, g}. */
    synchronized List<JSONObject> userRanking() throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (String userId : users.keySet()) {
            long gains = 0;
            for (JSONObject share : sharesOf(userId)) {
                gains += share.optInt("gains");
            }
            list.add(new JSONObject().put("u", userId).put("g", gains));
        }
        return ranked(list);
    }

    private static List<JSONObject> ranked(List<JSONObject> list) throws JSONException {
        sortDesc(list, "g");
        for (int i = 0; i < list.size(); i++) {
            list.get(i).put("r", i + 1);
        }
        return list;
    }

    // ---- lists ----

    static <T> List<T> page(List<T> list, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), list.size());
        int to = limit > 0 ? Math.min(from + limit, list.size()) : list.size();
        return new ArrayList<T>(list.subList(from, to));
    }

    /** Largest first by a number field, e.g. newest first by "c@". */
    static void sortDesc(List<JSONObject> list, final String key) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                long x = a.optLong(key);
                long y = b.optLong(key);
                return x < y ? 1 : x > y ? -1 : 0;
            }
        });
    }

    // ---- seeding ----

    /**
     * Adds what a seed object holds: users (with "ph" and "zp" to log in by phone and password),
     * albums, cards, "follows" and "albumSubs" (user id to ids), "enshrines", "praises",
     * notifications, chats (album id to messages), mucs (room id to member ids), wishes and shares
     * (user id to items, as the older screens read them), feeds, configs, hotkeys,
     * explorations, chatRules and version (the tags of /version.xml: VERCODE, URL of the apk,
     * JARURL of the crawler jar...), "files" (key to text, served at /q/KEY) and "pages" (a video
     * site's page URL to the key of the file it shows). Users' names ("dn") are in the app's TextCodec form.
     */
    public synchronized void seed(JSONObject seed) throws JSONException {
        JSONArray list = seed.optJSONArray("users");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject u = list.getJSONObject(i);
            String phone = u.optString("ph");
            int type = u.has("type") ? u.getInt("type") : TYPE_PHONE;
            createUser(type, phone.length() > 0 ? phone : u.optString("code", u.optString("_id")), u);
            nextId = Math.max(nextId, parseLong(u.getString("_id")) + 1);
        }
        list = seed.optJSONArray("albums");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            if (!a.has("_id")) {
                a.put("_id", newId());
            }
            albums.put(a.getLong("_id"), a);
            nextId = Math.max(nextId, a.getLong("_id") + 1);
        }
        list = seed.optJSONArray("cards");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = addCard(list.getJSONObject(i));
            nextId = Math.max(nextId, c.getLong("_id") + 1);
        }
        seedSets(seed.optJSONObject("follows"), follows, false, false);
        seedSets(seed.optJSONObject("albumSubs"), albumSubs, false, true);
        seedSets(seed.optJSONObject("enshrines"), enshrines, false, true);
        seedSets(seed.optJSONObject("praises"), praises, true, false);
        list = seed.optJSONArray("notifications");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject n = list.getJSONObject(i);
            notify(n.getString("to"), n.optString("from"), n.optString("m"), n.optInt("t"));
        }
        JSONObject map = seed.optJSONObject("chats");
        for (Iterator<String> it = map == null ? null : map.keys(); it != null && it.hasNext(); ) {
            String albumId = it.next();
            JSONArray msgs = map.getJSONArray(albumId);
            for (int i = 0; i < msgs.length(); i++) {
                JSONObject m = msgs.getJSONObject(i);
                addChat(Long.parseLong(albumId), m.getString("zid"), m.optInt("t"), m.optString("m"), m.optLong("c@"));
            }
        }
        map = seed.optJSONObject("mucs");
        for (Iterator<String> it = map == null ? null : map.keys(); it != null && it.hasNext(); ) {
            String room = it.next();
            JSONArray members = map.getJSONArray(room);
            for (int i = 0; i < members.length(); i++) {
                mucMembers(room, true).add(members.getString(i));
            }
        }
        list = seed.optJSONArray("feeds");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject f = list.getJSONObject(i);
            if (!f.has("_id")) {
                f.put("_id", newId());
            }
            feeds.put(f.getLong("_id"), f);
            nextId = Math.max(nextId, f.getLong("_id") + 1);
        }
        for (String key : new String[]{"wishes", "shares"}) {
            map = seed.optJSONObject(key);
            for (Iterator<String> it = map == null ? null : map.keys(); it != null && it.hasNext(); ) {
                String userId = it.next();
                JSONArray items = map.getJSONArray(userId);
                for (int i = 0; i < items.length(); i++) {
                    (key.equals("wishes") ? wishesOf(userId) : sharesOf(userId)).add(items.getJSONObject(i));
                }
            }
        }
        if (seed.has("configs")) {
            configs = seed.getJSONObject("configs");
        }
        if (seed.has("hotkeys")) {
            hotkeys = seed.getJSONArray("hotkeys");
        }
        if (seed.has("explorations")) {
            explorations = seed.getJSONArray("explorations");
        }
        if (seed.has("chatRules")) {
            chatRules = seed.getJSONObject("chatRules");
        }
        if (seed.has("version")) {
            version = seed.getJSONObject("version");
        }
        map = seed.optJSONObject("files");
        for (Iterator<String> it = map == null ? null : map.keys(); it != null && it.hasNext(); ) {
            String key = it.next();
            files.put(key, map.getString(key).getBytes(StandardCharsets.UTF_8));
        }
        if (seed.has("pages")) {
            pages = seed.getJSONObject("pages");
        }
    }

    @SuppressWarnings("unchecked")
    private static void seedSets(JSONObject map, Map<?, ?> target, boolean longKeys, boolean longValues)
            throws JSONException {
        for (Iterator<String> it = map == null ? null : map.keys(); it != null && it.hasNext(); ) {
            String key = it.next();
            JSONArray values = map.getJSONArray(key);
            Set<Object> set = new LinkedHashSet<Object>();
            for (int i = 0; i < values.length(); i++) {
                set.add(longValues ? (Object) values.getLong(i) : values.getString(i));
            }
            ((Map<Object, Set<Object>>) target).put(longKeys ? (Object) Long.parseLong(key) : key, set);
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
