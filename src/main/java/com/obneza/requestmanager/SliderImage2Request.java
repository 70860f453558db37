package com.obneza.requestmanager;

import android.content.Context;

import org.json.JSONObject;

/** The second slider's images, kept in the session. */
public class SliderImage2Request extends BaseRequest {

	private static SliderImage2Request mInstance;

	private SliderImage2Request(Context context) {
		super(context);
	}

	/** One instance per application (a new application, as in a new test, gets a new one). */
	public static SliderImage2Request getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new SliderImage2Request(context);
		}
		return mInstance;
	}

	@Override
	protected String[] onSuccess(JSONObject object) {
		session.SliderImgSet2(object.optJSONArray("data").toString());
		return new String[]{"SLIDER2", object.optString("status")};
	}
}
