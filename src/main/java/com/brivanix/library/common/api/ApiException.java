package com.brivanix.library.common.api;

/**
 * A request to the app's server that failed, with the error code the server or the client gave.
 */
public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The server's error code, or 0 when none was given.
     */
    public int errorCode;

    public ApiException(String message) {
        super(message);
    }

    public ApiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
