package com.brivanix.zapya.player;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Offer utility functions for saving and loading preferences
 */
public class PreferencesUtils {
    public final static String TAG = "VLC/Util/Preferences";

    /**
     * Load the equalizer values persisted.
     * @param preferences preferences to load from
     * @param equalizer key of the equalizer values
     * @return values
     */
    public static float[] loadEqualizer(SharedPreferences preferences, String equalizer) {
        // A null default marks an equalizer that was never saved, and the method then returns null
        // rather than an empty array.
        String equalized = preferences.getString(equalizer, null);
        float[] values = null;
        if(equalized != null) {
            // If it is null, the equalizer has never been initialized
            try {
                // Get the EQ
                final JSONArray jsEq = new JSONArray(equalized);
                // The length follows the stored JSON, so no band count is enforced.
                values = new float[jsEq.length()];
                for(int i=0; i<values.length; i++)
                    values[i] = (float) jsEq.getDouble(i);
            } catch (JSONException e) {
                // Bad JSON returns null. A non-numeric element returns the array with that slot
                // and the rest left at 0.
                e.printStackTrace();
            }
        }
        return values;
    }

    /**
     * Save the equalizer values to preferences
     * @param editor editor to write to
     * @param equalizer key of the equalizer values
     * @param values
     */
    public static void saveEqualizer(SharedPreferences.Editor editor,String equalizer , float[] values) {
        try {
            // Transform to a JSON array
            JSONArray jsArray = new JSONArray();
            // values must not be null. A NaN or infinite value makes put throw, and then nothing
            // is stored.
            for (float value : values)
                jsArray.put(value);
            // Save as preference
            editor.putString(equalizer, jsArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
