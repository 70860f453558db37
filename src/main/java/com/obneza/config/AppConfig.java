/*
 * Gathers app-wide constants and shared static state. The server base is read once from a system
 * property when the class loads, and every endpoint string is built from it, so the property must
 * be set before anything touches this class. The other constants are request parameter names,
 * intent extra keys, labels and colour strings. The static context, listener and position fields
 * are mutable slots that any class can assign and read; until something assigns them, they hold
 * null (or 0).
 */
package com.obneza.config;

import android.content.Context;

import com.obneza.listener.BalUpdateListener;
import com.obneza.listener.RequestListener;

/**
 * The app's settings: server address and endpoints, request parameter names, intent extra keys,
 * labels and colours, and the screens other classes call back.
 */
public class AppConfig {

    // The server's address comes from a setting (the system property the start command and the tests set),
    // so the app talks to the backend stand-in on this machine.
    public static final String SERVER_URL = System.getProperty("obneza.server.url", "http://127.0.0.1:8085/");
    /** The base URL without a trailing "/" (callers add "/path"). */
    public static final String BASE_URL = SERVER_URL.endsWith("/") ? SERVER_URL.substring(0, SERVER_URL.length() - 1) : SERVER_URL;
    /**
     * BASE_URL with its slash restored, for building file and image paths. For example, a setting
     * of "s/" gives BASE_URL "s" and this "s/".
     */
    public static final String IMG_URL = BASE_URL + "/";
    /** The AEPS library's server (https), host:port, from a setting like the one above. */
    public static final String AEPS_DOMAIN = System.getProperty("obneza.aeps.domain", "127.0.0.1:8443");

    /**
     * A mutable flag that stays false unless something sets it at run time.
     */
    public static boolean LOG = false;

    // ---- screens and listeners published for other classes ----
    public static Context CONTEXTDATA;
    /**
     * Each callback slot holds one shared value for the whole process and is null until assigned.
     * HomeFragment.onResume calls the custom-tab slot.
     */
    public static BalUpdateListener BALUPDATELISTENER_CUSTOMTAB;
    public static BalUpdateListener BALUPDATELISTENER_IPAY;
    public static BalUpdateListener BALUPDATELISTENER_PAYTM;
    public static RequestListener NOTIFICATION_BELL;
    /**
     * A shared index that starts at 0 and is changed by whatever code assigns it.
     */
    public static int POSITION = 0;

    // ---- endpoints ----
    public static final String LOGIN_URL = BASE_URL + "/login";
    public static final String VERIFYTOKE_URL = BASE_URL + "/verifytoken";
    public static final String SETTINGS_URL = BASE_URL + "/settings";
    public static final String PROVIDERTYPES_URL = BASE_URL + "/providertypes";
    public static final String OPERATORS_LIST_URL = BASE_URL + "/operators";
    public static final String NOTIFICATIONS_V2_URL = BASE_URL + "/notifications";
    public static final String OFFERDATA_URL = BASE_URL + "/offers";
    public static final String CALLME_URL = BASE_URL + "/callme";
    public static final String GET_AEPS_SETTINGS_URL = BASE_URL + "/aepssettings";
    public static final String USER_GETSLIDER_URL = BASE_URL + "/slider";
    public static final String USER_GETSLIDER2_URL = BASE_URL + "/slider2";
    public static final String OUTSTANDINGDETAIL_URL = BASE_URL + "/outstandingdetail";
    public static final String OUTSTANDINGDETAILFOS_URL = BASE_URL + "/outstandingdetailfos";
    public static final String USER_OUTSTAND_DETAILS_DOWN = BASE_URL + "/outstandingdetaildown";
    public static final String COLLECTAMOUNT_URL = BASE_URL + "/collectamount";
    public static final String IPAY_REMITTER_DETAILS_URL = BASE_URL + "/ipay/remitterdetails";
    public static final String IPAY_REMITTER_RESENDOTP_URL = BASE_URL + "/ipay/remitterresendotp";
    public static final String IPAY_REMITTER_VALIDATE_URL = BASE_URL + "/ipay/remittervalidate";
    public static final String IPAY_REMITTER_KYC_URL = BASE_URL + "/ipay/remitterkyc";
    public static final String DMR6_REMITTER_DETAILS_URL = BASE_URL + "/dmr6/remitterdetails";
    public static final String DMR6_REMITTER_RESENDOTP_URL = BASE_URL + "/dmr6/remitterresendotp";
    public static final String DMR6_REMITTER_VALIDATE_URL = BASE_URL + "/dmr6/remittervalidate";
    public static final String GET_DMT_KYC_DEVICE_LIST_URL = BASE_URL + "/dmtkycdevicelist";
    public static final String GET_CHARGES = BASE_URL + "/pgcharges";
    /** Followed directly by the order id, then RESPONSE and the encoded response. */
    public static final String GET_CALLBACKPG_PAYTM_APP = BASE_URL + "/callbackpgpaytmapp?ORDER_ID=";
    /**
     * Joined after the order id. For example, the callback constant + "42" + RESPONSE +
     * encodedText gives ".../callbackpgpaytmapp?ORDER_ID=42&RESPONSE=encodedText".
     */
    public static final String RESPONSE = "&RESPONSE=";
    public static final String CREATE_CUSTOMER = BASE_URL + "/eko/createcustomer";
    public static final String GENERATE_PHONE_PE_QRCODE_URL = BASE_URL + "/upi/generateqrcode";
    public static final String INITIATE_FINGPAY_MATM_TXN_URL = BASE_URL + "/matm/initiate";
    /** WhatsApp chat link; TEXT is replaced by the number. */
    public static final String WHSAPP = "https://api.whatsapp.com/send?phone=TEXT";

