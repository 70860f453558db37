/*
 * Runs a micro-ATM screen where the user picks cash withdrawal or balance enquiry, launches the
 * card SDK's MicroAtmLoginScreen for the swipe, and then shows the receipt fields it returns. For
 * a withdrawal, the typed amount is first sent to the server through MicroATMRequest. The reply
 * comes back in onStatus, and the transaction ID in it is handed to startCardSwipe; a balance
 * enquiry skips the server and builds its own ID. selectedRadioOption is the shared state: it
 * picks the branch in onClick and is also the TYPE extra sent to the SDK. Alongside this, the
 * screen asks for fine location permission, prompts the user to turn location settings on, and
 * binds LocationUpdatesService from onStart to onStop so that an accepted settings prompt can
 * start location updates.
 */
package com.obneza.micro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welsaro.android.sdk.ekyc.SharedPref;
import com.fingpay.microatmsdk.MicroAtmLoginScreen;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obneza.R;
import com.obneza.appsession.SessionManager;
import com.obneza.config.AppConfig;
import com.obneza.config.Common;
import com.obneza.config.CommonsObjects;
import com.obneza.fancydialog.Animation;
import com.obneza.fancydialog.FancyAlertDialogListener;
import com.obneza.fancydialog.FancyAlertDialogs;
import com.obneza.fancydialog.Icon;
import com.obneza.listener.RequestListener;
import com.obneza.service.LocationUpdatesService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Implements OnClickListener so one onClick serves the two type buttons and the submit button, and
 * RequestListener so MicroATMRequest can deliver server replies to onStatus.
 */
public class CardUPIActivity extends AppCompatActivity implements OnClickListener, RequestListener {

