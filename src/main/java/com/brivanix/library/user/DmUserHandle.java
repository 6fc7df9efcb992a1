/*
 * Wraps a DmUserProfile with one user's connection details: IP address, HTTP port, avatar, role,
 * origin, level, mode, retry counter and a bit-flag word. The profile alone decides equality and
 * hash, so two handles with equal profiles match whatever their addresses. toJson and the JSON
 * constructor carry only the profile, IP, avatar and port. writeToParcel also carries role,
 * origin, level and flags, while mode and the retry count travel in neither.
 */
package com.brivanix.library.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import com.brivanix.library.common.log.DmLog;

public class DmUserHandle implements Parcelable {

	private final String TAG = DmUserHandle.class.getName();
	private DmUserProfile userProfile;
	private String ipAddr;

	private ConnectionRole role;
	private Origin origin;
	private int level;
	private int retryCount;

	private String avatar;
	private int mode;

	private int flags;
	private int httpPort;

	public enum ConnectionRole {
		NONE, HOST, CLIENT, PEER
	};

	public enum Origin {
		ME, OTHER
	};

	public DmUserHandle(DmUserProfile profile) {
		userProfile = profile;
		ipAddr = "";
		role = ConnectionRole.NONE;
		origin = Origin.OTHER;
		level = 0;
		retryCount = 0;
		// Mode starts at 4 in both constructors; the JSON constructor chains to this one, so
		// parsed handles and copies get these defaults too.
		mode = 4;
		flags = 0;
		this.httpPort = 0;
	}

	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public DmUserHandle(String id, String ipAddr, ConnectionRole role, Origin origin) {
		userProfile = new DmUserProfile(id);

		this.ipAddr = ipAddr;

		this.role = role;
		this.origin = origin;

		level = 0;
		retryCount = 0;
		mode = 4;
		flags = 0;
		this.httpPort = 0;
	}

	// from json
	public DmUserHandle(JSONObject json) {
		// Role, origin, level, flags and mode never appear in the JSON, so they keep these
		// defaults; the empty-named profile stays if the userProfile key fails to parse.
		this(new DmUserProfile(""));
		parseJson(json);
	}

	public final DmUserProfile getUserProfile() {
		return userProfile;
	}

	public final void setUserProfile(DmUserProfile profile) {
		userProfile = profile;
	}

	public final String getIpAddr() {
		return ipAddr;
	}

	public final void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public final ConnectionRole getRole() {
		return role;
	}

	public final void setRole(ConnectionRole role) {
		this.role = role;
	}

	public final void setOrigin(Origin origin) {
		this.origin = origin;
	}

	public final void setFlags(int flags) {
		this.flags = flags;
	}

	public final void markReady() {
		// Sets bit 0, the same bit hasFlag(0) tests.
		this.flags |= 0x01;
	}

	public final int hasFlag(int pos) {
		// Returns the masked bit, not a boolean: nonzero when bit pos is set, e.g. flags 0b101
		// with pos 2 gives 4 and with pos 1 gives 0.
		return this.flags & (0x01 << pos);
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final void resetRetryCount() {
		retryCount = 0;
	}

	public final void incrementRetryCount() {
		retryCount++;
	}

	public final int getRetryCount() {
		return retryCount;
	}

	public final int getMode() {
		return mode;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void setHttpPort(int port) {
		this.httpPort = port;
	}

	public final int getHttpPort() {
		return httpPort;
	}

	@Override
	public String toString() {
		return this.toJson().toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public final JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			// The profile is stored as an object, so the JSON text holds its toString output, its
			// own JSON, as a string value; parseJson reads it back with getString and parses it
			// again.
			json.put("userProfile", userProfile);
			// A null ipAddr or avatar leaves its key out, since put with null removes the mapping.
			json.put("ipAddr", ipAddr);
			json.put("avatar", avatar);
			json.put("httpPort", httpPort);
		} catch (JSONException e) {
			DmLog.error(TAG, e.getMessage());
		}

		return json;
	}

	private DmUserHandle parseJson(JSONObject json) {
		if (json != null) {
			try {
				// A missing key makes getJsonString return null, so ipAddr and avatar are cleared
				// rather than kept at their defaults.
				ipAddr = getJsonString(json, "ipAddr");

				avatar = getJsonString(json, "avatar");

				// If this throws, the catch below also skips the port read, while ipAddr and
				// avatar, set just before, stay as read.
				userProfile = new DmUserProfile(new JSONObject(getJsonString(
						json, "userProfile")));

				if (json.has("httpPort")) {
					httpPort = json.getInt("httpPort");
				}
			} catch (Exception e) {
				DmLog.error(TAG, e.getMessage());
			}
		}
		return this;
	}

	private static String getJsonString(JSONObject json, String field) {
		// Returns null instead of throwing when the field is absent, printing the exception
		// message to standard output.
		String value = null;
		try {
			value = json.getString(field);
		} catch (JSONException e) {
			System.out.println(e.getMessage());
		}
		return value;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(userProfile, flags);
		dest.writeString(ipAddr);

		// Role and origin go out as fixed ints (NONE 0 to PEER 3, ME 0, OTHER 1);
		// DmUserHandleCreator must read every value back in this write order.
		switch (role) {
		case NONE:
			dest.writeInt(0);
			break;
		case HOST:
			dest.writeInt(1);
			break;
		case CLIENT:
			dest.writeInt(2);
			break;
		case PEER:
			dest.writeInt(3);
			break;
		}

		switch (origin) {
		case ME:
			dest.writeInt(0);
			break;
		case OTHER:
			dest.writeInt(1);
			break;
		}

		dest.writeInt(level);
		dest.writeInt(this.flags);
		dest.writeString(avatar);
		dest.writeInt(httpPort);
	}

	public static final Parcelable.Creator CREATOR = new DmUserHandleCreator();

	@Override
	public boolean equals(Object o) {
		// Only profiles are compared, and a null profile in o never matches.
		if ((o instanceof DmUserHandle)) {
			DmUserProfile up = ((DmUserHandle) o).userProfile;
			if (up != null) {
				return up.equals(userProfile);
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return userProfile != null ? userProfile.hashCode() : 0;
	}

	public final String getAvatar() {
		return avatar;
	}

	public final DmUserHandle copy() {
		// Copying goes through toJson, so only profile, ipAddr and httpPort carry over; avatar is
		// then cleared, and role, origin, level, flags, mode and the retry count return to their
		// defaults.
		DmUserHandle dmUserHandle = new DmUserHandle(this.toJson());
		dmUserHandle.avatar = null;
		return dmUserHandle;
	}

	/**
	 * The name the user shows to others; null without a profile.
	 */
	public final String getDisplayName() {
		return userProfile != null ? userProfile.getDisplayName() : null;
	}

	/**
	 * Everything known of the user (address, profile, port), as JSON text.
	 */
	public final String getDetail() {
		return toJson().toString();
	}

	public final String getAddressKey() {
		String s = "";
		if (userProfile != null) {
			s += userProfile.getDisplayName() + "@";
		}
		s += ipAddr;

		return s;
	}
}
