/*
 * Shows the money-transfer entry screen, where the user types a remitter's mobile number, asks the
 * server for that remitter's details and is routed onward. The routing depends on the status code
 * returned. Setup in onCreate registers the activity as the request callback and as the global
 * balance-update listener. After that, the validate button drives validateNumber, then
 * QueryRegistration, and the server's answer comes back through onStatus. The session's DMR type
 * chooses both the screen texts and the request URL. onUpdate refreshes the shown balance and can
 * repeat the remitter query when asked.
 */
package com.obneza.ipaydmr.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obneza.R;
import com.obneza.appsession.SessionManager;
import com.obneza.config.AppConfig;
import com.obneza.config.Common;
import com.obneza.config.CommonsObjects;
import com.obneza.ipaydmr.ipayrequestmanager.GetDMTDeviceListRequest;
import com.obneza.ipaydmr.ipayrequestmanager.IPayRemitterDetailsRequest;
import com.obneza.ipaydmr.utils.IPayConstant;
import com.obneza.listener.BalUpdateListener;
import com.obneza.listener.RequestListener;
import com.obneza.model.RechargeBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Acts as its own click handler, as the RequestListener that receives remitter-details results in
 * onStatus, and as the BalUpdateListener whose onUpdate redraws the balance.
 */
public class MoneyIPayActivity extends AppCompatActivity implements View.OnClickListener, RequestListener, BalUpdateListener {
    public static final String TAG = "MoneyIPayActivity";
    public Context CONTEXT;
    public SessionManager session;
    public Toolbar toolbar;
    public ProgressDialog pDialog;
    public TextView marqueetext, dmr, validate, ipaymsg;
    public Common common;
    public RequestListener requestListener;

    public ImageView coin0, coin1, coin2, coin3, coin4, coin5, coin6, coin7, coin8, coin9, coin10, coin11, coin12;

    public Intent intent;
    public EditText inputCustomer;
    public TextInputLayout inputLayoutCustomer;
    public CoordinatorLayout coordinatorLayout;
    public BalUpdateListener balUpdateListener_ipay;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens; requestFocus later switches this to
        // always visible when validation fails.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_ipay_money);
        CONTEXT = MoneyIPayActivity.this;
        requestListener = this;
        balUpdateListener_ipay = this;
        // Publishing this instance in AppConfig lets code elsewhere push balance changes into
        // onUpdate while the screen exists.
        AppConfig.BALUPDATELISTENER_IPAY = this;
        session = new SessionManager(CONTEXT);
        common = new Common(CONTEXT);
        AppConfig.POSITION = 0;
        session = new SessionManager(getApplicationContext());
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        coordinatorLayout = findViewById(R.id.coordinator);
        toolbar = findViewById(R.id.toolbar);
        // If the DMR type matches neither constant, the toolbar keeps its layout title and the
        // message text below stays unset.
        if (session.getDMRType().equals(AppConfig.IPAY_TYPE)) {
            toolbar.setTitle(IPayConstant.IPAYDMR.getName());
        } else if (session.getDMRType().equals(AppConfig.DMR6_TYPE)) {
            toolbar.setTitle(IPayConstant.DMRSIX.getName());
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        coin0 = findViewById(R.id.coin0);
        coin1 = findViewById(R.id.coin1);
        coin2 = findViewById(R.id.coin2);
        coin3 = findViewById(R.id.coin3);
        coin4 = findViewById(R.id.coin4);
        coin5 = findViewById(R.id.coin5);
        coin6 = findViewById(R.id.coin6);
        coin7 = findViewById(R.id.coin7);
        coin8 = findViewById(R.id.coin8);
        coin9 = findViewById(R.id.coin9);
        coin10 = findViewById(R.id.coin10);
        coin11 = findViewById(R.id.coin11);
        coin12 = findViewById(R.id.coin12);
        ipaymsg = findViewById(R.id.ipaymsg);
        inputLayoutCustomer = findViewById(R.id.input_layout_customernumber);
        inputCustomer = findViewById(R.id.customer_no);
        validate = findViewById(R.id.validate);
        dmr = findViewById(R.id.dmr);
        marqueetext = findViewById(R.id.marqueetext);
        marqueetext.setText(Html.fromHtml(session.getUSER_APP_NOTICE()));
        marqueetext.setSelected(true);
        // The flag is compared as the string "true", so any other value shows the main balance.
        // Double.valueOf normalises the stored text: "250" is shown as "250.0", and "250.5" is
        // shown unchanged.
        if (session.getPrefEnableSeparatedmrbalance().equals("true")) {
            dmr.setText(AppConfig.DMR + AppConfig.RUPEE_SIGN + Double.valueOf(session.getDMRBAL()).toString());
        } else {
            dmr.setText(AppConfig.MAIN + AppConfig.RUPEE_SIGN + Double.valueOf(session.getUSER_BALANCE()).toString());
        }
        if (session.getDMRType().equals(AppConfig.IPAY_TYPE)) {
            ipaymsg.setText(IPayConstant.IPAYDMR.getDisplaymessage());
        } else if (session.getDMRType().equals(AppConfig.DMR6_TYPE)) {
            ipaymsg.setText(IPayConstant.DMRSIX.getDisplaymessage());
        }
        findViewById(R.id.validate).setOnClickListener(this);
        coinanimation();
        // The watcher is what reveals the validate button, which stays hidden until the number has
        // exactly ten characters.
        inputCustomer.addTextChangedListener(new MoneyIPayActivity.MyTextWatcher(inputCustomer));
    }

