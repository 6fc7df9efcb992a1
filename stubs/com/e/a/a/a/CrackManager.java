/*
 * Stand-in for the proprietary video-URL resolver (com.e.a.a.a). It resolves a page URL to
 * playable links by fetching the page (jsoup) and reading the video links it holds: <video src>,
 * <source src> (its label, res or title attribute names the definition), og:video meta tags; a
 * URL that serves a video itself is its own link. Results come back on a worker thread. Its video
 * search asks the search route of the local API server (see search()).
 */
package com.e.a.a.a;

import android.content.Context;
import android.text.TextUtils;

import com.brivanix.library.api.ApiConfig;
import com.rallero.video.crack.base.BaseCrawler;
import com.rallero.video.crack.base.CrackException;
import com.rallero.video.crack.base.CrackInfo;
import com.rallero.video.crack.base.DefinitionKeyInfo;
import com.rallero.video.crack.base.PlayInfo;
import com.rallero.video.crack.base.SiteTools;
import com.rallero.video.crack.soku.SokuAlbumBrief;
import com.rallero.video.crack.soku.SokuBaseInfo;
import com.rallero.video.crack.soku.SokuDetailInfo;
import com.rallero.video.crack.soku.SokuPlayAddressEntity;
import com.rallero.video.crack.soku.SokuVideo;

