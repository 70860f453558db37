/*
 * Keeps session data in one private SharedPreferences file: plain strings under the KEY_
 * constants, a few typed values, and two JSON documents (the login answer and the settings) whose
 * fields are parsed on each call. Writes go through put, which applies the change and copies the
 * API token into this instance's public USER_API_TOKEN field. Readers return "" for a missing key.
 * Until a login answer is stored under KEY_LOGIN_RESPONSE, every login field getter returns "".
 */
package com.obneza.appsession;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obneza.model.LoginResponse;

/**
 * The app's session: what the login answer gave and what the app caches between screens, kept in
 * SharedPreferences. A value is read at call time, so every instance sees the same values.
 */
public class SessionManager {

    /**
     * The preferences file name; changing it leaves every stored value behind in the old file.
     */
    private static final String PREF_NAME = "obneza_session";

    public static final String KEY_LOGIN = "login";
    public static final String KEY_API_TOKEN = "api_token";
    public static final String KEY_REG_TOKEN = "reg_token";
    public static final String KEY_LOGIN_RESPONSE = "login_response";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_LOGIN_FIRST_TIME = "login_first_time";
    public static final String KEY_TIME24 = "time24";
    public static final String KEY_OP = "operators";
    public static final String KEY_SETTINGS = "settings";
    public static final String KEY_PROVIDER_TYPES = "provider_types";
    public static final String KEY_SLIDER1 = "slider1";
    public static final String KEY_SLIDER2 = "slider2";
    public static final String KEY_AEPS_DEVICES = "aeps_devices";
    public static final String KEY_DMT_DEVICES = "dmt_devices";
    public static final String KEY_OFFERS_ENABLED = "offers_enabled";
    public static final String KEY_OFFER_TITLE = "offer_title";
    public static final String KEY_OFFER_CONTENT = "offer_content";
    public static final String KEY_TARIFFS_MPLAN_URL = "tariffs_mplan_url";
    public static final String KEY_IPAY_CUSTOMER = "ipay_customer";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";

    private final SharedPreferences pref;
    /** EkycUtil.kt reads the token as the Kotlin property USER_API_TOKEN (a Java getter can't be named so). */
    public String USER_API_TOKEN;

    public SessionManager(Context context) {
        // Opened through the application context, so every SessionManager, from any screen,
        // reaches the same preferences file.
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // A snapshot taken at construction. put calls on this instance keep it current, but writes
        // made through another instance do not update this field.
        USER_API_TOKEN = getUSER_API_TOKEN();
    }

    public String get(String key) {
        // A missing key reads as "", never null; the boolean, long and location getters below use
        // their own defaults.
        return pref.getString(key, "");
    }

    public void put(String key, String value) {
        // apply() writes to disk in the background but updates the in-memory map at once, so a get
        // straight after this returns the new value.
        pref.edit().putString(key, value).apply();
        // Keeps the public token field in step whenever the token key is written, whether through
        // setLogin, setApiToken or a direct put.
        if (KEY_API_TOKEN.equals(key)) USER_API_TOKEN = value;
    }

    // ---- login ----
    /** Stores the login answer (JSON) and the user's name; its fields are read through the getters below. */
    public void setLogin(String userName, String token, String loginJson) {
        put(KEY_USER_NAME, userName);
        // The login flag is stored as the text "true"; setApiToken can overwrite it with any
        // string, for example AppConfig.USER_LOGOUT.
        put(KEY_LOGIN, "true");
        put(KEY_LOGIN_RESPONSE, loginJson);
        put(KEY_API_TOKEN, token);
    }

    public void setApiToken(String login, String apiToken, String regToken) {
        put(KEY_LOGIN, login);
        put(KEY_API_TOKEN, apiToken);
        put(KEY_REG_TOKEN, regToken);
    }

    public String getUSER_API_TOKEN() { return get(KEY_API_TOKEN); }
    public String getUSER_NAME() { return get(KEY_USER_NAME); }

    public LoginResponse LOGIN_RESPONSE() {
        // Gson returns null for "" input, so when no answer is stored this returns an empty
        // LoginResponse instead of null.
        LoginResponse r = new Gson().fromJson(get(KEY_LOGIN_RESPONSE), LoginResponse.class);
        return r == null ? new LoginResponse() : r;
    }

    /** A field of the login answer, "" when absent. */
    public String login(String field) {
        try {
            // The JSON is parsed again on every call. With nothing stored, "" fails to parse and
            // the catch returns "". opt returns null for an absent field.
            Object v = new org.json.JSONObject(get(KEY_LOGIN_RESPONSE)).opt(field);
            // Absent fields and JSON null both become "". Numbers and booleans become their text,
            // so a balance of 12.5 reads back as "12.5" and a JSON true as "true".
            return v == null || v == org.json.JSONObject.NULL ? "" : String.valueOf(v);
        } catch (Exception e) {
            return "";
        }
    }

