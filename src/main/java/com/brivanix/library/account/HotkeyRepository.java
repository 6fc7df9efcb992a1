/*
 * Holds one process-wide cache of hotkey tags. fetchHotkeys answers from memory when the list has
 * entries; otherwise it sends a GET for the hotkeys path, and the HotkeyParser it attaches fills
 * the list when the response is parsed. clear empties the cache so the next fetch goes back to the
 * network.
 */
package com.brivanix.library.account;

import com.brivanix.library.f.tags.TagItem;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class HotkeyRepository {
    private static final String hotkeysPath = "/v5/resources/hotkeys";

    private static HotkeyRepository instance = null;

    public static synchronized HotkeyRepository getInstance() {
        if(instance == null) {
            instance = new HotkeyRepository();
        }

        return instance;
    }

    private HotkeyRepository() {
    }

    public void clear() {
        hotkeys.clear();
    }


    /**
     * Package-visible so HotkeyParser can append to it; entries stay until clear is called.
     */
    ArrayList<TagItem> hotkeys = new ArrayList<TagItem>();

    public void fetchHotkeys(ParsedRequest.ResponseListener<List<TagItem>> listener) {
        if (!hotkeys.isEmpty()) {
            // The live cached list itself goes to the listener, with true as the third argument,
            // in place of a network result.
            listener.onSuccess(hotkeys, hotkeysPath, true);
            return;
        }

        // method 0: GET
        ParsedRequest request = new ParsedRequest(0,
                hotkeysPath, new HotkeyParser(this), listener);

        RequestManager.enqueue(null,  request);
    }
}
