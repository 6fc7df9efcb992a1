package com.brivanix.library.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.zapya.res.ResourceIds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile whose parcel form is its full JSON text. DmProfileCreator rebuilds it through the JSON
 * constructor, so only the keys written by toFullJson survive a parcel trip.
 */
public class DmProfile implements Parcelable{
	
	public static final String GENDER_FEMALE = "f";
    public static final String GENDER_MALE = "m";
	
	private long profileVersion;
	private String displayName;
	private String gender;
	private String signature;
	private String avatar;

    private String id;
    private String networkId;
    public long recommendNum;
    public int friendNum;
    public int fansNum;
    public long praiseNum;
    public long followNum;
    public int relation;

    public String getId() {
        return id;
    }

    public DmProfile() {
	}
	
	public DmProfile(String displayName) {
		this.displayName = displayName;
	}
	
	/**
	 * A null object leaves every field at its default. Missing keys give "" for strings and 0 for
	 * numbers.
	 */
	public DmProfile(JSONObject profile) {
		if (profile != null) {
			profileVersion = profile.optLong("pver");
			displayName = profile.optString("dn");
			gender = profile.optString("gd");
			signature = profile.optString("sg");
			avatar = profile.optString("pa");
            recommendNum = profile.optLong("#cs");
            friendNum = profile.optInt("#fis");
            fansNum = profile.optInt("#fes");
            praiseNum=profile.optLong("#g");
            followNum=profile.optInt("#f");
            relation=profile.optInt("r");
            // id and networkId are read here but never written by toFullJson, so they are lost on
            // toString and on parcelling.
            id= profile.optString("_id");
            networkId=profile.optString("nid");
		}
	}

    public DmProfile(UserInfo userInfo) {
        // displayName is kept in encoded form. getDisplayName decodes it, so these constructors
        // re-encode names that their sources hold decoded.
        displayName= TextCodec.encodeText(userInfo.displayName);
        gender=userInfo.gender;
        avatar=userInfo.avatar;
        signature=userInfo.signature;
        praiseNum=userInfo.praiseNum;
    }

    public DmProfile(FeedEntry entry) {
        displayName= TextCodec.encodeText(entry.userName);
        gender=entry.userGender;
        avatar=entry.userAvatar;
        signature=entry.userSignature;
        praiseNum=entry.userPraiseNum;
    }

    /**
     * Only the name and avatar come from a Video; everything else keeps its default.
     */
    public DmProfile(Video video) {
        displayName= TextCodec.encodeText(video.userName);
        avatar=video.userAvatar;
    }

    public long getProfileVersion() {
		return profileVersion;
	}

	public void setProfileVersion(long profileVersion) {
		this.profileVersion = profileVersion;
	}

	public String getDisplayName() {
		// A null name gives "" rather than null.
		return displayName!=null?TextCodec.decodeToString(displayName.toCharArray()):"";
	}

	public void setDisplayName(String displayName) {
		// Stored as given. The getter decodes it, so pass the encoded form.
		this.displayName = displayName;
	}
	
	/**
	 * True for "m" in any case, or for an exact match of a resource string.
	 */
	public boolean isMale() {
		return gender != null
				&& (gender.equalsIgnoreCase(GENDER_MALE) || gender
						.equals(GlobalState.getContext().getResources()
								.getString(ResourceIds.ColorRes.dimenLarge)));
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	private JSONObject toFullJson(){
		JSONObject profile = toBasicJson();
	    try {
            profile.put("#cs",recommendNum);
        	profile.put("#fis",friendNum);
            profile.put("#fes",fansNum);
            profile.put("#g",praiseNum);
            profile.put("#f",followNum);
            profile.put("r",relation);
	        profile.put("pa", avatar);
	    } catch (JSONException e) {
	    }
	    return profile;
	}
	
    public JSONObject toBasicJson() {

        JSONObject profile = new JSONObject();
        try {
	        profile.put("pver", profileVersion);
	        profile.put("dn", displayName);
            profile.put("gd", gender);
            profile.put("sg", signature);
	        profile.put("pa", avatar);
        } catch (JSONException e) {
        }
        return profile;
    }
    
    @Override
    public String toString() {
        return toFullJson().toString();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds a single string, which the creator must read back with readString.
        dest.writeString(toFullJson().toString());
	}

	public static final Creator<DmProfile> CREATOR = new DmProfileCreator();
}
