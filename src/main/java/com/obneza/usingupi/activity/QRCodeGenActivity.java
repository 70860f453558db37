/*
 * Lets the user enter an amount, choose the main or DMR wallet, request a payment QR code for it,
 * and then watch that payment until it settles. The add button checks the amount against the
 * session's UPI limits and posts an order request, and onStatus takes the reply. On SUCCESS,
 * onStatus swaps the amount form for the QR view, loads the image, starts an eight-minute
 * countdown and, for the phonepeqr type, polls the returned callback URL every five seconds
 * through CheckStatus. The fields type, _type, ORDER_ID and CALLBACK_URL carry the user's choices
 * and the server's values between these steps. Polling and the countdown stop on a final status,
 * on returning to the amount form, or in onDestroy.
 */
package com.obneza.usingupi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obneza.R;
import com.obneza.appsession.SessionManager;
import com.obneza.config.AppConfig;
import com.obneza.config.Common;
import com.obneza.config.CommonsObjects;
import com.obneza.listener.RequestListener;
import com.obneza.usingupi.UPIOrderIDRequest;
import com.obneza.utils.OkhttpUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Acts as its own click listener for the buttons and as the RequestListener for order requests, so
 * server replies come back to onStatus.
 */
@SuppressLint("NonConstantResourceId")
public class QRCodeGenActivity extends AppCompatActivity implements View.OnClickListener, RequestListener {
    public static final String TAG = "QRCodeGenActivity";
    public static long BACK_PRESS;
    public Context CONTEXT;
    public RequestListener requestListener;
    public Toolbar toolbar;
    public ProgressDialog pDialog;
    public Common common;
    public SessionManager session;
    public RadioGroup radiogroupdmr;
    public RadioButton main, dmr;
    public EditText input_amount;
    public TextView timmer, errorinputAmt, type_text, amount_qrcode;
    public AppCompatImageView qrcode;
    /**
     * type starts as main, so a radio group that is never touched sends the main wallet; _type and
     * CALLBACK_URL hold "0" until intent extras or a server reply replace them.
     */
    public String mode, type = "main", ORDER_ID = "0", URL = "", _type = "0", DEEPLINK = "0", CALLBACK_URL = "0";
    public CountDownTimer countDownTimer;
    /**
     * Used both as the delay before the first status poll and as the gap between later polls.
     */
    public final int FIVE_SECONDS = 5000;
    /**
     * With no Looper argument, the Handler binds to the thread that builds the activity, which is
     * the main thread. Posted polls run there, and removeCallbacksAndMessages(null) clears every
     * pending one at once.
     */
    public final Handler handler = new Handler();

