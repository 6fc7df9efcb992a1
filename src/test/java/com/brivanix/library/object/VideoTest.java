package com.brivanix.library.object;

import static org.junit.Assert.assertEquals;

import com.brivanix.library.common.util.TextCodec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A card kept as its text (a download's payload) reads back with its owner's name. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void cardTextReadsBackWithTheSameUserName() throws Exception {
        Video card = new Video(new JSONObject().put("_id", 7).put("un", TextCodec.encodeText("Alice")));
        assertEquals("Alice", new Video(new JSONObject(card.toString())).userName);
    }
}
