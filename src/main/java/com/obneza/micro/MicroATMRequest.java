/*
 * Posts one Micro ATM form request on the shared Volley queue and reports the outcome through
 * onStatus. It reads "response_code" where BaseRequest reads "statuscode", and it keeps its own
 * listener and last-request text. That single listener field is overwritten on each call, so if a
 * second request starts before the first answer arrives, both answers go to the second listener.
 */
package com.obneza.micro;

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
 * Process-wide singleton that posts the Micro ATM transaction request and reports the outcome to
 * the most recently registered listener through onStatus: the server's response_code with the raw
 * JSON on "0000" (the caller parses TXN_ID itself), else the code with the server's response_msg.
 */
public class MicroATMRequest implements Response.Listener<String>, Response.ErrorListener {

	private static final String TAG = MicroATMRequest.class.getSimpleName();

	/**
	 * Built once from the first caller's context and never replaced afterwards, whatever context
	 * later callers pass.
	 */
	private static MicroATMRequest mInstance;
	private Context mContext;
	/**
	 * Prefixes every crash report. It stays "blank" until the first serverRequest.
	 */
	private String paramsval = "blank";

	private RequestListener requestListener;
	public RequestQueue mRequestQueue;

	private MicroATMRequest(Context context) {
		mContext = context;
		mRequestQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
	}

	public static MicroATMRequest getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MicroATMRequest(context);
		}
		return mInstance;
	}

	/**
	 * The listener must not be null, because every callback calls it without a check.
	 */
	public void serverRequest(RequestListener listener, String url, Map<String, String> param) {
		this.requestListener = listener;

		CustomStringVolleyRequest strReq = new CustomStringVolleyRequest(url, param, this, this);
		if (AppConfig.LOG)
			Log.e(TAG, url + param.toString());
		paramsval = url + param.toString();
		// A 300000 ms (five-minute) timeout with 0 retries, so Volley never resends a transaction
		// post.
		strReq.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 0.0f));
		mRequestQueue.add(strReq);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Every Volley failure, a timeout included, reaches the listener as this fixed connection
		// message.
		requestListener.onStatus("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");

		if (AppConfig.LOG)
			Log.e(TAG, "onErrorResponse  :: " + error.toString());
		FirebaseCrashlytics.getInstance().recordException(new Exception(paramsval + " " + error.toString()));
	}

	@Override
	public void onResponse(String response) {
		try {
			// The bodies "null", "" and "[]" count as no answer and are reported as ELSE. A body
			// that is not JSON, or that lacks response_code, throws and falls to the ERROR branch
			// below.
			if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
				JSONObject object = new JSONObject(response);
				String statusCode = object.getString("response_code");
				if (statusCode.equals("0000")) {
					requestListener.onStatus(statusCode, response);
				} else {
					// For example, {"response_code":"0001","response_msg":"Declined"} gives
					// onStatus("0001", "Declined").
					requestListener.onStatus(statusCode, object.optString("response_msg", "Server not Responding!"));
				}
			} else {
				requestListener.onStatus("ELSE", "Server not Responding!");
				FirebaseCrashlytics.getInstance().recordException(new Exception(paramsval + " " + response));
			}
		} catch (Exception e) {
			requestListener.onStatus("ERROR", "Something wrong happening!!");
			if (AppConfig.LOG)
				Log.e(TAG, e.toString());
			FirebaseCrashlytics.getInstance().recordException(new Exception(paramsval + " " + response));
		}

		if (AppConfig.LOG)
			Log.e(TAG, "Response  :: " + response);
	}

}
