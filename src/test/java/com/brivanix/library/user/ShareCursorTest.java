package com.brivanix.library.user;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A wish change's summary keeps the share counts the list already has. */
@RunWith(RobolectricTestRunner.class)
public class ShareCursorTest {

    @Test
    public void wishSummaryKeepsShareCounts() {
        ShareCursor cursor = new ShareCursor("10001");
        cursor.setSummary(new ShareItem.ShareSummary("{\"count\":3,\"total\":5,\"categories\":{\"2\":3}}"));
        cursor.setSummary(new UserInfo2.WishSummary("{\"total\":6,\"my\":1}"));
        assertEquals(3, cursor.summary.count);
        assertEquals(3, cursor.summary.countOf(2));
        assertEquals(6, cursor.summary.total);
    }
}
