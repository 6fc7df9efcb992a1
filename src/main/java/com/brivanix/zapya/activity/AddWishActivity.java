package com.brivanix.zapya.activity;

/**
 * Writes a new wish of the user; see EditMyWishActivity, which it is without the "mode" extra.
 */
public class AddWishActivity extends EditMyWishActivity {
}
