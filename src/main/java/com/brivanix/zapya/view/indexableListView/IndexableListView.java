package com.brivanix.zapya.view.indexableListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list whose fast-scroll index, built from its SectionIndexer adapter, stays on screen while
 * fast scrolling is enabled.
 */
public class IndexableListView extends ListView {

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        super.setFastScrollEnabled(enabled);
        setFastScrollAlwaysVisible(enabled);
    }
}
