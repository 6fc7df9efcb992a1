package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.widget.ListView;

import com.brivanix.library.common.provider.DmProviderContract;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend recommendation that Carol sent (a message naming Dave) is listed as Dave, recommended;
 * a plain chat line from her is listed as her message.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendFriendsTest {

    @Test
    public void recommendationsAreListed() throws Exception {
        receive("{\"t\":1,\"uid\":\"u-dave\",\"n\":\"Dave\"}");
        receive("{\"t\":0,\"text\":\"hello\"}");
        RecommendFriends activity = Robolectric.buildActivity(RecommendFriends.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 50 && names.size() < 2; i++) {
            StartApp.idle(100);
            names.clear();
            for (int j = 0; j < list.getCount(); j++) {
                Object item = list.getItemAtPosition(j);
                if (item instanceof RecommendFriends.RecommendItem) {
                    RecommendFriends.RecommendItem recommend = (RecommendFriends.RecommendItem) item;
                    names.add(recommend.friendNickname + "/" + recommend.jabberId + "/" + recommend.type);
                }
            }
        }
        assertEquals(2, names.size());
        assertEquals(true, names.contains("Dave/u-dave/1"));
        assertEquals(true, names.contains("Carol/u-carol/0"));
    }

    private static void receive(String content) {
        ContentValues values = new ContentValues();
        values.put("userid", "u-carol");
        values.put("nick", "Carol");
        values.put("direction", 0);
        values.put("field1", content);
        values.put("field17", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(DmProviderContract.MESSAGE_URI, values);
    }
}
