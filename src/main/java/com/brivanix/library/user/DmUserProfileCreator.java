package com.brivanix.library.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rebuilds a DmUserProfile from the JSON text that writeToParcel writes; null for broken text.
 */
class DmUserProfileCreator implements Parcelable.Creator<DmUserProfile> {

	@Override
	public DmUserProfile createFromParcel(Parcel source) {
		try {
			return new DmUserProfile(new JSONObject(source.readString()));
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public DmUserProfile[] newArray(int size) {
		return new DmUserProfile[size];
	}
}
