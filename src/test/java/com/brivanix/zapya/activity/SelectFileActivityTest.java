package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.util.FileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** On the app-folder page of the file picker, tapping a file returns its path and size to the caller. */
@RunWith(RobolectricTestRunner.class)
public class SelectFileActivityTest {

    @Test
    public void tappedFileIsReturned() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(StorageManager2.getInstance().getBasePath(), "pick.txt");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[1234]);
        out.close();
        SelectFileActivity activity = Robolectric.buildActivity(SelectFileActivity.class).setup().get();
        StartApp.idle(200);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(6, false);
        AbsListView list = null;
        int position = -1;
        for (int i = 0; i < 100 && list == null; i++) {
            StartApp.idle(50);
            list = find(activity.getWindow().getDecorView(), "pick.txt");
        }
        assertNotNull("pick.txt listed", list);
        for (int i = 0; i < list.getCount(); i++) {
            if ("pick.txt".equals(((FileItem) list.getItemAtPosition(i)).getTitle())) {
                position = i;
            }
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(file.getPath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
        assertEquals(1234, shadowOf(activity).getResultIntent().getLongExtra("size", 0));
    }

    private static AbsListView find(View view, String title) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (title.equals(((FileItem) list.getItemAtPosition(i)).getTitle())) {
                    return list;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
