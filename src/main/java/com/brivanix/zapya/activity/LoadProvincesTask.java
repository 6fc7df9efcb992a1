package com.brivanix.zapya.activity;

import android.os.AsyncTask;

import java.util.List;

/**
 * Reads the provinces from the address database and shows them, in the database's order, which
 * the row handler relies on.
 */
class LoadProvincesTask extends AsyncTask<Void, Void, List> {
    final UserProvinceActivity activity;

    LoadProvincesTask(UserProvinceActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List doInBackground(Void... params) {
        return activity.getProSet();
    }

    @Override
    protected void onPostExecute(List provinces) {
        if (activity.isFinishing()) {
            return;
        }
        activity.proSet = provinces;
        activity.mProvinceList.setAdapter(activity.new MyProvinceAdapter(activity, provinces));
        activity.mProvinceList.setOnItemClickListener(activity.mOnClickListener);
    }
}
