/*
 * Runs one job submission off the caller's thread. It attaches the current API headers to the job
 * and stores the job as a new row with a zero retry count and the chosen network mode. When the
 * connection allows it, it makes the first attempt at once through JobScheduler.processJob. Any
 * row not attempted here, or left after a failed attempt, is picked up later by JobWorker.
 */
package com.brivanix.library.account;

import android.content.ContentValues;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.brivanix.library.api.ApiConfig;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.provider.contract.JobContract;

class JobEnqueuer extends Thread {
    final JobScheduler scheduler;
    final JobScheduler.Job job;
    /**
     * One of the JobMode constants. It is stored in the row's "mode" column, which JobWorker
     * filters on.
     */
    final int mode;

    JobEnqueuer(JobScheduler scheduler, JobScheduler.Job job, int mode) {
        this.scheduler = scheduler;
        this.job = job;
        this.mode = mode;
    }

    @Override
    public void run() {
        Map<String, String> headers = new HashMap<String, String>();
        final ApiConfig config = ApiConfig.getInstance();
        // ApiConfig fills the map. When it is non-empty, the map is frozen into job.headers as a
        // JSON string, so a later replay from storage sends the same headers.
        config.addHeaders(headers);

        final ContentValues values = new ContentValues();
        if (!headers.isEmpty()) {
            job.headers = new JSONObject(headers).toString();
        }
        // The retry count starts at 0, and processJob advances it after each failed attempt.
        values.put("count", 0);
        values.put("mode", mode);
        // The job's JSON text from toString is what Job(String) parses back later.
        values.put("job", job.toString());

        Uri uri = scheduler.resolver.insert(JobContract.CONTENT_URI, values);

        // Only MODE_MOBILE jobs are held back while Wi-Fi is connected; with no network at all,
        // the job just waits in storage.
        if(NetworkUtil.isNetworkAvailable() && !(NetworkUtil.isWifiConnected() && mode == JobScheduler.Job.JobMode.MODE_MOBILE)) {
            // process right away when the current network allows it
            try {
                // The row id is read from path segment 1 of the returned URI. Any failure,
                // including a null URI or an exception from the first attempt, is swallowed, and
                // the row stays for JobWorker.
                String segments = uri.getPathSegments().get(1);
                long id = Long.parseLong(segments);
                scheduler.processJob(id, 0, job);
            } catch (Exception ignore) {
            }
        }
    }
}
