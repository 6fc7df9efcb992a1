package com.brivanix.zapya.activity;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.brivanix.zapya.StartApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing an installed app shows the app's icon, whatever kind of drawable it is, as the thumbnail. */
@RunWith(RobolectricTestRunner.class)
public class EditShareItemActivityTest {

    @Test
    public void sharedAppShowsItsIcon() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        shadowOf(app.getPackageManager()).installPackage(notes);
        Intent intent = new Intent(app, EditShareItemActivity.class).putExtra("fileInfo", new JSONObject()
                .put("category", "app").put("pkg_name", notes.packageName).put("title", "Notes.apk").toString());
        EditShareItemActivity activity = Robolectric.buildActivity(EditShareItemActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && activity.isDefaultThumb; i++) {
            StartApp.idle(50);
        }
        assertFalse(activity.isDefaultThumb);
    }
}
