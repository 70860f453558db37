/*
 * Runs the remitter flows of the money-transfer screens end to end under Robolectric, after a real
 * login. MoneyIPayActivity looks up a mobile number, and the stub's remitter record in
 * IPayEndpoints decides which screen opens next. The static helpers poll the main looper and take
 * the next explicit started intent, the answer dialog, and its text or confirm button. scanFinger
 * drives the KYC scan screen and stores its request in started, which later receiveResult calls
 * replay. So scanFinger must run before kycReplies or any such replay. kycReplies swaps the KYC
 * endpoint's handler for one reply and restores it afterwards.
 */
package com.obneza.ipaydmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.lordafen.scandata.Constants;
import com.lordafen.scandata.ScanFingerprintDataActivity;
import com.obneza.R;
import com.obneza.appsession.SessionManager;
import com.obneza.ipaydmr.activity.IPayCreateSenderActCodeActivity;
import com.obneza.ipaydmr.activity.IPayCreateSenderActivity;
import com.obneza.ipaydmr.activity.IPayCreateSenderIsVerifiedActivity;
import com.obneza.ipaydmr.activity.IPayTabsActivity;
import com.obneza.ipaydmr.activity.MoneyIPayActivity;
import com.obneza.activity.CustomActivity;
import com.obneza.fragments.HomeFragment;
import com.obneza.stubs.BackendServer;
import com.obneza.stubs.HomeEndpoints;
import com.obneza.stubs.IPayEndpoints;
import com.obneza.testing.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class IPayRemitterFlowTest {

    private BackendServer server;
    private Application app;
    private BackendServer.User user;
    private CustomActivity home;

    /** A retailer logged in through the real form (the login answer gives the DMR type and outlet), on the home screen. */
    @Before
    public void loggedIn() {
        server = AppHost.server();
        app = RuntimeEnvironment.getApplication();
        // The nanoTime suffix gives each test its own user on the shared server.
        user = server.createUser("ipay" + System.nanoTime(), "pw");
        // This balance is what the lookup screen later shows as "DMR₹ 80.0".
        user.data.put(HomeEndpoints.DMR_BALANCE, "80");
        // With location granted and GPS on, the screens start no permission or settings request of
        // their own.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        home = AppHost.loginToHome(user.username, "pw").get();
        // The login answer stores a settings string, so waiting for it ensures the home screen has
        // processed the login before any test begins.
        assertTrue(waitFor(() -> !session().getSettingString().isEmpty()));
    }

    static String mobile() {
        // Builds a ten-digit number from "98" and the last eight digits of nanoTime, zero-padded;
        // for example, nanoTime 1234567 gives "9801234567".
        return "98" + String.format("%08d", System.nanoTime() % 100_000_000L);
    }

    static boolean waitFor(BooleanSupplier done) {
        // Gives up after ten seconds and returns false, so callers wrap it in assertTrue.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Each round runs the main looper's pending work before checking; the 20 ms sleep lets
            // background network threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        return false;
    }

    /** The next screen of the app started; implicit intents of other flows (location settings...) are skipped. */
    static Intent next(Activity a) {
        assertTrue(waitFor(() -> {
            Intent i;
            while ((i = shadowOf(a).peekNextStartedActivity()) != null && i.getComponent() == null) shadowOf(a).getNextStartedActivity();
            return i != null;
        }));
        return shadowOf(a).getNextStartedActivity();
    }

    /** The alert now showing (SweetAlert or FancyAlert), once an answer has arrived. */
    static Dialog alert() {
        // ProgressDialog is excluded so the wait goes past the loading spinner to the dialog that
        // carries the server's answer.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d) {
        // SweetAlertDialog keeps its message and button under its own ids; any other dialog is
        // read through the platform's message and button1 ids.
        int message = d instanceof SweetAlertDialog ? cn.pedant.SweetAlert.R.id.content_text : android.R.id.message;
        return ((TextView) d.findViewById(message)).getText().toString();
    }

    static void confirm(Dialog d) {
        d.findViewById(d instanceof SweetAlertDialog ? cn.pedant.SweetAlert.R.id.confirm_button : android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private MoneyIPayActivity lookup(MoneyIPayActivity mi, String number) {
        // Null builds a fresh lookup screen, and otherwise the given one is reused, so one test
        // can run several lookups on the same screen.
        if (mi == null) mi = Robolectric.buildActivity(MoneyIPayActivity.class).setup().get();
        type(mi, R.id.customer_no, number);
        // The validate button must be visible before the click, so a hidden button fails here
        // rather than silently doing nothing.
        assertEquals(View.VISIBLE, mi.findViewById(R.id.validate).getVisibility());
        mi.findViewById(R.id.validate).performClick();
        return mi;
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Checks the target class before building it, so a wrong route fails with a clear
        // mismatch.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static final String PID = "<PidData><Resp errCode=\"0\" errInfo=\"Success\"/><Skey ci=\"1\">SK</Skey><Hmac>HM</Hmac><Data type=\"X\">D</Data></PidData>";
    /** The scan screen the KYC step started last. */
    private ShadowActivity.IntentForResult started;

    /**
     * The KYC step of a screen starts the scan screen, which lists the DMT KYC devices, the face reader among them; the
     * user picks the fingerprint reader (asked with the server's eKYC wadh) and the RD app returns a capture. Returns the
     * scan screen's result.
     */
    private Intent scanFinger(Activity screen) {
        // A one-element array lets the lambda keep the peeked request; the wait ends only on a
        // request with CAPTURE_DATA_REQUEST.
        ShadowActivity.IntentForResult[] found = {null};
        assertTrue(waitFor(() -> (found[0] = shadowOf(screen).peekNextStartedActivityForResult()) != null
                && found[0].requestCode == Constants.CAPTURE_DATA_REQUEST));
        started = shadowOf(screen).getNextStartedActivityForResult();
        // Robolectric also records a start-for-result in the plain started-activity queue, and
        // consuming it here keeps next() from later returning the scan screen.
        assertEquals(started.intent, shadowOf(screen).getNextStartedActivity()); // (the same start, so next() passes it)
        ScanFingerprintDataActivity scan = open(ScanFingerprintDataActivity.class, started.intent);
        // Installs a package with this name so the scan screen finds an RD app to send the capture
        // request to.
        PackageInfo rd = new PackageInfo();
        rd.packageName = "com.mantra.rdservice";
        shadowOf(app.getPackageManager()).installPackage(rd);
        RecyclerView devices = scan.findViewById(com.lordafen.scandata.R.id.rvDeviceList);
        // Measuring and laying out the RecyclerView creates its child views; without this,
        // getChildAt(0) would have nothing to click.
        devices.measure(0, 0);
        devices.layout(0, 0, 1000, 2000);
        assertEquals(2, devices.getAdapter().getItemCount());
        devices.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
        // The capture request must carry the server's eKYC wadh in its PID_OPTIONS.
        assertTrue(capture.getStringExtra("PID_OPTIONS").contains("wadh=\"E0jzJ/P8UopUHAieZn8CKqS4WPMi5ZSYXgfnlfkWjrc=\""));
        // Feeding PID back as the RD app's answer makes the scan screen set its own result, which
        // is what this method returns.
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", PID));
        return shadowOf(scan).getResultIntent();
    }

    /**
     * The KYC endpoint gives a reply that is no answer (empty, not JSON...) to the screen's post of the scan's result:
     * the screen's progress dialog must go. The real endpoint answers again afterwards.
     */
    private void kycReplies(String body, Activity screen, ProgressDialog progress, Intent scanResult) {
        // The last call is kept so the wait can tell, by reference, that a new post has arrived.
        BackendServer.Request before = server.lastCall("/ipay/remitterkyc");
        // Every KYC post now gets body; the finally block restores IPayEndpoints::kyc even if an
        // assertion fails, so later steps and tests meet the real endpoint.
        server.on("/ipay/remitterkyc", q -> body);
        try {
            // Replaying the scan result makes the screen post the capture to the KYC endpoint.
            shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, scanResult);
            assertTrue(waitFor(() -> server.lastCall("/ipay/remitterkyc") != before && !progress.isShowing()));
        } finally {
            server.on("/ipay/remitterkyc", IPayEndpoints::kyc);
        }
    }

    private SessionManager session() {
        // A new SessionManager on each call reads whatever the app has stored by then.
        return new SessionManager(app);
    }

    @Test
    public void j8LookupFromTheHomeTileRoutesByTheServersAnswer() {
        HomeFragment hub = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
        // Clicks the tile whose name is "Money Transfer", passing its index as position and id.
        for (int i = 0; i < hub.tiles.size(); i++)
            if (hub.tiles.get(i).getName().equals("Money Transfer")) hub.gridview.performItemClick(null, i, i);
        MoneyIPayActivity mi = open(MoneyIPayActivity.class, next(home));
        assertEquals("Money Transfer", mi.getSupportActionBar().getTitle().toString());
        assertEquals("DMR\u20B9 80.0", ((TextView) mi.findViewById(R.id.dmr)).getText().toString());

        // A number the stub does not know routes to the create-sender screen, is stored as the
        // session's customer and triggers the device-list fetch.
        String fresh = mobile();
        lookup(mi, fresh);
        assertEquals(IPayCreateSenderActivity.class.getName(), next(mi).getComponent().getClassName());
        assertEquals(fresh, session().getPrefIPayCustomer());
        assertTrue(waitFor(() -> session().DMTDevicelist().contains("com.mantra.rdservice")));

        // A remitter added to the stub is unverified by default, and verified set to "1" routes to
        // the tabs instead.
        IPayEndpoints.Remitter unverified = IPayEndpoints.add(mobile());
        lookup(mi, unverified.mobile);
        assertEquals(IPayCreateSenderIsVerifiedActivity.class.getName(), next(mi).getComponent().getClassName());

        IPayEndpoints.Remitter verified = IPayEndpoints.add(mobile());
        verified.verified = "1";
        lookup(mi, verified.mobile);
        assertEquals(IPayTabsActivity.class.getName(), next(mi).getComponent().getClassName());

        IPayEndpoints.Remitter incomplete = IPayEndpoints.add(mobile());
        // The "IRN" state makes the lookup screen alert first; confirming it opens the
        // activation-code screen and finishes the lookup screen.
        incomplete.state = "IRN";
        lookup(mi, incomplete.mobile);
        Dialog d = alert();
        assertTrue(text(d), text(d).startsWith("Remitter not registered correctly"));
        confirm(d);
        assertEquals(IPayCreateSenderActCodeActivity.class.getName(), next(mi).getComponent().getClassName());
        assertTrue(mi.isFinishing());
    }

    @Test
    public void lookupRefusalsStayOnTheScreen() {
        MoneyIPayActivity mi = Robolectric.buildActivity(MoneyIPayActivity.class).setup().get();
        // A five-digit number is refused on the TextInputLayout before any request is made.
        type(mi, R.id.customer_no, "98765");
        mi.findViewById(R.id.validate).performClick();
        assertEquals(mi.getString(R.string.err_msg_cust_numberp),
                String.valueOf(((TextInputLayout) mi.findViewById(R.id.input_layout_customernumber)).getError()));

        // Changing the token on the server makes the server refuse the lookup; its message is
        // shown and no screen starts.
        user.token = "revoked";
        lookup(mi, mobile());
        assertEquals("Invalid API token", text(alert()));
        assertNull(shadowOf(mi).getNextStartedActivity());
    }

    @Test
    public void j9CreateSenderSendsOtpAndValidatesIt() {
        String number = mobile();
        MoneyIPayActivity mi = lookup(null, number);
        IPayCreateSenderActivity cs = open(IPayCreateSenderActivity.class, next(mi));
        assertEquals("Remitter Name", ((EditText) cs.findViewById(R.id.input_field1)).getHint().toString());
        // Only two input fields show on this screen, because field3 stays hidden.
        assertEquals(View.GONE, cs.findViewById(R.id.field3).getVisibility());
        assertEquals(number, ((EditText) cs.findViewById(R.id.input_username)).getText().toString());

        type(cs, R.id.input_field1, "Asha Rao");
        // A four-digit pincode is refused locally, so the stub holds no remitter for the number
        // yet.
        type(cs, R.id.input_field2, "5600");
        cs.findViewById(R.id.btn_sendotp).performClick();
        assertEquals("Please enter the Pincode", ((TextView) cs.findViewById(R.id.errorinputfield2)).getText().toString());
        assertNull(IPayEndpoints.remitters.get(number));

        type(cs, R.id.input_field2, "560001");
        cs.findViewById(R.id.btn_sendotp).performClick();
        Dialog sent = alert();
        assertEquals("OTP sent to " + number, text(sent));
        confirm(sent);
        assertEquals(View.VISIBLE, cs.findViewById(R.id.otp).getVisibility());
        IPayEndpoints.Remitter r = IPayEndpoints.remitters.get(number);
        assertEquals("560001", r.fields.get("pincode"));

        // Chooses whichever of the two values differs from the stub's OTP, so this attempt is
        // always wrong.
        type(cs, R.id.input_otp, r.otp.equals("111111") ? "222222" : "111111");
        cs.findViewById(R.id.btn_add).performClick();
        Dialog refused = alert();
        assertEquals("Invalid OTP", text(refused));
        confirm(refused);
        assertEquals("0", r.verified);

        type(cs, R.id.input_otp, r.otp);
        cs.findViewById(R.id.btn_add).performClick();
        Dialog ok = alert();
        assertEquals("Remitter verified", text(ok));
        confirm(ok);
        assertEquals("1", r.verified);
        IPayTabsActivity tabs = open(IPayTabsActivity.class, next(cs));
        assertEquals(number, ((TextView) tabs.findViewById(R.id.ipay_tabs_remitter)).getText().toString());
        // After verification the screen opens the tabs with the number and finishes itself.
        assertTrue(cs.isFinishing());
    }

    @Test
    public void j9ACreatedSenderThatNeedsKycIsScannedAndAReplyThatIsNoAnswerEndsTheWait() {
        String number = mobile();
        IPayCreateSenderActivity cs = open(IPayCreateSenderActivity.class, next(lookup(null, number)));
        type(cs, R.id.input_field1, "Asha Rao");
        type(cs, R.id.input_field2, "560001");
        cs.findViewById(R.id.btn_sendotp).performClick();
        confirm(alert());
        IPayEndpoints.Remitter r = IPayEndpoints.remitters.get(number);
        // KYC is required only after the OTP was sent, so the OTP validation leads into the scan.
        r.kycRequired = true;
        type(cs, R.id.input_otp, r.otp);
        cs.findViewById(R.id.btn_add).performClick();

        // A JSON array is not the answer the screen expects: its progress dialog must close, and
        // no KYC is stored.
        kycReplies("[]", cs, cs.pDialog, scanFinger(cs));
        assertTrue(r.kyc.isEmpty());
    }

    @Test
    public void j10ReRegisterSendsFieldsAndOtpThenTheBiometricKycTheRemitterNeeds() {
        IPayEndpoints.Remitter r = IPayEndpoints.add(mobile());
        // This remitter is in "IRN" state and also needs KYC, so the lookup alert leads to the
        // activation-code screen and then to the scan.
        r.state = "IRN";
        r.kycRequired = true;
        MoneyIPayActivity mi = lookup(null, r.mobile);
        confirm(alert());
        IPayCreateSenderActCodeActivity ac = open(IPayCreateSenderActCodeActivity.class, next(mi));
        assertEquals(View.VISIBLE, ac.findViewById(R.id.otp).getVisibility());
        type(ac, R.id.input_field1, "Ravi Kumar");
        type(ac, R.id.input_field2, "110001");
        type(ac, R.id.input_otp, r.otp);
        // On this screen a single button sends the fields and the OTP together; the stub moves the
        // state to "REG" but leaves the remitter unverified.
        ac.findViewById(R.id.btn_sendotp).performClick();
        assertTrue(waitFor(() -> "REG".equals(r.state)));
        assertEquals("0", r.verified);
        assertEquals("Ravi Kumar", r.fields.get("name"));

        Intent result = scanFinger(ac);
        // An HTML body ends the wait with the something_try toast.
        kycReplies("<html>Bad gateway</html>", ac, ac.pDialog, result);
        assertTrue(waitFor(() -> ac.getString(R.string.something_try).equals(ShadowToast.getTextOfLatestToast())));
        // Replaying the same scan result once the real endpoint is back completes the KYC and
        // finishes the screen.
        shadowOf(ac).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertTrue(waitFor(ac::isFinishing));
        assertEquals("1", r.verified);
        assertEquals(IPayTabsActivity.class.getName(), next(mi).getComponent().getClassName());
    }

    @Test
    public void j11VerifyRemitterByOtp() {
        IPayEndpoints.Remitter r = IPayEndpoints.add(mobile());
        MoneyIPayActivity mi = lookup(null, r.mobile);
        IPayCreateSenderIsVerifiedActivity iv = open(IPayCreateSenderIsVerifiedActivity.class, next(mi));
        type(iv, R.id.input_otp, r.otp);
        iv.findViewById(R.id.btn_add).performClick();
        Dialog ok = alert();
        assertEquals("Remitter verified", text(ok));
        confirm(ok);
        assertEquals(IPayTabsActivity.class.getName(), next(iv).getComponent().getClassName());
        assertEquals("1", r.verified);
    }

    @Test
    public void j12BiometricKycIsCapturedAndPosted() {
        IPayEndpoints.Remitter r = IPayEndpoints.add(mobile());
        r.kycRequired = true;
        MoneyIPayActivity mi = lookup(null, r.mobile);
        IPayCreateSenderIsVerifiedActivity iv = open(IPayCreateSenderIsVerifiedActivity.class, next(mi));
        // The screen's device-list fetch has to finish before the KYC step starts.
        assertTrue(waitFor(() -> session().DMTDevicelist().contains("aepsdevicelist")));
        type(iv, R.id.input_otp, r.otp);
        iv.findViewById(R.id.btn_add).performClick();

        Intent result = scanFinger(iv);
        // A closed scan screen posts nothing.
        shadowOf(iv).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Constants.INTENTS.CAPTURE_DATA_STATUS, "CANCELLED").putExtra(Constants.INTENTS.CAPTURE_DATA, ""));
        // A cancelled capture only raises this toast and posts nothing.
        assertEquals("CAPTURE_DATA_STATUS == CANCELLED", ShadowToast.getTextOfLatestToast());
        assertTrue(r.kyc.isEmpty());

        // A KYC without the account's reference key (here a key the server has since changed) is refused.
        Object key = user.data.put(HomeEndpoints.REFERENCE_KEY, "RK-changed");
        shadowOf(iv).receiveResult(started.intent, Activity.RESULT_OK, result);
        Dialog refused = alert();
        assertEquals("Invalid reference key", text(refused));
        assertTrue(r.kyc.isEmpty());
        user.data.put(HomeEndpoints.REFERENCE_KEY, key);
        // The refused dialog is dismissed so that it is not taken for the next answer.
        refused.dismiss();
        kycReplies("", iv, iv.pDialog, result);

        shadowOf(iv).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertTrue(waitFor(iv::isFinishing));
        // The accepted post carries the scan's PID, the capture type, the outlet and Aadhaar
        // number from the account, and the restored reference key.
        assertEquals(PID, r.kyc.get("CAPTUREDATA"));
        assertEquals("FINGER", r.kyc.get("CAPTURETYPE"));
        assertEquals("OUT" + user.userId, r.kyc.get("OUTLETID"));
        assertEquals(user.data.get(HomeEndpoints.REMITTER_AADHAAR), r.kyc.get("AADHAARNUMBER"));
        assertEquals(key, r.kyc.get("REFERENCEKEY"));
        assertEquals("1", r.verified);
        // The lookup screen re-queries the remitter and now routes to the tabs.
        assertEquals(IPayTabsActivity.class.getName(), next(mi).getComponent().getClassName());
        assertFalse(r.kycRequired);
    }
}
