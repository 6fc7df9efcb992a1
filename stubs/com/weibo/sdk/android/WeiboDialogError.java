/*
 * Stand-in for the Sina Weibo SDK sign-in dialog error. The stand-in shows no dialog, so none
 * is ever reported; the type is kept for WeiboAuthListener.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
}
