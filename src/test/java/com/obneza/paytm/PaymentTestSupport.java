package com.obneza.paytm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.obneza.appsession.SessionManager;
import com.obneza.stubs.BackendServer;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Waiting for replies that arrive on other threads, and reading what a dialog shows. */
public final class PaymentTestSupport {

    private PaymentTestSupport() {
    }

    /** A new user at the server (balance 150.00, PG and UPI QR limits in the settings), logged in on the app. */
    public static BackendServer.User loggedInUser(BackendServer server, String prefix) throws Exception {
        BackendServer.User user = server.createUser(prefix + "-" + System.nanoTime(), "pw");
        user.data.put("balance", "150.00");
        user.data.put("dmrbalance", "20.00");
        logIn(server, user);
        return user;
    }

    /** Logs the user in on the app (after starting the app's init providers, as the platform does on a device). */
    public static void logIn(BackendServer server, BackendServer.User user) throws Exception {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.obneza.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.obneza.com.squareup.picasso");
        user.token = "tok-" + user.userId;
        JSONObject login = new JSONObject();
        login.put("firstname", "Test");
        login.put("lastname", user.username);
        for (java.util.Map.Entry<String, Object> e : user.data.entrySet()) login.put(e.getKey(), e.getValue());
        SessionManager session = new SessionManager(ApplicationProvider.getApplicationContext());
        session.setLogin(user.username, user.token, login.toString());
        session.setSettings(new JSONObject().put("enablepgmain", "true").put("enablepgdmr", "true")
                .put("enableseparatedmrbalance", "true").put("pgupiminamount", "100").put("pgupimaxamount", "10000").toString());
    }

    /** Runs the main looper until the condition holds (up to 10 s). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The texts the latest dialog shows, joined by "|" ("" when no dialog was shown). */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || d.getWindow() == null) return "";
        List<String> texts = new ArrayList<>();
        collect(d.getWindow().getDecorView(), texts);
        return String.join("|", texts);
    }

    private static void collect(View v, List<String> into) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            into.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
        }
    }
}
