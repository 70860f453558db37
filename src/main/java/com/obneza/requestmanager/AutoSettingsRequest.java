package com.obneza.requestmanager;

import android.content.Context;

import org.json.JSONObject;

/** The user's settings (WhatsApp number, payment options...), kept in the session. */
public class AutoSettingsRequest extends BaseRequest {

	private static AutoSettingsRequest mInstance;

	private AutoSettingsRequest(Context context) {
		super(context);
	}

	/** One instance per application (a new application, as in a new test, gets a new one). */
	public static AutoSettingsRequest getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new AutoSettingsRequest(context);
		}
		return mInstance;
	}

	@Override
	protected String[] onSuccess(JSONObject object) {
		session.setSettings(object.optJSONObject("data").toString());
		return new String[]{"SETTINGS", object.optString("status")};
	}
}
