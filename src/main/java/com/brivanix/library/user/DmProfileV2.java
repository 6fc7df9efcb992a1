package com.brivanix.library.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivanix.library.object.DmProfile;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The profile as the older screens read it: a DmProfile with its avatars by index, the birthday
 * as a date with age and constellation, and the shorter names those screens use.
 */
public class DmProfileV2 extends DmProfile {
    /** getConstellation when no birthday is set. */
    public static final int NO_CONSTELLATION = 12;

    private static final String BIRTHDAY_FORMAT = "yyyy-MM-dd";

    /** The first day of each sign, by month (1-12): before it the previous sign applies. */
    private static final int[] SIGN_START_DAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    public DmProfileV2(String displayName) {
        super(displayName);
    }

    public DmProfileV2(JSONObject json) {
        super(json);
    }

    /**
     * The key or URL of the avatar at index, or null past the end.
     */
    public String getAvatar(int index) {
        List<String> avatars = getAvatars();
        return index >= 0 && index < avatars.size() ? avatars.get(index) : null;
    }

    public String getAvatarUrl(int index) {
        return getAvatar(index);
    }

    public String getAvatarId(int index) {
        return getAvatar(index);
    }

    public String getAvatarName(int index) {
        return getAvatar(index);
    }

    public String getAvatarKey(int index) {
        return getAvatar(index);
    }

    public String getImage(int index) {
        return getAvatar(index);
    }

    public List<String> getAvatarUrls() {
        return getAvatars();
    }

    public List<String> getAvatarIds() {
        return getAvatars();
    }

    public String getSign() {
        return getSignature();
    }

    public String getIntro() {
        return getSignature();
    }

    /**
     * The birthday, or null when none or an unreadable one is set.
     */
    public Calendar getBirthday() {
        String text = getBirthdayText();
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat(BIRTHDAY_FORMAT, Locale.US).parse(text));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    public String getAge() {
        Calendar birthday = getBirthday();
        if (birthday == null) {
            return "";
        }
        return calcAge(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH) + 1,
                birthday.get(Calendar.DAY_OF_MONTH));
    }

    public int getConstellation() {
        Calendar birthday = getBirthday();
        if (birthday == null) {
            return NO_CONSTELLATION;
        }
        return calcConstellation(birthday.get(Calendar.MONTH) + 1, birthday.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Full years from the date (month 1-12) to today, as text.
     */
    public static String calcAge(int year, int month, int day) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return String.valueOf(age < 0 ? 0 : age);
    }

    /**
     * The sign of a day (month 1-12) as an index of constellation_arrays: 0 Aquarius ... 11
     * Capricorn.
     */
    public static int calcConstellation(int month, int day) {
        if (month < 1 || month > 12) {
            return NO_CONSTELLATION;
        }
        // Month m starts in sign m-2 (January: Capricorn) and turns to sign m-1 on its start day.
        int sign = day < SIGN_START_DAY[month - 1] ? month - 2 : month - 1;
        return (sign + 12) % 12;
    }

    /**
     * Reads the JSON text DmProfile.writeToParcel writes, as a DmProfileV2.
     */
    public static final Parcelable.Creator<DmProfileV2> CREATOR = new Parcelable.Creator<DmProfileV2>() {
        @Override
        public DmProfileV2 createFromParcel(Parcel source) {
            try {
                return new DmProfileV2(new JSONObject(source.readString()));
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public DmProfileV2[] newArray(int size) {
            return new DmProfileV2[size];
        }
    };
}
