package com.brivanix.zapya.data;

import com.brivanix.library.account.CardManager;
import com.brivanix.library.net.request.ParsedRequest;

/**
 * The user's subscription data: recommending a video to the subscribers makes a card of it.
 */
public class SubsDataManager {

    /** Content type of a video card. */
    private static final int CONTENT_VIDEO = 1;

    private static SubsDataManager instance;

    public static synchronized SubsDataManager getInstance() {
        if (instance == null) {
            instance = new SubsDataManager();
        }
        return instance;
    }

    private SubsDataManager() {
    }

    /**
     * Recommends the video titled text at the page url, from the site channel, without a reason.
     * The listener gets true once the card is made.
     */
    @SuppressWarnings("unchecked")
    public void recommendTransData(String text, String url, String channel, ParsedRequest.ResponseListener listener) {
        CardManager.INSTANCE.createCard(CONTENT_VIDEO, text, url, "", channel, listener);
    }
}