    @Override
    public void onClick(View v) {
        try {
            // The trimmed number is stored in the session before the query is sent, so screens
            // opened later from onStatus can read it.
            if (v.getId() == R.id.validate) {
                try {
                    if (validateNumber()) {
                        session.setIPayCustomerNumber(inputCustomer.getText().toString().trim());
                        QueryRegistration(inputCustomer.getText().toString().trim());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Rejects an empty entry and anything of nine or fewer characters after trimming. For example,
     * "98765" has length 5 and gets the second error, while ten or more characters pass. It does
     * not check for digits or an upper length, and any exception counts as a failure.
     */
    private boolean validateNumber() {
        try {
            if (inputCustomer.getText().toString().trim().isEmpty()) {
                inputLayoutCustomer.setError(getString(R.string.err_msg_cust_number));
                requestFocus(inputCustomer);
                return false;
            } else if (inputCustomer.getText().toString().trim().length() <= 9) {
                inputLayoutCustomer.setError(getString(R.string.err_msg_cust_numberp));
                requestFocus(inputCustomer);
                return false;
            } else {
                // Turning error display off also removes an earlier message, so a corrected number
                // clears the red hint.
                inputLayoutCustomer.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * The keyboard is forced visible only if the field actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Sends the remitter-details request and returns at once; the result arrives later in
     * onStatus, which is also where the progress dialog opened here is dismissed.
     */
    private void QueryRegistration(String customerno) {
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                pDialog.setMessage(AppConfig.PLEASEWAIT);
                showDialog();
                final Map<String, String> params = new HashMap<String, String>();
                params.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                params.put("mobile", customerno);
                // The outlet id comes from the stored login response, so a login must have
                // completed before this query runs.
                params.put(AppConfig.OUTLETID, session.LOGIN_RESPONSE().getIpayoutletid());
                params.put(AppConfig.FORMAT, AppConfig.JSON);
                // The same request object is used for both DMR types; only the URL differs. For
                // any other type no request is sent.
                if (session.getDMRType().equals(AppConfig.IPAY_TYPE)) {
                    IPayRemitterDetailsRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.IPAY_REMITTER_DETAILS_URL, params);
                } else if (session.getDMRType().equals(AppConfig.DMR6_TYPE)) {
                    IPayRemitterDetailsRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.DMR6_REMITTER_DETAILS_URL, params);
                }
            } else {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Fetches the KYC device list with a null listener, so no result comes back to this activity
     * and no progress dialog is shown. It is called from onStatus for every routed status except
     * the verified TXN case.
     */
    public void getDMT_KYCDeviceList() {
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                final Map<String, String> params = new HashMap<String, String>();
                params.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                params.put(AppConfig.FORMAT, AppConfig.JSON);
                GetDMTDeviceListRequest.getInstance(CONTEXT).serverRequest(null, AppConfig.GET_DMT_KYC_DEVICE_LIST_URL, params);
            } else {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Maps the server status to the next screen. TXN opens a KYC-verification screen or the main
     * tabs, IRN asks the user to re-register, and RNF opens sender creation. Any other status
     * shows the server's message as a warning.
     */
    @Override
    public void onStatus(final String status, String message) {
        try {
            hideDialog();
            if (status.equals("TXN")) {
                // Clearing the field also fires the watcher, which hides the button; the explicit
                // INVISIBLE keeps it hidden even so.
                inputCustomer.setText("");
                validate.setVisibility(View.INVISIBLE);
                // Only the exact string "0" sends the user to verification. Any other stored
                // value, including an empty one, goes straight to the tabs screen.
                if (session.getPref_IPAY_IS_VERIFIED().equals("0")) {
                    startActivity(new Intent(CONTEXT, IPayCreateSenderIsVerifiedActivity.class));
                    overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    getDMT_KYCDeviceList();
                } else {
                    startActivity(new Intent(CONTEXT, IPayTabsActivity.class));
                    overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                }

            } else if (status.equals("IRN")) {
                inputCustomer.setText("");
                validate.setVisibility(View.INVISIBLE);
                // The alert uses the raw status code as its title. The device-list request below
                // starts immediately and does not wait for the user to confirm.
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.SUCCESS_TYPE).setTitleText(status)
                        .setContentText("Remitter not registered correctly. Please submit registration data again.").
                        setConfirmText(CONTEXT.getResources().getString(R.string.ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        Intent intent = new Intent(CONTEXT, IPayCreateSenderActCodeActivity.class);
                        startActivity(intent);
                        // Only this branch finishes the activity, and only once the user confirms;
                        // the other branches leave it on the back stack.
                        finish();
                        overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    }
                }).show();
                getDMT_KYCDeviceList();
            } else if (status.equals("RNF")) {
                inputCustomer.setText("");
                validate.setVisibility(View.INVISIBLE);
                startActivity(new Intent(CONTEXT, IPayCreateSenderActivity.class));
                overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                getDMT_KYCDeviceList();
            } else {
                // Falls through here for any unknown status, including error codes, and shows the
                // server-supplied message as is.
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(message).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The isShowing guards make repeated show or hide calls harmless, for example when a result
     * arrives after the dialog is already gone.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onUpdate(SessionManager sessionManager, RechargeBean rechargeBean, String refresh, String requesttype) {
        try {
            // The passed session replaces the current one only when a recharge bean also came with
            // it. Otherwise the balance is redrawn from the existing session.
            if (sessionManager != null && rechargeBean != null) {
                session = sessionManager;
            }
            if (session != null) {
                if (session.getPrefEnableSeparatedmrbalance().equals("true")) {
                    dmr.setText(AppConfig.DMR + AppConfig.RUPEE_SIGN + Double.valueOf(session.getDMRBAL()).toString());
                } else {
                    dmr.setText(AppConfig.MAIN + AppConfig.RUPEE_SIGN + Double.valueOf(session.getUSER_BALANCE()).toString());
                }
            }
            // A null refresh throws here; the exception is caught and logged, but the balance text
            // above has already been refreshed by then.
            if (refresh.equalsIgnoreCase("REMITTER_DETAILS")) {
                if (session != null) {
                    QueryRegistration(session.getPrefIPayCustomer());
                }
            }
            final ImageLoader loader = ImageLoader.getInstance();
            // ImageLoader is a shared singleton, so it is initialised only when no other code has
            // done so yet.
            if (!loader.isInited()) {
                loader.init(ImageLoaderConfiguration.createDefault(CONTEXT));
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @SuppressLint("NonConstantResourceId")
    public class MyTextWatcher implements TextWatcher {

        public View view;

        public MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            // Checks the id of the watched view, so the same watcher class could be attached to
            // other fields without affecting the button.
            if (view.getId() == R.id.customer_no) {
                try {
                    // Shows the button only at exactly ten characters. Typing the tenth digit
                    // shows it and hides the keyboard, and an eleventh character or a deletion
                    // hides it again. Lower-casing does not change the count for digits.
                    if (inputCustomer.getText().toString().toLowerCase(Locale.getDefault()).length() == 10) {
                        validate.setVisibility(View.VISIBLE);
                        // This local shadows the watcher's view field and always refers to the
                        // customer field.
                        View view = inputCustomer;
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) CONTEXT.getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    } else {
                        validate.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Starts one frame animation on each of the thirteen coin images. Each coin's image is cleared
     * first so the animated background is visible. The cast succeeds only if each drawable
     * resource is a frame animation. If any step throws, the remaining coins are left without
     * animation and the error is logged.
     */
    public final void coinanimation() {
        try {
            coin0.setImageDrawable(null);
            coin0.setBackgroundResource(R.drawable.coin0);
            AnimationDrawable animation = (AnimationDrawable) coin0.getBackground();
            animation.start();

            coin1.setImageDrawable(null);
            coin1.setBackgroundResource(R.drawable.coin1);
            AnimationDrawable animation1 = (AnimationDrawable) coin1.getBackground();
            animation1.start();

            coin2.setImageDrawable(null);
            coin2.setBackgroundResource(R.drawable.coin2);
            AnimationDrawable animation2 = (AnimationDrawable) coin2.getBackground();
            animation2.start();

            coin3.setImageDrawable(null);
            coin3.setBackgroundResource(R.drawable.coin3);
            AnimationDrawable animation3 = (AnimationDrawable) coin3.getBackground();
            animation3.start();

            coin4.setImageDrawable(null);
            coin4.setBackgroundResource(R.drawable.coin4);
            AnimationDrawable animation4 = (AnimationDrawable) coin4.getBackground();
            animation4.start();

            coin5.setImageDrawable(null);
            coin5.setBackgroundResource(R.drawable.coin5);
            AnimationDrawable animation5 = (AnimationDrawable) coin5.getBackground();
            animation5.start();

            coin6.setImageDrawable(null);
            coin6.setBackgroundResource(R.drawable.coin6);
            AnimationDrawable animation6 = (AnimationDrawable) coin6.getBackground();
            animation6.start();

            coin7.setImageDrawable(null);
            coin7.setBackgroundResource(R.drawable.coin7);
            AnimationDrawable animation7 = (AnimationDrawable) coin7.getBackground();
            animation7.start();

            coin8.setImageDrawable(null);
            coin8.setBackgroundResource(R.drawable.coin8);
            AnimationDrawable animation8 = (AnimationDrawable) coin8.getBackground();
            animation8.start();

            coin9.setImageDrawable(null);
            coin9.setBackgroundResource(R.drawable.coin9);
            AnimationDrawable animation9 = (AnimationDrawable) coin9.getBackground();
            animation9.start();

            coin10.setImageDrawable(null);
            coin10.setBackgroundResource(R.drawable.coin10);
            AnimationDrawable animation10 = (AnimationDrawable) coin10.getBackground();
            animation10.start();

            coin11.setImageDrawable(null);
            coin11.setBackgroundResource(R.drawable.coin11);
            AnimationDrawable animation11 = (AnimationDrawable) coin11.getBackground();
            animation11.start();

            coin12.setImageDrawable(null);
            coin12.setBackgroundResource(R.drawable.coin12);
            AnimationDrawable animation12 = (AnimationDrawable) coin12.getBackground();
            animation12.start();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
