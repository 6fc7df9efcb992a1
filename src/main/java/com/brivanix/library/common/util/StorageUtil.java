package com.brivanix.library.common.util;

import android.content.Context;

import java.io.File;

public class StorageUtil {

    /**
     * The app's own databases folder, where databases shipped in the assets are copied to.
     */
    public static String getDataDir(Context context) {
        return context.getApplicationInfo().dataDir + File.separator + "databases";
    }
}
