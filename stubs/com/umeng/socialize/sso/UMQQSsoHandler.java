/*
 * Stand-in for the Umeng social SDK's QQ SSO handler (see UMSsoHandler). The app id and key it
 * is given are not used: the stand-in contacts no QQ service.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }

    public void addToSocialSDK() {
    }
}