    public static final String TAG = "CardUPIActivity";
    public static long BACK_PRESS;
    /**
     * Holds the transaction type: 2 at start, matching the cash-withdrawal button that onCreate
     * styles as selected, and 4 after the balance button is tapped. The same number goes to the
     * SDK as TYPE and is turned into a label by getTypeString.
     */
    public int selectedRadioOption = 2;
    public Context CONTEXT;
    public SessionManager session;
    public ProgressDialog pDialog;
    public Common common;
    public Toolbar toolbar;
    public RequestListener requestListener;
    public EditText input_amount;
    public Button cashwith, balcheck;
    public LinearLayout cash_view;
    public TextView errorinputAmt, MESSAGE, TRANS_AMOUNT, BALANCE_AMOUNT, RRN,
            TRANS_TYPE, TYPE, CARD_NAME, BANK_NAME,
            CARD_TYPE, TERMINAL_ID, FP_TRANS_ID, TRANS_ID, MINI_STATEMENT;
    /**
     * ORDER_ID, DEEPLINK and CALLBACK_URL are not read anywhere in this class.
     */
    public String TXN_ID = "", ORDER_ID = "0", DEEPLINK = "0", CALLBACK_URL = "0";
    public double lat, lng;
    /**
     * Request code for the SDK screen; onActivityResult only reads receipt extras when the
     * returning request code equals this value.
     */
    public static final int FINGPAY = 105;
    /**
     * Passed to startResolutionForResult in showSettingDialog; when that request returns
     * RESULT_OK, onActivityResult starts location updates on the bound service.
     */
    public static final int REQUEST_CHECK_SETTINGS = 100;
    /**
     * mService is set only in onServiceConnected and cleared in onServiceDisconnected, so it stays
     * null until binding completes.
     */
    public LocationUpdatesService mService = null;
    public boolean mBound = false;
    public LocationSettingsRequest mLocationSettingsRequest;
    public SettingsClient mSettingsClient;
    /**
     * Shared by both permission-request calls and checked again in onRequestPermissionsResult to
     * recognise the answer.
     */
    public static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    static {
        // Runs once when the class loads, before any onCreate, and turns on vector drawable
        // loading through the compat layer for the whole process, which drawables such as the
        // toolbar back icon rely on.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens; requestFocus switches this to always
        // visible only when the amount field fails validation.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_card);
        CONTEXT = CardUPIActivity.this;
        // Passing this listener to MicroATMRequest is what routes the server reply back into
        // onStatus.
        requestListener = this;
        session = new SessionManager(getApplicationContext());
        // The merchant values a finished eKYC stored are read below (startCardSwipe) in a later process too.
        SharedPref.Companion.getInstance().init(getApplicationContext());
        common = new Common(getApplicationContext());
        // Created once and reused, so showDialog and hideDialog always test and toggle the same
        // instance. Making it non-cancelable means the spinner stays up until onStatus dismisses
        // it.
        pDialog = new ProgressDialog(CONTEXT);
        pDialog.setCancelable(false);
        //Toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.micro_atm));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(CONTEXT, R.drawable.ic_back));
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        input_amount = findViewById(R.id.input_amount);
        errorinputAmt = findViewById(R.id.errorinputAmount);
        cash_view = findViewById(R.id.cash_view);
        cashwith = findViewById(R.id.cashwith);
        balcheck = findViewById(R.id.balcheck);
        // This starting style marks cash withdrawal as selected so that it matches the default
        // selectedRadioOption of 2; onClick swaps the two drawables whenever the type changes.
        cashwith.setTextColor(Color.WHITE);
        cashwith.setBackground(ContextCompat.getDrawable(CONTEXT, R.drawable.abc_android_selector_iconcolor));
        balcheck.setTextColor(Color.BLACK);
        balcheck.setBackground(ContextCompat.getDrawable(CONTEXT, R.drawable.abc_android_edittext_icon));
        findViewById(R.id.cashwith).setOnClickListener(this);
        findViewById(R.id.balcheck).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        // The receipt panel stays hidden until the SDK returns RESULT_OK.
        findViewById(R.id.data_response).setVisibility(View.GONE);
        MESSAGE = findViewById(R.id.MESSAGE);
        TRANS_AMOUNT = findViewById(R.id.TRANS_AMOUNT);
        BALANCE_AMOUNT = findViewById(R.id.BALANCE_AMOUNT);
        RRN = findViewById(R.id.RRN);
        TRANS_TYPE = findViewById(R.id.TRANS_TYPE);
        TYPE = findViewById(R.id.TYPE);
        CARD_NAME = findViewById(R.id.CARD_NAME);
        BANK_NAME = findViewById(R.id.BANK_NAME);
        CARD_TYPE = findViewById(R.id.CARD_TYPE);
        TERMINAL_ID = findViewById(R.id.TERMINAL_ID);
        FP_TRANS_ID = findViewById(R.id.FP_TRANS_ID);
        TRANS_ID = findViewById(R.id.TRANS_ID);
        MINI_STATEMENT = findViewById(R.id.MINI_STATEMENT);

        // The permission comes first. Location settings are checked here only when permission is
        // already granted; otherwise onRequestPermissionsResult runs the same settings check after
        // the user grants it.
        if (!checkPermissions()) {
            requestPermissions();
        } else {
            if (!Common.isLocationEnabled(CONTEXT)) {
                showSettingDialog();
            }
        }
    }

    /**
     * Hides the receipt panel and blanks the fields that onActivityResult fills, so a result from
     * an earlier transaction is not shown under a newly chosen type.
     */
    public final void refersh() {
        findViewById(R.id.data_response).setVisibility(View.GONE);
        MESSAGE.setText("");
        TRANS_AMOUNT.setText("");
        BALANCE_AMOUNT.setText("");
        RRN.setText("");
        TRANS_TYPE.setText("");
        TYPE.setText("");
        CARD_NAME.setText("");
        BANK_NAME.setText("");
        CARD_TYPE.setText("");
        TERMINAL_ID.setText("");
        FP_TRANS_ID.setText("");
        TRANS_ID.setText("");
    }

