/*
 * Runnable posted by OperationHelper that dismisses the shared progress dialog if one exists and
 * is still showing.
 */
package com.brivanix.zapya.util;

final class DismissDialogTask implements Runnable {
    @Override
    public void run() {
        if (OperationHelper.progressDialog != null && OperationHelper.progressDialog.isShowing())
            OperationHelper.progressDialog.dismiss();
    }
}
