/*
 * Stand-in for the Umeng online-configuration callback. The stand-in MobclickAgent fetches no
 * configuration, so it has nothing to call on a listener.
 */
package com.umeng.analytics.onlineconfig;

public interface UmengOnlineConfigureListener {
}
