/*
 * Keeps a persistent queue of HTTP jobs in a content-provider table and replays them until they
 * succeed or run out of retries. submitJob hands a Job to a JobEnqueuer thread, which stores it
 * with a network mode and may try it right away. startWorker runs a JobWorker that reads the rows
 * matching the current connection type and passes each to processJob. processJob sends the request
 * and then deletes the row or raises its count. The resolver and that table are the state all of
 * these share.
 */
package com.brivanix.library.account;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.net.request.JsonHeaderRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.provider.contract.JobContract;
import com.google.volley.Response;
import com.google.volley.VolleyError;

public class JobScheduler {
    /**
     * Created lazily by the synchronized getInstance; the constructor is public, so other
     * instances can also exist.
     */
    private static JobScheduler instance = null;

    public static synchronized JobScheduler getInstance() {
        if(instance == null) {
            instance = new JobScheduler();
        }

        return instance;
    }

    /**
     * A Job is stored as JSON text: toString writes the keys "url", "method", "body", "headers"
     * and "maxretry", and Job(String) reads them back.
     */
    public static class Job {
        public interface JobType {
            int TYPE_GET = 0;
            int TYPE_POST = 1;
            int TYPE_PUT = 2;
        }

        public interface JobMode {
            int MODE_DEFAULT = 0;
            int MODE_MOBILE = 1;
            int MODE_WIFI = 2;
            int MODE_OTHER = 3;
        }

        /**
         * A new job allows 3 attempts, while a restored job without a usable "maxretry" gets 5.
         */
        public Job() {
            maxRetry = 3;
        }

        /**
         * Any failure while reading the stored text is thrown as a JSONException, so no
         * half-filled Job is returned.
         */
        public Job(String job) throws JSONException {
            try {
                JSONObject jsonObject = new JSONObject(job);
                url = jsonObject.getString("url");
                method = jsonObject.getInt("method");
                body = jsonObject.optString("body");
                headers = jsonObject.optString("headers");
                // A missing value gives 5, and a negative one such as -2 is reset to 5; 0 is kept
                // as it is.
                maxRetry = jsonObject.optInt("maxretry", 5);
                if (maxRetry < 0) {
                    maxRetry = 5;
                }
            } catch (Exception e) {
                throw new JSONException(String.valueOf(e.getMessage()));
            }
        }

        /**
         * org.json drops a key put with a null value. A job whose url is null is stored without
         * "url", then fails Job(String), and JobWorker skips its row.
         */
        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                json.put("url", this.url);
                json.put("method", this.method);
                json.put("body", this.body);
                json.put("headers", this.headers);
                json.put("maxretry", maxRetry);
            } catch (JSONException e) {
            }

            return json.toString();
        }

        public String url;
        public int method;
        public String headers;
        public String body;
        public int maxRetry;
    }

    /**
     * Taken from the GlobalState context in the constructor and used by JobEnqueuer to insert rows
     * and by processJob to update or delete them.
     */
    ContentResolver resolver = null;

    public JobScheduler() {
        resolver = GlobalState.getContext().getContentResolver();
    }

    /**
     * Returns at once; storing the job and any first attempt happen on the new thread.
     */
    public void submitJob(int mode, Job job) {
        new JobEnqueuer(this, job, mode).start();
    }

    /**
     * Starts a new worker unless one is still running.
     */
    public void startWorker() {
        if (worker == null) {
            worker = new JobWorker(resolver);
            worker.start();
        } else if (worker.getState() == Thread.State.TERMINATED) {
            worker = new JobWorker(resolver);
            worker.start();
        }
    }

    /**
     * Replaced only after the previous worker has terminated.
     */
    private JobWorker worker;

    /**
     * Runs the stored jobs that match the current network mode.
     */
    class JobWorker extends Thread {
        private ContentResolver resolver;
        /**
         * Checked before each row, so cancel takes effect between jobs, not during a request.
         */
        private boolean stopped = false;

        public JobWorker(ContentResolver resolver) {
            this.resolver = resolver;
        }

        public void cancel() {
            stopped = true;
        }

        @Override
        public void run() {
            // With no network, the worker exits without reading the queue.
            if(!NetworkUtil.isNetworkAvailable()) return;
            int mode;
            // Wi-Fi wins when both connections report as up. DEFAULT is chosen only when a network
            // is available but neither Wi-Fi nor mobile is reported.
            if (NetworkUtil.isWifiConnected()) {
                mode = Job.JobMode.MODE_WIFI;
            }
            else if(NetworkUtil.isMobileConnected()) {
                mode = Job.JobMode.MODE_MOBILE;
            }
            else {
                mode = Job.JobMode.MODE_DEFAULT;
            }

            // Only rows stored with the same mode as the current connection are read; rows of
            // other modes wait for a worker that runs under their connection type.
            Cursor cursor = resolver.query(JobContract.CONTENT_URI,
                    new String[]{"_id", "count", "job"}, "mode=?",
                    new String[]{String.valueOf(mode)}, null);
            try {
                while (cursor.moveToNext()) {
                    if (stopped) {
                        break;
                    }
                    // Once Wi-Fi connects during a mobile scan, the remaining mobile rows are left
                    // for a later worker.
                    if (NetworkUtil.isWifiConnected() && mode == Job.JobMode.MODE_MOBILE) {
                        break;
                    }

                    long id = cursor.getLong(0);
                    int count = cursor.getInt(1);
                    String content = cursor.getString(2);
                    Job job;
                    try {
                        job = new Job(content);
                    } catch (JSONException e) {
                        // An unreadable row is skipped and left in the table untouched.
                        continue;
                    }
                    processJob(id, count, job);
                }
            } catch (Exception e) {
                // Any other exception ends the scan; the finally block still closes the cursor.
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }

        }
    }

    /**
     * count is the number of failed attempts already recorded for the row. With maxRetry 3,
     * failures move count from 0 to 1 and from 1 to 2, and the failure at count 2 deletes the row,
     * so there are at most 3 attempts. A success deletes the row at once.
     */
    final void processJob(long id, int count, Job job) {
        Uri uri = ContentUris.withAppendedId(JobContract.CONTENT_URI, id);
        // When the recorded count already reaches maxRetry, count + 1 is written before the
        // request is sent; for example, a restored maxRetry of 0 with count 0 stores 1.
        if (count >= job.maxRetry) {
            ContentValues values = new ContentValues();
            values.put("count", count + 1);
            resolver.update(uri, values, null, null);
        }
        // The headers are the JSON string captured by JobEnqueuer when the job was stored.
        JsonHeaderRequest request = new JsonHeaderRequest(job.method, job.url, job.headers);
        request.setBody(job.body);
        try {

            Response response = RequestManager.executeSync(request);
            if (response.isSuccess()) {
                resolver.delete(uri, null, null);
            } else {
                if (count + 1 >= job.maxRetry) {
                    resolver.delete(uri, null, null);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("count", count + 1);
                    resolver.update(uri, values, null, null);
                }
            }
        } catch (VolleyError e) {

        }
    }
}
