package com.brivanix.zapya.activity;

import com.brivanix.library.f.tags.TagItem;
import com.brivanix.library.share.tag.ShareTag;
import com.brivanix.zapya.ui.DmAddShareTagDialog;

/**
 * A tag the user typed joins the tags of the share, ticked, and the rows are laid out again.
 */
class ShareTagCallback implements DmAddShareTagDialog.TagInputListener {
    final EditShareItemActivity activity;

    ShareTagCallback(EditShareItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTagEntered(String tag) {
        if (activity.checkedMap.containsKey(tag)) {
            return;
        }
        activity.checkedMap.put(tag, TagItem.TYPE_NORMAL);
        activity.tagContent.removeAllViews();
        activity.loadTag(new ShareTag(tag, TagItem.TYPE_NORMAL, ShareTag.VIEW_TYPE_TAG, false));
    }
}
