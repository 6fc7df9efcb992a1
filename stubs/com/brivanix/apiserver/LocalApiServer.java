/*
 * Local stand-in for the app's REST API (the /v2, /v5 and /v7 paths that the app's request code
 * calls), for runs and tests on this machine; it is not the product's server. It uses the JDK's
 * com.sun.net.httpserver on 127.0.0.1 and keeps its data in an ApiStore.
 *
 * Start: java -cp CLASSES:android-all.jar com.brivanix.apiserver.LocalApiServer [port [seed.json]]
 * (port 8080 by default, which is ApiConfig's default base URL http://127.0.0.1:8080; else point
 * the app at it with -Dbrivanix.api.url=http://127.0.0.1:PORT or the preference "api_base_url").
 * Settings: -Dapiserver.prosody.data=DIR (prosody's data dir, see stubs/prosody/start.sh) so that
 * registered users can sign in to XMPP; -Dapiserver.xmpp.domain (default "localhost").
 * The same port serves the sign-in services' stand-in (SnsStandIn), which the app reaches with
 * -Dbrivanix.sns.url=http://127.0.0.1:PORT or the preference "sns_base_url".
 *
 * The session token goes out in the X-SetCK header and comes back in X-CK (or Cookie), as
 * CookieHelper and ApiConfig handle it. Errors carry {"code": N} as the app's error handlers read
 * it: 404/12 unknown user, 400/13 wrong password, 400/10 wrong SMS code, 400/7 number already
 * registered (or not registered, for a reset code), 403 banned user.
 * File uploads of chats go to POST / (the upload SDK's form upload, with a token of GET /v5/q/ut)
 * and are served at GET /q/KEY. GET /version.xml is the update check's file, from the seed's "version".
 * As the app's HTTP proxy (http.proxyHost/http.proxyPort naming this server) it answers the video
 * sites' pages of the seed's "pages" with a <video src> link to the page's file at /q/KEY.
 * The video resolver's search service (CrackManager.search) is GET /soku/search?kw=, and the search
 * box's keyword suggestions GET /doubao/soku/kwsuggest?kw=; both look in the names of the albums
 * and videos.
 * Debug paths for runs: GET /debug/sms?to=NUMBER gives the last SMS code made for the number (it is
 * also printed on standard output); POST /debug/seed adds a seed object (see ApiStore.seed).
 */
