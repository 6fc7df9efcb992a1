/*
 * Reads back a DmProfile from a Parcel holding the single JSON string written by
 * DmProfile.writeToParcel, rebuilding it through DmProfile's JSON constructor.
 */
package com.brivanix.library.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

final class DmProfileCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return readProfile(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createProfileArray(size);
	}

	public DmProfile readProfile(Parcel source) {
		String jsonString = source.readString();
		DmProfile profile = null;
		try {
			// A JSONException is swallowed and the result is null, so callers of createFromParcel
			// must handle a null profile.
			profile = new DmProfile(new JSONObject(jsonString));
		} catch (JSONException e) {
		}
		return profile;
	}

	public DmProfile[] createProfileArray(int size) {
		return new DmProfile[size];
	}

}
