package com.brivanix.zapya.view;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ViewStateCache {

    /**
     * Static, so these maps outlive any single view; clearAll resets all three together.
     */
    public static Map<Integer, Integer> praiseCounts = new HashMap<Integer, Integer>();
    public static Map<Integer, Boolean> praiseStates = new HashMap<Integer, Boolean>();
    public static Map<Integer, Boolean> subscribeStates = new HashMap<Integer, Boolean>();

    public static void clearAll() {
        praiseCounts.clear();
        praiseStates.clear();
        subscribeStates.clear();
    }
}
