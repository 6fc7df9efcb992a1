/*
 * Holds one album summary from a search result, built field by field from a JSON object, with the
 * nested actor and item-count lists parsed by their own classes; parse turns a whole array into a
 * list in the same order.
 */
package com.rallero.video.crack.soku;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SokuAlbumBrief {
	/**
	 * 搜索标题
	 */
	public String name;
	/**
	 * 频道
	 */
	public String channel;
	/**
	 * 视频源类型
	 */
	public int sourceType;
	/**
	 * 图片URL
	 */
	public String picUrl;
	/**
	 * 专辑ID
	 */
	public String albumId;
	/**
	 * 分类
	 */
	public String categories;
	/**
	 * 演员链表
	 */
	public List<SokuActor> actors;
	/**
	 * 播放数
	 */
	public String playtimes;
	/**
	 * 系列内视频个数
	 */
	public String totalNum;
	/**
	 * 剧集数
	 */
	public String playlistCount;
	/**
	 * 视频切片类型
	 */
	public String[] hasVideoType;
	/**
	 * 预告片, 花絮
	 */
	public List<SokuItemcount> itemcount;
	/**
	 * 综合得分
	 */
	public String score;
	/**
	 * 下载地址
	 */
	public String downloadUrl;
	/**
	 * 视频源ID
	 */
	public String sourceId;
	/**
	 * 是否要收费才能播放
	 */
	public String needMoney;

	public SokuAlbumBrief() {

	}

	/**
	 * A missing "actors" or "hasVideoType" array is treated as empty.
	 */
	public SokuAlbumBrief(JSONObject jsonObject) {

		this.name = jsonObject.optString("name");
		this.channel = jsonObject.optString("channel");
		// A missing or non-numeric sourceType reads as 0, and missing text fields read as empty
		// strings.
		this.sourceType = jsonObject.optInt("sourceType");
		this.picUrl = jsonObject.optString("picUrl");
		this.albumId = jsonObject.optString("albumId");
		this.categories = jsonObject.optString("categories");
		JSONArray array = jsonObject.optJSONArray("actors");
		if (array == null) array = new JSONArray();
		this.actors = SokuActor.parse(array);
		this.playtimes = jsonObject.optString("playtimes");
		this.totalNum = jsonObject.optString("totalNum");
		this.playlistCount = jsonObject.optString("playlistCount");
		array = jsonObject.optJSONArray("hasVideoType");
		if (array == null) array = new JSONArray();
		// The array is sized from the JSON array, and optString turns each element, even a number,
		// into its text, so [1, 2] gives the strings 1 and 2.
		this.hasVideoType = new String[array.length()];
		for (int i = 0; i < array.length(); i++) {
			this.hasVideoType[i] = array.optString(i);
		}
		array = jsonObject.optJSONArray("itemcount");
		// Unlike actors and hasVideoType, a missing itemcount array is passed on as null.
		this.itemcount = SokuItemcount.parse(array);
		this.score = jsonObject.optString("score");
		this.downloadUrl = jsonObject.optString("downloadUrl");
		this.sourceId = jsonObject.optString("sourceId");
		this.needMoney = jsonObject.optString("needMoney");
	}

	/**
	 * An element that is not a JSON object is logged and skipped, so the list can be shorter than
	 * the array.
	 */
	public static List<SokuAlbumBrief> parse(JSONArray jsonArray) {

		List<SokuAlbumBrief> list = new ArrayList<SokuAlbumBrief>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject sb = jsonArray.getJSONObject(i);
				SokuAlbumBrief sba = new SokuAlbumBrief(sb);
				if (sba != null) {
					list.add(sba);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
