/*
 * Stand-in for the Tencent Weibo OAuth v2 SDK's authorisation record, handed between screens as
 * an Intent extra. status is 0 once an answer holding an access token was parsed into it
 * (OAuthV2Client.parseAccessTokenAndOpenId); msg keeps that answer as it came.
 */
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

public class OAuthV2 implements Serializable {

    private static final long serialVersionUID = 1L;

    static final int STATUS_OK = 0;
    static final int STATUS_NOT_AUTHORIZED = 1;
    static final int STATUS_FAILED = 2;

    int status = STATUS_NOT_AUTHORIZED;
    String msg;
    String accessToken;
    String openid;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenid() {
        return openid;
    }
}