    public String getID() { return login("id"); }
    public String getUSER_FIRST() { return login("firstname"); }
    public String getUSER_LAST() { return login("lastname"); }
    public String getUSER_OUTLETNAME() { return login("outletname"); }
    public String getUSER_BALANCE() { return login("balance"); }
    public String getDMRBAL() { return login("dmrbalance"); }
    public String getUSER_APP_NOTICE() { return login("appnotice"); }
    public String getKycProfilepicturepath() { return login("kycprofilepicturepath"); }
    public String filesdomain() { return login("filesdomain"); }
    public String getDMRType() { return login("dmrtype"); }
    public String getReferenceKey() { return login("referencekey"); }
    public String getRemitter_Aadhaarnumber() { return login("remitteraadhaarnumber"); }
    public String getKyccharge() { return login("kyccharge"); }
    public String getRegID() { return login("regid"); }
    public String getAepsProvider() { return login("aepsprovider"); }
    public String getAeps2faCharge() { return login("aeps2facharge"); }
    public String getAadharNumber() { return login("aadharnumber"); }
    public String fingpay_merchantLoginPin() { return login("fingpaymerchantloginpin"); }
    /**
     * Only the text "true" counts: a JSON true or the string "true" passes, while "1" or "yes"
     * does not.
     */
    public boolean getIsfingpaykycapproved() { return "true".equals(login("isfingpaykycapproved")); }
    public boolean getIsfingpayv2kycapproved() { return "true".equals(login("isfingpayv2kycapproved")); }

    // ---- settings (from the settings endpoint) ----
    public String getSettingString() { return get(KEY_SETTINGS); }
    public void setSettings(String json) { put(KEY_SETTINGS, json); }

    public String setting(String field) {
        try {
            // Parses in the same way as login(), but reads the stored settings JSON.
            Object v = new org.json.JSONObject(get(KEY_SETTINGS)).opt(field);
            return v == null || v == org.json.JSONObject.NULL ? "" : String.valueOf(v);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads from the login answer, not the settings, even though it sits among the settings
     * getters.
     */
    public String getPrefEnableSeparatedmrbalance() { return login("enableseparatedmrbalance"); }
    public String getPrefSettingsWhatsappNo() { return setting("whatsappno"); }
    public String getPrefenablepgmain() { return setting("enablepgmain"); }
    public String getPrefenablepgdmr() { return setting("enablepgdmr"); }
    public String getdcupi() { return setting("dcupi"); }
    public String getccwallet() { return setting("ccwallet"); }
    public String getnetbanking() { return setting("netbanking"); }
    public String PgUpiMinAmount() { return setting("pgupiminamount"); }
    public String PgUpiMaxAmount() { return setting("pgupimaxamount"); }
    public boolean isFaceAuthAvailable() { return "true".equals(setting("isfaceauthavailable")); }
    public String pidOptionWadh() { return setting("pidoptionwadh"); }

    /**
     * Copies the current settings field into its own key. It must run after setSettings has stored
     * the settings; before that, it stores "".
     */
    public void setTariffsMPLAN_URL() { put(KEY_TARIFFS_MPLAN_URL, setting("tariffsmplanurl")); }

    // ---- startup sync ----
    public boolean getLoginFirstTime() { return pref.getBoolean(KEY_LOGIN_FIRST_TIME, true); }
    /**
     * getLoginFirstTime returns true until false is written here.
     */
    public void setLoginFirstTime(boolean first) { pref.edit().putBoolean(KEY_LOGIN_FIRST_TIME, first).apply(); }
    /**
     * 0 means no time has been stored yet.
     */
    public long getTime24() { return pref.getLong(KEY_TIME24, 0L); }
    public void setTime24(long time) { pref.edit().putLong(KEY_TIME24, time).apply(); }

    public String getOP() { return get(KEY_OP); }
    /**
     * The operator, slider and device lists are kept as raw JSON strings, and callers parse them.
     */
    public void StaticLoadOP(String json) { put(KEY_OP, json); }
    public String getSlider1() { return get(KEY_SLIDER1); }
    public void SliderImgSet1(String json) { put(KEY_SLIDER1, json); }
    public String getSlider2() { return get(KEY_SLIDER2); }
    public void SliderImgSet2(String json) { put(KEY_SLIDER2, json); }
    public String AepsDevicelist() { return get(KEY_AEPS_DEVICES); }
    /**
     * Returns the same value as AepsDevicelist().
     */
    public String getAepsDevicelist() { return AepsDevicelist(); }
    public void setAepsDevicelist(String json) { put(KEY_AEPS_DEVICES, json); }
    public String DMTDevicelist() { return get(KEY_DMT_DEVICES); }
    public void setDMTDevicelist(String json) { put(KEY_DMT_DEVICES, json); }

    // ---- offers ----
    public String getPrefEnableOffers() { return get(KEY_OFFERS_ENABLED); }
    public String getPrefTitle() { return get(KEY_OFFER_TITLE); }
    public String getPrefContent() { return get(KEY_OFFER_CONTENT); }

    // ---- DMT / customers ----
    public String getPrefIPayCustomer() { return get(KEY_IPAY_CUSTOMER); }
    public void setIPayCustomerNumber(String number) { put(KEY_IPAY_CUSTOMER, number); }
    /**
     * These keys are literal strings, not KEY_ constants, so any other code writing them must use
     * exactly the same text.
     */
    public String getPref_IPAY_ID() { return get("ipay_id"); }
    public String getPref_IPAY_IS_VERIFIED() { return get("ipay_is_verified"); }
    public void setPref_IPAY_ID(String id) { put("ipay_id", id); }
    public void setPref_IPAY_IS_VERIFIED(String verified) { put("ipay_is_verified", verified); }
    public String getPrefEkoCustomerId() { return get("eko_customer_id"); }

    // ---- location ----
    public String getLatitude() { return pref.getString(KEY_LATITUDE, "0.0"); }
    /**
     * Unlike the other getters, the coordinates default to "0.0", so they parse as numbers before
     * any location is stored.
     */
    public String getLongitude() { return pref.getString(KEY_LONGITUDE, "0.0"); }
    /**
     * For example, latitude "12.9" and longitude "77.6" give "12.9,77.6"; with nothing stored, the
     * result is "0.0,0.0".
     */
    public String getDeviceLOC() { return getLatitude() + "," + getLongitude(); }
}
