/*
 * One playable item: name, order, url, item code, video type, a mark and a new flag. Fields start
 * null except mItemCode (""), isNew (false) and mark (0, MARK_NORMAL). getOrder is the only
 * accessor that changes the value it returns.
 */
package com.rallero.video.crack.soku;

import android.text.TextUtils;

import java.io.Serializable;

public class SokuPlayUrlEntity implements Serializable {
    public static final int MARK_NORMAL = 0;
    public static final int MARK_NEW = 1;
    public static final int MARK_PREVUE = 2; // 预告

    private static final long serialVersionUID = 3632295674583508118L;
    private boolean isNew = false;
    private String mItemCode = "";
    private String name = null;
    private String order = null;
    private String url = null;
    private String videoType = null;
    private int mark;

    public SokuPlayUrlEntity() {
    }

    /**
     * Leaves item code "" and video type null.
     */
    public SokuPlayUrlEntity(int mark, String name, String order, String url) {
        this.mark = mark;
        this.name = name;
        this.order = order;
        this.url = url;
    }

    public String getItemCode() {
        return this.mItemCode;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Pads a one-digit numeric order with a leading zero, so "7" becomes "07" while "12" stays
     * "12". Null, empty and non-numeric text such as "SP" come back unchanged, because the parse
     * failure is caught and the raw value returned.
     */
    public String getOrder() {
        if (TextUtils.isEmpty(this.order)) {
            return this.order;
        }
        try {
            int value = Integer.parseInt(order);
            if (value < 10) {
                return "0" + order;
            }
        } catch (Exception e) {

        }
        return this.order;
    }

    public String getUrl() {
        return this.url;
    }

    public String getVideoType() {
        return this.videoType;
    }

    /**
     * isNew is a separate flag from mark; setting one does not change the other.
     */
    public boolean isNew() {
        return this.isNew;
    }

    public void setItemCode(String itemCode) {
        this.mItemCode = itemCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    /**
     * Shows the raw order without the padding that getOrder adds, and leaves out video type and
     * mark.
     */
    public String toString() {
        return "name: " + name + " order: " + order + " itemCode: " + mItemCode + " url: " + url;
    }

}
