package com.obneza.ipaydmr.ipayrequestmanager;

import android.content.Context;

import com.obneza.requestmanager.BaseRequest;

import org.json.JSONObject;

/**
 * Sends the registration fields (and, on re-registration, the OTP). TXN11 means an OTP was sent or the
 * remitter is registered; the remitter of the answer goes to the session.
 */
public class IPayRemitterRegistrationRequest extends BaseRequest {

	private static IPayRemitterRegistrationRequest mInstance;

	private IPayRemitterRegistrationRequest(Context context) {
		super(context);
	}

	/** One instance per application (a new application, as in a new test, gets a new one). */
	public static IPayRemitterRegistrationRequest getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new IPayRemitterRegistrationRequest(context);
		}
		return mInstance;
	}

	@Override
	protected String[] onSuccess(JSONObject object) throws Exception {
		return onOtherStatus("SUCCESS", object);
	}

	/** Every code goes to the listener as the server gave it, with its status text. */
	@Override
	protected String[] onOtherStatus(String statusCode, JSONObject object) throws Exception {
		String status = object.getString("status");
		// The remitter the server holds for this mobile: the screens read it from the session.
		IPayRemitterDetailsRequest.storeRemitter(session, object.optJSONObject("data"));
		return new String[]{statusCode, status};
	}
}
