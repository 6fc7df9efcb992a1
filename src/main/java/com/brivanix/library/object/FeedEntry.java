/*
 * One item in a feed that is either a user or an album, marked by type. The JSON constructor fills
 * only the fields of that kind and leaves the other kind's fields null or zero, with its relation
 * at -1. The Cursor constructor and toContentValues map every field to one flat row with user_ and
 * album_ columns, so both kinds share one table layout.
 */
package com.brivanix.library.object;

import android.content.ContentValues;
import android.database.Cursor;

import com.brivanix.library.common.util.TextCodec;

import java.io.Serializable;

import org.json.JSONObject;

public class FeedEntry implements Serializable {

    public final static int TYPE_USER = 1;
    public final static int TYPE_ALBUM = 2;

    private static final long serialVersionUID = 1L;

	public int type;

    public String userId;
    public String userName;//名
    public String userAvatar;//头像
    public String userGender;//性别
    public String userSignature;//宣言
    public long userRecommendNum;
    public long userSubsNum;//粉丝数
    public long userPraiseNum;//获赞数
    /**
     * -1 marks an unset relation; the JSON user branch replaces it with optInt("r"), which is 0
     * when the key is absent.
     */
    public int userRelation = -1;

    public String albumId;//相册id
    public String albumName;//相册名称
    public String albumThumb;//相册缩略图
    public String albumDesc;//相册描述
    public long albumRecommendNum;
    public long albumSubsNum;
    public long albumPraiseNum;//点赞数
    /**
     * Stays -1 on user entries built from JSON, since only the album branch sets it.
     */
    public int albumRelation = -1;

    public FeedEntry(){

    }

    /**
     * The cursor must carry all seventeen columns under the names toContentValues writes.
     */
    public FeedEntry(Cursor cursor){
        type = cursor.getInt(cursor.getColumnIndex("type"));

        userId = cursor.getString(cursor.getColumnIndex("user_id"));
        userName = cursor.getString(cursor.getColumnIndex("user_name"));
        userAvatar = cursor.getString(cursor.getColumnIndex("user_avatar"));
        userGender = cursor.getString(cursor.getColumnIndex("user_gender"));
        userSignature = cursor.getString(cursor.getColumnIndex("user_signature"));
        userRecommendNum = cursor.getLong(cursor.getColumnIndex("user_recommend_num"));
        userSubsNum = cursor.getLong(cursor.getColumnIndex("user_subs_num"));
        userPraiseNum = cursor.getLong(cursor.getColumnIndex("user_praise_num"));
        userRelation = cursor.getInt(cursor.getColumnIndex("user_relation"));

        albumId = cursor.getString(cursor.getColumnIndex("album_id"));
        albumName = cursor.getString(cursor.getColumnIndex("album_name"));
        albumThumb = cursor.getString(cursor.getColumnIndex("album_thumb"));
        albumDesc = cursor.getString(cursor.getColumnIndex("album_desc"));
        albumRecommendNum = cursor.getLong(cursor.getColumnIndex("album_recommend_num"));
        albumSubsNum = cursor.getLong(cursor.getColumnIndex("album_subs_num"));
        albumPraiseNum = cursor.getLong(cursor.getColumnIndex("album_praise_num"));
        albumRelation = cursor.getInt(cursor.getColumnIndex("album_relation"));
    }

    public FeedEntry(JSONObject json) {
        // Any type other than 1 or 2 matches neither branch, leaving type 0 and every field at its
        // default.
        if(json.optInt("type")==FeedEntry.TYPE_USER) {
            type=FeedEntry.TYPE_USER;
            userId = json.optString("_id");
            // The server name arrives encoded and is decoded here, so userName holds readable
            // text; DmProfile(FeedEntry) encodes it again.
            userName = TextCodec.decodeToString(json.optString("dn").toCharArray());
            userAvatar = json.optString("pa");
            userGender = json.optString("gd");
            userSignature = json.optString("sig");
            userRecommendNum = json.optLong("#cs");
            // The fans count "#fes" is stored as userSubsNum.
            userSubsNum = json.optLong("#fes");
            userPraiseNum = json.optLong("#g");
            userRelation = json.optInt("r");
        }else if(json.optInt("type")==FeedEntry.TYPE_ALBUM){
            type=FeedEntry.TYPE_ALBUM;
            albumId = json.optString("_id");
            // Album entries use the same short keys as Album's JSON form: sn, iid, sd, #p, #c, #s
            // and isSub.
            albumName = json.optString("sn");
            albumThumb=json.optString("iid");
            albumDesc=json.optString("sd");
            albumPraiseNum=json.optLong("#p");
            albumRecommendNum=json.optLong("#c");
            albumSubsNum= json.optLong("#s");
            albumRelation=json.optInt("isSub");
        }
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Both the user and album halves are written whatever the type, so the unused half goes in
        // as nulls, zeros and -1.
        values.put("type", type);

        values.put("user_id", userId);
        values.put("user_name", userName);
        values.put("user_avatar", userAvatar);
        values.put("user_gender", userGender);
        values.put("user_signature", userSignature);
        values.put("user_recommend_num", userRecommendNum);
        values.put("user_subs_num", userSubsNum);
        values.put("user_praise_num", userPraiseNum);
        values.put("user_relation", userRelation);

        values.put("album_id", albumId);
        values.put("album_name", albumName);
        values.put("album_thumb", albumThumb);
        values.put("album_desc", albumDesc);
        values.put("album_recommend_num", albumRecommendNum);
        values.put("album_subs_num", albumSubsNum);
        values.put("album_praise_num", albumPraiseNum);
        values.put("album_relation", albumRelation);
        return values;
    }
}
