/*
 * One source site's listing for an album: its play, extra and trailer URL lists, a site entity and
 * a total string. SokuDetailInfo fills it through the setters. The lists start null and stay null
 * unless a parser sets them. The getters return the stored list itself, so changing a returned
 * list changes this entity.
 */
package com.rallero.video.crack.soku;

import java.io.Serializable;
import java.util.ArrayList;

public class SokuPlayAddressEntity implements Serializable {

    /**
     * Fixed source-site label strings, kept exactly as written.
     */
    public static final String SOURCE_SITE_SINA = "新浪";
    public static final String SOURCE_SITE_SOHU = "搜狐";
    public static final String SOURCE_SITE_NONE = "无";
    public static final String SOURCE_SITE_OTHER = "其他";
    public static final String SOURCE_SITE_YOUKU = "优酷";
    public static final String SOURCE_SITE_QIYI = "爱奇艺";
    public static final String SOURCE_SITE_QQ = "腾讯";
    public static final String SOURCE_SITE_56 = "56";
    public static final String SOURCE_SITE_PPTV = "pptv";
    public static final String SOURCE_SITE_LGF = "六间房";
    public static final String SOURCE_SITE_CNTV = "CNTV";
    public static final String SOURCE_SITE_M1905 = "电影网";
    public static final String SOURCE_SITE_TUDOU = "土豆";
    public static final String SOURCE_SITE_JOY = "激动";
    public static final String SOURCE_SITE_LETV = "乐视";
    public static final String SOURCE_SITE_FENGXING = "风行";
    private static final long serialVersionUID = 3190524445335875371L;
    public int weight;
    private ArrayList<SokuPlayUrlEntity> extraUrls = null;
    private ArrayList<SokuPlayUrlEntity> playUrls = null;
    private SourceSiteEntity sourceSite = null;
    /**
     * total is kept as the raw JSON string; neither parser turns it into a number.
     */
    private String total = "";
    private ArrayList<SokuPlayUrlEntity> trailerUrls = null;

    public ArrayList<SokuPlayUrlEntity> getExtraUrls() {
        return this.extraUrls;
    }

    public ArrayList<SokuPlayUrlEntity> getPlayUrls() {
        return this.playUrls;
    }

    public SourceSiteEntity getSourceSite() {
        return this.sourceSite;
    }

    public String getTotal() {
        return this.total;
    }

    public ArrayList<SokuPlayUrlEntity> getTrailerUrls() {
        return this.trailerUrls;
    }

    public void setExtraUrls(ArrayList<SokuPlayUrlEntity> extraUrls) {
        this.extraUrls = extraUrls;
    }

    public void setPlayUrls(ArrayList<SokuPlayUrlEntity> playUrls) {
        this.playUrls = playUrls;
    }

    public void setSourceSite(SourceSiteEntity sourceSite) {
        this.sourceSite = sourceSite;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setTrailerUrls(ArrayList<SokuPlayUrlEntity> trailerUrls) {
        this.trailerUrls = trailerUrls;
    }
}
