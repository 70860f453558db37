package com.obneza.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.obneza.R;
import com.obneza.activity.CustomActivity;
import com.obneza.activity.LoginActivity;
import com.obneza.stubs.BackendServer;
import com.welsaro.android.sdk.ekyc.EKycViewModel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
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

    /**
     * Sends the eKYC screen's form as that screen does (its view model, on the config the eKYC tile set): the merchant's
     * details, its Micro ATM PIN and an Aadhaar photo. Returns the view model, now at the fingerprint step.
     */
    public static EKycViewModel sendEkycForm(String pin) {
        EKycViewModel kyc = new EKycViewModel(ApplicationProvider.getApplicationContext());
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, photo);
        kyc.getFirstName().setValue("Ravi");
        kyc.getPhone().setValue("9876543210");
        kyc.getAadhar().setValue("456789012345");
        kyc.getPan().setValue("ABCDE1234F");
        kyc.getPin().setValue(pin);
        kyc.getAadharFront().setValue(Base64.encodeToString(photo.toByteArray(), Base64.DEFAULT));
        kyc.submitKycDetails();
        waitFor(() -> kyc.getScreen().getValue() == EKycViewModel.Screen.FINGERPRINT);
        return kyc;
    }
}
