/*
 * Each serverRequest stores its listener and queues one Volley request with this object as both
 * callbacks; onResponse or onErrorResponse then tell the most recently stored listener and send
 * failures with the request text to Crashlytics.
 */
package com.obneza.usingupi;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obneza.config.AppConfig;
import com.obneza.listener.RequestListener;
import com.obneza.network.CustomStringVolleyRequest;
import com.obneza.network.CustomVolleyRequestQueue;

import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton that asks the server for a UPI QR order and reports ORDERID with the server's raw JSON to the
 * listener, which reads the fields itself, or ERROR.
 */
public class UPIOrderIDRequest implements Response.Listener<String>, Response.ErrorListener {

	private static final String TAG = UPIOrderIDRequest.class.getSimpleName();

	private static UPIOrderIDRequest mInstance;
	private Context mContext;
	/**
	 * "blank" until the first request; afterwards it holds the last URL with its parameters, which
	 * is attached to every crash report from this instance.
	 */
	private String paramsval="blank";

	/**
	 * Overwritten by each serverRequest, so if two requests overlap, both answers go to the later
	 * caller.
	 */
	private RequestListener requestListener;
	public RequestQueue mRequestQueue;

	private UPIOrderIDRequest(Context context) {
		mContext = context.getApplicationContext();
		mRequestQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
	}

	public static UPIOrderIDRequest getInstance(Context context) {
		// One instance per application (a new application, as in a new test, gets a new one).
		if (mInstance == null || mInstance.mContext != context.getApplicationContext())
			mInstance = new UPIOrderIDRequest(context);
		return mInstance;
	}

	public void serverRequest(RequestListener listener, String url, Map<String, String> param) {
		this.requestListener = listener;

		CustomStringVolleyRequest strReq = new CustomStringVolleyRequest(url, param, this, this);
		if(AppConfig.LOG)
			Log.e(TAG, url.toString() + param.toString());
		paramsval=url.toString()+param.toString();
		// 300000 ms (five minutes) per attempt with 0 retries, so the request is sent exactly
		// once.
		strReq.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 0.0f));
		mRequestQueue.add(strReq);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Any Volley failure, timeout or HTTP error alike, gets this same connection message.
		requestListener.onStatus("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");

		if(AppConfig.LOG)
			Log.e(TAG, "onErrorResponse  :: " + error.toString());
		FirebaseCrashlytics.getInstance().recordException(new Exception(paramsval+" "+error.toString()));
	}

	@Override
	public void onResponse(String response) {
		try {
			// Parsing only checks that the body is a JSON object; e.g. a plain "OK" throws and is
			// reported as ERROR, while valid JSON goes to the listener unchanged.
			JSONObject object = new JSONObject(response);
			requestListener.onStatus("ORDERID", response);
		} catch (Exception e) {
			requestListener.onStatus("ERROR", "Something wrong happening!!");
			if(AppConfig.LOG)
				Log.e(TAG, e.toString());
			FirebaseCrashlytics.getInstance().recordException(new Exception(paramsval+" "+response));
		}

		if(AppConfig.LOG)
			Log.e(TAG, "Response  :: " + response);
	}

}
