// Micro ATM endpoints of the backend stand-in: INITIATE_FINGPAY_MATM_TXN_URL gives a new transaction id for the
// amount (response_code 0000) and keeps it on the user, or refuses with a reason.
package com.obneza.stubs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MicroAtmEndpoints {

    /** The user's data key (and login answer field) of the merchant's Micro ATM login PIN. */
    public static final String LOGIN_PIN = "fingpaymerchantloginpin";
    /** Largest cash withdrawal one Micro ATM transaction may carry. */
    public static final double MAX_AMOUNT = 10000;
    private static final AtomicLong nextTxn = new AtomicLong(1);

    static void register(BackendServer s) {
        s.on("/matm/initiate", r -> {
            if (r.user == null) return refuse("1001", "Invalid API token");
            double amt;
            try {
                amt = Double.parseDouble(r.param("AMT").trim());
            } catch (NumberFormatException e) {
                amt = 0;
            }
            if (amt <= 0) return refuse("1002", "Invalid amount");
            if (amt > MAX_AMOUNT) return refuse("1003", "Amount is above the Micro ATM limit of " + (long) MAX_AMOUNT);
            String id = "MATM" + r.user.userId + String.format("%06d", nextTxn.getAndIncrement());
            txns(r.user).put(id, r.param("AMT").trim());
            return "{\"response_code\":\"0000\",\"response_msg\":\"Transaction initiated\",\"TXN_ID\":\"" + id + "\"}";
        });
    }

    /** The user's initiated Micro ATM transactions: id to amount. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> txns(BackendServer.User u) {
        return (Map<String, String>) u.data.computeIfAbsent("matm_txns", k -> new ConcurrentHashMap<String, String>());
    }

    private static String refuse(String code, String reason) {
        return "{\"response_code\":\"" + code + "\",\"response_msg\":\"" + reason + "\"}";
    }
}
