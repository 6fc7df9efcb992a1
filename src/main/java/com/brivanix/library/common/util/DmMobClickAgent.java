/*
 * Sends analytics events through MobclickAgent, with each feature gated by a remote config switch.
 * Every send method first reads its feature's switch parameter. It posts the event unless the
 * value is exactly "close". Events with no extra attribute reuse one static map that holds only
 * the version code. Events with an attribute build a fresh map with the version code and that
 * attribute. The constants give the attribute keys, the sample attribute values, the switch names
 * and the event ids.
 */
package com.brivanix.library.common.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class DmMobClickAgent {

    /**
     * Attribute keys used in event maps. The "type" key is shared by the group-start and
     * plugin-game-start events.
     */
    public static final String TITLE_GROUP_START_TYPE = "type";
    public static final String TITLE_EVENT_VERSION_CODE = "vercode";
    public static final String TITLE_PLUGIN_GAME_PACKAGE = "package";
    public static final String TITLE_DOODLE_START_TYPE = "enter";
    public static final String TITLE_DOODLE_SHARE_TYPE = "sns";
    public static final String TITLE_DOODLE_SELECT_BG_TYPE = "bg";

    /**
     * Switch values. Only the close value is tested, and each method spells it as the literal
     * "close". The test uses equals, so it is case sensitive, and "CLOSE" would not suppress an
     * event.
     */
    public static final String SWITCH_STATUS_OPEN = "open";
    public static final String SWITCH_STATUS_CLOSE = "close";

    /**
     * Values that callers can pass as the type of a group-start event. The send methods do not
     * check that an argument is one of these.
     */
    public static final String GROUP_START_TYPE_WLAN = "wlan";
    public static final String GROUP_START_TYPE_HOTSPOT = "hotspot";

    /**
     * Values for the "enter" attribute of sendDoodleStartEvent.
     */
    public static final String DOODLE_START_TYPE_HEAD = "head";
    public static final String DOODLE_START_TYPE_TRANSFER_NET = "trans_net";
    public static final String DOODLE_START_TYPE_TRANSFER_NO_NET = "trans_no_net";
    public static final String DOODLE_START_TYPE_LAUNCH_NET = "launch_net";
    public static final String DOODLE_START_TYPE_LAUNCH_NO_NET = "launch_no_net";

    /**
     * Values for the "sns" attribute of sendDoodleShareEvent.
     */
    public static final String DOODLE_SHARE_TYPE_QQ = "qq";
    public static final String DOODLE_SHARE_TYPE_SINA = "sina";
    public static final String DOODLE_SHARE_TYPE_NO = "no";

    /**
     * Values for the "bg" attribute of sendDoodleSelectBgEvent. As with the other value sets, any
     * string is accepted.
     */
    public static final String DOODLE_SELECT_BG_TYPE_WHITE = "white";
    public static final String DOODLE_SELECT_BG_TYPE_PHOTO = "photo";
    public static final String DOODLE_SELECT_BG_TYPE_CAMERA = "camera";
    public static final String DOODLE_SELECT_BG_TYPE_KATONG = "katong";
    public static final String DOODLE_SELECT_BG_TYPE_YAZAI = "yazai";
    public static final String DOODLE_SELECT_BG_TYPE_HENGGE = "hengge";
    public static final String DOODLE_SELECT_BG_TYPE_JIUZHI = "jiuzhi";
    public static final String DOODLE_SELECT_BG_TYPE_ZUOWEN = "zuowen";
    public static final String DOODLE_SELECT_BG_TYPE_KECHENG = "kecheng";
    public static final String DOODLE_SELECT_BG_TYPE_XIUXIAN = "xiuxian";
    public static final String DOODLE_SELECT_BG_TYPE_TIANZI = "tianzi";
    public static final String DOODLE_SELECT_BG_TYPE_FENDIAN = "fendian";
    public static final String DOODLE_SELECT_BG_TYPE_BIANXING = "bianxing";

    /**
     * Five switch names, read through getConfigParams, and the event ids passed to onEvent. The
     * hot switch gates two events, the plugin switch two, the invite switch three and the doodle
     * switch eight.
     */
    public static final String SWITCH_GROUP_EVENT = "grp_switch";
    public static final String EVENT_GROUP_START = "grp_start";
    public static final String SWITCH_HOT_EVENT = "ht_switch";
    public static final String EVENT_HOT_START = "ht_start";
    public static final String EVENT_HOT_DOWNLOAD = "ht_dload";
    public static final String SWITCH_PLUGIN_GAME_EVENT = "pi_switch";
    public static final String EVENT_PLUGIN_GAME_INSTALL = "pi_install";
    public static final String EVENT_PLUGIN_GAME_START = "pi_start";
    public static final String SWITCH_INVITE_EVENT = "iv_switch";
    public static final String EVENT_INVITE_START = "iv_start";
    public static final String EVENT_INVITE_SMS = "iv_sms";
    public static final String EVENT_INVITE_SEND = "iv_send";
    public static final String SWITCH_DOODLE_EVENT = "dl_switch";
    public static final String EVENT_DOODLE_START = "dl_start";
    public static final String EVENT_DOODLE_SEND = "dl_send";
    public static final String EVENT_DOODLE_SHARE = "dl_share";
    public static final String EVENT_DOODLE_SAVE = "dl_save";
    public static final String EVENT_DOODLE_SELECT_BACKGROUND = "dl_slt_bg";
    public static final String EVENT_DOODLE_CLICK_BACKGROUND = "dl_clk_bg";
    public static final String EVENT_DOODLE_CLICK_SEND = "dl_clk_send";
    public static final String EVENT_DOODLE_CLICK_SHARE = "dl_clk_share";

    private static final String TAG = DmMobClickAgent.class.getSimpleName();
    /**
     * Raw map shared by every event without an extra attribute. This class fills it only in the
     * static initializer and never changes it afterwards.
     */
    private static Map verCodeMap = new HashMap();

    static {
        // Runs once, at class load, so these events report the version code read at that moment.
        // Attributed events read it again on each call.
        verCodeMap.put(TITLE_EVENT_VERSION_CODE, AppVersion.getVersionCode());
    }

    // Each event is only sent while its remote switch is not "close"
    public static void sendGroupStartEvent(Context context, String type) {
        // If the parameter is unset and getConfigParams yields null, "close".equals(null) is false
        // and the event is sent. So an unset switch leaves events on.
        String status = MobclickAgent.getConfigParams(context, SWITCH_GROUP_EVENT);
        if (!"close".equals(status)) {
            // A fresh map per call keeps the type attribute out of the shared verCodeMap.
            Map map = new HashMap();
            map.put(TITLE_EVENT_VERSION_CODE, AppVersion.getVersionCode());
            map.put(TITLE_GROUP_START_TYPE, type);
            MobclickAgent.onEvent(context, EVENT_GROUP_START, map);
        }
    }

    public static void sendHotStartEvent(Context context) {
        String status = MobclickAgent.getConfigParams(context, SWITCH_HOT_EVENT);
        if (!"close".equals(status)) {
            // Sends only the version code, through the shared map.
            MobclickAgent.onEvent(context, EVENT_HOT_START, verCodeMap);
        }
    }

    public static void sendHotDownloadEvent(Context context) {
        // Uses the same hot switch as sendHotStartEvent, so closing it stops both events.
        String status = MobclickAgent.getConfigParams(context, SWITCH_HOT_EVENT);
        if (!"close".equals(status)) {
            MobclickAgent.onEvent(context, EVENT_HOT_DOWNLOAD, verCodeMap);
        }
    }

    /**
     * The map carries the version code and the package name under "package".
     */
    public static void sendPluginGameInstall(Context context, String packageName) {
        String status = MobclickAgent.getConfigParams(context, SWITCH_PLUGIN_GAME_EVENT);
        if (!"close".equals(status)) {
            Map map = new HashMap();
            map.put(TITLE_EVENT_VERSION_CODE, AppVersion.getVersionCode());
            map.put(TITLE_PLUGIN_GAME_PACKAGE, packageName);
            MobclickAgent.onEvent(context, EVENT_PLUGIN_GAME_INSTALL, map);
        }
    }

    /**
     * The map carries three attributes: version code, package and type. The type is stored under
     * the same "type" key as the group-start event.
     */
    public static void sendPluginGameStart(Context context, String packageName, String type) {
        String status = MobclickAgent.getConfigParams(context, SWITCH_PLUGIN_GAME_EVENT);
        if (!"close".equals(status)) {
            Map map = new HashMap();
            map.put(TITLE_EVENT_VERSION_CODE, AppVersion.getVersionCode());
            map.put(TITLE_PLUGIN_GAME_PACKAGE, packageName);
            map.put(TITLE_GROUP_START_TYPE, type);
            MobclickAgent.onEvent(context, EVENT_PLUGIN_GAME_START, map);
        }
    }

    public static void sendInviteStartEvent(Context context) {
        // The invite switch also gates the SMS and send events below.
        String status = MobclickAgent.getConfigParams(context, SWITCH_INVITE_EVENT);
        if (!"close".equals(status)) {
            MobclickAgent.onEvent(context, EVENT_INVITE_START, verCodeMap);
        }
    }

    public static void sendInviteSmsEvent(Context context) {
        String status = MobclickAgent.getConfigParams(context, SWITCH_INVITE_EVENT);
        if (!"close".equals(status)) {
            MobclickAgent.onEvent(context, EVENT_INVITE_SMS, verCodeMap);
        }
    }

    public static void sendInviteSendEvent(Context context) {
        String status = MobclickAgent.getConfigParams(context, SWITCH_INVITE_EVENT);
        if (!"close".equals(status)) {
            MobclickAgent.onEvent(context, EVENT_INVITE_SEND, verCodeMap);
        }
    }

    /**
     * The type is stored under "enter". Callers can pass one of the DOODLE_START_TYPE values.
     */
    public static void sendDoodleStartEvent(Context context, String type) {
        String status = MobclickAgent.getConfigParams(context, SWITCH_DOODLE_EVENT);
        if (!"close".equals(status)) {
            Map map = new HashMap();
            map.put(TITLE_EVENT_VERSION_CODE, AppVersion.getVersionCode());
            map.put(TITLE_DOODLE_START_TYPE, type);
            MobclickAgent.onEvent(context, EVENT_DOODLE_START, map);
        }
    }

    public static void sendDoodleSendEvent(Context context) {
        String status = MobclickAgent.getConfigParams(context, SWITCH_DOODLE_EVENT);
        if (!"close".equals(status)) {
            MobclickAgent.onEvent(context, EVENT_DOODLE_SEND, verCodeMap);
        }
    }

    /**
     * The share target is stored under "sns", for example DOODLE_SHARE_TYPE_QQ, which gives the
     * value "qq".
     */
    public static void sendDoodleShareEvent(Context context, String type) {
        String status = MobclickAgent.getConfigParams(context, SWITCH_DOODLE_EVENT);
        if (!"close".equals(status)) {
            Map map = new HashMap();
            map.put(TITLE_EVENT_VERSION_CODE, AppVersion.getVersionCode());
            map.put(TITLE_DOODLE_SHARE_TYPE, type);
            MobclickAgent.onEvent(context, EVENT_DOODLE_SHARE, map);
        }
    }

    public static void sendDoodleSaveEvent(Context context) {
        String status = MobclickAgent.getConfigParams(context, SWITCH_DOODLE_EVENT);
        if (!"close".equals(status)) {
            MobclickAgent.onEvent(context, EVENT_DOODLE_SAVE, verCodeMap);
        }
    }

    /**
     * The chosen background is stored under "bg" alongside the version code in a new map.
     */
    public static void sendDoodleSelectBgEvent(Context context, String bg) {
        String status = MobclickAgent.getConfigParams(context, SWITCH_DOODLE_EVENT);
        if (!"close".equals(status)) {
            Map map = new HashMap();
            map.put(TITLE_EVENT_VERSION_CODE, AppVersion.getVersionCode());
            map.put(TITLE_DOODLE_SELECT_BG_TYPE, bg);
            MobclickAgent.onEvent(context, EVENT_DOODLE_SELECT_BACKGROUND, map);
        }
    }

    /**
     * The click events in this and the next two methods carry only the version code and share the
     * doodle switch.
     */
    public static void sendDoodleClickBGEvent(Context context) {
        String status = MobclickAgent.getConfigParams(context, SWITCH_DOODLE_EVENT);
        if (!"close".equals(status)) {
            MobclickAgent.onEvent(context, EVENT_DOODLE_CLICK_BACKGROUND, verCodeMap);
        }
    }

    public static void sendDoodleClickSendEvent(Context context) {
        String status = MobclickAgent.getConfigParams(context, SWITCH_DOODLE_EVENT);
        if (!"close".equals(status)) {
            MobclickAgent.onEvent(context, EVENT_DOODLE_CLICK_SEND, verCodeMap);
        }
    }

    /**
     * Same gating and payload as the two click events above, under the share-click event id.
     */
    public static void sendDoodleClickShareEvent(Context context) {
        String status = MobclickAgent.getConfigParams(context, SWITCH_DOODLE_EVENT);
        if (!"close".equals(status)) {
            MobclickAgent.onEvent(context, EVENT_DOODLE_CLICK_SHARE, verCodeMap);
        }
    }
}
