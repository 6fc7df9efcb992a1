/*
 * Shows a file thumbnail in one of two frames, frame H or frame S, where frame S also holds a
 * cover image that can be shown or hidden; the three views come from one layout inflated at
 * construction. Every update picks the frame, hides the other one, and returns the image view that
 * got the picture. That picture comes either from a TransferItem through a ThumbLoader or from a
 * caller-supplied Bitmap with a category string. The category string of the last bitmap update is
 * kept so update(Bitmap) can redraw in the same arrangement.
 */
package com.brivanix.zapya.ui.transfer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivanix.library.file.provider.TransferItem;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.FileIconUtils;
import com.brivanix.zapya.util.ItemTag;
import com.brivanix.zapya.util.ThumbLoader;

public class ThumbView extends LinearLayout {
    private FrameLayout frameH;
    private FrameLayout frameS;
    private ImageView thumbH;
    private ImageView thumbS;
    private ImageView coverS;
    /**
     * Category from the last three- or two-argument bitmap update; null until one runs, which
     * makes update(Bitmap) fall to the S frame.
     */
    private String category;

    public ThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThumbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflating with a null parent drops the layout root's XML layout params, so addView gives
        // it this LinearLayout's default ones.
        addView(inflate(getContext(), R.layout.session_transfer_thumb, null));
        frameH = (FrameLayout) findViewById(R.id.thumb_frame_h);
        frameS = (FrameLayout) findViewById(R.id.thumb_frame_s);
        thumbH = (ImageView) findViewById(R.id.thumb_h);
        thumbS = (ImageView) findViewById(R.id.thumb_s);
        coverS = (ImageView) findViewById(R.id.thumb_cover_s);
    }

    /**
     * Category codes 2 and 3 use frame H; code 0 uses frame S without cover; any other code, for
     * example 1, uses frame S with the cover visible. The H branch leaves coverS as it was.
     */
    private ImageView checkCategory(TransferItem item) {
        ImageView iv;
        switch (item.getCategory()) {
            case 2:
            case 3:
                frameH.setVisibility(View.VISIBLE);
                frameS.setVisibility(View.GONE);
                iv = thumbH;
                break;
            case 0:
                frameH.setVisibility(View.GONE);
                frameS.setVisibility(View.VISIBLE);
                coverS.setVisibility(View.GONE);
                iv = thumbS;
                break;
            default:
                // small and cover
                frameH.setVisibility(View.GONE);
                frameS.setVisibility(View.VISIBLE);
                coverS.setVisibility(View.VISIBLE);
                iv = thumbS;
                break;
        }
        return iv;
    }

    /**
     * Returns the chosen image view so the caller can keep it, as TransferView does by storing it
     * as its own tag.
     */
    public View update(TransferItem item, ThumbLoader loader) {
        ImageView iv = checkCategory(item);
        int userFrom = item.getUserFrom();
        ItemTag itemTag = null;
        // For userFrom 1 no loading happens: a fixed drawable is shown and the tag is cleared, so
        // a later rebind to another item builds a fresh ItemTag.
        if (userFrom == 1) {
            iv.setImageResource(R.drawable.home_commu_trans_others);
            iv.setTag(null);
        } else {
            // The ItemTag is reused when the view is rebound, and its key is always overwritten
            // first, so the loader never sees the key of an item previously shown here.
            itemTag = (ItemTag) iv.getTag();
            if (itemTag == null) {
                itemTag = new ItemTag();
                itemTag.key = item.getKey();
                iv.setTag(itemTag);
            } else {
                itemTag.key = item.getKey();
            }
            if (item.isReceive()) {
                loader.loadRecvThumb(item, iv);
            } else {
                loader.loadSendThumb(item, iv);
            }
        }
        return iv;
    }

    /**
     * Only the exact strings "image" and "video" match; null or other case gives false, since
     * equals is called on the literal.
     */
    private boolean isLarge(String category) {
        if ("image".equals(category) || "video".equals(category)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes "dir" as the mimetype for the icon lookup when no bitmap is given.
     */
    public View update(Bitmap bitmap, String category) {
        return update(bitmap, category, "dir");
    }

    public View update(Bitmap bitmap, String category, String mimetype) {
        this.category = category;
        ImageView iv;
        // With no bitmap, a resource icon chosen from category and mimetype fills the same frame a
        // bitmap would; for example a null bitmap with "video" shows the icon in frame H.
        if (bitmap == null) {
            // check large image first
            if (isLarge(category)) {
                frameH.setVisibility(View.VISIBLE);
                frameS.setVisibility(View.GONE);
                thumbH.setImageResource(FileIconUtils.getFileIconRes(null, category, mimetype));
                iv = thumbH;
            } else {
                frameH.setVisibility(View.GONE);
                frameS.setVisibility(View.VISIBLE);
                thumbS.setImageResource(FileIconUtils.getFileIconRes(null, category, mimetype));
                iv = thumbS;
            }
        } else {
            if (isLarge(category)) {
                frameH.setVisibility(View.VISIBLE);
                frameS.setVisibility(View.GONE);
                thumbH.setImageBitmap(bitmap);
                iv = thumbH;
            } else {
                frameH.setVisibility(View.GONE);
                frameS.setVisibility(View.VISIBLE);
                thumbS.setImageBitmap(bitmap);
                iv = thumbS;
            }
        }
        // The cover is set for every category except "app", even when frame H is in use and frame
        // S is hidden.
        if ("app".equals(category)) {
            coverS.setVisibility(View.GONE);
        } else {
            coverS.setVisibility(View.VISIBLE);
        }
        return iv;
    }

    /**
     * Reuses the stored category with the "dir" mimetype, so a new bitmap lands in the frame
     * chosen by the last category-based update.
     */
    public View update(Bitmap bitmap) {
        return update(bitmap, category);
    }

}
