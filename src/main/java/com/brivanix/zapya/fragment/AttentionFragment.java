package com.brivanix.zapya.fragment;

/**
 * The feeds of the users the signed-in user follows, shown on the home tab. It is the feed list
 * of FeedBaseFrament's default type, TYPE_ATTEN.
 */
public class AttentionFragment extends FeedBaseFrament {
}
