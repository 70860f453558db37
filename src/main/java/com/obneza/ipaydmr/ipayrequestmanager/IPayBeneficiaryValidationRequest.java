package com.obneza.ipaydmr.ipayrequestmanager;

import android.content.Context;

import com.obneza.requestmanager.BaseRequest;

import org.json.JSONObject;

/**
 * Validates the remitter's OTP. TXN0 means verified, KYC asks for a biometric KYC first; the remitter of
 * the answer (its verified flag) goes to the session.
 */
public class IPayBeneficiaryValidationRequest extends BaseRequest {

	private static IPayBeneficiaryValidationRequest mInstance;

	private IPayBeneficiaryValidationRequest(Context context) {
		super(context);
	}

	/** One instance per application (a new application, as in a new test, gets a new one). */
	public static IPayBeneficiaryValidationRequest getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new IPayBeneficiaryValidationRequest(context);
		}
		return mInstance;
	}

	@Override
	protected String[] onSuccess(JSONObject object) throws Exception {
		return onOtherStatus("SUCCESS", object);
	}

	/** Every code goes to the listener as the server gave it, with its status text. */
	@Override
	protected String[] onOtherStatus(String statusCode, JSONObject object) throws Exception {
		String status = object.getString("status");
		// The remitter the server holds for this mobile: the screens read it from the session.
		IPayRemitterDetailsRequest.storeRemitter(session, object.optJSONObject("data"));
		return new String[]{statusCode, status};
	}
}
