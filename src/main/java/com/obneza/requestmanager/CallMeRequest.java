package com.obneza.requestmanager;

import android.content.Context;

import org.json.JSONObject;

/** Asks the server to call the user back; reported as "CALL" with the server's text. */
public class CallMeRequest extends BaseRequest {

	private static CallMeRequest mInstance;

	private CallMeRequest(Context context) {
		super(context);
	}

	/** One instance per application (a new application, as in a new test, gets a new one). */
	public static CallMeRequest getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new CallMeRequest(context);
		}
		return mInstance;
	}

	@Override
	protected String[] onSuccess(JSONObject object) {
		return new String[]{"CALL", object.optString("status")};
	}
}
