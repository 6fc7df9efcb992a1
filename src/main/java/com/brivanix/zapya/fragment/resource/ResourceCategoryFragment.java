/*
 * Shows four resource tiles in a grid (apps, media, photos, files), each holding a pair of
 * DmCategory entries from a four-by-two table. onViewCreated fills the title table, builds the
 * categories from it, wraps each row in a CategoryItem and gives the list to InteactGridAdapter,
 * which draws one icon and title per tile. Taps go through mOnClickListener to onGridItemClick,
 * which looks up the tapped item. setShowHeader and setTitleString only take effect when called
 * before the view is created.
 */
package com.brivanix.zapya.fragment.resource;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.localfiles.LocalFilesManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.ui.DmCategory;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class ResourceCategoryFragment extends Fragment {
    /**
     * ArrayAdapter.addAll needs API 11, the first level above GINGERBREAD_MR1; older devices add
     * items one at a time.
     */
    private static final boolean CAN_ADD_ALL = (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1);
    private static final String TAG = ResourceCategoryFragment.class.getSimpleName();
    /**
     * Same as new DmCategory[4][2]: one row per tile, two categories per row, filled by
     * initCategory.
     */
    private DmCategory[][] categories = ((DmCategory[][]) Array.newInstance(DmCategory.class, new int[]{4, 2}));
    private List items;
    /**
     * The cast to GridView holds because this listener is only set on mGridView.
     */
    private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            ResourceCategoryFragment.this.onGridItemClick((GridView) adapterView, view, position, id);
        }
    };
    private InteactGridAdapter mGridAdapter;
    private GridView mGridView;
    private OnResourceItemClickListener mOnResourceItemClickListener;
    private boolean showHeader;
    /**
     * Title string ids in the same four-by-two shape as categories.
     */
    private int[][] titles = ((int[][]) Array.newInstance(Integer.TYPE, new int[]{4, 2}));
    /**
     * Default title, replaced by setTitleString.
     */
    private int titleResId = R.string.resource_title;

    /**
     * ArrayAdapter of CategoryItem objects; the layout given to super is not used for rows because
     * getView inflates interact_item itself.
     */
    public class InteactGridAdapter extends ArrayAdapter {
        private final LayoutInflater mInflater;

        public InteactGridAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_2);
            this.mInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        }

        /**
         * Replaces the whole contents; a null list leaves the adapter empty.
         */
        public void setData(List list) {
            clear();
            if (list != null) {
                if (ResourceCategoryFragment.CAN_ADD_ALL) {
                    addAll(list);
                } else {
                    for (CategoryItem categoryItem : (List<CategoryItem>) list) {
                        add(categoryItem);
                    }
                }
            }
            // Notifies even for a null list, so the grid clears.
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses a recycled row and inflates only for new ones; both child views are looked up
            // again on every call.
            if (view == null) {
                view = this.mInflater.inflate(R.layout.interact_item, parent, false);
            }
            CategoryItem categoryItem = (CategoryItem) getItem(position);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(categoryItem.iconRes);
            ((TextView) view.findViewById(R.id.name)).setText(categoryItem.titleRes);
            return view;
        }
    }

    public interface OnResourceItemClickListener {
    }

    /**
     * One tile: title and icon resource ids plus the row of categories it stands for; flags always
     * starts at 0.
     */
    public static final class CategoryItem {
        DmCategory[] categories;
        int flags;
        int iconRes;
        int titleRes;

        public CategoryItem(int titleRes, int iconRes, DmCategory[] categories) {
            this.titleRes = titleRes;
            this.flags = 0;
            this.iconRes = iconRes;
            this.categories = categories;
        }
    }

    /**
     * Read in onViewCreated, so it must be set before the view is created; false hides the header.
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /**
     * Also read in onViewCreated, so it must be set before the view is created.
     */
    public void setTitleString(int titleResId) {
        this.titleResId = titleResId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.localresources_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!this.showHeader) {
            // INVISIBLE, so the header still takes its space.
            view.findViewById(R.id.header).setVisibility(View.INVISIBLE);
        }
        TextView textView = (TextView) view.findViewById(R.id.title);
        // The layout may have no title view, in which case the title is skipped.
        if (textView != null) {
            textView.setText(this.titleResId);
        }
        this.mGridView = (GridView) view.findViewById(R.id.gridView);
        this.mGridAdapter = new InteactGridAdapter(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        this.mGridView.setAdapter(this.mGridAdapter);
        this.mGridView.setOnItemClickListener(this.mOnClickListener);
        // Fills the categories table before the tiles below take their rows from it.
        initCategory();
        this.items = new ArrayList();
        // Tile i takes row i of categories: 0 apps, 1 media, 2 photos, 3 files.
        this.items.add(new CategoryItem(R.string.resource_cate_apps, R.drawable.zapya_interactive_phone_app_game, this.categories[0]));
        this.items.add(new CategoryItem(R.string.resource_cate_media, R.drawable.zapya_interactive_phone_video_music, this.categories[1]));
        this.items.add(new CategoryItem(R.string.resource_cate_photos, R.drawable.zapya_interactive_phone_photo_pic, this.categories[2]));
        this.items.add(new CategoryItem(R.string.resource_cate_file, R.drawable.zapya_interactive_phone_folder, this.categories[3]));
        this.mGridAdapter.setData(this.items);
        LocalFilesManager.getInstance();
    }

    public void setOnResourceItemClickListener(OnResourceItemClickListener onResourceItemClickListener) {
        this.mOnResourceItemClickListener = onResourceItemClickListener;
    }

    /**
     * The grid has no header row, so position maps straight to an adapter item.
     */
    public void onGridItemClick(GridView gridView, View view, int position, long id) {
        CategoryItem categoryItem = (CategoryItem) this.mGridAdapter.getItem(position);
        if (this.mOnResourceItemClickListener != null) {
            OnResourceItemClickListener onResourceItemClickListener = this.mOnResourceItemClickListener;
        }
        String tag = TAG;
        String message = "-------- clicked:" + categoryItem.categories;
    }

    /**
     * Titles are filled first because each DmCategory is built from a titles entry, which would
     * still be 0 otherwise. The last row pairs two folders, one at getAppDir and one at
     * getExternalStorageRoot.
     */
    private void initCategory() {
        this.titles[0][0] = R.string.dm_tab_title_game;
        this.titles[0][1] = R.string.dm_tab_title_apps;
        this.titles[1][0] = R.string.dm_tab_title_music;
        this.titles[1][1] = R.string.dm_tab_title_movies;
        this.titles[2][0] = R.string.dm_tab_title_camera;
        this.titles[2][1] = R.string.dm_tab_title_photos;
        this.titles[3][0] = R.string.dm_tab_title_zapya;
        this.titles[3][1] = R.string.dm_tab_title_sdcard;
        this.categories[0][0] = new DmCategory("app", this.titles[0][0], 32);
        this.categories[0][1] = new DmCategory("app", this.titles[0][1], 0);
        this.categories[1][1] = new DmCategory("video", this.titles[1][1], 0);
        this.categories[1][0] = new DmCategory("audio", this.titles[1][0], 0);
        this.categories[2][0] = new DmCategory("image", this.titles[2][0], 64);
        this.categories[2][1] = new DmCategory("image", this.titles[2][1], 0);
        this.categories[3][0] = new DmCategory("folder", this.titles[3][0], StorageManager2.getInstance().getAppDir(), 128);
        StorageManager2.getInstance();
        this.categories[3][1] = new DmCategory("folder", this.titles[3][1], StorageManager2.getInstance().getExternalStorageRoot(), 0);
    }
}
