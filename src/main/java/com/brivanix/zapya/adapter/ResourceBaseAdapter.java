/*
 * Shared base for the file list and grid adapters. It keeps FileItem data in an ArrayAdapter
 * together with the category being shown, the thumbnail loader and the inflater, and leaves
 * getView to subclasses. setData refills the adapter in one step, falling back to per-item add on
 * platforms older than ArrayAdapter.addAll. setMyFolderSpeci gives folder listings their special
 * entries: fixed icons and titles for five named subfolders of the storage base folder, and a
 * parent-folder row for "..". Subclasses call it while binding and stop binding a row when it
 * returns true.
 */
package com.brivanix.zapya.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.zapya.R;
import com.brivanix.zapya.object.DmCategory;
import com.brivanix.zapya.util.AsyncImageLoader;
import com.brivanix.zapya.util.FileItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceBaseAdapter extends ArrayAdapter<FileItem> {
    /**
     * Taken from AccountManager.getInstance() in the constructor.
     */
    protected AccountManager localUserManager;
    protected DmCategory mCategory;
    
    protected boolean isVideo;
    protected boolean isApps;
    /**
     * Built lazily on the first root-folder bind and reused for the life of the adapter. It maps a
     * folder title to its icon and title resources.
     */
    private Map<String, FolderStyle> zaypaHomeResMap = null;
    
    protected boolean isAudio;
    protected boolean isImage;
    protected boolean isFolder;
    protected AsyncImageLoader asyncImageLoader;
    protected final LayoutInflater mInflater;
    
  	@SuppressLint("NewApi")
	public void setData(List<FileItem> data) {
        // A null list just empties the adapter. In either case, a single notifyDataSetChanged
        // follows the refill.
        clear();
        if (data != null) {
            if (CAN_ADD_ALL) {
                addAll(data);
            } else {
                for (FileItem p : data) {
                    add(p);
                }
            }
        }
        notifyDataSetChanged();
    }
    
    private static final boolean CAN_ADD_ALL;
	static {
        // ArrayAdapter.addAll arrived in API 11, so it is used only above GINGERBREAD_MR1 (API
        // 10).
        CAN_ADD_ALL = android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1;
    }
	
	/**
	 * Views are found once per row and kept on the row's tag. Subclasses fill only the fields
	 * their layout has, so the rest stay null.
	 */
	public static class ResourceViewHolder {
	    ImageView icon;
	    ImageView background;
	    TextView title;
	    TextView title2;
	    TextView title3;
	    TextView length;
	    public FileItem item;
	}
    
    /** 初始化成员变量
     * @param context
     */
    public ResourceBaseAdapter(Context context, AsyncImageLoader asyncImageLoader, DmCategory category) {
        // Resource id 0 is passed because subclasses inflate their own layouts in getView.
        super(context, 0);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.asyncImageLoader = asyncImageLoader;
        this.mCategory = category;
        localUserManager = AccountManager.getInstance();
    }
    
    static class FolderStyle {
        public int iconRes;
        public int titleRes;
    }

    /**
     * Returns true when it has set the icon and title itself, which tells the caller to skip the
     * usual binding.
     */
    protected boolean setMyFolderSpeci(FileItem item, ImageView icon,
            TextView title) {
        if (mCategory.isFolder()) {
            int count = mCategory.getCount();
            // 跟目录
            if ((count & 0x80) == 0x80) {
                String basePath = StorageManager2.getInstance().getBasePath();
                String catLabel = mCategory.getLabel();
                if (basePath.equals(catLabel)) {
                    if (zaypaHomeResMap == null) {
                        int[] iconRes = new int[]{
                                R.drawable.nana_icon_box_video,
                                R.drawable.nana_icon_box_app,
                                R.drawable.nana_icon_box_photo,
                                R.drawable.nana_icon_box_music,
                                R.drawable.nana_icon_box_other};
                        int[] titleRes = new int[]{
                                R.string.dm_zapya_video_name,
                                R.string.dm_zapya_app_name,
                                R.string.dm_zapya_photo_name,
                                R.string.dm_zapya_music_name,
                                R.string.dm_zapya_misc_name};
                        // The three arrays are parallel: index i pairs key[i] with iconRes[i] and
                        // titleRes[i].
                        String[] key = new String[]{"video","app","photo","music","misc"};
                        zaypaHomeResMap = new HashMap<String, FolderStyle>();
                        for(int i = 0; i < iconRes.length; i++){
                            FolderStyle fs = new FolderStyle();
                            fs.iconRes=iconRes[i];
                            fs.titleRes=titleRes[i];
                            zaypaHomeResMap.put(key[i],fs);
                        }
                    }
                    // Items whose title is not one of the five keys fall through to the ".." check
                    // and then to false.
                    FolderStyle style = zaypaHomeResMap.get(item.getTitle());
                    if (style != null) {
                        title.setText(style.titleRes);
                        icon.setImageResource(style.iconRes);
                        return true;
                    }
                }
            }
            // else 子目录
            if ("..".equals(item.getTitle())) {
                icon.setImageResource(R.drawable.zapya_data_folder_dir);
                title.setText(getContext().getResources().getString(R.string.dm_zapya_parent_folder));
                return true;
            }
        }
        return false;
    }

}
