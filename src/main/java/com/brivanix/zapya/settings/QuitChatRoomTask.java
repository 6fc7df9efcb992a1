/*
 * Background task that takes a room id as its first parameter and calls chatRoomManager.cacheRoom
 * off the main thread. Afterwards it reloads the activity's data, title and grid on the main
 * thread. The refresh runs whether or not the success flag is true.
 */
package com.brivanix.zapya.settings;

import android.os.AsyncTask;

import com.google.volley.VolleyError;

import org.json.JSONException;

class QuitChatRoomTask extends AsyncTask {

    final DmChatPreferenceActivity activity;

    QuitChatRoomTask(DmChatPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return quitRoom((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        refreshAfterQuit((Boolean) result);
    }

    /**
     * Only roomIds[0] is used; a JSONException or VolleyError yields false.
     */
    protected Boolean quitRoom(String... roomIds) {
        boolean success = false;
        try {
            activity.chatRoomManager.cacheRoom(roomIds[0]);
            success = true;
        } catch (JSONException e) {
            success = false;
        } catch (VolleyError e) {
            success = false;
        }
        return success;
    }

    protected void refreshAfterQuit(Boolean result) {
        activity.initData(false);
        activity.setTitle();
        activity.mAdapter.notifyDataSetChanged();
    }

}
