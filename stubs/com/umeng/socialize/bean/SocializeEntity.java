/*
 * Stand-in for the Umeng social SDK entity handed to client listeners; the app only passes it on.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
