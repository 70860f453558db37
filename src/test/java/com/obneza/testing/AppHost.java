package com.obneza.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obneza.R;
import com.obneza.activity.CustomActivity;
import com.obneza.activity.LoginActivity;
import com.obneza.stubs.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * What the tests and the start command share: the stand-in server, waiting for replies, and logging in through the
 * real form. (TestObnezaApp plays the system's side of binding LocationUpdatesService.)
 */
public class AppHost {

    public static BackendServer server() {
        try {
            return BackendServer.shared();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the condition holds (the replies come on other threads), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts LoginActivity as the launcher does and submits the form. */
    public static ActivityController<LoginActivity> submitLogin(String user, String password) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.username)).setText(user);
        ((EditText) login.get().findViewById(R.id.password)).setText(password);
        login.get().findViewById(R.id.login).performClick();
        return login;
    }

    /** Logs in through the form and starts the screen it opens (the home screen). */
    public static ActivityController<CustomActivity> loginToHome(String user, String password) {
        Activity login = submitLogin(user, password).get();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(CustomActivity.class, next).setup();
    }
}
