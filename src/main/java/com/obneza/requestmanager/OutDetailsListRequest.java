package com.obneza.requestmanager;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obneza.config.AppConfig;
import com.obneza.listener.RequestListener;
import com.obneza.model.DataDetailsBean;
import com.obneza.model.OutstandDetailsBean;
import com.obneza.network.CustomStringVolleyRequest;
import com.obneza.network.CustomVolleyRequestQueue;
import com.obneza.utils.Constant;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton that posts an outstanding-details request (own, FOS or downline URL),
 * fills Constant.OUTSTAND_DETAILS and Constant.DATA_DETAILS from the answer and reports "OUTD" to
 * the most recently registered listener through onStatus.
 */
public class OutDetailsListRequest implements Response.Listener<String>, Response.ErrorListener {

	private static final String TAG = OutDetailsListRequest.class.getSimpleName();

	private static OutDetailsListRequest mInstance;
	private Context mContext;
	private String paramsval="blank";

	private RequestListener requestListener;
	public RequestQueue mRequestQueue;

	private OutDetailsListRequest(Context context) {
		mContext = context;
		mRequestQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
	}

	public static OutDetailsListRequest getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new OutDetailsListRequest(context);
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
			// SUCCESS fills the shared totals and rows before the listener hears "OUTD".
			if (statusCode.equals("SUCCESS")) {
				JSONObject data = object.getJSONObject("data");
				Gson gson = new Gson();
				Constant.OUTSTAND_DETAILS = gson.fromJson(data.toString(), OutstandDetailsBean.class);
				Constant.DATA_DETAILS = gson.fromJson(data.getJSONArray("details").toString(), new TypeToken<List<DataDetailsBean>>(){}.getType());
				requestListener.onStatus("OUTD", status);
			} else if (statusCode.equals("FAILED")) {
				requestListener.onStatus(statusCode, status);
			} else {
				requestListener.onStatus(statusCode,"Server not Responding!");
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
