package com.obneza.ekodmr.ekorequestmanager;

import android.content.Context;

import com.obneza.requestmanager.BaseRequest;

import org.json.JSONObject;

/**
 * Process-wide singleton that registers an Eko customer at the server and reports the server's status code ("00" when
 * the customer is created) with its status text to the listener, or ERROR.
 */
public class CreateCustomerRequest extends BaseRequest {

	private static CreateCustomerRequest mInstance;

	private CreateCustomerRequest(Context context) {
		super(context);
	}

	/** One instance per application (a new application, as in a new test, gets a new one). */
	public static CreateCustomerRequest getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new CreateCustomerRequest(context);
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
		return new String[]{statusCode, object.getString("status")};
	}
}
