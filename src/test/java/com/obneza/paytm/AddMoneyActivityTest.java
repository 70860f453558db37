/*
 * Drives the add-money screen and the add-balance screen it opens, against the shared backend
 * server and the PaytmPGService class, whose paid or unpaid answer the tests switch. Each test
 * starts from a fresh user logged in through the home screen, so the main balance begins at 150.00
 * and the DMR balance at 20.00. Payments are checked three ways: the gateway failing and then
 * succeeding, the DMR wallet being chosen when the main gateway is off, and a UPI app's answer fed
 * back as an activity result. Server-side effects are read from the recorded calls, the order
 * table and the stored balances.
 */
package com.obneza.paytm;

import static com.obneza.paytm.PaymentTestSupport.dialogText;
import static com.obneza.testing.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obneza.R;
import com.obneza.activity.FundReceivedActivity;
import com.obneza.config.AppConfig;
import com.obneza.paytm.activity.AddBalanceActivity;
import com.obneza.paytm.activity.AddMoneyActivity;
import com.obneza.stubs.BackendServer;
import com.obneza.stubs.PaymentEndpoints;
import com.obneza.testing.AppHost;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class AddMoneyActivityTest {

    /**
     * One server instance serves every test, so its call log also holds requests from earlier
     * tests and from setUp.
     */
    private final BackendServer server = AppHost.server();
    private BackendServer.User user;
    private AddMoneyActivity addMoney;

    @Before
    public void setUp() {
        user = PaymentTestSupport.newUser("addmoney");
        Intent intent = PaymentTestSupport.openFromHome(user, R.string.add_money);
        addMoney = Robolectric.buildActivity(AddMoneyActivity.class, intent).setup().get();
        // The charge field first shows only the AppConfig.CHARGES prefix and grows once the
        // server's charges arrive, so the tests read the real values only after this wait.
        waitFor(() -> text(R.id.charge_ccwallet).length() > AppConfig.CHARGES.length());
    }

    @After
    public void tearDown() {
        // The paid answer is static on PaytmPGService, so it is put back to unpaid after each
        // test; the payment test needs its first attempt to fail.
        PaytmPGService.setAnswerPaid(false);
    }

    private String text(int id) {
        return ((TextView) addMoney.findViewById(id)).getText().toString();
    }

    private AddBalanceActivity open(int row) {
        addMoney.findViewById(row).performClick();
        // getNextStartedActivity removes the intent it returns, so each call to open reads only
        // the screen that this row's click started.
        Intent next = shadowOf(addMoney).getNextStartedActivity();
        assertEquals(AddBalanceActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AddBalanceActivity.class, next).setup().get();
    }

    @Test
    public void modesShowTheServersChargesAndTheBalancesAndOpenAddBalanceWithTheirMode() {
        assertEquals(AppConfig.CHARGES + "1.80%", text(R.id.charge_ccwallet));
        assertEquals(AppConfig.CHARGES + "Rs 12", text(R.id.charge_netbanking));
        assertEquals(AppConfig.RUPEE_SIGN + "150.00", text(R.id.bal_current));
        assertEquals(AppConfig.RUPEE_SIGN + "20.00", text(R.id.dmr_current));

        AddBalanceActivity netbanking = open(R.id.netbanking);
        assertEquals(AppConfig.NETBANKING, netbanking.mode);
        // _type is expected as "0" for net banking and "1" for UPI; the UPI mode shows the
        // upiamount field, while net banking and a start with no mode hide it.
        assertEquals("0", netbanking._type);
        assertEquals(View.GONE, netbanking.findViewById(R.id.upiamount).getVisibility());
        AddBalanceActivity upi = open(R.id.upi);
        assertEquals(AppConfig.UPI, upi.mode);
        assertEquals("1", upi._type);
        assertEquals(View.VISIBLE, upi.findViewById(R.id.upiamount).getVisibility());
        AddBalanceActivity noMode = Robolectric.buildActivity(AddBalanceActivity.class).setup().get(); // started without extras
        assertEquals(View.GONE, noMode.findViewById(R.id.upiamount).getVisibility());

        addMoney.findViewById(R.id.report_dmr).performClick();
        Intent report = shadowOf(addMoney).getNextStartedActivity();
        assertEquals(FundReceivedActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("true", report.getStringExtra(AppConfig.PAYMENTMODEID));
    }

    @Test
    public void anAmountIsPaidThroughTheGatewayStandInAndTheServerCreditsTheWalletOnlyWhenPaid() {
        AddBalanceActivity addBalance = open(R.id.dcupi);
        EditText amount = addBalance.findViewById(R.id.input_amount);
        // The empty amount is rejected on the screen itself: the error shows and the server's call
        // count does not change.
        int calls = server.calls.size();
        addBalance.findViewById(R.id.btn_add).performClick();
        assertEquals(View.VISIBLE, addBalance.findViewById(R.id.errorinputAmount).getVisibility());
        assertEquals(calls, server.calls.size());

        addBalance.findViewById(R.id.five_hundred).performClick();
        addBalance.findViewById(R.id.btn_add).performClick();
        // With the SDK answering unpaid, the dialog starts with FAILED, the order is stored as
        // FAILED, its id appears in the dialog and the main balance stays at 150.00.
        waitFor(() -> dialogText().startsWith("FAILED|"));
        BackendServer.Request checksum = server.lastCall("/paytmchecksum");
        assertEquals("500", checksum.param("TXN_AMOUNT"));
        assertEquals(AppConfig.DCUPI, checksum.param("mode"));
        String orderId = server.lastCall("/callbackpgpaytmapp").param("ORDER_ID");
        assertEquals("FAILED", PaymentEndpoints.orders.get(orderId).status);
        assertTrue(dialogText(), dialogText().contains(orderId));
        assertEquals(new BigDecimal("150.00"), PaymentEndpoints.balance(user, "main"));

        // Pressing add again with the same 500 now pays: the server balance becomes 150.00 + 500 =
        // 650.00, the amount field is cleared, and the add-money screen refreshes its balance to
        // match.
        PaytmPGService.setAnswerPaid(true);
        addBalance.findViewById(R.id.btn_add).performClick();
        waitFor(() -> dialogText().startsWith(addBalance.getString(R.string.thank_you)));
        assertEquals(new BigDecimal("650.00"), PaymentEndpoints.balance(user, "main"));
        assertEquals("", amount.getText().toString());
        waitFor(() -> text(R.id.bal_current).equals(AppConfig.RUPEE_SIGN + "650.00"));
    }

    @Test
    public void withTheMainGatewayOffTheAmountGoesToTheDmrWallet() {
        BackendServer.User dmrOnly = PaymentTestSupport.newUser("dmronly");
        dmrOnly.data.put("enablepgmain", "false");
        addMoney = Robolectric.buildActivity(AddMoneyActivity.class, PaymentTestSupport.openFromHome(dmrOnly, R.string.add_money))
                .setup().get();
        AddBalanceActivity addBalance = open(R.id.dcupi);
        addBalance.findViewById(R.id.five_hundred).performClick();
        addBalance.findViewById(R.id.btn_add).performClick();
        // Matching the token makes sure the recorded checksum call belongs to this user and not to
        // setUp's user on the same server.
        waitFor(() -> server.lastCall("/paytmchecksum") != null
                && dmrOnly.token.equals(server.lastCall("/paytmchecksum").param(AppConfig.API_TOKEN)));
        // With enablepgmain set to false, the checksum request carries type "dmr".
        assertEquals("dmr", server.lastCall("/paytmchecksum").param("type"));
    }

    @Test
    public void theUpiRowPaysThroughAUpiAppWithTheServersDeepLinkAndItsSuccessCreditsTheWallet() {
        AddBalanceActivity addBalance = open(R.id.upi);
        ((EditText) addBalance.findViewById(R.id.input_amount)).setText("250");
        addBalance.findViewById(R.id.btn_add).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult hands back each result request in turn, so the loop
        // discards earlier ones until the one with request code 4400 appears.
        waitFor(() -> (started[0] = shadowOf(addBalance).getNextStartedActivityForResult()) != null
                && started[0].requestCode == 4400); // (passes over the home screen's permission request)
        ShadowActivity.IntentForResult chooser = started[0];
        // The started intent is a chooser; the UPI intent inside its EXTRA_INTENT carries the
        // server's deep link, whose tr parameter is the order id and whose am parameter is the
        // amount.
        Uri deepLink = ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals(addBalance.ORDER_ID, deepLink.getQueryParameter("tr"));
        assertEquals("250", deepLink.getQueryParameter("am"));

        // Answers the chooser as a UPI app would, with Status=SUCCESS and the order id as txnRef;
        // the server then marks the order SUCCESS and the balance becomes 150.00 + 250 = 400.00.
        shadowOf(addBalance).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("upi://response?Status=SUCCESS&txnRef=" + addBalance.ORDER_ID)));
        waitFor(() -> dialogText().startsWith(addBalance.getString(R.string.thank_you)));
        assertEquals("SUCCESS", PaymentEndpoints.orders.get(addBalance.ORDER_ID).status);
        assertEquals(new BigDecimal("400.00"), PaymentEndpoints.balance(user, "main"));
    }
}
