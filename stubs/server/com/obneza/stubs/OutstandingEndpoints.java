// Stand-in endpoints of the outstanding-details screens (own, FOS, downline) and of cash collection.
// Each user's outstanding transactions live in User.data under "outstanding"; the list endpoints
// answer from those of the asked USER_ID between DATE1 and DATE2 (yyyy-MM-dd, inclusive, empty =
// open), and COLLECTAMOUNT records a collection so that the transaction's pending amount drops.
package com.obneza.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OutstandingEndpoints {

    public static final String DETAILS = "/outstandingdetail";
    public static final String FOS_DETAILS = "/outstandingdetailfos";
    public static final String DOWNLINE_DETAILS = "/outstandingdetaildown";
    public static final String COLLECT = "/collectamount";

    private static final int[] NOTES = {2000, 1000, 500, 200, 100, 50, 20, 10, 5, 2, 1};
    private static final String[] NOTE_KEYS = {"two_thousand", "one_thousand", "five_hundred", "two_hundred",
            "one_hundred", "fifty", "twenty", "ten", "five", "two", "one"};
    private static int nextTranId = 5001;

    /** Cash given to a user on credit, and what was collected against it since. */
    public static class Txn {
        public final String tranid;
        public final int amount;
        public final String timestamp;
        public final List<String[]> collections = new ArrayList<>(); // {amount, timestamp}

        Txn(String tranid, int amount, String timestamp) {
            this.tranid = tranid;
            this.amount = amount;
            this.timestamp = timestamp;
        }

        public synchronized int received() {
            int sum = 0;
            for (String[] c : collections) sum += Integer.parseInt(c[0]);
            return sum;
        }
    }

    static void register(BackendServer s) {
        s.on(DETAILS, r -> details(s, r));
        s.on(FOS_DETAILS, r -> details(s, r));
        s.on(DOWNLINE_DETAILS, r -> details(s, r));
        s.on(COLLECT, r -> collect(s, r));
    }

    /** Records cash given to the user (timestamp yyyy-MM-dd'T'HH:mm:ss) and returns the transaction. */
    public static synchronized Txn give(BackendServer.User user, int amount, String timestamp) {
        Txn t = new Txn("OT" + nextTranId++, amount, timestamp);
        txns(user).add(t);
        return t;
    }

    @SuppressWarnings("unchecked")
    static List<Txn> txns(BackendServer.User user) {
        return (List<Txn>) user.data.computeIfAbsent("outstanding", k -> java.util.Collections.synchronizedList(new ArrayList<Txn>()));
    }

    private static String failed(String status) throws Exception {
        return new JSONObject().put("statuscode", "FAILED").put("status", status).toString();
    }

    private static String details(BackendServer s, BackendServer.Request r) throws Exception {
        if (r.user == null) return failed("LOGIN FAILED");
        BackendServer.User asked = null;
        for (BackendServer.User u : s.users.values()) if (u.userId.equals(r.param("USER_ID"))) asked = u;
        if (asked == null) return failed("User not found");
        String from = r.param("DATE1"), to = r.param("DATE2");
        int given = 0, received = 0;
        JSONArray rows = new JSONArray();
        synchronized (txns(asked)) {
            for (Txn t : txns(asked)) {
                String day = t.timestamp.substring(0, 10);
                if ((!from.isEmpty() && day.compareTo(from) < 0) || (!to.isEmpty() && day.compareTo(to) > 0)) continue;
                int got = t.received();
                given += t.amount;
                received += got;
                rows.put(row(t, got));
            }
        }
        JSONObject data = new JSONObject().put("totalamtgiven", money(given)).put("totalamtreceived", money(received))
                .put("totalamtoutstanding", money(given - received)).put("details", rows);
        return new JSONObject().put("statuscode", "SUCCESS").put("status", rows.length() + " transactions").put("data", data).toString();
    }

    private static JSONObject row(Txn t, int got) throws Exception {
        JSONObject row = new JSONObject().put("tranid", t.tranid).put("timestamp", t.timestamp)
                .put("amtgiven", money(t.amount)).put("amtreceived", money(got)).put("amtpending", money(t.amount - got))
                .put("decamtgiven", t.amount).put("decamtreceived", got).put("decamtpending", t.amount - got);
        // The cash handed over, counted greedily in notes and coins; "" for a denomination not used.
        StringBuilder denoms = new StringBuilder();
        int left = t.amount;
        for (int i = 0; i < NOTES.length; i++) {
            int n = left / NOTES[i];
            left -= n * NOTES[i];
            row.put(NOTE_KEYS[i], n == 0 ? "" : String.valueOf(n));
            if (n > 0) denoms.append(denoms.length() == 0 ? "" : ",").append(NOTES[i]).append("x").append(n);
        }
        row.put("denoms", denoms.toString());
        JSONArray collections = new JSONArray();
        synchronized (t) {
            for (String[] c : t.collections) collections.put(new JSONObject().put("amtreceived", money(Integer.parseInt(c[0]))).put("timestamp", c[1]));
        }
        return row.put("amtcollection", collections);
    }

    private static String collect(BackendServer s, BackendServer.Request r) throws Exception {
        if (r.user == null) return failed("LOGIN FAILED");
        Txn txn = null;
        for (BackendServer.User u : s.users.values()) {
            synchronized (txns(u)) {
                for (Txn t : txns(u)) if (t.tranid.equals(r.param("TRAN_ID"))) txn = t;
            }
        }
        if (txn == null) return failed("Transaction not found");
        int amount;
        try {
            amount = Integer.parseInt(r.param("AMT"));
        } catch (NumberFormatException e) {
            return failed("Invalid amount");
        }
        synchronized (txn) {
            int pending = txn.amount - txn.received();
            if (amount <= 0 || amount > pending) return failed("Amount must be between 1 and " + pending);
            txn.collections.add(new String[]{String.valueOf(amount), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date())});
        }
        return new JSONObject().put("statuscode", "SUCCESS").put("status", money(amount) + " collected against " + txn.tranid).toString();
    }

    private static String money(int amount) {
        return amount + ".00";
    }
}
