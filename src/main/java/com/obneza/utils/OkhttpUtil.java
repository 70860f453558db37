/*
 * Keeps a single OkHttpClient and builds POST calls on it; each method returns an unstarted Call,
 * so the caller decides whether to execute or enqueue it.
 */
package com.obneza.utils;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The app's one OkHttp client. */
public class OkhttpUtil {

    private static OkhttpUtil mInstance;
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Synchronized so two threads racing on first use cannot build two clients.
     */
    public static synchronized OkhttpUtil getInstance() {
        if (mInstance == null) {
            mInstance = new OkhttpUtil();
        }
        return mInstance;
    }

    /** POSTs a JSON body. */
    public Call RawRequest(String url, String json) {
        RequestBody body = RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
        return client.newCall(new Request.Builder().url(url).post(body).build());
    }

    /** POSTs a form-encoded body. */
    public Call post(String url, String form) {
        // The form text must already be URL-encoded by the caller; it is sent as given.
        RequestBody body = RequestBody.create(form, MediaType.get("application/x-www-form-urlencoded"));
        return client.newCall(new Request.Builder().url(url).post(body).build());
    }
}
