/*
 * Tests CardUPIActivity, the Micro ATM screen, under Robolectric. setUp first completes the
 * merchant's eKYC from the home's eKYC tile, so the eKYC library's SharedPref holds the merchant
 * ids the screen passes on. It then logs in again and opens the screen from the Micro ATM tile.
 * The controller is kept so that the lifecycle can be driven around the card reader. The tests
 * cover a withdrawal registered at the server and read by the reader. They also cover a local
 * refusal of an empty amount, a balance enquiry that needs no server, and a server refusal that
 * starts nothing.
 */
package com.obneza.micro;

import static com.obneza.testing.AppHost.loginToHome;
import static com.obneza.testing.AppHost.server;
import static com.obneza.testing.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.fingpay.microatmsdk.MicroAtmLoginScreen;
import com.obneza.R;
import com.obneza.stubs.BackendServer;
import com.obneza.stubs.MicroAtmEndpoints;
import com.obneza.paytm.PaymentTestSupport;
import com.obneza.testing.AppHost;
import com.welsaro.android.sdk.ekyc.EKycViewModel;
import com.welsaro.android.sdk.ekyc.SharedPref;
import com.welsaro.android.sdk.ekyc.SplitXML;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CardUPIActivityTest {

    private BackendServer server;
    private BackendServer.User user;
    private ActivityController<CardUPIActivity> controller;
    private CardUPIActivity screen;
    /**
     * A capture reply fed to the eKYC library in place of a fingerprint scan.
     */
    private static final String PID = "<PidData><Resp errCode=\"0\" errInfo=\"Success\"/><DeviceInfo dpId=\"MANTRA.MSIPL\" "
            + "rdsId=\"MANTRA.WIN.001\" rdsVer=\"1.0.8\" mi=\"MFS100\" mc=\"MIIC\" dc=\"dc-7\"/><Skey ci=\"20250929\">"
            + "c2tleQ==</Skey><Hmac>aG1hYw==</Hmac><Data type=\"X\">ZGF0YQ==</Data></PidData>";

    @Before
    public void setUp() {
        server = server();
        user = server.createUser("matm" + System.nanoTime(), "pw");
        Application app = ApplicationProvider.getApplicationContext();
        // location allowed and on: the screens ask for nothing
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // the merchant's eKYC from the home's eKYC tile: the form with its Micro ATM PIN, the fingerprint, the OTP the
        // server sent; the eKYC library keeps the merchant's Micro ATM ids
        PaymentTestSupport.openTile(loginToHome(user.username, "pw").get(), R.string.ekyc_tile);
        // "4321" is the Micro ATM PIN entered on the form; the withdrawal later sends it as
        // MERCHANT_PASSWORD.
        EKycViewModel kyc = AppHost.sendEkycForm("4321");
        // The PID is split into its parts, and both the parts and the raw text are sent with the
        // eKYC.
        kyc.ekyc(new SplitXML().splitCaptureResponse(PID), PID);
        // The stub stores the OTP it sent in the user's data; the test reads it there and submits
        // it.
        waitFor(() -> user.data.get("ekyc_otp") != null);
        kyc.updateOtp((String) user.data.get("ekyc_otp"));
        kyc.verifyOtp();
        // Proceeds once the library has stored MERCHANT_USERID, which shows the OTP was accepted.
        waitFor(() -> !SharedPref.Companion.getInstance().getString(SharedPref.Key.MERCHANT_USERID).isEmpty());

        // logged in again, the home screen's Micro ATM tile opens the screen
        Intent open = PaymentTestSupport.openTile(loginToHome(user.username, "pw").get(), R.string.micro_atm);
        assertEquals(CardUPIActivity.class.getName(), open.getComponent().getClassName());
        // The controller is kept, not just the activity, so the test can pause, stop and resume
        // the screen around the reader.
        controller = Robolectric.buildActivity(CardUPIActivity.class, open).setup();
        screen = controller.get();
    }

    @Test
    public void cashWithdrawalGetsServerTxnIdAndShowsTheReaderResult() {
        ((EditText) screen.findViewById(R.id.input_amount)).setText("500");
        screen.findViewById(R.id.btn_add).performClick();
        // The reader starts only after the server answers the transaction request, hence the wait.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent swipe = shadowOf(screen).getNextStartedActivity();
        assertEquals(MicroAtmLoginScreen.class.getName(), swipe.getComponent().getClassName());
        String txn = swipe.getStringExtra("TXN_ID");
        // MicroAtmEndpoints.txns maps each transaction id registered for the user to its amount,
        // so the intent's TXN_ID must be the server's.
        assertEquals("500", MicroAtmEndpoints.txns(user).get(txn));
        assertEquals("500", swipe.getStringExtra("AMOUNT"));
        // Withdrawal sends TYPE 2 here, and the balance enquiry below sends 4.
        assertEquals(2, swipe.getIntExtra("TYPE", 0));
        assertEquals("FP" + user.userId, swipe.getStringExtra("MERCHANT_USERID"));
        assertEquals("1402", swipe.getStringExtra("SUPER_MERCHANTID"));
        assertEquals("4321", swipe.getStringExtra("MERCHANT_PASSWORD"));

        // the card reader covers the screen, reads the card and returns its result to the screen
        controller.pause().stop();
        Activity reader = Robolectric.buildActivity(MicroAtmLoginScreen.class, swipe).setup().get();
        ((ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        shadowOf(screen).receiveResult(swipe, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        controller.start().resume();
        // Waits until the screen's mBound flag is set after resuming, before the result views are
        // read.
        waitFor(() -> screen.mBound);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.data_response).getVisibility());
        assertEquals("Transaction Successful", text(R.id.MESSAGE));
        assertEquals("\u20B9 500.0", text(R.id.TRANS_AMOUNT));
        assertEquals("CASH WITHDRAWAL", text(R.id.TYPE));
        assertEquals(txn, text(R.id.TRANS_ID));
        // After a successful withdrawal the amount field is cleared.
        assertEquals("", text(R.id.input_amount));
    }

    @Test
    public void emptyAmountIsRefusedAndBalanceEnquiryNeedsNoServer() {
        // The empty amount is refused by the form, which starts no reader.
        screen.findViewById(R.id.btn_add).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.errorinputAmount).getVisibility());
        assertEquals(screen.getString(R.string.err_msg_rbl_amt), text(R.id.errorinputAmount));
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.balcheck).performClick();
        // Choosing balance enquiry hides the amount input, and the reader is then sent an empty
        // AMOUNT.
        assertEquals(View.GONE, screen.findViewById(R.id.edit_amount).getVisibility());
        screen.findViewById(R.id.btn_add).performClick();
        Intent swipe = shadowOf(screen).getNextStartedActivity();
        assertEquals(MicroAtmLoginScreen.class.getName(), swipe.getComponent().getClassName());
        assertEquals(4, swipe.getIntExtra("TYPE", 0));
        assertEquals("", swipe.getStringExtra("AMOUNT"));
        // The transaction id is made on the device from the user id, and the empty server list
        // shows no request was made.
        assertTrue(swipe.getStringExtra("TXN_ID").startsWith(user.userId));
        assertTrue(MicroAtmEndpoints.txns(user).isEmpty());
    }

    @Test
    public void serverRefusalIsShownAndNoCardIsRead() {
        ((EditText) screen.findViewById(R.id.input_amount)).setText("20000");
        screen.findViewById(R.id.btn_add).performClick();
        // The progress dialog closing shows the server's answer has arrived; the refusal is then
        // the latest dialog.
        waitFor(() -> !screen.pDialog.isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Amount is above the Micro ATM limit of 10000",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(MicroAtmEndpoints.txns(user).isEmpty());
    }

    /**
     * Reads the text of any TextView on the screen by id.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
