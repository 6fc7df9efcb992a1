/*
 * Holds per-position view state in static maps that are shared across the whole process and keyed
 * by an integer, until clearAll empties all three together.
 */
package com.brivanix.zapya.view;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

/**
 * Suppresses lint's SparseArray suggestion for these Integer-keyed HashMaps.
 */
@SuppressLint("UseSparseArrays")
public class ViewStateCache {

    public static Map<Integer, Integer> sourceIndexes = new HashMap<Integer, Integer>();
    public static Map<Integer, Boolean> expandedStates = new HashMap<Integer, Boolean>();
    public static Map<Integer, Boolean> subscribeStates = new HashMap<Integer, Boolean>();

    public static void clearAll() {
        sourceIndexes.clear();
        expandedStates.clear();
        subscribeStates.clear();
    }
}
