package com.brivanix.zapya.view;

import android.view.KeyEvent;
import android.view.View;

/**
 * Pressing the menu key (82) while this view has key focus closes the quick action and consumes
 * the key.
 */
class DmQuickAction$1 implements android.view.View.OnKeyListener
{

    final DmQuickAction quickAction;

    DmQuickAction$1(DmQuickAction quickAction)
    {
        this.quickAction = quickAction;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyevent)
    {
        boolean retval = false;
        if (keyCode == 82){
            quickAction.dismiss();
            retval = true;
        }
        return retval;
    }
}
