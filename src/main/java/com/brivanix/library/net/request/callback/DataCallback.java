package com.brivanix.library.net.request.callback;

import com.brivanix.library.net.request.ParsedRequest;

/**
 * The answer of a data request as the screens receive it: a ParsedRequest.ResponseListener, so a
 * screen can be handed straight to a ParsedRequest.
 */
public interface DataCallback<T> extends ParsedRequest.ResponseListener<T> {
}
