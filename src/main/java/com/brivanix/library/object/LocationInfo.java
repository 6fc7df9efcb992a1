/*
 * Groups a GPS point and a mobile cell-tower identity, each as a nested class that reads and
 * writes its own flat JSON object. The outer class has no JSON methods of its own, so a caller
 * converts geo and cell separately.
 */
package com.brivanix.library.object;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationInfo {

	public GeoPoint geo;
	public CellTower cell;

	public static class GeoPoint {

		public double latitude;
		public double longitude;

		public GeoPoint() {
		}

		public GeoPoint(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public GeoPoint(JSONObject json) {
			// optDouble returns NaN for a missing key, and put rejects NaN; toJson would then
			// swallow that exception, leaving latitude and longitude out.
			latitude = json.optDouble("latitude");
			longitude = json.optDouble("longitude");
		}

		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				json.put("latitude", latitude);
				json.put("longitude", longitude);
			} catch (JSONException e) {
			}
			return json;
		}
	}

	public static class CellTower {

		public String key;
		public int mcc; // 移动国家代码
		public int mnc; // 移动网络号码
		public int lac; // 位置区域码
		public int cid; // 基站编号

		public String buildKey() {
			// Builds the key only from the four numbers: mcc 1, mnc 2, lac 3, cid 4 gives
			// "KEY-1-2-3-4". It does not store the result in the key field.
			return String.format("KEY-%d-%d-%d-%d", mcc, mnc, lac, cid);
		}

		public CellTower() {
		}

		public CellTower(JSONObject json) {
			// -1 marks a value missing from the JSON.
			mcc = json.optInt("mcc", -1);
			mnc = json.optInt("mnc", -1);
			lac = json.optInt("lac", -1);
			cid = json.optInt("cid", -1);
		}

		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				json.put("mcc", mcc);
				json.put("mnc", mnc);
				json.put("lac", lac);
				json.put("cid", cid);
			} catch (JSONException e) {
			}
			return json;
		}
	}
}
