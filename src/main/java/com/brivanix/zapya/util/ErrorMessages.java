package com.brivanix.zapya.util;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.api.ApiException;

/**
 * The text shown for a failed request, picked as {@link NetworkErrorUtils} does: offline, a
 * network error; a server that is busy or refuses, its own text. A server answer that the app
 * turned into an {@link ApiException} counts as a failed request.
 */
public class ErrorMessages {

    public static int getMessageId(Exception e) {
        return NetworkErrorUtils.getErrorMessageRes(e instanceof ApiException ? null : e);
    }

    public static String getMessage(Exception e) {
        return GlobalState.getContext().getString(getMessageId(e));
    }

    public static String fromError(Exception e) {
        return getMessage(e);
    }

    public static String fromException(Exception e) {
        return getMessage(e);
    }
}
