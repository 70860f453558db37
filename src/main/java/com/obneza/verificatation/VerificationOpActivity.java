/*
 * Shows a grid of verification tiles and opens VerificationPageActivity for the one the user taps.
 * onCreate sets up the toolbar and calls setAdapter, which feeds getList into a HomeTabAdapter on
 * the GridView. getList picks the tiles from feature flags on the stored login response. The click
 * listener rebuilds that same list to map the tapped position back to a numeric id. That id is
 * passed on as the SELECTTYPE extra, with the tile's name as the TITLE extra.
 */
package com.obneza.verificatation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obneza.R;
import com.obneza.adapter.HomeTabAdapter;
import com.obneza.appsession.SessionManager;
import com.obneza.config.AppConfig;
import com.obneza.model.ClickOperatorBean;
import com.obneza.model.HomeTabBean;

import java.util.ArrayList;
import java.util.List;

public class VerificationOpActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used as the Crashlytics log message so errors from this screen can be told apart.
     */
    public static final String TAG = "VerificationOpActivity";
    /**
     * Set to this in onCreate; the click listener uses it both to build intents and, cast to
     * Activity, to set the screen transition.
     */
    public Context CONTEXT;
    public GridView gridview;
    public String title = "Operator", Type = "Recharge", OP = "Prepaid", CODE = "", ICON = "", ICONNAME = "",
            ENABLE = "true";
    public RecyclerView recyclerView;
    public EditText number;
    public Toolbar toolbar;
    public CoordinatorLayout coordinatorLayout;
    public Snackbar snackbar;
    /**
     * Source of LOGIN_RESPONSE, whose flags decide which tiles getList shows.
     */
    public SessionManager session;
    public HomeTabAdapter adapter;
    public List<ClickOperatorBean> OPERATOR;
    public ProgressDialog pDialog;

    static {
        // Runs once when the class loads, before any instance inflates layouts, so vector
        // drawables referenced from resources can be loaded through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden whenever this window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_verificationop);
        // CONTEXT must be set before the ProgressDialog and setAdapter below, both of which use
        // it.
        CONTEXT = this;

        session = new SessionManager(getApplicationContext());

        pDialog = new ProgressDialog(CONTEXT);
        // With cancelable false, back presses and outside touches do not dismiss the dialog while
        // it is showing.
        pDialog.setCancelable(false);

        coordinatorLayout = findViewById(R.id.coordinator);
        toolbar = findViewById(R.id.toolbar);
        // The title is set before setSupportActionBar so the action bar starts with it.
        toolbar.setTitle(getString(R.string.verification_tap));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        // The toolbar arrow goes through onBackPressed, so it closes the screen the same way as
        // the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        gridview = findViewById(R.id.gridview);

        // Must come after gridview is found, as setAdapter installs both the adapter and the click
        // listener on it.
        setAdapter();

    }


    /**
     * Builds the tile list in a fixed order, adding one HomeTabBean per enabled flag, each
     * carrying its numeric id both as an int and as a string. The order is 600, 602, 603, 604,
     * 605, 708, 606, 607, 608, then 701 to 707, so 708 sits after 605 when all are enabled.
     */
    public List<HomeTabBean> getList() {
        List<HomeTabBean> list = new ArrayList<>();
        try {

            // The master verification flag gates every tile; when it is false the list is empty
            // and the grid shows nothing.
            if (session.LOGIN_RESPONSE().isEnableverifications()) {
                if (session.LOGIN_RESPONSE().isEnableaadhaarverify()) {
                    // Each tile pairs its id with a drawable and a localized label taken from
                    // resources.
                    list.add(new HomeTabBean(600, R.drawable.verify_aadhar_otp, getResources().getString(R.string.aadhaar_verification), "600"));
                }

                if (session.LOGIN_RESPONSE().isEnableaadhaardemographicverify()) {
                    list.add(new HomeTabBean(602, R.drawable.verify_aadhar_demographic, getResources().getString(R.string.aadhaar_demographic), "602"));
                }

                if (session.LOGIN_RESPONSE().isEnableaadhaardemographicverify()) {
                    list.add(new HomeTabBean(603, R.drawable.aadhar_status, getResources().getString(R.string.aadhaar_pan_verification), "603"));
                }

                if (session.LOGIN_RESPONSE().isEnablevoteridverify()) {
                    list.add(new HomeTabBean(604, R.drawable.ver_voter, getResources().getString(R.string.voter_id), "604"));
                }

                if (session.LOGIN_RESPONSE().isEnabledlverify()) {
                    list.add(new HomeTabBean(605, R.drawable.driving_lic_verification, getResources().getString(R.string.driving_lic), "605"));
                }

                if (session.LOGIN_RESPONSE().isEnablercverify()) {
                    // 708 is added between the 605 and 606 tiles, so its grid position comes
                    // before 606 even though its id is higher.
                    list.add(new HomeTabBean(708, R.drawable.rc_details, getResources().getString(R.string.rc_details), "708"));
                }

                if (session.LOGIN_RESPONSE().isEnabledinverify()) {
                    list.add(new HomeTabBean(606, R.drawable.din_verify, getResources().getString(R.string.din_verify), "606"));
                }

                if (session.LOGIN_RESPONSE().isEnablecardbinverify()) {
                    list.add(new HomeTabBean(607, R.drawable.card_bin, getResources().getString(R.string.card_verify), "607"));
                }

                if (session.LOGIN_RESPONSE().isEnablecompanyverify()) {
                    list.add(new HomeTabBean(608, R.drawable.company_verify, getResources().getString(R.string.company_verify), "608"));
                }

                if (session.LOGIN_RESPONSE().isEnablecompanysearch()) {
                    list.add(new HomeTabBean(701, R.drawable.ver_company_search, getResources().getString(R.string.company_search), "701"));
                }

                if (session.LOGIN_RESPONSE().isEnablesearchifsc()) {
                    list.add(new HomeTabBean(702, R.drawable.ver_ifsc_lookup, getResources().getString(R.string.ifsc_lookup), "702"));
                }

                if (session.LOGIN_RESPONSE().isEnablesearchgstinbypan()) {
                    list.add(new HomeTabBean(703, R.drawable.ver_gst_search_pan, getResources().getString(R.string.gst_search), "703"));
                }

                if (session.LOGIN_RESPONSE().isEnableudyogaadhaarverify()) {
                    list.add(new HomeTabBean(704, R.drawable.ver_udyam_certificate, getResources().getString(R.string.udyam_verification), "704"));
                }

                if (session.LOGIN_RESPONSE().isEnablebankacverify()) {
                    list.add(new HomeTabBean(705, R.drawable.ver_bank_vpn, getResources().getString(R.string.bank_ac_vpa), "705"));
                }

                if (session.LOGIN_RESPONSE().isEnablegstinverify()) {
                    list.add(new HomeTabBean(706, R.drawable.ver_gst_verification, getResources().getString(R.string.gstin_ver), "706"));
                }

                if (session.LOGIN_RESPONSE().isEnablepanverify()) {
                    list.add(new HomeTabBean(707, R.drawable.ver_pan_verification, getResources().getString(R.string.pan_ver), "707"));
                }
            }

        } catch (Exception e) {
            // An exception from the session stops the list where it is, so the grid shows only the
            // tiles added before the failure.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Always returns a list, possibly empty, never null.
        return list;
    }

    /**
     * Installs the adapter and the tile click handling on the grid; called once from onCreate.
     */
    private void setAdapter() {
        try {

            adapter = new HomeTabAdapter(CONTEXT, getList(), "");
            // The grid's item positions come from this adapter and are what onItemClick receives.
            gridview.setAdapter(adapter);

            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is looked up in a freshly built list, not the adapter's, so it
                    // matches the tapped tile only while the login flags are unchanged since
                    // setAdapter ran. For example, with only 600 and 705 enabled, position 1 maps
                    // to id 705.
                    int selectedId = getList().get(position).getId();
                    // getName of the tapped bean becomes the title extra for the next screen.
                    String selectType = getList().get(position).getName();

                    // Every handled id opens VerificationPageActivity with the same two extras and
                    // slide transition; only the SELECTTYPE string differs, and it always equals
                    // the id. Every id getList can produce has a branch here.
                    if (selectedId == 600) {
                        Intent intent2 = new Intent(CONTEXT, VerificationPageActivity.class);
                        intent2.putExtra(AppConfig.TITLE, selectType);
                        intent2.putExtra(AppConfig.SELECTTYPE, "600");
                        // startActivity must come before overridePendingTransition on the next
                        // line, which only affects the transition just started; slide_right
                        // animates the new screen in and abc_anim this one out.
                        CONTEXT.startActivity(intent2);
                        ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                    } else if (selectedId == 602) {
                        Intent intent2 = new Intent(CONTEXT, VerificationPageActivity.class);
                        intent2.putExtra(AppConfig.TITLE, selectType);
                        intent2.putExtra(AppConfig.SELECTTYPE, "602");
                        CONTEXT.startActivity(intent2);
                        ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                    } else if (selectedId == 603) {
                        Intent intent2 = new Intent(CONTEXT, VerificationPageActivity.class);
                        intent2.putExtra(AppConfig.TITLE, selectType);
                        intent2.putExtra(AppConfig.SELECTTYPE, "603");
                        CONTEXT.startActivity(intent2);
                        ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                    } else if (selectedId == 604) {
                        Intent intent2 = new Intent(CONTEXT, VerificationPageActivity.class);
                        intent2.putExtra(AppConfig.TITLE, selectType);
                        intent2.putExtra(AppConfig.SELECTTYPE, "604");
                        CONTEXT.startActivity(intent2);
                        ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                    } else if (selectedId == 605) {
                        Intent intent2 = new Intent(CONTEXT, VerificationPageActivity.class);
                        intent2.putExtra(AppConfig.TITLE, selectType);
                        intent2.putExtra(AppConfig.SELECTTYPE, "605");
                        CONTEXT.startActivity(intent2);
                        ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                    } else if (selectedId == 606) {
                        Intent intent2 = new Intent(CONTEXT, VerificationPageActivity.class);
                        intent2.putExtra(AppConfig.TITLE, selectType);
                        intent2.putExtra(AppConfig.SELECTTYPE, "606");
                        CONTEXT.startActivity(intent2);
                        ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                    } else if (selectedId == 607) {
                        Intent intent2 = new Intent(CONTEXT, VerificationPageActivity.class);
                        intent2.putExtra(AppConfig.TITLE, selectType);
                        intent2.putExtra(AppConfig.SELECTTYPE, "607");
                        CONTEXT.startActivity(intent2);
                        ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                    } else if (selectedId == 608) {
                        Intent intent2 = new Intent(CONTEXT, VerificationPageActivity.class);
                        intent2.putExtra(AppConfig.TITLE, selectType);
                        intent2.putExtra(AppConfig.SELECTTYPE, "608");
                        CONTEXT.startActivity(intent2);
                        ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                    } else if (selectedId == 701) {
                        Intent intent2 = new Intent(CONTEXT, VerificationPageActivity.class);
                        intent2.putExtra(AppConfig.TITLE, selectType);
                        intent2.putExtra(AppConfig.SELECTTYPE, "701");
                        CONTEXT.startActivity(intent2);
                        ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else if (selectedId == 702) {
                        Intent intent2 = new Intent(CONTEXT, VerificationPageActivity.class);
                        intent2.putExtra(AppConfig.TITLE, selectType);
                        intent2.putExtra(AppConfig.SELECTTYPE, "702");
                        CONTEXT.startActivity(intent2);
                        ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else if (selectedId == 703) {
                        Intent intent2 = new Intent(CONTEXT, VerificationPageActivity.class);
                        intent2.putExtra(AppConfig.TITLE, selectType);
                        intent2.putExtra(AppConfig.SELECTTYPE, "703");
                        CONTEXT.startActivity(intent2);
                        ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else if (selectedId == 704) {
                        Intent intent2 = new Intent(CONTEXT, VerificationPageActivity.class);
                        intent2.putExtra(AppConfig.TITLE, selectType);
                        intent2.putExtra(AppConfig.SELECTTYPE, "704");
                        CONTEXT.startActivity(intent2);
                        ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else if (selectedId == 705) {
                        Intent intent2 = new Intent(CONTEXT, VerificationPageActivity.class);
                        intent2.putExtra(AppConfig.TITLE, selectType);
                        intent2.putExtra(AppConfig.SELECTTYPE, "705");
                        CONTEXT.startActivity(intent2);
                        ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else if (selectedId == 706) {
                        Intent intent2 = new Intent(CONTEXT, VerificationPageActivity.class);
                        intent2.putExtra(AppConfig.TITLE, selectType);
                        intent2.putExtra(AppConfig.SELECTTYPE, "706");
                        CONTEXT.startActivity(intent2);
                        ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else if (selectedId == 707) {
                        Intent intent2 = new Intent(CONTEXT, VerificationPageActivity.class);
                        intent2.putExtra(AppConfig.TITLE, selectType);
                        intent2.putExtra(AppConfig.SELECTTYPE, "707");
                        CONTEXT.startActivity(intent2);
                        ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else if (selectedId == 708) {
                        // 708 is checked last here although it appears earlier in the grid; branch
                        // order does not matter because the ids are distinct.
                        Intent intent2 = new Intent(CONTEXT, VerificationPageActivity.class);
                        intent2.putExtra(AppConfig.TITLE, selectType);
                        intent2.putExtra(AppConfig.SELECTTYPE, "708");
                        CONTEXT.startActivity(intent2);
                        ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    }
                }
            });
        } catch (Exception e) {
            // An exception here leaves the grid partly set up, possibly with no adapter or no
            // click listener, and is only logged.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Empty implementation of View.OnClickListener; taps are handled by the grid's item listener
     * instead.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Closes the screen after the default back handling; the toolbar arrow reaches here too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
