/*
 * Shows the user's wallet balances and the charge for each add-money payment mode, and sends taps
 * to the top-up or fund-received screens. onCreate fills the name and balances from SessionManager
 * and shows or hides the separate DMR balance row according to a session flag. It then asks the
 * server for current charges through PaytmChargesRequest, with this activity as the
 * RequestListener. The reply arrives in onStatus, which hides the progress dialog and either
 * rewrites the charge labels from the session or shows an alert. While the activity is alive it is
 * also the globally registered balance listener, so onUpdate can refresh the balance labels.
 */
package com.obneza.paytm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obneza.R;
import com.obneza.activity.FundReceivedActivity;
import com.obneza.appsession.SessionManager;
import com.obneza.config.AppConfig;
import com.obneza.config.Common;
import com.obneza.config.CommonsObjects;
import com.obneza.listener.BalUpdateListener;
import com.obneza.listener.RequestListener;
import com.obneza.model.RechargeBean;
import com.obneza.paytm.PaytmChargesRequest;

import java.util.HashMap;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class AddMoneyActivity extends AppCompatActivity implements View.OnClickListener, RequestListener, BalUpdateListener {

    private static final String TAG = AddMoneyActivity.class.getSimpleName();

    Context CONTEXT;
    Toolbar toolbar;
    TextView name;
    TextView bal_current, dmr_current;
    TextView charge_upi;
    TextView charge_dcupi;
    TextView charge_ccwallet;
    TextView charge_netbanking;
    TextView main_report;
    TextView dmr_report;

    private TextView dmr_text;
    private TextView main_text;

    ProgressDialog pDialog;
    Common common;
    SessionManager session;

    /**
     * Both listener fields hold this activity, so request and balance callbacks come back to the
     * same instance.
     */
    RequestListener requestListener;
    BalUpdateListener balUpdateListener;

    static {
        // Lets AppCompat inflate vector drawables from resources on older platform versions, for
        // every instance of this class.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, since nothing here needs text
        // input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_paddmoney);
        CONTEXT = AddMoneyActivity.this;
        requestListener = this;
        balUpdateListener = this;
        // Registered globally so other code can push balance refreshes to this screen. onDestroy
        // clears it.
        AppConfig.BALUPDATELISTENER_PAYTM = this;
        session = new SessionManager(getApplicationContext());
        common = new Common(getApplicationContext());
        pDialog = new ProgressDialog(CONTEXT);
        // Not cancelable, so the user cannot dismiss it while the charge request is pending; on
        // that path only hideDialog in onStatus closes it.
        pDialog.setCancelable(false);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.ADD_WALLET);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        name = findViewById(R.id.list_name);
        name.setText(session.getUSER_FIRST() + " " + session.getUSER_LAST());

        main_text = findViewById(R.id.main_text);
        main_text.setText(AppConfig.MAIN);
        bal_current = findViewById(R.id.bal_current);
        bal_current.setText(AppConfig.RUPEE_SIGN + session.getUSER_BALANCE());
        dmr_text = findViewById(R.id.dmr_text);
        dmr_current = findViewById(R.id.dmr_current);

        // The flag is compared as text: only the exact string "true" shows the DMR row, and any
        // other value hides the divider, label and amount.
        if (session.getPrefEnableSeparatedmrbalance().equals("true")) {

            dmr_text.setText(AppConfig.DMR);
            findViewById(R.id.view).setVisibility(View.VISIBLE);
            findViewById(R.id.dmrtext).setVisibility(View.VISIBLE);
            dmr_current.setVisibility(View.VISIBLE);
            dmr_current.setText(AppConfig.RUPEE_SIGN + session.getDMRBAL());
        } else {
            findViewById(R.id.view).setVisibility(View.GONE);
            findViewById(R.id.dmrtext).setVisibility(View.GONE);
            dmr_current.setVisibility(View.GONE);
        }

        // The request goes out before the charge labels below are bound, so those labels first
        // show whatever charges the session already holds, and onStatus later overwrites them.
        PaytmCharges();

        charge_upi = findViewById(R.id.charge_upi);
        charge_upi.setText(AppConfig.CHARGES + session.getdcupi());
        charge_dcupi = findViewById(R.id.charge_dcupi);
        charge_dcupi.setText(AppConfig.CHARGES + session.getdcupi());
        charge_ccwallet = findViewById(R.id.charge_ccwallet);
        charge_ccwallet.setText(AppConfig.CHARGES + session.getccwallet());
        charge_netbanking = findViewById(R.id.charge_netbanking);
        charge_netbanking.setText(AppConfig.CHARGES + session.getnetbanking());

        main_report = findViewById(R.id.main_report);
        main_report.setText(AppConfig.O_FUND_RECEIVED_GATEWAY);
        dmr_report = findViewById(R.id.dmr_report);
        dmr_report.setText(AppConfig.O_DMR_FUND_RECEIVED_GATEWAY);

        findViewById(R.id.upi).setOnClickListener(this);
        findViewById(R.id.dcupi).setOnClickListener(this);
        findViewById(R.id.ccwallet).setOnClickListener(this);
        findViewById(R.id.netbanking).setOnClickListener(this);
        findViewById(R.id.report_main).setOnClickListener(this);
        findViewById(R.id.report_dmr).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            Intent i;
            switch (v.getId()) {
                // Each payment tile starts AddBalanceActivity with its mode id; UPI alone passes
                // TYPE "1", and the other three pass "0".
                case R.id.upi:
                    i = new Intent(CONTEXT, AddBalanceActivity.class);
                    i.putExtra(AppConfig.PAYMENTMODEID, AppConfig.UPI);
                    i.putExtra(AppConfig.TYPE, "1");
                    CONTEXT.startActivity(i);
                    ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    break;
                case R.id.dcupi:
                    i = new Intent(CONTEXT, AddBalanceActivity.class);
                    i.putExtra(AppConfig.PAYMENTMODEID, AppConfig.DCUPI);
                    i.putExtra(AppConfig.TYPE, "0");
                    CONTEXT.startActivity(i);
                    ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    break;
                case R.id.ccwallet:
                    i = new Intent(CONTEXT, AddBalanceActivity.class);
                    i.putExtra(AppConfig.PAYMENTMODEID, AppConfig.CCWALLET);
                    i.putExtra(AppConfig.TYPE, "0");
                    CONTEXT.startActivity(i);
                    ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    break;
                case R.id.netbanking:
                    i = new Intent(CONTEXT, AddBalanceActivity.class);
                    i.putExtra(AppConfig.PAYMENTMODEID, AppConfig.NETBANKING);
                    i.putExtra(AppConfig.TYPE, "0");
                    CONTEXT.startActivity(i);
                    ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    break;
                // Both report rows share one destination and pass the same extras, so the main and
                // DMR reports open an identical screen.
                case R.id.report_main:
                case R.id.report_dmr:
                    i = new Intent(CONTEXT, FundReceivedActivity.class);
                    // The PAYMENTMODEID key carries the text "true" here rather than a payment
                    // mode.
                    i.putExtra(AppConfig.PAYMENTMODEID, "true");
                    CONTEXT.startActivity(i);
                    ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    break;
            }
        } catch (Exception e) {
            // Any failure while starting a screen is logged to Crashlytics with this class's tag
            // and otherwise ignored, so the tap does nothing.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private void PaytmCharges() {
        try {
            // When offline, no request is sent and no dialog is shown, so the charge labels keep
            // their session values and onStatus is never called.
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                pDialog.setMessage(AppConfig.PLEASEWAIT);
                showDialog();
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                params.put(AppConfig.FORMAT, AppConfig.JSON);
                // The API token and JSON format are the only parameters; the outcome comes back
                // through requestListener.onStatus.
                PaytmChargesRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.GET_CHARGES, params);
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

    @Override
    public void onStatus(String status, String message) {
        try {
            // The dialog is dismissed before any branch runs, so it closes on every status,
            // including one that later throws.
            hideDialog();
            // Statuses are matched exactly: SUCCESS refreshes three charge labels, FAILED shows
            // the message as an error, ERROR shows it as a warning, and any other value shows a
            // generic server alert.
            if (status.equals("SUCCESS")) {
                charge_dcupi = findViewById(R.id.charge_dcupi);
                charge_dcupi.setText(AppConfig.CHARGES + session.getdcupi());
                charge_ccwallet = findViewById(R.id.charge_ccwallet);
                charge_ccwallet.setText(AppConfig.CHARGES + session.getccwallet());
                charge_netbanking = findViewById(R.id.charge_netbanking);
                charge_netbanking.setText(AppConfig.CHARGES + session.getnetbanking());
            } else if (status.equals("FAILED")) {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            } else if (status.equals("ERROR")) {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            } else {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.server))
                        .show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private void showDialog() {
        // Guarding on isShowing makes repeated show or hide calls harmless.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private static long BACK_PRESS;

    @Override
    public void onBackPressed() {
        // Back finishes this screen directly, both from the system back action and from the
        // toolbar arrow.
        AddMoneyActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the global slot only if it still points at this instance, so a newer instance
        // that registered itself keeps its registration.
        if (AppConfig.BALUPDATELISTENER_PAYTM == this) AppConfig.BALUPDATELISTENER_PAYTM = null;
        super.onDestroy();
    }

    @Override
    public void onUpdate(SessionManager session, RechargeBean rechargeBean, String operatorType, String optId) {
        try {
            bal_current.setText(AppConfig.RUPEE_SIGN + this.session.getUSER_BALANCE());
            dmr_current.setText(AppConfig.RUPEE_SIGN + this.session.getDMRBAL());
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
