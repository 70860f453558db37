package com.obneza.ipaydmr.ipayrequestmanager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obneza.ipaydmr.model.IPayRegistrationFields;
import com.obneza.ipaydmr.utils.IPayConstant;
import com.obneza.appsession.SessionManager;
import com.obneza.requestmanager.BaseRequest;

import java.util.List;

import org.json.JSONObject;

/**
 * Looks a remitter up by mobile. The answer code (TXN, RNF, IRN...) goes to the listener; the remitter and the
 * registration fields of the answer go to the session and IPayConstant.
 */
public class IPayRemitterDetailsRequest extends BaseRequest {

	private static IPayRemitterDetailsRequest mInstance;

	private IPayRemitterDetailsRequest(Context context) {
		super(context);
	}

	/** One instance per application (a new application, as in a new test, gets a new one). */
	public static IPayRemitterDetailsRequest getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new IPayRemitterDetailsRequest(context);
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
		JSONObject data = object.optJSONObject("data");
		storeRemitter(session, data);
		if (data != null && data.has("registrationfields"))
			IPayConstant.IPAY_REGISTRATIONFIELDS = new Gson().fromJson(data.getJSONArray("registrationfields").toString(),
					new TypeToken<List<IPayRegistrationFields>>() {}.getType());
		return new String[]{statusCode, status};
	}

	/** The remitter of an answer's data (its id and verified flag) goes to the session, where the screens read it. */
	static void storeRemitter(SessionManager session, JSONObject data) {
		JSONObject remitter = data == null ? null : data.optJSONObject("remitter");
		if (remitter != null) {
			session.setPref_IPAY_ID(remitter.optString("id"));
			session.setPref_IPAY_IS_VERIFIED(remitter.optString("is_verified", "0"));
		}
	}
}
