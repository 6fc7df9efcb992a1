package com.rallero.video.crack.soku;

import android.text.TextUtils;

import java.util.List;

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
	 * NullPointerException, and albumInfos is never filled here.
	 */
	public static SokuBaseInfo parse(String json) throws JSONException {
		
		if (!TextUtils.isEmpty(json)) {
			
			SokuBaseInfo sbi = new SokuBaseInfo();
			sbi.json = new JSONObject(json).optJSONObject("searchResult");
			sbi.albumBriefs = SokuAlbumBrief.parse(sbi.json.optJSONArray("albumBriefs"));
			sbi.videos = SokuVideo.parse(sbi.json.optJSONArray("videos"));
		
			return sbi;
		}

		return null;
	}
}