    /**
     * Checks only that the trimmed amount is not blank, so text such as "0" or " 50 " passes and
     * the trimmed text goes on to the server unchanged. On failure it shows the error label and
     * focuses the field. An exception is logged to Crashlytics and also returns false, so no
     * request is made.
     */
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
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * The keyboard is forced visible only if the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // Submit branches on the selected type. Type 2 must pass validateAmount and then goes
            // through the server to get a transaction ID. Type 4 calls the SDK directly with an
            // empty amount and an ID made by string concatenation, for example session ID "17" and
            // time 1700000000000 give "171700000000000". Any other value does nothing.
            if (id == R.id.btn_add) {
                if (selectedRadioOption == 2) {
                    if (validateAmount()) {
                        CheckTransID(input_amount.getText().toString().trim());
                    }
                } else if (selectedRadioOption == 4) {
                    startCardSwipe(session.getID() + System.currentTimeMillis(), "");
                }
            } else if (id == R.id.cashwith) {
                try {
                    // Clears the previous receipt before switching back to cash withdrawal and
                    // showing the amount row again.
                    refersh();
                    selectedRadioOption = 2;
                    findViewById(R.id.edit_amount).setVisibility(View.VISIBLE);
                    cashwith.setTextColor(Color.WHITE);
                    findViewById(R.id.cashwith).setBackground(ContextCompat.getDrawable(CONTEXT, R.drawable.abc_android_selector_iconcolor));
                    balcheck.setTextColor(Color.BLACK);
                    findViewById(R.id.balcheck).setBackground(ContextCompat.getDrawable(CONTEXT, R.drawable.abc_android_edittext_icon));
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (id == R.id.balcheck) {
                try {
                    // Balance enquiry sends no amount, so the amount row is hidden and the receipt
                    // is cleared.
                    refersh();
                    selectedRadioOption = 4;
                    findViewById(R.id.edit_amount).setVisibility(View.GONE);
                    cashwith.setTextColor(Color.BLACK);
                    findViewById(R.id.cashwith).setBackground(ContextCompat.getDrawable(CONTEXT, R.drawable.abc_android_edittext_icon));
                    balcheck.setTextColor(Color.WHITE);
                    findViewById(R.id.balcheck).setBackground(ContextCompat.getDrawable(CONTEXT, R.drawable.abc_android_selector_iconcolor));
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends the user's API token, the amount and the response format to the initiate-transaction
     * URL. The reply arrives later in onStatus, which hides the dialog shown here. When the
     * network check fails, only a warning dialog appears and nothing is sent.
     */
    public final void CheckTransID(String amt) {
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                pDialog.setMessage(getString(R.string.please_wait));
                showDialog();
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                params.put(AppConfig.AMT, amt);
                params.put(AppConfig.FORMAT, AppConfig.JSON);
                MicroATMRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.INITIATE_FINGPAY_MATM_TXN_URL, params);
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
     * The isShowing guard makes repeated calls harmless; hideDialog uses the same check before
     * dismissing.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Handles the initiate-transaction reply. Only status "0000" is parsed; a body of "null", ""
     * or "[]" gives a generic toast. Missing keys default to "", so the swipe starts only when
     * TXN_ID is present and non-empty. For example, {"TXN_ID":"","response_msg":"Low balance"}
     * shows a toast of " Low balance". Any other status shows an alert titled with the status code
     * and the raw body, and both of its buttons do nothing.
     */
    @Override
    public void onStatus(String statusCode, String resString) {
        try {
            hideDialog();
            if (statusCode.equals("0000")) {
                if (!resString.equals("null") && !resString.equals("") && !resString.equals("[]")) {
                    JSONObject object = new JSONObject(resString);
                    // These locals hide the field of the same name, so the TXN_ID parsed here goes
                    // only into startCardSwipe.
                    String response_code = "", response_msg = "", TXN_ID = "";
                    if (object.has("response_code")) {
                        response_code = object.getString("response_code");
                    }
                    if (object.has("response_msg")) {
                        response_msg = object.getString("response_msg");
                    }
                    if (object.has("TXN_ID")) {
                        TXN_ID = object.getString("TXN_ID");
                    }
                    if (object.has("TXN_ID")) {
                        if (TXN_ID.length() > 0) {
                            // The amount is read from the field here, before the field is cleared
                            // at the end of this method; reversing that order would send an empty
                            // amount.
                            startCardSwipe(TXN_ID, input_amount.getText().toString().trim());
                        } else {
                            Toast.makeText(CONTEXT, " " + response_msg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(CONTEXT, " " + response_msg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(CONTEXT, R.string.something_try, Toast.LENGTH_LONG).show();
                }
            } else {
                // The alert needs no handling afterwards, because the screen stays usable and the
                // user can tap submit again.
                new FancyAlertDialogs.Builder(CONTEXT)
                        .setBackgroundColor(Color.parseColor(AppConfig.WARNING))  //Don't pass R.color.colorvalue
                        .setTitle(statusCode)
                        .setMessage(resString)
                        .setNegativeBtnText(getResources().getString(R.string.cancel))
                        .setNegativeBtnBackground(Color.parseColor(AppConfig.CANCEL))  //Don't pass R.color.colorvalue
                        .setPositiveBtnText(getResources().getString(R.string.ok))
                        .setPositiveBtnBackground(Color.parseColor(AppConfig.WARNING))  //Don't pass R.color.colorvalue
                        .setAnimation(Animation.POP)
                        .isCancellable(false)
                        .setIcon(ContextCompat.getDrawable(CONTEXT, R.drawable.ic_warning_black_24dp), Icon.Visible)
                        .OnPositiveClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {

                            }
                        })
                        .OnNegativeClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {

                            }
                        })
                        .build();
            }
            // Runs after every successful or failed reply, but not after a JSON parse error, which
            // jumps straight to the catch block.
            input_amount.setText("");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the SDK request. The merchant user ID, mobile number and super merchant ID come from
     * SharedPref, the PIN from the session, and the type from selectedRadioOption. Latitude and
     * longitude are parsed from session strings, so a missing or non-numeric value throws, the
     * error is logged to Crashlytics, and the SDK is never launched.
     */
    public final void startCardSwipe(String txntid, String amt) {
        try {
            Intent intent = new Intent(CONTEXT, MicroAtmLoginScreen.class);
            //MERCHANT CREDENTIAL
            intent.putExtra("MERCHANT_USERID", SharedPref.Companion.getInstance().getString(SharedPref.Key.MERCHANT_USERID).toString());
            intent.putExtra("MERCHANT_PASSWORD", session.fingpay_merchantLoginPin());
            //TRANSACTION DETAILS
            intent.putExtra("AMOUNT", amt);
            intent.putExtra("REMARKS", "remark testing transactions");
            intent.putExtra("MOBILE_NUMBER", SharedPref.Companion.getInstance().getString(SharedPref.Key.MOBILE_NUMBER).toString());
            // Lets the SDK screen change the amount that was passed in.
            intent.putExtra("AMOUNT_EDITABLE", true);
            intent.putExtra("TXN_ID", txntid);
            //PASS MERCHANT INFO
            intent.putExtra("SUPER_MERCHANTID", SharedPref.Companion.getInstance().getString(SharedPref.Key.SUPER_MERCHANTID).toString());
            intent.putExtra("IMEI", "sampleImei");
            intent.putExtra("LATITUDE", Double.parseDouble(session.getLatitude()));
            intent.putExtra("LONGITUDE", Double.parseDouble(session.getLongitude()));
            //SET MICRO ATM MANUFACTURER
            intent.putExtra("MICROATM_MANUFACTURER", 2);
            /* TRANSACTION TYPES :
             7 = Mini Statement
             2 = Cash Withdrawal
             4 = Balance Enquiry
            */
            intent.putExtra("TYPE", selectedRadioOption);
            intent.putExtra("MICROATM_MANUFACTURER", 2);
            //verify extras
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    // the merchant password is never written to the log
                    if (AppConfig.LOG && !"MERCHANT_PASSWORD".equals(key)) {
                        Log.e("SimpleTAG", key + " : " + extras.get(key));
                    }
                }
            }
            // The answer comes back to onActivityResult with the FINGPAY request code.
            startActivityForResult(intent, FINGPAY);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Handles two answers: the SDK receipt and the location-settings prompt. The locals share
     * names with the TextView fields, which is why the fields are written through this.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (AppConfig.LOG) {
                Log.e("ID : ", requestCode + " resultCode = " + resultCode + " data = " + (data != null ? data.getDataString() : null));
            }
            /** UTILIZE THE RESPONSE **/
            if (requestCode == FINGPAY) {
                if (resultCode == RESULT_OK) {
                    findViewById(R.id.data_response).setVisibility(View.VISIBLE);
                    // Every extra is read with a default, so a missing TYPE falls back to 2 and is
                    // labelled "CASH WITHDRAWAL", and missing amounts show as 0.0.
                    boolean TRANS_STATUS = data.getBooleanExtra("TRANS_STATUS", false);
                    String MESSAGE = data.getStringExtra("MESSAGE");
                    Double TRANS_AMOUNT = data.getDoubleExtra("TRANS_AMOUNT", 0);
                    Double BALANCE_AMOUNT = data.getDoubleExtra("BALANCE_AMOUNT", 0);
                    String RRN = data.getStringExtra("RRN");
                    String TRANS_TYPE = data.getStringExtra("TRANS_TYPE");
                    int TYPE = data.getIntExtra("TYPE", 2);
                    String CARD_NAME = data.getStringExtra("CARD_NAME");
                    String BANK_NAME = data.getStringExtra("BANK_NAME");
                    String CARD_TYPE = data.getStringExtra("CARD_TYPE");
                    String TERMINAL_ID = data.getStringExtra("TERMINAL_ID");
                    String FP_TRANS_ID = data.getStringExtra("FP_TRANS_ID");
                    String TRANS_ID = data.getStringExtra("TRANS_ID");
                    /** FOR MINI STATEMENT ONLY **/
                    if (TYPE == 7) {
                        data.getParcelableArrayListExtra("LIST");
                    }
                    this.MESSAGE.setText(MESSAGE);
                    // The message colour alone shows success or failure; the panel is shown in
                    // both cases.
                    if (TRANS_STATUS) {
                        this.MESSAGE.setTextColor(Color.parseColor(AppConfig.SUCCESS));
                    } else {
                        this.MESSAGE.setTextColor(Color.parseColor(AppConfig.FAILED));
                    }

                    // Double concatenation shows the value as Java prints it, for example a
                    // withdrawal of 500 shows AppConfig.RUPEE_SIGN followed by "500.0".
                    this.TRANS_AMOUNT.setText(AppConfig.RUPEE_SIGN + TRANS_AMOUNT);
                    this.BALANCE_AMOUNT.setText(AppConfig.RUPEE_SIGN + BALANCE_AMOUNT);
                    this.RRN.setText(RRN);
                    this.TRANS_TYPE.setText(TRANS_TYPE);
                    this.TYPE.setText(getTypeString(TYPE));
                    this.CARD_NAME.setText(CARD_NAME);
                    this.BANK_NAME.setText(BANK_NAME);
                    this.CARD_TYPE.setText(CARD_TYPE);
                    this.TERMINAL_ID.setText(TERMINAL_ID);
                    this.FP_TRANS_ID.setText(FP_TRANS_ID);
                    this.TRANS_ID.setText(TRANS_ID);
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled SDK screen shows this alert; other result codes leave the screen
                    // as it was.
                    new FancyAlertDialogs.Builder(CONTEXT)
                            .setBackgroundColor(Color.parseColor(AppConfig.WARNING))  //Don't pass R.color.colorvalue
                            .setTitle(CONTEXT.getResources().getString(R.string.oops))
                            .setMessage("Cancelled")
                            .setNegativeBtnText(getResources().getString(R.string.cancel))
                            .setNegativeBtnBackground(Color.parseColor(AppConfig.CANCEL))  //Don't pass R.color.colorvalue
                            .setPositiveBtnText(getResources().getString(R.string.ok))
                            .setPositiveBtnBackground(Color.parseColor(AppConfig.WARNING))  //Don't pass R.color.colorvalue
                            .setAnimation(Animation.POP)
                            .isCancellable(false)
                            .setIcon(ContextCompat.getDrawable(CONTEXT, R.drawable.ic_warning_black_24dp), Icon.Visible)
                            .OnPositiveClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {
                                }
                            })
                            .OnNegativeClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {
                                }
                            })
                            .build();
                }
            } else if (requestCode == REQUEST_CHECK_SETTINGS) {
                if (resultCode == RESULT_OK) {
                    // Runs after the user accepts the settings prompt raised by showSettingDialog.
                    mService.requestLocationUpdates();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Turns an SDK type code into a label; any code not listed here, including 0 or a negative
     * number, returns "".
     */
    public final String getTypeString(int type) {
        if (type == 2) {
            return "CASH WITHDRAWAL";
        } else if (type == 3) {
            return "CASH DEPOSIT";
        } else if (type == 4) {
            return "BALANCE ENQUIRY";
        } else if (type == 7) {
            return "MINI STATEMENT";
        } else if (type == 8) {
            return "CHANGE PIN";
        } else if (type == 9) {
            return "CARD ACTIVATION";
        } else if (type == 10) {
            return "PIN RESET";
        } else {
            return "";
        }
    }

    /**
     * Returns the current state of the permissions needed.
     */
    private boolean checkPermissions() {
        // Only fine location is checked; that is the single permission this screen asks for.
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When a rationale is due, the system request is not made yet; it waits until the user taps OK
     * on the indefinite snackbar.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            Snackbar.make(
                    findViewById(R.id.coordinator2),
                            R.string.permission_rationale,
                            Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(CardUPIActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    })
                    .show();
        } else {
            //Location access permission has not been granted yet (or "don't ask" checkbox has been checked)
            //Show system permissions dialog
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only grantResults[0] is read because just one permission is ever requested with this
        // code. After a grant, the location-settings check from onCreate runs here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (AppConfig.LOG) {
            Log.e(TAG, "onRequestPermissionResult");
        }
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                if (AppConfig.LOG) {
                    Log.e(TAG, "User interaction was cancelled.");
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                if (!Common.isLocationEnabled(CONTEXT)) {
                    showSettingDialog();
                }
            } else {
                // Permission denied.
                // Notify the user via a SnackBar that they have rejected a core permission for the app
                // and offer a way to the app settings screen.
                Snackbar.make(
                        findViewById(R.id.coordinator2),
                                R.string.permission_denied_explanation,
                                Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.settings, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Opens the app details page for the package name written here,
                                // where the user can grant the permission by hand after refusing
                                // it.
                                Uri uri = Uri.fromParts("package",
                                        "com.obneza", null);
                                intent.setData(uri);
                                // Needed because the settings screen is started as its own task
                                // outside this activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Builds a high-accuracy request with a 10 000 ms interval and a 5 000 ms fastest interval,
     * and asks whether the device settings can satisfy it. Success needs no action. When settings
     * can be fixed, the system dialog opens and its answer returns as REQUEST_CHECK_SETTINGS.
     */
    private void showSettingDialog() {
        mSettingsClient = LocationServices.getSettingsClient(CONTEXT);
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        mLocationSettingsRequest = builder.build();
        try {
            // Ask the user to enable location when the current settings do not satisfy the request
            mSettingsClient
                    .checkLocationSettings(mLocationSettingsRequest)
                    .addOnSuccessListener(this, new OnSuccessListener
                            <LocationSettingsResponse>() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onSuccess(LocationSettingsResponse
                                                      response) {
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Only RESOLUTION_REQUIRED is handled; any other status code leaves
                            // location off without telling the user.
                            int statusCode = ((ApiException) e).getStatusCode();
                            if (statusCode ==
                                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(CardUPIActivity.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException ignored) {
                                    //Ignore
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // Monitors the state of the connection to the service.
    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only for a LocalBinder from a service in the same process; mBound
            // becomes true only after this point.
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service connection is lost; clearing both fields stops
            // onActivityResult from using a stale service and stops onStop from unbinding.
            mService = null;
            mBound = false;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Bound here, not in onCreate, so the binding comes back after each onStop (e.g. behind the SDK screen).
        // mBound becomes true only in onServiceConnected. onStop unbinds only while it is true.
        Intent intent = new Intent(this, LocationUpdatesService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running, so binding alone is
        // enough to start it.
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Resetting mBound after unbinding prevents a second unbindService call, which throws
        // IllegalArgumentException for a connection that is no longer registered.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
        super.onStop();
    }

}
