/*
 * Holds two built-in tables of video sites and lookups over them. The first static block fills
 * entries with SourceEntry records, each pairing a SiteEntry with a string id plus short name and
 * small icon resources; getVideoSourceList copies those SiteEntry objects into sources on first
 * use, the SiteEntry lookups search that copy by channel, and the SourceEntry lookups search
 * entries by id. The second static block appends a parallel set of SiteEntry objects to the list
 * SiteTools.getDefaultSites returns, and no lookup in this class reads that list.
 */
package com.brivanix.zapya.util;

import android.content.Context;
import android.content.res.Resources;

import com.brivanix.zapya.R;
import com.rallero.video.crack.base.CrackInfo;
import com.rallero.video.crack.base.SiteEntry;
import com.rallero.video.crack.base.SiteTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoSources {
    /**
     * Pairs a site with the id that findSourceEntry matches and with the short name and small icon
     * resources that getSourceEntryName and getSourceEntryIcon return.
     */
    private static class SourceEntry {
        private SiteEntry source;
        private String id;
        private int nameRes;
        private int iconRes;

        public SourceEntry(SiteEntry se, String id, int nameRes, int iconRes) {
            this.source = se;
            this.id = id;
            this.nameRes = nameRes;
            this.iconRes = iconRes;
        }
    }

    /**
     * Must stay declared above the first static block, which adds to it; Java runs static
     * initialisers in source order and rejects reading a field before its declaration.
     */
    private static List<SourceEntry> entries = new ArrayList<>();

    static {
        // Each numeric id is parsed from the same string later stored as the string id, so "2000"
        // gives 2000 here and "2000" in the SourceEntry, keeping the two in step.
        SiteEntry se = new SiteEntry(Integer.parseInt("2000"),
                R.string.videosource_youku,
                R.drawable.website_large_youku, "http://www.youku.com", "youku", true, "2000",
                "http://gdown.baidu.com/data/wisegame/a01d8263b9cdf296/youku_53.apk");
        entries.add(new SourceEntry(se, "2000", R.string.videosource_short_youku,
                R.drawable.website_small_youku));
        se = new SiteEntry(Integer.parseInt("2001"),
                R.string.videosource_sohu,
                R.drawable.website_large_sohu, "http://m.tv.sohu.com", "sohu", true, "2001",
                "http://gdown.baidu.com/data/wisegame/aefd52420e50fa39/souhushipin_4100.apk");
        entries.add(new SourceEntry(se, "2001", R.string.videosource_short_sohu,
                R.drawable.website_small_sohu));
        se = new SiteEntry(Integer.parseInt("2003"),
                R.string.videosource_iqiyi,
                R.drawable.website_large_iqiyi, "http://m.iqiyi.com", "iqiyi", true, "2003",
                "http://gdown.baidu.com/data/wisegame/3762d036ac1f738f/aiqiyishipin_82.apk");
        entries.add(new SourceEntry(se, "2003", R.string.videosource_short_iqiyi,
                R.drawable.website_small_iqiyi));
        se = new SiteEntry(Integer.parseInt("2012"),
                R.string.videosource_xunlei,
                R.drawable.website_large_xunlei, "http://m.kankan.com", "kankan", true, "2012",
                "http://gdown.baidu.com/data/wisegame/fe02426c886a776b/xunleikankan_40.apk");
        entries.add(new SourceEntry(se, "2012", R.string.videosource_short_xunlei,
                R.drawable.website_small_xunlei));
        se = new SiteEntry(Integer.parseInt("2010"),
                R.string.videosource_letv,
                R.drawable.website_large_letv, "http://m.letv.com", "letv", true, "2010",
                "http://gdown.baidu.com/data/wisegame/59feca241a14d864/leshishipin_65.apk");
        entries.add(new SourceEntry(se, "2010", R.string.videosource_short_letv,
                R.drawable.website_small_letv));
        se = new SiteEntry(Integer.parseInt("2011"),
                R.string.videosource_tencent,
                R.drawable.website_large_tencent, "http://m.v.qq.com", "tencent", true, "2011",
                "http://gdown.baidu.com/data/wisegame/50fb24f1519003b6/tengxunshipin_5854.apk");
        entries.add(new SourceEntry(se, "2011", R.string.videosource_short_tencent,
                R.drawable.website_small_tencent));
        // This entry passes false for the sixth constructor argument, where the other nine entries
        // pass true.
        se = new SiteEntry(Integer.parseInt("2002"),
                R.string.videosource_tudou,
                R.drawable.website_large_tudou, "http://www.tudou.com", "tudou", false, "2002",
                "http://gdown.baidu.com/data/wisegame/fa501f69fc0cc18d/tudou_34.apk");
        // Insertion order here is the order of getVideoSourceList and decides which entry both
        // lookups return first.
        entries.add(new SourceEntry(se, "2002", R.string.videosource_short_tudou,
                R.drawable.website_small_tudou));
        se = new SiteEntry(Integer.parseInt("2014"),
                R.string.videosource_fengxing,
                R.drawable.website_large_fengxing, "http://m.funshion.com/index", "fengxing", true, "2014",
                "http://gdown.baidu.com/data/wisegame/e004ce6583cafec1/fengxingshipin_297.apk");
        entries.add(new SourceEntry(se, "2014", R.string.videosource_short_fengxing,
                R.drawable.website_small_fengxing));
        se = new SiteEntry(Integer.parseInt("2009"),
                R.string.videosource_ku6,
                R.drawable.website_large_ku6, "http://m.ku6.com", "ku6", true, "2009",
                "http://gdown.baidu.com/data/wisegame/b96304dd2cae2e18/ku6shipin_48.apk");
        entries.add(new SourceEntry(se, "2009", R.string.videosource_short_ku6,
                R.drawable.website_small_ku6));
        se = new SiteEntry(Integer.parseInt("2006"),
                R.string.videosource_sina,
                R.drawable.website_large_sina, "http://video.sina.com.cn", "sina", true, "2006",
                "http://gdown.baidu.com/data/wisegame/541560176b0794cb/xinlangshipin_9.apk");
        entries.add(new SourceEntry(se, "2006", R.string.videosource_short_sina,
                R.drawable.website_small_sina));
    }

    /**
     * Starts empty and is filled lazily from entries by getVideoSourceList.
     */
    private static List<SiteEntry> sources = new ArrayList<SiteEntry>();

    static {
        // Entries are appended to the default site list; the local source list stays empty until first use.
        List<SiteEntry> defaultSites = SiteTools.getDefaultSites();
        // These ten objects use the vs_ name resources rather than the videosource_ ones above,
        // and are separate instances from those held in entries.
        defaultSites.add(new SiteEntry(Integer.parseInt("2000"),
                R.string.vs_youku,
                R.drawable.website_large_youku, "http://www.youku.com", "youku", true,
                "2000",
                "http://gdown.baidu.com/data/wisegame/a01d8263b9cdf296/youku_53.apk"));
        defaultSites.add(new SiteEntry(Integer.parseInt("2001"),
                R.string.vs_souhu,
                R.drawable.website_large_sohu, "http://m.tv.sohu.com", "sohu", true,
                "2001",
                "http://gdown.baidu.com/data/wisegame/aefd52420e50fa39/souhushipin_4100.apk"));
        defaultSites.add(new SiteEntry(Integer.parseInt("2003"),
                R.string.vs_iqiyi,
                R.drawable.website_large_iqiyi, "http://m.iqiyi.com", "iqiyi", true,
                "2003",
                "http://gdown.baidu.com/data/wisegame/3762d036ac1f738f/aiqiyishipin_82.apk"));
        defaultSites.add(new SiteEntry(Integer.parseInt("2012"),
                R.string.vs_thunder,
                R.drawable.website_large_xunlei, "http://m.kankan.com", "kankan", true,
                "2012",
                "http://gdown.baidu.com/data/wisegame/fe02426c886a776b/xunleikankan_40.apk"));
        defaultSites.add(new SiteEntry(Integer.parseInt("2010"),
                R.string.vs_letv,
                R.drawable.website_large_letv, "http://m.letv.com", "letv", true,
                "2010",
                "http://gdown.baidu.com/data/wisegame/59feca241a14d864/leshishipin_65.apk"));
        defaultSites.add(new SiteEntry(Integer.parseInt("2011"),
                R.string.vs_tencent,
                R.drawable.website_large_tencent, "http://m.v.qq.com", "tencent", true,
                "2011",
                "http://gdown.baidu.com/data/wisegame/50fb24f1519003b6/tengxunshipin_5854.apk"));
        defaultSites.add(new SiteEntry(Integer.parseInt("2002"),
                R.string.vs_tudou,
                R.drawable.website_large_tudou, "http://www.tudou.com", "tudou", false,
                "2002",
                "http://gdown.baidu.com/data/wisegame/fa501f69fc0cc18d/tudou_34.apk"));
        defaultSites.add(new SiteEntry(Integer.parseInt("2014"),
                R.string.vs_fengxing,
                R.drawable.website_large_fengxing, "http://m.funshion.com/index", "fengxing", true,
                "2014",
                "http://gdown.baidu.com/data/wisegame/e004ce6583cafec1/fengxingshipin_297.apk"));
        defaultSites.add(new SiteEntry(Integer.parseInt("2009"),
                R.string.vs_ku6, R.drawable.website_large_ku6,
                "http://m.ku6.com", "ku6",
                true,
                "2009",
                "http://gdown.baidu.com/data/wisegame/b96304dd2cae2e18/ku6shipin_48.apk"));
        defaultSites.add(new SiteEntry(Integer.parseInt("2006"),
                R.string.vs_sina, R.drawable.website_large_sina,
                "http://video.sina.com.cn", "sina", true,
                "2006",
                "http://gdown.baidu.com/data/wisegame/541560176b0794cb/xinlangshipin_9.apk"));
    }

    public static List<SiteEntry> getVideoSources() {
        // Returns the same list as getVideoSourceList.
        return getVideoSourceList();
    }

    public static List<SiteEntry> getVideoSourceList() {
        // Fills only when empty and returns the live list, so callers share every later change; a
        // list a caller empties is rebuilt from entries on the next call, while items a caller
        // adds stay and prevent the rebuild.
        if (sources.size() == 0) {
            for (int i = 0; i < entries.size(); ++i) {
                SiteEntry se = entries.get(i).source;
                sources.add(se);
            }
        }
        return sources;
    }

    public static SiteEntry findVideoSourceByUrlKey(String key) {
        // Matches channel case-insensitively and returns the first hit in list order; a null key
        // never matches and gives null.
        for (SiteEntry se : getVideoSourceList()) {
            if (key != null && key.equalsIgnoreCase(se.channel)) {
                return se;
            }
        }
        return null;
    }

    public static void addVideoSource(SiteEntry se) {
        // Forwards to SiteTools only; neither sources nor entries change, so the lookups in this
        // class will not find the added site.
        SiteTools.addConfig(se);
    }

    public static String getVideoSourceName(Context context, String siteKey) {
        Resources res = context.getResources();
        // A null or unknown key falls back to the unknown-source string.
        SiteEntry is = findVideoSourceByUrlKey(siteKey);
        if (is != null) {
            return res.getString(is.nameResId);
        } else {
            return res.getString(R.string.videosource_unknowsource);
        }
    }

    public static int getVideoSourceIcon(String siteKey) {
        // On a match the entry's order value is returned; otherwise the default large website
        // drawable.
        SiteEntry is = findVideoSourceByUrlKey(siteKey);
        if (is != null) {
            return is.order;
        } else {
            return R.drawable.website_large_default;
        }
    }

    public static List<SourceEntry> getSourceEntries() {
        // Returns the static list itself, so changes made by a caller affect every later lookup.
        return entries;
    }

    public static SourceEntry findSourceEntry(String key) {
        for (SourceEntry se : getSourceEntries()) {
            // Compares the string id case-insensitively, so findSourceEntry("2000") returns the
            // first entry; a null key gives null.
            if (key != null && key.equalsIgnoreCase(se.id)) {
                return se;
            }
        }
        return null;
    }

    public static String getSourceEntryName(Context context, String siteKey) {
        Resources res = context.getResources();
        // Falls back to the unknown-source string when no entry has this id.
        SourceEntry is = findSourceEntry(siteKey);
        if (is != null) {
            return res.getString(is.nameRes);
        } else {
            return res.getString(R.string.videosource_unknowsource);
        }
    }

    public static int getSourceEntryIcon(String siteKey) {
        // Returns the small icon kept in the SourceEntry, or the default large drawable when
        // nothing matches.
        SourceEntry is = findSourceEntry(siteKey);
        if (is != null) {
            return is.iconRes;
        } else {
            return R.drawable.website_large_default;
        }
    }

    public static String buildSourceJson(String name, String info,
                                         CrackInfo cr) {
        // Builds an object with name, info and the output of cr.toJson(); cr must not be null,
        // since only JSONException is caught.
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("info", info);
            json.put("cr", cr.toJson());
        } catch (JSONException e) {

        }
        return json.toString();
    }

}
