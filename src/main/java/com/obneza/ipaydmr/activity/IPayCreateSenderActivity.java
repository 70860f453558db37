/*
 * Runs a sender registration form whose fifteen optional input rows are shown, labelled,
 * prefilled, typed and length-checked from a list of enabled field entries copied out of
 * IPayConstant.IPAY_REGISTRATIONFIELDS. A first button validates the form and posts it to request
 * an OTP. Replies arrive in onStatus, which moves the screen on to the OTP stage, a result dialog
 * or a biometric KYC step. The KYC capture comes back through onActivityResult and is posted as
 * raw JSON through OkHttp, with replies handled on the UI thread. Alongside this the activity asks
 * for fine location permission, checks location settings through Play services, and binds
 * LocationUpdatesService between onStart and onStop so that location updates can be requested once
 * the service is connected.
 */
package com.obneza.ipaydmr.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lordafen.scandata.Constants;
import com.lordafen.scandata.ScanFingerprintDataActivity;
import com.lordafen.scandata.SettingResponse;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.obneza.R;
import com.obneza.appsession.SessionManager;
import com.obneza.config.AppConfig;
import com.obneza.config.Common;
import com.obneza.config.CommonsObjects;
import com.obneza.fancydialog.Animation;
import com.obneza.fancydialog.FancyAlertDialogListener;
import com.obneza.fancydialog.FancyAlertDialogs;
import com.obneza.fancydialog.Icon;
import com.obneza.ipaydmr.ipayrequestmanager.IPayBeneficiaryValidationRequest;
import com.obneza.ipaydmr.ipayrequestmanager.IPayRemitterRegistrationRequest;
import com.obneza.ipaydmr.model.IPayRegistrationFields;
import com.obneza.ipaydmr.utils.IPayConstant;
import com.obneza.listener.RequestListener;
import com.obneza.service.LocationUpdatesService;
import com.obneza.utils.OkhttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The activity is its own click listener for the send-OTP, add and biometric buttons and its own
 * RequestListener, so both request classes report back into onStatus on this instance.
 */
public class IPayCreateSenderActivity extends AppCompatActivity implements View.OnClickListener ,RequestListener{
    static {
        // Turns on AppCompat's loading of vector drawables from resources; being in a static
        // initializer it runs once when the class is loaded, before any instance inflates its
        // layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Used as the log tag and as the Crashlytics log line written just before an exception is
     * recorded.
     */
    public static final String TAG = "IPayCreateSenderActivity";
    /**
     * Set to this in loadUI; every dialog, toast and request in the class is built with it, so it
     * must be assigned before anything else in loadUI uses it.
     */
    public Context CONTEXT;
    public Toolbar toolbar;
    public Button btn_add;
    /**
     * Holds this activity and is handed to the request singletons, which is how their results
     * reach onStatus.
     */
    public RequestListener requestListener;
    public SessionManager session;
    /**
     * The request code used to ask for location permission from the user.
     */
    public static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Constant used in the location settings dialog.
     */
    public static final int REQUEST_CHECK_SETTINGS = 100;

    /**
     * Provides access to the Location Settings API.
     */
    public SettingsClient mSettingsClient;

    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    public LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Prefix for field errors, joined with the field's configured title; a title "Name" gives
     * "Please enter the Name", used for both a too-short and a too-long value.
     */
    public String ERROR_MSG = "Please enter the ";
    public ProgressDialog pDialog;

    /**
     * These four values must equal the keys FieldData compares against ("title", "type",
     * "defaultvalue", "parametername"); any other string makes FieldData return "".
     */
    public String TITLE = "title";
    public String DEFAULTVALUE = "defaultvalue";
    public String TYPE = "type";
    public String PARAMETERNAME = "parametername";
    /**
     * Matched with equals against each config entry's name, so layout row N is driven by the entry
     * named "fieldN"; an entry whose name matches none of these fifteen is never shown, validated
     * or sent.
     */
    public String TEXT_FIELD1 = "field1";
    public String TEXT_FIELD2 = "field2";
    public String TEXT_FIELD3 = "field3";
    public String TEXT_FIELD4 = "field4";
    public String TEXT_FIELD5 = "field5";
    public String TEXT_FIELD6 = "field6";
    public String TEXT_FIELD7 = "field7";
    public String TEXT_FIELD8 = "field8";
    public String TEXT_FIELD9 = "field9";
    public String TEXT_FIELD10 = "field10";
    public String TEXT_FIELD11 = "field11";
    public String TEXT_FIELD12 = "field12";
    public String TEXT_FIELD13 = "field13";
    public String TEXT_FIELD14 = "field14";
    public String TEXT_FIELD15 = "field15";

    /**
     * Each input_fieldN works with errorinputfieldN and the row container R.id.fieldN; the row is
     * what gets hidden, while the EditText inside it stays bound.
     */
    public EditText inputUserName, input_field1,input_field2,input_field3,input_field4,input_field5,input_field6,input_field7,input_field8,input_field9,input_field10
            ,input_field11,input_field12,input_field13,input_field14,input_field15,inputOtp;
    public TextView errorinputUserName,errorinputfield1,errorinputfield2,errorinputfield3,errorinputfield4,errorinputfield5,errorinputfield6,errorinputfield7,errorinputfield8,errorinputfield9,
            errorinputfield10, errorinputfield11, errorinputfield12, errorinputfield13, errorinputfield14,errorinputfield15,errorinputOtp;
    public RadioGroup radioGroup;
    public RadioButton male, female;
    public String selectGender = "MALE";

    /**
     * The OTP panel, hidden until a TXN11 status arrives in onStatus.
     */
    public LinearLayout otp;
    /**
     * Only the enabled entries, rebuilt on each loadUI call; every FieldCheck*, FieldData and
     * validateField* call scans this list.
     */
    public List<IPayRegistrationFields> REGISTRATION;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected, so calls through it must
     * come after the service has connected.
     */
    public LocationUpdatesService mService = null;
    /**
     * Set true only in onServiceConnected; onStop reads it to decide whether to unbind.
     */
    public boolean mBound = false;
    public CoordinatorLayout coordinatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens; requestFocus later switches the mode to
        // always visible when a failed check focuses a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
        // All setup lives in loadUI so that onStatus can call it again to rebuild a fresh form.
        loadUI();
    }

