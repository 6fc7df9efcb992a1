/*
 * Builds playback, embed, page and app-launch URLs for several video sites, and drives page
 * scripts in a WebView. Id extraction from a page URL is done with regular expressions. The
 * request*, getQQVideoId2, checkYKFlvByVid2 and fetchText methods make blocking HTTP GETs on the
 * calling thread and scan the response line by line or as a whole. They catch the usual failures
 * and report them by returning null or false instead of throwing. Script helpers read JavaScript
 * from string resources through GlobalState's context, so that context must exist before any of
 * them runs. The Youku and Sohu patterns are compiled lazily into static fields that every caller
 * shares.
 */
package com.brivanix.zapya.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.zapya.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Stateless helper class: apart from the two cached Pattern fields, every method works only on its
 * arguments and the network responses it reads.
 */
public class VideoUrlUtils {

    private static final String TAG = "webvideo";

    /**
     * Captures letters, digits and '=' after "id_" and stops at the first '_' or '.'; for a page
     * path ending "id_ab12==.html" group 1 is "ab12==".
     */
    private static String youkuIdRegex = "id_([a-zA-Z0-9=]+)[_.]";
    /**
     * Filled on first use by youkuEmbedUrl or youkuFlashUrl and reused afterwards by both.
     */
    private static Pattern youkuIdPattern = null;

    /**
     * Two alternatives: a plid line fills group 2 and a vid line fills group 4, and the groups of
     * the alternative that did not match stay null.
     */
    private static String sohuVideoRegex = "(plid\\s*:\\s*\"([a-zA-Z0-9]+)\")|(vid\\s*:\\s*\"([a-zA-Z0-9]+)\")";
    private static Pattern sohuVideoPattern = null;
    
    /**
     * Searched for first in the iqiyi page text; the brace at its end opens the JSON object that
     * is extracted.
     */
    private static String iqiyiPlayInfoMarker = "Q.PageInfo.playInfo = {";
    /**
     * Fallback marker, used only when the playInfo marker does not occur in the page.
     */
    private static String iqiyiPlayPageInfoMarker = "Q.PageInfo.playPageInfo = {";

    /**
     * Passes the resource string straight to loadUrl, so the resource must be a complete URL the
     * WebView accepts, including a javascript: scheme for script. Each remove*Ads helper below
     * works the same way with its own resource.
     */
    public static void removeYoukuAds(WebView v) {
        v.loadUrl(GlobalState.getContext().getResources().getString(R.string.js_remove_youku_ad));
    }

    public static void removeHunanAds(WebView v) {
        v.loadUrl(GlobalState.getContext().getResources().getString(R.string.js_remove_hunan_ad));
    }

    public static void removeSohuAds(WebView v) {
        v.loadUrl(GlobalState.getContext().getResources().getString(R.string.js_remove_sohu_ad));
    }

    public static void removeFengxingAds(WebView v) {
        v.loadUrl(GlobalState.getContext().getResources().getString(R.string.js_remove_fengxing_ad));
    }

    public static void removeKankanAds(WebView v) {
        v.loadUrl(GlobalState.getContext().getResources().getString(R.string.js_remove_kankan_ad));
    }

    public static void removeIqiyiAds(WebView v) {
        v.loadUrl(GlobalState.getContext().getResources().getString(R.string.js_remove_iqiyi_ad));
    }

    public static void removeIqiyiHomeAds(WebView v) {
        v.loadUrl(GlobalState.getContext().getResources().getString(R.string.js_remove_iqiyi_home));
    }

    /**
     * Returns null when the URL has no "id_" segment; otherwise the first match wins, so a path
     * ending "id_ab12.html" gives the embed base followed by "ab12".
     */
    public static String youkuEmbedUrl(String pageUrl) {
        String youkuEmbedBaseUrl = "http://player.youku.com/embed/";
        if (youkuIdPattern == null) {
            youkuIdPattern = Pattern.compile(youkuIdRegex);
        }
        Matcher matcher = youkuIdPattern.matcher(pageUrl);
        String url = null;
        if (matcher.find()) {
            String id = matcher.group(1);
            url = youkuEmbedBaseUrl + id;
        }
        return url;
    }

