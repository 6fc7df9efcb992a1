/*
 * Sends images to the server and reads them back through the shared RequestManager. The upload
 * methods build a multipart body whose "for" part tags the image and whose "i" part carries a file
 * or bytes. Each posts it to the images path and waits for executeSync to return a Response. On
 * success, the new image id is read from the response headers by
 * ResponseHeaders.parseIdFromLocation. loadImage and imagePath fetch stored images by id,
 * removeImage sends a DELETE, and the two static helpers convert between Bitmap and byte arrays
 * for uploadImageBytes.
 */
package com.brivanix.library.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.net.request.ResponseHeaders;
import com.google.volley.Response;
import com.google.volley.toolbox.ImageLoader;
import com.google.volley.VolleyError;

public class ImageUploader {
    /**
     * Created lazily by the synchronized getInstance and shared by every caller afterwards.
     */
    private static ImageUploader instance = null;
    private static final String imagesPath = "/v2/images";
    private static final String pathFormatB = "/v2/images/b/%s.jpg";
    private static final String pathFormatA = "/v2/images/a/%s.jpg";

    public static synchronized ImageUploader getInstance() {
        if(instance == null) {
            instance = new ImageUploader();
        }

        return instance;
    }

    /**
     * Only the large flag picks the format; for example, id "x1" with large true gives
     * "/v2/images/b/x1.jpg", and with false gives "/v2/images/a/x1.jpg".
     */
    public static String imagePath(String id, boolean large) {
        return large ? String.format(pathFormatB, id) : String.format(pathFormatA, id);
    }

    /**
     * Passes the relative path from imagePath directly to the shared ImageLoader; the result
     * arrives through the given listener, not as a return value.
     */
    public void loadImage(String id, boolean large, ImageLoader.ImageListener listener) {
        ImageLoader loader = RequestManager.getImageLoader();
        String path = imagePath(id, large);
        loader.get(path, listener, false, 0);
    }

    /**
     * Multipart upload with "for" set to "f/" plus id and the file under "i". The id comes from
     * response.headers through parseIdFromLocation, and only when response.isSuccess() holds.
     * Otherwise null is returned.
     */
    public String uploadImageFile(String id, String path) throws VolleyError {
        try {
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            StringBody idBody = null;
            // The id is appended after "f/", so id "42" is sent as "f/42".
            idBody = new StringBody("f/" + id);

            reqEntity.addPart("for", idBody);
            ContentBody cbFile = new FileBody(new File(path));
            reqEntity.addPart("i", cbFile);

            // method 1: POST
            BaseUrlStringRequest request = new BaseUrlStringRequest(1, imagesPath);

            request.setEntity(reqEntity);

            Response response = RequestManager.executeSync(request);

            if (response.isSuccess()) {
                return ResponseHeaders.parseIdFromLocation(response.headers);
            }
        } catch (UnsupportedEncodingException e) {
        }

        // Reached when the server reports failure and when building a StringBody throws
        // UnsupportedEncodingException, which is swallowed above.
        return null;
    }

    /**
     * Works like uploadImageFile, but the "for" part is always the fixed text "f/n/a" instead of a
     * caller's id. It returns the parsed id, or null on failure.
     */
    public String uploadImage(String path) throws VolleyError {
        try {
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            StringBody idBody = null;
            idBody = new StringBody("f/n/a");

            reqEntity.addPart("for", idBody);
            ContentBody cbFile = new FileBody(new File(path));
            reqEntity.addPart("i", cbFile);

            BaseUrlStringRequest request = new BaseUrlStringRequest(1, imagesPath);

            request.setEntity(reqEntity);

            Response response = RequestManager.executeSync(request);

            if (response.isSuccess()) {
                return ResponseHeaders.parseIdFromLocation(response.headers);
            }
        } catch (UnsupportedEncodingException e) {
        }

        return null;
    }
    /**
     * The "for" part is "a/" followed by the class name, and two extra parts, "cls" and "pri", are
     * both sent as "1". The file goes under "i" as in the other uploads.
     */
    public String uploadClassImage(String classname, String path) throws VolleyError {
        try {
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            StringBody idBody = null;
            idBody = new StringBody("a/" + classname);

            reqEntity.addPart("for", idBody);
            StringBody cls = new StringBody("1");
            reqEntity.addPart("cls", cls);
            StringBody cls2 = new StringBody("1");
            reqEntity.addPart("pri", cls2);
            ContentBody cbFile = new FileBody(new File(path));

            reqEntity.addPart("i", cbFile);

            BaseUrlStringRequest request = new BaseUrlStringRequest(1, imagesPath);

            request.setEntity(reqEntity);

            Response response = RequestManager.executeSync(request);
            if (response.isSuccess()) {
                return ResponseHeaders.parseIdFromLocation(response.headers);
            }
        } catch (UnsupportedEncodingException e) {

        }

        return null;
    }

    /**
     * Sends an in-memory image, such as the output of bitmapToBytes, as a byte part named "pic".
     * The numeric id is joined into "f/" + id, so id 7 becomes "f/7".
     */
    public String uploadImageBytes(long id, byte[] bytes)throws VolleyError {
        try {
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            StringBody idBody = null;
            idBody = new StringBody("f/" + id);

            reqEntity.addPart("for", idBody);
            ContentBody cbFile = new ByteArrayBody(bytes, "pic");
            reqEntity.addPart("i", cbFile);

            BaseUrlStringRequest request = new BaseUrlStringRequest(1, imagesPath);

            request.setEntity(reqEntity);

            Response response = RequestManager.executeSync(request);

            if (response.isSuccess()) {
                return ResponseHeaders.parseIdFromLocation(response.headers);
            }
        } catch (UnsupportedEncodingException e) {
        }

        return null;
    }

    /**
     * Encodes as PNG, which is lossless, so the quality value of 100 does not reduce detail; the
     * whole encoded image is held in memory.
     */
    public static byte[] bitmapToBytes(Bitmap image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static Bitmap bytesToBitmap(byte[] bytes) {
        Bitmap bitmap = null;
        // An empty array returns null without decoding, and a null array throws
        // NullPointerException here; BitmapFactory also returns null for bytes it cannot decode.
        if(bytes.length != 0) {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return bitmap;
    }


    public boolean removeImage(String id, String key) throws VolleyError {
        // The key is appended directly after a slash; for example, key "k9" produces the path
        // "/v2/images/k9for=0".
        String path = imagesPath + "/" + key + "for=0";
        // method 3: DELETE
        BaseUrlStringRequest request = new BaseUrlStringRequest(3, path);
        Response response = RequestManager.executeSync(request);
        // Only the outcome of response.isSuccess() is reported, and a VolleyError from executeSync
        // reaches the caller.
        if (response.isSuccess()) {
            return true;
        }
        return false;
    }


}