    private void loadUI(){
        try{
            // setContentView replaces any earlier view tree, so on a repeat call every
            // findViewById below returns new views and earlier listeners and visibility changes
            // are dropped.
            setContentView(R.layout.activity_ipay_remitter);

            CONTEXT=this;
            requestListener=this;
            // The progress dialog cannot be cancelled by the user; only hideDialog removes it,
            // once a reply or failure comes in.
            pDialog = new ProgressDialog(CONTEXT);
            pDialog.setCancelable(false);
            toolbar = findViewById(R.id.toolbar);
            session = new SessionManager(getApplicationContext());
            toolbar.setTitle(getResources().getString(R.string.add_remitter));
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
            // The toolbar's back arrow goes through onBackPressed, the same path as the system
            // back key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            coordinatorLayout = findViewById(R.id.coordinatorabout);
            // Must run before the first FieldCheck below; while REGISTRATION is null every lookup
            // returns false, which would hide all fifteen rows.
            REGISTRATION=getRegistrationField();

            inputUserName = findViewById(R.id.input_username);
            // Prefilled from the session customer number, the same value RemitterRegistration
            // sends as "mobile".
            inputUserName.setText(session.getPrefIPayCustomer());
            errorinputUserName = findViewById(R.id.errorinputUserName);

            input_field1 = findViewById(R.id.input_field1);
            errorinputfield1 = findViewById(R.id.errorinputfield1);
            // FieldCheck is true when an entry named field1 is in REGISTRATION, which holds only
            // enabled entries; such a row is shown and its title becomes the hint.
            if(FieldCheck(TEXT_FIELD1)) {
                findViewById(R.id.field1).setVisibility(View.VISIBLE);
                input_field1.setHint(FieldData(TEXT_FIELD1,TITLE));
                // The default is written only when it is non-empty and not the literal text
                // "null"; a missing default comes back from FieldData as "" and is skipped as
                // well.
                if (FieldData(TEXT_FIELD1,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD1,DEFAULTVALUE).equals("null"))
                    input_field1.setText(FieldData(TEXT_FIELD1, DEFAULTVALUE));
                // Type "text" gives a text keyboard and "numeric" a number keyboard; any other
                // type leaves the input type set in the layout.
                if(FieldData(TEXT_FIELD1, TYPE).equals("text"))
                    input_field1.setInputType(InputType.TYPE_CLASS_TEXT);
                else if(FieldData(TEXT_FIELD1, TYPE).equals("numeric"))
                    input_field1.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else
                findViewById(R.id.field1).setVisibility(View.GONE);

            input_field2 = findViewById(R.id.input_field2);
            errorinputfield2 = findViewById(R.id.errorinputfield2);
            // Same steps as field1, driven by the entry named field2; each of the fifteen blocks
            // reads only its own entry.
            if(FieldCheck(TEXT_FIELD2)) {
                findViewById(R.id.field2).setVisibility(View.VISIBLE);
                input_field2.setHint(FieldData(TEXT_FIELD2,TITLE));
                if (FieldData(TEXT_FIELD2,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD2,DEFAULTVALUE).equals("null"))
                    input_field2.setText(FieldData(TEXT_FIELD2, DEFAULTVALUE));
                if(FieldData(TEXT_FIELD2, TYPE).equals("text"))
                    input_field2.setInputType(InputType.TYPE_CLASS_TEXT);
                else if(FieldData(TEXT_FIELD2, TYPE).equals("numeric"))
                    input_field2.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else
                findViewById(R.id.field2).setVisibility(View.GONE);
            input_field3 = findViewById(R.id.input_field3);
            errorinputfield3 = findViewById(R.id.errorinputfield3);
            // Field3 block; a repeated FieldData call rescans REGISTRATION each time, so the
            // title, default and type lookups here are three separate scans.
            if(FieldCheck(TEXT_FIELD3)) {
                findViewById(R.id.field3).setVisibility(View.VISIBLE);
                input_field3.setHint(FieldData(TEXT_FIELD3,TITLE));
                if (FieldData(TEXT_FIELD3,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD3,DEFAULTVALUE).equals("null"))
                    input_field3.setText(FieldData(TEXT_FIELD3, DEFAULTVALUE));
                if(FieldData(TEXT_FIELD3, TYPE).equals("text"))
                    input_field3.setInputType(InputType.TYPE_CLASS_TEXT);
                else if(FieldData(TEXT_FIELD3, TYPE).equals("numeric"))
                    input_field3.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else
                findViewById(R.id.field3).setVisibility(View.GONE);

            input_field4 = findViewById(R.id.input_field4);
            errorinputfield4 = findViewById(R.id.errorinputfield4);
            // Field4 block; the prefill and input type only happen inside the visible branch, so a
            // hidden row keeps whatever the layout gave it.
            if(FieldCheck(TEXT_FIELD4)) {
                findViewById(R.id.field4).setVisibility(View.VISIBLE);
                input_field4.setHint(FieldData(TEXT_FIELD4,TITLE));
                if (FieldData(TEXT_FIELD4,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD4,DEFAULTVALUE).equals("null"))
                    input_field4.setText(FieldData(TEXT_FIELD4, DEFAULTVALUE));
                if(FieldData(TEXT_FIELD4, TYPE).equals("text"))
                    input_field4.setInputType(InputType.TYPE_CLASS_TEXT);
                else if(FieldData(TEXT_FIELD4, TYPE).equals("numeric"))
                    input_field4.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else
                findViewById(R.id.field4).setVisibility(View.GONE);

            input_field5 = findViewById(R.id.input_field5);
            errorinputfield5 = findViewById(R.id.errorinputfield5);
            if(FieldCheck(TEXT_FIELD5)) {
                findViewById(R.id.field5).setVisibility(View.VISIBLE);
                input_field5.setHint(FieldData(TEXT_FIELD5,TITLE));
                if (FieldData(TEXT_FIELD5,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD5,DEFAULTVALUE).equals("null"))
                    input_field5.setText(FieldData(TEXT_FIELD5, DEFAULTVALUE));
                if(FieldData(TEXT_FIELD5, TYPE).equals("text"))
                    input_field5.setInputType(InputType.TYPE_CLASS_TEXT);
                else if(FieldData(TEXT_FIELD5, TYPE).equals("numeric"))
                    input_field5.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else
                findViewById(R.id.field5).setVisibility(View.GONE);

            input_field6 = findViewById(R.id.input_field6);
            errorinputfield6 = findViewById(R.id.errorinputfield6);
            // Field6 block, following the same show, hint, default and type order as the others.
            if(FieldCheck(TEXT_FIELD6)) {
                findViewById(R.id.field6).setVisibility(View.VISIBLE);
                input_field6.setHint(FieldData(TEXT_FIELD6,TITLE));
                if (FieldData(TEXT_FIELD6,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD6,DEFAULTVALUE).equals("null"))
                    input_field6.setText(FieldData(TEXT_FIELD6, DEFAULTVALUE));
                if(FieldData(TEXT_FIELD6, TYPE).equals("text"))
                    input_field6.setInputType(InputType.TYPE_CLASS_TEXT);
                else if(FieldData(TEXT_FIELD6, TYPE).equals("numeric"))
                    input_field6.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else
                findViewById(R.id.field6).setVisibility(View.GONE);

            input_field7 = findViewById(R.id.input_field7);
            errorinputfield7 = findViewById(R.id.errorinputfield7);
            if(FieldCheck(TEXT_FIELD7)) {
                findViewById(R.id.field7).setVisibility(View.VISIBLE);
                input_field7.setHint(FieldData(TEXT_FIELD7,TITLE));
                if (FieldData(TEXT_FIELD7,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD7,DEFAULTVALUE).equals("null"))
                    input_field7.setText(FieldData(TEXT_FIELD7, DEFAULTVALUE));
                if(FieldData(TEXT_FIELD7, TYPE).equals("text"))
                    input_field7.setInputType(InputType.TYPE_CLASS_TEXT);
                else if(FieldData(TEXT_FIELD7, TYPE).equals("numeric"))
                    input_field7.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else
                findViewById(R.id.field7).setVisibility(View.GONE);

            input_field8 = findViewById(R.id.input_field8);
            errorinputfield8 = findViewById(R.id.errorinputfield8);
            // Field8 block; the hint comes from the title, which is also the word used in this
            // field's error text.
            if(FieldCheck(TEXT_FIELD8)) {
                findViewById(R.id.field8).setVisibility(View.VISIBLE);
                input_field8.setHint(FieldData(TEXT_FIELD8,TITLE));
                if (FieldData(TEXT_FIELD8,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD8,DEFAULTVALUE).equals("null"))
                    input_field8.setText(FieldData(TEXT_FIELD8, DEFAULTVALUE));
                if(FieldData(TEXT_FIELD8, TYPE).equals("text"))
                    input_field8.setInputType(InputType.TYPE_CLASS_TEXT);
                else if(FieldData(TEXT_FIELD8, TYPE).equals("numeric"))
                    input_field8.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else
                findViewById(R.id.field8).setVisibility(View.GONE);

            input_field9 = findViewById(R.id.input_field9);
            errorinputfield9 = findViewById(R.id.errorinputfield9);
            if(FieldCheck(TEXT_FIELD9)) {
                findViewById(R.id.field9).setVisibility(View.VISIBLE);
                input_field9.setHint(FieldData(TEXT_FIELD9,TITLE));
                if (FieldData(TEXT_FIELD9,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD9,DEFAULTVALUE).equals("null"))
                    input_field9.setText(FieldData(TEXT_FIELD9, DEFAULTVALUE));
                if(FieldData(TEXT_FIELD9, TYPE).equals("text"))
                    input_field9.setInputType(InputType.TYPE_CLASS_TEXT);
                else if(FieldData(TEXT_FIELD9, TYPE).equals("numeric"))
                    input_field9.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else
                findViewById(R.id.field9).setVisibility(View.GONE);

            input_field10 = findViewById(R.id.input_field10);
            errorinputfield10 = findViewById(R.id.errorinputfield10);
            // Field10 block; the numeric type only changes the keyboard, and the length limits are
            // enforced separately in validateField10.
            if(FieldCheck(TEXT_FIELD10)) {
                findViewById(R.id.field10).setVisibility(View.VISIBLE);
                input_field10.setHint(FieldData(TEXT_FIELD10,TITLE));
                if (FieldData(TEXT_FIELD10,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD10,DEFAULTVALUE).equals("null"))
                    input_field10.setText(FieldData(TEXT_FIELD10, DEFAULTVALUE));
                if(FieldData(TEXT_FIELD10, TYPE).equals("text"))
                    input_field10.setInputType(InputType.TYPE_CLASS_TEXT);
                else if(FieldData(TEXT_FIELD10, TYPE).equals("numeric"))
                    input_field10.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else
                findViewById(R.id.field10).setVisibility(View.GONE);

            input_field11 = findViewById(R.id.input_field11);
            errorinputfield11 = findViewById(R.id.errorinputfield11);
            if(FieldCheck(TEXT_FIELD11)) {
                findViewById(R.id.field11).setVisibility(View.VISIBLE);
                input_field11.setHint(FieldData(TEXT_FIELD11,TITLE));
                if (FieldData(TEXT_FIELD11,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD11,DEFAULTVALUE).equals("null"))
                    input_field11.setText(FieldData(TEXT_FIELD11, DEFAULTVALUE));
                if(FieldData(TEXT_FIELD11, TYPE).equals("text"))
                    input_field11.setInputType(InputType.TYPE_CLASS_TEXT);
                else if(FieldData(TEXT_FIELD11, TYPE).equals("numeric"))
                    input_field11.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else
                findViewById(R.id.field11).setVisibility(View.GONE);

            input_field12 = findViewById(R.id.input_field12);
            errorinputfield12 = findViewById(R.id.errorinputfield12);
            // Field12 block; a default such as "0" has length 1 and is not "null", so it is
            // written into the field.
            if(FieldCheck(TEXT_FIELD12)) {
                findViewById(R.id.field12).setVisibility(View.VISIBLE);
                input_field12.setHint(FieldData(TEXT_FIELD12,TITLE));
                if (FieldData(TEXT_FIELD12,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD12,DEFAULTVALUE).equals("null"))
                    input_field12.setText(FieldData(TEXT_FIELD12, DEFAULTVALUE));
                if(FieldData(TEXT_FIELD12, TYPE).equals("text"))
                    input_field12.setInputType(InputType.TYPE_CLASS_TEXT);
                else if(FieldData(TEXT_FIELD12, TYPE).equals("numeric"))
                    input_field12.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else
                findViewById(R.id.field12).setVisibility(View.GONE);

            input_field13 = findViewById(R.id.input_field13);
            errorinputfield13 = findViewById(R.id.errorinputfield13);
            if(FieldCheck(TEXT_FIELD13)) {
                findViewById(R.id.field13).setVisibility(View.VISIBLE);
                input_field13.setHint(FieldData(TEXT_FIELD13,TITLE));
                if (FieldData(TEXT_FIELD13,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD13,DEFAULTVALUE).equals("null"))
                    input_field13.setText(FieldData(TEXT_FIELD13, DEFAULTVALUE));
                if(FieldData(TEXT_FIELD13, TYPE).equals("text"))
                    input_field13.setInputType(InputType.TYPE_CLASS_TEXT);
                else if(FieldData(TEXT_FIELD13, TYPE).equals("numeric"))
                    input_field13.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else
                findViewById(R.id.field13).setVisibility(View.GONE);

            input_field14 = findViewById(R.id.input_field14);
            errorinputfield14 = findViewById(R.id.errorinputfield14);
            // Field14 block, same rules as above.
            if(FieldCheck(TEXT_FIELD14)) {
                findViewById(R.id.field14).setVisibility(View.VISIBLE);
                input_field14.setHint(FieldData(TEXT_FIELD14,TITLE));
                if (FieldData(TEXT_FIELD14,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD14,DEFAULTVALUE).equals("null"))
                    input_field14.setText(FieldData(TEXT_FIELD14, DEFAULTVALUE));
                if(FieldData(TEXT_FIELD14, TYPE).equals("text"))
                    input_field14.setInputType(InputType.TYPE_CLASS_TEXT);
                else if(FieldData(TEXT_FIELD14, TYPE).equals("numeric"))
                    input_field14.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else
                findViewById(R.id.field14).setVisibility(View.GONE);

            input_field15 = findViewById(R.id.input_field15);
            errorinputfield15 = findViewById(R.id.errorinputfield15);
            // Last configurable row; entries named beyond field15 have no row and are ignored.
            if(FieldCheck(TEXT_FIELD15)) {
                findViewById(R.id.field15).setVisibility(View.VISIBLE);
                input_field15.setHint(FieldData(TEXT_FIELD15,TITLE));
                if (FieldData(TEXT_FIELD15,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD15,DEFAULTVALUE).equals("null"))
                    input_field15.setText(FieldData(TEXT_FIELD15, DEFAULTVALUE));
                if(FieldData(TEXT_FIELD15, TYPE).equals("text"))
                    input_field15.setInputType(InputType.TYPE_CLASS_TEXT);
                else if(FieldData(TEXT_FIELD15, TYPE).equals("numeric"))
                    input_field15.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else
                findViewById(R.id.field15).setVisibility(View.GONE);

            // The OTP panel starts hidden on every build of the form, including the rebuild from
            // onStatus.
            otp = findViewById(R.id.otp);
            otp.setVisibility(View.GONE);
            inputOtp = findViewById(R.id.input_otp);
            errorinputOtp = findViewById(R.id.errorinputotp);

            // Initial stage: only the send-OTP button is visible, and onStatus later swaps in the
            // add or biometric button; all three are routed to this activity's onClick.
            findViewById(R.id.btn_sendotp).setOnClickListener(this);
            findViewById(R.id.btn_sendotp).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_add).setOnClickListener(this);
            findViewById(R.id.btn_add).setVisibility(View.GONE);
            findViewById(R.id.btn_biometric).setOnClickListener(this);
            findViewById(R.id.btn_biometric).setVisibility(View.GONE);

            // The watchers are attached after the defaults above are written, so prefilled text
            // does not trigger validation and show errors when the screen opens.
            inputUserName.addTextChangedListener(new MyTextWatcher(inputUserName));
            input_field1.addTextChangedListener(new MyTextWatcher(input_field1));
            input_field2.addTextChangedListener(new MyTextWatcher(input_field2));
            input_field3.addTextChangedListener(new MyTextWatcher(input_field3));
            input_field4.addTextChangedListener(new MyTextWatcher(input_field4));
            input_field5.addTextChangedListener(new MyTextWatcher(input_field5));
            input_field6.addTextChangedListener(new MyTextWatcher(input_field6));
            input_field7.addTextChangedListener(new MyTextWatcher(input_field7));
            input_field8.addTextChangedListener(new MyTextWatcher(input_field8));
            input_field9.addTextChangedListener(new MyTextWatcher(input_field9));
            input_field10.addTextChangedListener(new MyTextWatcher(input_field10));
            input_field11.addTextChangedListener(new MyTextWatcher(input_field11));
            input_field12.addTextChangedListener(new MyTextWatcher(input_field12));
            input_field13.addTextChangedListener(new MyTextWatcher(input_field13));
            input_field14.addTextChangedListener(new MyTextWatcher(input_field14));
            input_field15.addTextChangedListener(new MyTextWatcher(input_field15));

            // Without fine location permission the user first sees an explanation dialog and only
            // then the system prompt; with permission already granted, location services that are
            // reported off lead to the settings check.
            if (!checkPermissions()) {
                new FancyAlertDialogs.Builder(CONTEXT)
                        .setBackgroundColor(Color.parseColor(AppConfig.WHITE))
                        .setTitle(getString(R.string.location_permission))
                        .setMessage(getString(R.string.location_des))
                        .setNegativeBtnText(getResources().getString(R.string.cancel))
                        .setNegativeBtnBackground(Color.parseColor(AppConfig.CANCEL))
                        .setPositiveBtnText(getResources().getString(R.string.grant_permission))
                        .setPositiveBtnBackground(Color.parseColor(AppConfig.SUCCESS))
                        .setAnimation(Animation.POP)
                        .isCancellable(false)
                        .setIcon(ContextCompat.getDrawable(CONTEXT, R.drawable.location), Icon.Visible)
                        .OnPositiveClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {
                                // Checks again on tap, so no system prompt is raised if the
                                // permission was granted in the meantime.
                                if (!checkPermissions()) {
                                    requestPermissions();
                                }
                            }
                        })
                        .OnNegativeClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {

                            }
                        })
                        .build();


            } else {
                if (!Common.isLocationEnabled(CONTEXT)) {
                    // Asks Play services whether the location settings fit a high-accuracy request
                    // and, if a fix is possible, offers the system dialog.
                    showSettingDialog();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Rejects an empty trimmed value with err_msg_usernamep and a trimmed value of nine characters
     * or fewer with err_v_msg_usernamep, so at least ten are needed; "  987654321 " trims to 9
     * characters and fails.
     */
    private boolean validateUserName() {
        try {
            if (inputUserName.getText().toString().trim().isEmpty()) {
                errorinputUserName.setText(getString(R.string.err_msg_usernamep));
                errorinputUserName.setVisibility(View.VISIBLE);
                requestFocus(inputUserName);
                return false;
            } else if (inputUserName.getText().toString().trim().length()<=9) {
                errorinputUserName.setText(getString(R.string.err_v_msg_usernamep));
                errorinputUserName.setVisibility(View.VISIBLE);
                requestFocus(inputUserName);
                return false;
            } else {
                // A passing value hides any error left from an earlier check.
                errorinputUserName.setVisibility(View.GONE);
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Reached only after an exception, which is treated as invalid, so the submit chain stops.
        return false;
    }
    @SuppressLint("SetTextI18n")
    private boolean validateField1() {
        try {
            if(FieldCheck_IsMandatory(TEXT_FIELD1) && (FieldCheck_Length(TEXT_FIELD1,"min")!=0 || FieldCheck_Length(TEXT_FIELD1,"max")!=0)){
                // Lengths are taken after trim, so "  12 " counts as 2 characters.
                if (input_field1.getText().toString().trim().length() <FieldCheck_Length(TEXT_FIELD1,"min")) {
                    errorinputfield1.setText(ERROR_MSG+FieldData(TEXT_FIELD1,TITLE));
                    errorinputfield1.setVisibility(View.VISIBLE);
                    requestFocus(input_field1);
                    return false;
                } else if (input_field1.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD1,"max")) {
                    errorinputfield1.setText(ERROR_MSG+FieldData(TEXT_FIELD1,TITLE));
                    errorinputfield1.setVisibility(View.VISIBLE);
                    requestFocus(input_field1);
                    return false;
                } else {
                    // A value within the bounds hides the error shown by an earlier failed check.
                    errorinputfield1.setVisibility(View.GONE);
                }
            }

            return true;
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // An exception while checking counts as a failure and blocks submission.
        return false;
    }
    @SuppressLint("SetTextI18n")
    private boolean validateField2() {
        try {
            if(FieldCheck_IsMandatory(TEXT_FIELD2) && (FieldCheck_Length(TEXT_FIELD2,"min")!=0 || FieldCheck_Length(TEXT_FIELD2,"max")!=0)){
                if (input_field2.getText().toString().trim().length() <FieldCheck_Length(TEXT_FIELD2,"min")) {
                    errorinputfield2.setText(ERROR_MSG+FieldData(TEXT_FIELD2,TITLE));
                    errorinputfield2.setVisibility(View.VISIBLE);
                    requestFocus(input_field2);
                    return false;
                } else if (input_field2.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD2,"max")) {
                    errorinputfield2.setText(ERROR_MSG+FieldData(TEXT_FIELD2,TITLE));
                    errorinputfield2.setVisibility(View.VISIBLE);
                    requestFocus(input_field2);
                    return false;
                } else {
                    errorinputfield2.setVisibility(View.GONE);
                }
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }
    @SuppressLint("SetTextI18n")
    private boolean validateField3() {
        try {
            if(FieldCheck_IsMandatory(TEXT_FIELD3) && (FieldCheck_Length(TEXT_FIELD3,"min")!=0 || FieldCheck_Length(TEXT_FIELD3,"max")!=0)){
                if (input_field3.getText().toString().trim().length() <FieldCheck_Length(TEXT_FIELD3,"min")) {
                    errorinputfield3.setText(ERROR_MSG+FieldData(TEXT_FIELD3,TITLE));
                    errorinputfield3.setVisibility(View.VISIBLE);
                    requestFocus(input_field3);
                    return false;
                } else if (input_field3.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD3,"max")) {
                    errorinputfield3.setText(ERROR_MSG+FieldData(TEXT_FIELD3,TITLE));
                    errorinputfield3.setVisibility(View.VISIBLE);
                    requestFocus(input_field3);
                    return false;
                } else {
                    errorinputfield3.setVisibility(View.GONE);
                }
            }

            return true;
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }
    @SuppressLint("SetTextI18n")
    private boolean validateField4() {
        try {
            if(FieldCheck_IsMandatory(TEXT_FIELD4) && (FieldCheck_Length(TEXT_FIELD4,"min")!=0 || FieldCheck_Length(TEXT_FIELD4,"max")!=0)){
                if (input_field4.getText().toString().trim().length() <FieldCheck_Length(TEXT_FIELD4,"min")) {
                    errorinputfield4.setText(ERROR_MSG+FieldData(TEXT_FIELD4,TITLE));
                    errorinputfield4.setVisibility(View.VISIBLE);
                    requestFocus(input_field4);
                    return false;
                } else if (input_field4.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD4,"max")) {
                    errorinputfield4.setText(ERROR_MSG+FieldData(TEXT_FIELD4,TITLE));
                    errorinputfield4.setVisibility(View.VISIBLE);
                    requestFocus(input_field4);
                    return false;
                } else {
                    errorinputfield4.setVisibility(View.GONE);
                }
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }
    /**
     * Field5 check, identical to validateField1 apart from the field index.
     */
    private boolean validateField5() {
        try {
            if(FieldCheck_IsMandatory(TEXT_FIELD5) && (FieldCheck_Length(TEXT_FIELD5,"min")!=0 || FieldCheck_Length(TEXT_FIELD5,"max")!=0)){
                if (input_field5.getText().toString().trim().length() <FieldCheck_Length(TEXT_FIELD5,"min")) {
                    errorinputfield5.setText(ERROR_MSG+FieldData(TEXT_FIELD5,TITLE));
                    errorinputfield5.setVisibility(View.VISIBLE);
                    requestFocus(input_field5);
                    return false;
                } else if (input_field5.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD5,"max")) {
                    errorinputfield5.setText(ERROR_MSG+FieldData(TEXT_FIELD5,TITLE));
                    errorinputfield5.setVisibility(View.VISIBLE);
                    requestFocus(input_field5);
                    return false;
                } else {
                    errorinputfield5.setVisibility(View.GONE);
                }
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }
    /**
     * Field6 check; a mandatory field with both bounds 0 is not checked at all.
     */
    private boolean validateField6() {
        try {
            if(FieldCheck_IsMandatory(TEXT_FIELD6) && (FieldCheck_Length(TEXT_FIELD6,"min")!=0 || FieldCheck_Length(TEXT_FIELD6,"max")!=0)){
                if (input_field6.getText().toString().trim().length() <FieldCheck_Length(TEXT_FIELD6,"min")) {
                    errorinputfield6.setText(ERROR_MSG+FieldData(TEXT_FIELD6,TITLE));
                    errorinputfield6.setVisibility(View.VISIBLE);
                    requestFocus(input_field6);
                    return false;
                } else if (input_field6.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD6,"max")) {
                    errorinputfield6.setText(ERROR_MSG+FieldData(TEXT_FIELD6,TITLE));
                    errorinputfield6.setVisibility(View.VISIBLE);
                    requestFocus(input_field6);
                    return false;
                } else {
                    errorinputfield6.setVisibility(View.GONE);
                }
            }

            return true;
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }
    /**
     * Field7 check, same pattern.
     */
    private boolean validateField7() {
        try {
            if(FieldCheck_IsMandatory(TEXT_FIELD7) && (FieldCheck_Length(TEXT_FIELD7,"min")!=0 || FieldCheck_Length(TEXT_FIELD7,"max")!=0)){
                if (input_field7.getText().toString().trim().length() <FieldCheck_Length(TEXT_FIELD7,"min")) {
                    errorinputfield7.setText(ERROR_MSG+FieldData(TEXT_FIELD7,TITLE));
                    errorinputfield7.setVisibility(View.VISIBLE);
                    requestFocus(input_field7);
                    return false;
                } else if (input_field7.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD7,"max")) {
                    errorinputfield7.setText(ERROR_MSG+FieldData(TEXT_FIELD7,TITLE));
                    errorinputfield7.setVisibility(View.VISIBLE);
                    requestFocus(input_field7);
                    return false;
                } else {
                    errorinputfield7.setVisibility(View.GONE);
                }
            }

            return true;
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }
    /**
     * Field8 check, same pattern.
     */
    private boolean validateField8() {
        try {
            if(FieldCheck_IsMandatory(TEXT_FIELD8) && (FieldCheck_Length(TEXT_FIELD8,"min")!=0 || FieldCheck_Length(TEXT_FIELD8,"max")!=0)){
                if (input_field8.getText().toString().trim().length() <FieldCheck_Length(TEXT_FIELD8,"min")) {
                    errorinputfield8.setText(ERROR_MSG+FieldData(TEXT_FIELD8,TITLE));
                    errorinputfield8.setVisibility(View.VISIBLE);
                    requestFocus(input_field8);
                    return false;
                } else if (input_field8.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD8,"max")) {
                    errorinputfield8.setText(ERROR_MSG+FieldData(TEXT_FIELD8,TITLE));
                    errorinputfield8.setVisibility(View.VISIBLE);
                    requestFocus(input_field8);
                    return false;
                } else {
                    errorinputfield8.setVisibility(View.GONE);
                }
            }

            return true;
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }
    /**
     * Field9 check, same pattern.
     */
    private boolean validateField9() {
        try {
            if(FieldCheck_IsMandatory(TEXT_FIELD9) && (FieldCheck_Length(TEXT_FIELD9,"min")!=0 || FieldCheck_Length(TEXT_FIELD9,"max")!=0)){
                if (input_field9.getText().toString().trim().length() <FieldCheck_Length(TEXT_FIELD9,"min")) {
                    errorinputfield9.setText(ERROR_MSG+FieldData(TEXT_FIELD9,TITLE));
                    errorinputfield9.setVisibility(View.VISIBLE);
                    requestFocus(input_field9);
                    return false;
                } else if (input_field9.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD9,"max")) {
                    errorinputfield9.setText(ERROR_MSG+FieldData(TEXT_FIELD9,TITLE));
                    errorinputfield9.setVisibility(View.VISIBLE);
                    requestFocus(input_field9);
                    return false;
                } else {
                    errorinputfield9.setVisibility(View.GONE);
                }
            }

            return true;
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }
    /**
     * Field10 check, same pattern.
     */
    private boolean validateField10() {
        try {
            if(FieldCheck_IsMandatory(TEXT_FIELD10) && (FieldCheck_Length(TEXT_FIELD10,"min")!=0 || FieldCheck_Length(TEXT_FIELD10,"max")!=0)){
                if (input_field10.getText().toString().trim().length() <FieldCheck_Length(TEXT_FIELD10,"min")) {
                    errorinputfield10.setText(ERROR_MSG+FieldData(TEXT_FIELD10,TITLE));
                    errorinputfield10.setVisibility(View.VISIBLE);
                    requestFocus(input_field10);
                    return false;
                } else if (input_field10.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD10,"max")) {
                    errorinputfield10.setText(ERROR_MSG+FieldData(TEXT_FIELD10,TITLE));
                    errorinputfield10.setVisibility(View.VISIBLE);
                    requestFocus(input_field10);
                    return false;
                } else {
                    errorinputfield10.setVisibility(View.GONE);
                }
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }
    /**
     * Field11 check, same pattern.
     */
    private boolean validateField11() {
        try {
            if(FieldCheck_IsMandatory(TEXT_FIELD11) && (FieldCheck_Length(TEXT_FIELD11,"min")!=0 || FieldCheck_Length(TEXT_FIELD11,"max")!=0)){
                if (input_field11.getText().toString().trim().length() <FieldCheck_Length(TEXT_FIELD11,"min")) {
                    errorinputfield11.setText(ERROR_MSG+FieldData(TEXT_FIELD11,TITLE));
                    errorinputfield11.setVisibility(View.VISIBLE);
                    requestFocus(input_field11);
                    return false;
                } else if (input_field11.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD11,"max")) {
                    errorinputfield11.setText(ERROR_MSG+FieldData(TEXT_FIELD11,TITLE));
                    errorinputfield11.setVisibility(View.VISIBLE);
                    requestFocus(input_field11);
                    return false;
                } else {
                    errorinputfield11.setVisibility(View.GONE);
                }
            }

            return true;
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }
    /**
     * Field12 check, same pattern.
     */
    private boolean validateField12() {
        try {
            if(FieldCheck_IsMandatory(TEXT_FIELD12) && (FieldCheck_Length(TEXT_FIELD12,"min")!=0 || FieldCheck_Length(TEXT_FIELD12,"max")!=0)){
                if (input_field12.getText().toString().trim().length() <FieldCheck_Length(TEXT_FIELD12,"min")) {
                    errorinputfield12.setText(ERROR_MSG+FieldData(TEXT_FIELD12,TITLE));
                    errorinputfield12.setVisibility(View.VISIBLE);
                    requestFocus(input_field12);
                    return false;
                } else if (input_field12.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD12,"max")) {
                    errorinputfield12.setText(ERROR_MSG+FieldData(TEXT_FIELD12,TITLE));
                    errorinputfield12.setVisibility(View.VISIBLE);
                    requestFocus(input_field12);
                    return false;
                } else {
                    errorinputfield12.setVisibility(View.GONE);
                }
            }

            return true;
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }
    /**
     * Field13 check, same pattern.
     */
    private boolean validateField13() {
        try {
            if(FieldCheck_IsMandatory(TEXT_FIELD13) && (FieldCheck_Length(TEXT_FIELD13,"min")!=0 || FieldCheck_Length(TEXT_FIELD13,"max")!=0)){
                if (input_field13.getText().toString().trim().length() <FieldCheck_Length(TEXT_FIELD13,"min")) {
                    errorinputfield13.setText(ERROR_MSG+FieldData(TEXT_FIELD13,TITLE));
                    errorinputfield13.setVisibility(View.VISIBLE);
                    requestFocus(input_field13);
                    return false;
                } else if (input_field13.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD13,"max")) {
                    errorinputfield13.setText(ERROR_MSG+FieldData(TEXT_FIELD13,TITLE));
                    errorinputfield13.setVisibility(View.VISIBLE);
                    requestFocus(input_field13);
                    return false;
                } else {
                    errorinputfield13.setVisibility(View.GONE);
                }
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }
    /**
     * Field14 check, same pattern.
     */
    private boolean validateField14() {
        try {
            if(FieldCheck_IsMandatory(TEXT_FIELD14) && (FieldCheck_Length(TEXT_FIELD14,"min")!=0 || FieldCheck_Length(TEXT_FIELD14,"max")!=0)){
                if (input_field14.getText().toString().trim().length() <FieldCheck_Length(TEXT_FIELD14,"min")) {
                    errorinputfield14.setText(ERROR_MSG+FieldData(TEXT_FIELD14,TITLE));
                    errorinputfield14.setVisibility(View.VISIBLE);
                    requestFocus(input_field14);
                    return false;
                } else if (input_field14.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD14,"max")) {
                    errorinputfield14.setText(ERROR_MSG+FieldData(TEXT_FIELD14,TITLE));
                    errorinputfield14.setVisibility(View.VISIBLE);
                    requestFocus(input_field14);
                    return false;
                } else {
                    errorinputfield14.setVisibility(View.GONE);
                }
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }
    /**
     * Field15 check, the last in the submit chain before the request or the OTP check.
     */
    private boolean validateField15() {
        try {
            if(FieldCheck_IsMandatory(TEXT_FIELD15) && (FieldCheck_Length(TEXT_FIELD15,"min")!=0 || FieldCheck_Length(TEXT_FIELD15,"max")!=0)){
                if (input_field15.getText().toString().trim().length() <FieldCheck_Length(TEXT_FIELD15,"min")) {
                    errorinputfield15.setText(ERROR_MSG+FieldData(TEXT_FIELD15,TITLE));
                    errorinputfield15.setVisibility(View.VISIBLE);
                    requestFocus(input_field15);
                    return false;
                } else if (input_field15.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD15,"max")) {
                    errorinputfield15.setText(ERROR_MSG+FieldData(TEXT_FIELD15,TITLE));
                    errorinputfield15.setVisibility(View.VISIBLE);
                    requestFocus(input_field15);
                    return false;
                } else {
                    errorinputfield15.setVisibility(View.GONE);
                }
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }
    /**
     * Only checks that the trimmed OTP is non-empty; no length or digit rule is applied here.
     */
    private boolean validateOtp() {
        try {
            if (inputOtp.getText().toString().trim().isEmpty()) {
                errorinputOtp.setText(getString(R.string.err_msg_otp));
                errorinputOtp.setVisibility(View.VISIBLE);
                requestFocus(inputOtp);
                return false;
            } else {
                errorinputOtp.setVisibility(View.GONE);
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }
    /**
     * The keyboard mode becomes always visible only if the view actually took focus; a view that
     * cannot take focus does not change it.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each branch has its own catch that only prints,
        // while the outer catch records what escapes to Crashlytics.
        try{
            if (v.getId() == R.id.btn_sendotp) {
                try {
                    // The chain stops at the first failure, so only the first invalid field shows
                    // its error and takes focus, and later fields keep whatever error state they
                    // had.
                    if (!validateUserName()) {
                        return;
                    }
                    if (!validateField1()) {
                        return;
                    }
                    if (!validateField2()) {
                        return;
                    }
                    if (!validateField3()) {
                        return;
                    }
                    if (!validateField4()) {
                        return;
                    }
                    if (!validateField5()) {
                        return;
                    }
                    if (!validateField6()) {
                        return;
                    }
                    if (!validateField7()) {
                        return;
                    }
                    if (!validateField8()) {
                        return;
                    }
                    if (!validateField9()) {
                        return;
                    }
                    if (!validateField10()) {
                        return;
                    }
                    if (!validateField11()) {
                        return;
                    }
                    if (!validateField12()) {
                        return;
                    }
                    if (!validateField13()) {
                        return;
                    }
                    if (!validateField14()) {
                        return;
                    }
                    if (!validateField15()) {
                        return;
                    } else {
                        // Reached only when the user name and all fifteen fields pass.
                        RemitterRegistration();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (v.getId() == R.id.btn_add) {
                try {
                    // The add path repeats the full form check, since fields can still be edited
                    // after the OTP was sent, and then checks the OTP.
                    if (!validateUserName()) {
                        return;
                    }
                    if (!validateField1()) {
                        return;
                    }
                    if (!validateField2()) {
                        return;
                    }
                    if (!validateField3()) {
                        return;
                    }
                    if (!validateField4()) {
                        return;
                    }
                    if (!validateField5()) {
                        return;
                    }
                    if (!validateField6()) {
                        return;
                    }
                    if (!validateField7()) {
                        return;
                    }
                    if (!validateField8()) {
                        return;
                    }
                    if (!validateField9()) {
                        return;
                    }
                    if (!validateField10()) {
                        return;
                    }
                    if (!validateField11()) {
                        return;
                    }
                    if (!validateField12()) {
                        return;
                    }
                    if (!validateField13()) {
                        return;
                    }
                    if (!validateField14()) {
                        return;
                    }
                    if (!validateField15()) {
                        return;
                    }
                    if (!validateOtp()) {
                        return;
                    } else {
                        // Only the trimmed OTP is passed on; RemitterValidate sends session values
                        // with it and no form fields.
                        RemitterValidate(inputOtp.getText().toString().trim());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (v.getId() == R.id.btn_biometric) {
                try {
                    // Lets the user start the biometric capture again after onStatus has shown
                    // this button for a KYC status.
                    Biometric();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * One watcher is created per input and keeps the view it watches, so afterTextChanged can pick
     * the matching validator by id.
     */
    public class MyTextWatcher implements TextWatcher {

        public View view;

        public MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                switch (view.getId()) {
                    case R.id.input_username:
                        // Clearing a field hides its error rather than validating it, so an
                        // emptied field only reports a problem when a button is pressed.
                        if (!inputUserName.getText().toString().trim().isEmpty()) {
                            validateUserName();
                        } else
                            errorinputUserName.setVisibility(View.GONE);
                        break;
                    // Each field case calls its own validator, which may also move focus to that
                    // field; since it is the field being typed in, focus stays put.
                    case R.id.input_field1:
                        if (!input_field1.getText().toString().trim().isEmpty()) {
                            validateField1();
                        } else
                            errorinputfield1.setVisibility(View.GONE);
                        break;
                    case R.id.input_field2:
                        if (!input_field2.getText().toString().trim().isEmpty()) {
                            validateField2();
                        } else
                            errorinputfield2.setVisibility(View.GONE);
                        break;
                    case R.id.input_field3:
                        if (!input_field3.getText().toString().trim().isEmpty()) {
                            validateField3();
                        } else
                            errorinputfield3.setVisibility(View.GONE);
                        break;
                    case R.id.input_field4:
                        if (!input_field4.getText().toString().trim().isEmpty()) {
                            validateField4();
                        } else
                            errorinputfield4.setVisibility(View.GONE);
                        break;
                    case R.id.input_field5:
                        if (!input_field5.getText().toString().trim().isEmpty()) {
                            validateField5();
                        } else
                            errorinputfield5.setVisibility(View.GONE);
                        break;
                    case R.id.input_field6:
                        if (!input_field6.getText().toString().trim().isEmpty()) {
                            validateField6();
                        } else
                            errorinputfield6.setVisibility(View.GONE);
                        break;
                    case R.id.input_field7:
                        if (!input_field7.getText().toString().trim().isEmpty()) {
                            validateField7();
                        } else
                            errorinputfield7.setVisibility(View.GONE);
                        break;
                    case R.id.input_field8:
                        if (!input_field8.getText().toString().trim().isEmpty()) {
                            validateField8();
                        } else
                            errorinputfield8.setVisibility(View.GONE);
                        break;
                    case R.id.input_field9:
                        if (!input_field9.getText().toString().trim().isEmpty()) {
                            validateField9();
                        } else
                            errorinputfield9.setVisibility(View.GONE);
                        break;
                    case R.id.input_field10:
                        if (!input_field10.getText().toString().trim().isEmpty()) {
                            validateField10();
                        } else
                            errorinputfield10.setVisibility(View.GONE);
                        break;
                    case R.id.input_field11:
                        if (!input_field11.getText().toString().trim().isEmpty()) {
                            validateField11();
                        } else
                            errorinputfield11.setVisibility(View.GONE);
                        break;
                    case R.id.input_field12:
                        if (!input_field12.getText().toString().trim().isEmpty()) {
                            validateField12();
                        } else
                            errorinputfield12.setVisibility(View.GONE);
                        break;
                    case R.id.input_field13:
                        if (!input_field13.getText().toString().trim().isEmpty()) {
                            validateField13();
                        } else
                            errorinputfield13.setVisibility(View.GONE);
                        break;
                    case R.id.input_field14:
                        if (!input_field14.getText().toString().trim().isEmpty()) {
                            validateField14();
                        } else
                            errorinputfield14.setVisibility(View.GONE);
                        break;
                    case R.id.input_field15:
                        if (!input_field15.getText().toString().trim().isEmpty()) {
                            validateField15();
                        } else
                            errorinputfield15.setVisibility(View.GONE);
                        // The OTP input has no watcher, so it is checked only when the add button
                        // is pressed.
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
    /**
     * API
     */

    public final void RemitterRegistration() {
        // Sends the registration form to the resend-OTP endpoint for the current DMR type; the
        // reply comes back through onStatus, where TXN11 opens the OTP stage.
        try {
            // When the network check fails a warning is shown and no progress dialog is raised.
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                pDialog.setMessage(AppConfig.PLEASEWAIT);
                // The dialog stays up until onStatus hides it.
                showDialog();
                Map<String, String> params = new HashMap<>();
                // The base parameters come from the session, including "mobile", and not from the
                // user name field that was just validated.
                params.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                params.put("mobile", session.getPrefIPayCustomer());
                params.put(AppConfig.REFERENCEKEY, session.getReferenceKey());
                params.put(AppConfig.FORMAT, AppConfig.JSON);
                // Each enabled field is sent under the server parameter name from its config
                // entry; since this is a HashMap, a parameter name equal to an earlier key such as
                // "mobile" replaces that value with the field's text.
                if(FieldCheck(TEXT_FIELD1))
                    params.put(FieldData(TEXT_FIELD1, PARAMETERNAME),input_field1.getText().toString().trim());
                if(FieldCheck(TEXT_FIELD2))
                    params.put(FieldData(TEXT_FIELD2, PARAMETERNAME),input_field2.getText().toString().trim());
                if(FieldCheck(TEXT_FIELD3))
                    params.put(FieldData(TEXT_FIELD3, PARAMETERNAME),input_field3.getText().toString().trim());
                if(FieldCheck(TEXT_FIELD4))
                    params.put(FieldData(TEXT_FIELD4, PARAMETERNAME),input_field4.getText().toString().trim());
                if(FieldCheck(TEXT_FIELD5))
                    params.put(FieldData(TEXT_FIELD5, PARAMETERNAME),input_field5.getText().toString().trim());
                if(FieldCheck(TEXT_FIELD6))
                    params.put(FieldData(TEXT_FIELD6, PARAMETERNAME),input_field6.getText().toString().trim());
                if(FieldCheck(TEXT_FIELD7))
                    params.put(FieldData(TEXT_FIELD7, PARAMETERNAME),input_field7.getText().toString().trim());
                if(FieldCheck(TEXT_FIELD8))
                    params.put(FieldData(TEXT_FIELD8, PARAMETERNAME),input_field8.getText().toString().trim());
                if(FieldCheck(TEXT_FIELD9))
                    params.put(FieldData(TEXT_FIELD9, PARAMETERNAME),input_field9.getText().toString().trim());
                if(FieldCheck(TEXT_FIELD10))
                    params.put(FieldData(TEXT_FIELD10, PARAMETERNAME),input_field10.getText().toString().trim());
                if(FieldCheck(TEXT_FIELD11))
                    params.put(FieldData(TEXT_FIELD11, PARAMETERNAME),input_field11.getText().toString().trim());
                if(FieldCheck(TEXT_FIELD12))
                    params.put(FieldData(TEXT_FIELD12, PARAMETERNAME),input_field12.getText().toString().trim());
                if(FieldCheck(TEXT_FIELD13))
                    params.put(FieldData(TEXT_FIELD13, PARAMETERNAME),input_field13.getText().toString().trim());
                if(FieldCheck(TEXT_FIELD14))
                    params.put(FieldData(TEXT_FIELD14, PARAMETERNAME),input_field14.getText().toString().trim());
                if(FieldCheck(TEXT_FIELD15))
                    params.put(FieldData(TEXT_FIELD15, PARAMETERNAME),input_field15.getText().toString().trim());
                // The endpoint depends on the DMR type in the session: one URL for IPAY_TYPE and
                // another for DMR6_TYPE, with no branch for other types.
                if(session.getDMRType().equals(AppConfig.IPAY_TYPE))
                    IPayRemitterRegistrationRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.IPAY_REMITTER_RESENDOTP_URL, params);
                else if(session.getDMRType().equals(AppConfig.DMR6_TYPE))
                    IPayRemitterRegistrationRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.DMR6_REMITTER_RESENDOTP_URL, params);
            } else {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
    /**
     * Posts the OTP with the session's remitter id, customer number and the outlet id from the
     * stored login response; the reply is handled in onStatus like the registration reply.
     */
    public final void RemitterValidate(String otp){
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                // Uses the please_wait string resource, while the other requests use
                // AppConfig.PLEASEWAIT.
                pDialog.setMessage(getResources().getString(R.string.please_wait));
                showDialog();
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                params.put("mobile", session.getPrefIPayCustomer());
                params.put("remitter_id", session.getPref_IPAY_ID());
                params.put("otp", otp);
                params.put(AppConfig.OUTLETID, session.LOGIN_RESPONSE().getIpayoutletid());
                params.put(AppConfig.REFERENCEKEY, session.getReferenceKey());
                params.put(AppConfig.FORMAT, AppConfig.JSON);
                // Picks the URL by DMR type in the same way as RemitterRegistration, but sends
                // through IPayBeneficiaryValidationRequest.
                if(session.getDMRType().equals(AppConfig.IPAY_TYPE))
                    IPayBeneficiaryValidationRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.IPAY_REMITTER_VALIDATE_URL, params);
                else if(session.getDMRType().equals(AppConfig.DMR6_TYPE))
                    IPayBeneficiaryValidationRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.DMR6_REMITTER_VALIDATE_URL, params);
            } else {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
    /**
     * Called by both request classes through requestListener; the progress dialog is hidden first,
     * whatever the status.
     */
    @Override
    public void onStatus(String status, String message) {
        try{
            hideDialog();
            // TXN11 moves to the OTP stage: the OTP panel and the add button are shown and
            // send-OTP is hidden.
            if(status.equals("TXN11")) {
                otp.setVisibility(View.VISIBLE);
                findViewById(R.id.btn_sendotp).setVisibility(View.GONE);
                findViewById(R.id.btn_add).setVisibility(View.VISIBLE);
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(CONTEXT.getResources().getString(R.string.success))
                        .setContentText(message)
                        .setConfirmText(CONTEXT.getResources().getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            } else if(status.equals("TXN0") && session.getPref_IPAY_IS_VERIFIED().equals("0")) {
                otp.setVisibility(View.GONE);
                findViewById(R.id.btn_sendotp).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_add).setVisibility(View.GONE);
                // loadUI inflates a new layout, so the visibility changes just above land on the
                // replaced views; the new ones get the same state from loadUI itself.
                loadUI();
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(CONTEXT.getResources().getString(R.string.oops))
                        .setContentText(message)
                        .setConfirmText(CONTEXT.getResources().getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                finish();
                            }
                        })
                        .show();
            } else if(status.equals("TXN0") && session.getPref_IPAY_IS_VERIFIED().equals("1")) {
                loadUI();
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(CONTEXT.getResources().getString(R.string.success))
                        .setContentText(message)
                        .setConfirmText(CONTEXT.getResources().getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                startActivity(new Intent(CONTEXT, IPayTabsActivity.class));
                                overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                                finish();
                            }
                        })
                        .show();
            } else if(status.equals("KYC")) {
                findViewById(R.id.btn_sendotp).setVisibility(View.GONE);
                findViewById(R.id.btn_add).setVisibility(View.GONE);
                findViewById(R.id.btn_biometric).setVisibility(View.VISIBLE);
                Biometric();
            } else {
                // Any other status, including TXN0 with a verified flag that is neither "0" nor
                // "1", shows the server message as a warning.
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(CONTEXT.getResources().getString(R.string.oops))
                        .setContentText(message).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * The isShowing checks make repeated show or hide calls harmless.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
    /**
     * Builds the field list for this screen from the static config list, keeping only enabled
     * entries.
     */
    private List<IPayRegistrationFields> getRegistrationField() {
        List<IPayRegistrationFields> enabledFields=new ArrayList<>();
        try{

            // A null or empty config list gives an empty result, which hides all fifteen rows and
            // lets every field check pass.
            if(IPayConstant.IPAY_REGISTRATIONFIELDS!=null && !IPayConstant.IPAY_REGISTRATIONFIELDS.isEmpty()){
                for (int i = 0; i <IPayConstant.IPAY_REGISTRATIONFIELDS.size(); i++) {
                    if(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).isEnabled()) {
                        // Each enabled entry is copied property by property into a new object, so
                        // REGISTRATION holds its own entries and not the static list's.
                        IPayRegistrationFields registration = new IPayRegistrationFields();
                        registration.setName(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getName());
                        registration.setTitle(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getTitle());
                        registration.setType(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getType());
                        registration.setIsmandatory(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).isIsmandatory());
                        registration.setMinlength(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getMinlength());
                        registration.setMaxlength(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getMaxlength());
                        registration.setValueformat(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getValueformat());
                        registration.setDefaultvalue(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getDefaultvalue());
                        registration.setEnabled(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).isEnabled());
                        registration.setParametername(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getParametername());
                        registration.setValidationregex(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getValidationregex());
                        enabledFields.add(registration);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // After an exception the entries added before it are still returned.
        return enabledFields;
    }
    /**
     * Scans the whole list without stopping at a match, so with duplicate names the last entry
     * wins; because only enabled entries are kept, a name found here is almost always true.
     */
    private boolean FieldCheck(String FieldName){
        boolean enabled=false;
        try{
            if(REGISTRATION!=null){
                if(REGISTRATION.size()>0){
                    for (int i = 0; i <REGISTRATION.size(); i++) {
                        // An entry with a null name throws here; the catch then returns whatever
                        // was found before it.
                        if(REGISTRATION.get(i).getName().equals(FieldName)){
                            enabled = REGISTRATION.get(i).isEnabled();
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return enabled;
    }
    /**
     * Returns false for a name not in REGISTRATION, which makes the matching validateField* skip
     * all checks.
     */
    private boolean FieldCheck_IsMandatory(String FieldName){
        boolean mandatory=false;
        try{
            if(REGISTRATION!=null){
                if(!REGISTRATION.isEmpty()){
                    for (int i = 0; i <REGISTRATION.size(); i++) {
                        if(REGISTRATION.get(i).getName().equals(FieldName)){
                            mandatory = REGISTRATION.get(i).isIsmandatory();
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return mandatory;
    }
    /**
     * "min" and "max" pick the bound, any other type string returns 0, and an unknown field also
     * returns 0; with both bounds 0 the validators check nothing.
     */
    private int FieldCheck_Length(String FieldName,String type){
        int length=0;
        try{
            if(REGISTRATION!=null){
                if(!REGISTRATION.isEmpty()){
                    for (int i = 0; i <REGISTRATION.size(); i++) {
                        if(REGISTRATION.get(i).getName().equals(FieldName)){
                            if(type.equals("min"))
                                length = REGISTRATION.get(i).getMinlength();
                            else if(type.equals("max"))
                                length = REGISTRATION.get(i).getMaxlength();
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return length;
    }
    /**
     * Looks up one string property of a named entry by key, with the last match winning as in
     * FieldCheck; an unknown name or key leaves the result "".
     */
    private String FieldData(String FieldName,String type){
        String fieldData="";
        try{
            if(REGISTRATION!=null && REGISTRATION.size()>0){
                for (int i = 0; i <REGISTRATION.size(); i++) {
                    if(REGISTRATION.get(i).getName().equals(FieldName)){
                        if(type.equals("title"))
                            fieldData=REGISTRATION.get(i).getTitle();
                        else if(type.equals("type"))
                            fieldData=REGISTRATION.get(i).getType();
                        else if(type.equals("defaultvalue"))
                            fieldData=REGISTRATION.get(i).getDefaultvalue();
                        else if(type.equals("parametername"))
                            fieldData=REGISTRATION.get(i).getParametername();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // A value the config leaves null is given as "", as for an unknown field.
        return fieldData != null ? fieldData : "";
    }
    /**
     * Handles two results: the biometric capture started in Biometric and the location settings
     * dialog raised in showSettingDialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            // Result of the fingerprint or face capture screen.
            if (requestCode == Constants.CAPTURE_DATA_REQUEST) {
                String captureData = "";
                String captureType = "";
                String captureStatus = "";
                if (data != null) {
                    // A missing status extra, like a null intent, counts as "USER CANCELLED",
                    // while missing capture data or type become "".
                    captureStatus = data.getStringExtra(Constants.INTENTS.CAPTURE_DATA_STATUS) != null ? data.getStringExtra(Constants.INTENTS.CAPTURE_DATA_STATUS) : "USER CANCELLED";
                    captureData = data.getStringExtra(Constants.INTENTS.CAPTURE_DATA) != null ? data.getStringExtra(Constants.INTENTS.CAPTURE_DATA) : "";
                    captureType = data.getStringExtra(Constants.INTENTS.CAPTURE_TYPE) != null ? data.getStringExtra(Constants.INTENTS.CAPTURE_TYPE) : "";
                } else
                    captureStatus = "USER CANCELLED";
                if (captureStatus != null) {
                    // Only "SUCCESS" posts the capture; any other status is shown in a toast.
                    if (captureStatus.equals("SUCCESS")) {
                        if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                            pDialog.setMessage(AppConfig.PLEASEWAIT);
                            showDialog();
                            // The request body is JSON with the customer number, outlet id,
                            // capture data and type, Aadhaar number, reference key and device
                            // location from the session; a failed put is printed and the partial
                            // object is still sent.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("mobile", session.getPrefIPayCustomer());
                                jsonObject.put(AppConfig.OUTLETID, session.LOGIN_RESPONSE().getIpayoutletid());
                                jsonObject.put(AppConfig.CAPTUREDATA, captureData);
                                jsonObject.put(AppConfig.CAPTURETYPE, captureType);
                                jsonObject.put(AppConfig.AADHAARNUMBER, session.getRemitter_Aadhaarnumber());
                                jsonObject.put(AppConfig.REFERENCEKEY, session.getReferenceKey());
                                jsonObject.put(AppConfig.LATLONG, session.getDeviceLOC());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The request is started from a new thread; enqueue runs its callbacks
                            // on an OkHttp worker thread, so every UI change below is posted with
                            // runOnUiThread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (AppConfig.LOG){
                                        Log.e("map : ", jsonObject.toString());

                                    }
                                    // The API token and format go in the query string, while the
                                    // captured data travels in the raw JSON body.
                                    OkhttpUtil.getInstance().RawRequest(AppConfig.IPAY_REMITTER_KYC_URL + "?" + AppConfig.API_TOKEN + "=" + session.getUSER_API_TOKEN() + "&" + AppConfig.FORMAT + "=" + AppConfig.JSON, jsonObject.toString()).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                                            // A transport failure hides the dialog and shows the
                                            // exception text in a toast.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideDialog();
                                                    Toast.makeText(IPayCreateSenderActivity.this, "onFailure." + e.toString(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                            String jsonResponse = "";
                                            String status = "";
                                            String statuscode = "";
                                            // The body is read once into a string; a reply with no
                                            // body is treated as "".
                                            if (response.body() != null)
                                                jsonResponse = response.body().string();

                                            if (AppConfig.LOG)
                                                Log.e("success........", "success" + jsonResponse);

                                            // The progress dialog goes with every reply, also one that is empty or does
                                            // not parse.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideDialog();
                                                }
                                            });
                                            // Replies of "null", empty or "[]" are not parsed, so
                                            // apart from the hidden dialog nothing is shown for
                                            // them.
                                            if (!(jsonResponse.equals("null") || jsonResponse.isEmpty() || jsonResponse.equals("[]"))) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(jsonResponse);
                                                    if (jsonObject.has("statuscode"))
                                                        statuscode = jsonObject.getString("statuscode");
                                                    if (jsonObject.has("status"))
                                                        status = jsonObject.getString("status");
                                                    final String finalStatus = status;
                                                    final String finalStatuscode = statuscode;
                                                    // A statuscode of "TXN" toasts the status; the
                                                    // remitter details update and the closing of this
                                                    // screen happen only when BALUPDATELISTENER_IPAY is
                                                    // set, and otherwise the activity stays open.
                                                    if (statuscode.equals("TXN")) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                hideDialog();
                                                                Toast.makeText(CONTEXT, "KYC_UPDATE = " + finalStatus, Toast.LENGTH_LONG).show();
                                                                if(AppConfig.BALUPDATELISTENER_IPAY!=null) {
                                                                    AppConfig.BALUPDATELISTENER_IPAY.onUpdate(session, null, "REMITTER_DETAILS", "");
                                                                    finish();
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        // Any other code is shown as a warning with the code
                                                        // as title and the status as text; when both keys
                                                        // are missing, both are empty.
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                hideDialog();
                                                                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(finalStatuscode).setContentText(finalStatus).show();
                                                            }
                                                        });
                                                    }
                                                } catch (JSONException e) {
                                                    // A reply that is not valid JSON gives only the
                                                    // generic something_try toast.
                                                    e.printStackTrace();
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(CONTEXT, R.string.something_try, Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
                        }
                    } else {
                        Toast.makeText(this, "CAPTURE_DATA_STATUS == " + captureStatus, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "USER CANCELLED", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == REQUEST_CHECK_SETTINGS) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The user accepted the settings change, so updates are requested from the
                        // bound service.
                        mService.requestLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        // If the user declined and location is still off, the dialog is raised
                        // again, so it keeps coming back until location is on.
                        if (!Common.isLocationEnabled(CONTEXT)) {
                            showSettingDialog();
                        }
                        break;
                }
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the current state of the permissions needed.
     */
    private boolean checkPermissions() {
        // Only fine location is checked and requested; coarse location alone counts as not
        // granted.
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        // Rationale is shown only when the system says so; on a first request it is false and the
        // prompt appears directly.
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        // Explain to the user why the permission is needed before asking again.
        if (shouldProvideRationale) {
            // The Snackbar stays until acted on, and the permission prompt opens only when its OK
            // is tapped.
            Snackbar.make(
                    findViewById(R.id.coordinator2),
                    R.string.permission_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(IPayCreateSenderActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    })
                    .show();
        } else {
            // No rationale is needed, so the system prompt is shown straight away.
            ActivityCompat.requestPermissions(IPayCreateSenderActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results for other request codes are passed to the superclass and otherwise ignored.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (AppConfig.LOG) {
            Log.e(TAG, "onRequestPermissionResult");
        }

        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // An empty result array means the prompt was interrupted before the user chose.
            if (grantResults.length <= 0) {
                if (AppConfig.LOG) {
                    Log.e(TAG, "User interaction was cancelled.");
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Once permission is granted, location services that are still off lead to the
                // settings check.
                if (!Common.isLocationEnabled(CONTEXT)) {
                    showSettingDialog();
                }
            } else {
                // Permission denied: offer a shortcut to the app settings screen.
                Snackbar.make(
                        findViewById(R.id.coordinator2),
                        R.string.permission_denied_explanation,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The settings page opened is the one for the literal package name
                                // given here.
                                Uri uri = Uri.fromParts("package",
                                        "com.obneza", null);
                                intent.setData(uri);
                                // Opened as a new task, so the settings screen is not stacked
                                // inside this activity's task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        }
    }
    /**
     * Builds a high-accuracy request with a 10-second interval (1000 × 10 ms) and a 5-second
     * fastest interval (1000 × 5 ms), and asks Play services whether the device settings can meet
     * it.
     */
    private void showSettingDialog() {
        mSettingsClient = LocationServices.getSettingsClient(CONTEXT);
        LocationRequest mLocationRequestHighAccuracy = new LocationRequest();
        mLocationRequestHighAccuracy.setInterval(1000 * 10);
        mLocationRequestHighAccuracy.setFastestInterval(1000 * 5);
        mLocationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequestHighAccuracy);
        mLocationSettingsRequest = builder.build();
        try {
            // The listeners are scoped to this activity, so Play services drops them when the
            // activity stops.
            mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                    .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onSuccess(LocationSettingsResponse response) {
                            // Needs the service to be bound already; mService is set only in
                            // onServiceConnected. Before that no updates are requested.
                            if (mService != null)
                                mService.requestLocationUpdates();
                        }
                    }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // The failure is taken to be an ApiException so its status code can be read.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        // RESOLUTION_REQUIRED raises the system dialog; the user's answer returns
                        // to onActivityResult under REQUEST_CHECK_SETTINGS, and other codes are
                        // left without action.
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException rae = (ResolvableApiException) e;
                                rae.startResolutionForResult(IPayCreateSenderActivity.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException sie) {
                            }
                            break;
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
            // The cast holds for a local bind, where the binder is the service's LocalBinder and
            // gives direct access to the service object.
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service process goes away unexpectedly, not on a normal unbind;
            // clearing both fields stops later calls through a dead reference.
            mService = null;
            mBound = false;
        }
    };
    @Override
    public void onStart() {
        super.onStart();
        // Bound here, not in onCreate, so the binding comes back after each onStop (e.g. behind the
        // scan screen). Binding is asynchronous, so mService stays null until onServiceConnected
        // runs. Code that calls mService must run after that callback.
        Intent intent = new Intent(this, LocationUpdatesService.class);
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
        // Unbinds only when the connection callback has already run, and clears the flag so a
        // second stop does not unbind again.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
        super.onStop();
    }
    /**
     * Starts the biometric KYC capture, first asking the user to confirm when the session holds a
     * positive e-KYC charge.
     */
    private void Biometric(){
        try {
            // The charge string is parsed as a double: "10" gives 10.0 and shows a confirmation
            // with "₹ 10", while "0" or "0.00" goes straight to the capture.
            if (0.0 < Double.parseDouble(session.getKyccharge())) {
                new FancyAlertDialogs.Builder(CONTEXT)
                        .setBackgroundColor(Color.parseColor(AppConfig.WARNING))
                        .setTitle(CONTEXT.getResources().getString(R.string.title))
                        .setMessage("E-KYC Charge : \u20B9 "+session.getKyccharge())
                        .setNegativeBtnText(CONTEXT.getResources().getString(R.string.cancel))
                        .setNegativeBtnBackground(Color.parseColor(AppConfig.CANCEL))
                        .setPositiveBtnText(CONTEXT.getResources().getString(R.string.Continue))
                        .setPositiveBtnBackground(Color.parseColor(AppConfig.WARNING))
                        .setAnimation(Animation.POP)
                        .isCancellable(false)
                        .setIcon(ContextCompat.getDrawable(CONTEXT, R.drawable.ic_warning_black_24dp), Icon.Visible)
                        .OnPositiveClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {
                                // The device list is read from the session's JSON with Gson into
                                // SettingResponse; the capture result is handled in
                                // onActivityResult under Constants.CAPTURE_DATA_REQUEST.
                                ScanFingerprintDataActivity.Companion.startWithResult(IPayCreateSenderActivity.this,
                                        new Gson().fromJson(session.DMTDevicelist(), SettingResponse.class).getAepsdevicelist(),
                                        false, false, true, session.isFaceAuthAvailable(), session.pidOptionWadh());
                            }
                        })
                        .OnNegativeClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {

                            }
                        })
                        .build();
            }else{
                // Zero or negative charge starts the capture with no confirmation.
                ScanFingerprintDataActivity.Companion.startWithResult(this,
                        new Gson().fromJson(session.DMTDevicelist(), SettingResponse.class).getAepsdevicelist(),
                        false, false, true, session.isFaceAuthAvailable(), session.pidOptionWadh());
            }
        }catch (Exception e){
            // A charge that does not parse as a number, or a device list that does not
            // deserialize, lands here, and no capture is started.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
