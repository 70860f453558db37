package com.obneza.requestmanager;

import android.content.Context;

import org.json.JSONObject;

/**
 * Process-wide singleton that posts a cash collection against one outstanding transaction and
 * reports "COLLECT" with the server's message to the most recently registered listener.
 */
public class CollectAmountRequest extends BaseRequest {

	private static CollectAmountRequest mInstance;

	private CollectAmountRequest(Context context) {
		super(context);
	}

	/** One instance per application (a new application, as in a new test, gets a new one). */
	public static CollectAmountRequest getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new CollectAmountRequest(context);
		}
		return mInstance;
	}

	@Override
	protected String[] onSuccess(JSONObject object) throws Exception {
		return new String[]{"COLLECT", object.getString("status")};
	}
}
