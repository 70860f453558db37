package com.obneza.paytm;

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

/**
 * Process-wide singleton that fetches the add-money charges of each payment mode, stores them in the session and
 * reports SUCCESS, FAILED (with the server's status text) or ERROR to the listener.
 */
public class PaytmChargesRequest implements Response.Listener<String>, Response.ErrorListener {

	private static final String TAG = PaytmChargesRequest.class.getSimpleName();

	private static PaytmChargesRequest mInstance;
	private Context mContext;
	private static SessionManager session;
	private String paramsval="blank";

	private RequestListener requestListener;
	public RequestQueue mRequestQueue;

	private PaytmChargesRequest(Context context) {
		mContext = context.getApplicationContext();
		mRequestQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
	}

	public static PaytmChargesRequest getInstance(Context context) {
		// One instance per application (a new application, as in a new test, gets a new one).
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new PaytmChargesRequest(context);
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
		strReq.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 0.0f));
		mRequestQueue.add(strReq);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		requestListener.onStatus("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");

		if(AppConfig.LOG)
			Log.e(TAG, "onErrorResponse  :: " + error.toString());
		FirebaseCrashlytics.getInstance().recordException(new Exception(paramsval+" "+error.toString()));
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject object = new JSONObject(response);
			String statusCode = object.getString("statuscode");
			String status = object.getString("status");
			if (statusCode.equals("SUCCESS")) {
				// The charges are kept with the settings, where the session's getdcupi/getccwallet/getnetbanking read them.
				String stored = session.getSettingString();
				JSONObject settings = new JSONObject(stored.isEmpty() ? "{}" : stored);
				settings.put("dcupi", object.getString("dcupi"));
				settings.put("ccwallet", object.getString("ccwallet"));
				settings.put("netbanking", object.getString("netbanking"));
				session.setSettings(settings.toString());
				requestListener.onStatus("SUCCESS", status);
			} else if (statusCode.equals("FAILED")) {
				requestListener.onStatus(statusCode, status);
			} else {
				requestListener.onStatus(statusCode, "Server not Responding!");
			}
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
