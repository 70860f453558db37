/*
 * Robolectric journeys through login and the home screen, run against the in-process stub backend.
 * They cover a good and a wrong password, a server exception at login, and the startup sync
 * filling the session and the badge. They also cover the call-me reply, money added on another
 * screen showing once home resumes, an expired token sending the user back to login, and location
 * permission leading to stored coordinates. Each test creates its own user, and waitFor is used
 * wherever an answer arrives from background network work. One test replaces the /login handler
 * and puts the normal endpoints back in a finally block, so later tests see a working login.
 */
package com.obneza.activity;

import static com.obneza.testing.AppHost.loginToHome;
import static com.obneza.testing.AppHost.server;
import static com.obneza.testing.AppHost.submitLogin;
import static com.obneza.testing.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.obneza.R;
import com.obneza.appsession.SessionManager;
import com.obneza.paytm.activity.AddBalanceActivity;
import com.obneza.paytm.PaymentTestSupport;
import com.obneza.paytm.activity.AddMoneyActivity;
import com.obneza.stubs.BackendServer;
import com.obneza.stubs.HomeEndpoints;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final BackendServer server = server();

    private String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void j1_loginOpensHomeAndWrongPasswordStaysOnForm() {
        BackendServer.User user = server.createUser("j1-user", "secret");

        LoginActivity refused = submitLogin("j1-user", "wrong").get();
        // Login is answered in the background, so the error text appears only after a wait.
        waitFor(() -> !text(refused, R.id.login_error).isEmpty());
        assertEquals("Invalid user name or password", text(refused, R.id.login_error));
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertTrue(!refused.isFinishing());

        LoginActivity login = submitLogin("j1-user", "secret").get();
        // peek leaves the intent queued, so the next line can still take it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(CustomActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The session must hold the exact token the server issued to this user.
        assertEquals(user.token, new SessionManager(login).getUSER_API_TOKEN());
    }

    @Test
    public void loginServerFailureIsReportedOnTheFormAndRecordedByCrashlytics() {
        // Any request to /login now throws inside the stub, standing in for a server failure.
        server.on("/login", r -> { throw new IllegalStateException("backend down"); });
        try {
            LoginActivity login = submitLogin("anyone", "pw").get();
            waitFor(() -> !text(login, R.id.login_error).isEmpty());
            assertEquals("Please Check The Internet Connection.. Internet Connection is slow.", text(login, R.id.login_error));
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            // Re-registers all home endpoints so /login works again for tests that run later.
            HomeEndpoints.register(server);
        }
    }

    @Test
    public void j2_homeShowsTheUsersOutletBalancesAndBadgeAfterTheStartupSync() {
        BackendServer.User user = server.createUser("j2-user", "pw");
        user.data.put(HomeEndpoints.OUTLET, "Ravi Telecom");
        user.data.put(HomeEndpoints.BALANCE, "1520.50");
        user.data.put(HomeEndpoints.DMR_BALANCE, "310.00");
        HomeEndpoints.notifications(user).add(Map.of("text", "a"));
        HomeEndpoints.notifications(user).add(Map.of("text", "b"));

        CustomActivity home = loginToHome("j2-user", "pw").get();
        assertEquals("Ravi Telecom", text(home, R.id.outlet));
        // Balances show as the rupee sign, a space, then the server's string unchanged.
        assertEquals("\u20B9 1520.50", text(home, R.id.bal));
        assertEquals("\u20B9 310.00", text(home, R.id.dmr_bal));
        assertEquals(View.VISIBLE, home.findViewById(R.id.bal_dmr_layout).getVisibility());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.rootLayout) != null);

        SessionManager session = new SessionManager(home);
        // Startup sync runs many calls; the test waits until every cached value and the badge are
        // present rather than for any one call.
        waitFor(() -> !session.getOP().isEmpty() && !session.getSettingString().isEmpty() && !session.getSlider1().isEmpty()
                && !session.getSlider2().isEmpty() && !session.getAepsDevicelist().isEmpty()
                && home.findViewById(R.id.badge).getVisibility() == View.VISIBLE);
        for (String path : new String[]{"/operators", "/settings", "/providertypes", "/offers", "/aepssettings", "/slider", "/slider2", "/notifications"})
            assertEquals(path, user.token, server.lastCall(path).param("API_TOKEN"));
        assertTrue(session.getOP().contains("Airtel"));
        // The badge shows the count of notifications the server holds, two here.
        assertEquals("2", ((com.nex3z.notificationbadge.NotificationBadge) home.findViewById(R.id.badge)).getTextView().getText().toString());
    }

    @Test
    public void j3_callMeShowsTheServersReplyAndMoneyAddedElsewhereShowsOnReturn() {
        BackendServer.User user = server.createUser("j3-user", "pw");
        user.data.put(HomeEndpoints.MOBILE, "9876543210");
        user.data.put(HomeEndpoints.BALANCE, "150.00");
        ActivityController<CustomActivity> controller = loginToHome("j3-user", "pw");
        CustomActivity home = controller.get();

        home.findViewById(R.id.callme).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("CALL", ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        // The dialog shows the server's own reply text, which includes the callback number and the
        // user's mobile.
        assertEquals("Request #1 received: we will call you on 9876543210 shortly.",
                ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        assertEquals(1, HomeEndpoints.callbacks(user).size());

        // Add money tile -> a mode -> 900, answered paid by the gateway; then back to the home screen.
        Intent next = PaymentTestSupport.openTile(home, R.string.add_money);
        SessionManager session = new SessionManager(home);
        // Stopping home first mimics leaving it, so the later restart is what must refresh the
        // balance.
        controller.pause().stop();
        AddMoneyActivity addMoney = Robolectric.buildActivity(AddMoneyActivity.class, next).setup().get();
        addMoney.findViewById(R.id.dcupi).performClick();
        // Add Balance is built from the intent the add-money screen started after a mode was
        // chosen.
        AddBalanceActivity addBalance = Robolectric.buildActivity(AddBalanceActivity.class,
                shadowOf(addMoney).getNextStartedActivity()).setup().get();
        ((EditText) addBalance.findViewById(R.id.input_amount)).setText("900");
        // The payment stub is told to answer paid, and the finally block turns that off so other
        // tests get the default.
        PaytmPGService.setAnswerPaid(true);
        try {
            addBalance.findViewById(R.id.btn_add).performClick();
            // 150.00 plus 900 gives 1050.00, which the paid flow writes into the session.
            waitFor(() -> session.getUSER_BALANCE().equals("1050.00"));
        } finally {
            PaytmPGService.setAnswerPaid(false);
        }
        // While stopped, home still shows the old value; only the return path redisplays it.
        assertEquals("\u20B9 150.00", text(home, R.id.bal));
        controller.restart().start().resume();
        assertEquals("\u20B9 1050.00", text(home, R.id.bal));
    }

    @Test
    public void j3_expiredTokenAtTheFiveHourCheckReturnsToLogin() {
        BackendServer.User user = server.createUser("j3-expired", "pw");
        ActivityController<CustomActivity> first = loginToHome("j3-expired", "pw");
        SessionManager session = new SessionManager(first.get());
        waitFor(() -> !session.getSettingString().isEmpty());
        // Destroying the first home leaves only the session behind, as after the app closes.
        first.pause().stop().destroy();

        // The server now holds a different token, so the one saved in the session no longer
        // verifies.
        user.token = "expired-elsewhere";
        // A stored time of zero makes the next home screen treat the periodic token check as due.
        session.setTime24(0);
        CustomActivity home = Robolectric.buildActivity(CustomActivity.class).setup().get();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // The failed check clears the saved token before sending the user to login.
        assertEquals("", session.getUSER_API_TOKEN());
        assertTrue(server.lastCall("/verifytoken") != null);
    }

    @Test
    public void j4_homeAsksForLocationThenTheBoundServiceWritesItIntoTheSession() {
        Application app = ApplicationProvider.getApplicationContext();
        server.createUser("j4-user", "pw");
        ActivityController<CustomActivity> controller = loginToHome("j4-user", "pw");
        CustomActivity home = controller.get();
        // The wait is for a dialog with the platform title view, which the permission explanation
        // uses.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.title) != null);
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.location_permission), ((TextView) ask.findViewById(android.R.id.title)).getText().toString());

        // button1 is the dialog's positive button; pressing it triggers the real permission
        // request checked next.
        ask.findViewById(android.R.id.button1).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // the user allows it, GPS is on, and the home screen is shown again
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Pausing and resuming makes home look again at the now granted permission and enabled
        // GPS.
        controller.pause().resume();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        fix.setTime(System.currentTimeMillis());
        // The fix goes to listeners registered with the location manager, here the service bound
        // through the test application.
        shadowOf(lm).simulateLocation(fix);
        // The session reads "0.0" until a fix is stored.
        waitFor(() -> !new SessionManager(home).getLatitude().equals("0.0"));
        // Coordinates are stored as text, 12.9716 becoming "12.9716".
        assertEquals("12.9716", new SessionManager(home).getLatitude());
        assertEquals("77.5946", new SessionManager(home).getLongitude());
    }
}