    /**
     * Uses the same id match as youkuEmbedUrl but puts the id into the %s slot of the player
     * template instead of appending it.
     */
    public static String youkuFlashUrl(String pageUrl) {
        String youkuBaseUrl = "http://player.youku.com/player.php/sid/%s/v.swf";
        if (youkuIdPattern == null) {
            youkuIdPattern = Pattern.compile(youkuIdRegex);
        }
        Matcher matcher = youkuIdPattern.matcher(pageUrl);
        String url = null;
        if (matcher.find()) {
            String id = matcher.group(1);
            url = String.format(youkuBaseUrl, id);
        }
        return url;
    }

    /**
     * Downloads the page and reads it line by line until both a plid and a vid have been seen,
     * then fills them into the player template. Returns null on a non-200 status or on any
     * exception during the request or the read.
     */
    public static String requestSohuPubUrl(String pageUrl) {
        DebugLog.debug(TAG, "requestSohuVideoPubUrl() >> pageUrl:" + pageUrl);

        String result = null;

        // Compiled once and kept in the shared static field for later calls.
        if (sohuVideoPattern == null) {
            sohuVideoPattern = Pattern.compile(sohuVideoRegex);
        }

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(pageUrl);
            // Every request sends this fixed mobile User-Agent, and the page is parsed in the form
            // the server returns for it.
            httpGet.setHeader("User-Agent",
                    "Mozilla/5.0 (Linux; U; Android 4.2.1; zh-cn; Coolpad8750 Build/JOP40D) UC AppleWebKit/534.31 (KHTML, like Gecko) Mobile Safari/534.31");
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int httpStatus = httpResponse.getStatusLine().getStatusCode();
            if (httpStatus == HttpStatus.SC_OK) {
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                try {
                String plid = null;
                String vid = null;
                String inputLine = null;
                while ((inputLine = bufferedReader.readLine()) != null) {
                    Matcher matcher = sohuVideoPattern.matcher(inputLine);
                    if (matcher.find()) {
                        // A matching line that contains the text "vid" is read from group 4 and
                        // any other matching line from group 2. A later match of the same kind
                        // overwrites the earlier value until both are set.
                        if (inputLine.contains("vid")) {
                            vid = matcher.group(4);
                        } else {
                            plid = matcher.group(2);
                        }
                    }

                    // Stops reading once both ids are known, so the rest of the response is not
                    // read.
                    if (plid != null && vid != null) {
                        break;
                    }
                }

                // The template takes plid as its first positional argument and vid as its second.
                result = String
                        .format("http://tv.sohu.com/upload/swf/201406272/PlayerShell.swf?plid=%1$s&autoplay=false&from=page&vid=%2$s&topBar=1&pub_catecode=0&shareBtn=1&likeBtn=1&topBarFull=1&topBarNor=1&sogouBtn=0",
                                plid, vid);
                } finally {
                    // Closing in finally releases the response stream even if the scan or the
                    // format call throws.
                    bufferedReader.close();
                }

                DebugLog.debug(TAG, "requestSohuVideoPubInfo() >> httpRequest success");
            } else {
                DebugLog.error(TAG, "requestSohuVideoPubInfo() >> httpRequest fail. status:" + httpStatus);
            }
        } catch (Exception e) {
            // Any failure is only logged, and result keeps the value it had, null unless the
            // template was already filled.
            DebugLog.error(TAG, "requestSohuVideoPubInfo() >> Exception:" + e.getMessage());
            DebugLog.debug(TAG, "requestSohuVideoPubUrl() << ");
        }

