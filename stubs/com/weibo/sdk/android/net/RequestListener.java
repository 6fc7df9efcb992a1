/*
 * Stand-in for the Sina Weibo SDK request callback.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {

    void onComplete(String response);

    void onIOException(IOException e);

    void onError(WeiboException e);
}
