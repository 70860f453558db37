package com.obneza.ipaydmr.ipayrequestmanager;

import android.content.Context;

import com.obneza.requestmanager.BaseRequest;

import org.json.JSONObject;

/**
 * Fetches the RD devices for the remitter KYC. The whole answer is kept in the session for the scan screen
 * (SettingResponse). Callers may pass no listener.
 */
public class GetDMTDeviceListRequest extends BaseRequest {

	private static GetDMTDeviceListRequest mInstance;

	private GetDMTDeviceListRequest(Context context) {
		super(context);
	}

	/** One instance per application (a new application, as in a new test, gets a new one). */
	public static GetDMTDeviceListRequest getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new GetDMTDeviceListRequest(context);
		}
		return mInstance;
	}

	@Override
	protected String[] onSuccess(JSONObject object) throws Exception {
		return onOtherStatus("SUCCESS", object);
	}

	/** Every code goes to the listener as the server gave it; a TXN answer is kept whole. */
	@Override
	protected String[] onOtherStatus(String statusCode, JSONObject object) throws Exception {
		String status = object.getString("status");
		if (statusCode.equals("TXN"))
			session.setDMTDevicelist(object.toString());
		return new String[]{statusCode, status};
	}
}
