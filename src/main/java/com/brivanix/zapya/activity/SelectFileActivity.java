/*
 * Hosts a ResourcesFragment for picking a file and returns the choice to the caller. onSelectFile
 * rejects files over 500 MB; otherwise it packs path, title, size, category, album id and icon
 * bytes into a RESULT_OK intent and finishes. The home button returns jsonArray and summary under
 * RESULT_REFRESH when jsonArray is non-empty, or RESULT_CANCELED otherwise. The back key finishes
 * without setting a result.
 */
package com.brivanix.zapya.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.brivanix.library.account.ImageUploader;
import com.brivanix.zapya.R;
import com.brivanix.zapya.base.DmBaseFragmentActivity;
import com.brivanix.zapya.fragment.ResourcesFragment;
import com.brivanix.zapya.util.FileItem;
import com.brivanix.zapya.util.MediaUtils;

import org.json.JSONArray;

public class SelectFileActivity extends DmBaseFragmentActivity {

    ResourcesFragment resourceFragment;

    JSONArray jsonArray = new JSONArray();
    String summary;
    Handler handler;

    FragmentManager fm;

    public static final int REQUEST_CODE = 4759;

    public static final String EXTRA_TITLE = "title";
    public static final String SELECT_TITLE = "selectTitle";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_FILE_INFO = "fileInfo";
    public static final String EXTRA_USER_ID = "cpUserId";
    public static final String IS_PRIVATE_TRANSER = "isPrivateTransfer";

    public static final int RESULT_REFRESH = 1000;

    @Override
    protected int setLayoutId() {
        return R.layout.select_file;
    }

    @Override
    protected boolean initView() {
        return true;
    }

    @Override
    protected void initData() {
        fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        handler = new Handler();
        // Adds the fragment once per instance under tag "resource"; the transaction is committed
        // even when nothing was added.
        if (resourceFragment == null) {
            resourceFragment = new ResourcesFragment();
            transaction.add(R.id.resource_fragment, resourceFragment, "resource");
        }
        transaction.commit();
    }

    @Override
    protected void initActionBar() {
        customActionBar.setTitle(0, R.string.select_file_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // An empty jsonArray means nothing to return, so the caller gets RESULT_CANCELED.
                if (jsonArray.length() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("items", jsonArray.toString());
                    if (summary != null) {
                        intent.putExtra("sum", summary);
                    }
                    setResult(RESULT_REFRESH, intent);
                } else {
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSelectFile(FileItem fileItem, Bitmap icon) {
        // 500 * 1024 * 1024 is 524,288,000 bytes and fits in an int. A file of exactly that size
        // is accepted.
        if (fileItem.getSize() > 500 * 1024 * 1024) {
            toast(R.string.file_size_500M);
        } else {
            Intent intent = new Intent();
            intent.putExtra("path", fileItem.getPath());
            intent.putExtra("title", fileItem.getTitle());
            intent.putExtra("size", fileItem.getSize());
            intent.putExtra("category", fileItem.getCategoryType());
            intent.putExtra("albumId", fileItem.getAlbumId());
            byte[] bytes = ImageUploader.bitmapToBytes(icon);
            intent.putExtra("icon", bytes);
            setResult(Activity.RESULT_OK, intent);
            // The network check's result is ignored; the activity finishes either way.
            MediaUtils.checkNetworkError(this);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishing here skips setResult, so the caller gets whatever result was last set,
            // RESULT_CANCELED by default.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
