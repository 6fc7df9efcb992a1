/*
 * Holds a user profile and converts it between a server JSONObject, JSON text and an Android
 * Parcel. The JSON constructor reads the short keys; toBasicJson writes five core fields,
 * toFullJson adds counts, relation and the details from putDetails, and toString, toJson and
 * writeToParcel all use that full form. A parcel carries that JSON text, which DmProfileCreator
 * parses back with the JSON constructor. displayName is kept in TextCodec-encoded form and decoded
 * only in getDisplayName and the name getters that call it.
 */
package com.brivanix.library.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.zapya.res.ResourceIds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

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
    private String birthday;
    private String province;
    private String city;
    private String profession;
    private String hobby;
    private String verifyInfo;
    private int danaLevel;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String emailAddress;
    /**
     * Final, so setAvatars refills it in place; getAvatars hands out a copy rather than this list.
     */
    private final List<String> avatars = new ArrayList<String>();
    /**
     * Null when the input had no "its" array, which putDetails uses to leave the key out rather
     * than write an empty array.
     */
    private Long[] interests;

    public String getId() {
        return id;
    }

    public DmProfile() {
	}
	
	public DmProfile(String displayName) {
		this.displayName = displayName;
	}
	
	/**
	 * A null argument leaves every field at its default.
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
            id= profile.optString("_id");
            networkId=profile.optString("nid");
            // The null fallback keeps absent details null rather than "", so putDetails leaves
            // them out again when the profile is written back.
            birthday = profile.optString("bd", null);
            province = profile.optString("pr", null);
            city = profile.optString("ci", null);
            profession = profile.optString("pf", null);
            hobby = profile.optString("hb", null);
            verifyInfo = profile.optString("vi", null);
            danaLevel = profile.optInt("dl");
            firstName = profile.optString("fn", null);
            lastName = profile.optString("ln", null);
            phoneNumber = profile.optString("pn", null);
            emailAddress = profile.optString("em", null);
            JSONArray array = profile.optJSONArray("avs");
            // A missing "avs" leaves the list empty because the null check stops the loop before
            // the first pass.
            for (int i = 0; array != null && i < array.length(); i++) {
                avatars.add(array.optString(i));
            }
            array = profile.optJSONArray("its");
            if (array != null) {
                interests = new Long[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    // optLong gives 0 for an entry that is not a number.
                    interests[i] = array.optLong(i);
                }
            }
		}
	}

    public DmProfile(UserInfo userInfo) {
        // UserInfo holds the decoded name, so it is re-encoded here to keep displayName in the
        // encoded form getDisplayName expects; the FeedEntry and Video constructors do the same.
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
		// Decodes on every call and returns "" when no name is set.
		return displayName!=null?TextCodec.decodeToString(displayName.toCharArray()):"";
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	/**
	 * True for "m" in either case, or for a gender that exactly equals a string loaded from the
	 * app resources; needs GlobalState to supply a context.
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
		// Builds on the basic object, so the five core keys always come first and this method only
		// adds to them.
		JSONObject profile = toBasicJson();
	    try {
            profile.put("#cs",recommendNum);
        	profile.put("#fis",friendNum);
            profile.put("#fes",fansNum);
            profile.put("#g",praiseNum);
            profile.put("#f",followNum);
            profile.put("r",relation);
	        profile.put("pa", avatar);
	        putDetails(profile);
	    } catch (JSONException e) {
	    }
	    return profile;
	}

	/**
	 * The detailed fields; null ones are left out.
	 */
	protected void putDetails(JSONObject profile) throws JSONException {
	    // org.json removes a key put with a null value, which is how null details drop out.
	    profile.put("bd", birthday);
	    profile.put("pr", province);
	    profile.put("ci", city);
	    profile.put("pf", profession);
	    profile.put("hb", hobby);
	    profile.put("vi", verifyInfo);
	    // An int, so "dl" is always written even when it is 0.
	    profile.put("dl", danaLevel);
	    profile.put("fn", firstName);
	    profile.put("ln", lastName);
	    profile.put("pn", phoneNumber);
	    profile.put("em", emailAddress);
	    // An empty list writes no "avs", and reading that back gives an empty list again.
	    if (!avatars.isEmpty()) {
	        profile.put("avs", new JSONArray(avatars));
	    }
	    if (interests != null) {
	        JSONArray array = new JSONArray();
	        for (Long id : interests) {
	            array.put(id);
	        }
	        profile.put("its", array);
	    }
	}
	
    /**
     * The subset of profile fields, without counts or details; gender, signature or avatar set to
     * null are left out.
     */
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
        // The whole profile travels as one JSON string; flags are not used.
        dest.writeString(toFullJson().toString());
	}

	public String getName() {
		return getDisplayName();
	}

	public String getNickName() {
		return getDisplayName();
	}

	public String getNickname() {
		return getDisplayName();
	}

	/**
	 * Takes the encoded form, as setDisplayName does.
	 */
	public void setNickname(String nickname) {
		setDisplayName(nickname);
	}

	public void setNickName(String nickname) {
		setDisplayName(nickname);
	}

	public String getGender() {
		return gender;
	}

	public String getAvatarUrl() {
		return avatar;
	}

	/**
	 * The avatar keys or URLs, the main avatar ("pa") first.
	 */
	public List<String> getAvatars() {
		// Returns a copy with the main avatar moved or added to the front: avatars [b, a] with
		// avatar a gives [a, b], and avatar c not in the list gives [c, b, a]. A null or empty
		// main avatar leaves the copy as it is.
		List<String> list = new ArrayList<String>(avatars);
		if (avatar != null && avatar.length() > 0 && (list.isEmpty() || !avatar.equals(list.get(0)))) {
			list.remove(avatar);
			list.add(0, avatar);
		}
		return list;
	}

	public int getAvatarCount() {
		// Counts the main avatar too, even when it is not in the stored list.
		return getAvatars().size();
	}

	public void setAvatars(List<String> list) {
		avatars.clear();
		avatars.addAll(list);
		// The first entry becomes the main avatar, and an empty list sets it to null.
		avatar = list.isEmpty() ? null : list.get(0);
	}

	public int getFansCount() {
		return fansNum;
	}

	public int getFriendsCount() {
		return friendNum;
	}

	public int getFollowCount() {
		// followNum is a long, so values beyond int range are truncated by the cast.
		return (int) followNum;
	}

	public int getFollowingCount() {
		return (int) followNum;
	}

	public long getFeedCount() {
		return recommendNum;
	}

	public long getHeartCount() {
		return praiseNum;
	}

	/**
	 * The videos the user recommended (shared), as getFeedCount.
	 */
	public long getShareCount() {
		return recommendNum;
	}

	public String getIconUrl() {
		return avatar;
	}

	public Long[] getInterests() {
		// Returns the stored array itself, so changes a caller makes to it change this profile.
		return interests;
	}

	public void setInterests(Long[] interests) {
		this.interests = interests;
	}

	/**
	 * "yyyy-MM-dd".
	 */
	public String getBirthdayText() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getVerifyInfo() {
		return verifyInfo;
	}

	/**
	 * A "dana" is a featured user: level 1, or 2 for a VIP one.
	 */
	public boolean isDana() {
		// Any level of 1 or more counts, so every VIP is also a dana.
		return danaLevel > 0;
	}

	public boolean isDanaVip() {
		return danaLevel >= 2;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public JSONObject toJson() {
		return toFullJson();
	}

	/**
	 * Loading the class sets up CREATOR for parcels that carry a profile; calling this forces that
	 * before a parcelled profile is read.
	 */
	public static void ensureLoaded() {
		CREATOR.getClass();
	}

	/**
	 * Parcels read through this creator yield null when their JSON text does not parse.
	 */
	public static final Creator<DmProfile> CREATOR = new DmProfileCreator();
}
