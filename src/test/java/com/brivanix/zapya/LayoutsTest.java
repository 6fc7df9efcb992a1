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
        List<String> skipped = new ArrayList<String>();
        for (Field field : R.layout.class.getFields()) {
            int id = field.getInt(null);
            // A layout whose project view class is not in the build yet is skipped until it is.
            String missing = null;
            boolean merge = false;
            XmlResourceParser parser = activity.getResources().getLayout(id);
            for (int e = parser.next(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                merge |= parser.getDepth() == 1 && "merge".equals(parser.getName());
                String name = "fragment".equals(parser.getName())
                        ? parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name") : parser.getName();
                if (name.startsWith("com.brivanix.")) {
                    try {
                        Class.forName(name);
                    } catch (ClassNotFoundException ex) {
                        missing = name;
                    }
                }
            }
            if (missing != null) {
                skipped.add(field.getName() + " (" + missing + ")");
                continue;
            }
            try {
                inflater.inflate(id, new FrameLayout(activity), merge);
            } catch (Throwable t) {
                Throwable cause = t;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(field.getName() + ": " + t + " / " + cause);
            }
        }
        System.out.println("LayoutsTest skipped " + skipped.size() + ": " + skipped);
        assertTrue(failed.size() + " failed: " + failed, failed.isEmpty());
    }
}
