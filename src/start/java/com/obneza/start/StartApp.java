/*
 * Runs the app as a Robolectric test, so it can be launched from the command line. It creates an
 * account on the shared BackendServer and fills in the outlet, balances and one notification. It
 * then logs in through AppHost.loginToHome and waits until the session holds both an OP value and
 * a settings string. Finally it prints every visible non-empty text of the home screen and the
 * paths the server received, in the order they came.
 */
package com.obneza.start;

import static com.obneza.testing.AppHost.loginToHome;
import static com.obneza.testing.AppHost.server;
import static com.obneza.testing.AppHost.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obneza.activity.CustomActivity;
import com.obneza.appsession.SessionManager;
import com.obneza.stubs.BackendServer;
import com.obneza.stubs.HomeEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The start command (README): starts the backend stand-in, creates an account, launches LoginActivity under
 * Robolectric, logs in through the form and prints the texts the home screen then shows.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        BackendServer server = server();
        // System properties can override the account's user name and password; otherwise the
        // defaults here are used.
        String user = System.getProperty("obneza.user", "demo"), password = System.getProperty("obneza.password", "demo123");
        BackendServer.User account = server.createUser(user, password);
        // Filled in before the login, so the home screen can show these values once it has loaded.
        account.data.put(HomeEndpoints.OUTLET, "Demo Mobile Store");
        account.data.put(HomeEndpoints.BALANCE, "2500.00");
        account.data.put(HomeEndpoints.DMR_BALANCE, "750.00");
        HomeEndpoints.notifications(account).add(Map.of("text", "Welcome"));
        System.out.println("Backend stand-in at " + server.baseUrl() + "; account " + user + " / " + password);

        CustomActivity home = loginToHome(user, password).get();
        SessionManager session = new SessionManager(home);
        // Printing waits for both session values, so the texts shown are the ones the screen has
        // once those values are filled.
        waitFor(() -> !session.getOP().isEmpty() && !session.getSettingString().isEmpty());
        System.out.println("Logged in through LoginActivity; home screen (" + home.getClass().getSimpleName() + ") shows:");
        print(home.getWindow().getDecorView(), "  ");
        System.out.println("Requests the server received: " + server.calls.stream().map(c -> c.path).toList());
    }

    /**
     * Walks the tree depth-first. A view that is not VISIBLE is skipped together with everything
     * under it, and all levels are printed at the same indent.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
    }
}
