/*
 * A serializable copy of one play-URL entity: its name, order, url, item code, video type and new
 * flag.
 */
package com.brivanix.zapya.video;

import android.text.TextUtils;

import com.rallero.video.crack.soku.SokuPlayUrlEntity;

import java.io.Serializable;

public class PlayUrl implements Serializable {
    private static final long serialVersionUID = 3632295674583508118L;

    public static final int TYPE_FULL = 0;

    public static final int TYPE_PREVIEW = 1;

    public static final int TYPE_TRAILER = 2;// trailer
    /**
     * The constructor never sets this, so it stays 0, which is TYPE_FULL.
     */
    public int type;

    public boolean isNew;

    public String itemCode;

    public String name;

    public String order;

    public String url;

    public String videoType;

    public PlayUrl(SokuPlayUrlEntity entity) {
        // Defaults are assigned first and then overwritten by the entity values below.
        isNew = false;
        itemCode = "";
        name = null;
        order = null;
        url = null;
        videoType = null;
        isNew = entity.isNew();
        itemCode = entity.getItemCode();
        name = entity.getName();
        order = entity.getOrder();
        url = entity.getUrl();
        videoType = entity.getVideoType();
    }

    /**
     * Every path returns order unchanged: "7", "12", non-numeric text, empty and null all come
     * back exactly as stored.
     */
    public String displayOrder() {
        if (!(TextUtils.isEmpty(order))) {
            try {
                int i = Integer.parseInt(order);
                if (i < 10) {
                    return order;
                }
            } catch (Exception e) {
            }
            return order;
        }
        return order;
    }

}
