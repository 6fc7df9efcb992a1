/*
 * Background task that decides whether this build's version code is marked overdue, and if so
 * shows a dialog whose OK button broadcasts the app's exit action. doInBackground reads the cached
 * comma-separated list from default shared preferences, refreshes it from an online config
 * parameter when needed, and returns whether the local code is listed. onPostExecute then shows
 * the dialog on the main thread.
 */
package com.brivanix.zapya.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.brivanix.library.common.util.AppVersionInfo;
import com.brivanix.zapya.R;
import com.umeng.analytics.MobclickAgent;

final class OverdueChecker extends AsyncTask<Void, Integer, Boolean> {
    final Context context;

    OverdueChecker(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return checkOverdueVersion(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showOverdueDialog(result);
    }

    protected Boolean checkOverdueVersion(Void... params) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String overDueList = sp.getString("overdue_version", "");

        String localVersion = "" + AppVersionInfo.getVersionCode(context);
        // The online list is fetched only when the cache is empty or does not yet name this
        // version; once this version is listed, the cached answer is used with no network call.
        boolean needCheckAgain = TextUtils.isEmpty(overDueList) ?
                true : !UpdateChecker.isInOverdueList(localVersion, overDueList);
        if (needCheckAgain) {
            MobclickAgent.updateOnlineConfig(context);
            String onlineList = MobclickAgent.getConfigParams(context, "overdue_version");
            // A null online value keeps the cached list; a value that differs, ignoring case,
            // replaces it both in preferences and for this run.
            if (onlineList != null && !onlineList.equalsIgnoreCase(overDueList)) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("overdue_version", onlineList);
                editor.commit();
                overDueList = onlineList;
            }
        }

        // 如果本地版本号在列表中，直接返回true，应该立即禁用应用
        return UpdateChecker.isInOverdueList(localVersion, overDueList);
    }

    protected void showOverdueDialog(Boolean needExit) {
        // if this version is overdue, ask the user to quit the app
        if (needExit) {
            AlertDialog.Builder builderShare = new AlertDialog.Builder(context);
            builderShare.setMessage(R.string.version_beta_update_info);
            builderShare.setTitle(android.R.string.dialog_alert_title);
            builderShare.setPositiveButton(android.R.string.ok, new OverdueExitListener(OverdueChecker.this));
            builderShare.create().show();
        }
    }
}
