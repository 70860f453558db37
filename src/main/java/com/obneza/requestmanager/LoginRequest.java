package com.obneza.requestmanager;

import android.content.Context;

import com.obneza.appsession.SessionManager;
import com.obneza.config.AppConfig;
import com.obneza.listener.RequestListener;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Logs in (user name and password) or checks the session's token (withToken: the API token is sent too). A
 * SUCCESS answer's data (the user, balances, token) is stored in the session and reported as "SUCCESS"; a
 * refused login or an expired token is "FAILED" with the server's text (e.g. "LOGIN FAILED").
 */
public class LoginRequest extends BaseRequest {

	private static LoginRequest mInstance;
	private String userName;

	private LoginRequest(Context context) {
		super(context);
	}

	/** One instance per application (a new application, as in a new test, gets a new one). */
	public static LoginRequest getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new LoginRequest(context);
		}
		return mInstance;
	}

	public void serverRequest(RequestListener listener, String userName, String password, boolean withToken,
							  String url, HashMap<String, String> params) {
		this.userName = userName;
		params.put("USERNAME", userName);
		params.put("PASSWORD", password);
		if (withToken) {
			params.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
			params.put(AppConfig.FORMAT, AppConfig.JSON);
		}
		serverRequest(listener, url, params);
	}

	@Override
	protected String[] onSuccess(JSONObject object) {
		JSONObject data = object.optJSONObject("data");
		session.setLogin(userName, data.optString("token"), data.toString());
		return new String[]{"SUCCESS", object.optString("status")};
	}
}
