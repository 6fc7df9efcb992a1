/*
 * Binds FileItem entries into list rows, using a separate row layout for hidden files and a
 * per-category layout for the rest. init picks the layout and flags from the DmCategory once.
 * getItemViewType and getViewTypeCount keep hidden-file rows and normal rows in separate recycling
 * pools, so a recycled view always matches its layout. getView fills a ResourceViewHolder and lets
 * setMyFolderSpeci handle special folder entries. Otherwise it writes the trimmed title and the
 * second and third lines, sets the media-folder marker and requests the thumbnail from the
 * AsyncImageLoader.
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
 * list
 *
 */
public class ResourceListAdapter extends ResourceBaseAdapter {
    private int viewId;
    /**
     * True for audio, video and image categories. When false, the background view serves as a
     * per-item media-folder marker.
     */
    private boolean backgroundVisible;
    private boolean needRefreshListFirst = true;
    private int column = 4;
    
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_NORMAL_DIR = 1;
    
    /**
     * Set in init for audio categories. This private field is separate from the inherited isAudio,
     * which this class does not set.
     */
    private boolean isAudio;

    public ResourceListAdapter(Context context, AsyncImageLoader asyncImageLoader, DmCategory category) {
        super(context, asyncImageLoader ,category);
        init();
    }
    

    @Override
    public int getItemViewType(int position) {
        // Positions past the end, and every non-hidden item, use TYPE_NORMAL.
        if (position < getCount()) {
        	FileItem item = getItem(position);
            if (item.isHiddenFile()) {
                return TYPE_NORMAL_DIR;
            }
        }
        return TYPE_NORMAL;
    }


    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, because ListView sizes
        // its recycler from it.
        return 2;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int itemType = getItemViewType(position);
        ResourceViewHolder holder;
        IntHolder positionHolder;
        if (convertView == null) {
            holder = new ResourceViewHolder();
            // Hidden-file rows use the directory layout and never get title2. This matches the
            // binding below, which writes title2 only for non-hidden items.
            if (itemType == TYPE_NORMAL_DIR) {
                convertView = mInflater
                        .inflate(R.layout.dm_list_dir_item, parent, false);
            } else {
                convertView = mInflater.inflate(viewId, parent, false);
                holder.title2 = (TextView) convertView.findViewById(R.id.title2);

            }
            if (mCategory.isVideo()) {
                holder.length = (TextView) convertView.findViewById(R.id.length);

            } else if (mCategory.isAudio()) {
                holder.title3 = (TextView) convertView.findViewById(R.id.title3);
            }
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            // background is looked up in every layout. When backgroundVisible is false it starts
            // INVISIBLE until the bind below sets it.
            holder.background=(ImageView) convertView.findViewById(R.id.background);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            if(backgroundVisible){
            }else{
                holder.background.setVisibility(View.INVISIBLE);
            }

            
            convertView.setTag(holder);
            positionHolder=new IntHolder();
            holder.icon.setTag(positionHolder);
        } else {
            holder = (ResourceViewHolder) convertView.getTag();
            positionHolder=(IntHolder)holder.icon.getTag();
        }
        
        AbsListView listView=(AbsListView) parent;
        if(position==0&&!needRefreshListFirst&&listView.getFirstVisiblePosition()>column){
            needRefreshListFirst=false;
        }
        else{
            
            // Records the bound position on the icon's IntHolder before its thumbnail is
            // requested.
            positionHolder.value=position;
            
            ImageView icon = holder.icon;
            if (position < getCount()) {
                FileItem item = getItem(position);
                if (item != null) {
                    holder.item = item;
                    if (mCategory.isVideo()) {
                        holder.length.setText(MediaUtils.formatDuration(item.getDuration()));
                    }

                    if (mCategory.isFolder()){
                        // For specially styled folder entries, the media-folder marker is set and
                        // the method returns before the title trimming, the second line and the
                        // thumbnail load.
                        if(setMyFolderSpeci(item, holder.icon, holder.title)){
                        	if(!backgroundVisible){
                                if (item.isMediaFolder()) {
                                    holder.background.setVisibility(View.VISIBLE);
                                } else {
                                    holder.background.setVisibility(View.GONE);
                                }
                            }
                         return convertView;
                        }
                    }

                    String title = item.getTitle();
                    // Same trimming as the grid: "track.mp3" becomes "track", while ".nomedia" and
                    // folder names stay whole.
                    if (!item.isFolder() && title != null) {
                        int idx = title.lastIndexOf('.');
                        title = idx > 0 ? title.substring(0, idx) : title;
                    }
                    // Guards against a layout that lacks a title view.
                    if(holder.title!=null){
                    	holder.title.setText(title);
                    }

                    // Audio rows put the artist on the second line and the display name on the
                    // third. Other non-hidden rows make title2 visible and show the display name
                    // there.
                    if (isAudio && !item.isHiddenFile()) {
                        holder.title2.setText(item.getArtist());
                        holder.title3.setText(item.displayName);
                        
                    } else if (!item.isHiddenFile()) {
                        holder.title2.setVisibility(View.VISIBLE);
                        holder.title2.setText(item.displayName);
                    }

                    // Only non-media categories show or hide the marker per item. Media categories
                    // keep the background as the layout defined it.
                    if(!backgroundVisible){
                    	
                        if (item.isMediaFolder()) {
                            holder.background.setVisibility(View.VISIBLE);
                        } else {
                            holder.background.setVisibility(View.GONE);
                        }
                    }
                    asyncImageLoader.loadThumb(item, false,icon, position);
                }

            }
        }
        return convertView;
    }

    private void init() {
        
        // backgroundVisible and isAudio are set first. The layout is then picked in the order
        // video, audio, image, and every other category shares dm_list_item.
        if (mCategory.isAudio()||mCategory.isVideo()||mCategory.isImage()) {
            backgroundVisible=true;
        } 
        if (mCategory.isAudio()){
            isAudio = true;
        } 
        
        if (mCategory.isVideo()) {
            viewId = R.layout.dm_list_video_item;// video item
        } else if (mCategory.isAudio()) {
            viewId = R.layout.dm_list_audio_item;// music item
        } else if (mCategory.isImage()) {
            viewId = R.layout.dm_list_img_item;
        } else {
            viewId = R.layout.dm_list_item; // apps, docs item
        }
    }

}
