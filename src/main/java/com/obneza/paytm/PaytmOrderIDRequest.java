package com.obneza.paytm;

import android.content.Context;

import com.obneza.requestmanager.BaseRequest;

import org.json.JSONObject;

/**
 * Process-wide singleton that tells the server the outcome of a payment (the order id and the gateway's response are
 * in the URL) and reports the order's state to the listener: ORDERID (paid, with the server's status text), PENDING,
 * FAILED, or ERROR.
 */
public class PaytmOrderIDRequest extends BaseRequest {

	private static PaytmOrderIDRequest mInstance;

	private PaytmOrderIDRequest(Context context) {
		super(context);
	}

	/** One instance per application (a new application, as in a new test, gets a new one). */
	public static PaytmOrderIDRequest getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new PaytmOrderIDRequest(context);
		}
		return mInstance;
	}

	@Override
	protected String[] onSuccess(JSONObject object) throws Exception {
		return new String[]{"ORDERID", object.getString("status")};
	}

	/** Any other code (PENDING, FAILED...) goes to the listener with the server's status text. */
	@Override
	protected String[] onOtherStatus(String statusCode, JSONObject object) throws Exception {
		return new String[]{statusCode, object.getString("status")};
	}
}
