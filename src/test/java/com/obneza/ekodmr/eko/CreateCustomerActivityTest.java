/*
 * Drives the customer-registration form of CreateCustomerActivity under Robolectric against the
 * in-process backend stub, starting from a fresh user's home screen. Each test fills the same
 * eight fields and clicks register. The first checks the screen that opens next and the record the
 * stub stored. The second checks both kinds of refusal: the form's own check, which sends nothing,
 * and the server's, which shows a dialog and stores nothing.
 */
package com.obneza.ekodmr.eko;

import static com.obneza.paytm.PaymentTestSupport.dialogText;
import static com.obneza.testing.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obneza.R;
import com.obneza.config.AppConfig;
import com.obneza.paytm.PaymentTestSupport;
import com.obneza.stubs.BackendServer;
import com.obneza.stubs.PaymentEndpoints;
import com.obneza.testing.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateCustomerActivityTest {

    private BackendServer server;
    private CreateCustomerActivity form;

    @Before
    public void setUp() {
        server = AppHost.server();
        Intent intent = PaymentTestSupport.openFromHome(PaymentTestSupport.newUser("ekocustomer"), R.string.customer_reg);
        form = Robolectric.buildActivity(CreateCustomerActivity.class, intent).setup().get();
    }

    private void fill(String custNo, String pincode) {
        // ids and values are parallel arrays: entry i of one goes with entry i of the other, so a
        // new field must go into both at the same position.
        int[] ids = {R.id.inputCust_No, R.id.inputName, R.id.inputAddress, R.id.inputCity, R.id.inputState,
                R.id.inputDistrict, R.id.inputArea, R.id.inputPincode};
        // The name carries surrounding spaces, so the assertions expecting it without them show
        // that the form trims input before sending.
        String[] values = {custNo, " Asha Rao ", "12 Main Road", "Pune", "Maharashtra", "Pune", "Kothrud", pincode};
        for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
    }

    @Test
    public void aValidFormIsRegisteredAtTheServerAndOpensOtc() {
        fill("9876501234", "411038");
        form.findViewById(R.id.btn_reg_cust).performClick();
        // Polls until the form finishes, which happens only after the server has answered the
        // registration.
        waitFor(form::isFinishing);
        Intent next = shadowOf(form).getNextStartedActivity();
        while (next.getComponent() == null) next = shadowOf(form).getNextStartedActivity(); // the home's permission request
        assertEquals(OTCActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Asha Rao", next.getStringExtra(AppConfig.INTENT_CUSTOMER_NAME));
        // PaymentEndpoints.customers is keyed by customer number, so this proves the trimmed name
        // reached the server under that number.
        assertEquals("Asha Rao", PaymentEndpoints.customers.get("9876501234").get(AppConfig.NAME));
        OTCActivity otc = Robolectric.buildActivity(OTCActivity.class, next).setup().get();
        // OTCActivity puts the name from the intent extra into the first child of its content
        // view.
        assertEquals("Asha Rao", ((TextView) ((ViewGroup) otc.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    @Test
    public void anInvalidFieldIsRefusedOnTheFormOrByTheServer() {
        // A five-digit customer number fails the form's local check.
        fill("98765", "411038");
        // The call count is noted here so the later assertion can prove that the refused click
        // reached no endpoint.
        int calls = server.calls.size();
        form.findViewById(R.id.btn_reg_cust).performClick();
        TextView error = form.findViewById(R.id.errorinputCustno);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(form.getString(R.string.err_msg_cust_numberp), error.getText().toString());
        assertEquals(calls, server.calls.size());

        // A ten-digit number with a five-digit pincode passes the form's checks, so the refusal
        // has to come from the server's dialog.
        fill("9876505678", "41103");
        form.findViewById(R.id.btn_reg_cust).performClick();
        waitFor(() -> dialogText().contains("Invalid pincode"));
        // Drains every started intent; only implicit ones (no component) may appear, so no screen
        // of the app was opened.
        for (Intent i; (i = shadowOf(form).getNextStartedActivity()) != null; ) {
            assertNull(i.getComponent());
        }
        assertNull(PaymentEndpoints.customers.get("9876505678"));
    }
}
