package com.obneza.requestmanager;

import android.content.Context;

import org.json.JSONObject;

/** The AEPS device list (JSON with "aepsdevicelist"), kept in the session. The home screen passes no listener. */
public class GetAepsDeviceListRequest extends BaseRequest {

	private static GetAepsDeviceListRequest mInstance;

	private GetAepsDeviceListRequest(Context context) {
		super(context);
	}

	/** One instance per application (a new application, as in a new test, gets a new one). */
	public static GetAepsDeviceListRequest getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new GetAepsDeviceListRequest(context);
		}
		return mInstance;
	}

	@Override
	protected String[] onSuccess(JSONObject object) {
		session.setAepsDevicelist(object.optJSONObject("data").toString());
		return new String[]{"AEPSDEVICES", object.optString("status")};
	}
}
