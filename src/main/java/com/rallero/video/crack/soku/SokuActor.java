/*
 * Holds one actor from a search result and converts between JSON and this object, singly through
 * the constructor and toString, or in lists through parse and toJsonArray.
 */
package com.rallero.video.crack.soku;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SokuActor implements Serializable {

	private static final long serialVersionUID = -1694261995120016031L;
	/**
	 * 演员
	 */
	public String name;
	/**
	 * 演员id
	 */
	public String id;
	/**
	 * 演员头像大图
	 */
	public String bigpic;

	/**
	 * Each missing key reads as an empty string, not null.
	 */
	public SokuActor(JSONObject jsonObject) {
		this.name = jsonObject.optString("name");
		this.id = jsonObject.optString("id");
		this.bigpic = jsonObject.optString("bigpic");

	}

	public SokuActor() {
	}

	@Override
	public String toString() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("name", name);
			jo.put("id", id);
			jo.put("bigpic", bigpic);
		} catch (JSONException e) {
		}

		return jo.toString();
	}

	/**
	 * Keeps input order; an element that is not a JSON object is logged and skipped rather than
	 * failing the whole list.
	 */
	public static List<SokuActor> parse(JSONArray jsonArray) {

		List<SokuActor> list = new ArrayList<SokuActor>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject sb = jsonArray.getJSONObject(i);
				SokuActor sba = new SokuActor(sb);
				if (sba != null) {
					list.add(sba);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static JSONArray toJsonArray(List<SokuActor> actors) {
		JSONArray json = new JSONArray();
		for (SokuActor actor : actors) {
			// Each actor is stored as a nested object, as parse expects.
			try {
				json.put(new JSONObject(actor.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
}