package com.brivanix.apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalApiServer implements HttpHandler {

    private final ApiStore store;
    private HttpServer server;
    private ServerSocket front;
    private ExecutorService executor;

    public LocalApiServer(ApiStore store) {
        this.store = store;
    }

    public ApiStore getStore() {
        return store;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String data = System.getProperty("apiserver.prosody.data");
        ApiStore store = new ApiStore(System.getProperty("apiserver.xmpp.domain", "localhost"),
                data == null ? null : new File(data));
        if (args.length > 1) {
            store.seed(new JSONObject(new String(readAll(new FileInputStream(args[1])), "UTF-8")));
        }
        LocalApiServer api = new LocalApiServer(store);
        api.start(port);
        System.out.println("apiserver: listening on http://127.0.0.1:" + api.getPort());
    }

    /** Starts on 127.0.0.1; port 0 takes a free port (see getPort). */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        for (String path : SnsStandIn.PATHS) {
            server.createContext(path, new SnsStandIn());
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        // The JDK server sends header names as "X-reqid", and the upload SDK reads only "X-Reqid":
        // the public port is a front that passes each connection on and gives the names their case.
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (!front.isClosed()) {
                    try {
                        final Socket client = front.accept();
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                pass(client);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
    }

    public int getPort() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // closing anyway
        }
        server.stop(0);
        executor.shutdown();
    }

    /** Requests go on to the JDK server as they are; each answer's head comes back with X-Reqid. */
    private void pass(final Socket client) {
        try (Socket inner = new Socket("127.0.0.1", server.getAddress().getPort())) {
            final Socket to = inner;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] buf = new byte[8192];
                        InputStream in = client.getInputStream();
                        for (int n; (n = in.read(buf)) > 0; ) {
                            to.getOutputStream().write(buf, 0, n);
                        }
                        to.shutdownOutput();
                    } catch (IOException e) {
                        // the other side closed
                    }
                }
            });
            InputStream in = new BufferedInputStream(inner.getInputStream());
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                head.write(b);
                String text = head.toString("ISO-8859-1");
                if (!text.endsWith("\r\n\r\n")) {
                    continue;
                }
                out.write(text.replace("\r\nX-reqid:", "\r\nX-Reqid:").getBytes("ISO-8859-1"));
                Matcher length = Pattern.compile("(?i)\r\ncontent-length: *(\\d+)").matcher(text);
                for (long n = length.find() ? Long.parseLong(length.group(1)) : 0; n > 0; n--) {
                    out.write(in.read());
                }
                out.flush();
                head.reset();
            }
        } catch (IOException e) {
            // the other side closed
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    // ---- the request in hand ----

    static class Call {
        HttpExchange ex;
        String method;
        String path;
        Map<String, List<String>> query = new HashMap<String, List<String>>();
        byte[] body;
        String user;

        String q(String key) {
            List<String> v = query.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        int qi(String key, int def) {
            try {
                return q(key) == null ? def : Integer.parseInt(q(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        JSONObject json() throws JSONException {
            String s = text();
            return s.trim().length() == 0 ? new JSONObject() : new JSONObject(s);
        }

        String text() {
            try {
                return new String(body, "UTF-8");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** An answer with a status and a body (a JSON object or array, or plain text). */
    static class Reply {
        final int status;
        final Object body;
        final Map<String, String> headers = new HashMap<String, String>();

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    static Reply ok(Object body) {
        return new Reply(200, body);
    }

    static Reply error(int status, int code) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(status, json);
    }

    static JSONObject data(Object list) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("data", list instanceof List ? new JSONArray((List<?>) list) : list);
        return json;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Call call = new Call();
            call.ex = ex;
            call.method = ex.getRequestMethod().toUpperCase(Locale.US);
            call.path = ex.getRequestURI().getRawPath();
            parseQuery(ex.getRequestURI().getRawQuery(), call.query);
            call.body = readAll(ex.getRequestBody());
            String token = ex.getRequestHeaders().getFirst("X-CK");
            if (token == null) {
                token = ex.getRequestHeaders().getFirst("Cookie");
            }
            call.user = store.userForToken(token);
            synchronized (store) {
                reply = route(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, 500);
        }
        if (reply == null) {
            reply = error(404, 404);
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        byte[] out = new byte[0];
        if (reply.body instanceof byte[]) {
            out = (byte[]) reply.body;
        } else if (reply.body != null) {
            out = reply.body.toString().getBytes("UTF-8");
            boolean json = reply.body instanceof JSONObject || reply.body instanceof JSONArray;
            ex.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=utf-8");
        }
        if (reply.status == 204 || out.length == 0) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        }
        ex.close();
    }

    private Matcher m;

    private boolean is(Call c, String method, String regex) {
        if (!method.equals(c.method)) {
            return false;
        }
        m = Pattern.compile(regex).matcher(c.path);
        return m.matches();
    }

    private Reply route(Call c) throws Exception {
        // ---- the video sites' pages: asked through this server as the app's HTTP proxy (an absolute URI) ----
        if (c.ex.getRequestURI().getHost() != null) {
            String video = store.pages.optString(c.ex.getRequestURI().toString(), null);
            return video == null ? error(404, 404) : new Reply(200, ("<html><video src=\"http://127.0.0.1:" + getPort()
                    + "/q/" + video + "\"></video></html>").getBytes("UTF-8")).header("Content-Type", "text/html");
        }
        // ---- debug paths for runs on this machine ----
        if (is(c, "GET", "/debug/sms")) {
            String code = store.getSmsCode(c.q("to"));
            if (code == null) {
                return error(404, 404);
            }
            JSONObject json = new JSONObject();
            json.put("to", c.q("to"));
            json.put("code", code);
            return ok(json);
        }
        if (is(c, "POST", "/debug/seed")) {
            store.seed(c.json());
            return ok(new JSONObject());
        }
        // ---- /v2: accounts, configs, images ----
        if (is(c, "GET", "/v2/configs/client")) {
            JSONObject json = new JSONObject();
            JSONObject domains = new JSONObject();
            domains.put(store.getXmppDomain(), store.getXmppDomain());
            JSONObject hosts = new JSONObject();
            hosts.put(store.getXmppDomain(), System.getProperty("apiserver.xmpp.host", "127.0.0.1"));
            json.put("domain", store.getXmppDomain());
            json.put("domains", domains);
            json.put("xmpp", hosts);
            return ok(json);
        }
        if (is(c, "GET", "/v2/configs")) {
            return ok(store.configs);
        }
        if (is(c, "GET", "/v2/configs/([^/]+)")) {
            JSONArray entries = store.configs.optJSONArray("d");
            for (int i = 0; entries != null && i < entries.length(); i++) {
                if (m.group(1).equals(entries.getJSONObject(i).optString("n"))) {
                    return ok(entries.getJSONObject(i));
                }
            }
            return error(404, 404);
        }
        if (is(c, "POST", "/v2/verifications")) {
            return verification(c.json());
        }
        if (is(c, "POST", "/v2/users")) {
            return bind(c.json());
        }
        if (is(c, "POST", "/v2/sessions")) {
            return login(c.json());
        }
        if (is(c, "PUT", "/v2/users/([^/]+)")) {
            JSONObject user = store.users.get(m.group(1));
            if (user == null || !m.group(1).equals(c.user)) {
                return error(401, 401);
            }
            JSONObject body = c.json();
            for (String key : new String[]{"zp", "vc", "vn", "ch"}) {
                if (body.has(key)) {
                    user.put(key, body.get(key));
                }
            }
            return ok(new JSONObject()).header("X-SetCK", store.newToken(user.getString("_id")));
        }
        if (is(c, "GET", "/v2/users/([^/]+)")) {
            JSONObject user = store.users.get(m.group(1));
            if (user == null) {
                return error(404, 12);
            }
            JSONObject json = new JSONObject();
            json.put("username", user.getString("_id"));
            json.put("domain", store.getXmppDomain());
            json.put("type", user.optInt("type"));
            return ok(json);
        }
        if (is(c, "POST", "/v2/bindings")) {
            if (c.user == null) {
                return error(401, 401);
            }
            JSONObject body = c.json();
            List<JSONObject> list = bindingsOf(c.user);
            list.add(body);
            return new Reply(201, new JSONObject());
        }
        if (is(c, "DELETE", "/v2/bindings")) {
            if (c.user == null) {
                return error(401, 401);
            }
            String type = c.q("t");
            for (Iterator<JSONObject> it = bindingsOf(c.user).iterator(); it.hasNext(); ) {
                if (String.valueOf(it.next().optInt("t")).equals(type)) {
                    it.remove();
                }
            }
            return ok(new JSONObject());
        }
        if (is(c, "GET", "/v2/bindings")) {
            if (c.user == null) {
                return error(401, 401);
            }
            // each friend of the posted payloads ("+"), with "z" the app user who signed in with that id
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject b : bindingsOf(c.user)) {
                JSONArray friends = b.optJSONArray("+");
                for (int i = 0; friends != null && (c.q("t") == null || c.q("t").equals(b.optString("t")))
                        && i < friends.length(); i++) {
                    JSONObject f = friends.getJSONObject(i);
                    list.add(new JSONObject().put("t", b.optInt("t")).put("i", f.optString("i")).put("n", f.optString("n"))
                            .putOpt("z", store.findByCode(b.optInt("t"), f.optString("i"))));
                }
            }
            return ok(new JSONArray(ApiStore.page(list, c.qi("offset", 0), c.qi("limit", 0))));
        }
        if (is(c, "POST", "/v2/images")) {
            Map<String, byte[]> parts = multipart(c);
            byte[] image = parts.get("i");
            if (image == null) {
                return error(400, 5);
            }
            String id = store.randomHex(8);
            store.images.put(id, image);
            return new Reply(201, new JSONObject()).header("Location", "/v2/images/b/" + id + ".jpg");
        }
        if (is(c, "GET", "/v2/images/[ab]/([0-9a-z]+)\\.jpg")) {
            byte[] image = store.images.get(m.group(1));
            return image == null ? error(404, 404) : new Reply(200, image).header("Content-Type", "image/jpeg");
        }
        if (is(c, "DELETE", "/v2/images/([0-9a-f]{16}).*")) {
            // the app sends "/v2/images/" + id + "for=0"
            return store.images.remove(m.group(1)) != null ? ok(new JSONObject()) : error(404, 404);
        }
        if (is(c, "POST", "/v2/materials")) {
            JSONObject entry = new JSONObject();
            entry.put("zapyaId", c.user);
            entry.put("m", c.text());
            store.materials.add(entry);
            return new Reply(201, new JSONObject());
        }
        // ---- /v5: search, explorations, reports, upload tokens, group chat members ----
        if (is(c, "GET", "/v5/users/search")) {
            String name = c.q("n") == null ? "" : c.q("n").toLowerCase(Locale.US);
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject u : store.users.values()) {
                if (ApiStore.plainName(u.optString("dn")).toLowerCase(Locale.US).contains(name) || u.getString("_id").equals(name)) {
                    found.add(store.userItem(u.getString("_id"), c.user));
                }
            }
            return ok(counted(ApiStore.page(found, c.qi("offset", 0), c.qi("limit", 0))));
        }
        if (is(c, "GET", "/v5/resources/search")) {
            String name = c.q("n") == null ? "" : c.q("n").toLowerCase(Locale.US);
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject card : store.cards.values()) {
                if (card.optString("vn").toLowerCase(Locale.US).contains(name)) {
                    JSONObject item = store.cardJson(card, c.user);
                    item.put("id", card.getLong("_id"));
                    item.put("rid", card.optString("url"));
                    found.add(item);
                }
            }
            return ok(counted(found));
        }
        if (is(c, "GET", "/v5/resources/hotkeys")) {
            return ok(data(store.hotkeys));
        }
        // ---- the video resolver's search service and the search box's keyword suggestions ----
        if (is(c, "GET", "/soku/search")) {
            return ok(new JSONObject().put("searchResult", sokuSearch(c.q("kw") == null ? "" : c.q("kw"))));
        }
        if (is(c, "GET", "/doubao/soku/kwsuggest")) {
            String typed = c.q("kw") == null ? "" : c.q("kw").toLowerCase(Locale.US);
            Set<String> names = new LinkedHashSet<String>();
            for (JSONObject album : store.albums.values()) {
                names.add(album.optString("sn"));
            }
            for (JSONObject card : store.cards.values()) {
                names.add(card.optString("vn"));
            }
            JSONArray results = new JSONArray();
            for (String name : names) {
                if (name.toLowerCase(Locale.US).startsWith(typed)) {
                    results.put(name);
                }
            }
            return ok(new JSONObject().put("multiResult", new JSONObject().put("results", results)));
        }
        if (is(c, "GET", "/v5/topdanas")) {
            List<JSONObject> top = new ArrayList<JSONObject>();
            for (String id : store.users.keySet()) {
                top.add(store.userItem(id, c.user));
            }
            ApiStore.sortDesc(top, "#fes");
            return ok(counted(ApiStore.page(top, 0, 20)));
        }
        if (is(c, "GET", "/v5/explorations")) {
            return ok(data(store.explorations));
        }
        if (is(c, "POST", "/v5/report")) {
            return report(c, "gid");
        }
        if (is(c, "GET", "/v5/q/ut")) {
            if (c.user == null) {
                return error(401, 401);
            }
            // An upload token in the form the upload SDK reads: "id:sign:" + base64 {scope, deadline}
            JSONObject policy = new JSONObject();
            policy.put("scope", "local:" + c.q("n"));
            policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
            String token = "local:" + store.randomHex(10) + ":"
                    + Base64.getUrlEncoder().encodeToString(policy.toString().getBytes("UTF-8"));
            store.uploadTokens.put(token, c.q("n"));
            JSONObject json = new JSONObject();
            json.put("u", "http://127.0.0.1:" + getPort() + "/q/" + c.q("n"));
            json.put("t", token);
            return ok(json);
        }
        if (is(c, "POST", "/")) {
            // the upload SDK's form upload (token, key, file), to the base URL that UploadTask sets
            Map<String, byte[]> parts = multipart(c);
            String token = parts.containsKey("token") ? new String(parts.get("token"), "UTF-8") : null;
            String key = store.uploadTokens.get(token);
            if (key == null || parts.get("file") == null) {
                return error(401, 401).header("X-Reqid", store.randomHex(8));
            }
            if (parts.containsKey("key")) {
                key = new String(parts.get("key"), "UTF-8");
            }
            store.files.put(key, parts.get("file"));
            // "u": where the file is served, which UploadCompletionListener stores as the download address
            return ok(new JSONObject().put("key", key).put("hash", store.randomHex(10))
                    .put("u", "http://127.0.0.1:" + getPort() + "/q/" + key)).header("X-Reqid", store.randomHex(8));
        }
        if (is(c, "GET", "/q/(.+)")) {
            byte[] file = store.files.get(m.group(1));
            return file == null ? error(404, 404) : new Reply(200, file);
        }
        if (is(c, "GET", "/v[57]/mucs/([^/]+)/p")) {
            Set<String> members = store.mucMembers(m.group(1), false);
            return members == null ? error(404, 404) : ok(join(members));
        }
        if (is(c, "GET", "/v5/mucs/([^/]+)")) {
            return mucInfo(m.group(1));
        }
        if (is(c, "GET", "/version.xml")) {
            return version();
        }
        // ---- /v7 ----
        if (is(c, "GET", "/v7/now")) {
            return ok(new JSONObject().put("now", System.currentTimeMillis()));
        }
        if (is(c, "GET", "/v7/mucs/p")) {
            if (c.q("rid") != null) {
                return mucInfo(c.q("rid"));
            }
            String me = viewer(c);
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Set<String>> e : store.mucs.entrySet()) {
                if (e.getValue().contains(me)) {
                    json.put(e.getKey(), join(e.getValue()));
                }
            }
            return ok(json);
        }
        if (is(c, "GET", "/v7/albums/popular")) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject album : store.albums.values()) {
                list.add(store.albumJson(album, viewer(c)));
            }
            ApiStore.sortDesc(list, "#s");
            return pageOr204(list, c);
        }
        if (is(c, "POST", "/v7/albums/report")) {
            return report(c, "aid");
        }
        if (is(c, "GET", "/v7/albums/(\\d+)")) {
            JSONObject album = store.albums.get(Long.parseLong(m.group(1)));
            return album == null ? error(404, 404) : ok(data(store.albumJson(album, viewer(c))));
        }
        if (is(c, "GET", "/v7/albums/(\\d+)/cards")) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject card : store.cardsOfAlbum(Long.parseLong(m.group(1)))) {
                list.add(store.cardJson(card, viewer(c)));
            }
            return ok(data(ApiStore.page(list, c.qi("offset", 0), c.qi("limit", 0))));
        }
        if (is(c, "GET", "/v7/albums/(\\d+)/newchats")) {
            return newChats(Long.parseLong(m.group(1)), c);
        }
        if (is(c, "POST", "/v7/albums/(\\d+)/chats")) {
            if (c.user == null) {
                return error(401, 401);
            }
            if (store.users.get(c.user).optBoolean("banned")) {
                return error(403, 403);
            }
            Map<String, byte[]> parts = multipart(c);
            String text = parts.containsKey("text") ? new String(parts.get("text"), "UTF-8") : "";
            int type = parts.containsKey("t") ? Integer.parseInt(new String(parts.get("t"), "UTF-8").trim()) : 0;
            long time = parts.containsKey("c@") ? Long.parseLong(new String(parts.get("c@"), "UTF-8").trim()) : 0;
            JSONObject msg = store.addChat(Long.parseLong(m.group(1)), c.user, type, text, time);
            return new Reply(201, msg.getString("id"));
        }
        if (is(c, "DELETE", "/v7/albumchat/([^/]+)")) {
            if (c.user == null || !c.user.equals(m.group(1))) {
                return error(401, 401);
            }
            long album = Long.parseLong(c.q("sid"));
            return store.removeChat(album, c.user, Long.parseLong(c.q("c@"))) ? ok(new JSONObject()) : error(404, 404);
        }
        if (is(c, "GET", "/v7/albumchat/rules")) {
            return ok(store.chatRules);
        }
        if (is(c, "GET", "/v7/users/([^/]+)/(profile|pa)")) {
            JSONObject p = store.profile(userId(m.group(1)), viewer(c));
            return p == null ? error(404, 12) : ok(p);
        }
        if (is(c, "PUT", "/v7/users/([^/]+)/profile")) {
            if (c.user == null || !c.user.equals(m.group(1))) {
                return error(401, 401);
            }
            long version = store.updateProfile(c.user, c.json());
            return ok(new JSONObject().put("pver", version));
        }
        if (is(c, "GET", "/v7/users/([^/]+)/fans")) {
            JSONArray out = new JSONArray();
            for (String fan : ApiStore.page(store.fansOf(userId(m.group(1))), c.qi("offset", 0), c.qi("limit", 0))) {
                out.put(store.userItem(fan, viewer(c)));
            }
            return ok(out);
        }
        if (is(c, "GET", "/v7/users/([^/]+)/cards")) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject card : store.cardsOf(userId(m.group(1)))) {
                list.add(store.cardJson(card, viewer(c)));
            }
            ApiStore.sortDesc(list, "c@");
            return ok(data(ApiStore.page(list, c.qi("offset", 0), c.qi("limit", 0))));
        }
        if (is(c, "GET", "/v7/users/([^/]+)/subs")) {
            String user = userId(m.group(1));
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (String followed : store.followsOf(user)) {
                list.add(store.userItem(followed, viewer(c)));
            }
            for (Long albumId : store.albumSubsOf(user)) {
                JSONObject album = store.albums.get(albumId);
                if (album != null) {
                    list.add(store.albumJson(album, viewer(c)).put("type", 2));
                }
            }
            return ok(data(ApiStore.page(list, c.qi("offset", 0), c.qi("limit", 0))));
        }
        if (is(c, "POST", "/v7/users/([^/]+)/subs")) {
            if (c.user == null || !c.user.equals(m.group(1))) {
                return error(401, 401);
            }
            JSONObject body = c.json();
            return store.setFollow(c.user, body.optString("id"), body.optInt("a") == 1) ? ok(new JSONObject()) : error(404, 12);
        }
        if (is(c, "GET", "/v7/users/([^/]+)/albums")) {
            return ok(data(new JSONArray(store.albumSubsOf(userId(m.group(1))))));
        }
        if (is(c, "POST", "/v7/users/([^/]+)/albums")) {
            if (c.user == null || !c.user.equals(m.group(1))) {
                return error(401, 401);
            }
            JSONObject body = c.json();
            long albumId = body.optLong("id");
            if (!store.albums.containsKey(albumId)) {
                return error(404, 404);
            }
            if (body.optInt("a") == 1) {
                store.albumSubsOf(c.user).add(albumId);
            } else {
                store.albumSubsOf(c.user).remove(albumId);
            }
            return ok(new JSONObject());
        }
        if (is(c, "GET", "/v7/users/([^/]+)/friends/all")) {
            JSONArray out = new JSONArray();
            for (String friend : store.friendsOf(userId(m.group(1)))) {
                JSONObject u = store.users.get(friend);
                // "un" is the plain name (UserAccount reads it as it comes); "dn" is kept in TextCodec form.
                out.put(new JSONObject().put("uid", friend).put("un", ApiStore.plainName(u.optString("dn")))
                        .put("pa", u.optString("pa")));
            }
            return ok(data(out));
        }
        if (is(c, "GET", "/v7/cards/(subs|hots|enshrines)")) {
            String me = viewer(c);
            if (me == null && !"hots".equals(m.group(1))) {
                return error(401, 401);
            }
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject card : store.cards.values()) {
                long id = card.getLong("_id");
                boolean take;
                if ("subs".equals(m.group(1))) {
                    take = store.albumSubsOf(me).contains(card.optLong("sid")) || store.followsOf(me).contains(card.optString("uid"));
                } else if ("enshrines".equals(m.group(1))) {
                    take = store.enshrinesOf(me).contains(id);
                } else {
                    take = true;
                }
                if (take) {
                    list.add(store.cardJson(card, me));
                }
            }
            ApiStore.sortDesc(list, "hots".equals(m.group(1)) ? "#p" : "c@");
            return pageOr204(list, c);
        }
        if (is(c, "PUT", "/v7/cards/enshrines")) {
            if (c.user == null) {
                return error(401, 401);
            }
            JSONObject body = c.json();
            JSONArray ids = body.optJSONArray("cids");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                long id = Long.parseLong(ids.getString(i));
                if (body.optInt("a") == 1 && store.cards.containsKey(id)) {
                    store.enshrinesOf(c.user).add(id);
                } else if (body.optInt("a") != 1) {
                    store.enshrinesOf(c.user).remove(id);
                }
            }
            return ok(new JSONObject());
        }
        if (is(c, "POST", "/v7/cards/(\\d+)/favor")) {
            if (c.user == null) {
                return error(401, 401);
            }
            int result = store.praise(Long.parseLong(m.group(1)), c.user);
            return result < 0 ? error(404, 404) : new Reply(result == 1 ? 201 : 200, new JSONObject());
        }
        if (is(c, "PUT", "/v7/cards/(\\d+)")) {
            JSONObject card = store.cards.get(Long.parseLong(m.group(1)));
            if (card == null) {
                return error(404, 404);
            }
            if (c.user == null) {
                return error(401, 401);
            }
            // {th, rs, pn}: the owner's new thumbnail or reason when given, pn plays added
            JSONObject body = c.json();
            for (String key : new String[]{"th", "rs"}) {
                if (body.optString(key).length() > 0 && c.user.equals(card.optString("uid"))) {
                    card.put(key, body.getString(key));
                }
            }
            card.put("#n", card.optLong("#n") + body.optLong("pn"));
            return ok(new JSONObject());
        }
        if (is(c, "POST", "/v7/cards")) {
            if (c.user == null) {
                return error(401, 401);
            }
            JSONObject body = c.json();
            if (body.has("vids") || body.has("aids")) {
                return cardQuery(body, c.user);
            }
            JSONObject card = new JSONObject();
            card.put("uid", c.user);
            card.put("ct", body.optInt("ct"));
            card.put("vn", body.optString("title"));
            card.put("url", body.optString("url"));
            card.put("th", body.optString("url"));
            card.put("rs", body.optString("rs"));
            card.put("ch", body.optString("ch"));
            store.addCard(card);
            return new Reply(201, store.cardJson(card, c.user)).header("Location", "/v7/cards/" + card.getLong("_id"));
        }
        if (is(c, "DELETE", "/v7/cards")) {
            if (c.user == null) {
                return error(401, 401);
            }
            List<String> ids = c.query.get("cids");
            for (int i = 0; ids != null && i < ids.size(); i++) {
                JSONObject card = store.cards.get(Long.parseLong(ids.get(i)));
                if (card != null && !c.user.equals(card.optString("uid"))) {
                    return error(403, 403);
                }
            }
            for (int i = 0; ids != null && i < ids.size(); i++) {
                store.cards.remove(Long.parseLong(ids.get(i)));
            }
            return ok(new JSONObject());
        }
        if (is(c, "POST", "/v7/events/batch")) {
            store.events.add(c.json());
            return new Reply(201, new JSONObject());
        }
        if (is(c, "GET", "/v7/notifications")) {
            String me = viewer(c);
            if (me == null) {
                return error(401, 401);
            }
            long since = Long.parseLong(c.q("ts") == null ? "0" : c.q("ts"));
            long now = System.currentTimeMillis();
            JSONArray out = new JSONArray();
            for (JSONObject n : store.notifications) {
                if (me.equals(n.optString("to")) && n.optLong("c@") > since && n.optLong("c@") <= now && !n.optBoolean("read")) {
                    out.put(n);
                }
            }
            return ok(new JSONObject().put("ts", now).put("data", out));
        }
        if (is(c, "PUT", "/v7/notifications/([^/]+)")) {
            for (JSONObject n : store.notifications) {
                if (m.group(1).equals(n.optString("_id")) && n.optString("to").equals(c.user)) {
                    n.put("read", true);
                    return ok(new JSONObject());
                }
            }
            return error(404, 404);
        }
        // ---- the older screens: follows, wishes, shares, rankings ----
        if (is(c, "GET", "/v7/users/([^/]+)/follows")) {
            List<String> followed = new ArrayList<String>(store.followsOf(userId(m.group(1))));
            JSONArray out = new JSONArray();
            for (String other : ApiStore.page(followed, c.qi("offset", 0), c.qi("limit", 0))) {
                out.put(store.userItem(other, viewer(c)));
            }
            return ok(out);
        }
        if (is(c, "POST", "/v7/users/([^/]+)/follows") || is(c, "DELETE", "/v7/users/([^/]+)/follows/([^/]+)")) {
            if (c.user == null || !c.user.equals(m.group(1))) {
                return error(401, 401);
            }
            boolean follow = "POST".equals(c.method);
            return store.setFollow(c.user, follow ? c.json().optString("id") : m.group(2), follow)
                    ? ok(new JSONObject()) : error(404, 12);
        }
        if (is(c, "GET", "/v2/users/([^/]+)/(follows/)?(wishes|shares)")) {
            String user = userId(m.group(1));
            boolean wish = "wishes".equals(m.group(3));
            List<JSONObject> list = m.group(2) != null ? store.ofFollowed(user, wish, wish ? "ut" : "ct")
                    : wish ? store.wishesOf(user) : store.sharesOf(user);
            list = ApiStore.page(list, c.qi(wish ? "start" : "offset", 0), c.qi("count", 0));
            return ok(new JSONObject().put("summary", wish ? store.wishSummary(user) : store.shareSummary(user))
                    .put(m.group(3), new JSONArray(list)));
        }
        if (is(c, "POST", "/v2/users/([^/]+)/wishes")) {
            if (c.user == null || !c.user.equals(m.group(1))) {
                return error(401, 401);
            }
            JSONObject wish = store.addWish(c.user, c.json());
            return new Reply(201, store.wishSummary(c.user).put("wish", wish));
        }
        if (is(c, "PUT", "/v2/users/([^/]+)/wishes/([^/]+)") || is(c, "DELETE", "/v2/users/([^/]+)/(wishes|shares)/([^/]+)")) {
            if (c.user == null || !c.user.equals(m.group(1))) {
                return error(401, 401);
            }
            boolean wish = "PUT".equals(c.method) || "wishes".equals(m.group(2));
            String id = m.group(m.groupCount());
            for (Iterator<JSONObject> it = (wish ? store.wishesOf(c.user) : store.sharesOf(c.user)).iterator(); it.hasNext(); ) {
                JSONObject item = it.next();
                if (!id.equals(item.optString("id"))) {
                    continue;
                }
                if ("DELETE".equals(c.method)) {
                    it.remove();
                } else {
                    // the owner's new title, content, image or state (0 open, 1 fulfilled)
                    JSONObject body = c.json();
                    for (String key : new String[]{"title", "content", "image", "state"}) {
                        if (body.has(key)) {
                            item.put(key, body.get(key));
                        }
                    }
                    item.put("ut", System.currentTimeMillis());
                }
                return ok(wish ? store.wishSummary(c.user) : store.shareSummary(c.user));
            }
            return error(404, 404);
        }
        if (is(c, "GET", "/v2/shares/([^/]+)/users")) {
            // who took (type 1, the share's "gainers") or wants (type 0, "wanters") the share
            JSONObject share = store.shareById(m.group(1));
            if (share == null) {
                return error(404, 404);
            }
            JSONArray ids = share.optJSONArray(c.qi("type", 1) == 1 ? "gainers" : "wanters");
            List<JSONObject> users = new ArrayList<JSONObject>();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                users.add(new JSONObject().put("zapyaId", ids.getString(i)));
            }
            return ok(new JSONArray(ApiStore.page(users, c.qi("offset", 0), c.qi("count", 0))));
        }
        if (is(c, "GET", "/v7/feeds/(\\d+)")) {
            JSONObject feed = store.feeds.get(Long.parseLong(m.group(1)));
            return feed == null ? error(404, 404) : ok(store.feedJson(feed, viewer(c)));
        }
        if (is(c, "GET", "/v7/feeds/(square|hot)") || is(c, "GET", "/v7/users/([^/]+)/feeds(/attention)?")) {
            // the square (all), the hot feeds (most praised), a user's feeds, or those of whom a user follows
            boolean ofUser = m.group(0).startsWith("/v7/users/");
            String user = ofUser ? userId(m.group(1)) : null;
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject feed : store.feeds.values()) {
                String poster = feed.optString("zid");
                if (!ofUser || (m.group(2) == null ? user.equals(poster) : store.followsOf(user).contains(poster))) {
                    list.add(store.feedJson(feed, viewer(c)));
                }
            }
            ApiStore.sortDesc(list, "hot".equals(m.group(1)) ? "#g" : "c@");
            List<JSONObject> page = ApiStore.page(list, c.qi("offset", 0), c.qi("limit", 0));
            return ok(data(page).put("more", c.qi("offset", 0) + page.size() < list.size()));
        }
        if (is(c, "GET", "/v2/trends")) {
            return ok(store.trends());
        }
        if (is(c, "GET", "/v7/ranks")) {
            // the covers of the ranking home: files (type 1), then users (type 2)
            JSONArray covers = new JSONArray();
            covers.put(new JSONObject().put("_id", 1).put("t", 1).put("n", "Files").put("d", "Most taken files")
                    .put("#", store.fileRanking(0).size()).put("u@", System.currentTimeMillis()));
            covers.put(new JSONObject().put("_id", 2).put("t", 2).put("n", "Users").put("d", "Most taken sharers")
                    .put("#", store.userRanking().size()).put("u@", System.currentTimeMillis()));
            return ok(covers);
        }
        if (is(c, "GET", "/v7/ranks/files")) {
            return ok(new JSONArray(store.fileRanking(c.qi("p", 0))));
        }
        if (is(c, "GET", "/v7/ranks/users(/([^/]+))?")) {
            for (JSONObject item : store.userRanking()) {
                if (m.group(2) != null && userId(m.group(2)).equals(item.getString("u"))) {
                    return ok(item);
                }
            }
            return m.group(2) != null ? error(404, 12) : ok(new JSONArray(store.userRanking()));
        }
        if (is(c, "GET", "/v7/hcs/([^/]+)/(users|danas)")) {
            JSONArray out = new JSONArray();
            for (String holder : store.holders(m.group(1))) {
                JSONObject user = store.users.get(holder);
                if ("users".equals(m.group(2)) || (user != null && user.optInt("dl") > 0)) {
                    out.put(new JSONObject().put("u", holder));
                }
            }
            return ok(out);
        }
        return null;
    }

    // ---- accounts ----

    /**
     * POST /v2/verifications {to, via, for}: "for" 1 asks a code to register a new number, 2 and
     * 3 a code for a registered number (login by code, password reset).
     */
    private Reply verification(JSONObject body) throws JSONException {
        String to = body.optString("to");
        if (to.length() == 0) {
            return error(400, 5);
        }
        boolean exists = store.findByCode(ApiStore.TYPE_PHONE, to) != null;
        int purpose = body.optInt("for");
        if ((purpose == 1 && exists) || (purpose != 1 && !exists)) {
            return error(400, 7);
        }
        String code = store.makeSmsCode(to);
        System.out.println("apiserver: SMS code for " + to + ": " + code);
        return new Reply(201, new JSONObject());
    }

    /**
     * POST /v2/users {code, type, vrc...}: a phone number (type 4) needs the SMS code sent to it;
     * other types (device id, sign-in services) bind the code as it is. The user is made when new.
     */
    private Reply bind(JSONObject body) throws JSONException {
        String code = body.optString("code");
        int type = body.optInt("type");
        if (code.length() == 0) {
            return error(400, 5);
        }
        if (type == ApiStore.TYPE_PHONE && !store.useSmsCode(code, body.optString("vrc", null))) {
            return error(400, 10);
        }
        String id = store.findByCode(type, code);
        boolean created = id == null;
        JSONObject user = created ? store.createUser(type, code, null) : store.users.get(id);
        if (user.optBoolean("banned")) {
            return error(403, 403);
        }
        if (type == ApiStore.TYPE_PHONE) {
            user.put("ph", code);
        }
        return new Reply(created ? 201 : 200, store.sessionJson(user, created))
                .header("X-SetCK", store.newToken(user.getString("_id")));
    }

    /** POST /v2/sessions {id, zp}: the id is the phone number (or the user id). */
    private Reply login(JSONObject body) throws JSONException {
        JSONObject user = store.findLogin(body.optString("id"));
        if (user == null) {
            return error(404, 12);
        }
        if (user.optBoolean("banned")) {
            return error(403, 403);
        }
        String password = user.optString("zp", null);
        if (password == null || !password.equals(body.optString("zp", null))) {
            return error(400, 13);
        }
        return ok(store.sessionJson(user, false)).header("X-SetCK", store.newToken(user.getString("_id")));
    }

    /**
     * The update check's file (UpdateChecker reads VERNAME, VERCODE, URL, DESC, JARVER, JARMVER,
     * JARURL...): each seeded tag with its value; an address seeded as a path is on this server.
     */
    private Reply version() throws Exception {
        if (store.version.length() == 0) {
            return error(404, 404);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n");
        for (Iterator<String> it = store.version.keys(); it.hasNext(); ) {
            String tag = it.next();
            String value = store.version.getString(tag);
            value = value.startsWith("/") ? "http://127.0.0.1:" + getPort() + value : value;
            xml.append("<").append(tag).append(">")
                    .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(tag).append(">\n");
        }
        xml.append("</update>\n");
        return new Reply(200, xml.toString().getBytes("UTF-8")).header("Content-Type", "text/xml; charset=utf-8");
    }

    // ---- helpers ----

    /** The signed-in user, else the zapyaId / uid that requests of a user not yet ready carry. */
    private String viewer(Call c) {
        if (c.user != null) {
            return c.user;
        }
        String id = c.q("zapyaId") != null ? c.q("zapyaId") : c.q("uid");
        return id != null && store.users.containsKey(id) ? id : null;
    }

    /** A user id of a path, in any case (the app upper-cases some). */
    private String userId(String id) {
        for (String known : store.users.keySet()) {
            if (known.equalsIgnoreCase(id)) {
                return known;
            }
        }
        return id;
    }

    private List<JSONObject> bindingsOf(String user) {
        List<JSONObject> list = store.bindings.get(user);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            store.bindings.put(user, list);
        }
        return list;
    }

    private Reply report(Call c, String key) throws JSONException {
        JSONObject body = c.json();
        if (body.optString(key).length() == 0) {
            return error(400, 5);
        }
        body.put("from", c.user);
        store.reports.add(body);
        return new Reply(201, new JSONObject());
    }

    private Reply mucInfo(String room) throws JSONException {
        Set<String> members = store.mucMembers(room, false);
        if (members == null) {
            return error(404, 404);
        }
        return ok(new JSONObject().put("rid", room).put("c@", store.mucCreated(room)).put("p", join(members)));
    }

    /** Album chat since a time ("pt", pagingType 2) or the page before it (pagingType 1). */
    private Reply newChats(long albumId, Call c) throws JSONException {
        long pt = Long.parseLong(c.q("pt") == null ? "0" : c.q("pt"));
        boolean older = c.qi("pagingType", 2) == 1;
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject msg : store.chatsOf(albumId)) {
            long time = msg.optLong("c@");
            if (older ? (pt == 0 || time < pt) : time > pt) {
                list.add(msg);
            }
        }
        ApiStore.sortDesc(list, "c@");
        list = ApiStore.page(list, 0, c.qi("limit", 30));
        JSONArray deleted = new JSONArray();
        for (String id : store.deletedChatsOf(albumId)) {
            deleted.put(new JSONObject().put("id", id));
        }
        return ok(data(list).put("delete", deleted));
    }

    /** POST /v7/cards {ct, vids, aids}: the cards of those videos (urls) or albums. */
    private Reply cardQuery(JSONObject body, String user) throws JSONException {
        List<String> vids = split(body.optString("vids"));
        List<String> aids = split(body.optString("aids"));
        JSONArray out = new JSONArray();
        for (JSONObject card : store.cards.values()) {
            if (vids.contains(card.optString("url")) || aids.contains(card.optString("sid"))) {
                out.put(store.cardJson(card, user));
            }
        }
        return new Reply(201, data(out));
    }

    private Reply pageOr204(List<JSONObject> list, Call c) throws JSONException {
        List<JSONObject> page = ApiStore.page(list, c.qi("offset", 0), c.qi("limit", 0));
        return page.isEmpty() ? new Reply(204, null) : ok(data(page));
    }

    /**
     * The albums and videos whose names hold the keyword, in the search service's answer: album
     * briefs, videos with their links, and each album with its videos as play URLs, one source per
     * host (the resolver names the site).
     */
    private JSONObject sokuSearch(String keyword) throws JSONException {
        String key = keyword.toLowerCase(Locale.US);
        JSONArray briefs = new JSONArray();
        JSONArray albums = new JSONArray();
        for (JSONObject album : store.albums.values()) {
            if (!album.optString("sn").toLowerCase(Locale.US).contains(key)) {
                continue;
            }
            Map<String, JSONArray> sources = new LinkedHashMap<String, JSONArray>();
            List<JSONObject> cards = store.cardsOfAlbum(album.getLong("_id"));
            for (int i = 0; i < cards.size(); i++) {
                String url = cards.get(i).optString("url");
                String host = URI.create(url).getHost();
                if (!sources.containsKey(host)) {
                    sources.put(host, new JSONArray());
                }
                sources.get(host).put(new JSONObject().put("name", cards.get(i).optString("vn"))
                        .put("order", String.valueOf(i + 1)).put("url", url));
            }
            JSONArray playAddress = new JSONArray();
            for (Map.Entry<String, JSONArray> source : sources.entrySet()) {
                playAddress.put(new JSONObject().put("sourceSite", source.getKey())
                        .put("total", String.valueOf(source.getValue().length())).put("playUrls", source.getValue()));
            }
            briefs.put(new JSONObject().put("albumId", album.get("_id")).put("name", album.optString("sn"))
                    .put("actors", new JSONArray()).put("hasVideoType", new JSONArray()).put("itemcount", new JSONArray()));
            albums.put(new JSONObject().put("_id", album.get("_id")).put("title", album.optString("sn"))
                    .put("desc", album.optString("sd")).put("playAddress", playAddress));
        }
        JSONArray videos = new JSONArray();
        for (JSONObject card : store.cards.values()) {
            if (card.optString("vn").toLowerCase(Locale.US).contains(key)) {
                videos.put(new JSONObject().put("id", card.get("_id")).put("name", card.optString("vn"))
                        .put("playlink", card.optString("url")).put("thumbnail", card.optString("th")));
            }
        }
        return new JSONObject().put("albumBriefs", briefs).put("videos", videos).put("albums", albums);
    }

    private static JSONObject counted(List<JSONObject> list) throws JSONException {
        return data(list).put("#s", list.size());
    }

    private static String join(Set<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            sb.append(sb.length() > 0 ? "," : "").append(id);
        }
        return sb.toString();
    }

    private static List<String> split(String s) {
        List<String> list = new ArrayList<String>();
        for (String part : s.split(",")) {
            if (part.length() > 0) {
                list.add(part);
            }
        }
        return list;
    }

    private static void parseQuery(String raw, Map<String, List<String>> query) throws IOException {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            List<String> values = query.get(key);
            if (values == null) {
                values = new ArrayList<String>();
                query.put(key, values);
            }
            values.add(value);
        }
    }

    /** The parts of a multipart/form-data body by name (files and fields alike, as bytes). */
    private static Map<String, byte[]> multipart(Call c) throws IOException {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String type = c.ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = c.body;
        byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, "UTF-8");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    int from = headerEnd + 4;
                    int to = Math.max(from, next - 2);
                    byte[] value = new byte[to - from];
                    System.arraycopy(body, from, value, 0, value.length);
                    parts.put(name.group(1), value);
                }
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
