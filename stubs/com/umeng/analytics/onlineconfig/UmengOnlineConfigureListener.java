/*
 * Stand-in for the Umeng online-configuration callback. The stand-in MobclickAgent fetches no
 * configuration, so this is never called.
 */
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {

    void onDataReceived(JSONObject data);
}
