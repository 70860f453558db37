package com.obneza.ipaydmr.ipayrequestmanager;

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
 * Fetches the RD devices for the remitter KYC. The whole answer is kept in the session for the scan screen
 * (SettingResponse). Callers may pass no listener.
 */
public class GetDMTDeviceListRequest implements Response.Listener<String>, Response.ErrorListener {

	private static final String TAG = GetDMTDeviceListRequest.class.getSimpleName();

	private static GetDMTDeviceListRequest mInstance;
	private Context mContext;
	private static SessionManager session;
	private String paramsval="blank";

	private RequestListener requestListener;
	public RequestQueue mRequestQueue;

	private GetDMTDeviceListRequest(Context context) {
		mContext = context;
		mRequestQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
	}

	public static GetDMTDeviceListRequest getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new GetDMTDeviceListRequest(context);
		}
		// Taken from the caller's application on each call, so the answer is stored where the screens read it.
		session = new SessionManager(context.getApplicationContext());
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
		if (requestListener != null)
			requestListener.onStatus("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");

		if(AppConfig.LOG)
			Log.e(TAG, "onErrorResponse  :: " + error.toString());
		FirebaseCrashlytics.getInstance().recordException(new Exception(paramsval+" "+error.toString()));
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject object = new JSONObject(response);
			if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
				String statusCode = object.getString("statuscode");
				String status = object.getString("status");
				if (statusCode.equals("TXN"))
					session.setDMTDevicelist(response);
				if (requestListener != null)
					requestListener.onStatus(statusCode, status);
			} else {
				if (requestListener != null)
					requestListener.onStatus("ELSE", "Server not Responding!");
				FirebaseCrashlytics.getInstance().recordException(new Exception(paramsval+" "+response));
			}
		} catch (Exception e) {
			if (requestListener != null)
				requestListener.onStatus("ERROR", "Something wrong happening!!");
			if(AppConfig.LOG)
				Log.e(TAG, e.toString());
			FirebaseCrashlytics.getInstance().recordException(new Exception(paramsval+" "+response));
		}

		if(AppConfig.LOG)
			Log.e(TAG, "Response  :: " + response);
	}

}
