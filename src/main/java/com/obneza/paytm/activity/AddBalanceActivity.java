/*
 * Lets a user add money to a wallet through a payment gateway and then has the server confirm the
 * result. onCreate reads the payment mode and a flow flag from the Intent extras and sets up
 * amount entry and a choice between two wallets. On the add button, CallCheckSum posts the amount
 * on a background task to one of two server endpoints, chosen by _type. The reply goes either to
 * placeOrder, which starts a gateway SDK transaction, or to upiOrder, which opens a UPI deep link
 * and later lands in onActivityResult. Each of those exits calls PaytmCheckStatus, whose server
 * reply arrives through onStatus; the fields type, _type, mode and ORDER_ID carry state between
 * these steps.
 */
package com.obneza.paytm.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obneza.R;
import com.obneza.appsession.SessionManager;
import com.obneza.config.AppConfig;
import com.obneza.config.Common;
import com.obneza.config.CommonsObjects;
import com.obneza.listener.BalUpdateListener;
import com.obneza.listener.RequestListener;
import com.obneza.paytm.PaytmOrderIDRequest;
import com.obneza.requestmanager.LoginRequest;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Acts as its own click listener for the amount buttons and as the RequestListener for the status
 * and login requests, so their replies come back to onStatus on this instance.
 */
public class AddBalanceActivity extends AppCompatActivity implements View.OnClickListener, RequestListener {
    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawables referenced from resources can be used through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static final String TAG = "AddBalanceActivity";
    public static long BACK_PRESS;
    /**
     * Holds this activity; LoginRequest and PaytmOrderIDRequest receive it and report back through
     * onStatus.
     */
    public RequestListener requestListener;

    // TODO : Activity Context ---------
    public Context CONTEXT;

    // TODO : Session Manager Class ---------
    public SessionManager session;
    /**
     * One dialog is shared by the checksum request and the status check. It is not cancelable, so
     * the user cannot dismiss it while a request is running.
     */
    public ProgressDialog pDialog;
    public Toolbar toolbar;
    public RadioButton main, dmr;
    public RadioGroup radiogroupdmr;
    public EditText input_amount;
    public TextView errorinputAmt, bal;
    /**
     * type is the chosen wallet, "main" or "dmr", sent as a query parameter. _type equal to "1"
     * selects the UPI intent flow, and any other value selects the SDK flow. mode comes from the
     * extras and stays null without them. ORDER_ID starts as "0" until placeOrder or upiOrder
     * replaces it, and later status checks read it.
     */
    public String type = "main", _type = "0", mode, ORDER_ID = "0";

    // TODO : Common Tag ---------
    public Common common;

    // TODO : Oncreate Activity ---------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry; requestFocus switches it to visible only when
        // validation fails.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_paytmaddbal);

        CONTEXT = this;
        requestListener = this;
        // TODO : Session Manager Class ---------
        session = new SessionManager(getApplicationContext());
        // TODO : Common Tag ---------
        common = new Common(getApplicationContext());

        // Built with the activity context rather than the application context, because a dialog
        // needs the activity's window.
        pDialog = new ProgressDialog(CONTEXT);
        pDialog.setCancelable(false);

