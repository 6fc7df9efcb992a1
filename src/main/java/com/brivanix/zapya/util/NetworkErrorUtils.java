package com.brivanix.zapya.util;

import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.zapya.R;
import com.google.volley.w;
import com.google.volley.x;

public class NetworkErrorUtils {
    /**
     * Being offline wins over any exception. Otherwise a null exception or a `w` keeps
     * `err_request_failure`, an `x` gives `err_server_busy`, and any other exception gives
     * `err_network_not_online`.
     */
    public static int getErrorMessageRes(Exception exception) {
        int message = R.string.err_request_failure;
        if (!NetworkUtil.isNetworkAvailable()) {
            message = R.string.common_network_error;
        } else {
            if (exception != null) {
                if (exception instanceof x) {
                    message = R.string.err_server_busy;
                } else if (!(exception instanceof w)) {
                    message = R.string.err_network_not_online;
                }
            }
        }
        return message;
    }
}
