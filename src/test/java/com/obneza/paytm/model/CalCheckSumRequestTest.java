/*
 * Calls CalCheckSumRequest.serverRequest against the backend server's calchecksum endpoint and
 * checks both callback outcomes: code CHECK with the server's JSON for a valid amount, and code
 * FAILED with the server's message for a negative one. The user must log in first, since the
 * request sends the token that login sets.
 */
package com.obneza.paytm.model;

import static com.obneza.testing.AppHost.waitFor;
import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import com.obneza.config.AppConfig;
import com.obneza.paytm.PaymentTestSupport;
import com.obneza.stubs.BackendServer;
import com.obneza.testing.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CalCheckSumRequestTest {

    /**
     * Holds the callback's code and message; post clears the code first, so a null code means no
     * answer has arrived yet.
     */
    private final String[] reply = new String[2];

    private void post(String url, Map<String, String> params) {
        reply[0] = null;
        CalCheckSumRequest.getInstance(ApplicationProvider.getApplicationContext())
                .serverRequest((code, msg) -> { reply[0] = code; reply[1] = msg; }, url, params);
        waitFor(() -> reply[0] != null);
    }

    @Test
    public void reportsCheckWithTheServersJsonOnSuccessAndTheServersStatusOnFailure() throws Exception {
        BackendServer server = AppHost.server();
        BackendServer.User user = PaymentTestSupport.newUser("checksum");
        AppHost.submitLogin(user.username, user.password);
        waitFor(() -> !user.token.isEmpty());
        String url = server.baseUrl() + "calchecksum";
        Map<String, String> params = new HashMap<>();
        params.put(AppConfig.API_TOKEN, user.token);
        params.put("TXN_AMOUNT", "250");
        post(url, params);
        assertEquals("CHECK", reply[0]);
        JSONObject json = new JSONObject(reply[1]);
        assertEquals("250", json.getString("TXN_AMOUNT"));
        // The checksum is checked only for its 64-character length.
        assertEquals(64, json.getString("CHECKSUMHASH").length());

        params.put("TXN_AMOUNT", "-5");
        post(url, params);
        assertEquals("FAILED", reply[0]);
        assertEquals("Invalid amount", reply[1]);
    }
}
