/*
 * Prepares share-tag lists from TagConfig. One method picks a random weight group and appends an
 * "add user" tag; another orders tags and packs them into rows that fit a pixel width. Row packing
 * measures each TagItem after setting its text sizes and compact flag, so those setters must run
 * before measureWidth.
 */
package com.brivanix.zapya.util;

import com.brivanix.library.f.tags.TagConfig;
import com.brivanix.library.f.tags.TagItem;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.zapya.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShareListUtil {

    /**
     * Returns only the hot tags, not the whole list; inserting each at index 0 reverses their
     * order, e.g. hot tags A, B, C come back as C, B, A.
     */
    private static List<TagItem> moveMarkedToFront(List<TagItem> src) {
        // 将常用的标签排到前面
        List<TagItem> hotTagList = new ArrayList<TagItem>();
        for (TagItem tagItem : src) {
            if (tagItem.isHot()) {
                hotTagList.add(0, tagItem);
            }
        }
        return hotTagList;
    }

    /**
     * Returns the first normal tag, or null when there is none; buildShareBatches moves that tag
     * to the end.
     */
    private static TagItem findMarked(List<TagItem> tagList) {
        TagItem tagMorePos = null;
        for (TagItem tagItem : tagList) {
            if (tagItem.isNormal()) {
                tagMorePos = tagItem;
                break;
            }
        }
        return tagMorePos;
    }

    /**
     * Groups tags by weight in first-seen order, picks one group at random, appends an "add user"
     * tag with id -1 to it and returns that group. With no tags at all, the tag is appended to the
     * list from TagConfig and that list is returned.
     */
    public static List<TagItem> getShareListWithAddUser() {
        Map<Integer, List<TagItem>> map = new LinkedHashMap<Integer, List<TagItem>>();

        List<TagItem> allTagItem = TagConfig.getTags();

        for (TagItem item : allTagItem) {
            if (map.containsKey(item.weight)) {
                map.get(item.weight).add(item);
            } else {
                List<TagItem> list = new ArrayList<TagItem>();
                list.add(item);
                map.put(item.weight, list);
            }
        }

        if (map.size() > 0) {
            // Math.random() is below 1, so index lies in 0..size-1; e.g. three weights give 0, 1
            // or 2.
            int index = (int) (Math.random() * map.size());

            int i = 0;
            Iterator<Integer> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                // i counts the keys already passed, so the next() inside this branch returns
                // exactly the key at position index.
                if (i == index) {
                    int key = iterator.next();
                    map.get(key).add(
                            new TagItem(-1, TagItem.TYPE_NORMAL, GlobalState.getContext().getString(
                                    R.string.share_add_user_tag), -1));
                    return map.get(key);
                }

                i++;
                iterator.next();
            }
        }

        allTagItem.add(new TagItem(-1, TagItem.TYPE_NORMAL, GlobalState.getContext().getString(
                R.string.share_add_user_tag), -1));
        return allTagItem;
    }

    public static List<List<TagItem>> buildShareBatches(List<TagItem> src, int maxWidth,
            int horizontalMargin, int sidePadding, int textSizeSmall, int textSizeLarge) {
        List<List<TagItem>> fullList = new ArrayList<List<TagItem>>();
        List<TagItem> tagList = new ArrayList<TagItem>();
        tagList.addAll(moveMarkedToFront(src));

        TagItem tagMorePos = findMarked(src);
        if (src.size() != 0) {
            // Random draws add pinned tags not yet present until the list holds every source tag
            // except the normal one; the loop only ends if hot and pinned tags together cover
            // those tags.
            do {
                int randomIndex = (int) (Math.random() * src.size());
                DebugLog.debug("123", randomIndex + "");
                if (!tagList.contains(src.get(randomIndex))) {
                    if (src.get(randomIndex).isPinned()) {
                        tagList.add(src.get(randomIndex));
                    }
                }
            } while (tagList.size() != src.size() - (tagMorePos == null ? 0 : 1));
        }

        if (tagMorePos != null) {
            tagList.add(tagMorePos);
        }

        // 将标签列表按照每行宽度分组
        List<TagItem> listByOneRow = new ArrayList<TagItem>();
        int totalWidth = 0;

        List<TagItem> placedTags = new ArrayList<TagItem>();
        // Greedy packing: each unplaced tag starts a row, then later unplaced tags are appended
        // while the row width, plus horizontalMargin for each added tag, stays within maxWidth.
        // The first tag that does not fit ends the row. E.g. with maxWidth 100, a first tag of 40
        // and a next of 30 plus margin 10 give 80; a further 25 would make 115, so the row holds
        // two tags.
        for (TagItem tagItem : tagList) {
            if (placedTags.contains(tagItem)) {
                continue;
            }
            tagItem.setTextSizes(textSizeSmall, textSizeLarge, sidePadding);
            totalWidth = tagItem.measureWidth();
            listByOneRow = new ArrayList<TagItem>();
            listByOneRow.add(tagItem);
            placedTags.add(tagItem);
            // 从下一位开始判断添加的标签长度是否会超出屏幕
            for (int j = 1; j < tagList.size(); j++) {
                if (placedTags.contains(tagList.get(j))) {
                    continue;
                }

                tagList.get(j).setTextSizes(textSizeSmall, textSizeLarge, sidePadding);
                // A candidate is set compact only while the row has no compact tag yet, and it is
                // measured afterwards, so its width reflects the flag.
                tagList.get(j).setCompact(!hasChecked(listByOneRow));
                int width = tagList.get(j).measureWidth() + horizontalMargin;
                if (width + totalWidth <= maxWidth) {
                    listByOneRow.add(tagList.get(j));
                    totalWidth += width;
                    placedTags.add(tagList.get(j));
                } else {
                    break;
                }
            }
            fullList.add(listByOneRow);
        }
        return fullList;
    }

    /**
     * True when any tag in the batch is compact.
     */
    private static boolean hasChecked(List<TagItem> batch) {
        for (TagItem item : batch) {
            if (item.isCompact()) {
                return true;
            }
        }
        return false;
    }

}
