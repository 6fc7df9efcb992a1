/*
 * Background task that writes the given ContentValues into the provider at the given URI for rows
 * whose unique_key equals the first selection argument; doInBackground simply delegates to
 * updateName.
 */
package com.brivanix.zapya.message.profile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;

final class ConversationNameUpdateTask extends AsyncTask<Void,Void,Void> {
    final ContentResolver resolver;
    final Uri uri;
    final ContentValues values;
    final String[] selectionArgs;

    ConversationNameUpdateTask(ContentResolver resolver, Uri uri, ContentValues values, String[] selectionArgs) {
        this.resolver = resolver;
        this.uri = uri;
        this.values = values;
        this.selectionArgs = selectionArgs;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return updateName(voids);
    }

    protected Void updateName(Void... voids) {
        // The updated row count is discarded, and the task returns null, so onPostExecute has no
        // result to act on.
        resolver.update(uri, values, "unique_key = ? ", selectionArgs);
        return null;
    }
}
