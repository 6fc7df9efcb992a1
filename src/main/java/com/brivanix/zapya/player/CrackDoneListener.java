/*
 * Callback through which CrackTask hands the resolved PlayInfo to its caller.
 */
package com.brivanix.zapya.player;

import com.rallero.video.crack.base.PlayInfo;

/**
 * 弹圈视频播放回调类
 */
public interface CrackDoneListener {
    public void onCrackDone(PlayInfo playinfo);
}
