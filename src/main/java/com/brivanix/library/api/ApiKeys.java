/*
 * Gathers the constants the API layer shares: HTTP header names, paging parameter names and two
 * CDN type tokens in nested classes, followed by a long run of short key strings and int codes at
 * the top level. Every member is a compile-time constant, so javac copies its value into each
 * class that uses it. After changing a value, recompile every user, or the old value stays in
 * effect there. CookieHelper reads SET_CK and then SET_COOKIE from here to find a session token.
 */
package com.brivanix.library.api;

/**
 * Only static constants live here, so no instance of ApiKeys or of its nested classes is needed.
 * Members are reached as ApiKeys.HeaderNames.SET_CK and the like.
 */
public class ApiKeys {

    /**
     * HeaderNames is an inner class, not a static nested one. Before Java 16 an inner class may
     * declare static members only when they are constant variables like these, so adding a static
     * method or a static field with a non-constant initializer would fail to compile there.
     */
    public class HeaderNames {
        public static final String AUTHORIZATION = "Authorization";
        public static final String SET_COOKIE = "Set-Cookie";
        public static final String COOKIE = "Cookie";
        public static final String LOCATION = "Location";
        /**
         * The value is spelled "Content-type". HTTP treats header names without regard to case,
         * but a String.equals check or a lookup in a plain Java map will not match "Content-Type".
         */
        public static final String CONTENT_TYPE = "Content-type";
        public static final String USER_TAG = "X-UserTag";
        public static final String DEV_ID = "X-DevId";
        public static final String CK = "X-CK";
        public static final String WAP_PROXY_COOKIE = "X-Wap-Proxy-Cookie";
        /**
         * Unlike its neighbours, this value is lowercase and has no X- prefix.
         */
        public static final String NONE = "none";
        /**
         * CookieHelper checks this name before SET_COOKIE, so when a response carries both
         * headers, the X-SetCK value is the one stored as the token.
         */
        public static final String SET_CK = "X-SetCK";
        public static final String VRC = "X-VRC";
        public static final String CH = "X-CH";

        public static final String NETWORK = "X-Network";
    }

    /**
     * LIMIT and OFFSET are plain parameter names. PVER_DASH is PVER with a trailing hyphen, so
     * renaming PVER means editing both values to keep them in step.
     */
    public class PagingParams {
        public static final String LIMIT = "limit";
        public static final String OFFSET = "offset";
        public static final String PVER = "pver";
        public static final String PVER_DASH = "pver-";
    }

    /**
     * DFT and CDN are lowercase tokens. A String.equals comparison against either is
     * case-sensitive, so "CDN" would not match.
     */
    public class CdnTypes {
        public static final String DFT = "dft";
        public static final String CDN = "cdn";
    }

    public static final String KEY_V_AT = "v@";

    public static final String KEY_ZP = "zp";

    /**
     * A leading '#' begins a URL fragment, so this key and the other KEY_HASH_ keys must be
     * percent-encoded if they are ever placed in a query string. The '@' and '?' in other keys are
     * legal inside a query.
     */
    public static final String KEY_HASH_S = "#s";

    public static final String KEY_D = "d";

    public static final String KEY_GD = "gd";

    public static final String KEY_FN = "fn";

    public static final String KEY_LN = "ln";

    public static final String KEY_DN = "dn";

    public static final String KEY_PH = "ph";

    public static final String KEY_EM = "em";

    public static final String KEY_SG = "sg";

    public static final String KEY_AS = "as";

    public static final String KEY_PA = "pa";

    public static final String KEY_HASH_FIS = "#fis";

    public static final String KEY_HASH_FES = "#fes";

    public static final String KEY_FRS = "frs";

    public static final String KEY_PV = "pv";

    public static final String KEY_CT = "ct";

    public static final String KEY_BD = "bd";

    public static final String KEY_PF = "pf";

    public static final String KEY_HB = "hb";

    public static final String KEY_TT = "tt";

    public static final String KEY_ON = "on";

    public static final String KEY_HASH_G = "#g";

    public static final String KEY_PERM = "perm";

    public static final String KEY_HASH_CS = "#cs";

    /**
     * The path begins with a slash, so concatenating it onto a base that already ends in '/' would
     * give a doubled slash.
     */
    public static final String NOW_PATH = "/v7/now";

    public static final String KEY_T = "t";

    public static final String KEY_I = "i";

    public static final String KEY_N = "n";

    public static final String KEY_A = "a";

    /**
     * CODE_1 and CODE_2 are 0 and 1. Later CODE_ groups reuse the same small numbers, so a bare
     * int can equal constants from several groups, and each constant's value must be changed on
     * its own.
     */
    public static final int CODE_1 = 0;

    public static final int CODE_2 = 1;

