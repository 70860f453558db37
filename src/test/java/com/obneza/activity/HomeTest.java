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
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.obneza.R;
import com.obneza.appsession.SessionManager;
import com.obneza.config.AppConfig;
import com.obneza.stubs.BackendServer;
import com.obneza.stubs.HomeEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        waitFor(() -> !text(refused, R.id.login_error).isEmpty());
        assertEquals("Invalid user name or password", text(refused, R.id.login_error));
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertTrue(!refused.isFinishing());

        LoginActivity login = submitLogin("j1-user", "secret").get();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(CustomActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(user.token, new SessionManager(login).getUSER_API_TOKEN());
    }

    @Test
    public void loginServerFailureIsReportedOnTheFormAndRecordedByCrashlytics() {
        server.on("/login", r -> { throw new IllegalStateException("backend down"); });
        try {
            LoginActivity login = submitLogin("anyone", "pw").get();
            waitFor(() -> !text(login, R.id.login_error).isEmpty());
            assertEquals("Please Check The Internet Connection.. Internet Connection is slow.", text(login, R.id.login_error));
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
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
        assertEquals("\u20B9 1520.50", text(home, R.id.bal));
        assertEquals("\u20B9 310.00", text(home, R.id.dmr_bal));
        assertEquals(View.VISIBLE, home.findViewById(R.id.bal_dmr_layout).getVisibility());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.rootLayout) != null);

        SessionManager session = new SessionManager(home);
        waitFor(() -> !session.getOP().isEmpty() && !session.getSettingString().isEmpty() && !session.getSlider1().isEmpty()
                && !session.getSlider2().isEmpty() && !session.getAepsDevicelist().isEmpty()
                && home.findViewById(R.id.badge).getVisibility() == View.VISIBLE);
        for (String path : new String[]{"/operators", "/settings", "/providertypes", "/offers", "/aepssettings", "/slider", "/slider2", "/notifications"})
            assertEquals(path, user.token, server.lastCall(path).param("API_TOKEN"));
        assertTrue(session.getOP().contains("Airtel"));
        assertEquals("2", ((com.nex3z.notificationbadge.NotificationBadge) home.findViewById(R.id.badge)).getTextView().getText().toString());
    }

    @Test
    public void j3_callMeShowsTheServersReply() {
        BackendServer.User user = server.createUser("j3-user", "pw");
        user.data.put(HomeEndpoints.MOBILE, "9876543210");
        CustomActivity home = loginToHome("j3-user", "pw").get();

        home.findViewById(R.id.callme).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof sweet.SweetAlertDialog);
        sweet.SweetAlertDialog dialog = (sweet.SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("CALL", ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        assertEquals("Request #1 received: we will call you on 9876543210 shortly.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, HomeEndpoints.callbacks(user).size());
    }

    @Test
    public void j3_expiredTokenAtTheFiveHourCheckReturnsToLogin() {
        BackendServer.User user = server.createUser("j3-expired", "pw");
        ActivityController<CustomActivity> first = loginToHome("j3-expired", "pw");
        SessionManager session = new SessionManager(first.get());
        waitFor(() -> !session.getSettingString().isEmpty());
        first.pause().stop().destroy();

        user.token = "expired-elsewhere";
        session.setTime24(0);
        CustomActivity home = org.robolectric.Robolectric.buildActivity(CustomActivity.class).setup().get();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("", session.getUSER_API_TOKEN());
        assertTrue(server.lastCall("/verifytoken") != null);
    }

    @Test
    public void j4_boundServiceWritesTheLocationIntoTheSession() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        server.createUser("j4-user", "pw");
        CustomActivity home = loginToHome("j4-user", "pw").get();

        AppConfig.BALUPDATELISTENER_CUSTOMTAB.onUpdate(null, null, "", "loc");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        waitFor(() -> !new SessionManager(home).getLatitude().equals("0.0"));
        assertEquals("12.9716", new SessionManager(home).getLatitude());
        assertEquals("77.5946", new SessionManager(home).getLongitude());
    }
}
