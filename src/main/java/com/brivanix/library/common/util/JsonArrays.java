/*
 * Copies elements between an org.json JSONArray and a Java array. A null or empty input on either
 * side counts as no data and returns null.
 */
package com.brivanix.library.common.util;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrays {

    /**
     * convert json array to Object[].
     */
    public static <T> T[] jsonArrayToArray(JSONArray jsonarray, T[] array) {
        if (jsonarray == null || jsonarray.length() == 0) {
            array = null;
        } else {
            // The loop is bounded by the caller's array, not by the JSON length. An index the JSON
            // lacks throws JSONException, which is skipped, so that slot keeps its old value. The
            // cast is unchecked, so a wrong element type surfaces only where the element is later
            // used.
            for (int i = 0; i < array.length; i++) {
                try {
                    array[i] = (T)jsonarray.get(i); // unchecked cast
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
        return array;
    }

    /**
     * convert Object[] to org.json.JSONArray.
     */
    public static JSONArray arrayToJsonArray(Object[] array) {
        JSONArray jsonarray = null;
        if (array != null && array.length > 0) {
            jsonarray = new JSONArray();
            for (int i = 0; i < array.length; i++) {
                jsonarray.put(array[i]);
            }
        }
        return jsonarray;
    }

}