    // ---- request parameter names and values ----
    public static final String API_TOKEN = "API_TOKEN";
    /**
     * Parameter names are sent as this exact text, so renaming a value changes what the server
     * receives.
     */
    public static final String FORMAT = "FORMAT";
    public static final String JSON = "JSON";
    public static final String USER_ID = "USER_ID";
    public static final String DATE1 = "DATE1";
    public static final String DATE2 = "DATE2";
    public static final String TRAN_ID = "TRAN_ID";
    public static final String AMT = "AMT";
    public static final String TYPE = "TYPE";
    public static final String OUTLETID = "OUTLETID";
    public static final String REFERENCEKEY = "REFERENCEKEY";
    public static final String CAPTUREDATA = "CAPTUREDATA";
    public static final String CAPTURETYPE = "CAPTURETYPE";
    public static final String AADHAARNUMBER = "AADHAARNUMBER";
    public static final String LATLONG = "LATLONG";
    public static final String CUST_ID = "CUST_ID";
    public static final String NAME = "NAME";
    public static final String RESIDENCE_ADDRESS_LINE = "RESIDENCE_ADDRESS_LINE";
    public static final String RESIDENCE_ADDRESS_CITY = "RESIDENCE_ADDRESS_CITY";
    public static final String RESIDENCE_ADDRESS_STATE = "RESIDENCE_ADDRESS_STATE";
    public static final String RESIDENCE_ADDRESS_DISTRICT = "RESIDENCE_ADDRESS_DISTRICT";
    public static final String RESIDENCE_ADDRESS_AREA = "RESIDENCE_ADDRESS_AREA";
    public static final String RESIDENCE_ADDRESS_PINCODE = "RESIDENCE_ADDRESS_PINCODE";
    /** Session values written on logout (setApiToken). */
    public static final String USER_LOGOUT = "false";
    /**
     * The empty token written on logout, so SessionManager's token then reads back as "", the same
     * as when none was ever stored.
     */
    public static final String USER_TOKEN = "";

    // ---- intent extra keys and mode ids ----
    public static final String PAYMENTMODEID = "PAYMENTMODEID";
    /**
     * Intent extra keys; the sending screen and the receiving screen must both use the same
     * constant.
     */
    public static final String TITLE = "TITLE";
    public static final String SELECTTYPE = "SELECTTYPE";
    public static final String INTENT_CUSTOMER_NAME = "INTENT_CUSTOMER_NAME";
    public static final String DCUPI = "DCUPI";
    public static final String CCWALLET = "CCWALLET";
    public static final String NETBANKING = "NETBANKING";
    /**
     * A payment mode value; HomeFragment sends it under PAYMENTMODEID, together with a TYPE extra,
     * when opening the QR screen.
     */
    public static final String UPI = "UPI";
    public static final String IPAY_TYPE = "IPAY";
    public static final String DMR6_TYPE = "DMR6";

    // ---- labels ----
    public static final String RUPEE_SIGN = "\u20B9 ";
    /**
     * Fixed English texts rather than string resources, so they are not translated.
     */
    public static final String MAIN = "Main";
    public static final String DMR = "DMR";
    public static final String ADD_WALLET = "Add Money";
    public static final String CHARGES = "Charges: ";
    public static final String PLEASEWAIT = "Please wait...";
    public static final String O_FUND_RECEIVED_GATEWAY = "Fund Received (Gateway)";
    public static final String O_DMR_FUND_RECEIVED_GATEWAY = "DMR Fund Received (Gateway)";
    public static final String MORE_OUTSTANDINGS_DETAILS = "Outstanding Details";

    // ---- colours (for Color.parseColor) ----
    public static final String WARNING = "#F8BB86";
    /**
     * Hex colour strings, so each must go through Color.parseColor before it is used as a colour
     * int.
     */
    public static final String CANCEL = "#9E9E9E";
    public static final String SUCCESS = "#4CAF50";
    public static final String FAILED = "#F44336";
    public static final String WHITE = "#FFFFFF";
}
