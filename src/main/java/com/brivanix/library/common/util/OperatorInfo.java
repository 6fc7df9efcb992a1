package com.brivanix.library.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.brivanix.library.common.a.GlobalState;

/**
 * The country of a mobile country code (MCC), as the phone's network reports it.
 */
public class OperatorInfo {

    private static OperatorInfo instance;

    public static synchronized OperatorInfo getInstance() {
        if (instance == null) {
            instance = new OperatorInfo();
        }
        return instance;
    }

    /**
     * The upper-case ISO country code of the network the phone is on when its MCC is the one
     * asked for, else "" (an unknown MCC such as -1 included).
     */
    public String getByMcc(int mcc) {
        TelephonyManager tm = (TelephonyManager) GlobalState.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        if (mcc < 0 || operator == null || operator.length() < 3
                || !operator.startsWith(String.valueOf(mcc))) {
            return "";
        }
        String iso = tm.getNetworkCountryIso();
        return iso == null ? "" : iso.toUpperCase();
    }
}
