package com.brivanix.library.common.util;

/**
 * Helpers of the connection service.
 */
public class ServiceUtils {

    /**
     * The status code of a peer's text, as the type string that onConnectionInfo hands on to the
     * service's clients (0 for a plain message gives "0").
     */
    public static String getStatusText(int code) {
        return String.valueOf(code);
    }
}
