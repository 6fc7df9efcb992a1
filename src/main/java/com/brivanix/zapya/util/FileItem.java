/*
 * Models one entry of a file, folder, app or media list, filled from a JSON object or copied from
 * another item. The category string drives the is* checks, the MIME type, the MediaStore content
 * URI and id column, the numeric category type and the menus offered; for other categories the
 * type comes from FileUtils rating the path. Menu choices come back as negative ACTION_ ids to
 * performAction, which passes the item on to IconItemActions. Equality and hash use category and
 * path only. A Context must be set with setContext before getSizeText, and before menus are built
 * for an app.
 */
package com.brivanix.zapya.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.ContextMenu;
import android.view.View;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.b.AppInfoCache;
import com.brivanix.library.common.b.AppInfoDbHelper;
import com.brivanix.library.common.util.FileUtils;
import com.brivanix.zapya.R;
import com.brivanix.zapya.view.MenuItemSpec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FileItem {

    /**
     * Action ids shared by MenuItemSpec entries and context menu items. Menu actions are negative,
     * so they never clash with ACTION_NONE or ACTION_VIEW_DEFAULT.
     */
    public static final int ACTION_NONE = 0;

    public static final int ACTION_VIEW_DEFAULT = 1;

    public static final int ACTION_OPEN = -1;

    public static final int ACTION_SHARE = -2;
    public static final int ACTION_COPY = -3;
    public static final int ACTION_RECOMMEND = -4;
    public static final int ACTION_MOVE = -5;
    public static final int ACTION_PROPERTY = -6;
    public static final int ACTION_FAVORITE = -7;
    public static final int ACTION_DELETE = -8;
    public static final int ACTION_UNINSTALL = -9;
    public static final int ACTION_REN = -10;
    public static final int ACTION_BACKUP = -11;
    public static final int ACTION_SEND_MOBILE = -12;
    public static final int ACTION_DETAILS = -13;
    public static final int ACTION_PLAY = -14;
    public static final int ACTION_EXTRACT = -15;
    public static final int ACTION_COMPRESS = -16;
    public static final int ACTION_MORE = -100;
    private Context context;
    private String category;
    private String title;
    private String url;
    private String thumbUrl;
    private String owner;
    private String subtype;
    private long size;
    private long date;
    protected Bitmap thumbnail;
    private JSONObject json;
    private boolean checked;
    private String path;
    /**
     * Both constructors reset this to false, and while it stays false a folder reports
     * isSizeCalculating.
     */
    public boolean loaded = false;
    public String extraInfo;
    /** The second line a resource list shows under the title. */
    public String displayName;
    // for media file
    private String album;
    private String artist;
    private long duration;
    private long albumId;
    /**
     * MediaStore table for image, video or audio items, with idColumn as its id column. Both stay
     * null for other categories unless set by hand.
     */
    private Uri contentUri;
    public String idColumn;
    private static final String[] PROTECTED_DIR_NAMES = {StorageManager2.appRootName, "DCIM"};


    public String getOwner() {
        return owner;
    }

    public String getSubtype() {
        return subtype;
    }

    public FileItem() {
    }

    /**
     * Copies the identity and display fields. owner, subtype, context, checked and the media
     * fields stay at their defaults, and loaded is reset, so a copied folder reports its size as
     * still calculating.
     */
    FileItem(FileItem clone) {
        this.thumbnail = clone.thumbnail;
        this.category = clone.category;
        this.title = clone.title;
        this.url = clone.url;
        this.thumbUrl = clone.thumbUrl;
        this.size = clone.size;
        this.date = clone.date;
        this.thumbnail = clone.thumbnail;
        this.json = clone.json;
        this.path = clone.path;
        loaded = false;
    }

    /**
     * Absent keys read as "" or 0 through the opt* getters, except owner, which stays null unless
     * present. album, artist and duration are read only for audio and video, and album_id only for
     * audio.
     */
    public FileItem(JSONObject json) {
        if (json.has("owner")) {
            this.owner = json.optString("owner");
        }
        this.category = json.optString("category");
        this.subtype = json.optString("subtype");
        this.size = json.optLong("size");
        this.title = json.optString("title");
        this.url = json.optString("url");
        if (isAudio() || isVideo()) {
            this.album = json.optString("album");
            this.artist = json.optString("artist");
            this.duration = json.optLong("duration");
            if (isAudio()) this.albumId = json.optLong("album_id");
        }

        this.thumbUrl = json.optString("thumb_url");
        this.path = json.optString("path");

        this.json = json;
        loaded = false;
        if ("image".equals(category)) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            idColumn = MediaStore.Images.Media._ID;
        } else if ("video".equals(category)) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            idColumn = MediaStore.Video.Media._ID;
        } else if ("audio".equals(category)) {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            idColumn = MediaStore.Audio.Media._ID;
        }
    }

    private List<MenuItemSpec> createNoMenuItems() {
        return new ArrayList<MenuItemSpec>();
    }

    /**
     * Maps image to 1, audio to 2, video to 3 and app to 4. For any other category the FileUtils
     * rating of the path is mapped instead: 1 to 2, 2 to 3, 3 to 1, 12 to 4, and anything else to
     * 0.
     */
    public int getCategoryType() {
        int type = 0;
        if (isApp()) {
            type = 4;
        } else if (isAudio()) {
            type = 2;
        } else if (isVideo()) {
            type = 3;
        } else if (isImage()) {
            type = 1;
        } else {
            int fileType = FileUtils.getFileType(path);
            if (1 == fileType) {
                type = 2;
            } else if (2 == fileType) {
                type = 3;
            } else if (3 == fileType) {
                type = 1;
            } else if (12 == fileType) {
                type = 4;
            } else {
                type = 0;
            }
        }
        return type;
    }

    /**
     * Type 1 gets the view label, 4 the install label, 2 and 3 keep the play label, and 0 gets the
     * open label.
     */
    private int getPlayLabel() {
        int label = R.string.common_play;
        switch (getCategoryType()) {
            case 1:
                label = R.string.common_view;
                break;
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
                break;
            case 4:
                label = R.string.common_install;
                break;
            default:
                label = R.string.common_open;
                break;
        }
        return label;
    }

    /**
     * Returns null for a hidden-type item titled "..", so callers must allow for that. The
     * recommend entry comes first for items that are not hidden-type and whose path lacks the text
     * "video".
     */
    private List<MenuItemSpec> buildMenuItems() {
        ArrayList<MenuItemSpec> items = new ArrayList<MenuItemSpec>();
        int labelString = getPlayLabel();
        if (!isHiddenFile()) {
            if (!path.contains("video")) {
                items.add(new MenuItemSpec(ACTION_RECOMMEND, R.drawable.icon, R.string.rerecommend));
            }
        }
        if ("app".equals(category)) {
            // thumbUrl is compared with this app's own package name. A match gets backup and
            // property; any other app gets open, property and more.
            if (!context.getPackageName().equals(this.thumbUrl)) {
                items.add(new MenuItemSpec(ACTION_OPEN, R.drawable.icon, labelString));
                items.add(new MenuItemSpec(ACTION_PROPERTY, R.drawable.icon, R.string.common_property));
                items.add(new MenuItemSpec(ACTION_MORE, R.drawable.icon, R.string.common_more));
            } else {
                items.add(new MenuItemSpec(ACTION_BACKUP, R.drawable.icon, R.string.common_backup));
                items.add(new MenuItemSpec(ACTION_PROPERTY, R.drawable.icon, R.string.common_property));
            }
        } else {
            if (isHiddenFile()) {
                if ("..".equals(title)) {
                    return null;
                } else {
                    // Items in protected places keep only the property entry.
                    if (!isProtectedPath(this.path)) {
                        items.add(new MenuItemSpec(ACTION_DELETE, R.drawable.icon, R.string.delete));
                        items.add(new MenuItemSpec(ACTION_REN, R.drawable.icon, R.string.common_rename));
                    }
                    items.add(new MenuItemSpec(ACTION_PROPERTY, R.drawable.icon, R.string.common_property));
                }

            } else {
                items.add(new MenuItemSpec(ACTION_OPEN, R.drawable.icon, labelString));
                items.add(new MenuItemSpec(ACTION_PROPERTY, R.drawable.icon, R.string.common_property));
                items.add(new MenuItemSpec(ACTION_MORE, R.drawable.icon, R.string.common_more));
            }
        }

        return items;
    }

    /**
     * A checked item gets an empty list; target is not used.
     */
    public List<MenuItemSpec> getMenuItems(View target) {
        return isChecked() ? createNoMenuItems() : buildMenuItems();
    }

    /**
     * Tests the parent folder, not the path itself. Parents under zapya/folder or zapya/misc are
     * never protected; otherwise a parent starting with /sdcard/DCIM or /mnt/sdcard/DCIM, or
     * containing zapya anywhere, is protected. So /sdcard/DCIM/Camera/a.jpg is protected and
     * /sdcard/zapya/folder/a.txt is not, while a null or empty path gives false.
     */
    private boolean isProtectedPath(String path) {
        boolean isProtected = false;
        if (path != null && path.length() != 0) {
            File file = new File(path);
            File parentFile = file.getParentFile();
            path = parentFile.getAbsolutePath();
            if (!path.contains("zapya/folder") && !path.contains("zapya/misc")) {
                if (path.startsWith("/sdcard/DCIM")) {
                    isProtected = true;
                } else if (path.startsWith("/mnt/sdcard/DCIM")) {
                    isProtected = true;
                } else if (path.contains("zapya")) {
                    isProtected = true;
                }
            }
        }

        return isProtected;
    }

    /**
     * Apps always get uninstall, backup and the first send-to-mobile entry. Other items get delete
     * and rename unless they are hidden-type, in which case only the header remains.
     */
    public void fillContextMenu(ContextMenu menu) {
        menu.setHeaderIcon(R.drawable.icon);
        menu.setHeaderTitle(R.string.common_more);
        if ("app".equals(this.category)) {
            menu.add(0, ACTION_UNINSTALL, 0, R.string.common_uninstall);
            menu.add(0, ACTION_BACKUP, 0, R.string.common_backup);
            if (this.category.equals("app")) {
                menu.add(0, ACTION_SEND_MOBILE, 0, R.string.dm_menu_mobile);
            } else {
                if (AppInfoCache.packageMap.containsKey(this.getThumbUrl()) && AppInfoCache.packageMap.get(this.getThumbUrl()) == AppInfoDbHelper.PRESENT_VALUE) {
                    menu.add(0, ACTION_SEND_MOBILE, 0, R.string.dm_menu_mobile2);
                }
            }
        } else {
            if (!isHiddenFile()) {
                menu.add(0, ACTION_DELETE, 0, R.string.delete);
                menu.add(0, ACTION_REN, 0, R.string.common_rename);
            }
        }
    }

    /**
     * Dispatches to IconItemActions with this item; performMenuItem feeds it the chosen
     * MenuItemSpec's id.
     */
    public void performAction(Context context, int action, ResultCallback result) {
        IconItemActions.performAction(context, this, action, result);
    }

    public void performMenuItem(MenuItemSpec item, Context context, ResultCallback result) {
        performAction(context, item.getItemId(), result);
    }

    public boolean isMedia() {
        return isImage() || isVideo();
    }

    /**
     * The title, not the path, is rated. FileUtils types 1 to 3 are the ones getCategoryType maps
     * to audio, video and image.
     */
    public boolean isMediaFolder() {
        if (isFolder() && !isHiddenFile()) {
            int type = FileUtils.getFileType(title);
            if (1 == type || 2 == type || 3 == type) {
                return true;
            }
        }
        return false;
    }

    public boolean isApp() {
        return "app".equals(category);
    }

    public boolean isAudio() {
        return "audio".equals(category);
    }

    public boolean isImage() {
        return "image".equals(category);
    }

    public boolean isVideo() {
        return "video".equals(category);
    }

    /**
     * A folder's size is known only once it has been loaded.
     */
    public boolean isSizeCalculating() {
        return isFolder() && !loaded;
    }

    public boolean isFolder() {
        return "folder".equals(category);
    }

    @Override
    public String toString() {
        return "category=" + category + ", title=" + title + ", url=" + url + ", size=" + size + ", date=" + date + "," +
                "json=" + json;
    }

    @Override
    public int hashCode() {
        // Built from category and path, the fields that equals compares.
        int h = category != null ? category.hashCode() : 0;
        return 31 * h + (path != null ? path.hashCode() : 0);
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    /**
     * Needs context set first; the size is formatted by the platform's file-size formatter.
     */
    public String getSizeText() {
        return Formatter.formatFileSize(context, size);
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }


    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Folders and unknown categories give an empty string rather than null.
     */
    public String getMimeType() {
        if (isApp()) {
            return "application/vnd.android.package-archive";
        } else if (isFolder()) {
            return "";
        } else if (isImage()) {
            return "image/*";
        } else if (isVideo()) {
            return "video/*";
        } else if (isAudio()) {
            return "audio/*";
        }
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof FileItem))
            return false;
        FileItem that = (FileItem) o;
        // A null category or path matches only a null value on the other item.
        if (this.category == null ? that.category != null : !this.category.equals(that.category)) {
            return false;
        }
        if (this.path == null ? that.path != null : !this.path.equals(that.path)) {
            return false;
        }
        return true;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    /**
     * Decided by MediaUtils.isDirType on subtype, which the JSON constructor fills and the copy
     * constructor leaves null.
     */
    public boolean isHiddenFile() {
        return MediaUtils.isDirType(subtype);
    }

    public long getDuration() {
        return duration;
    }

}
