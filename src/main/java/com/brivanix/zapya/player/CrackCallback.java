/*
 * Receives the result of a CrackManager resolution and picks one entry from its video list,
 * preferring definition 2, then 1, then the first entry. It asks CrackManager for that entry's
 * PlayInfo and stores it in the owning CrackTask's crackResult field. Whenever the list is empty
 * or the lookup yields no PlayInfo or empty trueUrls, a new PlayInfo holding only the original url
 * is stored instead. Each of the exits shown sets lang to the original url and counts the latch
 * down once, which releases the CrackTask thread waiting in crack().
 */
package com.brivanix.zapya.player;

import android.text.TextUtils;

import com.e.a.a.a.CrackManager;
import com.e.a.a.a.CrackResult;
import com.rallero.video.crack.base.CrackInfo;
import com.rallero.video.crack.base.DefinitionKeyInfo;
import com.rallero.video.crack.base.PlayInfo;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class CrackCallback implements CrackManager.CrackListener {
    /**
     * One-count latch that the CrackTask thread waits on; each exit of crackDone counts it down.
     */
    final CountDownLatch latch;
    /**
     * Owner whose crackResult field this callback writes, and whose context is used for the second
     * CrackManager call.
     */
    final CrackTask task;
    /**
     * The request built by CrackTask; its url becomes lang on every stored result.
     */
    final CrackInfo info;

    CrackCallback(CrackTask task, CrackInfo info, CountDownLatch latch) {
        this.task= task;
        this.info = info;
        this.latch = latch;
    }

    /**
     * A null crackResult keeps the task's default PlayInfo and only sets lang on it.
     */
    @Override
    public void crackDone(int result, CrackInfo crackInfo,CrackResult crackResult) {
        if (crackResult != null) {
            String videoTitle = "";
            List<String> urlsList = crackResult.getVideoList();
            DefinitionKeyInfo definitionKeyInfo;

            // 按清晰度从高到低（2、1）依次查找所有的url
            int arrayIndex = 0; // 在数组中存储url的索引
            // The labelled break ends both loops at the first match. With entries parsing to 1 and
            // 2, the rate-2 pass picks index 1. With entries parsing to neither value, arrayIndex
            // stays 0.
            lookforarry: for (int rate = 2; rate > 0; rate--) {
                for (int indexOfUrl = 0; indexOfUrl < urlsList.size(); indexOfUrl++) {
                    definitionKeyInfo = new DefinitionKeyInfo(urlsList.get(indexOfUrl));
                    int realRate = CrackResult.parseDefinition(definitionKeyInfo.definition);
                    if (realRate == rate) {
                        arrayIndex = indexOfUrl;
                        break lookforarry;
                    }
                }
            }
            // 在最差的情况下，无法找到合适的url，则使用第一个可用的url
            if (urlsList.isEmpty()) {
                // An empty list skips both loops, so there is no entry to look up.
                task.crackResult = new PlayInfo();
                task.crackResult.lang = info.url;
                latch.countDown();
                return;
            }
            // The chosen entry is parsed again, because the loop keeps only its index.
            definitionKeyInfo = new DefinitionKeyInfo(urlsList.get(arrayIndex));
            try {
                task.crackResult = CrackManager.getInstance(task.context).getVideoInfo(
                        crackResult.getCrackerName(), definitionKeyInfo.keyInfo,
                        crackResult.getCrackInfo());
            } catch (Exception e) {

            }
            // 确保获得一个合适的url
            // 在任何情况下，crackResult都不能为空
            if (task.crackResult == null || task.crackResult.trueUrls.length() == 0) {
                // The fallback replaces a null or link-less result, so the listener never receives
                // null from this path.
                task.crackResult = new PlayInfo();
                task.crackResult.lang = info.url;
                latch.countDown();
                return;
            }

            videoTitle = crackResult.getVideoTitle();
            // The title from the resolution result is used only when the PlayInfo brought no title
            // of its own.
            if (TextUtils.isEmpty(task.crackResult.title)) {
                task.crackResult.title = videoTitle;
            }
            task.crackResult.lang = info.url;
            latch.countDown();
        } else {
            task.crackResult.lang = info.url;
            latch.countDown();
        }
    }
}
