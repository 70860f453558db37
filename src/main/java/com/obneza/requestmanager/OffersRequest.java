package com.obneza.requestmanager;

import android.content.Context;

import org.json.JSONObject;

/** The offers popup (enabled flag, title, HTML content), kept in the session. */
public class OffersRequest extends BaseRequest {

	private static OffersRequest mInstance;

	private OffersRequest(Context context) {
		super(context);
	}

	/** One instance per application (a new application, as in a new test, gets a new one). */
	public static OffersRequest getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new OffersRequest(context);
		}
		return mInstance;
	}

	@Override
	protected String[] onSuccess(JSONObject object) {
		JSONObject data = object.optJSONObject("data");
		session.put(com.obneza.appsession.SessionManager.KEY_OFFERS_ENABLED, data.optString("enableoffers"));
		session.put(com.obneza.appsession.SessionManager.KEY_OFFER_TITLE, data.optString("title"));
		session.put(com.obneza.appsession.SessionManager.KEY_OFFER_CONTENT, data.optString("content"));
		return new String[]{"OFFERS", object.optString("status")};
	}
}
