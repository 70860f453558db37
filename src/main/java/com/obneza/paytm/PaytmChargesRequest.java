package com.obneza.paytm;

import android.content.Context;

import com.obneza.requestmanager.BaseRequest;

import org.json.JSONObject;

/**
 * Process-wide singleton that fetches the add-money charges of each payment mode, stores them in the session and
 * reports SUCCESS, FAILED (with the server's status text) or ERROR to the listener.
 */
public class PaytmChargesRequest extends BaseRequest {

	private static PaytmChargesRequest mInstance;

	private PaytmChargesRequest(Context context) {
		super(context);
	}

	/** One instance per application (a new application, as in a new test, gets a new one). */
	public static PaytmChargesRequest getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new PaytmChargesRequest(context);
		}
		return mInstance;
	}

	@Override
	protected String[] onSuccess(JSONObject object) throws Exception {
		String status = object.getString("status");
		// The charges are kept with the settings, where the session's getdcupi/getccwallet/getnetbanking read them.
		String stored = session.getSettingString();
		JSONObject settings = new JSONObject(stored.isEmpty() ? "{}" : stored);
		settings.put("dcupi", object.getString("dcupi"));
		settings.put("ccwallet", object.getString("ccwallet"));
		settings.put("netbanking", object.getString("netbanking"));
		session.setSettings(settings.toString());
		return new String[]{"SUCCESS", status};
	}
}
