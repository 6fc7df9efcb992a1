package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.ui.DmImgFlowGallery;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/** The gallery opened on the second of three pictures pages to the first, and a tap there zooms it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DmImgGalleryActivityTest {

    @Test
    public void pagesAndTapZooms() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Media.db = SQLiteDatabase.create(null);
        Media.db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, title TEXT,"
                + " _data TEXT, _size INTEGER, date_modified INTEGER, date_added INTEGER, bucket_id TEXT)");
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        Random random = new Random(1);
        for (int i = 0; i < 3; i++) {
            int[] noise = new int[256 * 256];
            for (int p = 0; p < noise.length; p++) {
                noise[p] = random.nextInt() | 0xff000000;
            }
            Bitmap bitmap = Bitmap.createBitmap(noise, 256, 256, Bitmap.Config.ARGB_8888);
            File file = new File(dir, "p" + i + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Media.db.execSQL("INSERT INTO images VALUES (?, ?, ?, ?, ?, 0, 0, ?)", new Object[]{i + 1,
                    file.getName(), file.getName(), file.getPath(), file.length(), dir.getPath().toLowerCase().hashCode()});
        }
        String second = new File(dir, "p1.png").getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DmImgGalleryActivity.class)
                .putExtra("dm_img_pic_path", second).putExtra("dm_img_item_info",
                        new JSONObject().put("category", "image").put("title", "p1.png").put("path", second).toString());
        DmImgGalleryActivity activity = Robolectric.buildActivity(DmImgGalleryActivity.class, intent).setup().get();
        DmImgFlowGallery gallery = (DmImgFlowGallery) activity.findViewById(R.id.gallery_flow);
        TextView name = (TextView) activity.findViewById(R.id.img_name);
        for (int i = 0; i < 100 && gallery.getAdapter() == null; i++) {
            StartApp.idle(50);
        }
        StartApp.idle(100);
        assertEquals(3, gallery.getCount());
        assertEquals(1, gallery.getSelectedItemPosition());
        assertTrue(name.getText().toString(), name.getText().toString().endsWith("(2/3)"));

        long now = SystemClock.uptimeMillis();
        gallery.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 200, 0),
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 250, 200, 0), 800, 0);
        StartApp.idle(500);
        assertEquals(0, gallery.getSelectedItemPosition());
        assertTrue(name.getText().toString(), name.getText().toString().endsWith("(1/3)"));

        ImageView shown = (ImageView) gallery.getSelectedView();
        float before = scale(shown);
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 200, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 160, 200, 0));
        StartApp.idle(100);
        assertEquals(before * 1.25f, scale(shown), 0.001f);
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[0];
    }

    /** The device's MediaStore images table (bucket_id: hash of the lower-cased folder), read only. */
    public static class Media extends ContentProvider {
        static SQLiteDatabase db;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("images", projection, selection, args, null, null, order);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
