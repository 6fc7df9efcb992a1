package com.brivanix.zapya.util;

import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.zapya.R;
import com.google.volley.ServerError;
import com.google.volley.TimeoutError;

public class NetworkErrorUtils {
    /**
     * Being offline wins over any exception. Otherwise a null exception or a `ServerError` keeps
     * `err_request_failure`, a `TimeoutError` gives `err_server_busy`, and any other exception gives
     * `err_network_not_online`.
     */
    public static int getErrorMessageRes(Exception exception) {
        int message = R.string.err_request_failure;
        if (!NetworkUtil.isNetworkAvailable()) {
            message = R.string.common_network_error;
        } else {
            if (exception != null) {
                if (exception instanceof TimeoutError) {
                    message = R.string.err_server_busy;
                } else if (!(exception instanceof ServerError)) {
                    message = R.string.err_network_not_online;
                }
            }
        }
        return message;
    }
}
