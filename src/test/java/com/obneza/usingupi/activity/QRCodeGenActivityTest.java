/*
 * Tests the UPI QR screen. An amount below the minimum is refused on the screen, and a valid
 * amount fetches a QR from the server and loads its image. A handler then polls the order's status
 * every 5 s until the server reports it paid. Polling runs on the main looper, so the tests
 * advance Robolectric's clock to trigger each poll and count the status requests the server
 * recorded. A second test checks that leaving the screen clears both the poll and the countdown.
 */
package com.obneza.usingupi.activity;

import static com.obneza.testing.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obneza.R;
import com.obneza.config.AppConfig;
import com.obneza.paytm.PaymentTestSupport;
import com.obneza.stubs.BackendServer;
import com.obneza.stubs.PaymentEndpoints;
import com.obneza.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.math.BigDecimal;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QRCodeGenActivityTest {

    @Test
    public void anAmountGivesTheServersQrAndThePollEndsWhenTheServerSaysPaid() {
        BackendServer server = AppHost.server();
        BackendServer.User user = PaymentTestSupport.newUser("upiqr");
        Intent intent = PaymentTestSupport.openFromHome(user, R.string.generate_qr);
        QRCodeGenActivity qr = Robolectric.buildActivity(QRCodeGenActivity.class, intent).setup().get();
        EditText amount = qr.findViewById(R.id.input_amount);

        amount.setText("50");
        int calls = server.calls.size();
        qr.findViewById(R.id.btn_add).performClick();
        // 50 is under the minimum of 100 that the error text names, so the error shows and no
        // request is sent.
        assertEquals("Min Amount \u20b9100", ((TextView) qr.findViewById(R.id.errorinputAmount)).getText().toString());
        assertEquals(calls, server.calls.size());

        amount.setText("300");
        qr.findViewById(R.id.btn_add).performClick();
        waitFor(() -> qr.findViewById(R.id.qrcode_view).getVisibility() == View.VISIBLE);
        // Once the QR shows, the amount entry view is hidden and the amount is repeated in
        // amount_qrcode.
        assertEquals(View.GONE, qr.findViewById(R.id.amt_view).getVisibility());
        assertEquals("300", ((TextView) qr.findViewById(R.id.amount_qrcode)).getText().toString());
        assertEquals("300", server.lastCall("/upi/generateqrcode").param(AppConfig.AMT));
        // Picasso hands decoded images over after a short delay on its own looper: let the clock move.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return qr.qrcode.getDrawable() != null;
        });
        // The image request carries the same order id that the screen keeps in ORDER_ID.
        assertEquals(qr.ORDER_ID, server.lastCall("/qrimage").param("orderid"));

        for (int poll = 1; poll <= 6; poll++) { // more polls than OkHttp runs at once for one host
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // Each 5 s advance of the clock should fire exactly one more /qrstatus request; the
            // count is copied into answered because the lambda needs an effectively final value.
            int answered = poll;
            waitFor(() -> polls(server, qr.ORDER_ID) == answered);
        }
        // While the order is pending, message 0 stays queued on the screen's handler for the next
        // poll.
        assertTrue("a pending order keeps the poll going", qr.handler.hasMessages(0));

        // Marking the order paid credits the main balance at once, 150.00 + 300 = 450.00, before
        // the screen has polled.
        PaymentEndpoints.markQrPaid(qr.ORDER_ID);
        assertEquals(new BigDecimal("450.00"), PaymentEndpoints.balance(user, "main"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The poll stops, and the success dialog shows.
        waitFor(() -> !qr.handler.hasMessages(0) && ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(qr.getString(R.string.success),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
    }

    @Test
    public void leavingTheQrStopsThePollAndTheCountdown() {
        Intent intent = PaymentTestSupport.openFromHome(PaymentTestSupport.newUser("upiqrback"), R.string.generate_qr);
        ActivityController<QRCodeGenActivity> screen = Robolectric.buildActivity(QRCodeGenActivity.class, intent).setup();
        QRCodeGenActivity qr = screen.get();
        ((EditText) qr.findViewById(R.id.input_amount)).setText("300");
        qr.findViewById(R.id.btn_add).performClick();
        waitFor(() -> qr.handler.hasMessages(0));

        qr.onBackPressed();
        // Runs the rest of the lifecycle after the back press, then checks that no poll message is
        // left.
        screen.pause().stop().destroy();
        assertFalse(qr.handler.hasMessages(0));
        String left = qr.timmer.getText().toString();
        // Three more seconds on the clock would change the countdown text if its timer were still
        // running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, qr.timmer.getText().toString()); // the countdown stopped too
    }

    private static long polls(BackendServer server, String orderId) {
        // The server adds requests from other threads during the waits, so the list is counted
        // while its lock is held.
        synchronized (server.calls) {
            return server.calls.stream().filter(c -> c.path.equals("/qrstatus") && c.param("orderid").equals(orderId)).count();
        }
    }
}
