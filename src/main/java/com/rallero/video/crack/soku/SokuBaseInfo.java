package com.rallero.video.crack.soku;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SokuBaseInfo {

	public List<SokuAlbumBrief> albumBriefs;
	public List<SokuVideo> videos;
	public List<SokuDetailInfo> albumInfos;
	public JSONObject json;

	public SokuBaseInfo() {
	
	}

	/**
	 * Returns null for null or empty input. A missing "searchResult" object throws
	 * JSONException; a missing "albumBriefs" or "videos" array gives an empty list. albumInfos is
	 * never filled here.
	 */
	public static SokuBaseInfo parse(String json) throws JSONException {
		
		if (!TextUtils.isEmpty(json)) {
			
			SokuBaseInfo sbi = new SokuBaseInfo();
			sbi.json = new JSONObject(json).getJSONObject("searchResult");
			JSONArray array = sbi.json.optJSONArray("albumBriefs");
			sbi.albumBriefs = SokuAlbumBrief.parse(array != null ? array : new JSONArray());
			array = sbi.json.optJSONArray("videos");
			sbi.videos = SokuVideo.parse(array != null ? array : new JSONArray());
		
			return sbi;
		}

		return null;
	}
}
