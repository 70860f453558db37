/*
 * Shows a form for verifying an existing sender: the mobile number comes from the session, up to
 * fifteen generic rows are built from the enabled registration fields copied out of IPayConstant,
 * and an OTP box is always shown. On submit the inputs are checked in a fixed order and the OTP is
 * posted to one of two validate URLs, chosen by the session's DMR type, with this activity as the
 * RequestListener. The reply arrives in onStatus, which either closes the screen, moves on to
 * IPayTabsActivity, or switches to a biometric KYC step. The fingerprint result returns in
 * onActivityResult, which posts the KYC request with OkHttp and hands every dialog and toast back
 * to the UI thread. Alongside this, a bound LocationUpdatesService is asked for updates once the
 * location permission and device settings pass.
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
import com.obneza.ipaydmr.ipayrequestmanager.IPayBeneficiaryValidationRequest;
import com.obneza.ipaydmr.model.IPayRegistrationFields;
import com.obneza.ipaydmr.utils.IPayConstant;
import com.obneza.listener.BalUpdateListener;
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
 * Handles clicks for both the add and the biometric buttons itself, and implements RequestListener
 * so that the validate request started in RemitterValidate reports back through onStatus.
 */
public class IPayCreateSenderIsVerifiedActivity extends AppCompatActivity implements View.OnClickListener, RequestListener {

    /**
     * Used as the breadcrumb text passed to FirebaseCrashlytics.log before exceptions are
     * recorded.
     */
    public static final String TAG = IPayCreateSenderIsVerifiedActivity.class.getSimpleName();
    static {
        // Runs once when the class is loaded, before any instance's onCreate, so vector drawables
        // referenced from resources can be inflated by AppCompat widgets on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Holds this activity once loadUI has run. Every dialog builder and toast in the class uses
     * it, and dialogs need an activity context rather than the application context.
     */
    public Context CONTEXT;
    public CoordinatorLayout coordinatorLayout;
    public Toolbar toolbar;
    public SessionManager session;
    /**
     * Set to this activity in loadUI and handed to the request singleton, so the validate reply is
     * delivered to onStatus.
     */
    public RequestListener requestListener;
    /**
     * A single non-cancellable progress dialog is shared by the OTP validation and the KYC upload.
     * showDialog and hideDialog both check isShowing first, so calling either of them twice in a
     * row does no harm.
     */
    public ProgressDialog pDialog;
    /**
     * The row that wraps the OTP input. loadUI always makes it visible, because this screen
     * submits an OTP in every case.
     */
    public LinearLayout otp;

    /**
     * input_field1 to input_field15 are generic slots. Slot N is bound to the registration entry
     * whose name equals TEXT_FIELDN, so what a slot holds depends only on the configuration list.
     */
    public EditText inputUserName, input_field1, input_field2, input_field3, input_field4, input_field5, input_field6, input_field7, input_field8, input_field9, input_field10, input_field11, input_field12, input_field13, input_field14, input_field15, inputOtp;
    public Button btn_add;
    /**
     * Each error label sits under its input. The validators fill it and show it, and MyTextWatcher
     * hides it when its input is emptied.
     */
    public TextView errorinputUserName, errorinputfield1, errorinputfield2, errorinputfield3, errorinputfield4, errorinputfield5, errorinputfield6, errorinputfield7, errorinputfield8, errorinputfield9, errorinputfield10, errorinputfield11, errorinputfield12, errorinputfield13, errorinputfield14, errorinputfield15, errorinputOtp;
    public RadioGroup radioGroup;
    public RadioButton male, female;
    /**
     * Prefix for length errors. The entry's title is appended to it, so a field titled City shows
     * "Please enter the City".
     */
    public String ERROR_MSG = "Please enter the ";

    /**
     * Keys passed to FieldData. Their values must match the literals FieldData compares against
     * ("title", "type", "defaultvalue", "parametername"); any other key makes FieldData return an
     * empty string.
     */
    public String TITLE = "title", DEFAULTVALUE = "defaultvalue", TYPE = "type", PARAMETERNAME = "parametername";
    /**
     * Compared with IPayRegistrationFields.getName(). A configured entry with any other name is
     * never bound to a slot, so it is neither shown nor validated here.
     */
    public String TEXT_FIELD1 = "field1", TEXT_FIELD2 = "field2", TEXT_FIELD3 = "field3", TEXT_FIELD4 = "field4", TEXT_FIELD5 = "field5", TEXT_FIELD6 = "field6", TEXT_FIELD7 = "field7", TEXT_FIELD8 = "field8", TEXT_FIELD9 = "field9", TEXT_FIELD10 = "field10", TEXT_FIELD11 = "field11", TEXT_FIELD12 = "field12", TEXT_FIELD13 = "field13", TEXT_FIELD14 = "field14", TEXT_FIELD15 = "field15";
    public String selectGender = "MALE";

    /*......Registration Fields.......*/
    public List<IPayRegistrationFields> REGISTRATION;

    /*........Location Fetch........*/
    public LocationUpdatesService mService = null;
    /**
     * True between onServiceConnected and either onServiceDisconnected or onStop. onStop reads it
     * so that unbindService is only called on a live binding.
     */
    public boolean mBound = false;
    /**
     * The two request codes keep the settings-resolution result (onActivityResult) apart from the
     * permission result (onRequestPermissionsResult).
     */
    public static final int REQUEST_CHECK_SETTINGS = 100;
    public static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Both of these are rebuilt on every call to showSettingDialog; nothing else reads them.
     */
    public SettingsClient mSettingsClient;
    public LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Receives the binding started in onStart. The framework calls these methods on the main
     * thread, so mService and mBound are written and read on that one thread.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast holds only because LocationUpdatesService runs in this process and returns
            // its LocalBinder from onBind.
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The framework calls this when the service's process goes away unexpectedly, not on
            // unbindService. A normal unbind is handled in onStop.
            mService = null;
            mBound = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with the keyboard hidden. requestFocus later switches the window to
        // SOFT_INPUT_STATE_ALWAYS_VISIBLE once a validator moves focus to a bad field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // All setup lives in loadUI, so onStatus can call it again to rebuild the screen after a
        // successful verification.
        loadUI();

    }

