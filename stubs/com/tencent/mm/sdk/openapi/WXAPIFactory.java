/*
 * Stand-in for the WeChat open SDK factory (com.tencent.mm.sdk.openapi).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI(context);
    }
}
