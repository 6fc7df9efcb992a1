/*
 * Stand-in for the WeChat open SDK API handle. Nothing is sent to WeChat; registering the app
 * only succeeds where the WeChat app is installed, as with the SDK.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class IWXAPI {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final Context context;

    IWXAPI(Context context) {
        this.context = context;
    }

    public boolean registerApp(String appId) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
