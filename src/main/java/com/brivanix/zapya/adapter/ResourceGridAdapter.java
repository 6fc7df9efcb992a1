/*
 * Binds FileItem entries into grid cells whose layout depends on the category. init chooses once
 * from the DmCategory among video, audio, image, app or folder. getView creates a
 * ResourceViewHolder per cell and fills only the views that layout has. It then sets the duration,
 * trimmed title and display name as the category calls for, and asks the AsyncImageLoader for the
 * thumbnail. Folder rows first pass through setMyFolderSpeci and skip the thumbnail when it
 * handles them. As an OnScrollListener it also pauses and resumes the loader's tasks, which takes
 * effect only if it is registered on the grid.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.object.DmCategory;
import com.brivanix.zapya.util.AsyncImageLoader;
import com.brivanix.zapya.util.FileItem;
import com.brivanix.zapya.util.IntHolder;
import com.brivanix.zapya.util.MediaUtils;

/**
 * grid
 *
 */
public class ResourceGridAdapter extends ResourceBaseAdapter implements AbsListView.OnScrollListener {
    /**
     * Layout inflated for every cell, set once in init.
     */
    private int viewId;
    
    private boolean isGalleryView;
    private boolean needRefreshGridFirst = true;
    /**
     * Compared with the list's first visible position in getView.
     */
    private int column = 4;
    
    /**
     * Screen width in pixels, read once in the constructor. Gallery cells are screenWidth/4 tall,
     * e.g. 270 px on a 1080 px wide screen.
     */
    private int screenWidth;

    public ResourceGridAdapter(Context context, AsyncImageLoader asyncImageLoader, DmCategory category) {
        super(context, asyncImageLoader, category);
        init();
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ResourceViewHolder holder;
        IntHolder positionHolder;
        if (convertView == null) {
            holder = new ResourceViewHolder();
            convertView = mInflater.inflate(viewId, null);

            // Only the views the category's layout provides are looked up. For example, title
            // stays null for image and video cells and must not be written there.
            if (isVideo) {
                holder.length = (TextView) convertView.findViewById(R.id.length);
            }else if (isApps) {
            }

            if (!(isImage || isVideo)) {
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.title2 = (TextView) convertView.findViewById(R.id.title2);

            } 
            if(isFolder){
               holder.background=(ImageView) convertView.findViewById(R.id.background);
            }
            
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            // Image and video cells get a fixed height of a quarter of the screen width and fill
            // the column's width.
            if(isGalleryView){
                
                android.widget.AbsListView.LayoutParams params =
                    new android.widget.AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenWidth/4);
                    convertView.setLayoutParams(params);
            }
            convertView.setTag(holder);
            // The IntHolder on the icon tag records which position the icon is bound to. It is
            // rewritten on every bind before the thumbnail load.
            positionHolder=new IntHolder();
            holder.icon.setTag(positionHolder);
        } else {
            holder = (ResourceViewHolder) convertView.getTag();
            positionHolder=(IntHolder)holder.icon.getTag();
        }
        
        AbsListView listView=(AbsListView) parent;
        
        if(position==0&&!needRefreshGridFirst&&listView.getFirstVisiblePosition()>column){
            needRefreshGridFirst=false;
        }
        else{
        positionHolder.value = position;
        // Positions at or beyond getCount keep whatever the recycled view last showed.
        if (position < getCount()) {
            FileItem item = getItem(position);
            if (item != null) {
                holder.item = item;
                if (isVideo) {
                    holder.length.setText(MediaUtils.formatDuration(item
                            .getDuration()));
                } else if (isImage) {
                } else {
                    
                    // Media-folder items show the background view and all others hide it, before
                    // any special folder styling is applied.
                    if(isFolder){
                        if (item.isMediaFolder()) {
                            holder.background.setVisibility(View.VISIBLE);
                        } else {
                            holder.background.setVisibility(View.GONE);
                        }
                        // When the folder entry was styled specially, the second line is cleared
                        // and the method returns early without loading a thumbnail.
                        if(setMyFolderSpeci(item, holder.icon, holder.title)){
                            holder.title2.setText(null);
                            return convertView;
                        }

                    }
                   
                    String title = item.getTitle();
                    // File names lose their extension while folders keep the full name. idx > 0
                    // keeps names that only start with a dot, so "song.mp3" becomes "song" while
                    // ".nomedia" stays whole.
                    if (!item.isFolder() && title != null) {
                        int idx = title.lastIndexOf('.');
                        title = idx > 0 ? title.substring(0, idx) : title;
                    }
                    holder.title.setText(title);
                    // Hidden files show an empty second line.
                    if (!item.isHiddenFile()) {
                        holder.title2.setText(item.displayName);
                    }else{
                        holder.title2.setText(null);
                    }
                }
                
                // Runs for every category, including video and image cells, which set no title.
                asyncImageLoader.loadThumb(item, false,holder.icon, position);
            }

        }
    }
        return convertView;
    }
    
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

	}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            asyncImageLoader.pauseTasks();
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            asyncImageLoader.resumeTasks();
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            asyncImageLoader.resumeTasks();
        }
    }
    
    private void init() {
        // isGalleryView is set for image or video independently of the chain below. The chain
        // checks in order, so a category matching several checks takes the first one, and anything
        // not video, audio, image or app is treated as a folder.
        if (mCategory.isImage()||mCategory.isVideo()) {
            isGalleryView = true;
        }
        if (mCategory.isVideo()) {
            viewId = R.layout.dm_grid_video_item;
            isVideo = true;
        } else if (mCategory.isAudio()) {
            isAudio = true;
            viewId = R.layout.dm_grid_item;
        } else if (mCategory.isImage()) {
            isImage = true;
            viewId = R.layout.dm_grid_img_item;
        } else if (mCategory.isApp()) {
            isApps = true;
            viewId = R.layout.dm_grid_item_app;// app item
        } else {
            isFolder=true;
            viewId = R.layout.dm_grid_item;
        }
    }
}
