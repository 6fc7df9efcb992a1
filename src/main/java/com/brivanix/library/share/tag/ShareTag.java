package com.brivanix.library.share.tag;

/**
 * A tag offered for a share: its name and type, how it is drawn (a tag to tick, or the entry
 * that adds the user's own tag), whether it stands out, and its share of a row's width.
 */
public class ShareTag {
    public static final int VIEW_TYPE_TAG = 0;
    public static final int VIEW_TYPE_ADD = 1;

    private final String name;
    private final int type;
    private final int viewType;
    private final boolean emphasized;
    private float weight = 1f;

    public ShareTag(String name, int type, int viewType, boolean emphasized) {
        this.name = name;
        this.type = type;
        this.viewType = viewType;
        this.emphasized = emphasized;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public int getType() {
        return type;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isEmphasized() {
        return emphasized;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
