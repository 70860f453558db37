package com.obneza.requestmanager;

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

import org.json.JSONObject;

import java.util.Map;

/**
 * The common part of the home screen's request managers: posts one form request and reports the
 * outcome to the most recently registered listener through onStatus. A SUCCESS answer goes to
 * onSuccess (which stores what it gives in the session and names the status to report); FAILED
 * passes the server's status text; a network error is "ERROR".
 */
public abstract class BaseRequest implements Response.Listener<String>, Response.ErrorListener {

	private static final String TAG = BaseRequest.class.getSimpleName();

	protected final Context mContext;
	protected final SessionManager session;
	private String paramsval = "blank";

	private RequestListener requestListener;
	public RequestQueue mRequestQueue;

	protected BaseRequest(Context context) {
		mContext = context.getApplicationContext();
		session = new SessionManager(context);
		mRequestQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
	}

	public void serverRequest(RequestListener listener, String url, Map<String, String> param) {
		this.requestListener = listener;
		CustomStringVolleyRequest strReq = new CustomStringVolleyRequest(url, param, this, this);
		if (AppConfig.LOG)
			Log.e(TAG, url + param);
		paramsval = url + param;
		strReq.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 0.0f));
		mRequestQueue.add(strReq);
	}

	/** Stores a SUCCESS answer; returns {status, message} for the listener. */
	protected abstract String[] onSuccess(JSONObject object) throws Exception;

	private void report(String status, String msg) {
		if (requestListener != null)
			requestListener.onStatus(status, msg);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		report("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");
		if (AppConfig.LOG)
			Log.e(TAG, "onErrorResponse  :: " + error);
		FirebaseCrashlytics.getInstance().recordException(new Exception(paramsval + " " + error));
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject object = new JSONObject(response);
			String statusCode = object.getString("statuscode");
			String status = object.optString("status");
			if (statusCode.equals("SUCCESS")) {
				String[] result = onSuccess(object);
				report(result[0], result[1]);
			} else if (statusCode.equals("FAILED")) {
				report(statusCode, status);
			} else {
				report(statusCode, "Server not Responding!");
			}
		} catch (Exception e) {
			report("ERROR", "Something wrong happening!!");
			if (AppConfig.LOG)
				Log.e(TAG, e.toString());
			FirebaseCrashlytics.getInstance().recordException(new Exception(paramsval + " " + response));
		}
	}
}