    /**
     * The order of steps matters here. The layout must be set before any findViewById call, and
     * REGISTRATION must be filled before the field blocks, because FieldCheck and FieldData read
     * it. When this runs a second time, setContentView replaces every view, so typed text and
     * error labels are lost, the field list is copied again from IPayConstant, and the location
     * checks run again. Any exception stops the rest of the setup and is recorded to Crashlytics.
     */
    private void loadUI(){
        try {

            // Inflates a new view tree. Every view field below is looked up again, so references
            // from an earlier call point at views that are no longer shown.
            setContentView(R.layout.activity_ipay_remitter);
            // Assigning the same activity again on a rerun is harmless, and it guarantees both
            // fields are set before any dialog or request uses them.
            CONTEXT = this;
            requestListener = this;

/*.........................Progress dialog...................*/
            pDialog = new ProgressDialog(CONTEXT);
            // With cancel turned off, the user cannot dismiss the wait dialog while a request is
            // running; only hideDialog removes it.
            pDialog.setCancelable(false);

/*.........................Toolbar...................*/
            toolbar = findViewById(R.id.toolbar);

/*.........................Session...................*/
            session = new SessionManager(getApplicationContext());

/*.........................Toolbar Title...................*/

            toolbar.setTitle("Verified Remitter");
            // The toolbar's title is set before it becomes the support action bar.
            setSupportActionBar(toolbar);

/*.........................Toolbar Icon...................*/

            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
            // The toolbar's back arrow does the same as the system back button and closes this
            // screen.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });


/*.........................Main View...................*/
            coordinatorLayout = findViewById(R.id.coordinatorabout);

/*.........................Registration Field...................*/
            getRegistrationField();

/*.........................Features...................*/
            inputUserName = findViewById(R.id.input_username);
            // Prefilled from the session before the watchers are attached further down, so this
            // setText does not trigger validation. validateUserName later requires more than nine
            // characters after trimming.
            inputUserName.setText(session.getPrefIPayCustomer());
            errorinputUserName = findViewById(R.id.errorinputUserName);

            input_field1=findViewById(R.id.input_field1);
            errorinputfield1=findViewById(R.id.errorinputfield1);
            // The same pattern repeats for all fifteen slots. A slot is shown only if an enabled
            // entry with its name exists, and its hint is set to the entry's title.
            // getRegistrationField keeps enabled entries only, so a disabled or missing entry
            // hides the row.
            if (FieldCheck(TEXT_FIELD1)){
                findViewById(R.id.field1).setVisibility(View.VISIBLE);
                input_field1.setHint(FieldData(TEXT_FIELD1,TITLE));

                // The default is put into the field only if it is non-empty and not the
                // four-character text "null". So a default of "abc" fills the box, while "" or
                // "null" leave it blank. FieldData already turns a null default into "".
                if (FieldData(TEXT_FIELD1,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD1,DEFAULTVALUE).equals("null")){
                    input_field1.setText(FieldData(TEXT_FIELD1,DEFAULTVALUE));
                }

                // Only "text" and "numeric" change the keyboard. Any other type, and an empty
                // type, keeps the input type declared in the layout.
                if (FieldData(TEXT_FIELD1,TYPE).equals("text")){
                    input_field1.setInputType(InputType.TYPE_CLASS_TEXT);
                }else if (FieldData(TEXT_FIELD1,TYPE).equals("numeric")){
                    input_field1.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }else {
                // A hidden slot is still passed through validateField1 on submit. Its mandatory
                // lookup finds no entry and returns false, so the hidden slot always passes.
                findViewById(R.id.field1).setVisibility(View.GONE);
            }

            // Slot 2 follows the same pattern as slot 1, bound to the entry named field2.
            input_field2=findViewById(R.id.input_field2);
            errorinputfield2=findViewById(R.id.errorinputfield2);
            if (FieldCheck(TEXT_FIELD2)){
                findViewById(R.id.field2).setVisibility(View.VISIBLE);
                input_field2.setHint(FieldData(TEXT_FIELD2,TITLE));

                if (FieldData(TEXT_FIELD2,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD2,DEFAULTVALUE).equals("null")){
                    input_field2.setText(FieldData(TEXT_FIELD2,DEFAULTVALUE));
                }

                if (FieldData(TEXT_FIELD2,TYPE).equals("text")){
                    input_field2.setInputType(InputType.TYPE_CLASS_TEXT);
                }else if (FieldData(TEXT_FIELD2,TYPE).equals("numeric")){
                    input_field2.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }else {
                findViewById(R.id.field2).setVisibility(View.GONE);
            }


            // Slot 3 follows the same pattern, bound to the entry named field3.
            input_field3=findViewById(R.id.input_field3);
            errorinputfield3=findViewById(R.id.errorinputfield3);
            if (FieldCheck(TEXT_FIELD3)){
                findViewById(R.id.field3).setVisibility(View.VISIBLE);
                input_field3.setHint(FieldData(TEXT_FIELD3,TITLE));

                if (FieldData(TEXT_FIELD3,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD3,DEFAULTVALUE).equals("null")){
                    input_field3.setText(FieldData(TEXT_FIELD3,DEFAULTVALUE));
                }

                if (FieldData(TEXT_FIELD3,TYPE).equals("text")){
                    input_field3.setInputType(InputType.TYPE_CLASS_TEXT);
                }else if (FieldData(TEXT_FIELD3,TYPE).equals("numeric")){
                    input_field3.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }else {
                findViewById(R.id.field3).setVisibility(View.GONE);
            }

            // Slot 4 follows the same pattern, bound to the entry named field4.
            input_field4=findViewById(R.id.input_field4);
            errorinputfield4=findViewById(R.id.errorinputfield4);
            if (FieldCheck(TEXT_FIELD4)){
                findViewById(R.id.field4).setVisibility(View.VISIBLE);
                input_field4.setHint(FieldData(TEXT_FIELD4,TITLE));

                if (FieldData(TEXT_FIELD4,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD4,DEFAULTVALUE).equals("null")){
                    input_field4.setText(FieldData(TEXT_FIELD4,DEFAULTVALUE));
                }

                if (FieldData(TEXT_FIELD4,TYPE).equals("text")){
                    input_field4.setInputType(InputType.TYPE_CLASS_TEXT);
                }else if (FieldData(TEXT_FIELD4,TYPE).equals("numeric")){
                    input_field4.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }else {
                findViewById(R.id.field4).setVisibility(View.GONE);
            }

            // Slot 5 follows the same pattern, bound to the entry named field5.
            input_field5=findViewById(R.id.input_field5);
            errorinputfield5=findViewById(R.id.errorinputfield5);
            if (FieldCheck(TEXT_FIELD5)){
                findViewById(R.id.field5).setVisibility(View.VISIBLE);
                input_field5.setHint(FieldData(TEXT_FIELD5,TITLE));

                if (FieldData(TEXT_FIELD5,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD5,DEFAULTVALUE).equals("null")){
                    input_field5.setText(FieldData(TEXT_FIELD5,DEFAULTVALUE));
                }

                if (FieldData(TEXT_FIELD5,TYPE).equals("text")){
                    input_field5.setInputType(InputType.TYPE_CLASS_TEXT);
                }else if (FieldData(TEXT_FIELD5,TYPE).equals("numeric")){
                    input_field5.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }else {
                findViewById(R.id.field5).setVisibility(View.GONE);
            }

            // Slot 6 follows the same pattern, bound to the entry named field6.
            input_field6=findViewById(R.id.input_field6);
            errorinputfield6=findViewById(R.id.errorinputfield6);
            if (FieldCheck(TEXT_FIELD6)){
                findViewById(R.id.field6).setVisibility(View.VISIBLE);
                input_field6.setHint(FieldData(TEXT_FIELD6,TITLE));

                if (FieldData(TEXT_FIELD6,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD6,DEFAULTVALUE).equals("null")){
                    input_field6.setText(FieldData(TEXT_FIELD6,DEFAULTVALUE));
                }

                if (FieldData(TEXT_FIELD6,TYPE).equals("text")){
                    input_field6.setInputType(InputType.TYPE_CLASS_TEXT);
                }else if (FieldData(TEXT_FIELD6,TYPE).equals("numeric")){
                    input_field6.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }else {
                findViewById(R.id.field6).setVisibility(View.GONE);
            }

            // Slot 7 follows the same pattern, bound to the entry named field7.
            input_field7=findViewById(R.id.input_field7);
            errorinputfield7=findViewById(R.id.errorinputfield7);
            if (FieldCheck(TEXT_FIELD7)){
                findViewById(R.id.field7).setVisibility(View.VISIBLE);
                input_field7.setHint(FieldData(TEXT_FIELD7,TITLE));

                if (FieldData(TEXT_FIELD7,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD7,DEFAULTVALUE).equals("null")){
                    input_field7.setText(FieldData(TEXT_FIELD7,DEFAULTVALUE));
                }

                if (FieldData(TEXT_FIELD7,TYPE).equals("text")){
                    input_field7.setInputType(InputType.TYPE_CLASS_TEXT);
                }else if (FieldData(TEXT_FIELD7,TYPE).equals("numeric")){
                    input_field7.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }else {
                findViewById(R.id.field7).setVisibility(View.GONE);
            }

            // Slot 8 follows the same pattern, bound to the entry named field8.
            input_field8=findViewById(R.id.input_field8);
            errorinputfield8=findViewById(R.id.errorinputfield8);
            if (FieldCheck(TEXT_FIELD8)){
                findViewById(R.id.field8).setVisibility(View.VISIBLE);
                input_field8.setHint(FieldData(TEXT_FIELD8,TITLE));

                if (FieldData(TEXT_FIELD8,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD8,DEFAULTVALUE).equals("null")){
                    input_field8.setText(FieldData(TEXT_FIELD8,DEFAULTVALUE));
                }

                if (FieldData(TEXT_FIELD8,TYPE).equals("text")){
                    input_field8.setInputType(InputType.TYPE_CLASS_TEXT);
                }else if (FieldData(TEXT_FIELD8,TYPE).equals("numeric")){
                    input_field8.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }else {
                findViewById(R.id.field8).setVisibility(View.GONE);
            }

            // Slot 9 follows the same pattern, bound to the entry named field9.
            input_field9=findViewById(R.id.input_field9);
            errorinputfield9=findViewById(R.id.errorinputfield9);
            if (FieldCheck(TEXT_FIELD9)){
                findViewById(R.id.field9).setVisibility(View.VISIBLE);
                input_field9.setHint(FieldData(TEXT_FIELD9,TITLE));

                if (FieldData(TEXT_FIELD9,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD9,DEFAULTVALUE).equals("null")){
                    input_field9.setText(FieldData(TEXT_FIELD9,DEFAULTVALUE));
                }

                if (FieldData(TEXT_FIELD9,TYPE).equals("text")){
                    input_field9.setInputType(InputType.TYPE_CLASS_TEXT);
                }else if (FieldData(TEXT_FIELD9,TYPE).equals("numeric")){
                    input_field9.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }else {
                findViewById(R.id.field9).setVisibility(View.GONE);
            }

            // Slot 10 follows the same pattern, bound to the entry named field10.
            input_field10=findViewById(R.id.input_field10);
            errorinputfield10=findViewById(R.id.errorinputfield10);
            if (FieldCheck(TEXT_FIELD10)){
                findViewById(R.id.field10).setVisibility(View.VISIBLE);
                input_field10.setHint(FieldData(TEXT_FIELD10,TITLE));

                if (FieldData(TEXT_FIELD10,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD10,DEFAULTVALUE).equals("null")){
                    input_field10.setText(FieldData(TEXT_FIELD10,DEFAULTVALUE));
                }

                if (FieldData(TEXT_FIELD10,TYPE).equals("text")){
                    input_field10.setInputType(InputType.TYPE_CLASS_TEXT);
                }else if (FieldData(TEXT_FIELD10,TYPE).equals("numeric")){
                    input_field10.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }else {
                findViewById(R.id.field10).setVisibility(View.GONE);
            }

            // Slot 11 follows the same pattern, bound to the entry named field11.
            input_field11=findViewById(R.id.input_field11);
            errorinputfield11=findViewById(R.id.errorinputfield11);
            if (FieldCheck(TEXT_FIELD11)){
                findViewById(R.id.field11).setVisibility(View.VISIBLE);
                input_field11.setHint(FieldData(TEXT_FIELD11,TITLE));

                if (FieldData(TEXT_FIELD11,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD11,DEFAULTVALUE).equals("null")){
                    input_field11.setText(FieldData(TEXT_FIELD11,DEFAULTVALUE));
                }

                if (FieldData(TEXT_FIELD11,TYPE).equals("text")){
                    input_field11.setInputType(InputType.TYPE_CLASS_TEXT);
                }else if (FieldData(TEXT_FIELD11,TYPE).equals("numeric")){
                    input_field11.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }else{
                findViewById(R.id.field11).setVisibility(View.GONE);
            }

            // Slot 12 follows the same pattern, bound to the entry named field12.
            input_field12=findViewById(R.id.input_field12);
            errorinputfield12=findViewById(R.id.errorinputfield12);
            if (FieldCheck(TEXT_FIELD12)){
                findViewById(R.id.field12).setVisibility(View.VISIBLE);
                input_field12.setHint(FieldData(TEXT_FIELD12,TITLE));

                if (FieldData(TEXT_FIELD12,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD12,DEFAULTVALUE).equals("null")){
                    input_field12.setText(FieldData(TEXT_FIELD12,DEFAULTVALUE));
                }

                if (FieldData(TEXT_FIELD12,TYPE).equals("text")){
                    input_field12.setInputType(InputType.TYPE_CLASS_TEXT);
                }else if (FieldData(TEXT_FIELD12,TYPE).equals("numeric")){
                    input_field12.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }else {
                findViewById(R.id.field12).setVisibility(View.GONE);
            }

            // Slot 13 follows the same pattern, bound to the entry named field13.
            input_field13=findViewById(R.id.input_field13);
            errorinputfield13=findViewById(R.id.errorinputfield13);
            if (FieldCheck(TEXT_FIELD13)){
                findViewById(R.id.field13).setVisibility(View.VISIBLE);
                input_field13.setHint(FieldData(TEXT_FIELD13,TITLE));

                if (FieldData(TEXT_FIELD13,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD13,DEFAULTVALUE).equals("null")){
                    input_field13.setText(FieldData(TEXT_FIELD13,DEFAULTVALUE));
                }

                if (FieldData(TEXT_FIELD13,TYPE).equals("text")){
                    input_field13.setInputType(InputType.TYPE_CLASS_TEXT);
                }else if (FieldData(TEXT_FIELD13,TYPE).equals("numeric")){
                    input_field13.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }else {
                findViewById(R.id.field13).setVisibility(View.GONE);
            }

            // Slot 14 follows the same pattern, bound to the entry named field14.
            input_field14=findViewById(R.id.input_field14);
            errorinputfield14=findViewById(R.id.errorinputfield14);
            if (FieldCheck(TEXT_FIELD14)){
                findViewById(R.id.field14).setVisibility(View.VISIBLE);
                input_field14.setHint(FieldData(TEXT_FIELD14,TITLE));

                if (FieldData(TEXT_FIELD14,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD14,DEFAULTVALUE).equals("null")){
                    input_field14.setText(FieldData(TEXT_FIELD14,DEFAULTVALUE));
                }

                if (FieldData(TEXT_FIELD14,TYPE).equals("text")){
                    input_field14.setInputType(InputType.TYPE_CLASS_TEXT);
                }else if (FieldData(TEXT_FIELD14,TYPE).equals("numeric")){
                    input_field14.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }else {
                findViewById(R.id.field14).setVisibility(View.GONE);
            }

            // Slot 15 follows the same pattern, bound to the entry named field15. It is the last
            // slot, so any entry named field16 or beyond is ignored.
            input_field15=findViewById(R.id.input_field15);
            errorinputfield15=findViewById(R.id.errorinputfield15);
            if (FieldCheck(TEXT_FIELD15)){
                findViewById(R.id.field15).setVisibility(View.VISIBLE);
                input_field15.setHint(FieldData(TEXT_FIELD15,TITLE));

                if (FieldData(TEXT_FIELD15,DEFAULTVALUE).length()>0 && !FieldData(TEXT_FIELD15,DEFAULTVALUE).equals("null")){
                    input_field15.setText(FieldData(TEXT_FIELD15,DEFAULTVALUE));
                }

                if (FieldData(TEXT_FIELD15,TYPE).equals("text")){
                    input_field15.setInputType(InputType.TYPE_CLASS_TEXT);
                }else if (FieldData(TEXT_FIELD15,TYPE).equals("numeric")){
                    input_field15.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }else {
                findViewById(R.id.field15).setVisibility(View.GONE);
            }

            // The OTP row is always visible here, because validateOtp is part of every submit.
            otp = findViewById(R.id.otp);
            otp.setVisibility(View.VISIBLE);
            inputOtp = findViewById(R.id.input_otp);
            errorinputOtp = findViewById(R.id.errorinputotp);

/*.........................Buttons...................*/

            findViewById(R.id.btn_sendotp).setVisibility(View.GONE);
            // Clicks are routed to onClick, which tells the two buttons apart by their view id.
            findViewById(R.id.btn_add).setOnClickListener(this);
            findViewById(R.id.btn_add).setVisibility(View.VISIBLE);

            // The listener is attached now, but the button stays hidden until onStatus receives
            // the KYC code and shows it.
            findViewById(R.id.btn_biometric).setOnClickListener(this);
            findViewById(R.id.btn_biometric).setVisibility(View.GONE);

/*.......................Text watcher work...................*/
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

/*.......................Location Service...................*/

            if (!checkPermissions()) {
                new FancyAlertDialogs.Builder(CONTEXT)
                        .setBackgroundColor(Color.parseColor(AppConfig.WHITE))
                        .setTitle(getString(R.string.location_permission))
                        .setMessage(getString(R.string.location_des))
                        .setNegativeBtnText(getResources().getString(R.string.cancel))
                        .setNegativeBtnBackground(Color.parseColor(AppConfig.CANCEL))  //Don't pass R.color.colorvalue
                        .setPositiveBtnText(getResources().getString(R.string.grant_permission))
                        .setPositiveBtnBackground(Color.parseColor(AppConfig.SUCCESS))  //Don't pass R.color.colorvalue
                        .setAnimation(Animation.POP)
                        .isCancellable(false)
                        .setIcon(ContextCompat.getDrawable(CONTEXT, R.drawable.location), Icon.Visible)
                        .OnPositiveClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {
                                // Checks the permission again before asking, in case it was
                                // granted while the dialog was open.
                                if (!checkPermissions()) {
                                    requestPermissions();
                                }
                            }
                        })
                        .OnNegativeClicked(new FancyAlertDialogListener() {
                            // Cancel only closes the dialog. The form stays usable without
                            // location, and the question comes back the next time loadUI runs.
                            @Override
                            public void OnClick() {

                            }
                        })
                        .build();
            } else {
                // The permission is granted but location services are off, so the Play services
                // settings check is started.
                if (!Common.isLocationEnabled(CONTEXT)) {
                    showSettingDialog();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Checks the trimmed length of the username in three bands. Empty shows the first message, one
     * to nine characters show the second, and ten or more pass and hide the label. For example,
     * "12345" fails with the second message. Both failures move focus to the field, and an
     * exception counts as a failure.
     */
    private boolean validateUserName() {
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
            return false;
        }

    }

    /**
     * Checks slot 1 only if its entry is mandatory. When both min and max are 0, no length check
     * is made; otherwise the trimmed length must lie within [min, max], and both bounds give the
     * same message. With min 6 and max 6, "12345" fails and "123456" passes. A non-mandatory slot
     * returns true without touching its label, so an old error stays visible until the field is
     * emptied.
     */
    @SuppressLint("SetTextI18n")
    private boolean validateField1() {
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD1)){
                if (FieldCheck_Length(TEXT_FIELD1,"min")==0 && FieldCheck_Length(TEXT_FIELD1,"max")==0){

                }else {
                    // The lengths are compared on the trimmed text, so spaces at either end never
                    // count toward min or max.
                    if (input_field1.getText().toString().trim().length()<FieldCheck_Length(TEXT_FIELD1,"min")){
                        errorinputfield1.setText(ERROR_MSG+FieldData(TEXT_FIELD1,TITLE));
                        errorinputfield1.setVisibility(View.VISIBLE);
                        requestFocus(input_field1);
                        return false;
                    }else if (input_field1.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD1,"max")){
                        errorinputfield1.setText(ERROR_MSG+FieldData(TEXT_FIELD1,TITLE));
                        errorinputfield1.setVisibility(View.VISIBLE);
                        requestFocus(input_field1);
                        return false;
                    }else {
                        // The label is hidden only on this path. The other paths that return true
                        // leave it as it was.
                        errorinputfield1.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Applies the same mandatory and [min, max] rule as validateField1, to slot 2.
     */
    @SuppressLint("SetTextI18n")
    private boolean validateField2() {
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD2)){
                if (FieldCheck_Length(TEXT_FIELD2,"min")==0 && FieldCheck_Length(TEXT_FIELD2,"max")==0){

                }else {
                    if (input_field2.getText().toString().trim().length()<FieldCheck_Length(TEXT_FIELD2,"min")){
                        errorinputfield2.setText(ERROR_MSG+FieldData(TEXT_FIELD2,TITLE));
                        errorinputfield2.setVisibility(View.VISIBLE);
                        requestFocus(input_field2);
                        return false;
                    }else if (input_field2.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD2,"max")){
                        errorinputfield2.setText(ERROR_MSG+FieldData(TEXT_FIELD2,TITLE));
                        errorinputfield2.setVisibility(View.VISIBLE);
                        requestFocus(input_field2);
                        return false;
                    }else {
                        errorinputfield2.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Applies the same rule as validateField1, to slot 3.
     */
    @SuppressLint("SetTextI18n")
    private boolean validateField3() {
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD3)){
                if (FieldCheck_Length(TEXT_FIELD3,"min")==0 && FieldCheck_Length(TEXT_FIELD3,"max")==0){

                }else {
                    if (input_field3.getText().toString().trim().length()<FieldCheck_Length(TEXT_FIELD3,"min")){
                        errorinputfield3.setText(ERROR_MSG+FieldData(TEXT_FIELD3,TITLE));
                        errorinputfield3.setVisibility(View.VISIBLE);
                        requestFocus(input_field3);
                        return false;
                    }else if (input_field3.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD3,"max")){
                        errorinputfield3.setText(ERROR_MSG+FieldData(TEXT_FIELD3,TITLE));
                        errorinputfield3.setVisibility(View.VISIBLE);
                        requestFocus(input_field3);
                        return false;
                    }else {
                        errorinputfield3.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Applies the same rule as validateField1, to slot 4.
     */
    @SuppressLint("SetTextI18n")
    private boolean validateField4() {
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD4)){
                if (FieldCheck_Length(TEXT_FIELD4,"min")==0 && FieldCheck_Length(TEXT_FIELD4,"max")==0){

                }else {
                    if (input_field4.getText().toString().trim().length()<FieldCheck_Length(TEXT_FIELD4,"min")){
                        errorinputfield4.setText(ERROR_MSG+FieldData(TEXT_FIELD4,TITLE));
                        errorinputfield4.setVisibility(View.VISIBLE);
                        requestFocus(input_field4);
                        return false;
                    }else if (input_field4.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD4,"max")){
                        errorinputfield4.setText(ERROR_MSG+FieldData(TEXT_FIELD4,TITLE));
                        errorinputfield4.setVisibility(View.VISIBLE);
                        requestFocus(input_field4);
                        return false;
                    }else {
                        errorinputfield4.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Applies the same rule as validateField1, to slot 5.
     */
    private boolean validateField5() {
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD5)){
                if (FieldCheck_Length(TEXT_FIELD5,"min")==0 && FieldCheck_Length(TEXT_FIELD5,"max")==0){

                }else {
                    if (input_field5.getText().toString().trim().length()<FieldCheck_Length(TEXT_FIELD5,"min")){
                        errorinputfield5.setText(ERROR_MSG+FieldData(TEXT_FIELD5,TITLE));
                        errorinputfield5.setVisibility(View.VISIBLE);
                        requestFocus(input_field5);
                        return false;
                    }else if (input_field5.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD5,"max")){
                        errorinputfield5.setText(ERROR_MSG+FieldData(TEXT_FIELD5,TITLE));
                        errorinputfield5.setVisibility(View.VISIBLE);
                        requestFocus(input_field5);
                        return false;
                    }else {
                        errorinputfield5.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Applies the same rule as validateField1, to slot 6.
     */
    private boolean validateField6() {
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD6)){
                if (FieldCheck_Length(TEXT_FIELD6,"min")==0 && FieldCheck_Length(TEXT_FIELD6,"max")==0){

                }else {
                    if (input_field6.getText().toString().trim().length()<FieldCheck_Length(TEXT_FIELD6,"min")){
                        errorinputfield6.setText(ERROR_MSG+FieldData(TEXT_FIELD6,TITLE));
                        errorinputfield6.setVisibility(View.VISIBLE);
                        requestFocus(input_field6);
                        return false;
                    }else if (input_field6.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD6,"max")){
                        errorinputfield6.setText(ERROR_MSG+FieldData(TEXT_FIELD6,TITLE));
                        errorinputfield6.setVisibility(View.VISIBLE);
                        requestFocus(input_field6);
                        return false;
                    }else {
                        errorinputfield6.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Applies the same rule as validateField1, to slot 7.
     */
    private boolean validateField7() {
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD7)){
                if (FieldCheck_Length(TEXT_FIELD7,"min")==0 && FieldCheck_Length(TEXT_FIELD7,"max")==0){

                }else {
                    if (input_field7.getText().toString().trim().length()<FieldCheck_Length(TEXT_FIELD7,"min")){
                        errorinputfield7.setText(ERROR_MSG+FieldData(TEXT_FIELD7,TITLE));
                        errorinputfield7.setVisibility(View.VISIBLE);
                        requestFocus(input_field7);
                        return false;
                    }else if (input_field7.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD7,"max")){
                        errorinputfield7.setText(ERROR_MSG+FieldData(TEXT_FIELD7,TITLE));
                        errorinputfield7.setVisibility(View.VISIBLE);
                        requestFocus(input_field7);
                        return false;
                    }else {
                        errorinputfield7.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Applies the same rule as validateField1, to slot 8.
     */
    private boolean validateField8() {
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD8)){
                if (FieldCheck_Length(TEXT_FIELD8,"min")==0 && FieldCheck_Length(TEXT_FIELD8,"max")==0){

                }else {
                    if (input_field8.getText().toString().trim().length()<FieldCheck_Length(TEXT_FIELD8,"min")){
                        errorinputfield8.setText(ERROR_MSG+FieldData(TEXT_FIELD8,TITLE));
                        errorinputfield8.setVisibility(View.VISIBLE);
                        requestFocus(input_field8);
                        return false;
                    }else if (input_field8.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD8,"max")){
                        errorinputfield8.setText(ERROR_MSG+FieldData(TEXT_FIELD8,TITLE));
                        errorinputfield8.setVisibility(View.VISIBLE);
                        requestFocus(input_field8);
                        return false;
                    }else {
                        errorinputfield8.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Applies the same rule as validateField1, to slot 9.
     */
    private boolean validateField9() {
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD9)){
                if (FieldCheck_Length(TEXT_FIELD9,"min")==0 && FieldCheck_Length(TEXT_FIELD9,"max")==0){

                }else {
                    if (input_field9.getText().toString().trim().length()<FieldCheck_Length(TEXT_FIELD9,"min")){
                        errorinputfield9.setText(ERROR_MSG+FieldData(TEXT_FIELD9,TITLE));
                        errorinputfield9.setVisibility(View.VISIBLE);
                        requestFocus(input_field9);
                        return false;
                    }else if (input_field9.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD9,"max")){
                        errorinputfield9.setText(ERROR_MSG+FieldData(TEXT_FIELD9,TITLE));
                        errorinputfield9.setVisibility(View.VISIBLE);
                        requestFocus(input_field9);
                        return false;
                    }else {
                        errorinputfield9.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Applies the same rule as validateField1, to slot 10.
     */
    private boolean validateField10() {
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD10)){
                if (FieldCheck_Length(TEXT_FIELD10,"min")==0 && FieldCheck_Length(TEXT_FIELD10,"max")==0){

                }else {
                    if (input_field10.getText().toString().trim().length()<FieldCheck_Length(TEXT_FIELD10,"min")){
                        errorinputfield10.setText(ERROR_MSG+FieldData(TEXT_FIELD10,TITLE));
                        errorinputfield10.setVisibility(View.VISIBLE);
                        requestFocus(input_field10);
                        return false;
                    }else if (input_field10.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD10,"max")){
                        errorinputfield10.setText(ERROR_MSG+FieldData(TEXT_FIELD10,TITLE));
                        errorinputfield10.setVisibility(View.VISIBLE);
                        requestFocus(input_field10);
                        return false;
                    }else {
                        errorinputfield10.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Applies the same rule as validateField1, to slot 11.
     */
    private boolean validateField11() {
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD11)){
                if (FieldCheck_Length(TEXT_FIELD11,"min")==0 && FieldCheck_Length(TEXT_FIELD11,"max")==0){

                }else {
                    if (input_field11.getText().toString().trim().length()<FieldCheck_Length(TEXT_FIELD11,"min")){
                        errorinputfield11.setText(ERROR_MSG+FieldData(TEXT_FIELD11,TITLE));
                        errorinputfield11.setVisibility(View.VISIBLE);
                        requestFocus(input_field11);
                        return false;
                    }else if (input_field11.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD11,"max")){
                        errorinputfield11.setText(ERROR_MSG+FieldData(TEXT_FIELD11,TITLE));
                        errorinputfield11.setVisibility(View.VISIBLE);
                        requestFocus(input_field11);
                        return false;
                    }else {
                        errorinputfield11.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Applies the same rule as validateField1, to slot 12.
     */
    private boolean validateField12() {
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD12)){
                if (FieldCheck_Length(TEXT_FIELD12,"min")==0 && FieldCheck_Length(TEXT_FIELD12,"max")==0){

                }else {
                    if (input_field12.getText().toString().trim().length()<FieldCheck_Length(TEXT_FIELD12,"min")){
                        errorinputfield12.setText(ERROR_MSG+FieldData(TEXT_FIELD12,TITLE));
                        errorinputfield12.setVisibility(View.VISIBLE);
                        requestFocus(input_field12);
                        return false;
                    }else if (input_field12.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD12,"max")){
                        errorinputfield12.setText(ERROR_MSG+FieldData(TEXT_FIELD12,TITLE));
                        errorinputfield12.setVisibility(View.VISIBLE);
                        requestFocus(input_field12);
                        return false;
                    }else {
                        errorinputfield12.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Applies the same rule as validateField1, to slot 13.
     */
    private boolean validateField13() {
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD13)){
                if (FieldCheck_Length(TEXT_FIELD13,"min")==0 && FieldCheck_Length(TEXT_FIELD13,"max")==0){

                }else {
                    if (input_field13.getText().toString().trim().length()<FieldCheck_Length(TEXT_FIELD13,"min")){
                        errorinputfield13.setText(ERROR_MSG+FieldData(TEXT_FIELD13,TITLE));
                        errorinputfield13.setVisibility(View.VISIBLE);
                        requestFocus(input_field13);
                        return false;
                    }else if (input_field13.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD13,"max")){
                        errorinputfield13.setText(ERROR_MSG+FieldData(TEXT_FIELD13,TITLE));
                        errorinputfield13.setVisibility(View.VISIBLE);
                        requestFocus(input_field13);
                        return false;
                    }else {
                        errorinputfield13.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Applies the same rule as validateField1, to slot 14.
     */
    private boolean validateField14() {
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD14)){
                if (FieldCheck_Length(TEXT_FIELD14,"min")==0 && FieldCheck_Length(TEXT_FIELD14,"max")==0){

                }else {
                    if (input_field14.getText().toString().trim().length()<FieldCheck_Length(TEXT_FIELD14,"min")){
                        errorinputfield14.setText(ERROR_MSG+FieldData(TEXT_FIELD14,TITLE));
                        errorinputfield14.setVisibility(View.VISIBLE);
                        requestFocus(input_field14);
                        return false;
                    }else if (input_field14.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD14,"max")){
                        errorinputfield14.setText(ERROR_MSG+FieldData(TEXT_FIELD14,TITLE));
                        errorinputfield14.setVisibility(View.VISIBLE);
                        requestFocus(input_field14);
                        return false;
                    }else {
                        errorinputfield14.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Applies the same rule as validateField1, to slot 15.
     */
    private boolean validateField15() {
        try {
            if (FieldCheck_IsMandatory(TEXT_FIELD15)){
                if (FieldCheck_Length(TEXT_FIELD15,"min")==0 && FieldCheck_Length(TEXT_FIELD15,"max")==0){

                }else {
                    if (input_field15.getText().toString().trim().length()<FieldCheck_Length(TEXT_FIELD15,"min")){
                        errorinputfield15.setText(ERROR_MSG+FieldData(TEXT_FIELD15,TITLE));
                        errorinputfield15.setVisibility(View.VISIBLE);
                        requestFocus(input_field15);
                        return false;
                    }else if (input_field15.getText().toString().trim().length()>FieldCheck_Length(TEXT_FIELD15,"max")){
                        errorinputfield15.setText(ERROR_MSG+FieldData(TEXT_FIELD15,TITLE));
                        errorinputfield15.setVisibility(View.VISIBLE);
                        requestFocus(input_field15);
                        return false;
                    }else {
                        errorinputfield15.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Requires at least one non-blank character. No length or digit check is made, so "1" passes
     * and "   " fails.
     */
    private boolean validateOtp() {
        try {
            if (inputOtp.getText().toString().trim().length() < 1) {
                errorinputOtp.setText(getString(R.string.err_msg_otp));
                errorinputOtp.setVisibility(View.VISIBLE);
                requestFocus(inputOtp);
                return false;
            } else {
                errorinputOtp.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * The keyboard mode is changed only when the view actually takes focus. After that the window
     * keeps SOFT_INPUT_STATE_ALWAYS_VISIBLE for the rest of its life, since nothing switches it
     * back.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        /*...............Codes For Button...............*/
        try {
            if (v.getId() == R.id.btn_add) {

                try {
                    // The chain stops at the first validator that fails: username, then slots 1 to
                    // 15, then the OTP. Only that field shows its error and gets focus; later
                    // fields are not checked until the next tap. The request is sent only when
                    // every check returns true.
                    if (!validateUserName()) {
                    } else if (!validateField1()) {
                    } else if (!validateField2()) {
                    } else if (!validateField3()) {
                    } else if (!validateField4()) {
                    } else if (!validateField5()) {
                    } else if (!validateField6()) {
                    } else if (!validateField7()) {
                    } else if (!validateField8()) {
                    } else if (!validateField9()) {
                    } else if (!validateField10()) {
                    } else if (!validateField11()) {
                    } else if (!validateField12()) {
                    } else if (!validateField13()) {
                    } else if (!validateField14()) {
                    } else if (!validateField15()) {
                    } else if (!validateOtp()) {
                    } else {
                        // Passes the trimmed OTP. The other values in the request come from the
                        // session, not from the form.
                        RemitterValidate(inputOtp.getText().toString().trim());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (v.getId() == R.id.btn_biometric) {
                try {
                    // The biometric button repeats the KYC step, after onStatus has shown it for a
                    // KYC reply.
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

    /**
     * Checks the network first, then shows the wait dialog, builds the form parameters from the
     * session and the OTP, and picks the validate URL by the session's DMR type. A DMR type
     * matching neither constant sends nothing. The reply comes back through onStatus on
     * requestListener.
     */
    private void RemitterValidate(String otp) {
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                pDialog.setMessage(getResources().getString(R.string.please_wait));
                showDialog();

                Map<String, String> postParam = new HashMap<String, String>();
                postParam.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                // The mobile number sent is the one stored in the session. Text typed into the
                // username box is validated but never sent.
                postParam.put("mobile", session.getPrefIPayCustomer());
                postParam.put("remitter_id", session.getPref_IPAY_ID());
                postParam.put("otp", otp);
                postParam.put(AppConfig.OUTLETID, session.LOGIN_RESPONSE().getIpayoutletid());
                postParam.put(AppConfig.REFERENCEKEY, session.getReferenceKey());
                postParam.put(AppConfig.FORMAT, AppConfig.JSON);

                // Both branches use the same request class and the same parameters; only the
                // endpoint constant differs between them.
                if (session.getDMRType().equals(AppConfig.IPAY_TYPE)) {
                    /*........IPay Request......*/
                    IPayBeneficiaryValidationRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.IPAY_REMITTER_VALIDATE_URL, postParam);
                } else if (session.getDMRType().equals(AppConfig.DMR6_TYPE)) {
                    /*........DMR6 Request......*/
                    IPayBeneficiaryValidationRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.DMR6_REMITTER_VALIDATE_URL, postParam);
                }

            } else {
                // When offline, only a warning is shown; the wait dialog was never opened on this
                // path.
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
     * Hides the wait dialog first, then branches on the reply code and the session's verified
     * flag. "TXN0" with flag "0" shows a warning whose buttons both close the screen. "TXN0" with
     * flag "1" rebuilds the form and shows a success dialog whose buttons both open
     * IPayTabsActivity. "KYC" switches to the biometric step. Any other code, and "TXN0" with any
     * other flag, shows a warning that only closes itself.
     */
    @Override
    public void onStatus(String Code, String Message) {
        try {
            hideDialog();
            // A null Code or flag throws here; the exception is recorded and no dialog is shown.
            if (Code.equals("TXN0") && session.getPref_IPAY_IS_VERIFIED().equals("0")) {

                /*.........IPay Warning Alert......*/
                new FancyAlertDialogs.Builder(CONTEXT)
                        .setBackgroundColor(Color.parseColor(AppConfig.WARNING))
                        .setTitle(getString(R.string.oops))
                        .setMessage(Message)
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
                                // Both buttons finish the activity, so for this reply the user
                                // cannot retry from this screen.
                                finish();
                            }
                        })
                        .OnNegativeClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {
                                finish();
                            }
                        })
                        .build();

            } else if (Code.equals("TXN0") && session.getPref_IPAY_IS_VERIFIED().equals("1")) {

                // Runs the whole setup again, including a new layout and the location checks,
                // before the success dialog is built on top of it.
                loadUI();

                /*.........IPay Success Alert......*/
                new FancyAlertDialogs.Builder(CONTEXT)
                        .setBackgroundColor(Color.parseColor(AppConfig.SUCCESS))
                        .setTitle(CONTEXT.getResources().getString(R.string.success))
                        .setMessage(Message)
                        .setNegativeBtnText(getResources().getString(R.string.cancel))
                        .setNegativeBtnBackground(Color.parseColor(AppConfig.CANCEL))  //Don't pass R.color.colorvalue
                        .setPositiveBtnText(getResources().getString(R.string.ok))
                        .setPositiveBtnBackground(Color.parseColor(AppConfig.SUCCESS))  //Don't pass R.color.colorvalue
                        .setAnimation(Animation.POP)
                        .isCancellable(false)
                        .setIcon(ContextCompat.getDrawable(CONTEXT, R.drawable.ic_success), Icon.Visible)
                        .OnPositiveClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {
                                // Each button starts the tabs screen with a slide animation and
                                // finishes this activity, so back does not return here.
                                startActivity(new Intent(CONTEXT, IPayTabsActivity.class));
                                overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                                finish();
                            }
                        })
                        .OnNegativeClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {
                                startActivity(new Intent(CONTEXT, IPayTabsActivity.class));
                                overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                                finish();
                            }
                        })
                        .build();

            } else if (Code.equals("KYC")) {
                // Only the biometric button stays visible, so if the scan is cancelled the user
                // retries it from there instead of resubmitting the OTP.
                findViewById(R.id.btn_sendotp).setVisibility(View.GONE);
                findViewById(R.id.btn_add).setVisibility(View.GONE);
                findViewById(R.id.btn_biometric).setVisibility(View.VISIBLE);

                // Opens the charge confirmation or the scanner straight away, without waiting for
                // a tap.
                Biometric();

            } else {
                /*.........IPay Warning Alert......*/
                new FancyAlertDialogs.Builder(CONTEXT)
                        .setBackgroundColor(Color.parseColor(AppConfig.WARNING))
                        .setTitle(getString(R.string.oops))
                        .setMessage(Message)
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
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Guarded, so a second call while the dialog is already up does not show it again.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Guarded, so the KYC callback can call this more than once per reply.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /*.........................Registration Field...................*/
    private List<IPayRegistrationFields> getRegistrationField() {
        // Each call replaces REGISTRATION with a new list. Only enabled entries are copied, each
        // into a new IPayRegistrationFields, so changes made here do not alter the shared
        // IPayConstant list. A null or empty source leaves an empty list, which hides all fifteen
        // slots. loadUI ignores the return value and reads the field instead.
        REGISTRATION = new ArrayList<>();
        try {
            if (IPayConstant.IPAY_REGISTRATIONFIELDS != null && IPayConstant.IPAY_REGISTRATIONFIELDS.size() > 0) {
                for (int i = 0; i < IPayConstant.IPAY_REGISTRATIONFIELDS.size(); i++) {
                    // Disabled entries are dropped at this point. As a result, FieldCheck,
                    // FieldCheck_IsMandatory and the length lookups find nothing for them and fall
                    // back to false or 0.
                    if (IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).isEnabled()) {
                        IPayRegistrationFields registrationFields = new IPayRegistrationFields();
                        registrationFields.setName(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getName());
                        registrationFields.setTitle(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getTitle());
                        registrationFields.setType(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getType());
                        registrationFields.setIsmandatory(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).isIsmandatory());
                        registrationFields.setMinlength(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getMinlength());
                        registrationFields.setMaxlength(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getMaxlength());
                        registrationFields.setValueformat(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getValueformat());
                        registrationFields.setDefaultvalue(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getDefaultvalue());
                        registrationFields.setEnabled(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).isEnabled());
                        registrationFields.setParametername(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getParametername());
                        registrationFields.setValidationregex(IPayConstant.IPAY_REGISTRATIONFIELDS.get(i).getValidationregex());
                        REGISTRATION.add(registrationFields);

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

    /**
     * Scans the whole list and does not stop at the first hit, so if two entries share a name, the
     * last one decides. A null or empty list, or no match, gives false. An exception, such as a
     * null name, is recorded and returns whatever the scan had found up to that point.
     */
    private boolean FieldCheck(String Field_Name) {
        boolean enabled = false;
        try {
            if (REGISTRATION == null) {
                return enabled;
            } else {
                if (REGISTRATION.size() > 0) {
                    for (int i = 0; i < REGISTRATION.size(); i++) {
                        if (REGISTRATION.get(i).getName().equals(Field_Name)) {
                            enabled = REGISTRATION.get(i).isEnabled();
                        }
                    }

                    return enabled;
                } else {
                    return enabled;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return enabled;
    }

    /**
     * Uses the same scan as FieldCheck, with the last match winning. No match gives false, which
     * makes the slot's validator skip every check.
     */
    private boolean FieldCheck_IsMandatory(String Field_Name) {
        boolean mandatory = false;
        try {
            if (REGISTRATION == null) {
                return mandatory;
            } else {
                if (REGISTRATION.size() > 0) {
                    for (int i = 0; i < REGISTRATION.size(); i++) {
                        if (REGISTRATION.get(i).getName().equals(Field_Name)) {
                            mandatory = REGISTRATION.get(i).isIsmandatory();
                        }
                    }
                    return mandatory;
                } else {
                    return mandatory;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return mandatory;
    }

    /**
     * Returns the entry's min or max length. Any LengthType other than "min" or "max", a missing
     * entry, or an empty list gives 0. The validators read 0 for both bounds as no length limit.
     */
    private int FieldCheck_Length(String Field_Name, String LengthType) {
        int length = 0;
        try {
            if (REGISTRATION == null) {
                return length;
            } else {
                if (REGISTRATION.size() > 0) {
                    for (int i = 0; i < REGISTRATION.size(); i++) {
                        if (REGISTRATION.get(i).getName().equals(Field_Name)) {
                            if (LengthType.equals("min")) {
                                length = REGISTRATION.get(i).getMinlength();
                            } else if (LengthType.equals("max")) {
                                length = REGISTRATION.get(i).getMaxlength();
                            }
                        }
                    }

                    return length;
                } else {
                    return length;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return length;
    }

    /**
     * Maps the four keys to the entry's getters, with the last matching entry winning. An unknown
     * key, an unknown field name, or an exception leave the result as "", so callers can call
     * length() and equals() on it without a null check.
     */
    private String FieldData(String Field_Name, String RequiredData) {
        String returndata = "";
        try {
            if (REGISTRATION != null && REGISTRATION.size() > 0) {
                for (int i = 0; i < REGISTRATION.size(); i++) {
                    if (REGISTRATION.get(i).getName().equals(Field_Name)) {
                        if (RequiredData.equals("title")) {
                            returndata = REGISTRATION.get(i).getTitle();
                        } else if (RequiredData.equals("type")) {
                            returndata = REGISTRATION.get(i).getType();
                        } else if (RequiredData.equals("defaultvalue")) {
                            returndata = REGISTRATION.get(i).getDefaultvalue();
                        } else if (RequiredData.equals("parametername")) {
                            returndata = REGISTRATION.get(i).getParametername();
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
        return returndata != null ? returndata : "";
    }

    /*.........................Biometric result and location settings result...................*/
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {

            // Handles the result of the scanner started in Biometric. The status defaults to "USER
            // CANCELLED" and the data and type default to "", so an activity closed with no result
            // intent ends in the toast at the else branch below.
            if (requestCode == Constants.CAPTURE_DATA_REQUEST) {
                String captureStatus = "USER CANCELLED",captureData = "",captureType="";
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
                    // Only an exact "SUCCESS" goes on to the upload. Any other status text is
                    // shown to the user in a toast.
                    if (captureStatus.equals("SUCCESS")) {

                        if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {

                            pDialog.setMessage(AppConfig.PLEASEWAIT);
                            showDialog();

                            // Builds the KYC body from the session (mobile, outlet id, the stored
                            // document number, reference key, device location) and from the scan
                            // (captured data and capture type).
                            final JSONObject jsonObject = new JSONObject();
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

                            /*.........................Thread...................*/
                            new Thread(new Runnable() {
                                public void run() {
                                    // Only the field names are logged; the values hold biometric and Aadhaar data
                                    if (AppConfig.LOG)
                                        Log.e("map : ", String.valueOf(jsonObject.names()));

                                    // The API token and format are sent as query parameters, and
                                    // the JSON object is sent as the raw body.
                                    OkhttpUtil.getInstance().RawRequest(AppConfig.IPAY_REMITTER_KYC_URL + "?" + AppConfig.API_TOKEN + "=" + session.getUSER_API_TOKEN() + "&" + AppConfig.FORMAT + "=" + AppConfig.JSON, jsonObject.toString())
                                            .enqueue(new Callback() {
                                                @Override
                                                public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            hideDialog();
                                                            Toast.makeText(IPayCreateSenderIsVerifiedActivity.this, "onFailure." + e.toString(), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {


                                                    // The body can be read only once, so it is kept in
                                                    // this string for both logging and parsing.
                                                    String stringResponse = "";
                                                    if (response.body() != null) {
                                                        stringResponse = response.body().string();
                                                    }
                                                    if (AppConfig.LOG)
                                                        Log.e("success........", "success" + stringResponse);
                                                    // The progress dialog goes with every reply, also one that is empty or does
                                                    // not parse.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            hideDialog();
                                                        }
                                                    });
                                                    // The bodies "null", "" and "[]" are not parsed, so
                                                    // such a reply ends silently after the dialog is
                                                    // hidden.
                                                    if (!stringResponse.equals("null") && !stringResponse.isEmpty() && !stringResponse.equals("[]")) {
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(stringResponse);

                                                            // A missing key leaves "", so a reply without
                                                            // statuscode takes the warning branch with empty
                                                            // title and text.
                                                            String statuscode = "";
                                                            if (jsonObject.has("statuscode")) {
                                                                statuscode = jsonObject.getString("statuscode");
                                                            }

                                                            String status = "";
                                                            if (jsonObject.has("status")) {
                                                                status = jsonObject.getString("status");
                                                            }

                                                            // "TXN" counts as success. The screen closes only
                                                            // when the IPay balance listener is registered; the
                                                            // listener is first told to refresh the remitter
                                                            // details.
                                                            if (statuscode.equals("TXN")) {
                                                                String finalstatus = status;
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        hideDialog();
                                                                        Toast.makeText(CONTEXT, "KYC_UPDATE = " + finalstatus, Toast.LENGTH_LONG).show();
                                                                        BalUpdateListener balanceUpdateListener = AppConfig.BALUPDATELISTENER_IPAY;
                                                                        if (balanceUpdateListener != null) {
                                                                            balanceUpdateListener.onUpdate(session, null,"REMITTER_DETAILS","");
                                                                            finish();
                                                                        }
                                                                    }
                                                                });
                                                            } else {
                                                                // Final copies are needed because the Runnable below
                                                                // captures them.
                                                                String finalstatuscode = statuscode;
                                                                String finalstatus = status;
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        hideDialog();
                                                                        new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                                                                                .setTitleText(finalstatuscode)
                                                                                .setContentText(finalstatus)
                                                                                .show();
                                                                    }
                                                                });

                                                            }
                                                        } catch (JSONException e) {
                                                            // A body that is not a JSON object ends in a generic
                                                            // retry toast.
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

            }else if (requestCode == REQUEST_CHECK_SETTINGS) {
                // Result of the system dialog started from showSettingDialog. OK asks the service
                // for updates. Cancel reopens the settings check while location is still off, so
                // the prompt keeps returning until it is turned on. Other result codes are
                // ignored.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        mService.requestLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The super call lets fragments of this activity receive the permission result as well.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(AppConfig.LOG)
            Log.e(TAG, "onRequestPermissionResult");

        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // An empty result array means the request was interrupted, so nothing else is done.
            if (grantResults.length <= 0) {
                if(AppConfig.LOG)
                    Log.e(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!Common.isLocationEnabled(CONTEXT)) {
                    showSettingDialog();
                }
            } else {
                // A denial shows an indefinite snackbar. Its action opens this app's system
                // details page through a hard-coded package name, where the permission can be
                // granted by hand.
                Snackbar.make(
                        findViewById(R.id.coordinator2),
                        R.string.permission_denied_explanation,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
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
     * Only fine location is checked. Coarse location on its own counts as not granted.
     */
    private boolean checkPermissions() {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * If the system says a rationale should be shown, the user sees the snackbar first and the
     * request is sent only when they tap OK. Otherwise the request goes out at once. Both paths
     * use REQUEST_PERMISSIONS_REQUEST_CODE, so the answer arrives in onRequestPermissionsResult.
     */
    private void requestPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            Snackbar.make(
                    findViewById(R.id.coordinator2),
                    R.string.permission_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(IPayCreateSenderIsVerifiedActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(IPayCreateSenderIsVerifiedActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Asks Play services whether the device settings meet a high-accuracy request. If they do,
     * updates are requested from the bound service. If they don't but can be fixed, the system
     * dialog is shown and its result returns to onActivityResult under REQUEST_CHECK_SETTINGS. Any
     * other failure code is ignored.
     */
    private void showSettingDialog() {
        mSettingsClient = LocationServices.getSettingsClient(CONTEXT);

        LocationRequest mLocationRequest = new LocationRequest();
        // Updates are wanted every 10,000 ms (10 s), but may arrive as often as every 5,000 ms (5
        // s) when other apps request them.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
        try {
            mSettingsClient
                    .checkLocationSettings(mLocationSettingsRequest)
                    .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                            // Before the service has connected no updates are requested.
                            if (mService != null)
                                mService.requestLocationUpdates();

                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // The failure is cast to ApiException to read its status code. Only
                            // RESOLUTION_REQUIRED is acted on.
                            int statusCode = ((ApiException) e).getStatusCode();
                            switch (statusCode) {
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        // Starts the system location dialog. An IntentSender
                                        // failure is swallowed, so the user simply sees no prompt.
                                        rae.startResolutionForResult(IPayCreateSenderIsVerifiedActivity.this, REQUEST_CHECK_SETTINGS);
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

    @Override
    public void onStart() {
        // The super call comes first, as the platform requires for onStart.
        super.onStart();
        // Bound here, not in onCreate, so the binding comes back after each onStop (e.g. behind the
        // scan screen).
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
        // unbindService does not call onServiceDisconnected, so mService keeps its last reference.
        // mBound is reset here by hand.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
        super.onStop();
    }

    /*.........................Biometric...................*/
    private void Biometric() {
        // The charge from the session is parsed as a double. Any value above zero, such as
        // "10.00", first shows a confirmation dialog with the amount in rupees. A charge of "0" or
        // below opens the scanner directly. A null or non-numeric charge throws, is recorded, and
        // the scanner is not opened.
        try {
            if (0.0 < Double.parseDouble(session.getKyccharge())) {
                new FancyAlertDialogs.Builder(CONTEXT)
                        .setBackgroundColor(Color.parseColor(AppConfig.WARNING))
                        .setTitle(CONTEXT.getResources().getString(R.string.title))
                        .setMessage("E-KYC Charge : \u20b9 " + session.getKyccharge())
                        .setNegativeBtnText(CONTEXT.getResources().getString(R.string.cancel))
                        .setNegativeBtnBackground(Color.parseColor(AppConfig.CANCEL))  //Don't pass R.color.colorvalue
                        .setPositiveBtnText(CONTEXT.getResources().getString(R.string.Continue))
                        .setPositiveBtnBackground(Color.parseColor(AppConfig.WARNING))  //Don't pass R.color.colorvalue
                        .setAnimation(Animation.POP)
                        .isCancellable(false)
                        .setIcon(ContextCompat.getDrawable(CONTEXT, R.drawable.ic_warning_black_24dp), Icon.Visible)
                        .OnPositiveClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {
                                // The device list comes from session JSON parsed into
                                // SettingResponse. The rest are passed through as the session
                                // holds them. The scan's outcome is handled in onActivityResult
                                // when it comes back with CAPTURE_DATA_REQUEST.
                                ScanFingerprintDataActivity.Companion.startWithResult(
                                        IPayCreateSenderIsVerifiedActivity.this,
                                        new Gson().fromJson(session.DMTDevicelist(), SettingResponse.class).getAepsdevicelist(),
                                        false,
                                        false,
                                        true,
                                        session.isFaceAuthAvailable(),
                                        session.pidOptionWadh()
                                );
                            }
                        })
                        .OnNegativeClicked(new FancyAlertDialogListener() {
                            // Declining the charge only closes the dialog. The biometric button
                            // remains for a later try.
                            @Override
                            public void OnClick() {

                            }
                        })
                        .build();
            } else {
                // With no charge to confirm, the scanner opens with the same arguments as in the
                // confirmed path.
                ScanFingerprintDataActivity.Companion.startWithResult(
                        IPayCreateSenderIsVerifiedActivity.this,
                        new Gson().fromJson(session.DMTDevicelist(), SettingResponse.class).getAepsdevicelist(),
                        false,
                        false,
                        true,
                        session.isFaceAuthAvailable(),
                        session.pidOptionWadh()
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * One instance is created per input and remembers that input's view. Only afterTextChanged
     * does any work; it is called after every edit, including each keystroke.
     */
    public class MyTextWatcher implements TextWatcher {
        public View view;

        public MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        /**
         * Dispatches on the view id. A non-blank field runs its validator, which can show an
         * error, move focus and show the keyboard. A field that is empty after trimming just hides
         * its error, so clearing a field hides the message until the next submit.
         */
        public void afterTextChanged(Editable editable) {
            try {
                switch (view.getId()) {
                    // The username branch uses the same validator as submit, so typing "12345"
                    // shows the too-short message at once.
                    case R.id.input_username:
                        if (!inputUserName.getText().toString().trim().isEmpty())
                            validateUserName();
                        else
                            errorinputUserName.setVisibility(View.GONE);
                        break;
                    // Slot watchers check length only for mandatory slots, the same as on submit.
                    case R.id.input_field1:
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
                    // The OTP input has no case here because no watcher is attached to it.
                    case R.id.input_field15:
                        if (!input_field15.getText().toString().trim().isEmpty())
                            validateField15();
                        else
                            errorinputfield15.setVisibility(View.GONE);
                        break;
                }
            } catch (Exception e) {
                // The exception is recorded, so a failure while typing does not crash the screen.
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }


}
