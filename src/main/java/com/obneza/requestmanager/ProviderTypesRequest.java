package com.obneza.requestmanager;

import android.content.Context;

import org.json.JSONObject;

/** The provider types, kept in the session. */
public class ProviderTypesRequest extends BaseRequest {

	private static ProviderTypesRequest mInstance;

	private ProviderTypesRequest(Context context) {
		super(context);
	}

	/** One instance per application (a new application, as in a new test, gets a new one). */
	public static ProviderTypesRequest getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new ProviderTypesRequest(context);
		}
		return mInstance;
	}

	@Override
	protected String[] onSuccess(JSONObject object) {
		session.put(com.obneza.appsession.SessionManager.KEY_PROVIDER_TYPES, object.optJSONArray("data").toString());
		return new String[]{"PROVIDERTYPES", object.optString("status")};
	}
}
