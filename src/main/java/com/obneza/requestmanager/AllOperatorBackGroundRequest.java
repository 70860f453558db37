package com.obneza.requestmanager;

import android.content.Context;

import org.json.JSONObject;

/** The operator list, kept in the session. */
public class AllOperatorBackGroundRequest extends BaseRequest {

	private static AllOperatorBackGroundRequest mInstance;

	private AllOperatorBackGroundRequest(Context context) {
		super(context);
	}

	/** One instance per application (a new application, as in a new test, gets a new one). */
	public static AllOperatorBackGroundRequest getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new AllOperatorBackGroundRequest(context);
		}
		return mInstance;
	}

	@Override
	protected String[] onSuccess(JSONObject object) {
		session.StaticLoadOP(object.optJSONArray("data").toString());
		return new String[]{"OPERATORS", object.optString("status")};
	}
}
