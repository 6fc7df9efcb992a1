/*
 * Describes one Wi-Fi network, built from a platform ScanResult or from raw values. It splits the
 * SSID into name, type and suffix through WifiUtil when WifiUtil says it can. It also writes its
 * raw fields into a Parcel, and NetworkInfoCreator, held in CREATOR, rebuilds items from that
 * Parcel when lists cross a Binder boundary.
 */
package com.brivanix.library.connection.network;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivanix.library.common.net.WifiUtil;

public class DmNetworkInfo implements Parcelable {
	public static final Parcelable.Creator CREATOR = new NetworkInfoCreator();
	private String ssid;
	private String bssid;
	private String type;
	private String extra;
	private String parsedName;
	private String parsedType;
	private String parsedSuffix;
	/**
	 * When this is true, getDisplayName returns parsedName instead of the raw SSID.
	 */
	private boolean parsed;
	private String capabilities;
	private int level;
	public int frequency;

	/**
	 * resolveSsid runs last, so it sees the ssid assigned above.
	 */
	public DmNetworkInfo(String type, String extra, String ssid, String bssid,
			String capablities, int level, int frequency) {
		this.type = type;
		this.extra = extra;
		this.ssid = ssid;
		this.bssid = bssid;
		this.capabilities = capablities;
		this.level = level;
		this.frequency = frequency;
		resolveSsid();
	}

	/**
	 * With a null ScanResult every field keeps its default: strings stay null, numbers stay 0 and
	 * parsed stays false, so getDisplayName returns null.
	 */
	public DmNetworkInfo(ScanResult s) {
		if (s != null) {
			this.type = "WIFI";
			this.extra = "";
			this.ssid = s.SSID;
			this.bssid = s.BSSID;
			this.capabilities = s.capabilities;
			this.level = s.level;
			this.frequency = s.frequency;
			resolveSsid();
		}
	}

	/**
	 * A parsable SSID fills all three parsed fields. Otherwise the suffix becomes "" and the type
	 * becomes null, while parsedName keeps whatever it held before.
	 */
	private void resolveSsid() {
		this.parsed = WifiUtil.isParsable(this.ssid, false);
		if (this.parsed) {
			this.parsedName = WifiUtil.parseName(this.ssid);
			this.parsedType = WifiUtil.parseType(this.ssid);
			this.parsedSuffix = WifiUtil.parseSuffix(this.ssid);
		} else {
			this.parsedSuffix = "";
			this.parsedType = null;
		}
	}

	/**
	 * This is a plain substring test, so a capabilities string such as "[WPA2-PSK-CCMP][ESS]" also
	 * returns true. A null string returns false.
	 */
	public final boolean isWpa() {
		if (capabilities != null) {
			return capabilities.contains("WPA");
		}
		return false;
	}

	public final String getDisplayName() {
		if (this.parsed) {
			return this.parsedName;
		}
		return this.ssid;
	}

	public final String getSsid() {
		return this.ssid;
	}

	public final String getBssid() {
		return this.bssid;
	}

	public String toString() {
		StringBuffer builder = new StringBuffer();
		builder.append("SSID: ")
				.append(this.ssid == null ? "<none>" : this.ssid)
				.append(", BSSID: ")
				.append(this.bssid == null ? "<none>" : this.bssid)
				.append(", capabilities: ")
				.append(this.capabilities == null ? "<none>" : this.capabilities)
				.append(", level: ").append(this.level).append(", frequency: ")
				.append(this.frequency);
		return builder.toString();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Only the seven raw fields are written, in this order; parsed, parsedName, parsedType and
	 * parsedSuffix are not. CREATOR must read the fields in the same order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.type);
		dest.writeString(this.extra);
		dest.writeString(this.ssid);
		dest.writeString(this.bssid);
		dest.writeString(this.capabilities);
		dest.writeInt(this.level);
		dest.writeInt(this.frequency);
	}
}
