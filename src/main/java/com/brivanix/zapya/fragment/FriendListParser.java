/*
 * Parses the friend list response into a list of accounts. It reads the JSON object's "data" field
 * as a string and parses that again as a JSON array. Each element string builds a UserAccount and
 * records a relation entry with RelationshipManager. PinyinInitials then rebuilds the list into
 * sections.
 */
package com.brivanix.zapya.fragment;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.UserAlias;
import com.brivanix.library.relationship.RelationshipManager;
import com.brivanix.zapya.object.UserAccount;
import com.brivanix.zapya.util.PinyinInitials;
import com.android.volley.NetworkResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class FriendListParser implements ParsedRequest.ResponseParser {
    final FriendListFragment fragment;

    FriendListParser(FriendListFragment friendListFragment) {
        this.fragment=friendListFragment;
    }

    @Override
    public Object parse(String s, NetworkResponse networkResponse, String str2) {
        return parseFriendList(s, networkResponse, str2);
    }

    public ArrayList<UserAccount> parseFriendList(String jsonStr, NetworkResponse networkResponse, String str2) {
        ArrayList<UserAccount> accounts = new ArrayList();
        try {
            JSONArray userArray = new JSONArray(new JSONObject(jsonStr).optString("data"));
            for (int i = 0; i < userArray.length(); i++) {
                UserAccount account = new UserAccount(userArray.getString(i));
                accounts.add(account);
                RelationshipManager.getInstance().saveRelationInfo(new UserAlias(account.userId, "", 3));
            }
            accounts = PinyinInitials.buildSectionedList(accounts, UserAccount.class);
        } catch (Exception e) {
            DebugLog.debug(FriendListFragment.TAG, "sort list error" + e.getMessage());
        }
        return accounts;
    }
}
