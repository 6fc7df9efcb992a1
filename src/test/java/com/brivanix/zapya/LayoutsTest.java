package com.brivanix.zapya;

import static org.junit.Assert.assertTrue;

import android.content.res.XmlResourceParser;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<String>();
        for (Field field : R.layout.class.getFields()) {
            int id = field.getInt(null);
            boolean merge = false;
            XmlResourceParser parser = activity.getResources().getLayout(id);
            for (int e = parser.next(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                merge |= e == XmlPullParser.START_TAG && parser.getDepth() == 1 && "merge".equals(parser.getName());
            }
            try {
                inflater.inflate(id, new FrameLayout(activity), merge);
            } catch (Throwable t) {
                Throwable cause = t;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(field.getName() + ": " + t + " / " + cause);
            }
        }
        assertTrue(failed.size() + " failed: " + failed, failed.isEmpty());
    }
}
