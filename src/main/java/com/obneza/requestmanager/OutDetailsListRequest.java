package com.obneza.requestmanager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obneza.model.DataDetailsBean;
import com.obneza.model.OutstandDetailsBean;
import com.obneza.utils.Constant;

import java.util.List;

import org.json.JSONObject;

/**
 * Process-wide singleton that posts an outstanding-details request (own, FOS or downline URL),
 * fills Constant.OUTSTAND_DETAILS and Constant.DATA_DETAILS from the answer and reports "OUTD" to
 * the most recently registered listener through onStatus.
 */
public class OutDetailsListRequest extends BaseRequest {

	private static OutDetailsListRequest mInstance;

	private OutDetailsListRequest(Context context) {
		super(context);
	}

	/** One instance per application (a new application, as in a new test, gets a new one). */
	public static OutDetailsListRequest getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new OutDetailsListRequest(context);
		}
		return mInstance;
	}

	// SUCCESS fills the shared totals and rows before the listener hears "OUTD".
	@Override
	protected String[] onSuccess(JSONObject object) throws Exception {
		String status = object.getString("status");
		JSONObject data = object.getJSONObject("data");
		Gson gson = new Gson();
		Constant.OUTSTAND_DETAILS = gson.fromJson(data.toString(), OutstandDetailsBean.class);
		Constant.DATA_DETAILS = gson.fromJson(data.getJSONArray("details").toString(), new TypeToken<List<DataDetailsBean>>(){}.getType());
		return new String[]{"OUTD", status};
	}
}
