/*
 * Stand-in for the Umeng social SDK single-sign-on handler base. The stand-in signs in without
 * starting the platform's app, so no activity result ever belongs to a handler.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