    /**
     * In an application/x-www-form-urlencoded query a literal '+' decodes as a space, so this key
     * needs to be sent as %2B in that form.
     */
    public static final String KEY_PLUS = "+";

    public static final String KEY_MINUS = "-";

    public static final String KEY_Z = "z";

    public static final String KEY_I_2 = "i";

    public static final String KEY_FOR = "for";

    public static final String KEY_CLS = "cls";

    public static final String KEY_PRI = "pri";

    public static final String KEY_TO = "to";

    public static final String KEY_NEAR = "near";

    public static final String KEY_BUDDIES = "buddies";

    public static final String KEY_T_2 = "t";

    public static final String KEY_M = "m";

    public static final String KEY_A_2 = "a";

    public static final String KEY_NT = "nt";

    public static final String KEY_M_2 = "m";

    public static final String KEY_V = "v";

    public static final String KEY_VC = "vc";

    /**
     * The value is "pId" with a capital I. String comparison is case-sensitive, so it does not
     * equal "pid"; the same holds for the camel-case keys "zapyaId" and "isSub".
     */
    public static final String KEY_PID = "pId";

    public static final String KEY_TS = "ts";

    public static final String KEY_NOW = "now";

    public static final String KEY_IS = "is";

    public static final String KEY_HASH_F = "#f";

    public static final String KEY_R = "r";

    public static final String KEY_UNDERSCORE_ID = "_id";

    public static final String KEY_NID = "nid";

    public static final String KEY_ID = "id";

    public static final String KEY_XP = "xp";

    /**
     * This holds the same value as KEY_ZP, and many keys here repeat an earlier value the same
     * way, for example KEY_I through KEY_I_4 and KEY_DATA through KEY_DATA_4. They are separate
     * constants, so editing one leaves the others untouched. Because equal string literals are
     * interned, such constants compare equal with both equals and ==.
     */
    public static final String KEY_ZP_2 = "zp";

    public static final String KEY_XD = "xd";

    public static final String KEY_ZAPYA_ID = "zapyaId";

    public static final String KEY_UT = "ut";

    public static final String KEY_VC_2 = "vc";

    public static final String KEY_VN = "vn";

    public static final String KEY_N_2 = "n";

    public static final String KEY_PLUS_2 = "+";

    public static final String KEY_Z_2 = "z";

    public static final String KEY_A_3 = "a";

    public static final String KEY_MINUS_2 = "-";

    /**
     * This is the only uppercase single-letter key, and under case-sensitive comparison "B" and
     * "b" are different keys.
     */
    public static final String KEY_B_UPPER = "B";

    public static final String KEY_V_2 = "v";

    public static final String KEY_SN = "sn";

    public static final String KEY_R_2 = "r";

    public static final String KEY_F = "f";

    public static final String KEY_H = "h";

    public static final String KEY_S = "s";

    public static final String KEY_I_3 = "i";

    public static final String KEY_VIA = "via";

    public static final String KEY_VC_3 = "vc";

    public static final String KEY_MAC = "mac";

    public static final String KEY_IMEI = "imei";

    public static final String KEY_VEN = "ven";

    public static final String KEY_MD = "md";

    public static final String KEY_CH = "ch";

    public static final String KEY_V_3 = "v";

    public static final String KEY_N_3 = "n";

    public static final String KEY_D_2 = "d";

    public static final String KEY_I_4 = "i";

    public static final String KEY_F_2 = "f";

    public static final String KEY_DATA = "data";

    public static final String KEY_TS_2 = "ts";

    public static final String KEY_FROM = "from";

    public static final String KEY_M_3 = "m";

    public static final String KEY_R_3 = "r";

    public static final String KEY_T_3 = "t";

    public static final String KEY_CAT = "cat";

    public static final String KEY_N_4 = "n";

    public static final String KEY_S_2 = "s";

    public static final String KEY_C_AT = "c@";

    public static final String KEY_H_2 = "h";

    public static final String KEY_M_4 = "m";

    public static final String KEY_RM = "rm";

    public static final String KEY_PKG = "pkg";

    public static final String KEY_VR = "vr";

    public static final String KEY_CH_2 = "ch";

    public static final String KEY_IMEI_2 = "imei";

    public static final String KEY_X = "x";

    /**
     * CODE_3 is the only negative code. CODE_4 through CODE_20 follow it as 1 to 17 with no gaps.
     */
    public static final int CODE_3 = -1;

    public static final int CODE_4 = 1;

    public static final int CODE_5 = 2;

    public static final int CODE_6 = 3;

    public static final int CODE_7 = 4;

    public static final int CODE_8 = 5;

    public static final int CODE_9 = 6;

    public static final int CODE_10 = 7;

    public static final int CODE_11 = 8;

    public static final int CODE_12 = 9;

