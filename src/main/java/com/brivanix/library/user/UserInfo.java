/*
 * Describes a nearby user for display: identity, location, and network fields packed into a
 * dash-separated attributes string. fromString builds one from JSON text, marks it kind 8 and
 * unpacks attributes through parseAttributes into share, network, bssid, wns and visible. equals
 * matches on userId when both sides have one, else on bssidShort, with a guard between WLAN kinds
 * 1 to 6 and other kinds. Only part of the fields cross a Parcel.
 */
package com.brivanix.library.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.common.net.WifiUtil;
import com.brivanix.library.common.util.DmJsonObject;

public class UserInfo implements Parcelable {

    private static String TAG = UserInfo.class.getSimpleName();

    public String ssid;

    public String userId;
    public String nickName;
    public String bssid;
    public String bssidShort;
    public String network;

    /**
     * Kinds 1 to 6 count as WLAN in equals; fromString sets 8.
     */
    public int kind;
    public int share;
    public int level;
    public boolean visible;

    /**
     * Packed as share-network-bssid-wns-visible; joinWithDash builds this form and parseAttributes
     * reads it.
     */
    public String attributes;

    public List tags = new ArrayList();

    /**
     * Must hold a DmWlanUser when kind is 1 to 6, since equals casts it then.
     */
    public Parcelable wlanUser;
    public Parcelable sideUser;
    public Parcelable reserved;

    public int distanceMeters;

    public long timestamp;
    public long receiveTime;
    public long serverTime;
    /**
     * Parsed from the fourth attribute, fed with the local value to WifiUtil.distanceBetween, and
     * printed in hex by toString.
     */
    public long wns;

    public double distance;
    public String gender;
    public int age;
    public double latitude;
    public double longitude;
    public String region;

    public String district;
    public String street;
    public String streetNumber;
    public String city;

    public String address;

    /**
     * A verified (dana) user, shown with the privilege icon.
     */
    public boolean danaVip;
    public int userType;
    /**
     * The users reached through this one, shown beside it; null when there are none.
     */
    public List<UserInfo> subUsers;

