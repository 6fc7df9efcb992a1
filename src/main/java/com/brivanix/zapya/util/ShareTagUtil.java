package com.brivanix.zapya.util;

import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.f.tags.TagItem;
import com.brivanix.library.f.tags.TagConfig;
import com.brivanix.library.share.tag.ShareTag;
import com.brivanix.zapya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags offered when a video is shared, and their layout in rows.
 */
public class ShareTagUtil {
    private static final int TEXT_SIZE = 17;
    private static final int TEXT_SIZE_EMPHASIZED = 20;

    /**
     * The configured tags (hot ones stand out), followed by the entry to add one's own tag.
     */
    public static List<ShareTag> getDefaultTags() {
        List<ShareTag> tags = new ArrayList<ShareTag>();
        for (TagItem item : TagConfig.getTags()) {
            tags.add(new ShareTag(item.getName(), item.getType(), ShareTag.VIEW_TYPE_TAG, item.isHot()));
        }
        tags.add(new ShareTag(GlobalState.getContext().getString(R.string.share_add_user_tag), TagItem.TYPE_NORMAL,
                ShareTag.VIEW_TYPE_ADD, false));
        return tags;
    }

    /**
     * Fills rows in order while the tags, each as wide as its text plus padding and followed by
     * margin, fit in width; a tag wider than a row gets a row alone. Each tag's weight is its
     * width, so a row's spare room is shared out in proportion.
     */
    public static List<List<ShareTag>> splitIntoRows(List<ShareTag> tags, int width, int margin, int padding) {
        List<List<ShareTag>> rows = new ArrayList<List<ShareTag>>();
        List<ShareTag> row = new ArrayList<ShareTag>();
        int used = 0;
        TextView probe = new TextView(GlobalState.getContext());
        TextPaint paint = probe.getPaint();
        for (ShareTag tag : tags) {
            probe.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.isEmphasized() ? TEXT_SIZE_EMPHASIZED : TEXT_SIZE);
            int tagWidth = (int) paint.measureText(tag.getName()) + padding;
            tag.setWeight(tagWidth);
            if (!row.isEmpty() && used + tagWidth + margin > width) {
                rows.add(row);
                row = new ArrayList<ShareTag>();
                used = 0;
            }
            row.add(tag);
            used += tagWidth + margin;
        }
        if (!row.isEmpty()) {
            rows.add(row);
        }
        return rows;
    }
}
