package com.brivanix.library.user;

import com.brivanix.library.account.ImageUploader;
import com.brivanix.library.api.ApiConfig;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.api.ApiException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Local files of avatars and thumbnails, by their image key (or URL). A key's file lives in the
 * app's "avatars" cache folder; with download set, a missing file is fetched from the image
 * server first, on the calling thread.
 */
public class AvatarFileManager {
    private static final String DIR_NAME = "avatars";

    private static AvatarFileManager instance;

    private final File dir;

    public static synchronized AvatarFileManager getInstance() {
        if (instance == null) {
            instance = new AvatarFileManager();
        }
        return instance;
    }

    private AvatarFileManager() {
        dir = new File(GlobalState.getContext().getCacheDir(), DIR_NAME);
        dir.mkdirs();
    }

    /**
     * The file a key is kept in, whether it exists or not. Null for an empty key.
     */
    public String getLocalPath(String key) {
        if (key == null || key.length() == 0) {
            return null;
        }
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length()).getAbsolutePath();
    }

    /**
     * The key's file when it is on the device, else null.
     */
    public String getAvatarPath(String key) {
        String path = getLocalPath(key);
        return path != null && new File(path).exists() ? path : null;
    }

    /**
     * The key's file; when it is missing and download is set it is fetched first. Null when there
     * is no key or, without download, no file.
     */
    public String getAvatarPath(String key, boolean download) throws ApiException {
        String path = getLocalPath(key);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists() && download) {
            download(key, file);
        }
        return file.exists() ? path : null;
    }

    public String getAvatarFilePath(String key, boolean download) throws ApiException {
        return getAvatarPath(key, download);
    }

    public String getImagePath(String key, boolean download) throws ApiException {
        return getAvatarPath(key, download);
    }

    public String fetchAvatarPath(String key, boolean download) throws ApiException {
        return getAvatarPath(key, download);
    }

    /**
     * As getAvatarPath, with a failed download giving null.
     */
    public String getFilePath(String key, boolean download) {
        try {
            return getAvatarPath(key, download);
        } catch (ApiException e) {
            return null;
        }
    }

    /**
     * As getAvatarPath, fetching a missing file first.
     */
    public String getFilePath(String key) throws ApiException {
        return getAvatarPath(key, true);
    }

    public String getImagePath(String key) {
        return getFilePath(key, true);
    }

    public String getAvatarFile(String key) {
        return getFilePath(key, true);
    }

    public String getThumbPath(String key) {
        return getFilePath(key, true);
    }

    /**
     * Keeps a copy of the image file at path as the key's file, as received from a nearby device.
     */
    public void saveAvatar(String key, String path) {
        String target = getLocalPath(key);
        if (target == null || path == null) {
            return;
        }
        try {
            copy(new FileInputStream(path), new File(target));
        } catch (IOException e) {
            new File(target).delete();
        }
    }

    private void download(String key, File file) throws ApiException {
        boolean external = key.startsWith("http://") || key.startsWith("https://");
        String url = external ? key
                : ApiConfig.getInstance().resolveUrl(ImageUploader.imagePath(key, false));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (!external) {
                Map<String, String> headers = new HashMap<String, String>();
                ApiConfig.getInstance().addHeaders(headers);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ApiException(code, "image " + key + " not loaded");
            }
            copy(connection.getInputStream(), file);
        } catch (IOException e) {
            file.delete();
            throw new ApiException(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Writes to a temporary file first, so a broken transfer leaves no partial file under the key.
     */
    private static void copy(InputStream in, File file) throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        OutputStream out;
        try {
            out = new FileOutputStream(tmp);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("cannot keep " + file);
        }
    }
}
