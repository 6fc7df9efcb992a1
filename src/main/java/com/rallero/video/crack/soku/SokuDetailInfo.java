/*
 * Turns video-album JSON into a SokuDetailInfo and back. parse takes a string whose "sokuAlbum"
 * object must hold every key it reads, because getString and getJSONArray throw JSONException on a
 * missing key. It builds the play addresses itself, lets doSelfParse fill the remaining fields,
 * and then replaces the playAddress list that doSelfParse made with its own. doHotParse reads a
 * different, flatter object with opt* calls, so a missing key becomes "" or an empty list instead
 * of an error. toJson writes the flat key names that doHotParse reads, so doHotParse can read its
 * output back, apart from the fields toJson leaves out.
 */
package com.rallero.video.crack.soku;

import android.text.Html;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SokuDetailInfo implements Serializable {
    private static final long serialVersionUID = 207575298990738682L;
    /**
     * These lists start null and are filled only by parse or doHotParse, so an instance built with
     * the no-argument constructor needs null checks, as toJson does for actors and directors.
     */
    public List<SokuActor> actors = null;
    public String albumId = "";
    public String area = "";
    public String categories = "";
    public String channel = "";
    public String desc = "";
    public ArrayList<SokuActor> directors = null;
    /**
     * Set only through the one-argument constructor; parse always passes false.
     */
    public boolean isHtml;
    public String name = "";
    public String picUrl = "";
    public List<SokuPlayAddressEntity> playAddress = null;
    public String playUrl = "";
    public String playtimes = "";
    public String score = "";
    public String shortDesc = "";
    public boolean showAll;
    public String sourceType = "";
    public int sourceSiteIndex;
    public boolean tabDown;

    /**
     * serialized and updateTip are filled only by doHotParse; parse leaves them "".
     */
    public String serialized = "";
    public String updateTip = "";
    public String released = "";
    public String rating = "";
    public boolean collect = false;

    public ArrayList<String> alias = null;

    public String commentCount = "";
    public String totalNum = "";
    public String sourceId = "";
    public String playlistCount = "";
    /**
     * Set from the "needMoney" text in doSelfParse: "1" gives true and any other integer gives
     * false.
     */
    public boolean needMoney = false;
    public String thumbnail = "";
    public String transitionUrl = "";
    public String tvStation = "";

    public SokuDetailInfo(boolean isHtml) {
        this.isHtml = isHtml;
    }

    public SokuDetailInfo() {
    }

    /**
     * Returns null for a null or empty string instead of throwing; any other input must be a JSON
     * object containing "sokuAlbum", or JSONException is thrown.
     */
    public static SokuDetailInfo parse(String json) throws JSONException {
        if (!TextUtils.isEmpty(json)) {
            // This list, not the one doSelfParse builds, ends up in album.playAddress, because it
            // is assigned after doSelfParse returns.
            List<SokuPlayAddressEntity> playAddressList = new ArrayList<SokuPlayAddressEntity>();

            JSONObject jsonObj = new JSONObject(json);
            JSONObject sokuAlbumObj = jsonObj.getJSONObject("sokuAlbum");

            JSONArray playAddressObjArray = sokuAlbumObj.getJSONArray("playAddress");
            for (int i = 0; i < playAddressObjArray.length(); i++) {
                SokuPlayAddressEntity addressEntity = new SokuPlayAddressEntity();
                JSONObject playAddressObj = playAddressObjArray.getJSONObject(i);
                SourceSiteEntity sourceSiteObj = new SourceSiteEntity();
                addressEntity.setTotal(playAddressObj.getString("total"));

                ArrayList<SokuPlayUrlEntity> tmpPlayUrls = json2UrlEntities(new ArrayList<SokuPlayUrlEntity>(), playAddressObj.getJSONArray("playUrls"));
                ArrayList<SokuPlayUrlEntity> playUrls = new ArrayList<SokuPlayUrlEntity>();
                if (tmpPlayUrls != null) {
                    // Inserting each item at index 0 reverses the play URLs, so items given as 1,
                    // 2, 3 come out 3, 2, 1; extra and trailer URLs keep their given order.
                    for (SokuPlayUrlEntity tmpPlayUrl : tmpPlayUrls) {
                        playUrls.add(0, tmpPlayUrl);
                    }
                }
                addressEntity.setPlayUrls(playUrls);
                addressEntity.setExtraUrls(json2UrlEntities(new ArrayList<SokuPlayUrlEntity>(), playAddressObj.getJSONArray("extraUrls")));

                JSONArray trailerUrlsArray = playAddressObj.getJSONArray("trailerUrls");
                addressEntity.setTrailerUrls(json2UrlEntities(new ArrayList<SokuPlayUrlEntity>(), trailerUrlsArray));
                // The counts come from the stored lists, and the reversal above does not change
                // the play count.
                sourceSiteObj.playCount = addressEntity.getPlayUrls().size();
                sourceSiteObj.extraCount = addressEntity.getExtraUrls().size();
                sourceSiteObj.trailCount = addressEntity.getTrailerUrls().size();
                sourceSiteObj.sourceSite = playAddressObj.getString("sourceSite");
                sourceSiteObj.supportpf = playAddressObj.getString("supportpf");
                addressEntity.setSourceSite(sourceSiteObj);
                // add(i, ...) on a list that grows by one item per pass is an append.
                playAddressList.add(i, addressEntity);
            }

            SokuDetailInfo album = new SokuDetailInfo(false);
            // doSelfParse reads "sokuAlbum" again from the root object and throws if any key it
            // requires is missing, even when the play addresses above parsed without error.
            doSelfParse(album, jsonObj);
            album.playAddress = playAddressList;
            return album;
        }
        return null;
    }

    /**
     * Appends one entity per array element, in array order. Because each item goes in at index j,
     * dist must already hold at least j items at every step; callers meet this by always passing a
     * new empty list. Each element must be an object with name, order, itemcode, url and
     * videoType, or the JSONException passes out to the caller.
     */
    private static ArrayList<SokuPlayUrlEntity> json2UrlEntities(ArrayList<SokuPlayUrlEntity> dist, JSONArray array) throws JSONException {
        for (int j = 0; j < array.length(); j++) {
            SokuPlayUrlEntity urlEntity = new SokuPlayUrlEntity();
            JSONObject jsonObject = array.getJSONObject(j);
            // Html.fromHtml turns entities and markup into plain text, so "A &amp; B" becomes "A &
            // B".
            urlEntity.setName(new String(new StringBuffer(Html.fromHtml(jsonObject.getString("name")))));
            urlEntity.setOrder(jsonObject.getString("order"));
            urlEntity.setItemCode(jsonObject.getString("itemcode"));
            urlEntity.setUrl(jsonObject.getString("url"));
            urlEntity.setVideoType(jsonObject.getString("videoType"));
            dist.add(j, urlEntity);
        }
        return dist;
    }

    /**
     * Copies every element as text; getString turns numbers and booleans into strings. Like
     * json2UrlEntities, it needs an empty dist because of the indexed add.
     */
    private static ArrayList<String> json2Array(ArrayList<String> dist, JSONArray array) throws JSONException {
        for (int j = 0; j < array.length(); j++) {
            dist.add(j, array.getString(j));
        }
        return dist;
    }

    /**
     * Appends to the caller's list instead of returning a new one; every element must be a JSON
     * object, which is passed whole to SokuActor.
     */
    private static void parserActors(ArrayList<SokuActor> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            list.add(new SokuActor(json));
        }
    }

    /**
     * Does the same work as the play-address loop in parse, except that play URLs keep their given
     * order; parse overwrites the result.
     */
    private static ArrayList<SokuPlayAddressEntity> json2AddressEntities(ArrayList<SokuPlayAddressEntity> dist, JSONArray array) throws JSONException {
        for (int j = 0; j < array.length(); j++) {
            SokuPlayAddressEntity urlEntity = new SokuPlayAddressEntity();
            JSONObject jsonObject = array.getJSONObject(j);
            SourceSiteEntity sourceSiteEntity = new SourceSiteEntity();
            urlEntity.setTotal(jsonObject.getString("total"));
            urlEntity.setPlayUrls(json2UrlEntities(new ArrayList<SokuPlayUrlEntity>(), jsonObject.getJSONArray("playUrls")));
            urlEntity.setExtraUrls(json2UrlEntities(new ArrayList<SokuPlayUrlEntity>(), jsonObject.getJSONArray("extraUrls")));
            JSONArray trailerUrlsArray = jsonObject.getJSONArray("trailerUrls");
            urlEntity.setTrailerUrls(json2UrlEntities(new ArrayList<SokuPlayUrlEntity>(), trailerUrlsArray));
            sourceSiteEntity.playCount = urlEntity.getPlayUrls().size();
            sourceSiteEntity.extraCount = urlEntity.getExtraUrls().size();
            sourceSiteEntity.trailCount = urlEntity.getTrailerUrls().size();
            sourceSiteEntity.sourceSite = jsonObject.getString("sourceSite");
            sourceSiteEntity.supportpf = jsonObject.getString("supportpf");
            urlEntity.setSourceSite(sourceSiteEntity);
            dist.add(j, urlEntity);
        }
        return dist;
    }

    /**
     * Every scalar is read with getString, so a missing key throws JSONException, and a numeric
     * JSON value is stored as its text, for example 12 becomes "12".
     */
    private static void doSelfParse(SokuDetailInfo album, JSONObject json) throws JSONException {
        JSONObject jsonObj = json.getJSONObject("sokuAlbum");
        album.name = jsonObj.getString("name");
        album.channel = jsonObj.getString("channel");
        album.desc = jsonObj.getString("desc");
        album.playtimes = jsonObj.getString("playtimes");
        album.picUrl = jsonObj.getString("picUrl");
        album.playlistCount = jsonObj.getString("playlistCount");
        album.albumId = jsonObj.getString("albumId");

        album.playUrl = jsonObj.getString("playUrl");
        album.area = jsonObj.getString("area");
        album.shortDesc = jsonObj.getString("shortDesc");
        album.categories = jsonObj.getString("categories");
        album.totalNum = jsonObj.getString("totalNum");
        album.commentCount = jsonObj.getString("commentCount");
        album.tvStation = jsonObj.getString("tvStation");
        album.thumbnail = jsonObj.getString("thumbnail");
        album.transitionUrl = jsonObj.getString("transitionUrl");
        album.released = jsonObj.getString("released");
        album.score = jsonObj.getString("score");
        album.sourceId = jsonObj.getString("sourceId");
        album.sourceType = jsonObj.getString("sourceType");
        // needMoney arrives as text and goes through Integer.parseInt: "1" sets true and "0" sets
        // false. A non-numeric value throws NumberFormatException, which is unchecked and leaves
        // parse outside its JSONException declaration.
        if (Integer.parseInt(jsonObj.getString("needMoney")) == 1) {
            album.needMoney = true;
        } else {
            album.needMoney = false;
        }
        ArrayList<SokuActor> actors = new ArrayList<SokuActor>();
        parserActors(actors, jsonObj.getJSONArray("actors"));
        album.actors = actors;
        // Alias entries keep their array order.
        album.alias = json2Array(new ArrayList<String>(), jsonObj.getJSONArray("alias"));
        ArrayList<SokuActor> directors = new ArrayList<SokuActor>();
        parserActors(directors, jsonObj.getJSONArray("directors"));
        album.directors = directors;
        album.playAddress = json2AddressEntities(new ArrayList<SokuPlayAddressEntity>(), jsonObj.getJSONArray("playAddress"));
    }

    /**
     * Fills album from a flat object where every key is optional: a missing string becomes "", and
     * missing actor or play-address arrays give empty lists rather than null.
     */
    public static void doHotParse(SokuDetailInfo album, JSONObject json) throws JSONException {
        album.albumId = json.optString("_id");
        album.name = json.optString("title");
        album.picUrl = json.optString("thumb");
        album.serialized = json.optString("serialized");
        album.updateTip = json.optString("updateTip");
        album.released = json.optString("released");
        album.area = json.optString("area");
        album.categories = json.optString("category");
        album.desc = json.optString("desc");
        album.shortDesc = json.optString("simpleDesc");
        // score and rating are both read from "rating", and playtimes from "playCount".
        album.score = json.optString("rating");
        album.playtimes = json.optString("playCount");
        album.sourceType = json.optString("sourceType");
        JSONArray actorArray = json.optJSONArray("actor");
        album.rating = json.optString("rating");
        album.actors = new ArrayList<SokuActor>();
        if (actorArray != null && actorArray.length() > 0) {
            for (int i = 0; i < actorArray.length(); i++) {
                // Only the name is set; entries here are plain strings, unlike the objects that
                // parserActors expects.
                SokuActor actor = new SokuActor();
                actor.name = actorArray.getString(i);
                album.actors.add(actor);
            }
        }
        album.directors = new ArrayList<SokuActor>();
        JSONArray directorArray = json.optJSONArray("directors");
        if (directorArray != null) {
            for (int i = 0; i < directorArray.length(); i++) {
                SokuActor actor = new SokuActor();
                actor.name = directorArray.getString(i);
                album.directors.add(actor);
            }
        } else {
            // Without a "directors" array, optString never returns null, so directors gets
            // exactly one entry, with an empty name when "director" is missing.
            String directorName = json.optString("director");
            if (directorName != null) {
                SokuActor actor = new SokuActor();
                actor.name = directorName;
                album.directors.add(actor);
            }
        }
        album.playAddress = new ArrayList<SokuPlayAddressEntity>();
        JSONArray playAddressArray = json.optJSONArray("playAddress");
        if (playAddressArray != null && playAddressArray.length() > 0) {
            for (int i = 0; i < playAddressArray.length(); i++) {
                SokuPlayAddressEntity addressEntity = new SokuPlayAddressEntity();
                SourceSiteEntity siteEntity = new SourceSiteEntity();
                // The site entity gets only sourceSite; supportpf stays "" and the three counts
                // stay 0, unlike in parse.
                JSONObject object = playAddressArray.optJSONObject(i);
                siteEntity.sourceSite = object.optString("sourceSite");
                addressEntity.setSourceSite(siteEntity);
                addressEntity.setTotal(object.optString("total"));
                JSONArray plays = object.optJSONArray("playUrls");
                // When "playUrls" is missing or empty, setPlayUrls is skipped and getPlayUrls()
                // returns null for that address. Extra and trailer URLs are never set here, so
                // they stay null too.
                if (plays != null && plays.length() > 0) {
                    ArrayList<SokuPlayUrlEntity> playUrls = new ArrayList<SokuPlayUrlEntity>();
                    for (int j = 0; j < plays.length(); j++) {
                        JSONObject json2 = plays.getJSONObject(j);
                        SokuPlayUrlEntity urlEntity = new SokuPlayUrlEntity();
                        urlEntity.setName(json2.optString("name"));
                        urlEntity.setOrder(json2.optString("order"));
                        urlEntity.setUrl(json2.optString("url"));
                        // optInt defaults to 0, the value of SokuPlayUrlEntity.MARK_NORMAL; item
                        // code and video type are not read in this format.
                        urlEntity.setMark(json2.optInt("mark"));
                        playUrls.add(urlEntity);
                    }
                    addressEntity.setPlayUrls(playUrls);
                }
                album.playAddress.add(addressEntity);
            }
        }
    }

    /**
     * Writes the keys that doHotParse reads: "rating" carries score, and "actor" and "directors"
     * carry names only. serialized, the separate rating field and playAddress are not written. A
     * null String field leaves its key out, because JSONObject.put with a null value removes the
     * mapping.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("_id", albumId);
            json.put("title", name);
            json.put("thumb", picUrl);
            json.put("updateTip", updateTip);
            json.put("released", released);
            json.put("area", area);
            json.put("category", categories);
            json.put("desc", desc);
            json.put("simpleDesc", shortDesc);
            json.put("rating", score);
            json.put("rating", score);
            json.put("playCount", playtimes);
            json.put("sourceType", sourceType);
            if (actors != null) {
                JSONArray actorJson = new JSONArray();
                for (SokuActor actor : actors) {
                    actorJson.put(actor.name);
                }
                json.put("actor", actorJson);
            }
            if (directors != null) {
                JSONArray directorJson = new JSONArray();
                for (SokuActor actor : directors) {
                    directorJson.put(actor.name);
                }
                json.put("directors", directorJson);
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        return json;
    }
}
