/*
 * Holds a snapshot of one connection: status, type, network name and host address, plus Wi-Fi scan
 * details (capabilities, level, frequency). It writes itself into a Parcel so it can cross a
 * Binder boundary. Rebuilding an object from a Parcel is left to the ConnectionInfoCreator held in
 * CREATOR.
 */
package com.brivanix.library.connection.network;

import android.os.Parcel;
import android.os.Parcelable;

public class DmConnectionInfo implements Parcelable {
    private int status;
    private String type;
    private String networkName;
    private String hostAddress;

	private String capabilities;
	private int level;
	private int frequency;

	public static final Parcelable.Creator CREATOR = new ConnectionInfoCreator();

	/**
	 * Defaults are status 0, type "WiFi", empty strings and zero numbers, so no field starts out
	 * null.
	 */
	public DmConnectionInfo() {
		this.status = 0;
		this.type = "WiFi";
		this.networkName = "";
		this.hostAddress = "";
		this.capabilities = "";
		this.level = 0;
		this.frequency = 0;
	}

	/**
	 * Only the connection fields come from the caller. The scan fields start empty or zero until
	 * the setters fill them.
	 */
	public DmConnectionInfo(int status, String type, String networkName,
			String hostAddress) {
		this.status = status;
		this.type = type;
		this.networkName = networkName;
		this.hostAddress = hostAddress;
		this.capabilities = "";
		this.level = 0;
		this.frequency = 0;
	}

	@Override
	public String toString() {
		return "DmConnectionInfo [status=" + this.status + ", type=" + this.type
				+ ", networkName=" + this.networkName + ", hostAddress="
				+ this.hostAddress + ", capabilities=" + this.capabilities
				+ ", level=" + this.level + ", frequency=" + this.frequency
				+ "]";
	}

	public final void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	public final void setCapabilities(String capabilities) {
		this.capabilities = capabilities;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The seven fields go out in a fixed order of int, four strings, int, int. CREATOR must read
	 * them back in that same order, or each later field is taken from the wrong position.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.status);
		dest.writeString(this.type);
		dest.writeString(this.networkName);
		dest.writeString(this.hostAddress);
		dest.writeString(this.capabilities);
		dest.writeInt(this.level);
		dest.writeInt(this.frequency);
	}
}