    public static final int CODE_13 = 10;

    public static final int CODE_14 = 11;

    public static final int CODE_15 = 12;

    public static final int CODE_16 = 13;

    public static final int CODE_17 = 14;

    public static final int CODE_18 = 15;

    public static final int CODE_19 = 16;

    public static final int CODE_20 = 17;

    public static final String KEY_OS = "os";

    public static final String KEY_OSV = "osv";

    public static final String KEY_SW = "sw";

    public static final String KEY_BB = "bb";

    public static final String KEY_V_4 = "v";

    public static final String KEY_TO_2 = "to";

    public static final String KEY_DATA_2 = "data";

    public static final String KEY_UNDERSCORE_ID_2 = "_id";

    public static final String KEY_SN_2 = "sn";

    public static final String KEY_SD = "sd";

    public static final String KEY_ZID = "zid";

    public static final String KEY_IID = "iid";

    public static final String KEY_IS_SUB = "isSub";

    public static final String KEY_HASH_S_2 = "#s";

    public static final String KEY_HASH_P = "#p";

    public static final String KEY_HASH_C = "#c";

    public static final String KEY_IN = "in";

    public static final String KEY_DATA_3 = "data";

    public static final String KEY_UNDERSCORE_ID_3 = "_id";

    public static final String KEY_C_AT_2 = "c@";

    public static final String KEY_CT_2 = "ct";

    public static final String KEY_TH = "th";

    public static final String KEY_IS_SUB_2 = "isSub";

    public static final String KEY_P_Q = "p?";

    public static final String KEY_F_Q = "f?";

    public static final String KEY_CH_3 = "ch";

    public static final String KEY_UID = "uid";

    public static final String KEY_PA_2 = "pa";

    public static final String KEY_UN = "un";

    public static final String KEY_VN_2 = "vn";

    public static final String KEY_URL = "url";

    public static final String KEY_HASH_N = "#n";

    public static final String KEY_A_4 = "a";

    public static final String KEY_T_4 = "t";

    public static final String KEY_AU = "au";

    public static final String KEY_Y = "y";

    public static final String KEY_D_3 = "d";

    public static final String KEY_DU = "du";

    public static final String KEY_F_3 = "f";

    /**
     * CODE_21 through CODE_25 restart at 0 and run to 4.
     */
    public static final int CODE_21 = 0;

    public static final int CODE_22 = 1;

    public static final int CODE_23 = 2;

    public static final int CODE_24 = 3;

    public static final int CODE_25 = 4;

    public static final String KEY_ZAPYA_ID_2 = "zapyaId";

    public static final String KEY_C = "c";

    public static final String KEY_N_5 = "n";

    public static final String KEY_ULID = "ulid";

    public static final String KEY_UNDERSCORE_ID_4 = "_id";

    public static final String KEY_PA_3 = "pa";

    public static final String KEY_DN_2 = "dn";

    public static final String KEY_GD_2 = "gd";

    public static final String KEY_SIG = "sig";

    public static final String KEY_HASH_CS_2 = "#cs";

    public static final String KEY_HASH_FES_2 = "#fes";

    public static final String KEY_HASH_G_2 = "#g";

    public static final String KEY_R_4 = "r";

    public static final String KEY_DATA_4 = "data";

    public static final String KEY_HASH_P_2 = "#p";

    public static final String KEY_SID = "sid";

    public static final String KEY_SN_3 = "sn";

    public static final String KEY_SD_2 = "sd";

    public static final String KEY_HASH_S_3 = "#s";

    public static final String KEY_FOR_2 = "for";

    /**
     * CODE_26 and CODE_27 are 2 and 4, which are not consecutive. CODE_28 through CODE_30 restart
     * at 1 and run to 3.
     */
    public static final int CODE_26 = 2;

    public static final int CODE_27 = 4;

    public static final int CODE_28 = 1;

    public static final int CODE_29 = 2;

    public static final int CODE_30 = 3;

    public static final String KEY_IMEI_3 = "imei";

    public static final String KEY_MAC_2 = "mac";

    public static final String KEY_PID_2 = "pId";

    public static final String KEY_CH_4 = "ch";

    public static final String KEY_VC_4 = "vc";

    public static final String KEY_VN_3 = "vn";

    public static final String KEY_TYPE = "type";

    public static final String KEY_CODE = "code";

    public static final String KEY_VRC = "vrc";

    public static final String KEY_TC = "tc";

    public static final String KEY_DC = "dc";

    public static final String KEY_ZAPYA_ID_3 = "zapyaId";

    public static final String KEY_XP_2 = "xp";

    public static final String KEY_XD_2 = "xd";

    public static final String KEY_C_AT_3 = "c@";

    public static final String KEY_UT_2 = "ut";

    public static final String KEY_V_5 = "v";

}