        // TODO : For Toolbar ---------
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.ADD_WALLET);
        setSupportActionBar(toolbar);
        // The back arrow goes through onBackPressed, which finishes this screen.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // If either extra holds a non-String value, the cast throws ClassCastException; it is
        // caught and recorded, and the field defaults stay. For example, if the mode cast fails,
        // _type keeps "0".
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mode = (String) extras.get(AppConfig.PAYMENTMODEID);
                _type = (String) extras.get(AppConfig.TYPE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        input_amount = findViewById(R.id.input_amount);
        errorinputAmt = findViewById(R.id.errorinputAmount);
        // Calling equals on the constant is safe when mode is null: with no mode extra, the UPI
        // amount view is hidden.
        if (AppConfig.UPI.equals(mode)) {
            findViewById(R.id.upiamount).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.upiamount).setVisibility(View.GONE);
        }

        // TODO : FOR Radio Group ---------
        radiogroupdmr = findViewById(R.id.radiogroupdmr);
        // Main is checked first. If main is disabled, dmr is checked instead; if dmr is then
        // disabled, main is checked again. With both flags off, both buttons are invisible and
        // main stays checked, so type becomes "main". With only main off, dmr is checked and type
        // becomes "dmr".
        radiogroupdmr.check(R.id.main);
        main = findViewById(R.id.main);
        main.setText(AppConfig.MAIN);
        dmr = findViewById(R.id.dmr);
        dmr.setText(AppConfig.DMR);
        if (session.getPrefenablepgmain().equals("true")) {
            main.setVisibility(View.VISIBLE);
        } else {
            main.setVisibility(View.INVISIBLE);
            radiogroupdmr.check(R.id.dmr);
        }

        if (session.getPrefenablepgdmr().equals("true")) {
            dmr.setVisibility(View.VISIBLE);
        } else {
            dmr.setVisibility(View.INVISIBLE);
            radiogroupdmr.check(R.id.main);
        }

        // The listener is attached after the initial checks, so type is first set here from the
        // button those checks left checked. Later changes to the checked button update it.
        type = radiogroupdmr.getCheckedRadioButtonId() == R.id.dmr ? "dmr" : "main";
        radiogroupdmr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any other id, such as -1 when the group is cleared, leaves type unchanged.
                if (checkedId == R.id.main) {
                    type = "main";
                } else if (checkedId == R.id.dmr) {
                    type = "dmr";
                }
            }
        });

        // TODO : for Button Click Function ---------
        findViewById(R.id.five_hundred).setOnClickListener(this);
        findViewById(R.id.one_thousand).setOnClickListener(this);
        findViewById(R.id.two_thousand).setOnClickListener(this);
        findViewById(R.id.five_thousand).setOnClickListener(this);
        findViewById(R.id.ten_thousand).setOnClickListener(this);
        findViewById(R.id.twenty_thousand).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
    }

    // TODO : Validating Amount ---------
    private boolean validateAmount() {
        try {
            if (input_amount.getText().toString().trim().length() < 1) {
                errorinputAmt.setText(getString(R.string.err_msg_rbl_amt));
                errorinputAmt.setVisibility(View.VISIBLE);
                requestFocus(input_amount);
                return false;
            } else {
                errorinputAmt.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    // TODO : Request Focus of Edit Text ---------
    private void requestFocus(View view) {
        // requestFocus returns true only if the view actually took focus; only then is the
        // keyboard forced visible.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    // TODO : Onclick Listner -----------
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.five_hundred:
                    // Each preset replaces the text and puts the cursor at the end, so further
                    // typing appends; after "500" the cursor sits at position 3.
                    input_amount.setText("500");
                    input_amount.setSelection(input_amount.length());
                    break;
                case R.id.one_thousand:
                    input_amount.setText("1000");
                    input_amount.setSelection(input_amount.length());
                    break;
                case R.id.two_thousand:
                    input_amount.setText("2000");
                    input_amount.setSelection(input_amount.length());
                    break;
                case R.id.five_thousand:
                    input_amount.setText("5000");
                    input_amount.setSelection(input_amount.length());
                    break;
                case R.id.ten_thousand:
                    input_amount.setText("10000");
                    input_amount.setSelection(input_amount.length());
                    break;
                case R.id.twenty_thousand:
                    input_amount.setText("20000");
                    input_amount.setSelection(input_amount.length());
                    break;
                case R.id.btn_add:
                    // The order is validate, check the network, pick the dialog text by flow, show
                    // the dialog, then start the task. The dialog is hidden later in
                    // onPostExecute, or in CallCheckSum's catch if starting the task fails.
                    if (validateAmount()) {
                        if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                            if (_type.equals("1")) {
                                pDialog.setMessage(getString(R.string.please_wait));
                            } else {
                                pDialog.setMessage(getString(R.string.msg_redirecting_to_paytm));
                            }
                            showDialog();
                            // Sends the trimmed amount text together with the current wallet type
                            // and mode.
                            CallCheckSum(session, type, mode, input_amount.getText().toString().trim());
                        } else {
                            new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(getString(R.string.oops))
                                    .setContentText(getString(R.string.network_conn))
                                    .show();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The lint suppression covers the anonymous AsyncTask, which holds a reference to this
     * activity. The parameters are final so the task can capture them.
     */
    @SuppressLint("StaticFieldLeak")
    public void CallCheckSum(final SessionManager session, final String type, final String mode, final String amount) {
        try {
            // doInBackground runs the network call on a worker thread. onPostExecute runs on the
            // main thread, where the dialog and the alerts may be touched.
            new AsyncTask<String, String, String>() {
                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                public String doInBackground(String... args) {
                    String url = "";
                    // Chooses the endpoint by flow; with _type "1" the path is
                    // /paytmchecksumupiintent. The token, type and mode are concatenated into the
                    // query string as they are, while the amount travels in the form body.
                    if (_type.equals("1")) {
                        url = AppConfig.BASE_URL + "/paytmchecksumupiintent?" + AppConfig.API_TOKEN + "=" + session.getUSER_API_TOKEN()
                                + "&format=json" + "&type=" + type + "&mode=" + mode;

                    } else {
                        url = AppConfig.BASE_URL + "/paytmchecksum?" + AppConfig.API_TOKEN + "=" + session.getUSER_API_TOKEN()
                                + "&format=json" + "&type=" + type + "&mode=" + mode;

                    }

                    List<NameValuePair> parameterList = new ArrayList<>();
                    // The server receives the amount as the single TXN_AMOUNT form field.
                    parameterList.add(new BasicNameValuePair("TXN_AMOUNT", amount));

                    // This is null after a network or protocol error. In that case onPostExecute
                    // hides the dialog, tells the user and starts no payment.
                    String response = executeHttpPost(url, parameterList);
                    if (AppConfig.LOG) {
                        // Query string is left out so the API token is not logged
                        Log.e("U", url.substring(0, url.indexOf('?')));
                    }
                    if (AppConfig.LOG) {
                        // String.valueOf logs the text "null" for a null response instead of
                        // throwing.
                        Log.e("R", String.valueOf(response));
                    }
                    return response;
                }

                @Override
                public void onPostExecute(String res) {
                    super.onPostExecute(res);
                    // The dialog is hidden before branching, so it closes on success, on a null
                    // reply and before any parse error.
                    hideDialog();
                    if (res != null) {
                        // The reply is trimmed before it reaches either JSON parser.
                        res = res.trim();
                        if (_type.equals("1")) {
                            upiOrder(res);
                        } else {
                            placeOrder(res);
                        }
                    } else {
                        new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(getString(R.string.oops))
                                .setContentText(getString(R.string.server))
                                .show();
                    }
                }

            }.execute();
        } catch (Exception e) {
            // This catch covers only building and starting the task; doInBackground runs on
            // another thread, outside this try.
            hideDialog();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Creates a new client for each call and sends the pairs as a form-encoded POST body. It
     * returns the response body as a String, or null after a charset, protocol or I/O failure,
     * which includes timeouts; other runtime exceptions propagate to the caller.
     */
    public static String executeHttpPost(String url, List<NameValuePair> nameValuePairs) {
        try {
            DefaultHttpClient mHttpClient = new DefaultHttpClient();
            HttpPost mHttpPost = new HttpPost(url);

            mHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Connection and read timeouts in milliseconds
            final HttpParams httpParams = mHttpClient.getParams();
            // Waits up to 10 seconds to connect and 15 seconds between reads before an IOException
            // ends the call with null.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 15000);

            HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
            HttpEntity entity = mHttpResponse.getEntity();

            // The HTTP status code is not inspected: whatever body the server sends becomes the
            // result, and the callers then parse it as JSON.
            return EntityUtils.toString(entity);
        } catch (UnsupportedCharsetException ex) {
            ex.printStackTrace();
        } catch (ClientProtocolException ccpe) {
            ccpe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the server reply and starts a production SDK transaction with it. A missing key makes
     * getString throw JSONException; the catch records it, and the SDK is then not started.
     */
    public void placeOrder(String res) {
        try {
            JSONObject data = new JSONObject(res);
            Toast.makeText(CONTEXT, R.string.msg_redirecting_to_paytm, Toast.LENGTH_LONG).show();

            PaytmPGService Service = PaytmPGService.getProductionService();

            // The order fields, including CHECKSUMHASH, are copied from the server reply; the
            // client computes none of them.
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("MID", data.getString("MID"));
            paramMap.put("ORDER_ID", data.getString("ORDER_ID"));
            paramMap.put("CUST_ID", data.getString("CUST_ID"));
            paramMap.put("MOBILE_NO", data.getString("MOBILE_NO"));
            paramMap.put("EMAIL", data.getString("EMAIL"));
            paramMap.put("CHANNEL_ID", data.getString("CHANNEL_ID"));
            paramMap.put("TXN_AMOUNT", data.getString("TXN_AMOUNT"));
            paramMap.put("WEBSITE", data.getString("WEBSITE"));
            paramMap.put("INDUSTRY_TYPE_ID", data.getString("INDUSTRY_TYPE_ID"));
            paramMap.put("CALLBACK_URL", data.getString("CALLBACK_URL"));
            paramMap.put("CHECKSUMHASH", data.getString("CHECKSUMHASH"));
            // Stored in the field so that callbacks that receive no Bundle can still report which
            // order they belong to.
            ORDER_ID = data.getString("ORDER_ID");

            if (AppConfig.LOG) {
                Log.e("paramMap", paramMap.toString());
            }
            // The order id is passed twice: once read from the JSON and once from the field just
            // set to the same value.
            PaytmOrder Order = new PaytmOrder(data.getString("ORDER_ID"), data.getString("MID"), ORDER_ID,
                    data.getString("TXN_AMOUNT"),
                    data.getString("CALLBACK_URL"));

            // initialize must run before startPaymentTransaction, which uses the order given here.
            Service.initialize(Order, null);
            // Every outcome of the transaction is verified with the server
            Service.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {
                @Override
                public void someUIErrorOccurred(String inErrorMessage) {
                    // Callbacks without a Bundle use the ORDER_ID field and send the error text,
                    // or a fixed label, as the response.
                    PaytmCheckStatus(ORDER_ID, inErrorMessage);
                }

                @Override
                public void onTransactionResponse(Bundle inResponse) {
                    // This local shadows the field: the id comes from the SDK Bundle under
                    // "ORDERID", and the whole Bundle text is sent as the response.
                    String ORDER_ID = inResponse.getString("ORDERID");
                    PaytmCheckStatus(ORDER_ID, inResponse.toString());
                }

                @Override
                public void networkNotAvailable() {
                    PaytmCheckStatus(ORDER_ID, "networkNotAvailable");
                }

                @Override
                public void onErrorProceed(String inErrorMessage) {
                    PaytmCheckStatus(ORDER_ID, inErrorMessage);
                }

                @Override
                public void clientAuthenticationFailed(String inErrorMessage) {
                    PaytmCheckStatus(ORDER_ID, inErrorMessage);
                }

                @Override
                public void onErrorLoadingWebPage(int inErrorCode, String inErrorMessage, String inFailingUrl) {
                    // The pieces are joined without separators. For code 6 and message "x" the
                    // text starts "error_code 6msg xF_URL ", followed by the URL.
                    PaytmCheckStatus(ORDER_ID, "error_code " + inErrorCode + "msg " + inErrorMessage + "F_URL " + inFailingUrl);
                }

                @Override
                public void onBackPressedCancelTransaction() {
                    PaytmCheckStatus(ORDER_ID, "onBackPressedCancelTransaction");
                }

                @Override
                public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                    // A cancel with a Bundle reports the id found in that Bundle, just as
                    // onTransactionResponse does.
                    String ORDER_ID = inResponse.getString("ORDERID");
                    PaytmCheckStatus(ORDER_ID, inResponse.toString());

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Runs only in the UPI flow. The status code defaults to "" and the message to "0" when the
     * keys are absent, and only the code "SUCCESS" opens a payment app.
     */
    public void upiOrder(String res) {
        try {
            JSONObject data = new JSONObject(res);
            String responseStatus = "";
            if (data.has("statuscode")) {
                responseStatus = data.getString("statuscode");
            }
            String responseMessage = "0";
            if (data.has("status")) {
                responseMessage = data.getString("status");
            }
            if (responseStatus.equals("SUCCESS")) {
                if (data.has("paytmintent_response")) {
                    // Each level is read with getString and reparsed. getString returns the JSON
                    // text of a nested object, so this works whether the server nests objects or
                    // JSON strings.
                    JSONObject jOBJpaytmIntentResponse = new JSONObject(data.getString("paytmintent_response"));
                    JSONObject jOBJBody = new JSONObject(jOBJpaytmIntentResponse.getString("body"));
                    JSONObject jOBJdeepLinkInfo = new JSONObject(jOBJBody.getString("deepLinkInfo"));
                    String deepLink = jOBJdeepLinkInfo.has("deepLink") ? jOBJdeepLinkInfo.getString("deepLink") : "upi://pay";

                    // Kept in the field for onActivityResult, which has no other way to learn the
                    // order; an absent orderId leaves "0".
                    ORDER_ID = jOBJdeepLinkInfo.has("orderId") ? jOBJdeepLinkInfo.getString("orderId") : "0";

                    if (deepLink.length() > 0) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(deepLink));
                        // The chooser lets the user pick any app that handles the link. Request
                        // code 4400 identifies this launch in onActivityResult.
                        startActivityForResult(Intent.createChooser(intent, "Pay with..."), 4400, null);
                    }
                }
            } else {
                // The alert shows the raw code and message. A reply with neither key gives an
                // empty title and the text "0".
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(responseStatus)
                        .setContentText(responseMessage)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends the verify-token request with an empty parameter map. Because it uses the same
     * listener, its reply also arrives in onStatus.
     */
    private void userLogin() {
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                final HashMap<String, String> loginparams = new HashMap<String, String>();
                LoginRequest.getInstance(CONTEXT).serverRequest(requestListener, session.getUSER_NAME(), "1", true, AppConfig.VERIFYTOKE_URL, loginparams);
            } else {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds the callback URL from GET_CALLBACKPG_PAYTM_APP, the order id, RESPONSE and the
     * URL-encoded response text; "a b&c" is encoded as "a+b%26c". A null response becomes the text
     * "null". The order id is appended without encoding. The reply comes through onStatus, which
     * hides the dialog this method shows.
     */
    public final void PaytmCheckStatus(String ORDER_ID, String inResponse) {
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                // The message is set before showing, so a dialog left open from an earlier step
                // switches to the verifying text.
                pDialog.setMessage(getString(R.string.msg_verifying_status));
                showDialog();
                String url = AppConfig.GET_CALLBACKPG_PAYTM_APP + ORDER_ID + AppConfig.RESPONSE;
                if (inResponse == null) {
                    inResponse = "null";
                }
                HashMap<String, String> parampaytm = new HashMap<>();
                url = url + URLEncoder.encode(inResponse, "UTF-8");

                // All data travels in the URL; the parameter map is empty.
                PaytmOrderIDRequest.getInstance(CONTEXT).serverRequest(requestListener, url, parampaytm);

            } else {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Hides the dialog first, whatever the code. "ORDERID" runs userLogin, shows a thank-you alert
     * and clears the amount. "SUCCESS" asks the balance listener to update. "PENDING" shows an
     * alert and clears the amount. "FAILED" and every other code show an error alert and keep the
     * amount so the user can try again.
     */
    @Override
    public void onStatus(String statuscode, String responseJSONString) {
        try {
            hideDialog();
            if (statuscode.equals("ORDERID")) {
                userLogin();
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(getString(R.string.thank_you))
                        .setContentText(responseJSONString)
                        .show();
                input_amount.setText("");
            } else if (statuscode.equals("SUCCESS")) {
                // The listener is a shared static field in AppConfig, so it is checked for null
                // before use.
                BalUpdateListener listener = AppConfig.BALUPDATELISTENER_PAYTM;
                if (listener != null) {
                    listener.onUpdate(session, null, "", "");
                }
            } else if (statuscode.equals("PENDING")) {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(statuscode)
                        .setContentText(responseJSONString)
                        .show();
                input_amount.setText("");
            } else if (statuscode.equals("FAILED")) {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(statuscode)
                        .setContentText(responseJSONString)
                        .show();

            } else {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(statuscode)
                        .setContentText(responseJSONString)
                        .show();

            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    // TODO : Show Progress DialogBox
    private void showDialog() {
        // Both helpers check isShowing, so repeated show or hide calls from overlapping steps do
        // nothing.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    // TODO : Hide Progress DialogBox
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly; the toolbar's navigation icon also routes here.
        finish();
    }


    // TODO : Override Methiod for Activity -----------
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any request code, not only the 4400 chooser result, leads to a status check for the
        // current ORDER_ID, and both branches do the same. getDataString returns null when the
        // result has no data URI, and PaytmCheckStatus then sends "null".
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (AppConfig.LOG) {
                Log.e("Payment", requestCode + " resultCode = " + resultCode + " data = " + data);
            }
            if (requestCode == 4400) {
                if (data != null) {
                    PaytmCheckStatus(ORDER_ID, data.getDataString());
                } else {
                    PaytmCheckStatus(ORDER_ID, "null");
                }
            } else {
                if (data != null) {
                    PaytmCheckStatus(ORDER_ID, data.getDataString());
                } else {
                    PaytmCheckStatus(ORDER_ID, "null");
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
