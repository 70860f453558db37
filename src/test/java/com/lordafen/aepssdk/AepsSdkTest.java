/*
 * Robolectric tests of the AEPS library as it is reached from the host's home tile, run against
 * the shared BackendServer. Each test gets a fresh user whose data map the server reads and
 * writes, so the tests can both seed answers and check what was posted. The helpers lay out list
 * rows to click them by text, search view trees for a text, and wait for the next activity a
 * screen starts. The tests cover menu routing, direct launch, OTP eKYC for a new agent, and the
 * daily 2FA path from device pick to RD info to capture to post. They also cover a server that
 * never answers, a missing RD app, unchecked terms and a device that is not ready.
 */
package com.lordafen.aepssdk;

import static com.obneza.testing.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.lordafen.aepssdk.app.AepsApplication;
import com.lordafen.aepssdk.data.AepsDeviceList;
import com.lordafen.aepssdk.data.MenuAction;
import com.lordafen.aepssdk.data.Provider;
import com.lordafen.aepssdk.data.SettingResponse;
import com.lordafen.aepssdk.ui.action.ActionActivity;
import com.lordafen.aepssdk.ui.authenticate.AuthenticateActivity;
import com.lordafen.aepssdk.ui.ekycotp.EkycOtpActivity;
import com.lordafen.aepssdk.ui.ekycotp.EkycOtpViewModel;
import com.lordafen.aepssdk.ui.main.MainActivity;
import com.lordafen.aepssdk.ui.main.MainActivityViewModel;
import com.lordafen.aepssdk.ui.splash.SplashActivity;
import com.lordafen.aepssdk.util.Constants;
import com.lordafen.aepssdk.util.config.AepsConfiguration;
import com.lordafen.aepssdk.util.config.DirectLaunch;
import com.lordafen.aepssdk.util.config.RetailerDetail;
import com.lordafen.aepssdk.util.config.SslPinningConfiguration;
import com.obneza.stubs.AepsEndpoints;
import com.obneza.stubs.BackendServer;
import com.obneza.stubs.HomeEndpoints;
import com.obneza.paytm.PaymentTestSupport;
import com.obneza.testing.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AepsSdkTest {

    private BackendServer.User user;

    @Before
    public void setUp() throws Exception {
        BackendServer server = BackendServer.shared();
        // The nanoTime suffix keeps user names unique on a server the tests share. The token is
        // built from the id the server gave.
        user = server.createUser("aeps" + System.nanoTime(), "pw");
        user.token = "tok" + user.userId;
    }

    private static View child(RecyclerView list, String text) {
        // A RecyclerView creates its rows only when it is laid out, so it is measured and laid out
        // here over a tall area before its children are read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is expected to be a TextView, and only an exact text match counts.
            if (((TextView) list.getChildAt(i)).getText().toString().equals(text)) return list.getChildAt(i);
        }
        // A missing row fails the test and names the text that was sought.
        throw new AssertionError("no row " + text);
    }

    private static boolean shows(View view, String text) {
        // A depth-first search for an exact text, at any depth and whatever the view's visibility.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private Intent clickMenu(MainActivity activity, String title) {
        child(activity.findViewById(R.id.menuRecyclerView), title).performClick();
        // Returns the intent the tap started and takes it off the queue; it is null if the tap
        // started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** What the screen starts next (it answers after a server call). */
    private static Intent next(Activity activity) {
        // peek waits without taking the intent off the queue; the get below then takes it, so the
        // next call sees only later starts.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Logs in, waits for the home screen's AEPS settings, taps the AEPS tile, starts the screen it opens (the library's
     * SplashActivity) and returns the screen that one opens.
     */
    private Intent openFromHome() {
        // The login comes first, so the home screen has the AEPS settings the tile opens with.
        Intent intent = PaymentTestSupport.openTile(AppHost.loginToHome(user.username, "pw").get(), com.obneza.R.string.aeps_tile);
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes SplashActivity through create, start and resume; what it starts next depends
        // on the server's answer.
        return next(Robolectric.buildActivity(SplashActivity.class, intent).setup().get());
    }

    /** The menu, for an agent whose AEPS eKYC the server already holds as verified. */
    private MainActivity openMenu() {
        // With this value held by the server, the splash leads to MainActivity; without it, it
        // leads to the OTP screen.
        user.data.put("aepsEkyc", "VERIFIED");
        return Robolectric.buildActivity(MainActivity.class, openFromHome()).setup().get();
    }

    @Test
    public void j28MenuFromTheHomeTileShowsItemsAndRoutesByTitle() throws Exception {
        MainActivity activity = openMenu();
        AepsApplication aeps = AepsApplication.Companion.getInstance();
        // The library's settings hold every device the server lists, and its configuration holds
        // the user's token.
        assertEquals(HomeEndpoints.aepsDevices.size(), aeps.fetchSetting().getAepsdevicelist().size());
        assertEquals(user.token, aeps.fetchAepsConfiguration().getRetailerDetail().getApiToken());
        // The banks load after the menu opens, so the test waits for the full list.
        waitFor(() -> aeps.getBanks().size() == AepsEndpoints.banks.size());
        RecyclerView menu = activity.findViewById(R.id.menuRecyclerView);
        // The menu has one row for each MenuAction.
        assertEquals(MenuAction.values().length, menu.getAdapter().getItemCount());

        Intent ekyc = clickMenu(activity, "eKYC");
        assertEquals(AuthenticateActivity.class.getName(), ekyc.getComponent().getClassName());
        // The eKYC item sends an empty service key with type EKYC, and the Aadhaar Pay 2FA item
        // sends WAPY with DAILY. Other items go to ActionActivity with the item's title.
        assertEquals("", ekyc.getStringExtra(Constants.INTENTS.AUTH_SP_KEY));
        assertEquals("EKYC", ekyc.getStringExtra(Constants.INTENTS.AUTH_2FA_TYPE));
        Intent daily = clickMenu(activity, "Daily 2FA Aadhaar Pay");
        assertEquals("WAPY", daily.getStringExtra(Constants.INTENTS.AUTH_SP_KEY));
        assertEquals("DAILY", daily.getStringExtra(Constants.INTENTS.AUTH_2FA_TYPE));
        Intent other = clickMenu(activity, "Mini Statement");
        assertEquals(ActionActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("Mini Statement", other.getStringExtra(ActionActivity.EXTRA_TITLE));
    }

    @Test
    public void j28DirectLaunchOpensItsScreenOnceBanksLoad() throws Exception {
        // Configures the library directly, with no login, so that a direct launch of
        // BALANCE_ENQUIRY is the only thing that can open a screen. The domain comes from a system
        // property.
        AepsConfiguration configuration = new AepsConfiguration(Arrays.asList(MenuAction.values()),
                new DirectLaunch(true, MenuAction.BALANCE_ENQUIRY), new RetailerDetail(user.token, null), null, null,
                new SslPinningConfiguration(System.getProperty(AepsEndpoints.DOMAIN_PROPERTY)), 0, 0);
        // An empty SettingResponse is enough here: this flow only needs the banks.
        AepsApplication.Companion.getInstance().configure(RuntimeEnvironment.getApplication(), new SettingResponse(), configuration);
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        // Taken from the same activity, so it is the view model whose observers are checked after
        // destroy.
        MainActivityViewModel banks = new ViewModelProvider(menu.get()).get(MainActivityViewModel.class);
        ShadowActivity shadow = shadowOf(menu.get());
        // The launch waits for the banks; the assertion below checks that the whole list has
        // arrived before anything is started.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(AepsEndpoints.banks.size(), AepsApplication.Companion.getInstance().getBanks().size());
        Intent started = shadow.getNextStartedActivity();
        assertEquals(ActionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Balance Enquiry", started.getStringExtra(ActionActivity.EXTRA_TITLE));

        // The menu re-created (rotated) gets the loaded list again, and opens nothing more.
        menu.recreate();
        // Runs the pending main-thread work, so a second launch, if there were one, would already
        // have been started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        menu.get().finish();
        menu.pause().stop().destroy();
        // After destroy neither LiveData has an observer left, so an answer that arrives late
        // cannot reach the destroyed screen.
        assertFalse(banks.banksLiveData().hasObservers());
        assertFalse(banks.tranNetworkLoadingStateLiveData().hasObservers());
    }

    @Test
    public void j29NewAgentVerifiesTheEkycOtpThenTheTileOpensTheMenu() throws Exception {
        // This user has no verified eKYC, so the splash opens the OTP screen.
        Intent otpScreen = openFromHome();
        assertEquals(EkycOtpActivity.class.getName(), otpScreen.getComponent().getClassName());
        EkycOtpActivity activity = Robolectric.buildActivity(EkycOtpActivity.class, otpScreen).setup().get();
        Button proceed = activity.findViewById(R.id.proceedButton);
        // The button reads "Verify OTP" once the OTP has been sent, and by then the server holds
        // it under aepsEkycOtp.
        waitFor(() -> proceed.getText().toString().equals("Verify OTP"));
        assertNotNull(user.data.get("aepsEkycOtp"));

        proceed.performClick();
        // An empty field is refused at once with a toast.
        assertEquals("Please enter the OTP", ShadowToast.getTextOfLatestToast());

        TextInputLayout otp = activity.findViewById(R.id.otpTextField);
        // Picks a code that differs from the one sent: 111111 if the real one is 000000, otherwise
        // 000000.
        otp.getEditText().setText("000000".equals(user.data.get("aepsEkycOtp")) ? "111111" : "000000");
        proceed.performClick();
        waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong OTP shows a toast and opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        otp.getEditText().setText((String) user.data.get("aepsEkycOtp"));
        proceed.performClick();
        Intent splash = next(activity);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Intent menu = next(Robolectric.buildActivity(SplashActivity.class, splash).setup().get());
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, menu).setup().get();
        // The menu title includes the outlet name the server gives for this user.
        assertEquals("AEPS at " + user.username + " Store", ((TextView) main.findViewById(R.id.titleTextView)).getText().toString());

        // Once the OTP is verified, the home tile leads straight to the menu.
        assertEquals(MainActivity.class.getName(), openFromHome().getComponent().getClassName());
    }

    @Test
    public void j29AClosedOtpScreenNoLongerTakesTheAnswers() {
        ActivityController<EkycOtpActivity> screen = Robolectric.buildActivity(EkycOtpActivity.class, openFromHome()).setup();
        EkycOtpViewModel answers = new ViewModelProvider(screen.get()).get(EkycOtpViewModel.class);
        screen.get().finish();
        screen.pause().stop().destroy();
        assertFalse(answers.sendOtpResponseLiveData().hasObservers());
        assertFalse(answers.verifyOtpResponseLiveData().hasObservers());
        assertFalse(answers.tranNetworkLoadingStateLiveData().hasObservers());
    }

    /** Opens AuthenticateActivity from the menu's "Daily 2FA AEPS" item, with the RD app installed. */
    private ActivityController<AuthenticateActivity> openDaily2fa() {
        MainActivity main = openMenu();
        Intent intent = clickMenu(main, "Daily 2FA AEPS");
        // Clears anything still queued, so the RD calls below are the first starts the tests see.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        PackageInfo rd = new PackageInfo();
        // The second entry of a device row is its package; installing it lets the screen find the
        // RD app.
        rd.packageName = HomeEndpoints.aepsDevices.get(0)[1];
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(rd);
        return Robolectric.buildActivity(AuthenticateActivity.class, intent).setup();
    }

    /**
     * READY tells the screen it may go on to the capture step.
     */
    private static final Intent RD_INFO = new Intent()
            .putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\" info=\"Test\"/>")
            .putExtra("DEVICE_INFO", "<DeviceInfo dpId=\"TEST\" rdsId=\"T.01\" mi=\"M1\"/>");
    /**
     * This PID XML has newlines and indentation between its tags, yet the raw value that was
     * posted is checked to begin with no whitespace between tags.
     */
    private static final Intent PID = new Intent().putExtra("PID_DATA",
            "<PidData>\n <Resp errCode=\"0\" errInfo=\"Success\"/>\n <Skey ci=\"2026\">c2s=</Skey>\n"
                    + " <Hmac>aG0=</Hmac>\n <Data type=\"X\">ZGF0YQ==</Data>\n</PidData>");

    @Test
    public void j30DevicePickRunsRdInfoThenCaptureAndPostsThe2fa() throws Exception {
        ActivityController<AuthenticateActivity> screen = openDaily2fa();
        AuthenticateActivity activity = screen.get();
        String aadhaar = (String) user.data.get(HomeEndpoints.AADHAAR);
        String provider = ((String) user.data.get(HomeEndpoints.AEPS_PROVIDER)).toLowerCase();
        // Only the last four digits of the Aadhaar number are shown: "123456789012" is shown as
        // "xxxx xxxx 9012".
        assertEquals("xxxx xxxx " + aadhaar.substring(8), ((TextView) activity.findViewById(R.id.tvAadharNumber)).getText().toString());
        assertEquals("2FA Charge : " + user.data.get(HomeEndpoints.AEPS_2FA_CHARGE),
                ((TextView) activity.findViewById(R.id.title2faCharge)).getText().toString());
        CheckBox terms = activity.findViewById(R.id.checkbox);
        assertEquals(View.VISIBLE, terms.getVisibility());
        // The terms text ends with the 2FA charge the server gave.
        assertTrue(terms.getText().toString().endsWith("Rs " + user.data.get(HomeEndpoints.AEPS_2FA_CHARGE)));
        terms.setChecked(true);
        child(activity.findViewById(R.id.rvDeviceList), HomeEndpoints.aepsDevices.get(0)[0]).performClick();

        // The first call to the RD app asks for its info; the capture comes only after that
        // answer.
        ShadowActivity.IntentForResult info = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Constants.CUSTOM_ACTION_INFO_FINGERPRINT, info.intent.getAction());
        // The screen is re-created while the RD app is in front; the result comes to the new one.
        activity = screen.recreate().get();
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(info.intent, Activity.RESULT_OK, RD_INFO);
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(Constants.CUSTOM_ACTION_CAPTURE_FINGERPRINT, capture.intent.getAction());
        // The PID options sent to the RD app are the device's 2FA request string from the
        // settings.
        assertEquals(AepsApplication.Companion.getInstance().fetchSetting().getAepsdevicelist().get(0).getRequest2fa(),
                capture.intent.getStringExtra("PID_OPTIONS"));
        // The capture is posted to the server, which then answers with the message the dialog
        // shows.
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, PID);

        // The dialog's text names the service and the provider in lower case.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow()
                .getDecorView(), "DAILY 2FA done for WAP (" + provider + ")"));
        @SuppressWarnings("unchecked")
        Map<String, String> posted = ((List<Map<String, String>>) user.data.get("aeps2fa")).get(0);
        assertEquals(provider, posted.get("type"));
        assertTrue(posted.get("raw"), posted.get("raw").startsWith("<PidData><Resp errCode=\"0\""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping the dialog's positive button finishes the screen once the main looper has run.
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void j30A2faPostTheServerDoesNotAnswerInTimeIsSentOnce() throws Exception {
        // A loopback socket that accepts connections but never replies, so the post can only end
        // by timing out.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            List<Socket> accepted = new CopyOnWriteArrayList<>();
            // The loop ends when the try block closes the server socket and accept throws.
            new Thread(() -> {
                try {
                    while (true) accepted.add(silent.accept()); // and never answered
                } catch (IOException closed) {
                }
            }).start();
            ArrayList<AepsDeviceList> devices = new ArrayList<>();
            // One device whose package is installed below, so the screen finds its RD app.
            devices.add(new AepsDeviceList("Test RD", "com.test.rd", "", "<PidOptions/>"));
            PackageInfo rd = new PackageInfo();
            rd.packageName = "com.test.rd";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(rd);
            // The domain points the library at the silent socket above.
            AepsApplication.Companion.getInstance().configure(RuntimeEnvironment.getApplication(),
                    new SettingResponse(null, null, null, null, 1, devices), // a timeout of 1 s
                    new AepsConfiguration(Arrays.asList(MenuAction.values()), null, new RetailerDetail(user.token, null),
                            Provider.PAYSPRINT, "0", new SslPinningConfiguration("127.0.0.1:" + silent.getLocalPort()), 0, 0));
            // A plain activity is enough to start the screen from.
            Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
            AuthenticateActivity.Companion.start(menu, "WAP", "DAILY", false, "");
            AuthenticateActivity activity = Robolectric.buildActivity(AuthenticateActivity.class,
                    shadowOf(menu).getNextStartedActivity()).setup().get();
            ShadowActivity shadow = shadowOf(activity);
            child(activity.findViewById(R.id.rvDeviceList), "Test RD").performClick();
            // The info answer and then the PID answer, in the order the screen asks for them.
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, RD_INFO);
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, PID);

            // The message dialog appears after the one-second timeout.
            waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("displayMessageDialog") != null);
            // Exactly one connection was made, so the post was sent only once.
            assertEquals(1, accepted.size());
            // Closing the accepted sockets lets the test end without open connections.
            for (Socket s : accepted) s.close();
        }
    }

    @Test
    public void j30AMissingRdAppWithNoStoreAppLeavesTheScreenOpen() {
        Intent intent = clickMenu(openMenu(), "Daily 2FA AEPS");
        AuthenticateActivity activity = Robolectric.buildActivity(AuthenticateActivity.class, intent).setup().get();
        // No RD app, and no app to show its store listing: starting that fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        child(activity.findViewById(R.id.rvDeviceList), HomeEndpoints.aepsDevices.get(0)[0]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The failed start leaves the screen open rather than finishing it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void j30UncheckedTermsOrAnRdServiceNotReadyStopTheFlow() throws Exception {
        AuthenticateActivity activity = openDaily2fa().get();
        ShadowActivity shadow = shadowOf(activity);
        View device = child(activity.findViewById(R.id.rvDeviceList), HomeEndpoints.aepsDevices.get(0)[0]);
        // With the terms unchecked, tapping a device starts nothing and shows a message.
        device.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getNextStartedActivityForResult());
        assertTrue(shows(activity.getWindow().getDecorView(), "Please check terms"));

        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        device.performClick();
        // A status other than READY stops the flow before the capture.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("RD_SERVICE_INFO", "<RDService status=\"NOTREADY\" info=\"Test\"/>"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getNextStartedActivityForResult());
        assertTrue(shows(activity.getWindow().getDecorView(), "Device not connected! Please confirm"));
    }
}
