package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;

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

/** The download folder lists the app's folders; opening the video folder lists the file saved there. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFolderActivityTest {

    @Test
    public void downloadedFileIsListedInItsFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File video = new File(StorageManager2.getInstance().getVideoDir(), "clip.mp4");
        video.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[1000]);
        out.close();
        DownloadFolderActivity activity = Robolectric.buildActivity(DownloadFolderActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.abslistid);
        int folder = find(list, video.getParentFile().getName());
        for (int i = 0; i < 100 && folder < 0; i++) {
            StartApp.idle(50);
            folder = find(list, video.getParentFile().getName());
        }
        assertTrue("video folder listed", folder >= 0);
        StartApp.idle(1000);
        list.performItemClick(null, folder, folder);
        int file = -1;
        for (int i = 0; i < 200 && file < 0; i++) {
            StartApp.idle(50);
            file = find(list, "clip.mp4");
        }
        assertEquals(video.getPath(), ((FileItem) list.getItemAtPosition(file)).getPath());
    }

    private static int find(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((FileItem) list.getItemAtPosition(i)).getTitle())) {
                return i;
            }
        }
        return -1;
    }
}
