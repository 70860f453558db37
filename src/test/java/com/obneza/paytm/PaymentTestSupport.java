package com.obneza.paytm;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obneza.R;
import com.obneza.activity.CustomActivity;
import com.obneza.appsession.SessionManager;
import com.obneza.fragments.HomeFragment;
import com.obneza.stubs.BackendServer;
import com.obneza.testing.AppHost;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Starting a part of the app from its home tile, and reading what a dialog shows. */
public final class PaymentTestSupport {

    private PaymentTestSupport() {
    }

    /** A new user at the server with a main balance of 150.00 and a DMR balance of 20.00. */
    public static BackendServer.User newUser(String prefix) {
        BackendServer.User user = AppHost.server().createUser(prefix + "-" + System.nanoTime(), "pw");
        user.data.put("balance", "150.00");
        user.data.put("dmrbalance", "20.00");
        return user;
    }

    /** Logs the user in through the form, taps the home tile of that name and returns the intent it starts. */
    public static Intent openFromHome(BackendServer.User user, int tileName) {
        return openTile(AppHost.loginToHome(user.username, user.password).get(), tileName);
    }

    /** Taps the home tile of that name once the home screen's start-up sync is done; returns the intent it starts. */
    public static Intent openTile(CustomActivity home, int tileName) {
        // The platform creates this init provider at start-up; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.obneza.com.squareup.picasso");
        HomeFragment hub = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
        // The home screen's start-up sync stores the settings (PG wallets, UPI QR limits) these parts read;
        // the whole sync is let finish so that no late reply reaches the next test.
        SessionManager session = new SessionManager(home);
        AppHost.waitFor(() -> session.getSettingString().contains("pgupiminamount") && !session.getOP().isEmpty()
                && !session.getSlider1().isEmpty() && !session.getSlider2().isEmpty() && !session.getAepsDevicelist().isEmpty());
        while (shadowOf(home).getNextStartedActivity() != null) {
            // screens the home screen opened itself (the location permission request)
        }
        String name = home.getString(tileName);
        for (int i = 0; i < hub.tiles.size(); i++) {
            if (hub.tiles.get(i).getName().equals(name)) hub.gridview.performItemClick(null, i, i);
        }
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(name + " tile", next);
        return next;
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
