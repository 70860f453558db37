/*
 * Collects a sender's registration data, checks it and submits it. It then follows the server's
 * reply, which may call for a biometric KYC capture. getRegistrationField copies the enabled
 * descriptors from IPayConstant.IPAY_REGISTRATIONFIELDS into REGISTRATION. FieldCheck, FieldData
 * and the length and mandatory lookups read that list to show, label, check and name fifteen fixed
 * input slots. A submit runs the validators in order, posts the form to the endpoint for the
 * session's DMR type, and gets its reply in onStatus. A "KYC" reply starts a fingerprint capture,
 * whose result onActivityResult posts as JSON through OkHttp. Location permission, the
 * location-settings check and a bound LocationUpdatesService run alongside the form.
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
import com.obneza.ipaydmr.ipayrequestmanager.IPayRemitterDetailsRequest;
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

public class IPayCreateSenderActCodeActivity extends AppCompatActivity implements View.OnClickListener, RequestListener {
    /**
     * Request code for the location permission prompt. The same constant is compared in
     * onRequestPermissionsResult, so both places must use it or the result is ignored.
     */
    public static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Request code for the system dialog that resolves location settings. onActivityResult
     * branches on it to start updates or to ask again.
     */
    public static final int REQUEST_CHECK_SETTINGS = 100;

    /**
     * Simple class name, used as the Crashlytics breadcrumb and as the log tag in the permission
     * callbacks.
     */
    public static final String TAG = IPayCreateSenderActCodeActivity.class.getSimpleName();

    static {
        // Lets AppCompat inflate vector drawables referenced from resources on older platform
        // versions. A static block sets it once when the class loads, before any onCreate inflates
        // the layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Prefix for every slot error message, with the slot's title from FieldData appended. For
     * example, a title "PIN Code" yields "Please enter the PIN Code".
     */
    public String ERROR_MSG = "Please enter the ";
    /**
     * Fifteen generic input slots plus the username and OTP boxes. A slot holds whatever the
     * descriptor named field1 to field15 describes, so its meaning comes from REGISTRATION, not
     * from its position.
     */
    public EditText inputUserName, input_field1, input_field2, input_field3, input_field4, input_field5, input_field6, input_field7, input_field8, input_field9, input_field10, input_field11, input_field12, input_field13, input_field14, input_field15, inputOtp;
    /**
     * Error labels paired one to one with the inputs above. Each is filled and made VISIBLE on a
     * failed check, and set GONE when its input passes or is emptied.
     */
    public TextView errorinputUserName, errorinputfield1, errorinputfield2, errorinputfield3, errorinputfield4, errorinputfield5, errorinputfield6, errorinputfield7, errorinputfield8, errorinputfield9, errorinputfield10, errorinputfield11, errorinputfield12, errorinputfield13, errorinputfield14, errorinputfield15, errorinputOtp;
    /**
     * The only keys FieldData answers; any other key leaves its result as "".
     */
    public String TITLE = "title", DEFAULTVALUE = "defaultvalue", TYPE = "type", PARAMETERNAME = "parametername";
    /**
     * Compared with equals against each descriptor's getName(). A descriptor whose name is not one
     * of these fifteen is never shown, checked or sent.
     */
    public String TEXT_FIELD1 = "field1", TEXT_FIELD2 = "field2", TEXT_FIELD3 = "field3", TEXT_FIELD4 = "field4", TEXT_FIELD5 = "field5", TEXT_FIELD6 = "field6", TEXT_FIELD7 = "field7", TEXT_FIELD8 = "field8", TEXT_FIELD9 = "field9", TEXT_FIELD10 = "field10", TEXT_FIELD11 = "field11", TEXT_FIELD12 = "field12", TEXT_FIELD13 = "field13", TEXT_FIELD14 = "field14", TEXT_FIELD15 = "field15";
    /**
     * Assigned this activity in loadUI and passed to the request classes as the callback target;
     * onStatus is this class's implementation of RequestListener.
     */
    public RequestListener requestListener;
    /**
     * Filtered copy of the shared descriptor list. It holds only enabled entries and is rebuilt by
     * getRegistrationField. Every slot lookup reads it, so it must be filled before any slot is
     * configured.
     */
    public List<IPayRegistrationFields> REGISTRATION;
    public Toolbar toolbar;
    /**
     * The activity itself, used as Context for dialogs, toasts and intents. It is set only in
     * loadUI, so code that runs earlier sees null.
     */
    public Context CONTEXT;
    public SessionManager session;
    /**
     * One progress dialog shared by all requests. showDialog and hideDialog check isShowing, so
     * repeated calls neither stack windows nor dismiss twice.
     */
    public ProgressDialog pDialog;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Container of the OTP box. It is visible only while the session's verified flag is the string
     * "0".
     */
    public LinearLayout otp;
    public String selectGender = "MALE";
    public RadioButton male, female;
    public RadioGroup radioGroup;
    /**
     * Built anew on every showSettingDialog call; no other method reads it.
     */
    public SettingsClient mSettingsClient;
    public LocationSettingsRequest mLocationSettingsRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens. requestFocus switches to ALWAYS_VISIBLE
        // once a validation error moves focus to a box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // All view setup is in loadUI, which reads only the session and the shared descriptors. A
        // recreated activity rebuilds the form the same way.
        loadUI();
    }

    //----------------------load Activity UI---------------------------------
    private void loadUI() {
        // Inflates the layout, wires the toolbar and session, builds REGISTRATION, configures the
        // slots and listeners, then runs the location checks. The whole body is one try block. An
        // exception partway is recorded to Crashlytics and every later step is skipped, so the
        // buttons or watchers below may then never be attached.
        try {
            setContentView(R.layout.activity_ipay_remitter);
            CONTEXT = this;
            requestListener = this;
            // Created once here and reused for every request. setCancelable(false) stops back or
            // an outside tap from closing it while a request is pending; only hideDialog closes
            // it.
            pDialog = new ProgressDialog(CONTEXT);
            pDialog.setCancelable(false);
            toolbar = findViewById(R.id.toolbar);
            // Built on the application context rather than the activity. Every session getter used
            // below, including the mobile, tokens, DMR type and verified flag, reads through this
            // object.
            session = new SessionManager(getApplicationContext());
            toolbar.setTitle("Register Remitter");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toolbar back behaves exactly like the system back key; no registration state
                    // is saved first.
                    onBackPressed();
                }
            });
            coordinatorLayout = findViewById(R.id.coordinatorabout);

            // Must run before any FieldCheck or FieldData call below. Until then REGISTRATION is
            // null and every lookup returns false, 0 or "", which would hide all fifteen slots.
            getRegistrationField();                                        //Get Registration details in IPayRegistrationFields

            inputUserName = findViewById(R.id.input_username);
            // Prefilled with the session's customer mobile. validateUserName checks this box, but
            // RemitterRegistration sends the session value, so editing the box changes only what
            // is checked.
            inputUserName.setText(session.getPrefIPayCustomer());
            errorinputUserName = findViewById(R.id.errorinputUserName);

            //----------------------------Initialization Input Fields----------------------------
            input_field1 = findViewById(R.id.input_field1);
            // Each of the fifteen slots follows one pattern. It is shown only when a descriptor
            // with its name is in REGISTRATION, and its hint is the descriptor title. Its default
            // value is written only when non-empty and not the text "null". Its type picks the
            // keyboard.
            errorinputfield1 = findViewById(R.id.errorinputfield1);
            //-----------------------------------------------------
            if (FieldCheck(TEXT_FIELD1)) {
                // Visibility is set on the container view with id field1, not on the EditText
                // itself, so input and label share one switch.
                findViewById(R.id.field1).setVisibility(View.VISIBLE);
                input_field1.setHint((FieldData(TEXT_FIELD1, TITLE)));
                // With default "500" the box starts filled. A default of "" or the four-letter
                // text "null" leaves it empty, so the hint from the title shows instead.
                if (!((FieldData(TEXT_FIELD1, DEFAULTVALUE)).length() <= 0) && !(FieldData(TEXT_FIELD1, DEFAULTVALUE).equals("null"))) {
                    input_field1.setText((FieldData(TEXT_FIELD1, DEFAULTVALUE)));
                }
                // Exact, case-sensitive match. A type such as "Numeric" or "alphanumeric" hits
                // neither branch and keeps the layout's own input type.
                if (FieldData(TEXT_FIELD1, TYPE).equals("text")) {
                    input_field1.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (FieldData(TEXT_FIELD1, TYPE).equals("numeric")) {
                    input_field1.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                // A hidden slot is also left out of RemitterRegistration, since both use
                // FieldCheck. Its validateField1 still runs on submit but passes, because
                // FieldCheck_IsMandatory is false for an absent descriptor.
                findViewById(R.id.field1).setVisibility(View.GONE);
            }
            //------------------------------------------------------
            input_field2 = findViewById(R.id.input_field2);
            // Slot 2 repeats the slot 1 pattern, keyed by TEXT_FIELD2 and the field2, input_field2
            // and errorinputfield2 ids.
            errorinputfield2 = findViewById(R.id.errorinputfield2);
            //-----------------------------------------------------
            if (FieldCheck(TEXT_FIELD2)) {
                findViewById(R.id.field2).setVisibility(View.VISIBLE);
                input_field2.setHint((FieldData(TEXT_FIELD2, TITLE)));
                // FieldData is called again for each use rather than cached; each call rescans
                // REGISTRATION, which is cheap for a short list.
                if (!((FieldData(TEXT_FIELD2, DEFAULTVALUE)).length() <= 0) && !(FieldData(TEXT_FIELD2, DEFAULTVALUE).equals("null"))) {
                    input_field2.setText((FieldData(TEXT_FIELD2, DEFAULTVALUE)));
                }
                if (FieldData(TEXT_FIELD2, TYPE).equals("text")) {
                    input_field2.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (FieldData(TEXT_FIELD2, TYPE).equals("numeric")) {
                    input_field2.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field2).setVisibility(View.GONE);
            }
            //------------------------------------------------------
            input_field3 = findViewById(R.id.input_field3);
            // Slot 3 uses the same pattern with descriptor name field3.
            errorinputfield3 = findViewById(R.id.errorinputfield3);
            //-----------------------------------------------------
            if (FieldCheck(TEXT_FIELD3)) {
                findViewById(R.id.field3).setVisibility(View.VISIBLE);
                input_field3.setHint((FieldData(TEXT_FIELD3, TITLE)));
                if (!((FieldData(TEXT_FIELD3, DEFAULTVALUE)).length() <= 0) && !(FieldData(TEXT_FIELD3, DEFAULTVALUE).equals("null"))) {
                    input_field3.setText((FieldData(TEXT_FIELD3, DEFAULTVALUE)));
                }
                if (FieldData(TEXT_FIELD3, TYPE).equals("text")) {
                    input_field3.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (FieldData(TEXT_FIELD3, TYPE).equals("numeric")) {
                    input_field3.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field3).setVisibility(View.GONE);
            }
            //------------------------------------------------------
            input_field4 = findViewById(R.id.input_field4);
            // Slot 4, keyed by field4; its visibility, hint, default and keyboard come only from
            // that descriptor.
            errorinputfield4 = findViewById(R.id.errorinputfield4);
            //-----------------------------------------------------
            if (FieldCheck(TEXT_FIELD4)) {
                findViewById(R.id.field4).setVisibility(View.VISIBLE);
                input_field4.setHint((FieldData(TEXT_FIELD4, TITLE)));
                if (!((FieldData(TEXT_FIELD4, DEFAULTVALUE)).length() <= 0) && !(FieldData(TEXT_FIELD4, DEFAULTVALUE).equals("null"))) {
                    input_field4.setText((FieldData(TEXT_FIELD4, DEFAULTVALUE)));
                }
                if (FieldData(TEXT_FIELD4, TYPE).equals("text")) {
                    input_field4.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (FieldData(TEXT_FIELD4, TYPE).equals("numeric")) {
                    input_field4.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field4).setVisibility(View.GONE);
            }
            //------------------------------------------------------
            input_field5 = findViewById(R.id.input_field5);
            // Slot 5, keyed by field5. If two descriptors are both named field5, the later one in
            // REGISTRATION supplies every value, because the lookups never stop at the first
            // match.
            errorinputfield5 = findViewById(R.id.errorinputfield5);
            //-----------------------------------------------------
            if (FieldCheck(TEXT_FIELD5)) {
                findViewById(R.id.field5).setVisibility(View.VISIBLE);
                input_field5.setHint((FieldData(TEXT_FIELD5, TITLE)));
                if (!((FieldData(TEXT_FIELD5, DEFAULTVALUE)).length() <= 0) && !(FieldData(TEXT_FIELD5, DEFAULTVALUE).equals("null"))) {
                    input_field5.setText((FieldData(TEXT_FIELD5, DEFAULTVALUE)));
                }
                if (FieldData(TEXT_FIELD5, TYPE).equals("text")) {
                    input_field5.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (FieldData(TEXT_FIELD5, TYPE).equals("numeric")) {
                    input_field5.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field5).setVisibility(View.GONE);
            }
            //------------------------------------------------------
            input_field6 = findViewById(R.id.input_field6);
            // Slot 6, keyed by field6.
            errorinputfield6 = findViewById(R.id.errorinputfield6);
            //-----------------------------------------------------
            if (FieldCheck(TEXT_FIELD6)) {
                findViewById(R.id.field6).setVisibility(View.VISIBLE);
                input_field6.setHint((FieldData(TEXT_FIELD6, TITLE)));
                if (!((FieldData(TEXT_FIELD6, DEFAULTVALUE)).length() <= 0) && !(FieldData(TEXT_FIELD6, DEFAULTVALUE).equals("null"))) {
                    input_field6.setText((FieldData(TEXT_FIELD6, DEFAULTVALUE)));
                }
                if (FieldData(TEXT_FIELD6, TYPE).equals("text")) {
                    input_field6.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (FieldData(TEXT_FIELD6, TYPE).equals("numeric")) {
                    input_field6.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field6).setVisibility(View.GONE);
            }
            //------------------------------------------------------
            input_field7 = findViewById(R.id.input_field7);
            // Slot 7, keyed by field7.
            errorinputfield7 = findViewById(R.id.errorinputfield7);
            //-----------------------------------------------------
            if (FieldCheck(TEXT_FIELD7)) {
                findViewById(R.id.field7).setVisibility(View.VISIBLE);
                input_field7.setHint((FieldData(TEXT_FIELD7, TITLE)));
                if (!((FieldData(TEXT_FIELD7, DEFAULTVALUE)).length() <= 0) && !(FieldData(TEXT_FIELD7, DEFAULTVALUE).equals("null"))) {
                    input_field7.setText((FieldData(TEXT_FIELD7, DEFAULTVALUE)));
                }
                if (FieldData(TEXT_FIELD7, TYPE).equals("text")) {
                    input_field7.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (FieldData(TEXT_FIELD7, TYPE).equals("numeric")) {
                    input_field7.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field7).setVisibility(View.GONE);
            }
            //------------------------------------------------------
            input_field8 = findViewById(R.id.input_field8);
            // Slot 8, keyed by field8.
            errorinputfield8 = findViewById(R.id.errorinputfield8);
            //-----------------------------------------------------
            if (FieldCheck(TEXT_FIELD8)) {
                findViewById(R.id.field8).setVisibility(View.VISIBLE);
                input_field8.setHint((FieldData(TEXT_FIELD8, TITLE)));
                if (!((FieldData(TEXT_FIELD8, DEFAULTVALUE)).length() <= 0) && !(FieldData(TEXT_FIELD8, DEFAULTVALUE).equals("null"))) {
                    input_field8.setText((FieldData(TEXT_FIELD8, DEFAULTVALUE)));
                }
                if (FieldData(TEXT_FIELD8, TYPE).equals("text")) {
                    input_field8.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (FieldData(TEXT_FIELD8, TYPE).equals("numeric")) {
                    input_field8.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field8).setVisibility(View.GONE);
            }
            //------------------------------------------------------
            input_field9 = findViewById(R.id.input_field9);
            // Slot 9, keyed by field9.
            errorinputfield9 = findViewById(R.id.errorinputfield9);
            //-----------------------------------------------------
            if (FieldCheck(TEXT_FIELD9)) {
                findViewById(R.id.field9).setVisibility(View.VISIBLE);
                input_field9.setHint((FieldData(TEXT_FIELD9, TITLE)));
                if (!((FieldData(TEXT_FIELD9, DEFAULTVALUE)).length() <= 0) && !(FieldData(TEXT_FIELD9, DEFAULTVALUE).equals("null"))) {
                    input_field9.setText((FieldData(TEXT_FIELD9, DEFAULTVALUE)));
                }
                if (FieldData(TEXT_FIELD9, TYPE).equals("text")) {
                    input_field9.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (FieldData(TEXT_FIELD9, TYPE).equals("numeric")) {
                    input_field9.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field9).setVisibility(View.GONE);
            }
            //------------------------------------------------------
            input_field10 = findViewById(R.id.input_field10);
            // Slot 10, keyed by field10.
            errorinputfield10 = findViewById(R.id.errorinputfield10);
            //-----------------------------------------------------
            if (FieldCheck(TEXT_FIELD10)) {
                findViewById(R.id.field10).setVisibility(View.VISIBLE);
                input_field10.setHint((FieldData(TEXT_FIELD10, TITLE)));
                if (!((FieldData(TEXT_FIELD10, DEFAULTVALUE)).length() <= 0) && !(FieldData(TEXT_FIELD10, DEFAULTVALUE).equals("null"))) {
                    input_field10.setText((FieldData(TEXT_FIELD10, DEFAULTVALUE)));
                }
                if (FieldData(TEXT_FIELD10, TYPE).equals("text")) {
                    input_field10.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (FieldData(TEXT_FIELD10, TYPE).equals("numeric")) {
                    input_field10.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field10).setVisibility(View.GONE);
            }
            //------------------------------------------------------
            input_field11 = findViewById(R.id.input_field11);
            // Slot 11, keyed by field11.
            errorinputfield11 = findViewById(R.id.errorinputfield11);
            //-----------------------------------------------------
            if (FieldCheck(TEXT_FIELD11)) {
                findViewById(R.id.field11).setVisibility(View.VISIBLE);
                input_field11.setHint((FieldData(TEXT_FIELD11, TITLE)));
                if (!((FieldData(TEXT_FIELD11, DEFAULTVALUE)).length() <= 0) && !(FieldData(TEXT_FIELD11, DEFAULTVALUE).equals("null"))) {
                    input_field11.setText((FieldData(TEXT_FIELD11, DEFAULTVALUE)));
                }
                if (FieldData(TEXT_FIELD11, TYPE).equals("text")) {
                    input_field11.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (FieldData(TEXT_FIELD11, TYPE).equals("numeric")) {
                    input_field11.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field11).setVisibility(View.GONE);
            }
            //------------------------------------------------------
            input_field12 = findViewById(R.id.input_field12);
            // Slot 12, keyed by field12.
            errorinputfield12 = findViewById(R.id.errorinputfield12);
            //-----------------------------------------------------
            if (FieldCheck(TEXT_FIELD12)) {
                findViewById(R.id.field12).setVisibility(View.VISIBLE);
                input_field12.setHint((FieldData(TEXT_FIELD12, TITLE)));
                if (!((FieldData(TEXT_FIELD12, DEFAULTVALUE)).length() <= 0) && !(FieldData(TEXT_FIELD12, DEFAULTVALUE).equals("null"))) {
                    input_field12.setText((FieldData(TEXT_FIELD12, DEFAULTVALUE)));
                }
                if (FieldData(TEXT_FIELD12, TYPE).equals("text")) {
                    input_field12.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (FieldData(TEXT_FIELD12, TYPE).equals("numeric")) {
                    input_field12.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field12).setVisibility(View.GONE);
            }
            //------------------------------------------------------
            input_field13 = findViewById(R.id.input_field13);
            // Slot 13, keyed by field13.
            errorinputfield13 = findViewById(R.id.errorinputfield13);
            //-----------------------------------------------------
            if (FieldCheck(TEXT_FIELD13)) {
                findViewById(R.id.field13).setVisibility(View.VISIBLE);
                input_field13.setHint((FieldData(TEXT_FIELD13, TITLE)));
                if (!((FieldData(TEXT_FIELD13, DEFAULTVALUE)).length() <= 0) && !(FieldData(TEXT_FIELD13, DEFAULTVALUE).equals("null"))) {
                    input_field13.setText((FieldData(TEXT_FIELD13, DEFAULTVALUE)));
                }
                if (FieldData(TEXT_FIELD13, TYPE).equals("text")) {
                    input_field13.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (FieldData(TEXT_FIELD13, TYPE).equals("numeric")) {
                    input_field13.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field13).setVisibility(View.GONE);
            }
            //------------------------------------------------------
            input_field14 = findViewById(R.id.input_field14);
            // Slot 14, keyed by field14.
            errorinputfield14 = findViewById(R.id.errorinputfield14);
            //-----------------------------------------------------
            if (FieldCheck(TEXT_FIELD14)) {
                findViewById(R.id.field14).setVisibility(View.VISIBLE);
                input_field14.setHint((FieldData(TEXT_FIELD14, TITLE)));
                if (!((FieldData(TEXT_FIELD14, DEFAULTVALUE)).length() <= 0) && !(FieldData(TEXT_FIELD14, DEFAULTVALUE).equals("null"))) {
                    input_field14.setText((FieldData(TEXT_FIELD14, DEFAULTVALUE)));
                }
                if (FieldData(TEXT_FIELD14, TYPE).equals("text")) {
                    input_field14.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (FieldData(TEXT_FIELD14, TYPE).equals("numeric")) {
                    input_field14.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field14).setVisibility(View.GONE);
            }
            //------------------------------------------------------
            input_field15 = findViewById(R.id.input_field15);
            // Slot 15, keyed by field15, the last one. A sixteenth enabled descriptor would have
            // no slot and would be neither shown nor sent.
            errorinputfield15 = findViewById(R.id.errorinputfield15);
            //-----------------------------------------------------
            if (FieldCheck(TEXT_FIELD15)) {
                findViewById(R.id.field15).setVisibility(View.VISIBLE);
                input_field15.setHint((FieldData(TEXT_FIELD15, TITLE)));
                if (!((FieldData(TEXT_FIELD15, DEFAULTVALUE)).length() <= 0) && !(FieldData(TEXT_FIELD15, DEFAULTVALUE).equals("null"))) {
                    input_field15.setText((FieldData(TEXT_FIELD15, DEFAULTVALUE)));
                }
                if (FieldData(TEXT_FIELD15, TYPE).equals("text")) {
                    input_field15.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (FieldData(TEXT_FIELD15, TYPE).equals("numeric")) {
                    input_field15.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field15).setVisibility(View.GONE);
            }
            otp = findViewById(R.id.otp);
            // String comparison with "0": any other value, such as "1" or "", hides the row.
            // validateOtp and RemitterRegistration make the same test, so all three must stay in
            // step.
            if (session.getPref_IPAY_IS_VERIFIED().equals("0")) {
                otp.setVisibility(View.VISIBLE);
            } else {
                otp.setVisibility(View.GONE);
            }
            inputOtp = findViewById(R.id.input_otp);
            errorinputOtp = findViewById(R.id.errorinputotp);
            // Only btn_sendotp starts as the submit action. btn_add stays hidden throughout this
            // class.
            findViewById(R.id.btn_sendotp).setOnClickListener(this);
            findViewById(R.id.btn_sendotp).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_add).setVisibility(View.GONE);
            // The biometric button gets its listener now but stays hidden until onStatus receives
            // "KYC".
            findViewById(R.id.btn_biometric).setOnClickListener(this);
            findViewById(R.id.btn_biometric).setVisibility(View.GONE);
            //----------------------Text Change Listener----------
            inputUserName.addTextChangedListener(new MyTextWatcher(inputUserName));
            // These watchers are attached only after the default texts were written above, so
            // prefilling never triggers validation or shows error labels when the screen opens.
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

            // Without fine location permission, a non-cancellable explanation dialog comes first.
            // Only its positive button requests the permission, after checking again in case it
            // was granted meanwhile. Cancel does nothing, so the form stays usable without
            // location. With permission already held, the settings check runs only when location
            // is off.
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
                    showSettingDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Recorded to Crashlytics as well as printed, so a broken form setup is reported even
            // though the screen stays open.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    //----------------------Validating User Name---------------------------------
    private boolean validateUserName() {
        // Needs at least 10 characters after trimming. "" fails with err_msg_usernamep, and
        // "987654321" (9 characters) fails with err_v_msg_usernamep. "9876543210" passes and hides
        // the label. Each failure also moves focus to the box.
        try {
            if (inputUserName.getText().toString().trim().length() < 1) {
                errorinputUserName.setText(getString(R.string.err_msg_usernamep));
                errorinputUserName.setVisibility(View.VISIBLE);
                requestFocus(inputUserName);
                return false;
            } else if (inputUserName.getText().toString().trim().length() <= 9) {
                errorinputUserName.setText(getString(R.string.err_v_msg_usernamep));
                errorinputUserName.setVisibility(View.VISIBLE);
                requestFocus(inputUserName);
                return false;
            } else {
                errorinputUserName.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Reached only after an exception. Returning false keeps the submit chain in onClick from
        // going on.
        return false;
    }

    //-------------------------------Validating Input Field -------------------------------------------
    @SuppressLint("SetTextI18n")
    public final boolean validateField1() {
        // Checks slot 1 against its descriptor. A slot that is not mandatory, or has no
        // descriptor, passes without touching its label, and so does one whose min and max are
        // both 0. Otherwise the trimmed length must lie in [min, max]. With min 4 and max 10,
        // "abc" fails, "abcd" passes and 11 characters fail. Both failures show the same message.
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD1)) {
                // True when either bound is non-zero. With min 0 and max 0 the length check is
                // skipped. With min 3 and max 0, only the empty text stays within both bounds.
                if (!(FieldCheck_Length(TEXT_FIELD1, "min") == 0) || !(FieldCheck_Length(TEXT_FIELD1, "max") == 0)) {
                    // Length is of the trimmed text, so "  ab " counts as 2 and fails a min of 3.
                    if (input_field1.getText().toString().trim().length() < FieldCheck_Length(TEXT_FIELD1, "min")) {
                        errorinputfield1.setText(ERROR_MSG + (FieldData(TEXT_FIELD1, TITLE)));
                        errorinputfield1.setVisibility(View.VISIBLE);
                        requestFocus(input_field1);
                        return false;
                    } else if (input_field1.getText().toString().trim().length() > FieldCheck_Length(TEXT_FIELD1, "max")) {
                        errorinputfield1.setText(ERROR_MSG + (FieldData(TEXT_FIELD1, TITLE)));
                        errorinputfield1.setVisibility(View.VISIBLE);
                        requestFocus(input_field1);
                        return false;
                    } else {
                        errorinputfield1.setVisibility(View.GONE);
                        return true;
                    }
                }
            }
            // Reached when the slot is not mandatory or has neither bound.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    @SuppressLint("SetTextI18n")
    public final boolean validateField2() {
        // Same rule for slot 2. With min 6 and max 6 only exactly six trimmed characters pass:
        // "12345" and "1234567" both show "Please enter the " plus the title.
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD2)) {
                if (!(FieldCheck_Length(TEXT_FIELD2, "min") == 0) || !(FieldCheck_Length(TEXT_FIELD2, "max") == 0)) {
                    if (input_field2.getText().toString().trim().length() < FieldCheck_Length(TEXT_FIELD2, "min")) {
                        errorinputfield2.setText(ERROR_MSG + (FieldData(TEXT_FIELD2, TITLE)));
                        errorinputfield2.setVisibility(View.VISIBLE);
                        requestFocus(input_field2);
                        return false;
                    } else if (input_field2.getText().toString().trim().length() > FieldCheck_Length(TEXT_FIELD2, "max")) {
                        errorinputfield2.setText(ERROR_MSG + (FieldData(TEXT_FIELD2, TITLE)));
                        errorinputfield2.setVisibility(View.VISIBLE);
                        requestFocus(input_field2);
                        return false;
                    } else {
                        errorinputfield2.setVisibility(View.GONE);
                        return true;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    @SuppressLint("SetTextI18n")
    public final boolean validateField3() {
        // Same rule for slot 3. With min 1 and max 50, any non-blank value up to 50 characters
        // passes; an all-space entry trims to 0 and fails.
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD3)) {
                if (!(FieldCheck_Length(TEXT_FIELD3, "min") == 0) || !(FieldCheck_Length(TEXT_FIELD3, "max") == 0)) {
                    if (input_field3.getText().toString().trim().length() < FieldCheck_Length(TEXT_FIELD3, "min")) {
                        errorinputfield3.setText(ERROR_MSG + (FieldData(TEXT_FIELD3, TITLE)));
                        errorinputfield3.setVisibility(View.VISIBLE);
                        requestFocus(input_field3);
                        return false;
                    } else if (input_field3.getText().toString().trim().length() > FieldCheck_Length(TEXT_FIELD3, "max")) {
                        errorinputfield3.setText(ERROR_MSG + (FieldData(TEXT_FIELD3, TITLE)));
                        errorinputfield3.setVisibility(View.VISIBLE);
                        requestFocus(input_field3);
                        return false;
                    } else {
                        errorinputfield3.setVisibility(View.GONE);
                        return true;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    @SuppressLint("SetTextI18n")
    public final boolean validateField4() {
        // Same rule for slot 4. A mandatory descriptor with min 0 and max 20 accepts an empty box,
        // since 0 is not below min, and rejects 21 characters.
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD4)) {
                if (!(FieldCheck_Length(TEXT_FIELD4, "min") == 0) || !(FieldCheck_Length(TEXT_FIELD4, "max") == 0)) {
                    if (input_field4.getText().toString().trim().length() < FieldCheck_Length(TEXT_FIELD4, "min")) {
                        errorinputfield4.setText(ERROR_MSG + (FieldData(TEXT_FIELD4, TITLE)));
                        errorinputfield4.setVisibility(View.VISIBLE);
                        requestFocus(input_field4);
                        return false;
                    } else if (input_field4.getText().toString().trim().length() > FieldCheck_Length(TEXT_FIELD4, "max")) {
                        errorinputfield4.setText(ERROR_MSG + (FieldData(TEXT_FIELD4, TITLE)));
                        errorinputfield4.setVisibility(View.VISIBLE);
                        requestFocus(input_field4);
                        return false;
                    } else {
                        errorinputfield4.setVisibility(View.GONE);
                        return true;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    //----------------------------------------------------------------
    public final boolean validateField5() {
        // Same rule for slot 5. FieldCheck_Length rescans REGISTRATION on every call, up to three
        // times per check.
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD5)) {
                if (!(FieldCheck_Length(TEXT_FIELD5, "min") == 0) || !(FieldCheck_Length(TEXT_FIELD5, "max") == 0)) {
                    if (input_field5.getText().toString().trim().length() < FieldCheck_Length(TEXT_FIELD5, "min")) {
                        errorinputfield5.setText(ERROR_MSG + (FieldData(TEXT_FIELD5, TITLE)));
                        errorinputfield5.setVisibility(View.VISIBLE);
                        requestFocus(input_field5);
                        return false;
                    } else if (input_field5.getText().toString().trim().length() > FieldCheck_Length(TEXT_FIELD5, "max")) {
                        errorinputfield5.setText(ERROR_MSG + (FieldData(TEXT_FIELD5, TITLE)));
                        errorinputfield5.setVisibility(View.VISIBLE);
                        requestFocus(input_field5);
                        return false;
                    } else {
                        errorinputfield5.setVisibility(View.GONE);
                        return true;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    //---------------------------------------------------------------
    public final boolean validateField6() {
        // Same rule for slot 6; failure moves focus to input_field6 and may switch the keyboard to
        // always visible.
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD6)) {
                if (!(FieldCheck_Length(TEXT_FIELD6, "min") == 0) || !(FieldCheck_Length(TEXT_FIELD6, "max") == 0)) {
                    if (input_field6.getText().toString().trim().length() < FieldCheck_Length(TEXT_FIELD6, "min")) {
                        errorinputfield6.setText(ERROR_MSG + (FieldData(TEXT_FIELD6, TITLE)));
                        errorinputfield6.setVisibility(View.VISIBLE);
                        requestFocus(input_field6);
                        return false;
                    } else if (input_field6.getText().toString().trim().length() > FieldCheck_Length(TEXT_FIELD6, "max")) {
                        errorinputfield6.setText(ERROR_MSG + (FieldData(TEXT_FIELD6, TITLE)));
                        errorinputfield6.setVisibility(View.VISIBLE);
                        requestFocus(input_field6);
                        return false;
                    } else {
                        errorinputfield6.setVisibility(View.GONE);
                        return true;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    //--------------------------------------------------------------
    public final boolean validateField7() {
        // Same rule for slot 7. With min 10 and max 12, "123456789" fails the lower bound and
        // "1234567890" passes.
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD7)) {
                if (!(FieldCheck_Length(TEXT_FIELD7, "min") == 0) || !(FieldCheck_Length(TEXT_FIELD7, "max") == 0)) {
                    if (input_field7.getText().toString().trim().length() < FieldCheck_Length(TEXT_FIELD7, "min")) {
                        errorinputfield7.setText(ERROR_MSG + (FieldData(TEXT_FIELD7, TITLE)));
                        errorinputfield7.setVisibility(View.VISIBLE);
                        requestFocus(input_field7);
                        return false;
                    } else if (input_field7.getText().toString().trim().length() > FieldCheck_Length(TEXT_FIELD7, "max")) {
                        errorinputfield7.setText(ERROR_MSG + (FieldData(TEXT_FIELD7, TITLE)));
                        errorinputfield7.setVisibility(View.VISIBLE);
                        requestFocus(input_field7);
                        return false;
                    } else {
                        errorinputfield7.setVisibility(View.GONE);
                        return true;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    //---------------------------------------------------------------
    public final boolean validateField8() {
        // Same rule for slot 8.
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD8)) {
                if (!(FieldCheck_Length(TEXT_FIELD8, "min") == 0) || !(FieldCheck_Length(TEXT_FIELD8, "max") == 0)) {
                    if (input_field8.getText().toString().trim().length() < FieldCheck_Length(TEXT_FIELD8, "min")) {
                        errorinputfield8.setText(ERROR_MSG + (FieldData(TEXT_FIELD8, TITLE)));
                        errorinputfield8.setVisibility(View.VISIBLE);
                        requestFocus(input_field8);
                        return false;
                    } else if (input_field8.getText().toString().trim().length() > FieldCheck_Length(TEXT_FIELD8, "max")) {
                        errorinputfield8.setText(ERROR_MSG + (FieldData(TEXT_FIELD8, TITLE)));
                        errorinputfield8.setVisibility(View.VISIBLE);
                        requestFocus(input_field8);
                        return false;
                    } else {
                        errorinputfield8.setVisibility(View.GONE);
                        return true;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    //--------------------------------------------------------------
    public final boolean validateField9() {
        // Same rule for slot 9. Any exception inside returns false, so submit stops at this slot.
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD9)) {
                if (!(FieldCheck_Length(TEXT_FIELD9, "min") == 0) || !(FieldCheck_Length(TEXT_FIELD9, "max") == 0)) {
                    if (input_field9.getText().toString().trim().length() < FieldCheck_Length(TEXT_FIELD9, "min")) {
                        errorinputfield9.setText(ERROR_MSG + (FieldData(TEXT_FIELD9, TITLE)));
                        errorinputfield9.setVisibility(View.VISIBLE);
                        requestFocus(input_field9);
                        return false;
                    } else if (input_field9.getText().toString().trim().length() > FieldCheck_Length(TEXT_FIELD9, "max")) {
                        errorinputfield9.setText(ERROR_MSG + (FieldData(TEXT_FIELD9, TITLE)));
                        errorinputfield9.setVisibility(View.VISIBLE);
                        requestFocus(input_field9);
                        return false;
                    } else {
                        errorinputfield9.setVisibility(View.GONE);
                        return true;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    //------------------------------------------------------------------
    public final boolean validateField10() {
        // Same rule for slot 10.
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD10)) {
                if (!(FieldCheck_Length(TEXT_FIELD10, "min") == 0) || !(FieldCheck_Length(TEXT_FIELD10, "max") == 0)) {
                    if (input_field10.getText().toString().trim().length() < FieldCheck_Length(TEXT_FIELD10, "min")) {
                        errorinputfield10.setText(ERROR_MSG + (FieldData(TEXT_FIELD10, TITLE)));
                        errorinputfield10.setVisibility(View.VISIBLE);
                        requestFocus(input_field10);
                        return false;
                    } else if (input_field10.getText().toString().trim().length() > FieldCheck_Length(TEXT_FIELD10, "max")) {
                        errorinputfield10.setText(ERROR_MSG + (FieldData(TEXT_FIELD10, TITLE)));
                        errorinputfield10.setVisibility(View.VISIBLE);
                        requestFocus(input_field10);
                        return false;
                    } else {
                        errorinputfield10.setVisibility(View.GONE);
                        return true;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    //----------------------------------------------------------------------------------------
    public final boolean validateField11() {
        // Same rule for slot 11.
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD11)) {
                if (!(FieldCheck_Length(TEXT_FIELD11, "min") == 0) || !(FieldCheck_Length(TEXT_FIELD11, "max") == 0)) {
                    if (input_field11.getText().toString().trim().length() < FieldCheck_Length(TEXT_FIELD11, "min")) {
                        errorinputfield11.setText(ERROR_MSG + (FieldData(TEXT_FIELD11, TITLE)));
                        errorinputfield11.setVisibility(View.VISIBLE);
                        requestFocus(input_field11);
                        return false;
                    } else if (input_field11.getText().toString().trim().length() > FieldCheck_Length(TEXT_FIELD11, "max")) {
                        errorinputfield11.setText(ERROR_MSG + (FieldData(TEXT_FIELD11, TITLE)));
                        errorinputfield11.setVisibility(View.VISIBLE);
                        requestFocus(input_field11);
                        return false;
                    } else {
                        errorinputfield11.setVisibility(View.GONE);
                        return true;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    //--------------------------------------------------------------------------------
    public final boolean validateField12() {
        // Same rule for slot 12.
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD12)) {
                if (!(FieldCheck_Length(TEXT_FIELD12, "min") == 0) || !(FieldCheck_Length(TEXT_FIELD12, "max") == 0)) {
                    if (input_field12.getText().toString().trim().length() < FieldCheck_Length(TEXT_FIELD12, "min")) {
                        errorinputfield12.setText(ERROR_MSG + (FieldData(TEXT_FIELD12, TITLE)));
                        errorinputfield12.setVisibility(View.VISIBLE);
                        requestFocus(input_field12);
                        return false;
                    } else if (input_field12.getText().toString().trim().length() > FieldCheck_Length(TEXT_FIELD12, "max")) {
                        errorinputfield12.setText(ERROR_MSG + (FieldData(TEXT_FIELD12, TITLE)));
                        errorinputfield12.setVisibility(View.VISIBLE);
                        requestFocus(input_field12);
                        return false;
                    } else {
                        errorinputfield12.setVisibility(View.GONE);
                        return true;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    //---------------------------------------------------------------------------------
    public final boolean validateField13() {
        // Same rule for slot 13.
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD13)) {
                if (!(FieldCheck_Length(TEXT_FIELD13, "min") == 0) || !(FieldCheck_Length(TEXT_FIELD13, "max") == 0)) {
                    if (input_field13.getText().toString().trim().length() < FieldCheck_Length(TEXT_FIELD13, "min")) {
                        errorinputfield13.setText(ERROR_MSG + (FieldData(TEXT_FIELD13, TITLE)));
                        errorinputfield13.setVisibility(View.VISIBLE);
                        requestFocus(input_field13);
                        return false;
                    } else if (input_field13.getText().toString().trim().length() > FieldCheck_Length(TEXT_FIELD13, "max")) {
                        errorinputfield13.setText(ERROR_MSG + (FieldData(TEXT_FIELD13, TITLE)));
                        errorinputfield13.setVisibility(View.VISIBLE);
                        requestFocus(input_field13);
                        return false;
                    } else {
                        errorinputfield13.setVisibility(View.GONE);
                        return true;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    //--------------------------------------------------------------------------------
    public final boolean validateField14() {
        // Same rule for slot 14.
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD14)) {
                if (!(FieldCheck_Length(TEXT_FIELD14, "min") == 0) || !(FieldCheck_Length(TEXT_FIELD14, "max") == 0)) {
                    if (input_field14.getText().toString().trim().length() < FieldCheck_Length(TEXT_FIELD14, "min")) {
                        errorinputfield14.setText(ERROR_MSG + (FieldData(TEXT_FIELD14, TITLE)));
                        errorinputfield14.setVisibility(View.VISIBLE);
                        requestFocus(input_field14);
                        return false;
                    } else if (input_field14.getText().toString().trim().length() > FieldCheck_Length(TEXT_FIELD14, "max")) {
                        errorinputfield14.setText(ERROR_MSG + (FieldData(TEXT_FIELD14, TITLE)));
                        errorinputfield14.setVisibility(View.VISIBLE);
                        requestFocus(input_field14);
                        return false;
                    } else {
                        errorinputfield14.setVisibility(View.GONE);
                        return true;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    //-----------------------------------------------------------------------------------
    public final boolean validateField15() {
        // Same rule for slot 15, the last validator in the submit chain before validateOtp.
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD15)) {
                if (!(FieldCheck_Length(TEXT_FIELD15, "min") == 0) || !(FieldCheck_Length(TEXT_FIELD15, "max") == 0)) {
                    if (input_field15.getText().toString().trim().length() < FieldCheck_Length(TEXT_FIELD15, "min")) {
                        errorinputfield15.setText(ERROR_MSG + (FieldData(TEXT_FIELD15, TITLE)));
                        errorinputfield15.setVisibility(View.VISIBLE);
                        requestFocus(input_field15);
                        return false;
                    } else if (input_field15.getText().toString().trim().length() > FieldCheck_Length(TEXT_FIELD15, "max")) {
                        errorinputfield15.setText(ERROR_MSG + (FieldData(TEXT_FIELD15, TITLE)));
                        errorinputfield15.setVisibility(View.VISIBLE);
                        requestFocus(input_field15);
                        return false;
                    } else {
                        errorinputfield15.setVisibility(View.GONE);
                        return true;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }


    //----------------------------validation OTP Fields--------------------------------------
    public final boolean validateOtp() {
        // When the verified flag is "0" the OTP must be non-blank after trimming. Otherwise the
        // OTP row is hidden and the check passes, so the OTP is neither required nor sent.
        try {
            if (session.getPref_IPAY_IS_VERIFIED().equals("0")) {
                if (inputOtp.getText().toString().trim().length() < 1) {
                    errorinputOtp.setText(getString(R.string.err_msg_otp));
                    errorinputOtp.setVisibility(View.VISIBLE);
                    requestFocus(inputOtp);
                    return false;
                } else {
                    errorinputOtp.setVisibility(View.GONE);
                    return true;
                }
            } else {
                otp.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    private void requestFocus(View view) {
        // requestFocus returns false when the view cannot take focus. In that case the keyboard
        // mode stays as it was.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        try {

            if (view.getId() == R.id.btn_sendotp) {
                try {
                    // The && chain runs username, slots 1 to 15, then OTP, and stops at the first
                    // failure. Only that label is updated and focus lands there; later labels keep
                    // their previous state. The trimmed OTP is passed on but is used only when
                    // unverified.
                    if (validateUserName() && validateField1() && validateField2() && validateField3() && validateField4() && validateField5() && validateField6() && validateField7() && validateField8() && validateField9() && validateField10() && validateField11() && validateField12() && validateField13() && validateField14() && validateField15() && validateOtp()) {
                        RemitterRegistration(inputOtp.getText().toString().trim());
                    }
                } catch (Exception e) {
                    // This inner catch only prints, so exceptions from validation or submission
                    // never reach the outer Crashlytics catch.
                    e.printStackTrace();
                }
            } else if (view.getId() == R.id.btn_biometric) {
                try {
                    // The button shown after a "KYC" reply restarts the charge check and
                    // fingerprint capture.
                    Biometric();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    //-------------------------Remitter Registration and Verification---------------------------------
    public final void RemitterRegistration(String otp) {
        // Submits the registration form. Without network it shows a warning and sends nothing.
        // Otherwise it shows progress and builds a flat map: the API token, the session mobile,
        // the OTP when unverified, the reference key and the format. Each shown slot's trimmed
        // text is added under its descriptor's parameter name.
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                pDialog.setMessage(AppConfig.PLEASEWAIT);
                showDialog();
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                // The mobile comes from the session, not from inputUserName's current text.
                params.put("mobile", session.getPrefIPayCustomer());
                if (session.getPref_IPAY_IS_VERIFIED().equals("0")) {
                    // The "otp" key is sent only for an unverified remitter, the same test that
                    // shows the OTP row.
                    params.put("otp", otp);
                }
                params.put(AppConfig.REFERENCEKEY, session.getReferenceKey());
                params.put(AppConfig.FORMAT, AppConfig.JSON);
                // HashMap keys: if two slots share a parameter name, the later slot's value
                // replaces the earlier one. A parameter name equal to "mobile" would replace the
                // session mobile. A slot with no parameter name goes under the key "", since
                // FieldData returns "".
                if (FieldCheck(TEXT_FIELD1)) {
                    params.put((FieldData(TEXT_FIELD1, PARAMETERNAME)), input_field1.getText().toString().trim());
                }
                if (FieldCheck(TEXT_FIELD2)) {
                    params.put((FieldData(TEXT_FIELD2, PARAMETERNAME)), input_field2.getText().toString().trim());
                }
                if (FieldCheck(TEXT_FIELD3)) {
                    params.put((FieldData(TEXT_FIELD3, PARAMETERNAME)), input_field3.getText().toString().trim());
                }
                if (FieldCheck(TEXT_FIELD4)) {
                    params.put((FieldData(TEXT_FIELD4, PARAMETERNAME)), input_field4.getText().toString().trim());
                }
                if (FieldCheck(TEXT_FIELD5)) {
                    params.put((FieldData(TEXT_FIELD5, PARAMETERNAME)), input_field5.getText().toString().trim());
                }
                if (FieldCheck(TEXT_FIELD6)) {
                    params.put((FieldData(TEXT_FIELD6, PARAMETERNAME)), input_field6.getText().toString().trim());
                }
                if (FieldCheck(TEXT_FIELD7)) {
                    params.put((FieldData(TEXT_FIELD7, PARAMETERNAME)), input_field7.getText().toString().trim());
                }
                if (FieldCheck(TEXT_FIELD8)) {
                    params.put((FieldData(TEXT_FIELD8, PARAMETERNAME)), input_field8.getText().toString().trim());
                }
                if (FieldCheck(TEXT_FIELD9)) {
                    params.put((FieldData(TEXT_FIELD9, PARAMETERNAME)), input_field9.getText().toString().trim());
                }
                if (FieldCheck(TEXT_FIELD10)) {
                    params.put((FieldData(TEXT_FIELD10, PARAMETERNAME)), input_field10.getText().toString().trim());
                }
                if (FieldCheck(TEXT_FIELD11)) {
                    params.put((FieldData(TEXT_FIELD11, PARAMETERNAME)), input_field11.getText().toString().trim());
                }
                if (FieldCheck(TEXT_FIELD12)) {
                    params.put((FieldData(TEXT_FIELD12, PARAMETERNAME)), input_field12.getText().toString().trim());
                }
                if (FieldCheck(TEXT_FIELD13)) {
                    params.put((FieldData(TEXT_FIELD13, PARAMETERNAME)), input_field13.getText().toString().trim());
                }
                if (FieldCheck(TEXT_FIELD14)) {
                    params.put((FieldData(TEXT_FIELD14, PARAMETERNAME)), input_field14.getText().toString().trim());
                }
                if (FieldCheck(TEXT_FIELD15)) {
                    params.put((FieldData(TEXT_FIELD15, PARAMETERNAME)), input_field15.getText().toString().trim());
                }

                // The session's DMR type picks the endpoint; a type matching neither constant
                // sends nothing. The request object receives this activity as listener, and its
                // status arrives in onStatus.
                if (session.getDMRType().equals(AppConfig.IPAY_TYPE)) {
                    IPayRemitterRegistrationRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.IPAY_REMITTER_RESENDOTP_URL, params);
                } else if (session.getDMRType().equals(AppConfig.DMR6_TYPE)) {
                    IPayRemitterRegistrationRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.DMR6_REMITTER_RESENDOTP_URL, params);
                }

            } else {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            // The class tag is logged before the exception, so the Crashlytics report shows which
            // screen failed.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    //----------------------------Query Remitter Registration Details---------------------------------
    public final void QueryRegistration(String ipayRemitterMobile) {
        // Asks for the remitter's details after a registration reply. It sends the token, the
        // given mobile, the outlet id from the session's login response and the format. The
        // endpoint is picked by DMR type exactly as in RemitterRegistration, with the same
        // listener.
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                pDialog.setMessage(AppConfig.PLEASEWAIT);
                showDialog();
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                params.put("mobile", ipayRemitterMobile);
                params.put(AppConfig.OUTLETID, session.LOGIN_RESPONSE().getIpayoutletid());
                params.put(AppConfig.FORMAT, AppConfig.JSON);

                if (session.getDMRType().equals(AppConfig.IPAY_TYPE)) {
                    IPayRemitterDetailsRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.IPAY_REMITTER_DETAILS_URL, params);
                } else if (session.getDMRType().equals(AppConfig.DMR6_TYPE)) {
                    IPayRemitterDetailsRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.DMR6_REMITTER_DETAILS_URL, params);
                }

            } else {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    //---------------------------------Response Status----------------------------------------------
    @Override
    public void onStatus(String STATUSCODE, String message) {
        try {
            // Closes progress first, so every reply code, including unknown ones, leaves no
            // spinner behind.
            hideDialog();
            if (STATUSCODE.equals("TXN11")) {
                // "TXN11" triggers a details query for the same session mobile. That query reuses
                // this activity as listener, so its reply is also handled here.
                QueryRegistration(session.getPrefIPayCustomer());
            } else if (STATUSCODE.equals("TXN")) {
                // On "TXN" an unverified remitter goes to the verification screen and a verified
                // one to the tabs screen. finish() removes this form from the back stack in both
                // cases.
                if (session.getPref_IPAY_IS_VERIFIED().equals("0")) {
                    startActivity(new Intent(CONTEXT, IPayCreateSenderIsVerifiedActivity.class));
                    finish();
                    overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                } else {
                    startActivity(new Intent(CONTEXT, IPayTabsActivity.class));
                    finish();
                    overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                }
            } else if (STATUSCODE.equals("IRN")) {
                // On "IRN" the dialog's OK restarts this same activity. The new instance reruns
                // getRegistrationField and shows the form with its defaults, without the text
                // typed before.
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(STATUSCODE)
                        .setContentText("Remitter not registered correctly. Please submit registration data again.")
                        .setConfirmText(CONTEXT.getResources().getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                Intent intent = new Intent(CONTEXT, IPayCreateSenderActCodeActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.abc_anim_android_rl,R.anim.abc_anim);
                            }
                        })
                        .show();
            } else if (STATUSCODE.equals("RNF")) {
                //Remitter Not Found
                startActivity(new Intent(CONTEXT, IPayCreateSenderActivity.class));
                // On "RNF" the screen goes back to IPayCreateSenderActivity and this one is
                // finished.
                finish();
                overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
            } else if (STATUSCODE.equals("KYC")) {
                // On "KYC" the submit button is hidden and the biometric button shown, then
                // capture starts at once; the button lets the user retry after cancelling.
                findViewById(R.id.btn_sendotp).setVisibility(View.GONE);
                findViewById(R.id.btn_add).setVisibility(View.GONE);
                findViewById(R.id.btn_biometric).setVisibility(View.VISIBLE);
                Biometric();
            } else {
                // Any other code shows the server's message under a generic title.
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    private void showDialog() {
        // Skipping show when already visible keeps one window even when two requests overlap.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // The guard makes hideDialog harmless to call from several callbacks for one reply.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    /*-----------------------Registration Field Methods-----------------------*/
    public final List<IPayRegistrationFields> getRegistrationField() {

        // A new list replaces any earlier one on each call. A null or empty shared list leaves
        // REGISTRATION empty, so every slot is hidden and nothing extra is sent. Enabled
        // descriptors are copied property by property into new objects in their original order. An
        // exception partway keeps the entries added so far.
        REGISTRATION = new ArrayList<IPayRegistrationFields>();
        try {
            if (IPayConstant.IPAY_REGISTRATIONFIELDS != null && !IPayConstant.IPAY_REGISTRATIONFIELDS.isEmpty()) {
                for (int i = 0; i < IPayConstant.IPAY_REGISTRATIONFIELDS.size(); i++) {
                    // Disabled descriptors are dropped here, so later lookups never see them.
                    if (IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).isEnabled()) {
                        IPayRegistrationFields fields = new IPayRegistrationFields();
                        fields.setName(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getName());
                        fields.setTitle(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getTitle());
                        fields.setType(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getType());
                        fields.setIsmandatory(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).isIsmandatory());
                        fields.setMinlength(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getMinlength());
                        fields.setMaxlength(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getMaxlength());
                        fields.setValueformat(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getValueformat());
                        fields.setDefaultvalue(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getDefaultvalue());
                        // The copied enabled value is always true after the filter above, so
                        // FieldCheck is true exactly when a descriptor with the name is present.
                        fields.setEnabled(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).isEnabled());
                        fields.setParametername(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getParametername());
                        fields.setValidationregex(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getValidationregex());
                        REGISTRATION.add(fields);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return REGISTRATION;
    }

    //Check Input Textfields Enabled or Not In REGISTRATION
    public final boolean FieldCheck(String fieldName) {
        // Scans the whole list without stopping, so with duplicate names the last match decides. A
        // descriptor with a null name makes equals throw; the catch then returns the value found
        // so far.
        boolean enabled = false;
        try {
            if (REGISTRATION != null && !REGISTRATION.isEmpty()) {
                for (int i = 0; i < REGISTRATION.size(); i++) {
                    if (REGISTRATION.get(i).getName().equals(fieldName)) {
                        enabled = REGISTRATION.get(i).isEnabled();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return enabled;
    }

    //Check Input Fields IsMANDATORY In REGISTRATION
    public final boolean FieldCheck_IsMandatory(String fieldName) {
        // Same scan as FieldCheck for the mandatory flag; a missing descriptor yields false, so
        // the slot is treated as optional.
        boolean mandatory = false;
        try {
            if (REGISTRATION != null && REGISTRATION.size() > 0) {
                for (int i = 0; i < REGISTRATION.size(); i++) {
                    if (REGISTRATION.get(i).getName().equals(fieldName)) {
                        mandatory = REGISTRATION.get(i).isIsmandatory();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return mandatory;
    }

    //Get Length Integer In REGISTRATION
    public final int FieldCheck_Length(String fieldName, String type) {
        // Returns the descriptor's min or max length for "min" or "max", and 0 for any other type
        // string or an unknown field. For a field with min 4 and max 10, "min" gives 4 and "max"
        // gives 10.
        int length = 0;
        try {
            if (REGISTRATION != null && REGISTRATION.size() > 0) {
                for (int i = 0; i < REGISTRATION.size(); i++) {
                    if (REGISTRATION.get(i).getName().equals(fieldName)) {
                        if (type.equals("min")) {
                            length = REGISTRATION.get(i).getMinlength();
                        } else if (type.equals("max")) {
                            length = REGISTRATION.get(i).getMaxlength();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return length;
    }

    //Get String Data In REGISTRATION
    public final String FieldData(String fieldName, String Datatype) {
        // Returns the title, type, default value or parameter name for the four keys in TITLE,
        // TYPE, DEFAULTVALUE and PARAMETERNAME. An unknown field or key gives "". Like the other
        // lookups, the last descriptor with a matching name wins.
        String data = "";
        try {
            if (REGISTRATION != null && REGISTRATION.size() > 0) {
                for (int i = 0; i < REGISTRATION.size(); i++) {
                    if (REGISTRATION.get(i).getName().equals(fieldName)) {
                        if (Datatype.equals("title")) {
                            data = REGISTRATION.get(i).getTitle();
                        } else if (Datatype.equals("type")) {
                            data = REGISTRATION.get(i).getType();
                        } else if (Datatype.equals("defaultvalue")) {
                            data = REGISTRATION.get(i).getDefaultvalue();
                        } else if (Datatype.equals("parametername")) {
                            data = REGISTRATION.get(i).getParametername();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // A value the config leaves null is given as "", as for an unknown field.
        return data != null ? data : "";

    }

    //---------------------------------My TextWatcher------------------------------------------------
    public class MyTextWatcher implements TextWatcher {
        /**
         * The input this watcher was created for; afterTextChanged switches on its id to pick the
         * validator.
         */
        public View view;

        public MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                // Only the username and the fifteen slot ids have cases; a watcher on any other
                // view does nothing.
                switch (view.getId()) {
                    case R.id.input_username:
                        // A blank box hides its label instead of validating, so clearing a box
                        // while typing shows no error. A blank mandatory field is still caught by
                        // the submit chain.
                        if (!inputUserName.getText().toString().trim().isEmpty())
                            validateUserName();
                        else
                            errorinputUserName.setVisibility(View.GONE);
                        break;
                    case R.id.input_field1:
                        // Slot watchers call the same validateFieldN as submit, so a length error
                        // shows while typing and clears once the length falls in range.
                        if (!input_field1.getText().toString().trim().isEmpty())
                            validateField1();
                        else
                            errorinputfield1.setVisibility(View.GONE);
                        break;
                    case R.id.input_field2:
                        if (!input_field2.getText().toString().trim().isEmpty())
                            validateField2();
                        else
                            errorinputfield2.setVisibility(View.GONE);
                        break;
                    case R.id.input_field3:
                        if (!input_field3.getText().toString().trim().isEmpty())
                            validateField3();
                        else
                            errorinputfield3.setVisibility(View.GONE);
                        break;
                    case R.id.input_field4:
                        if (!input_field4.getText().toString().trim().isEmpty())
                            validateField4();
                        else
                            errorinputfield4.setVisibility(View.GONE);
                        break;
                    case R.id.input_field5:
                        if (!input_field5.getText().toString().trim().isEmpty())
                            validateField5();
                        else
                            errorinputfield5.setVisibility(View.GONE);
                        break;
                    case R.id.input_field6:
                        if (!input_field6.getText().toString().trim().isEmpty())
                            validateField6();
                        else
                            errorinputfield6.setVisibility(View.GONE);
                        break;
                    case R.id.input_field7:
                        if (!input_field7.getText().toString().trim().isEmpty())
                            validateField7();
                        else
                            errorinputfield7.setVisibility(View.GONE);
                        break;
                    case R.id.input_field8:
                        if (!input_field8.getText().toString().trim().isEmpty())
                            validateField8();
                        else
                            errorinputfield8.setVisibility(View.GONE);
                        break;
                    case R.id.input_field9:
                        if (!input_field9.getText().toString().trim().isEmpty())
                            validateField9();
                        else
                            errorinputfield9.setVisibility(View.GONE);
                        break;
                    case R.id.input_field10:
                        if (!input_field10.getText().toString().trim().isEmpty())
                            validateField10();
                        else
                            errorinputfield10.setVisibility(View.GONE);
                        break;
                    case R.id.input_field11:
                        if (!input_field11.getText().toString().trim().isEmpty())
                            validateField11();
                        else
                            errorinputfield11.setVisibility(View.GONE);
                        break;
                    case R.id.input_field12:
                        if (!input_field12.getText().toString().trim().isEmpty())
                            validateField12();
                        else
                            errorinputfield12.setVisibility(View.GONE);
                        break;
                    case R.id.input_field13:
                        if (!input_field13.getText().toString().trim().isEmpty())
                            validateField13();
                        else
                            errorinputfield13.setVisibility(View.GONE);
                        break;
                    case R.id.input_field14:
                        if (!input_field14.getText().toString().trim().isEmpty())
                            validateField14();
                        else
                            errorinputfield14.setVisibility(View.GONE);
                        break;
                    case R.id.input_field15:
                        if (!input_field15.getText().toString().trim().isEmpty())
                            validateField15();
                        else
                            errorinputfield15.setVisibility(View.GONE);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super first keeps the base class's result handling, then this class reads the
        // two request codes it started.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == Constants.CAPTURE_DATA_REQUEST) {
                // Defaults for a missing reply. With no data intent or no status extra, the status
                // stays "USER CANCELLED". That is not "SUCCESS", so the toast below shows it and
                // nothing is sent.
                String captureStatus = "USER CANCELLED";
                String captureData = "";
                String captureType = "";
                if (data != null) {
                    if (data.getStringExtra(Constants.INTENTS.CAPTURE_DATA_STATUS) != null) {
                        captureStatus = data.getStringExtra(Constants.INTENTS.CAPTURE_DATA_STATUS);
                    }
                    if (data.getStringExtra(Constants.INTENTS.CAPTURE_DATA) != null) {
                        captureData = data.getStringExtra(Constants.INTENTS.CAPTURE_DATA);
                    }
                    if (data.getStringExtra(Constants.INTENTS.CAPTURE_TYPE) != null) {
                        captureType = data.getStringExtra(Constants.INTENTS.CAPTURE_TYPE);
                    }
                }
                if (captureStatus != null) {
                    // Only the exact text "SUCCESS" posts the capture; any other status is shown
                    // in a toast.
                    if (captureStatus.equals("SUCCESS")) {
                        if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                            pDialog.setMessage(AppConfig.PLEASEWAIT);
                            showDialog();
                            final String finalCaptureType = captureType;
                            final String finalCaptureData1 = captureData;
                            // The body carries the session mobile, the outlet id, the capture data
                            // and type, the stored ID number, the reference key and the device
                            // location. All of them except the capture come from the session.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("mobile", session.getPrefIPayCustomer());
                                jsonObject.put(AppConfig.OUTLETID, session.LOGIN_RESPONSE().getIpayoutletid());
                                jsonObject.put(AppConfig.CAPTUREDATA, finalCaptureData1);
                                jsonObject.put(AppConfig.CAPTURETYPE, finalCaptureType);
                                jsonObject.put(AppConfig.AADHAARNUMBER, session.getRemitter_Aadhaarnumber());
                                jsonObject.put(AppConfig.REFERENCEKEY, session.getReferenceKey());
                                // The location is whatever the session holds now, not a fresh fix
                                // from the bound service.
                                jsonObject.put(AppConfig.LATLONG, session.getDeviceLOC());
                            } catch (JSONException e) {
                                // A failed put leaves only the keys added before it, and the
                                // request is still sent.
                                e.printStackTrace();
                            }
                            // The request is enqueued from a worker thread. Both callbacks run off
                            // the main thread, so every UI change below goes through
                            // runOnUiThread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (AppConfig.LOG) {
                                        // Only the keys are logged; the body carries biometric and Aadhaar data.
                                        Log.e("map : ", String.valueOf(jsonObject.names()));
                                    }
                                    // The token and format travel in the URL query string; the
                                    // JSON text is the request body.
                                    OkhttpUtil.getInstance().RawRequest(AppConfig.IPAY_REMITTER_KYC_URL + "?" + AppConfig.API_TOKEN + "=" + session.getUSER_API_TOKEN() + "&" + AppConfig.FORMAT + "=" + AppConfig.JSON,jsonObject.toString()).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideDialog();
                                                    // A network failure closes progress and shows the
                                                    // exception text; nothing is retried.
                                                    Toast.makeText(IPayCreateSenderActCodeActivity.this, "onFailure." + e.toString(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                            String res = "";
                                            if (response.body() != null) {
                                                // The body can be read only once, so it is kept in
                                                // res for logging and parsing.
                                                res = response.body().string();
                                            }
                                            if (AppConfig.LOG) {
                                                Log.e("success........", "success" + res);
                                            }
                                            // The progress dialog goes with every reply, also one that is empty or does
                                            // not parse.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideDialog();
                                                }
                                            });
                                            // "null", empty and "[]" are treated as no result.
                                            // Nothing further runs for them.
                                            if (!res.equals("null") && !res.isEmpty() && !res.equals("[]")) {
                                                try {
                                                    // Missing "statuscode" or "status" keys stay "". An
                                                    // empty code then takes the warning branch with an
                                                    // empty title.
                                                    final JSONObject object = new JSONObject(res);
                                                    String statuscode = "";
                                                    String status = "";
                                                    if (object.has("statuscode"))
                                                        statuscode = object.getString("statuscode");
                                                    if (object.has("status"))
                                                        status = object.getString("status");

                                                    // On "TXN" a toast shows the returned status and
                                                    // BALUPDATELISTENER_IPAY receives
                                                    // "REMITTER_DETAILS". finish() is inside the null
                                                    // check, so without a registered listener this
                                                    // screen stays open.
                                                    if (statuscode.equals("TXN")) {
                                                        final String finalStatus1 = status;
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                hideDialog();
                                                                Toast.makeText(CONTEXT, "KYC_UPDATE = " + finalStatus1, Toast.LENGTH_LONG).show();
                                                                if (AppConfig.BALUPDATELISTENER_IPAY != null) {
                                                                    AppConfig.BALUPDATELISTENER_IPAY.onUpdate(session, null, "REMITTER_DETAILS", "");
                                                                    finish();
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        // Any other code shows the code as title and the
                                                        // status as message.
                                                        final String finalStatuscode = statuscode;
                                                        final String finalStatus = status;
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                hideDialog();
                                                                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                                                                        .setTitleText(finalStatuscode)
                                                                        .setContentText(finalStatus)
                                                                        .show();
                                                            }
                                                        });
                                                    }
                                                } catch (JSONException e) {
                                                    // A body that is not a JSON object, such as an HTML
                                                    // error page, ends here with a generic toast.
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
                            new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(getString(R.string.oops))
                                    .setContentText(getString(R.string.network_conn))
                                    .show();
                        }

                    } else {
                        Toast.makeText(this, "CAPTURE_DATA_STATUS == " + captureStatus, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "USER CANCELLED", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == REQUEST_CHECK_SETTINGS) {
                // Result of the settings dialog opened from showSettingDialog.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // RESULT_OK means the user turned location on, so updates are requested
                        // from the bound service.
                        mService.requestLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        // On cancel the check runs again while location is still off, so each
                        // refusal brings the prompt back.
                        if (!Common.isLocationEnabled(CONTEXT)) {
                            showSettingDialog();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    // A reference to the service used to get location updates.
    public LocationUpdatesService mService = null;

    // Tracks the bound state of the service.
    public boolean mBound = false;

    /**
     * Returns the current state of the permissions needed.
     */
    private boolean checkPermissions() {
        // Only fine location is checked; coarse permission alone counts as not granted.
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void requestPermissions() {
        // True after an earlier denial, unless the user chose not to be asked again; then the
        // snackbar explains first and its OK button asks.
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

        // Provide an additional rationale to the user when the request was denied before.
        if (shouldProvideRationale) {
            Snackbar.make(
                    findViewById(R.id.coordinator2),
                    R.string.permission_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(IPayCreateSenderActCodeActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    }).show();
        } else {
            // First request, or a request after the user chose not to be asked again.
            ActivityCompat.requestPermissions(IPayCreateSenderActCodeActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (AppConfig.LOG) {
            Log.e(TAG, "onRequestPermissionResult");
        }
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // Only one permission is requested, so only grantResults[0] is examined; an empty
            // array means the prompt was cancelled.
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                if (AppConfig.LOG) {
                    Log.e(TAG, "User interaction was cancelled.");
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                if (!Common.isLocationEnabled(CONTEXT)) {
                    // Once permission is granted, location settings are checked only when location
                    // is off.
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
                                // Opens this app's details page in settings, in a new task, so the
                                // user can grant the permission there.
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", "com.obneza", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }).show();
            }
        }
    }

    /**
     * Uses a {@link LocationSettingsRequest.Builder} to build
     * a {@link LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    private void showSettingDialog() {

        // Begin by checking if the device has the necessary location settings.
        mSettingsClient = LocationServices.getSettingsClient(CONTEXT);

        // Interval 10 s, fastest 5 s, high accuracy. This request is used only to check device
        // settings; updates themselves are requested through the service.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000L);
        mLocationRequest.setFastestInterval(5000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mLocationSettingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest).build();
        try {
            // Both listeners are tied to this activity, so the Tasks API drops them when the
            // activity stops and a late result cannot reach a stopped screen.
            mSettingsClient
                    .checkLocationSettings(mLocationSettingsRequest)
                    .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            // mService is set only once onServiceConnected has run for the binding
                            // made in onStart. Before that no updates are requested.
                            if (mService != null)
                                mService.requestLocationUpdates();

                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // The cast assumes the settings check fails with an ApiException,
                            // whose status code selects the branch.
                            int statusCode = ((ApiException) e).getStatusCode();
                            switch (statusCode) {
                                // Only RESOLUTION_REQUIRED is handled; any other status, such as
                                // settings that cannot be changed, is ignored without a message.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        // Show the dialog by calling startResolutionForResult(), and check the
                                        // result in onActivityResult().
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        // Opens the system dialog; its answer arrives in
                                        // onActivityResult under REQUEST_CHECK_SETTINGS.
                                        rae.startResolutionForResult(IPayCreateSenderActCodeActivity.this, REQUEST_CHECK_SETTINGS);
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

    // Monitor the connection to the service
    public final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to LocalBinder succeeds only for a service bound in the same process.
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            mService = binder.getService();
            // Both fields change together here and in onServiceDisconnected, so mBound is true
            // exactly while mService is set by this connection.
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing mService makes the settings success callback skip requesting updates until
            // the service connects again.
            mService = null;
            mBound = false;
        }
    };

    @Override
    public void onStart() {

        // BIND_AUTO_CREATE starts the service if it is not running, so the binding does not depend
        // on the service having been started elsewhere.
        super.onStart();
        // Bind to the location updates service: here, not in onCreate, so the binding comes back
        // after each onStop (e.g. behind the scan screen).
        bindService(new Intent(this, LocationUpdatesService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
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
        // Unbinds only when onServiceConnected has already run; mBound is set only there.
        if (mBound) {
            // Unbind from the location updates service.
            unbindService(mServiceConnection);
            mBound = false;
        }
        super.onStop();
    }

    public final void Biometric() {
        // A stored KYC charge above 0 shows a confirmation with the amount, and Continue opens the
        // scan. A charge of 0 opens the scan at once. A charge that is not a number makes
        // parseDouble throw; the catch logs it and no scan starts. The device list comes from
        // session JSON parsed by Gson into SettingResponse.
        try {
            if (0.0 < Double.parseDouble(session.getKyccharge())) {
                new FancyAlertDialogs.Builder(CONTEXT)
                        .setBackgroundColor(Color.parseColor(AppConfig.WARNING))
                        .setTitle(CONTEXT.getResources().getString(R.string.title))
                        .setMessage("E-KYC Charge : \u20B9 " + session.getKyccharge())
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
                                // The same launch as the zero-charge branch. Capture status, data
                                // and type are read in this class only by the CAPTURE_DATA_REQUEST
                                // branch of onActivityResult.
                                ScanFingerprintDataActivity.Companion.startWithResult(IPayCreateSenderActCodeActivity.this, new Gson().fromJson(session.DMTDevicelist(), SettingResponse.class).getAepsdevicelist(), false, false, true, session.isFaceAuthAvailable(), session.pidOptionWadh());
                            }
                        })
                        .OnNegativeClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {
                            }
                        })
                        .build();
            } else {
                // No charge confirmation when the charge is 0 or negative; the scan opens
                // directly.
                ScanFingerprintDataActivity.Companion.startWithResult(IPayCreateSenderActCodeActivity.this, new Gson().fromJson(session.DMTDevicelist(), SettingResponse.class).getAepsdevicelist(), false, false, true, session.isFaceAuthAvailable(), session.pidOptionWadh());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Logged with the class tag, so a bad charge value or device list is reported instead
            // of ending the screen.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
