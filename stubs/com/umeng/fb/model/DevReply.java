/*
 * Stand-in for a developer's reply in the Umeng feedback SDK. With no feedback service behind
 * the stand-in, none ever arrives; the type is kept for the app's instanceof checks.
 */
package com.umeng.fb.model;

import java.util.Date;

public class DevReply extends Reply {

    DevReply(String content, Date datetime) {
        super(content, datetime);
    }
}
