/*
 * Tag model with an id, type, weight and display name, plus text sizes used to measure its
 * on-screen width. Call setTextSizes before measureWidth, because unset sizes are 0.
 */
package com.brivanix.library.f.tags;

import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

import com.brivanix.library.common.a.GlobalState;

public class TagItem {

    public static int TYPE_NORMAL = 0;
    public static int TYPE_HOT = 1;
    public static int TYPE_PINNED = 2;

    public int id;
    public String name;
    private int type;
    public int weight;
    private boolean compact = false;

    private int largeSize;

    private int normalSize;
    private int padding;

    public TagItem(int id, int type, String name, int weight) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.weight = weight;
        if (name != null) {
            // Names of at most 6 characters start compact, for example travel (6) but not holiday
            // (7); a null name stays not compact.
            compact = name.length() <= 6;
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public boolean isCompact() {
        return compact;
    }

    /**
     * Can only clear the flag: passing true leaves it unchanged, so a tag that is not compact
     * never becomes compact here.
     */
    public TagItem setCompact(boolean compact) {
        if (!compact) {
            this.compact = compact;
        }
        return this;
    }

    public int getType() {
        return type;
    }

    public boolean isPinned() {
        return type == TYPE_PINNED;
    }

    public boolean isHot() {
        return type == TYPE_HOT;
    }

    public boolean isNormal() {
        return type == TYPE_NORMAL;
    }

    public TagItem setTextSizes(int normal, int large, int padding) {
        normalSize = normal;
        largeSize = large;
        this.padding = padding;
        return this;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Compact tags are measured at the large size. The width is the text width at that sp size
     * plus padding on both sides, so 80 px of text with padding 10 gives 100.
     */
    public int measureWidth() {
        int size = compact ? largeSize : normalSize;
        final TextView tv = new TextView(GlobalState.getContext());
        final TextPaint p = tv.getPaint();
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return (int) p.measureText(getName()) + padding * 2;
    }
}
