/*
 * Runnable that shows one toast, by string resource id, when OperationHelper's Handler runs it.
 */
package com.brivanix.zapya.util;

import com.brivanix.zapya.component.ToastUtil;

final class ShowToastTask implements Runnable {
    final int resId;

    ShowToastTask(int i) {
        resId = i;
    }

    @Override
    public void run() {
        ToastUtil.show(resId);
    }
}
