package com.obneza.requestmanager;

import android.content.Context;

import org.json.JSONObject;

/** The unread notification count, reported as "ND" with the count. */
public class NotificationListRequest extends BaseRequest {

	private static NotificationListRequest mInstance;

	private NotificationListRequest(Context context) {
		super(context);
	}

	/** One instance per application (a new application, as in a new test, gets a new one). */
	public static NotificationListRequest getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new NotificationListRequest(context);
		}
		return mInstance;
	}

	@Override
	protected String[] onSuccess(JSONObject object) {
		return new String[]{"ND", object.optJSONObject("data").optString("unread")};
	}
}
