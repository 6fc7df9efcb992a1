/*
 * Row for a video in a selectable list. Once inflation finishes it looks up its title text and
 * check box, and setVideoInfo writes the video title into the row. The check box is public, so the
 * owning adapter or screen reads and sets the selection on it directly.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;

public class ItemAlbumDetailFullVideo extends RelativeLayout {
    /**
     * 文件名
     */
    private TextView videoName;
    /**
     * checkBox
     */
    public CheckBox checkBox;

    public ItemAlbumDetailFullVideo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ItemAlbumDetailFullVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemAlbumDetailFullVideo(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after XML inflation completes. Calling setVideoInfo before this
        // point would reach a null videoName.
        videoName = (TextView) findViewById(R.id.videoName);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        super.onFinishInflate();
    }

    public void setVideoInfo(Video video) {
        this.videoName.setText(video.videoTitle);
    }
}
