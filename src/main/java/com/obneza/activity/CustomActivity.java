/*
 * Runs the home screen after login. It shows the user's photo, outlet name and one or two balances
 * from SessionManager, places HomeFragment in the root layout, and wires buttons for profile,
 * notifications, call-back, chat and operator refresh. On creation it either fetches operators,
 * settings, provider types, slider images, the device list and offers from the server, or restores
 * them from strings cached in the session, depending on a first-login flag and a five-hour refresh
 * time. Request classes are given this activity as their RequestListener, and onStatus acts on the
 * status strings they report; onUpdate, the BalUpdateListener callback also published through
 * AppConfig, redraws balances and can trigger logout or location work. Location work goes through
 * a bound LocationUpdatesService, gated by the fine-location permission and a Play services
 * settings check whose answers return in onRequestPermissionsResult and onActivityResult.
 */
package com.obneza.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
import com.obneza.fragments.HomeFragment;
import com.obneza.listener.BalUpdateListener;
import com.obneza.listener.RequestListener;
import com.obneza.model.RechargeBean;
import com.obneza.requestmanager.AllOperatorBackGroundRequest;
import com.obneza.requestmanager.AutoSettingsRequest;
import com.obneza.requestmanager.CallMeRequest;
import com.obneza.requestmanager.GetAepsDeviceListRequest;
import com.obneza.requestmanager.LoginRequest;
import com.obneza.requestmanager.NotificationListRequest;
import com.obneza.requestmanager.OffersRequest;
import com.obneza.requestmanager.ProviderTypesRequest;
import com.obneza.requestmanager.SliderImage2Request;
import com.obneza.requestmanager.SliderImageRequest;
import com.obneza.service.LocationUpdatesService;
import com.obneza.usingupi.activity.AcceptPaymentActivity;
import com.obneza.utils.ImageUtil;
import com.nex3z.notificationbadge.NotificationBadge;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class CustomActivity extends AppCompatActivity implements RequestListener, BalUpdateListener {

    /**
     * Set to this activity in onCreate, so the listener and the activity are the same object.
     */
    private BalUpdateListener balUpdateListener;
    ImageView photo;
    Toolbar toolbar;
    SessionManager session;
    ViewPager viewPager;
    TextView bal,dmr_bal;
    TextView name;
    TextView no;
    TextView outlet;
    TextView logout;
    ProgressDialog pDialog;
    /**
     * Always this activity, set in onCreate; the casts of CONTEXT to Activity in the click
     * handlers and onStatus depend on that.
     */
    Context CONTEXT;
    public static final String TAG = CustomActivity.class.getSimpleName();
    Bundle savedInstanceState;
    /**
     * Set to this in onCreate and passed to every request class except the device-list one, so
     * their outcomes reach onStatus here.
     */
    private RequestListener requestListener;
    CoordinatorLayout coordinatorLayout;
    FloatingActionButton floatingActionButton;
    Snackbar snackbar;
    /**
     * Static, so the last back-press time is shared by every instance in the process; it starts at
     * 0, so the first press can never exit (0 + 2000 is below any current time).
     */
    private static long BACK_PRESS;
    NotificationBadge badge;
    // A reference to the service used to get location updates.
    private LocationUpdatesService mService = null;
    // Tracks the bound state of the service.
    private boolean mBound = false;

    /**
     * Rebuilt on each showSettingDialog call; kept only as the last request checked.
     */
    private LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Result code of the system location-settings resolution dialog, matched in onActivityResult;
     * the notification permission request in onCreate also uses the literal 100, but its answer
     * goes to onRequestPermissionsResult instead.
     */
    private static final int REQUEST_CHECK_SETTINGS = 100;
    private SettingsClient mSettingsClient;
    /**
     * Code for the fine-location permission request; onRequestPermissionsResult acts only on
     * results carrying this value.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {
        // The soft keyboard is kept hidden when the screen opens, before super.onCreate builds the
        // window content.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_view_icon_text_tabs);
        CONTEXT = this;
        // Publishing this activity through AppConfig lets other classes call back into it. Each
        // onCreate overwrites the previous reference, and onDestroy clears its own.
        AppConfig.CONTEXTDATA = this;
        this.savedInstanceState = savedInstanceState;
        requestListener = this;
        balUpdateListener = this;
        AppConfig.BALUPDATELISTENER_CUSTOMTAB = this;
        AppConfig.NOTIFICATION_BELL = this;
        session = new SessionManager(getApplicationContext());
        session.setTariffsMPLAN_URL();
        pDialog = new ProgressDialog(CONTEXT);
        pDialog.setCancelable(false);
        coordinatorLayout = findViewById(R.id.coordinator);
        floatingActionButton = findViewById(R.id.fab);
        photo = findViewById(R.id.imageView);

        // The photo is loaded only when a KYC picture path is stored; the path is relative and is
        // prefixed with the files domain from the session.
        if (session.getKycProfilepicturepath().length() > 0)
            ImageUtil.displayImageKYC(photo, session.filesdomain() + session.getKycProfilepicturepath(), null);

        outlet = findViewById(R.id.outlet);
        outlet.setText(session.getUSER_OUTLETNAME());

        bal = findViewById(R.id.bal);
        dmr_bal = findViewById(R.id.dmr_bal);

        // Only the exact string "true" turns on the separate DMR balance; any other value,
        // including an empty one, shows the main balance alone and removes the DMR row from the
        // layout.
        if (session.getPrefEnableSeparatedmrbalance().equals("true")) {
            findViewById(R.id.bal_main_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.bal_dmr_layout).setVisibility(View.VISIBLE);
            bal.setText(AppConfig.RUPEE_SIGN + session.getUSER_BALANCE());
            dmr_bal.setText(AppConfig.RUPEE_SIGN + session.getDMRBAL());
        }
        else {
            findViewById(R.id.bal_main_layout).setVisibility(View.VISIBLE);
            bal.setText(AppConfig.RUPEE_SIGN + session.getUSER_BALANCE());
            findViewById(R.id.bal_dmr_layout).setVisibility(View.GONE);
        }

        // Everything from here to the service binding shares one try, so an exception skips the
        // rest of it, including setupFragment and bindService; the click listeners below sit
        // outside it and are still attached.
        try {
            // This block does not replace the cached path below. When the window has expired, the
            // requests here are sent, and the else branch further down still runs, because the
            // first-login flag is already false; it shows the offers only if this block did not.
            boolean offersShown = false;
            if (session.getLoginFirstTime() == false) {
                // On a later launch, once the stored time has passed, all data is fetched again
                // and the token is verified; a launch inside the window relies on the cached
                // strings below.
                if (System.currentTimeMillis() > session.getTime24()) {
                    // 1000 * 60 * 60 * 5 = 18,000,000 ms, five hours; the product fits in an int,
                    // so there is no overflow before it is added to the long time.
                    session.setTime24(System.currentTimeMillis() + 1000 * 60 * 60 * 5);
                    getOperatorsList();
                    userSettings();
                    providertypes();
                    verifylogin();
                    getDeviceList();
                    userOffers();
                    // The offers popup depends only on the session flag, not on the reply from
                    // userOffers sent just above, so it shows whatever title and content the
                    // session already holds.
                    if (session.getPrefEnableOffers().equals("true")) {
                        OffersDialog();
                        offersShown = true;
                    }
                    getsliderimages();
                    getsliderimages2();
                }

            }

            // First launch after login: the flag is cleared at once so the next creation takes the
            // cached path, and everything is fetched fresh, except that verifylogin is not called
            // on this branch.
            if (session.getLoginFirstTime()) {
                session.setLoginFirstTime(false);
                session.setTime24(System.currentTimeMillis() + 1000 * 60 * 60 * 5);
                getOperatorsList();
                userSettings();
                providertypes();
                userOffers();
                if (session.getPrefEnableOffers().equals("true")) {
                    OffersDialog();
                }
                getDeviceList();
                getsliderimages();
                getsliderimages2();
            } else {
                // Each cached string is loaded back into the session when it is non-empty; an
                // empty one means nothing is cached yet, so that item alone is fetched from the
                // server.
                String OPERATOR_LIST = session.getOP();
                if (!OPERATOR_LIST.isEmpty())
                    session.StaticLoadOP(session.getOP());
                else
                    getOperatorsList();

                String SETTING_STRING = session.getSettingString();
                if (!SETTING_STRING.isEmpty()) {
                    session.setSettings(session.getSettingString());
                } else {
                    userSettings();
                }

                String SLIER_1_STRING = session.getSlider1();
                if (!SLIER_1_STRING.isEmpty()) {
                    session.SliderImgSet1(session.getSlider1());
                } else {
                    getsliderimages();
                }


                String SLIER_2_STRING = session.getSlider2();
                if (!SLIER_2_STRING.isEmpty()) {
                    session.SliderImgSet2(session.getSlider2());
                } else {
                    getsliderimages2();
                }

                String DEVICE_String = session.AepsDevicelist();
                if (!DEVICE_String.isEmpty()) {
                    session.setAepsDevicelist(session.AepsDevicelist());
                } else {
                    getDeviceList();
                }

                // When the expired-window block already opened the offers popup, offersShown stops
                // a second copy from opening on the same creation.
                if (!offersShown && session.getPrefEnableOffers().equals("true")) {
                    OffersDialog();
                }
            }


            // The home fragment is placed only after the session data above has been loaded or
            // requested.
            setupFragment();
            // The QR button is hidden here, though its click listener is still attached further
            // down.
            findViewById(R.id.qrcode).setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    // Only on Android 13 and above, and only when notification permission is not
                    // yet granted, is the system prompt shown.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
                }
            }

            // Bind to the location updates service.
            bindService(new Intent(this, LocationUpdatesService.class), mServiceConnection,
                    Context.BIND_AUTO_CREATE);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // The profile photo opens the profile screen with a slide-in animation.
        findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CONTEXT.startActivity(new Intent(CONTEXT, MainProfileActivity.class));
                ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            }
        });
        findViewById(R.id.qrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CONTEXT.startActivity(new Intent(CONTEXT, AcceptPaymentActivity.class));
                ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            }
        });

        badge = findViewById(R.id.badge);
        badge.setVisibility(View.INVISIBLE);

        // The notification count asked for here is reported back as status "ND" in onStatus, which
        // sets the badge hidden just above.
        loadNotification();
        findViewById(R.id.notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CONTEXT.startActivity(new Intent(CONTEXT, NotificationsActivity.class));
                ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            }
        });
        findViewById(R.id.callme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callMe();
            }
        });
        findViewById(R.id.chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The WhatsApp link is built by replacing the placeholder "TEXT" in
                // AppConfig.WHSAPP with the number held in the session settings, then opened with
                // ACTION_VIEW.
                Uri uri = Uri.parse(AppConfig.WHSAPP.replace("TEXT", session.getPrefSettingsWhatsappNo()));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // The floating button only refetches the operator list; the reply goes through the same
        // request path as at startup.
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOperatorsList();
            }
        });

    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onUpdate(SessionManager session, RechargeBean rechargeBean, String userno, String bal_status) {
        try {
            if (session != null) {

                // In the single-balance branch the main balance row is not set visible here; it
                // keeps the visibility it already had, which onCreate sets to visible.
                if (session.getPrefEnableSeparatedmrbalance().equals("true")) {
                    findViewById(R.id.bal_main_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.bal_dmr_layout).setVisibility(View.VISIBLE);
                    bal.setText(AppConfig.RUPEE_SIGN + session.getUSER_BALANCE());
                    dmr_bal.setText(AppConfig.RUPEE_SIGN + session.getDMRBAL());
                } else {
                    bal.setText(AppConfig.RUPEE_SIGN + session.getUSER_BALANCE());
                    findViewById(R.id.bal_dmr_layout).setVisibility(View.GONE);
                }
            } else {
                if (this.session.getPrefEnableSeparatedmrbalance().equals("true")) {
                    findViewById(R.id.bal_main_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.bal_dmr_layout).setVisibility(View.VISIBLE);
                    bal.setText(AppConfig.RUPEE_SIGN + this.session.getUSER_BALANCE());
                    dmr_bal.setText(AppConfig.RUPEE_SIGN + this.session.getDMRBAL());
                } else {
                    bal.setText(AppConfig.RUPEE_SIGN + this.session.getUSER_BALANCE());
                    findViewById(R.id.bal_dmr_layout).setVisibility(View.GONE);
                }
            }
            photo = findViewById(R.id.imageView);
            if (this.session.getKycProfilepicturepath().length() > 0)
                ImageUtil.displayImageKYC(photo, this.session.filesdomain() + this.session.getKycProfilepicturepath(), null);
            outlet = findViewById(R.id.outlet);
            outlet.setText(this.session.getUSER_OUTLETNAME());

            // A null userno or bal_status throws inside the try; the exception is recorded to
            // Crashlytics and the steps after it, such as the logout check, are skipped.
            if (userno.equals("NO"))
                loadNotification();

            // Get singleton instance of ImageLoader
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Initialize ImageLoader with the default configuration if not done yet.
            if (!imageLoader.isInited())
                imageLoader.init(ImageLoaderConfiguration.createDefault(this));


            // "logout" opens the login screen and finishes this activity; "loc" starts the
            // location flow; any other value changes nothing beyond the display refresh above.
            if (bal_status.equals("logout")) {
                startActivity(new Intent(CONTEXT, LoginActivity.class));
                ((Activity)CONTEXT).finish();
            }

            if (bal_status.equals("loc")) {
                Get_Location();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * replace removes whatever fragment is in rootLayout before adding a new HomeFragment, so
     * calling this again does not stack copies.
     */
    private void setupFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.rootLayout, HomeFragment.newInstance());
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Exit needs two presses within 2000 ms: a press at 10,000 stores 10,000; a second at
        // 11,500 exits because 12,000 > 11,500; one at 12,500 shows the snackbar again and stores
        // 12,500.
        if (BACK_PRESS + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Snackbar.make(coordinatorLayout, getString(R.string.exit), Snackbar.LENGTH_LONG).show();
            BACK_PRESS = System.currentTimeMillis();
        }
    }

    /**
     * Like the fetches below, this checks connectivity, then sends the user's API token and the
     * JSON format flag to the settings endpoint; offline, it shows a warning dialog, so several
     * fetches in one onCreate show one warning each.
     */
    private void userSettings() {
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                Map<String, String> PostParam = new HashMap<>();
                PostParam.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                PostParam.put(AppConfig.FORMAT, AppConfig.JSON);
                AutoSettingsRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.SETTINGS_URL, PostParam);
            } else
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    /**
     * Requests provider types with the same token and format parameters; the reply is handled
     * inside ProviderTypesRequest and reported to requestListener.
     */
    private void providertypes() {
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                Map<String, String> PostParam = new HashMap<>();
                PostParam.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                PostParam.put(AppConfig.FORMAT, AppConfig.JSON);
                ProviderTypesRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.PROVIDERTYPES_URL, PostParam);
            } else
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Public because the floating button also calls it; both the connectivity check and the
     * request use the application context, while the offline warning still needs the activity.
     */
    public void getOperatorsList() {

        try {
            if (CommonsObjects.networkCheck.checkNow(getApplicationContext())) {
                Map<String, String> PostParam = new HashMap<>();
                PostParam.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                PostParam.put(AppConfig.FORMAT, AppConfig.JSON);

                AllOperatorBackGroundRequest.getInstance(getApplicationContext()).serverRequest(requestListener, AppConfig.OPERATORS_LIST_URL, PostParam);
            } else
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Asks for the notification list; the count that comes back drives the badge through the "ND"
     * branch of onStatus.
     */
    private void loadNotification() {
        try {
            if (CommonsObjects.networkCheck.checkNow(getApplicationContext())) {
                Map<String, String> PostParam = new HashMap<>();
                PostParam.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                PostParam.put(AppConfig.FORMAT, AppConfig.JSON);
                NotificationListRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.NOTIFICATIONS_V2_URL, PostParam);

            } else
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Fetches offer data; the popup in onCreate reads title and content from the session, not from
     * this call directly.
     */
    private void userOffers() {
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                Map<String, String> PostParam = new HashMap<>();
                PostParam.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                PostParam.put(AppConfig.FORMAT, AppConfig.JSON);
                OffersRequest.getInstance(getApplicationContext()).serverRequest(requestListener, AppConfig.OFFERDATA_URL, PostParam);
            } else
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The progress dialog is shown before the request goes out and stays up until onStatus runs,
     * which hides it first for any status.
     */
    private void callMe() {
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                pDialog.setMessage(CONTEXT.getString(R.string.please_wait));
                showDialog();
                Map<String, String> PostParam = new HashMap<>();
                PostParam.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                PostParam.put(AppConfig.FORMAT, AppConfig.JSON);
                CallMeRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.CALLME_URL, PostParam);
            } else
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other fetches, no listener is handed to the request, so nothing here waits on its
     * outcome.
     */
    private void getDeviceList() {
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {

                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                params.put(AppConfig.FORMAT, AppConfig.JSON);

                GetAepsDeviceListRequest.getInstance(CONTEXT).serverRequest(null, AppConfig.GET_AEPS_SETTINGS_URL, params);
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
     * Sends the stored user name, the literal "1" and true to the token-verification endpoint with
     * an empty parameter map; a "FAILED"/"LOGIN FAILED" outcome is handled in onStatus.
     */
    private void verifylogin() {
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                HashMap<String, String> params = new HashMap<>();
                LoginRequest.getInstance(CONTEXT).serverRequest(requestListener, session.getUSER_NAME(), "1", true, AppConfig.VERIFYTOKE_URL, params);
            } else {
                // Offline, a FancyAlertDialog is built whose buttons do nothing when pressed.
                new FancyAlertDialogs.Builder(CONTEXT).setBackgroundColor(Color.parseColor(AppConfig.WARNING))
                        .setTitle(getString(R.string.oops))
                        .setMessage(getString(R.string.no_network))
                        .setNegativeBtnText(getResources().getString(R.string.cancel))
                        .setNegativeBtnBackground(Color.parseColor(AppConfig.CANCEL))
                        .setPositiveBtnText(getResources().getString(R.string.ok))
                        .setPositiveBtnBackground(Color.parseColor(AppConfig.WARNING))
                        .setAnimation(Animation.POP).isCancellable(false)
                        .setIcon(ContextCompat.getDrawable(CONTEXT, R.drawable.ic_warning_black_24dp), Icon.Visible)
                        .OnPositiveClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {
                            }
                        }).OnNegativeClicked(new FancyAlertDialogListener() {
                    @Override
                    public void OnClick() {
                    }
                }).build();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Fetches the first slider's images; the cached form read back in onCreate is
     * session.getSlider1.
     */
    public void getsliderimages() {
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                Map<String, String> PostParam = new HashMap<>();
                PostParam.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                PostParam.put(AppConfig.FORMAT, AppConfig.JSON);
                SliderImageRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.USER_GETSLIDER_URL, PostParam);
            } else
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Same as getsliderimages but for the second slider endpoint, matched with session.getSlider2
     * on later launches.
     */
    public void getsliderimages2() {
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                Map<String, String> PostParam = new HashMap<>();
                PostParam.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                PostParam.put(AppConfig.FORMAT, AppConfig.JSON);
                SliderImage2Request.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.USER_GETSLIDER2_URL, PostParam);
            } else
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onStatus(String status, String msg) {
        try {
            hideDialog();
            // For "ND", msg is the unread count: "0" or an empty string hides the badge, "7" shows
            // 7, and a non-numeric value throws NumberFormatException, which the catch records,
            // leaving the badge unchanged.
            if (status.equals("ND")) {
                if (msg.equals("0")) {
                    badge.setVisibility(View.INVISIBLE);
                } else if (msg.length() > 0) {
                    int num = Integer.parseInt(msg);
                    badge.setVisibility(View.VISIBLE);
                    badge.setNumber(num);
                } else {
                    badge.setVisibility(View.INVISIBLE);
                }

            } else if (status.equalsIgnoreCase("FAILED") && msg.equalsIgnoreCase("LOGIN FAILED")) {
                session.setApiToken(AppConfig.USER_LOGOUT, AppConfig.USER_TOKEN, AppConfig.USER_TOKEN);
                startActivity(new Intent(CONTEXT, LoginActivity.class));
                ((Activity) CONTEXT).finish();
                ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                Toast.makeText(CONTEXT, msg + "", Toast.LENGTH_LONG).show();
            } else if (status.equals("CALL")) {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.SUCCESS_TYPE).setTitleText(status)
                        .setContentText(msg).show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The isShowing checks make showDialog and hideDialog safe to call twice in a row without
     * stacking or dismissing a dialog that is not shown.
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
     * Builds a title-less dialog with a transparent window background so only the offers layout is
     * seen, then fills it from the session's stored title and HTML.
     */
    private void OffersDialog() {
        try {
            final Dialog dialogs = new Dialog(CONTEXT);
            dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogs.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            dialogs.setContentView(R.layout.offers);

            TextView title = dialogs.findViewById(R.id.title);
            title.setText(session.getPrefTitle());
            WebView web = dialogs.findViewById(R.id.content);

            // Initial scale 1 with a wide viewport starts the page zoomed out to fit its width,
            // and the built-in zoom controls let the user enlarge it.
            web.setInitialScale(1);
            web.getSettings().setUseWideViewPort(true);
            web.setScrollbarFadingEnabled(true);
            web.setVerticalScrollBarEnabled(true);
            web.setHorizontalScrollBarEnabled(true);
            web.getSettings().setBuiltInZoomControls(true);

            // The HTML string is loaded with no base URL, so only absolute resource links in it
            // can resolve.
            web.loadDataWithBaseURL(null, session.getPrefContent(), "text/html", "utf-8", null);

            dialogs.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    // Monitors the state of the connection to the service.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder comes from LocationUpdatesService in this process;
            // mService and mBound are set together here and cleared together on disconnect.
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mBound = false;
        }
    };

    /**
     * Binds the service again each call, because onStop unbinds it and onStart does not bind
     * again; then it checks permission, then whether location is on, and only then asks for
     * updates.
     */
    private void Get_Location() {
        try {
            bindService(new Intent(this, LocationUpdatesService.class), mServiceConnection,
                    Context.BIND_AUTO_CREATE);
            if (!checkPermissions()) {
                new FancyAlertDialogs.Builder(CONTEXT).setBackgroundColor(Color.parseColor(AppConfig.WHITE))
                        .setTitle(getString(R.string.location_permission))
                        .setMessage(getString(R.string.location_des))
                        .setNegativeBtnText(getResources().getString(R.string.cancel))
                        .setNegativeBtnBackground(Color.parseColor(AppConfig.CANCEL))
                        .setPositiveBtnText(getResources().getString(R.string.grant_permission))
                        .setPositiveBtnBackground(Color.parseColor(AppConfig.SUCCESS))
                        .setAnimation(Animation.POP).isCancellable(false)
                        .setIcon(ContextCompat.getDrawable(CONTEXT, R.drawable.location), Icon.Visible)
                        .OnPositiveClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {
                                // The dialog rechecks permission when pressed, since it may have
                                // changed while the dialog was open; with permission granted it
                                // falls through to the location-settings check.
                                if (!checkPermissions()) {
                                    requestPermissions();
                                } else if (!Common.isLocationEnabled(CONTEXT))
                                    showSettingDialog();
                            }
                        }).OnNegativeClicked(new FancyAlertDialogListener() {
                    @Override
                    public void OnClick() {
                    }
                }).build();
            } else if (!Common.isLocationEnabled(CONTEXT)) {
                showSettingDialog();
            } else if (mService != null) {
                mService.requestLocationUpdates();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Unbinding only when mBound is set avoids unbinding a connection that never came up or
        // was already lost.
        if (mBound) {
            // Unbind from the location updates service.
            unbindService(mServiceConnection);
            mBound = false;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Each static reference is cleared only if it still points to this instance, so a newer
        // CustomActivity that registered itself in its own onCreate keeps its entries.
        if (AppConfig.CONTEXTDATA == this) AppConfig.CONTEXTDATA = null;
        if (AppConfig.BALUPDATELISTENER_CUSTOMTAB == this) AppConfig.BALUPDATELISTENER_CUSTOMTAB = null;
        if (AppConfig.NOTIFICATION_BELL == this) AppConfig.NOTIFICATION_BELL = null;
        super.onDestroy();
    }


    /**
     * Only fine location is checked; coarse-only permission counts as not granted.
     */
    private boolean checkPermissions() {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);
        // Both branches send the same request; the system decides whether to show its dialog, and
        // the answer arrives in onRequestPermissionsResult with code 34.
        if (shouldProvideRationale) {
            // The user denied the request before without choosing "Don't ask again".
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (AppConfig.LOG)
            Log.e(TAG, "onRequestPermissionResult");

        // Other request codes, including the notification permission's 100, are passed to super
        // only and otherwise ignored.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // An empty result array means the prompt was dismissed without a choice; nothing is
            // done then.
            if (grantResults.length <= 0) {
                if (AppConfig.LOG)
                    Log.e(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!Common.isLocationEnabled(CONTEXT))
                    showSettingDialog();
            } else {
                // Permission denied: open the app's system settings page.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // This opens the details page for the literal package "com.obneza". It is this
                // app's page only while the application id has that value.
                Uri uri = Uri.fromParts("package", "com.obneza", null);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        }
    }

    private void showSettingDialog() {
        // The request describes what the service will need: updates every 10,000 ms, no faster
        // than 5,000 ms, at high accuracy; Play services checks the device settings against it.
        mSettingsClient = LocationServices.getSettingsClient(CONTEXT);
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        mLocationSettingsRequest = builder.build();

        try {
            mSettingsClient
                    .checkLocationSettings(mLocationSettingsRequest)
                    .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            // Before the service has connected no updates are requested in this
                            // pass, as in Get_Location; the next one requests them.
                            if (mService != null)
                                mService.requestLocationUpdates();

                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // The failure is cast to ApiException to read its status code; only
                            // RESOLUTION_REQUIRED leads anywhere, other codes end the flow
                            // silently.
                            int statusCode = ((ApiException) e).getStatusCode();
                            switch (statusCode) {
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        // Shows the system dialog that asks the user to turn
                                        // location on; the choice comes back to onActivityResult
                                        // with code 100.
                                        rae.startResolutionForResult(CustomActivity.this, REQUEST_CHECK_SETTINGS);
                                    } catch (IntentSender.SendIntentException sie) {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means the user turned location on, so updates are requested straight away; the
        // try records any failure, such as a service not yet connected.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    try {
                        mService.requestLocationUpdates();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(TAG);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    break;

                case Activity.RESULT_CANCELED:
                    try {
                        // On cancel the check runs again while location is still off, so a user
                        // who declines is asked again; once location is on, nothing further
                        // happens here.
                        if (!Common.isLocationEnabled(CONTEXT)) {
                            showSettingDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(TAG);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    break;
            }
        }
    }


}
