package com.brivanix.zapya.view;

import android.view.View;

/**
 * Focus handler for one entry. Gaining focus marks current as pressed only when this is the first
 * entry and current is first, or the last entry and current is last. Losing focus always clears
 * it.
 */
class DmQuickAction$2 implements android.view.View.OnFocusChangeListener
{

    private final boolean isLast;
    int position;
    final DmQuickAction quickAction;

    DmQuickAction$2(DmQuickAction quickAction, int i, boolean flag)
    {
        this.quickAction = quickAction;
        isLast = flag;
        position = i;
    }

    @Override
    public void onFocusChange(View view, boolean flag)
    {
        if (flag) {
            if ((position == 0 && quickAction.current == quickAction.first) || (isLast && quickAction.current == quickAction.last))
                quickAction.current.setPressed(true);
        } else {
            quickAction.current.setPressed(false);
        }
    }
}
