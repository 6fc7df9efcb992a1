package com.brivanix.library.user;

/**
 * A user operation that cannot be done in the current local state, such as changing the profile
 * or the wishes while no user is logged in, or giving it data it cannot use.
 */
public class UserException extends Exception {

    private static final long serialVersionUID = 1L;

    public UserException(String message) {
        super(message);
    }

    public UserException(String message, Throwable cause) {
        super(message, cause);
    }
}
