/*
 * Collects a new customer's details in a form, checks them, and sends them as a create-customer
 * request. On a success status it opens the next screen. onCreate binds each input to its error
 * label and prefills the customer number from the session. The register button runs the validators
 * in a fixed order, and createCustomer then shows a progress dialog and sends the trimmed values
 * with this activity as listener. onStatus hides that dialog, then either moves on to OTCActivity
 * with the entered name or shows the returned message in a warning.
 */
package com.obneza.ekodmr.eko;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obneza.R;
import com.obneza.appsession.SessionManager;
import com.obneza.config.AppConfig;
import com.obneza.config.Common;
import com.obneza.config.CommonsObjects;
import com.obneza.ekodmr.ekorequestmanager.CreateCustomerRequest;
import com.obneza.listener.RequestListener;

import java.util.HashMap;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class CreateCustomerActivity extends AppCompatActivity implements View.OnClickListener,RequestListener {

    /**
     * Logged to Crashlytics just before each recorded exception, so that reports from this screen
     * can be told apart.
     */
    public static final String TAG = "CreateCustomerActivity";
    public Context CONTEXT;
    public SessionManager session;
    public ProgressDialog pDialog;

    /**
     * Set to this activity in onCreate and passed to CreateCustomerRequest, so the server's answer
     * comes back through onStatus.
     */
    public RequestListener requestListener;
    public Common common;
    public Toolbar toolbar;
    public CoordinatorLayout coordinatorLayout;
    public TextView ver;
    public View view;

    /**
     * Each EditText is paired with a TextView that holds its error text. A validator fills and
     * shows the label on failure and hides it with GONE on success.
     */
    public EditText inputCust_No;
    public TextView errorinputCustno;

    public EditText inputName;
    public TextView errorinputName;

    public EditText inputAddress;
    public TextView errorinputAddress;

    public EditText inputArea;
    public TextView errorinputArea;

    public EditText inputCity;
    public TextView errorinputCity;

    public EditText inputState;
    public TextView errorinputState;

    public EditText inputDistrict;
    public TextView errorinputDistrict;

    public EditText inputPincode;
    public TextView errorinputPincode;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden. requestFocus switches the mode to always visible once a
        // validator puts focus on a bad field, and the mode stays that way afterwards.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_ekocreatecustomer);

        CONTEXT = CreateCustomerActivity.this;
        requestListener = this;
        session = new SessionManager(getApplicationContext());
        common = new Common(CONTEXT);
        pDialog = new ProgressDialog(CONTEXT);
        // Not cancelable, so the user cannot dismiss the wait dialog while a request is pending.
        // It is closed only by hideDialog.
        pDialog.setCancelable(false);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.customer_reg));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coordinatorLayout = findViewById(R.id.coordinator);

        inputCust_No = findViewById(R.id.inputCust_No);
        // Prefilled from the session, but the value still goes through validateCustNumber like a
        // typed one.
        inputCust_No.setText(session.getPrefEkoCustomerId());
        errorinputCustno = findViewById(R.id.errorinputCustno);

        inputName = findViewById(R.id.inputName);
        errorinputName = findViewById(R.id.errorinputName);

        inputAddress = findViewById(R.id.inputAddress);
        errorinputAddress = findViewById(R.id.errorinputAddress);

        inputCity = findViewById(R.id.inputCity);
        errorinputCity = findViewById(R.id.errorinputCity);

        inputState = findViewById(R.id.inputState);
        errorinputState = findViewById(R.id.errorinputState);

        inputDistrict =findViewById(R.id.inputDistrict);
        errorinputDistrict =findViewById(R.id.errorinputDistrict);

        inputArea = findViewById(R.id.inputArea);
        errorinputArea = findViewById(R.id.errorinputArea);

        inputPincode = findViewById(R.id.inputPincode);
        errorinputPincode = findViewById(R.id.errorinputPincode);

        // Only the register button is given this activity as click listener. onClick still checks
        // the id before acting.
        findViewById(R.id.btn_reg_cust).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        try {
            if (view.getId() == R.id.btn_reg_cust) {
                try {
                    // The && chain short-circuits, so validation stops at the first failing field,
                    // and only that field gets its error text and focus. For example, with an
                    // empty city, validateCity returns false and state, district, area and pincode
                    // are not checked. Their labels keep whatever visibility the last run left
                    // them. The order here, with district before area, sets which error appears
                    // first.
                    if (validateCustNumber() && validateName() && validateAddress() && validateCity() && validateState() && validateDistrict() && validateArea() && validatePinCode()) {

                        // The same trimmed text that the validators measured is what is sent.
                        createCustomer(inputCust_No.getText().toString().trim(),
                                inputName.getText().toString().trim(),
                                inputAddress.getText().toString().trim(),
                                inputCity.getText().toString().trim(),
                                inputState.getText().toString().trim(),
                                inputDistrict.getText().toString().trim(),
                                inputArea.getText().toString().trim(),
                                inputPincode.getText().toString().trim());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }



    @Override
    public void onStatus(String _Status, String _Message) {
        try {
            hideDialog();
            // "00" is the only status treated as success; anything else shows _Message. A null
            // _Status would throw here and end up in the catch below, and no dialog would be
            // shown.
            if (_Status.equals("00")) {
                Intent intent = new Intent(CreateCustomerActivity.this,OTCActivity.class);
                // The name is read from the field when the response arrives, not taken from the
                // request map.
                intent.putExtra(AppConfig.INTENT_CUSTOMER_NAME, inputName.getText().toString().trim());
                startActivity(intent);
                // Finishing removes this form from the back stack, so going back from OTCActivity
                // does not return here. The transition is applied right after finish.
                finish();
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            } else {
                // PROMPT SOME ERROR MESSAGE !
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(_Message)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The guard keeps the dialog from being shown twice if createCustomer runs again while it is
     * up.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Dismissing only when showing lets onStatus call this however the dialog got there.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    public final boolean validateCustNumber() {

        try {
            // The value is trimmed first, so input made only of spaces counts as empty.
            if (inputCust_No.getText().toString().trim().length() < 1) {
                errorinputCustno.setText(getString(R.string.err_msg_cust_number));
                errorinputCustno.setVisibility(View.VISIBLE);
                requestFocus(inputCust_No);
                return false;
            } else if (inputCust_No.getText().toString().trim().length() <= 9) {
                errorinputCustno.setText(getString(R.string.err_msg_cust_numberp));
                errorinputCustno.setVisibility(View.VISIBLE);
                requestFocus(inputCust_No);
                return false;
            } else {
                errorinputCustno.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Reached only when an exception was caught, so an error here counts as a failed check.
        return false;
    }

    public final boolean validateName() {
        try {
            // Only an empty check after trimming; any non-blank name passes.
            if (inputName.getText().toString().trim().length() < 1) {

                errorinputName.setText(getString(R.string.err_msg_username));
                errorinputName.setVisibility(View.VISIBLE);
                requestFocus(inputName);
                return false;
            } else {
                errorinputName.setVisibility(View.GONE);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    private boolean validateAddress() {
        try {
            // Like the other address fields, this requires just one non-space character.
            if (inputAddress.getText().toString().trim().length() < 1) {

                errorinputAddress.setText(getString(R.string.err_msg_address));
                errorinputAddress.setVisibility(View.VISIBLE);
                requestFocus(inputAddress);
                return false;
            } else {
                errorinputAddress.setVisibility(View.GONE);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    private boolean validateCity() {
        try {
            if (inputCity.getText().toString().trim().length() < 1) {

                errorinputCity.setText(getString(R.string.err_msg_city));
                errorinputCity.setVisibility(View.VISIBLE);
                requestFocus(inputCity);
                return false;
            } else {
                errorinputCity.setVisibility(View.GONE);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    private boolean validateState() {
        try {
            // State is free text, checked only for being non-blank.
            if (inputState.getText().toString().trim().length() < 1) {

                errorinputState.setText(getString(R.string.err_msg_state));
                errorinputState.setVisibility(View.VISIBLE);
                requestFocus(inputState);
                return false;
            } else {
                errorinputState.setVisibility(View.GONE);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    private boolean validateDistrict() {
        try {
            if (inputDistrict.getText().toString().trim().length() < 1) {

                errorinputDistrict.setText(getString(R.string.err_msg_district));
                errorinputDistrict.setVisibility(View.VISIBLE);
                requestFocus(inputDistrict);
                return false;
            } else {
                errorinputDistrict.setVisibility(View.GONE);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    public final boolean validateArea() {
        try {
            if (inputArea.getText().toString().trim().length() < 1) {

                errorinputArea.setText(getString(R.string.err_msg_area));
                errorinputArea.setVisibility(View.VISIBLE);
                requestFocus(inputArea);
                return false;
            } else {
                errorinputArea.setVisibility(View.GONE);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    public final boolean validatePinCode() {
        try {
            // Only presence is checked; a pincode of any length or made of any characters passes.
            if (inputPincode.getText().toString().trim().length() < 1) {

                errorinputPincode.setText(getString(R.string.err_msg_pincode));
                errorinputPincode.setVisibility(View.VISIBLE);
                requestFocus(inputPincode);
                return false;
            } else {
                errorinputPincode.setVisibility(View.GONE);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * The keyboard mode changes only if the view actually took focus. requestFocus returns false,
     * for example, when the view cannot be focused.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Expects values already trimmed and validated by onClick. The method itself does no checks
     * beyond the network test.
     */
    public final void createCustomer(String cust_id,String name,String resi_addr,String resi_city,String resi_state,String resi_district,String resi_area,String resi_pincode){
        try {
            // Without a network connection nothing is sent and no progress dialog appears; only
            // the warning below is shown.
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                pDialog.setMessage(AppConfig.PLEASEWAIT);

                // Shown before the request goes out, so the non-cancelable dialog covers the form
                // until onStatus hides it.
                showDialog();

                Map<String, String> dmtRequest = new HashMap<String, String>();
                // The user's API token from the session goes with the customer fields in the same
                // parameter map.
                dmtRequest.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                dmtRequest.put(AppConfig.CUST_ID,cust_id);
                dmtRequest.put(AppConfig.NAME,name);
                dmtRequest.put(AppConfig.RESIDENCE_ADDRESS_LINE,resi_addr);
                dmtRequest.put(AppConfig.RESIDENCE_ADDRESS_CITY,resi_city);
                dmtRequest.put(AppConfig.RESIDENCE_ADDRESS_STATE,resi_state);
                dmtRequest.put(AppConfig.RESIDENCE_ADDRESS_DISTRICT,resi_district);
                dmtRequest.put(AppConfig.RESIDENCE_ADDRESS_AREA,resi_area);
                dmtRequest.put(AppConfig.RESIDENCE_ADDRESS_PINCODE,resi_pincode);
                // Asks for the response in JSON format.
                dmtRequest.put(AppConfig.FORMAT,AppConfig.JSON);

                // Sends the map to the AppConfig.CREATE_CUSTOMER endpoint. The result arrives
                // later through onStatus on requestListener, which is this activity.
                CreateCustomerRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.CREATE_CUSTOMER, dmtRequest);

            } else {
                // Tells the user there is no connection; the form keeps its values, so pressing
                // register again retries.
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            // Any exception while building or sending the request is recorded to Crashlytics and
            // printed.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

}
