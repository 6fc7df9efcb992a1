package com.brivanix.library.user.profile.loader;

import com.brivanix.library.net.request.ParsedRequest;

/**
 * Receives a profile loaded through ProfileApi: the profile, the request path and whether it came
 * from the cache.
 */
public interface ProfileLoadListener extends ParsedRequest.ResponseListener {
}
