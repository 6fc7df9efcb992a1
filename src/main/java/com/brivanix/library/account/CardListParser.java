/*
 * Converts a card list reply into a CardManager.CardListResult, building one Video per element of
 * the JSON "data" array. A 204 status marks the result as empty. JSON errors are swallowed, so a
 * partly filled result is still returned.
 */
package com.brivanix.library.account;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.Video;
import com.android.volley.NetworkResponse;

class CardListParser implements ParsedRequest.ResponseParser {
    final CardManager owner;

    CardListParser(CardManager object) {
        owner = object;
    }

    @Override
    public Object parse(String response, NetworkResponse volleyResponse, String cacheSource) {
        return (Object)parseCardList(response, volleyResponse, cacheSource);
    }

    public CardManager.CardListResult parseCardList(String response, NetworkResponse volleyResponse, String cacheSource) {

        CardManager.CardListResult result = new CardManager.CardListResult();

        // On 204 the body is not parsed, so items stays the empty list from the constructor and
        // count stays 0.
        if (volleyResponse.statusCode == 204) {
            result.hasData = false;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonCards = jsonObject.optJSONArray("data");
                // A missing "data" array keeps the constructor's empty list, giving count 0.
                if (jsonCards != null) {
                    result.items = new ArrayList<Video>();
                    for (int i = 0; i < jsonCards.length(); i++) {
                        result.items.add(new Video(jsonCards.getJSONObject(i)));
                        Video item = result.items.get(i);
                    }
                }
            } catch (Exception e) {

            }
            // count is taken after parsing, so a failure partway through leaves it equal to the
            // Videos added so far. For example, it is 2 when the third element of a 5-element
            // array throws.
            result.count = result.items.size();
        }
        return result;
    }
}