        return result;
    }

    /**
     * Reads plid and vid from the query of plidUrl, such as a URL built by requestSohuPubUrl, and
     * channeled from channeledUrl. The plid is sent as the sid parameter of the action URL.
     */
    public static String buildSohuActionUrl(String channeledUrl, String plidUrl) {
        String plid = getUrlParam(plidUrl, "plid");
        String vid = getUrlParam(plidUrl, "vid");
        String channeled = getUrlParam(channeledUrl, "channeled");
        return String.format("sohuvideo://action.cmd?sid=%1$s&vid=%2$s&channeled=%3$s", plid, vid, channeled);
    }
    
    public static JSONObject requestIqiyiPubInfo(String pageUrl) {
    	DebugLog.debug(TAG, "requestIqiyiVideoPubInfo() >> pageUrl:" + pageUrl);
    	// Drops the fragment before requesting, so "a.html#p=1" is fetched as "a.html".
    	int anchorIndex = pageUrl.indexOf('#');
    	if (anchorIndex >= 0) {
    		pageUrl = pageUrl.substring(0, anchorIndex);
    	}
    	JSONObject jsonObject = null;
    	try {
    		HttpClient httpClient = new DefaultHttpClient();
    		HttpGet httpGet = new HttpGet(pageUrl);
    		httpGet.setHeader("User-Agent",
    				"Mozilla/5.0 (Linux; U; Android 4.2.1; zh-cn; Coolpad8750 Build/JOP40D) UC AppleWebKit/534.31 (KHTML, like Gecko) Mobile Safari/534.31");
    		HttpResponse httpResponse = httpClient.execute(httpGet);
    		int httpStatus = httpResponse.getStatusLine().getStatusCode();
    		if (httpStatus == HttpStatus.SC_OK) {
    			HttpEntity httpEntity = httpResponse.getEntity();
    			InputStream inputStream = httpEntity.getContent();
    			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
    			try {
    			// Lines are rejoined with '\n' so that indexes found below point into one string
    			// that holds the whole page.
    			String pageText = "";
    			String inputLine = null;
    			while ((inputLine = bufferedReader.readLine()) != null) {
    				pageText += inputLine + "\n";
    			}
    			
    			// The playInfo marker takes priority; the playPageInfo marker is used only when
    			// the first is absent.
    			int playInfoPos = pageText.indexOf(iqiyiPlayInfoMarker);
    			if (playInfoPos < 0) {
    				playInfoPos = pageText.indexOf(iqiyiPlayPageInfoMarker);
    			}
    			
    			if (playInfoPos > 0) {
	    			// Starts at the opening brace that follows the marker; count is 1 for that
	    			// brace.
	    			int jsonObjectIndex = pageText.indexOf("{", playInfoPos);
	    			int count = 1;
	    			int pos = jsonObjectIndex + 1;
	    			char ch = 0;
	    			// walk forward until the opening brace is balanced
	    			while (count > 0) {
	    				ch = pageText.charAt(pos);
	    				if (ch == '{') {
	    					count++;
	    				}
	    				
	    				if (ch == '}') {
	    					count--;
	    				}
	    				pos++;
	    			}
	    			String jsonObjectText = pageText.substring(jsonObjectIndex, ++pos);
	    			// A JSONException from malformed text is caught by the outer handler, and the
	    			// method then returns null.
	    			jsonObject = new JSONObject(jsonObjectText);
    			}

    			} finally {
    				bufferedReader.close();
    			}

    			DebugLog.debug(TAG, "requestIqiyiVideoPubInfo() >> httpRequest success");
    		} else {
    			DebugLog.error(TAG, "requestIqiyiVideoPubInfo() >> httpRequest fail. status:" + httpStatus);
    		}
    	} catch (Exception e) {
    		// The method returns null on any exception, including a failed request, an unbalanced
    		// object and a parse error.
    		DebugLog.error(TAG, "requestIqiyiVideoPubInfo() >> Exception:" + e.getMessage());
    		DebugLog.debug(TAG, "requestIqiyiVideoPubInfo() << ");
    	}
    	
    	return jsonObject;
    }
    
    /**
     * Callers must pass a non-null object, for example after checking the result of
     * requestIqiyiPubInfo. A missing vid or tvid leaves an empty string in its slot, and vid fills
     * both the vid and albumId slots of the template.
     */
    public static String iqiyiPlayerUrl(JSONObject jsonObject) {
    	String vid = "", tvid = "";
    	if (jsonObject.has("vid")) {
    		vid = jsonObject.optString("vid");
    	}
    	if (jsonObject.has("tvid")) {
    		tvid = jsonObject.optString("tvid");
    	}
    	
    	return String
                .format("http://www.iqiyi.com/player/20140630162627/Player.swf?vid=%1$s&pageURL=v_19rrhl2u98.swf&albumId=%2$s&tvId=%3$s&isPurchase=0&cnId=17&share_sTime=0&share_eTime=0&source=",
                        vid, vid, tvid);
    }
    
    /**
     * Reads the fields as iqiyiPlayerUrl does, but the mobile template puts tvid first and vid
     * second.
     */
    public static String iqiyiMobileUrl(JSONObject jsonObject) {
    	String vid = "", tvid = "";
    	if (jsonObject.has("vid")) {
    		vid = jsonObject.optString("vid");
    	}
    	if (jsonObject.has("tvid")) {
    		tvid = jsonObject.optString("tvid");
    	}
    	
    	return String
                .format("http://m.iqiyi.com/splay.html?tvid=%1$s&vid=%2$s&f=za&v=2.0&ch=dm_wap",
                        tvid, vid);
    }

    /**
     * Same mobile template as iqiyiMobileUrl, filled from plain strings instead of a JSON object.
     */
    public static String iqiyiMobileUrlFromIds(String vid, String tvid) {
        return String
                .format("http://m.iqiyi.com/splay.html?tvid=%1$s&vid=%2$s&f=za&v=2.0&ch=dm_wap",
                        tvid, vid);
    }

    /**
     * Makes two requests. The first reads the page and takes the vid; the second asks the play-URL
     * API about that vid. Returns null for a non-200 page or for an API answer whose first line
     * contains "flag":5; otherwise returns the vid found, even when an exception stops the second
     * step.
     */
    public static String requestLetvVideoId2(String url) {

        DebugLog.debug(TAG, "requestLetvVideoId() >> pageUrl:" + url);

        String vid = null;

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);

            HttpResponse httpResponse = httpClient.execute(httpGet);
            int httpStatus = httpResponse.getStatusLine().getStatusCode();
            if (httpStatus == HttpStatus.SC_OK) {
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String input = null;
                while ((input = bufferedReader.readLine()) != null) {
                    // Lines with "nextvid:" are skipped so only the plain "vid:" field counts. The
                    // key must not start at column 0, because start must be greater than 0.
                    int start = input.indexOf("vid:");
                    int start2 = input.indexOf("nextvid:");
                    if (start > 0 && start2 < 0) {
                        int end = input.indexOf(",", start);
                        if (end > 0) {
                            // Takes the text between "vid:" and the next comma, so "
                            // vid:12345,pid:9" gives "12345"; the last qualifying line in the page
                            // wins.
                            vid = input.substring(start + 4, end);
                        }
                    }
                }

                DebugLog.debug(TAG, "requestLetvVideoId() >> httpRequest success");

                url = String
                        .format("http://api.letv.com/mms/out/common/geturl?platid=3&splatid=304&callback=vjs_1405409765787_990359&playid=0&vtype=9,13,21&version=2.0&tss=no&vid=%s&_r=0",
                                vid);

                // The same client is reused for the API call, with the vid formatted into its
                // query.
                httpGet = new HttpGet(url);
                httpResponse = httpClient.execute(httpGet);
                httpStatus = httpResponse.getStatusLine().getStatusCode();
                if (httpStatus == HttpStatus.SC_OK) {

                    httpEntity = httpResponse.getEntity();
                    inputStream = httpEntity.getContent();
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    // Only the first line of the API response is checked.
                    input = bufferedReader.readLine();

                    // A non-200 API status skips this check and the vid from the page is still
                    // returned.
                    if (input != null && input.contains("\"flag\":5")) {
                        DebugLog.debug(TAG, "requestIqiyiVideoPubInfo() >> NULL");
                        return null;
                    }
                }
            } else {
                DebugLog.error(TAG, "requestLetvVideoId() >> httpRequest fail. status:" + httpStatus);
                return null;
            }
        } catch (Exception e) {
            // Exceptions are logged and the method then returns whatever vid had been found so
            // far, possibly null.
            DebugLog.error(TAG, "requestLetvVideo() >> Exception:" + e.getMessage());
        }

        DebugLog.debug(TAG, "requestLetvVideoId() <<  vid:" + vid);
        return vid;
    }

    public static String letvPlayerUrl(String vid) {
        return String
                .format("http://www.letv.com/shtml/channel/tuiguang/player.html?vid=%s&typeFrom=dm?ref=zapya",
                        vid);
    }

    /**
     * Scans the page for the first line whose "icode" text is past column 0. It returns the last
     * single-quoted value on that line, or null when no such line is found or the request fails.
     */
    public static String requestTudouVideoId2(String url) {
        DebugLog.debug(TAG, "requestTudouVideoId() >> pageUrl:" + url);
        String icode = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int httpStatus = httpResponse.getStatusLine().getStatusCode();
            if (httpStatus == HttpStatus.SC_OK) {
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String input = null;
                while ((input = bufferedReader.readLine()) != null) {
                    int start = input.indexOf("icode");
                    if (start > 0) {
                        String regex = "'(.*?)'";
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(input);
                        // Takes the last quoted value, so "var icode = 'abc';" gives "abc"; the
                        // loop over lines stops after this first matching line.
                        while (matcher.find()) {
                            icode = matcher.group(1);
                        }
                        break;
                    }
                }

                DebugLog.debug(TAG, "requestTudouVideoId() >> httpRequest success. icode:" + icode);
            } else {
                DebugLog.error(TAG, "requestTudouVideoId() >> httpRequest fail. status:" + httpStatus);
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "requestTudouVideoId() >> Exception:" + e.getMessage());
        }
        return icode;
    }

    /**
     * Tries three URL shapes in order and keeps the last match of the first shape that matches.
     * The tried shapes are a view/ segment, then an albumplay/ path, then a listplay/ path; null
     * means none matched.
     */
    public static String getTudouVideoId2(String url) {
        String vid = null;
        // Matches letters, digits, '-' and '_' after "view/", so ".../view/Ab-1_x/" gives
        // "Ab-1_x".
        String regex = "view/([a-zA-Z0-9-_]+)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(url);
        while (matcher.find()) {
            vid = matcher.group(1);
        }

        if (vid == null) {
            // The greedy ".+/" runs to the last slash, so "albumplay/foo/bar.html" gives "bar".
            regex = "albumplay/.+/(.*?).html";
            pattern = Pattern.compile(regex);
            matcher = pattern.matcher(url);
            while (matcher.find()) {
                vid = matcher.group(1);
            }
        }

        if (vid == null) {
            regex = "listplay/.+/(.*?).html";
            pattern = Pattern.compile(regex);
            matcher = pattern.matcher(url);
            while (matcher.find()) {
                vid = matcher.group(1);
            }
        }

        DebugLog.debug(TAG, "getTudouVideoId() >> tudou video id:" + vid);

        return vid;
    }

    /**
     * The id is appended unencoded as the code parameter of the embed page.
     */
    public static String tudouEmbedUrl(String vid) {
        return "http://www.tudou.com/programs/view/html5embed.action?code=" + vid;
    }

    /**
     * The resource is a format string whose argument is the class name. The script text is
     * returned, and the caller loads it.
     */
    public static String buildFullscreenEventScript(String elementClass) {
        return GlobalState.getContext().getResources()
                .getString(R.string.js_add_fullscreen_event_by_class_name, elementClass);
    }

    /**
     * Works like buildFullscreenEventScript, using the resource that shows elements of the given
     * class.
     */
    public static String buildShowElementScript(String elementClass) {
        return GlobalState.getContext().getResources()
                .getString(R.string.js_show_element_by_class_name, elementClass);
    }

    /**
     * This and the following *AdaptScript helpers return a resource's script text unchanged;
     * nothing is loaded into a WebView here.
     */
    public static String letvOnResizeScript() {
        return GlobalState.getContext().getResources().getString(R.string.js_add_onresize_event_of_letv);
    }

    public static String sinaAdaptScript() {
        return GlobalState.getContext().getResources().getString(R.string.js_adapt_sina_video_site);
    }

    public static String tudouAdaptScript() {
        return GlobalState.getContext().getResources().getString(R.string.js_adapt_tudou_video_site);
    }

    public static String sohuAdaptScript() {
        return GlobalState.getContext().getResources().getString(R.string.js_adapt_sohu_video_site);
    }

    public static String fengxingAdaptScript() {
        return GlobalState.getContext().getResources().getString(R.string.js_adapt_fengxing_video_site);
    }

    /**
     * Resolves a vid in three ways. A cover/prev path of the form "<cid>/<vid>.html" returns the
     * vid at once. Any URL without a cover/prev match falls to the page/ pattern. A cover/prev
     * path that does not split into exactly two parts leads to a JSON lookup keyed by cid.
     */
    public static String getQQVideoId2(String pageUrl) {
        String vid = null;

        String cid = null;
        String regex = "/(cover|prev)/./(.*)\\.html";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(pageUrl);
        if (matcher.find()) {
            cid = matcher.group(2);
            DebugLog.debug(TAG, "getQQVideoId() >> temp:" + cid);
            // "/cover/a/abc/xyz.html" gives group 2 "abc/xyz", which splits into two parts, so
            // "xyz" is returned without any request.
            String[] strs = cid.split("/");
            if (strs.length == 2) {
                vid = strs[1];
                return vid;
            }
        }

        // Reached only when the cover/prev pattern failed; the page/ form needs three
        // single-character segments before the id, and null is returned if it does not match
        // either.
        if (cid == null) {
            regex = "/page/./././(.*)\\.html";
            pattern = Pattern.compile(regex);
            matcher = pattern.matcher(pageUrl);
            if (matcher.find()) {
                vid = matcher.group(1);
                DebugLog.debug(TAG, "getQQVideoId() >> cid NULL, vid:" + vid);
            }
            return vid;
        }

        DebugLog.debug(TAG, "getQQVideoId() >> cid:" + cid);

        // The JSON path uses the first character of the cid as a directory, so cid "abc" is looked
        // up at ".../cover/a/abc_new.json".
        String QZoutputJsonUrl = "http://live.qq.com/json/ipad/cover/" + cid.substring(0, 1) + "/" + cid + "_new.json";

        DebugLog.debug(TAG, "getQQVideoId() >> QZoutputJsonUrl:" + QZoutputJsonUrl);

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(QZoutputJsonUrl);
        try {
            HttpResponse httResponse = httpClient.execute(httpGet);
            // 判断是够请求成功
            if (httResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 获得返回的字符串
                DebugLog.debug(TAG, "");
                HttpEntity httpEntity = httResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String input = null;
                StringBuffer buffer = new StringBuffer();
                while ((input = bufferedReader.readLine()) != null) {
                    buffer.append(input).append('\n');
                }
                String result = buffer.toString();
                // 取出回传的JSON文档
                result = result.substring("QZOutputJson=".length());
                JSONObject jo = new JSONObject(result);
                JSONArray ja = jo.getJSONArray("videos");
                // Only the first entry of the videos array supplies the vid.
                if (ja != null && ja.length() > 0) {
                    JSONObject item = ja.getJSONObject(0);
                    if (item != null) {
                        vid = item.getString("vid");
                        DebugLog.debug(TAG, "getQQVideoId() >> vid:" + vid);
                    }
                }

            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vid;
    }

    public static String qqPlayerUrl(String vid) {
        // Passes null through, so a failed getQQVideoId2 lookup can be handed in directly.
        return vid == null ? null : String.format("http://v.qq.com/iframe/player.html?vid=%s&type=html5&ptag=za", vid);
    }

    /**
     * Maps a page URL to a mobile play URL. Pages containing "subject" just get the alliance
     * parameter appended. "m-" pages without "v-" are rebuilt from their numeric ids. Any other
     * URL returns null.
     */
    public static String getFunTvVideoH5Url2(String pageUrl) {
        DebugLog.debug(TAG, "getFunTvVideoH5Url() >> pageUrl:" + pageUrl);

        String result = null;

        if (pageUrl.contains("subject")) {
            result = pageUrl + "&malliance=FUNTV_ALLIANCE_ID";
        } else if (pageUrl.contains("m-") && !pageUrl.contains("v-")) {
            String mid = null;

            String regex = "m-([0-9]+)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(pageUrl);
            // The last "m-<digits>" occurrence wins, so ".../m-123/e-4/" gives mediaid 123.
            while (matcher.find()) {
                mid = matcher.group(1);
            }

            if (pageUrl.contains("e-")) {
                String eid = null;

                regex = "e-([0-9]+)";
                pattern = Pattern.compile(regex);
                matcher = pattern.matcher(pageUrl);
                while (matcher.find()) {
                    eid = matcher.group(1);
                }

                // With an "e-" segment the episode number is added, giving mediaid=123&number=4
                // for the example above.
                result = "http://m.fun.tv/play?mediaid=" + mid + "&number=" + eid + "&malliance=FUNTV_ALLIANCE_ID";

            } else {
                result = "http://m.fun.tv/play?mediaid=" + mid + "&malliance=FUNTV_ALLIANCE_ID";
            }
        }
        return result;
    }

    /**
     * Null ids become empty strings before formatting, so the intent-style URI never carries the
     * text "null" for them.
     */
    public static String qiyiAppUrl(String vid, String tvid) {
        return String
                .format("qiyimobile://self/res.made?vid=%1$s&tvid=%2$s&identifier=qymobile&to=1&from_type=27&from_sub_type=101&other=#Intent;scheme=qiyimobile;action=android.intent.action.qiyivideo.player;package=com.qiyi.video;end",
                        vid == null ? "" : vid, tvid == null ? "" : tvid);
    }
    
    /**
     * Only tvid and vid are read from the object, each only when the key is present.
     */
    public static String qiyiAppUrlFromObject(JSONObject object) {
    	String vid = "", tvid = "", aid = "", cid = "";
    	
    	if (object.has("tvid")) {
    		tvid = object.optString("tvid");
    	}
    	
    	if (object.has("vid")) {
    		vid = object.optString("vid");
    	}
    	
    	return String
                .format("qiyimobile://self/res.made?cid=%1$s&aid=%2$s&tvid=%3$s&vid=%4$s&identifier=qymobile&to=1&from_type=27&from_sub_type=101&other=#Intent;scheme=qiyimobile;action=android.intent.action.qiyivideo.player;package=com.qiyi.video;end",
                        cid, aid, tvid, vid);
    }

    /**
     * Picks the media id by URL shape. A mobile-host URL takes the digits of its query parameter,
     * a "v-" URL takes the "v-" number, and any other URL takes the "m-" number. The result is
     * then put after the app scheme prefix.
     */
    public static String getFunVideoIntentUrl2(String pageUrl) {
        String mid = null;

        if (pageUrl.contains("m.fun.tv")) {
            // The pattern requires a leading '?', so only the first query parameter can match, and
            // only when its name is lowercase letters and its value is all digits; "?mid=77" gives
            // "77".
            String regex = "\\?([a-z]+)=([0-9]+)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(pageUrl);
            while (matcher.find()) {
                mid = matcher.group(2);
            }
        } else if (pageUrl.contains("v-")) {
            String regex = "v-([0-9]+)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(pageUrl);
            while (matcher.find()) {
                mid = matcher.group(1);
            }
        } else {
            String regex = "m-([0-9]+)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(pageUrl);
            while (matcher.find()) {
                mid = matcher.group(1);
            }
        }

        DebugLog.debug(TAG, "getFunVideoIntentUrl() >> mid:" + mid);

        mid = "funshionvideo://mid=" + mid;

        return mid;
    }

    /**
     * The vid is concatenated unencoded into the app scheme URL; the two helpers below do the same
     * for their own schemes.
     */
    public static String tencentAppUrl(String vid) {
        return "tenvideo2://?action=7&video_id=" + vid + "&ptag=wandoujia.tv";
    }

    public static String letvAppUrl(String vid) {
        return "letvclient://msiteAction?actionType=0&vid=" + vid + "&from=wandoujia&pid=LETV_PARTNER_ID";
    }

    public static String tudouAppUrl(String vid) {
        return "tudou://itemcode=" + vid;
    }

    /**
     * Returns the value of the first query parameter whose name equals param exactly. Returns null
     * for an empty url or name, a URL without '?', or no exact match. The contains check is only a
     * quick filter, since the name may also occur elsewhere in the URL.
     */
    public static String getUrlParam(String url, String param) {
        String value = null;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(param) && url.contains(param)) {
            int start = url.indexOf('?');
            if (start >= 0) {
                int end = url.indexOf('#');
                if (end < 0) {
                    end = url.length();
                }
                // The query runs from after '?' up to '#' or the end, so "a?x=1&plid=9#t" leaves
                // "x=1&plid=9", and "plid" yields "9".
                url = url.substring(start + 1, end);
                String[] params = url.split("&");
                for (String item : params) {
                    // Splitting on every '=' means a value that itself contains '=' is cut at it,
                    // so "k=a=b" yields "a".
                    String[] pairs = item.split("=");
                    if (pairs[0].equals(param)) {
                        value = pairs[1];
                        break;
                    }
                }
            }
        }
        return value;
    }

    public static void playVideoScript(WebView webView, int n) {
        final int index = n;
        // The resource is a format string that takes the index as its argument, and the resulting
        // URL is loaded directly.
        webView.loadUrl(GlobalState.getContext().getResources().getString(R.string.js_play_video, index));
    }

    public static void pauseVideoScript(WebView webView) {
        webView.loadUrl(GlobalState.getContext().getResources().getString(R.string.js_pause_video));
    }

    /**
     * Loads the event-injection resource as a URL, in the same way as the remove*Ads helpers.
     */
    public static void injectVideoEvents(WebView webView) {
        webView.loadUrl(GlobalState.getContext().getResources().getString(R.string.js_add_video_events));
    }

    public static boolean hasFlashPlayerInstalled(Context context) {
        // Scans all installed packages for the fixed package name and returns true on the first
        // exact match.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES);

        for (PackageInfo pack : packages) {
            if ("com.adobe.flashplayer".equals(pack.packageName)) {
                return true;
            }
        }

        return false;
    }

    public static String getVidByYKUrl2(String pageUrl) {

        String vid = null;

        // Unlike youkuIdRegex, the greedy group takes everything from the first "id_" to the last
        // ".html", so "id_ab12.html" gives "ab12" but "id_ab_12.html" gives "ab_12".
        String regex = "id_(.*)\\.html";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(pageUrl);
        if (matcher.find()) {
            vid = matcher.group(1);
            DebugLog.debug(TAG, "getVidByYKUrl() >> vid:" + vid);
        }

        return vid;
    }

    /**
     * Returns true when the playlist entry lists exactly one stream type and it equals "flv",
     * ignoring case. An empty vid, a failed fetch, a missing data or streamtypes field, and a
     * parse error all return false.
     */
    public static boolean checkYKFlvByVid2(String vid) {
        DebugLog.debug(TAG, "checkYKFlvByVid() >> vid:" + vid);

        if (!TextUtils.isEmpty(vid)) {
            String url = String.format("http://v.youku.com/player/getPlayList/VideoIDS/%1$s", vid);

            Document doc = null;
            try {
                doc = Jsoup.connect(url).get();
            } catch (IOException e) {
                DebugLog.error(TAG, "checkYKFlvByVid() >> " + e.getMessage());
                return false;
            }

            // Jsoup parses the response as HTML, and text() gives back the body text, which is
            // then parsed as JSON.
            String content = doc.text();
            try {
                JSONObject object = new JSONObject(content);

                if (object != null) {
                    JSONArray data = object.getJSONArray("data");
                    // Only the first element of the data array is examined.
                    if (data != null && data.length() > 0) {
                        JSONObject data0 = data.getJSONObject(0);
                        JSONArray streams = data0.getJSONArray("streamtypes");

                        DebugLog.debug(TAG, "checkYKFlvByVid() >> streamtypes=" + streams);

                        if (streams == null) {
                            return true;
                        }

                        if (streams != null) {
                            // Several stream types, even when one of them is flv, fall through to
                            // false.
                            if (streams.length() == 1) {
                                String stream = streams.getString(0);
                                if (stream.equalsIgnoreCase("flv")) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                DebugLog.error(TAG, "checkYKFlvByVid() >> " + e.getMessage());
                return false;
            }
        }
        return false;
    }

    public static String stripQuery(String url) {
        // Cuts at the first '?', so "a?b#c" becomes "a"; a URL with only a fragment, such as
        // "a#c", is returned unchanged.
        int index = url.indexOf('?');
        if (index >= 0) {
            return url.substring(0, index);
        }

        return url;
    }

    // youku://play?vid=
    public static String youkuAppUrl(String url) {
        String vid = null;

        // Extracts the id with the same greedy pattern as getVidByYKUrl2 and returns null when it
        // finds none.
        String regex = "id_(.*)\\.html";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            vid = matcher.group(1);
        }

        return vid != null ? String.format("youku://play?vid=%1$s", vid) : null;
    }

    public static void executeRemoteJs(WebView webView, String url) {
        // A null result means the download failed, and then nothing is loaded; any other text is
        // run as a javascript: URL.
        String js = fetchText(url);
        if (js != null) {
            webView.loadUrl("javascript:" + js);
        }
    }

    /**
     * Returns the body joined with '\n' on status 200, an empty string on any other status, and
     * null when any exception is thrown.
     */
    public static String fetchText(String url) {
        StringBuffer buffer = new StringBuffer();
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int httpStatus = httpResponse.getStatusLine().getStatusCode();
            if (httpStatus == HttpStatus.SC_OK) {
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String input = null;
                while ((input = bufferedReader.readLine()) != null) {
                    buffer.append(input).append('\n');
                }

                // Closes the stream only after a successful read on the 200 path.
                inputStream.close();
            }
        } catch (Exception e) {
            return null;
        }

        return buffer.toString();
    }
}