    static {
        // Lets compat views load vector drawables from resources, such as the toolbar's back icon.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens; requestFocus switches it to visible
        // only after a validation error.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_qrcodegen);
        CONTEXT = this;
        requestListener = this;
        session = new SessionManager(getApplicationContext());
        common = new Common(getApplicationContext());
        // A non-cancelable dialog stays up until onStatus calls hideDialog, so the user cannot tap
        // the form again while an order request is out.
        pDialog = new ProgressDialog(CONTEXT);
        pDialog.setCancelable(false);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Generate QR Code");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        try {
            Bundle bundle = getIntent().getExtras();
            // _type picks the flow; only "phonepeqr" makes the add button send an order request
            // and start polling.
            if (bundle != null) {
                mode = (String) bundle.get(AppConfig.PAYMENTMODEID);
                _type = (String) bundle.get(AppConfig.TYPE);

            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e); // register error in firebase
        }
        radiogroupdmr = findViewById(R.id.radiogroupdmr);
        main = findViewById(R.id.main);
        main.setText(AppConfig.MAIN);
        dmr = findViewById(R.id.dmr);
        dmr.setText(AppConfig.DMR);
        radiogroupdmr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // remember which wallet the amount goes to
                if (checkedId == R.id.main) {
                    type = "main";
                } else if (checkedId == R.id.dmr) {
                    type = "dmr";
                }
            }
        });
        input_amount = findViewById(R.id.input_amount);
        errorinputAmt = findViewById(R.id.errorinputAmount);
        type_text = findViewById(R.id.type);
        amount_qrcode = findViewById(R.id.amount_qrcode);
        qrcode = findViewById(R.id.qrcode);
        // The QR image and its view stay hidden until an order reply reports SUCCESS.
        findViewById(R.id.qrcode).setVisibility(View.GONE);
        timmer = findViewById(R.id.timmer);
        findViewById(R.id.amt_view).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.qrcode_view).setOnClickListener(this);
        findViewById(R.id.qrcode_view).setVisibility(View.GONE);
        findViewById(R.id.enter_amt).setOnClickListener(this);
    }


    /**
     * Parses the trimmed text twice as a double and compares it with the session's minimum and
     * maximum. For example, with limits 100 and 5000, input 50 shows the min error, 6000 shows the
     * max error, and 250 hides the error and returns true.
     */
    private boolean validateAmount() {

        try {
            if (input_amount.getText().toString().trim().length() > 0) {
                if (Double.parseDouble(input_amount.getText().toString().trim()) < Double.parseDouble(session.PgUpiMinAmount())) {
                    errorinputAmt.setText("Min Amount " + "\u20b9" + session.PgUpiMinAmount());
                    errorinputAmt.setVisibility(View.VISIBLE);
                    requestFocus(input_amount);
                    return false;
                } else if (Double.parseDouble(input_amount.getText().toString().trim()) > Double.parseDouble(session.PgUpiMaxAmount())) {
                    errorinputAmt.setText("Max Amount " + "\u20b9 " + session.PgUpiMaxAmount());
                    errorinputAmt.setVisibility(View.VISIBLE);
                    requestFocus(input_amount);
                    return false;
                }
                errorinputAmt.setVisibility(View.GONE);
            } else {
                // Empty input fails with a fixed 100 minimum message instead of reading the
                // session limit.
                errorinputAmt.setText("Min Amount " + "\u20b9 100");
                errorinputAmt.setVisibility(View.VISIBLE);
                requestFocus(input_amount);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Raises the keyboard only if the view actually took focus; the add button sets it back to
     * hidden after a valid submit.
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

            switch (v.getId()) {
                case R.id.btn_add:
                    // The order request goes out only when validation passes and the network check
                    // succeeds; otherwise a warning dialog is shown.
                    if (validateAmount()) {
                        if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                            pDialog.setMessage(getString(R.string.please_wait));
                            // CheckOrderID calls showDialog again; the isShowing check inside it
                            // keeps a single dialog on screen.
                            showDialog();
                            if (_type.equals("phonepeqr")) {
                                CheckOrderID(type, input_amount.getText().toString().trim());
                            }
                        } else {
                            new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).
                                    setContentText(getString(R.string.network_conn)).show();
                        }

                        // Hide Keyboard
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // Runs after a valid amount whether or not the network was up, so the
                        // keyboard closes either way.
                        imm.hideSoftInputFromWindow(input_amount.getWindowToken(), 0);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                    break;
                // Returns from the QR view to an empty amount form and stops the countdown and
                // every pending poll, so an old order is no longer watched.
                case R.id.enter_amt:
                    input_amount.setText("");
                    countDownTimer.cancel();
                    handler.removeCallbacksAndMessages(null);
                    findViewById(R.id.amt_view).setVisibility(View.VISIBLE);
                    findViewById(R.id.qrcode_view).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    /**
     * Sends the API token, wallet type, amount and JSON format to the QR generation URL. The
     * request object reports back through requestListener, which is this activity, so onStatus
     * handles the reply.
     */
    private void CheckOrderID(String type, String amount) {
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                pDialog.setMessage(getResources().getString(R.string.please_wait));
                showDialog();
                Map<String, String> PARAMS = new HashMap<>();
                PARAMS.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                PARAMS.put(AppConfig.TYPE, type);
                PARAMS.put(AppConfig.AMT, amount);
                PARAMS.put(AppConfig.FORMAT, AppConfig.JSON);
                UPIOrderIDRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.GENERATE_PHONE_PE_QRCODE_URL, PARAMS);
            } else {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).
                        setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Makes one status poll: it posts an empty body to CALLBACK_URL, which the last order reply
     * set. OkHttp's enqueue runs the call asynchronously, and its callbacks come back on an OkHttp
     * thread.
     */
    public final void CheckStatus() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.LOG)
                        Log.e("map : ", CALLBACK_URL);

                    OkhttpUtil.getInstance().post(CALLBACK_URL, "").enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Toast is shown on the UI thread: the OkHttp callback thread has no Looper.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(QRCodeGenActivity.this, getString(R.string.something_try), Toast.LENGTH_SHORT).show();
                                }
                            });

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read once here, because an OkHttp response body can only
                            // be consumed once.
                            String body = response.body().string();
                            if (AppConfig.LOG)
                                Log.e("success........", "success" + body);

                            // The answer is handled on the UI thread, where its dialogs are shown: an OkHttp thread
                            // kept in a Looper for them was never handed back.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A poll answered after the screen closed shows nothing.
                                    if (isDestroyed())
                                        return;
                                    // Bodies of "null", empty or "[]" are skipped silently, and
                                    // the next scheduled poll tries again.
                                    if (!body.equals("null") && !body.equals("") && !body.equals("[]")) {
                                        String statuscode = "", status = "";
                                        try {
                                            JSONObject mainObject = new JSONObject(body);
                                            if (mainObject.has("statuscode")) {
                                                statuscode = mainObject.getString("statuscode");
                                            }
                                            if (mainObject.has("status")) {
                                                status = mainObject.getString("status");
                                            }
                                            // SUCCESS cancels the remaining polls before showing
                                            // the dialog; OK finishes the screen, and onDestroy
                                            // stops the countdown.
                                            if (statuscode.equals("SUCCESS")) {
                                                handler.removeCallbacksAndMessages(null);
                                                new SweetAlertDialog(CONTEXT, SweetAlertDialog.SUCCESS_TYPE).setTitleText(CONTEXT.getResources().
                                                        getString(R.string.success)).setContentText(status).setConfirmText(CONTEXT.getResources().
                                                        getString(R.string.ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.dismissWithAnimation();
                                                        ((Activity) CONTEXT).finish();
                                                    }
                                                }).show();
                                            } else if (statuscode.equals("FAILED")) {
                                                handler.removeCallbacksAndMessages(null);
                                                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(CONTEXT.getResources().
                                                        getString(R.string.failed)).setContentText(status).setConfirmText(CONTEXT.getResources().
                                                        getString(R.string.ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        handler.removeCallbacksAndMessages(null);
                                                        sweetAlertDialog.dismissWithAnimation();
                                                        ((Activity) CONTEXT).finish();
                                                    }
                                                }).show();
                                            } else if (statuscode.equals("PENDING")) {

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                        }

                    });
                }
            }).start();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    /**
     * Handles replies from the order request, keyed by the response tag. "ORDERID" carries the
     * JSON answer, and any other tag is shown as a warning with its message.
     */
    @Override
    public void onStatus(String response, String responseMsg) {
        JSONObject mainObject;
        String statuscode = "", status = "", qrcodelink = "";
        try {
            // The progress dialog is closed first, for every reply including errors.
            hideDialog();
            switch (response) {
                case "ORDERID":
                    if (!responseMsg.equals("null") && !responseMsg.equals("") && !responseMsg.equals("[]")) {

                        mainObject = new JSONObject(responseMsg);
                        if (mainObject.has("statuscode")) {
                            statuscode = mainObject.getString("statuscode");
                        }
                        if (mainObject.has("status")) {
                            status = mainObject.getString("status");
                        } else {
                            // Missing fields get defaults: status becomes "0", ORDER_ID becomes
                            // empty and, for phonepeqr, CALLBACK_URL becomes empty.
                            status = "0";
                        }

                        if (mainObject.has("orderid")) {
                            ORDER_ID = mainObject.getString("orderid");
                        } else {
                            ORDER_ID = "";
                        }
                        // CALLBACK_URL is replaced only in the phonepeqr flow, the only flow that
                        // polls it.
                        if (_type.equals("phonepeqr")) {
                            if (mainObject.has("callback")) {
                                CALLBACK_URL = mainObject.getString("callback");
                            } else {
                                CALLBACK_URL = "";
                            }
                        }
                        if (mainObject.has("qrcodelink")) {
                            qrcodelink = mainObject.getString("qrcodelink");
                        }

                        // Any statuscode other than SUCCESS, including an empty one when the field
                        // is absent, goes to the warning branch with the statuscode as its title.
                        switch (statuscode) {
                            case "SUCCESS":
                                findViewById(R.id.amt_view).setVisibility(View.GONE);
                                findViewById(R.id.qrcode_view).setVisibility(View.VISIBLE);
                                if (type.equals("main")) {
                                    type_text.setText(AppConfig.MAIN);
                                } else {
                                    type_text.setText(AppConfig.DMR);
                                }
                                // The shown amount is re-read from the input field, not from the
                                // server reply.
                                amount_qrcode.setText(input_amount.getText().toString().trim());
                                findViewById(R.id.qrcode).setVisibility(View.VISIBLE);
                                Picasso.get().load(qrcodelink).into(qrcode);
                                // The countdown starts for every successful order, but polling
                                // starts only for phonepeqr.
                                timer();
                                if (_type.equals("phonepeqr")) {
                                    scheduleServiceCall();
                                }
                                break;

                            default:
                                findViewById(R.id.qrcode).setVisibility(View.GONE);
                                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(statuscode).
                                        setContentText(status).show();
                                break;
                        }

                    } else {
                        Toast.makeText(CONTEXT, R.string.something_try, Toast.LENGTH_LONG).show();
                    }
                    break;

                default:
                    new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(response).
                            setContentText(responseMsg).show();
                    break;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Both dialog helpers check isShowing first, so repeated calls are harmless.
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
        // Finishes directly; onDestroy cancels the countdown and the polling handler.
        finish();
        return;
    }

    @Override
    protected void onDestroy() {
        // Whatever closes the screen (back, the countdown's end, a result's OK), the status polling
        // and the countdown stop with it.
        handler.removeCallbacksAndMessages(null);
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Counts down 480000 ms in 1000 ms steps. Each tick shows whole seconds by integer division,
     * so 479500 ms displays 479.
     */
    public final void timer() {
        try {
            countDownTimer = new CountDownTimer(480000, 1000) { // adjust the milli seconds here
                @Override
                @SuppressLint("SetTextI18n")
                public void onTick(long millisUntilFinished) {
                    timmer.setText("" + millisUntilFinished / 1000);

                }

                @Override
                public void onFinish() {
                    // When time runs out the screen closes, and onDestroy then cancels the polls.
                    finish();

                }
            };
            countDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a runnable that calls CheckStatus and then reposts itself, so the first poll comes
     * five seconds after the QR appears and one follows every five seconds after that. The chain
     * ends only when removeCallbacksAndMessages(null) runs on this handler.
     */
    public void scheduleServiceCall() {
        try {
            // below line is for running a task after 5 seconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CheckStatus();
                    // below line is to call the delay after every 5 seconds.
                    // after calling it again and again after every 5 seconds.
                    handler.postDelayed(this, FIVE_SECONDS);
                }
            }, FIVE_SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
