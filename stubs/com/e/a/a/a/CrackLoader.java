/*
 * Stand-in for the loader of the proprietary video-URL resolver module (com.e.a.a.a). The
 * stand-in resolver (CrackManager) is plain code, so there is no module to load.
 */
package com.e.a.a.a;

import android.content.Context;

public class CrackLoader {

    private static CrackLoader instance;

    public static synchronized CrackLoader getInstance(Context context) {
        if (instance == null) {
            instance = new CrackLoader();
        }
        return instance;
    }

    public void initCrackUtil(String packageName) {
    }
}
