/*
 * Background thread that fetches the site jar into files/jar.tmp through
 * UpdateChecker.downloadJarFile. Only when that succeeds does it delete cache-directory files
 * named like jar_<n>_<n>, and then it renames the temporary file to the target file chosen by
 * processJar.
 */
package com.brivanix.zapya.util;

import android.content.Context;

import java.io.File;
import java.util.regex.Pattern;

final class JarDownloader extends Thread {
    final Context context;
    final FileInfo versionInfo;
    final File targetFile;

    JarDownloader(Context context, FileInfo versionInfo, File targetFile) {
        this.context = context;
        this.versionInfo = versionInfo;
        this.targetFile = targetFile;
    }

    @Override
    public void run() {
        if (UpdateChecker.downloadJarFile(context, versionInfo)) {
            // 下载成功后删除已有的dex
            File cacheDir = context.getCacheDir();
            File[] files = cacheDir.listFiles();
            // Matches names such as jar_2_7, the form processJar gives jar files; any other cache
            // file is kept.
            Pattern pattern = Pattern.compile("^jar_\\d+_\\d+$");
            for (File file : files) {
                if (pattern.matcher(file.getName()).matches()) {
                    file.delete();
                }
            }

            File source = new File(context.getFilesDir(), "jar.tmp");
            source.renameTo(targetFile);
        }
    }
}
