/*
 * Basic user data for lists, built from server JSON or a database row and written back with
 * toContentValues. The JSON constructor decodes "dn" with TextCodec so displayName holds readable
 * text, while the Cursor constructor and toContentValues pass it through unchanged. The profile
 * field is in neither form.
 */
package com.brivanix.library.object;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.brivanix.library.common.util.TextCodec;

import org.json.JSONObject;

public class UserInfo {

    public String id;

    public String avatar;//头像

    public String displayName;//名

    public String gender;//性别

    public String signature;//宣言

    public long recommendNum;

    public long fansNum;//粉丝数

    public long praiseNum;//获赞数

    public int relation;

    /**
     * The user's full profile once a list row has loaded it; null until then.
     */
    public DmProfile profile;

    public UserInfo(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public UserInfo(JSONObject jobj) {
        id = jobj.optString("_id");
        avatar = jobj.optString("pa");
        // An absent "dn" gives "" to decode, so this never passes null to TextCodec.
        displayName = TextCodec.decodeToString(jobj.optString("dn").toCharArray());
        gender = jobj.optString("gd");
        signature = jobj.optString("sig");
        // On Android optString returns the text "null" for a JSON null value, so both that and a
        // missing signature become "".
        if (TextUtils.isEmpty(signature)||"null".equals(signature)) {
            signature="";
        }
        recommendNum = jobj.optLong("#cs");
        fansNum = jobj.optLong("#fes");
        praiseNum = jobj.optLong("#g");
        relation = jobj.optInt("r");
    }

    public boolean isMale() {
        // Accepts only "m" in either case, unlike DmProfile.isMale, which also matches a resource
        // string.
        return gender != null
                && (gender.equalsIgnoreCase("m"));
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("avatar", avatar);
        values.put("display_name", displayName);
        values.put("gender", gender);
        values.put("signature", signature);
        values.put("recommend_num", recommendNum);
        values.put("fans_num", fansNum);
        values.put("praise_num", praiseNum);
        values.put("relation", relation);
        return values;
    }

    /**
     * The cursor must include all nine columns under the names toContentValues writes.
     */
    public UserInfo(Cursor c) {
        id = c.getString(c.getColumnIndex("id"));
        avatar = c.getString(c.getColumnIndex("avatar"));
        displayName = c.getString(c.getColumnIndex("display_name"));
        gender = c.getString(c.getColumnIndex("gender"));
        signature = c.getString(c.getColumnIndex("signature"));
        recommendNum = c.getLong(c.getColumnIndex("recommend_num"));
        fansNum = c.getLong(c.getColumnIndex("fans_num"));
        praiseNum = c.getLong(c.getColumnIndex("praise_num"));
        relation = c.getInt(c.getColumnIndex("relation"));

    }
}