    /**
     * Any exception while reading the keys is logged and gives null, never a partly filled object.
     */
    public static UserInfo fromJsonObject(DmJsonObject userObject) {
        try {

            UserInfo userInfo = new UserInfo();

            userInfo.nickName = userObject.getString("n");
            userInfo.street = userObject.getString("street");
            userInfo.streetNumber = userObject.getString("street_number");
            userInfo.city = userObject.getString("city");
            userInfo.district = userObject.getString("district");

            userInfo.userId = userObject.getString("u");
            userInfo.gender = userObject.getString("gender");
            userInfo.age = userObject.getInt("age");
            userInfo.latitude = userObject.getDouble("lat");
            userInfo.longitude = userObject.getDouble("lnt");
            userInfo.region = userObject.getString("region");
            StringBuffer buffer = new StringBuffer();
            userInfo.address = userObject.getString("address");
            // An empty address is rebuilt by plain concatenation with no separators, e.g. region
            // "R", district "D", street "S" and number "7" give "RDS7".
            if (TextUtils.isEmpty(userInfo.address)) {
                userInfo.address = buffer.append(userInfo.region).append(userInfo.district)
                        .append(userInfo.street).append(userInfo.streetNumber).toString();
            }

            userInfo.timestamp = userObject.getLong("ts");

            userInfo.attributes = userObject.getString("x");

            return userInfo;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    public static UserInfo fromString(String string) {
        try {
            DmJsonObject object = new DmJsonObject(string);
            UserInfo userInfo = UserInfo.fromJsonObject(object);
            if (userInfo != null) {
                userInfo.receiveTime = System.currentTimeMillis();
                userInfo.serverTime = object.optLong("srvTime");
                userInfo.distance = object.optDouble("distance");
                // Kind 8 lies outside the WLAN range 1 to 6, so equals never casts wlanUser for
                // these users.
                userInfo.kind = 8;
                userInfo.parseAttributes();
            }
            return userInfo;

        } catch (JSONException e) {
            return null;
        }
    }

    private static boolean isWlanType(UserInfo info) {
        // WLAN kinds are 1 to 6 inclusive; 0 and 8 are not.
        return info.kind > 0 && info.kind <= 6;
    }

    @Override
    public int hashCode() {
        // equals may match on userId alone or on bssidShort alone, so no field can feed the hash.
        return 31;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;

        if (getClass() != object.getClass())
            return false;
        UserInfo info = (UserInfo) object;
        // A non-empty userId decides alone when the other side also has one; if only one side has
        // an id, matching falls through to the network checks.
        if (!TextUtils.isEmpty(this.userId)) {
            if (this.userId.equals(info.userId)) {
                return true;
            } else if (!TextUtils.isEmpty(info.userId)) {
                return false;
            }
        }

        // When just one side is a WLAN kind, its DmWlanUser must have from 1 for the pair to
        // match, e.g. kind 3 with from 0 against kind 8 gives false; two WLAN kinds go straight
        // on.
        if (isWlanType(this)) {
            if (!isWlanType(info) && ((DmWlanUser) this.wlanUser).from != 1) {
                return false;
            }
        } else if (isWlanType(info) && ((DmWlanUser) info.wlanUser).from != 1) {
            return false;
        }

        // The final test is bssidShort ignoring case; a null bssidShort on this side never
        // matches.
        return this.bssidShort != null && this.bssidShort.equalsIgnoreCase(info.bssidShort);
    }

    @Override
    public String toString() {
        return "UserInfo [userId=" + userId + ",nickName=" + nickName + ",bssidShort="
                + bssidShort + ",ssid=" + ssid + ",share=" + share + ",type=" + kind + ",wns="
                + Long.toHexString(wns) + "]\n";
    }

    public static final Parcelable.Creator CREATOR = new UserInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, final int flags) {

        // UserInfoCreator must read in exactly this order; visible goes as the text true or false,
        // and location, times, wns, level, distanceMeters, reserved and subUsers are not written.
        dest.writeString(this.userId);

        dest.writeString(this.nickName);
        dest.writeString(this.bssid);
        dest.writeString(this.bssidShort);
        dest.writeString(this.network);
        dest.writeInt(this.kind);
        dest.writeInt(this.share);

        dest.writeString(String.valueOf(this.visible));
        dest.writeString(this.attributes);
        dest.writeParcelable(this.wlanUser, flags);
        dest.writeParcelable(this.sideUser, flags);

        dest.writeList(this.tags);
        dest.writeString(this.ssid);
    }

    /**
     * Joins with dashes for parseAttributes, turning dashes inside every argument but the first
     * into spaces so each stays one field, e.g. ("2", "lan", "ab-12") gives "2-lan-ab 12". At
     * least one argument is needed, as args[0] is always read.
     */
    public static String joinWithDash(String... args) {
        StringBuffer buffer = new StringBuffer(args[0]);
        for (int i = 1; i < args.length; i++) {
            buffer.append("-").append(args[i].replace("-", " "));
        }
        return buffer.toString();
    }

    public final void parseAttributes() {
        String[] strings = null;
        if (!TextUtils.isEmpty(this.attributes)) {
            // split drops trailing empty parts, so "2-lan-" yields two fields and bssid keeps its
            // earlier value.
            strings = this.attributes.split("-");

        }
        long now = AppContextHolder.getLocalWns();
        if (strings == null) {
            return;
        }

        // Fields come in order, e.g. "2-lan-ab12-31-true" gives share 2, network lan, bssid and
        // bssidShort ab12, wns 31 and visible true.
        if (strings.length > 0) {
            try {
                // A non-numeric share is ignored and the previous value kept; a bad wns below is
                // handled the same way.
                this.share = Integer.valueOf(strings[0]);
            } catch (Exception e) {

            }
        }
        if (strings.length > 1) {
            this.network = strings[1];
        }
        if (strings.length > 2) {
            this.bssid = strings[2];
            this.bssidShort = strings[2];
        }
        if (strings.length > 3) {
            try {
                this.wns = Long.valueOf(strings[3]);
                // Distance is computed only when both values are nonzero; a local value of 0
                // forces 0, while a parsed wns of 0 with a nonzero local value keeps the earlier
                // distanceMeters.
                if (this.wns != 0 && now != 0) {
                    this.distanceMeters = WifiUtil.distanceBetween(Long.valueOf(now), Long.valueOf(this.wns));
                } else if (now == 0) {
                    this.distanceMeters = 0;
                }
            } catch (Exception e) {

            }
        }
        if (strings.length > 4) {
            // Only the text true, in any case, parses to true; anything else gives false.
            this.visible = Boolean.valueOf(strings[4]);
        }

    }

    public final boolean hasDistance() {
        // distanceMeters starts at 0, so this is true unless a negative value was stored.
        return this.distanceMeters >= 0;
    }

}
