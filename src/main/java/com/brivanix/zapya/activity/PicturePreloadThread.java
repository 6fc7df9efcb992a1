package com.brivanix.zapya.activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads which picture goes with the invite (readConfig) and copies it from the assets to its save
 * path, once, so it can be shared as a file; fileLen is then its size.
 */
class PicturePreloadThread extends Thread {
    final SnsFriendInfoActivity activity;

    PicturePreloadThread(SnsFriendInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.readConfig();
        if (activity.filePath.length() == 0 || activity.fileName.length() == 0) {
            return;
        }
        File file = new File(activity.filePath);
        if (!file.exists()) {
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try {
                InputStream in = activity.getAssets().open(activity.fileName);
                OutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    if (out != null) {
                        out.close();
                    }
                }
            } catch (Exception e) {
                file.delete();
                return;
            }
        }
        activity.fileLen = file.length();
    }
}