import org.json.JSONArray;
import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.UnsupportedMimeTypeException;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CrackManager {

    private static final int RESULT_OK = 0;
    private static final int RESULT_FETCH_FAILED = 1;
    private static final int RESULT_NO_VIDEO = 2;

    static final String CRACKER_NAME = "page";
    private static final int TIMEOUT_MS = BaseCrawler.CONNECT_TIMEOUT_MS;

    public interface CrackListener {
        void crackDone(int result, CrackInfo info, CrackResult crackResult);
    }

    /**
     * Implemented either through crackDone or through onSuccess / onFailed.
     */
    public interface CrackCallback {
        default void crackDone(int result, CrackInfo info, CrackResult crackResult) {
            if (result == RESULT_OK && crackResult != null) {
                onSuccess(info, crackResult);
            } else {
                onFailed(info, result == RESULT_NO_VIDEO ? "no video link" : "page not fetched");
            }
        }

        default void onSuccess(CrackInfo info, CrackResult crackResult) {
        }

        default void onFailed(CrackInfo info, String reason) {
        }
    }

    private static CrackManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized CrackManager getInstance(Context context) {
        if (instance == null) {
            instance = new CrackManager();
        }
        return instance;
    }

    /**
     * Asks the search service (GET /soku/search?kw=) at the system property "brivanix.search.url",
     * else the preference "search_base_url", else the API's base URL. Each album's sources are
     * named after their hosts' sites; no answer gives empty lists.
     */
    public SokuBaseInfo search(String keyword, boolean html) {
        try {
            String url = ApiConfig.getInstance().setting("brivanix.search.url", "search_base_url",
                    ApiConfig.getInstance().getBaseUrl()) + "/soku/search?kw=" + URLEncoder.encode(keyword, "UTF-8");
            SokuBaseInfo info = SokuBaseInfo.parse(Jsoup.connect(url).ignoreContentType(true).timeout(TIMEOUT_MS)
                    .execute().body());
            info.albumInfos = new ArrayList<SokuDetailInfo>();
            JSONArray albums = info.json.getJSONArray("albums");
            for (int i = 0; i < albums.length(); i++) {
                SokuDetailInfo album = new SokuDetailInfo();
                SokuDetailInfo.doHotParse(album, albums.getJSONObject(i));
                for (SokuPlayAddressEntity address : album.playAddress) {
                    address.getSourceSite().sourceSite = SiteTools.getSiteName(address.getSourceSite().sourceSite);
                }
                info.albumInfos.add(album);
            }
            return info;
        } catch (IOException | JSONException e) {
            // no answer: nothing found
        }
        SokuBaseInfo info = new SokuBaseInfo();
        info.albumBriefs = new ArrayList<SokuAlbumBrief>();
        info.videos = new ArrayList<SokuVideo>();
        info.albumInfos = new ArrayList<SokuDetailInfo>();
        return info;
    }

    public void crackWithCheck(final CrackInfo info, final CrackCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CrackResult result = null;
                int code;
                try {
                    result = resolve(info);
                    code = result != null ? RESULT_OK : RESULT_NO_VIDEO;
                } catch (IOException e) {
                    code = RESULT_FETCH_FAILED;
                }
                callback.crackDone(code, info, result);
            }
        });
    }

    public void crack(final CrackInfo info, final CrackListener listener) {
        crackWithCheck(info, new CrackCallback() {
            @Override
            public void crackDone(int result, CrackInfo crackInfo, CrackResult crackResult) {
                listener.crackDone(result, crackInfo, crackResult);
            }
        });
    }

    /**
     * keyInfo is one of the links a CrackResult lists; the play info holds just that link.
     */
    public PlayInfo getVideoInfo(String crackerName, String keyInfo, CrackInfo info) throws CrackException {
        if (!CRACKER_NAME.equals(crackerName) || TextUtils.isEmpty(keyInfo)) {
            throw new CrackException("cannot resolve " + crackerName + ": " + keyInfo);
        }
        PlayInfo playInfo = new PlayInfo();
        playInfo.trueUrls.put(keyInfo);
        return playInfo;
    }

    /**
     * Returns null when the page holds no video link.
     */
    private CrackResult resolve(CrackInfo info) throws IOException {
        Map<String, String> links = new LinkedHashMap<String, String>();
        String title = null;
        String thumb = info.thumbUrl;
        try {
            Document page = Jsoup.connect(info.url).userAgent(BaseCrawler.USER_AGENT_CHROME35)
                    .timeout(TIMEOUT_MS).get();
            for (Element video : page.select("video[src]")) {
                addLink(links, video.absUrl("src"), null);
            }
            for (Element source : page.select("video source[src], source[src][type^=video]")) {
                String name = source.attr("label");
                if (TextUtils.isEmpty(name)) {
                    name = source.hasAttr("res") ? source.attr("res") : source.attr("title");
                }
                addLink(links, source.absUrl("src"), name);
            }
            for (Element meta : page.select("meta[property~=^og:video(:url|:secure_url)?$][content]")) {
                addLink(links, meta.absUrl("content"), null);
            }
            Element ogTitle = page.selectFirst("meta[property=og:title][content]");
            title = ogTitle != null ? ogTitle.attr("content") : page.title();
            if (TextUtils.isEmpty(thumb)) {
                Element poster = page.selectFirst("meta[property=og:image][content], video[poster]");
                if (poster != null) {
                    thumb = poster.hasAttr("poster") ? poster.absUrl("poster") : poster.absUrl("content");
                }
            }
        } catch (UnsupportedMimeTypeException e) {
            if (e.getMimeType() == null || !e.getMimeType().startsWith("video/")) {
                return null;
            }
            addLink(links, info.url, null);
        }
        if (links.isEmpty()) {
            return null;
        }
        List<String> videoList = new ArrayList<String>();
        for (Map.Entry<String, String> link : links.entrySet()) {
            DefinitionKeyInfo key = new DefinitionKeyInfo();
            key.definition = link.getValue();
            key.keyInfo = link.getKey();
            videoList.add(key.toString());
        }
        return new CrackResult(CRACKER_NAME, info, title, thumb, videoList);
    }

    /**
     * A named link keeps its name; an unnamed one is named after its file type. Only http(s)
     * links count.
     */
    private static void addLink(Map<String, String> links, String url, String name) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return;
        }
        if (!TextUtils.isEmpty(name)) {
            links.put(url, name);
        } else if (!links.containsKey(url)) {
            String path = url.split("[?#]")[0];
            int dot = path.lastIndexOf('.');
            links.put(url, dot > path.lastIndexOf('/') ? path.substring(dot + 1).toUpperCase(Locale.ENGLISH) : "VIDEO");
        }
    }
}
