package com.obneza.ipaydmr.ipayrequestmanager;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obneza.appsession.SessionManager;
import com.obneza.config.AppConfig;
import com.obneza.ipaydmr.model.IPayRegistrationFields;
import com.obneza.ipaydmr.utils.IPayConstant;
import com.obneza.listener.RequestListener;
import com.obneza.network.CustomStringVolleyRequest;
import com.obneza.network.CustomVolleyRequestQueue;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Looks a remitter up by mobile. The answer code (TXN, RNF, IRN...) goes to the listener; the remitter and the
 * registration fields of the answer go to the session and IPayConstant.
 */
public class IPayRemitterDetailsRequest implements Response.Listener<String>, Response.ErrorListener {

	private static final String TAG = IPayRemitterDetailsRequest.class.getSimpleName();

	private static IPayRemitterDetailsRequest mInstance;
	private Context mContext;
	private static SessionManager session;
	private String paramsval="blank";

	private RequestListener requestListener;
	public RequestQueue mRequestQueue;

	private IPayRemitterDetailsRequest(Context context) {
		mContext = context;
		mRequestQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
	}

	public static IPayRemitterDetailsRequest getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new IPayRemitterDetailsRequest(context);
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
				// The remitter the server holds for this mobile: the screens read it from the session.
				JSONObject data = object.optJSONObject("data");
				if (data != null) {
					JSONObject remitter = data.optJSONObject("remitter");
					if (remitter != null) {
						session.setPref_IPAY_ID(remitter.optString("id"));
						session.setPref_IPAY_IS_VERIFIED(remitter.optString("is_verified", "0"));
					}
					if (data.has("registrationfields"))
						IPayConstant.IPAY_REGISTRATIONFIELDS = new Gson().fromJson(data.getJSONArray("registrationfields").toString(),
								new TypeToken<List<IPayRegistrationFields>>() {}.getType());
				}
				requestListener.onStatus(statusCode, status);
			} else {
				requestListener.onStatus("ELSE", "Server not Responding!");
				FirebaseCrashlytics.getInstance().recordException(new Exception(paramsval+" "+response));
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
