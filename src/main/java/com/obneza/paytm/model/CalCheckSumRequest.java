/*
 * Sends one form request through the shared Volley queue and turns the JSON reply into a single
 * RequestListener.onStatus call. A single instance serves all callers, and each serverRequest
 * replaces the stored listener and request text. A request still in flight therefore reports to
 * whichever listener was set last. A SUCCESS statuscode passes the whole raw response on under the
 * status "CHECK", so the caller parses it.
 */
package com.obneza.paytm.model;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obneza.appsession.SessionManager;
import com.obneza.config.AppConfig;
import com.obneza.listener.RequestListener;
import com.obneza.network.CustomStringVolleyRequest;
import com.obneza.network.CustomVolleyRequestQueue;

import java.util.Map;

import org.json.JSONObject;

public class CalCheckSumRequest implements Response.Listener<String>, Response.ErrorListener {
	
	private static final String TAG = CalCheckSumRequest.class.getSimpleName();

	/**
	 * The first context passed to getInstance is kept for the life of the process; later contexts
	 * are ignored.
	 */
	private static CalCheckSumRequest mInstance;
	private Context mContext;
	private static SessionManager session;
	/**
	 * Holds the URL and parameters of the latest request, which are attached to Crashlytics
	 * reports when a reply fails or cannot be read.
	 */
	private String paramsval="blank";

	private RequestListener requestListener;
	public RequestQueue mRequestQueue;
	
	private CalCheckSumRequest(Context context) {
		mContext = context;
		mRequestQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
	}

	public static CalCheckSumRequest getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CalCheckSumRequest(context);
			session = new SessionManager(context);
		}
		return mInstance;
	}
	
	public void serverRequest(RequestListener listener, String url, Map<String, String> param) {
		this.requestListener = listener;
		
		CustomStringVolleyRequest strReq = new CustomStringVolleyRequest(url, param, this, this);
		if(AppConfig.LOG)
			Log.e(TAG, url.toString() + param.toString());
		paramsval=url.toString()+param.toString();
		// The timeout is 300000 ms (five minutes) with zero retries and no backoff, so a slow
		// server is waited on once and never called twice.
		strReq.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 0.0f));
		mRequestQueue.add(strReq);
	}


	@Override
	public void onErrorResponse(VolleyError error) {
		// Every network-level failure is reported with the same fixed message, whatever the
		// VolleyError cause.
		requestListener.onStatus("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");
		
		if(AppConfig.LOG)
			Log.e(TAG, "onErrorResponse  :: " + error.toString());
		FirebaseCrashlytics.getInstance().recordException(new Exception(paramsval+" "+error.toString()));
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject object = new JSONObject(response);
			// Empty, "null" and "[]" bodies take the ELSE branch and are logged to Crashlytics
			// with the request text.
			if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
				String statusCode = object.getString("statuscode");
				String status = object.getString("status");
	            if (statusCode.equals("SUCCESS")) {
					requestListener.onStatus("CHECK",response);
				} else if (statusCode.equals("FAILED")) {
					// On FAILED, the server's "status" text becomes the message shown to the
					// caller.
					requestListener.onStatus(statusCode, status);
				} else {
					requestListener.onStatus(statusCode,"Server not Responding!");
				}
			} else {
				requestListener.onStatus("ELSE", "Server not Responding!");
				FirebaseCrashlytics.getInstance().recordException(new Exception(paramsval+" "+response));
			}
		} catch (Exception e) {
			// Any JSON or missing-key error is reported as ERROR, with the raw response sent to
			// Crashlytics.
			requestListener.onStatus("ERROR", "Something wrong happening!!");
			if(AppConfig.LOG)
				Log.e(TAG, e.toString());
			FirebaseCrashlytics.getInstance().recordException(new Exception(paramsval+" "+response));
		}
		
		if(AppConfig.LOG)
			Log.e(TAG, "Response  :: " + response);
	}
	
}
