package com.obneza.requestmanager;

import android.content.Context;

import org.json.JSONObject;

/** The first slider's images, kept in the session. */
public class SliderImageRequest extends BaseRequest {

	private static SliderImageRequest mInstance;

	private SliderImageRequest(Context context) {
		super(context);
	}

	/** One instance per application (a new application, as in a new test, gets a new one). */
	public static SliderImageRequest getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new SliderImageRequest(context);
		}
		return mInstance;
	}

	@Override
	protected String[] onSuccess(JSONObject object) {
		session.SliderImgSet1(object.optJSONArray("data").toString());
		return new String[]{"SLIDER", object.optString("status")};
	}
}
