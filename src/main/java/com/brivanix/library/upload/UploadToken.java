/*
 * A url and token pair for uploads, kept as JSON under the keys "u" and "t". toJson, the JSON
 * constructor and the Parcelable methods all go through that format, so a parcel holds the object
 * as a single JSON string.
 */
package com.brivanix.library.upload;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadToken implements Parcelable {
    public String url;
    public String token;

    public UploadToken(String u,String t) {
        url = u;
        token = t;
    }
    public UploadToken(JSONObject object) {
        // A null object leaves both fields null.
        parseJson(object);
    }

    private void parseJson(JSONObject object) {
        if (object != null) {
            // Missing keys read as "".
            url = object.optString("u");
            token = object.optString("t");
        }
    }
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // Putting a null value removes the key, so a null url leaves "u" out; after a parcel
            // round trip it reads back as "".
            object.put("u",url);
            object.put("t",token);
        } catch (JSONException e ) {
            // nop
        }
        return object;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    public static final Parcelable.Creator<UploadToken> CREATOR = new Parcelable.Creator<UploadToken>() {
        @Override
        public UploadToken createFromParcel(Parcel source) {
            try {
                // Reads back the single JSON string that writeToParcel wrote.
                return new UploadToken(new JSONObject(source.readString()));
            } catch (JSONException e) {
                // Unparsable text gives a token whose url and token are both null.
                return new UploadToken((JSONObject) null);
            }
        }

        @Override
        public UploadToken[] newArray(int size) {
            return new UploadToken[size];
        }
    };

}
