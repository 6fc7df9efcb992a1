/*
 * Offers two account calls behind one lazily created instance. uploadMaterial queues a body for
 * the materials path through JobScheduler rather than sending it directly. getUser fetches one
 * user synchronously from the users path and builds a DmAccount.
 */
package com.brivanix.library.account;

import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.object.DmAccount;
import com.google.volley.Response;

import org.json.JSONObject;

public class MaterialUserApi {
    private static final String MATERIALS_PATH = "/v2/materials";
    private static final String USERS_PATH = "/v2/users";
    private static MaterialUserApi instance = null;

    public static synchronized MaterialUserApi getInstance() {
        MaterialUserApi materialUserApi;
        synchronized (MaterialUserApi.class) {
            if (instance == null) {
                instance = new MaterialUserApi();
            }
            materialUserApi = instance;
        }
        return materialUserApi;
    }

    public void uploadMaterial(String jsonArray) {
        JobScheduler.Job job = new JobScheduler.Job();
        job.body = jsonArray;
        job.method = 1;
        job.url = MATERIALS_PATH;
        JobScheduler.getInstance().submitJob(1, job);
    }

    /**
     * Blocks the calling thread on RequestManager.executeSync. A non-success response or any
     * exception, including bad JSON, yields null.
     */
    public DmAccount getUser(String userId) {
        try {
            Response<String> response = RequestManager.executeSync(new BaseUrlStringRequest(0, "/v2/users/" + userId));
            if (response.isSuccess()) {
                return new DmAccount(new JSONObject(response.result));
            }
        } catch (Exception e) {
        }
        return null;
    }
}
