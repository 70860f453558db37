// Stand-in endpoints of the start and home screens: login and token check, settings, operators, provider
// types, AEPS settings, offers, both sliders, notification count, call-me. Answers are computed from the request and
// the user's state (User.data keys below; a test or the start command sets them).
package com.obneza.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HomeEndpoints {

    /** User.data keys this area reads (all optional). */
    public static final String OUTLET = "outletname", BALANCE = "balance", DMR_BALANCE = "dmrbalance",
            SEPARATE_DMR = "enableseparatedmrbalance", WHATSAPP = "whatsappno", MOBILE = "mobile",
            NOTIFICATIONS = "notifications", OFFER_TITLE = "offertitle", OFFER_CONTENT = "offercontent",
            CALLBACKS = "callbacks";

    /**
     * User.data keys of the account's own values: as an AEPS agent, the reference key and Aadhaar number its DMT calls
     * carry, the registration id its eKYC calls carry. The login answer gives them, the first one sets them.
     */
    public static final String AEPS_PROVIDER = "aepsprovider", AEPS_2FA_CHARGE = "aeps2facharge", AADHAAR = "aadharnumber",
            REMITTER_AADHAAR = "remitteraadhaarnumber", REFERENCE_KEY = "referencekey", REG_ID = "regid";
    /** The AEPS providers this server works with and their daily 2FA charge; an account gets one by its id. */
    static final String[][] AEPS_PROVIDERS = {{"FINGPAY", "1.18"}, {"PAYSPRINT", "2.36"}, {"EKO", "1.77"}};
    private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();

    /** The operators and provider types the server offers (state; tests may add to them). */
    public static final List<String[]> operators = new ArrayList<>(List.of(
            new String[]{"1", "Airtel", "PREPAID"}, new String[]{"2", "Jio", "PREPAID"}, new String[]{"3", "Tata Play", "DTH"}));
    public static final List<String> providerTypes = new ArrayList<>(List.of("PREPAID", "POSTPAID", "DTH"));
    /** AEPS devices: name, RD service package, eKYC request flag. */
    public static final List<String[]> aepsDevices = new ArrayList<>(List.of(
            new String[]{"Morpho", "com.scl.rdservice"}, new String[]{"Mantra", "com.mantra.rdservice"}));

    /** The PID options an RD service captures with; an eKYC capture carries a wadh. */
    static String pidOptions(String wadh) {
        return "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" iCount=\"0\" pCount=\"0\" format=\"0\" pidVer=\"2.0\""
                + " timeout=\"10000\" posh=\"UNKNOWN\" env=\"P\" wadh=\"" + wadh + "\"/></PidOptions>";
    }

    public static void register(BackendServer s) {
        s.on("/login", r -> {
            BackendServer.User u = s.users.get(r.param("USERNAME"));
            if (u == null || !u.password.equals(r.param("PASSWORD")))
                return failed("Invalid user name or password");
            u.token = UUID.randomUUID().toString().replace("-", "");
            return success("Login successful", userData(s, u));
        });
        s.on("/verifytoken", r -> r.user == null ? failed("LOGIN FAILED") : success("Token valid", userData(s, r.user)));
        s.on("/settings", r -> {
            if (r.user == null) return failed("LOGIN FAILED");
            JSONObject d = new JSONObject();
            d.put(WHATSAPP, str(r.user, WHATSAPP, "91" + (9000000000L + Long.parseLong(r.user.userId))));
            d.put(SEPARATE_DMR, str(r.user, SEPARATE_DMR, "true"));
            // the scan library offers the face reader when the DMT KYC devices include it; eKYC 2.5 PID options' wadh
            d.put("isfaceauthavailable", String.valueOf(IPayEndpoints.faceReaderOffered()));
            d.put("pidoptionwadh", Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest("2.5FYNNN".getBytes(StandardCharsets.US_ASCII))));
            PaymentEndpoints.settings(r.user, d);
            return success("Settings", d);
        });
        s.on("/operators", r -> {
            if (r.user == null) return failed("LOGIN FAILED");
            JSONArray a = new JSONArray();
            for (String[] o : operators)
                a.put(new JSONObject().put("id", o[0]).put("name", o[1]).put("providertype", o[2]));
            return success(a.length() + " operators", a);
        });
        s.on("/providertypes", r -> {
            if (r.user == null) return failed("LOGIN FAILED");
            JSONArray a = new JSONArray();
            for (int i = 0; i < providerTypes.size(); i++)
                a.put(new JSONObject().put("id", i + 1).put("name", providerTypes.get(i)));
            return success(a.length() + " provider types", a);
        });
        s.on("/aepssettings", r -> {
            if (r.user == null) return failed("LOGIN FAILED");
            JSONArray a = new JSONArray();
            for (String[] d : aepsDevices)
                a.put(new JSONObject().put("name", d[0]).put("rdservicepackage", d[1]).put("requestekyc", pidOptions(r.user.userId))
                        .put("request2fa", pidOptions("")));
            String outlet = str(r.user, OUTLET, r.user.username + " Store");
            return success("AEPS settings", new JSONObject().put("aepsdevicelist", a)
                    .put("aepshomescreennotes", "AEPS at " + outlet)
                    .put("aepsscreennotes", "Agent " + r.user.userId + ": place your finger on the scanner")
                    .put("ekycterms", "I, the agent of " + outlet + ", allow my Aadhaar eKYC")
                    .put("aepsefaterms", "I, the agent of " + outlet + ", accept the daily 2FA charge of Rs "
                            + r.user.data.get(AEPS_2FA_CHARGE)));
        });
        s.on("/offers", r -> {
            if (r.user == null) return failed("LOGIN FAILED");
            String title = str(r.user, OFFER_TITLE, "");
            return success("Offers", new JSONObject().put("enableoffers", String.valueOf(!title.isEmpty()))
                    .put("title", title).put("content", str(r.user, OFFER_CONTENT, "")));
        });
        s.on("/slider", r -> slider(s, r, "slider1"));
        s.on("/slider2", r -> slider(s, r, "slider2"));
        s.on("/notifications", r -> {
            if (r.user == null) return failed("LOGIN FAILED");
            int unread = 0;
            for (Map<String, Object> n : notifications(r.user)) if (!Boolean.TRUE.equals(n.get("read"))) unread++;
            return success("Notifications", new JSONObject().put("unread", String.valueOf(unread)));
        });
        s.on("/callme", r -> {
            if (r.user == null) return failed("LOGIN FAILED");
            List<Long> calls = callbacks(r.user);
            calls.add(System.currentTimeMillis());
            return success("Request #" + calls.size() + " received: we will call you on "
                    + str(r.user, MOBILE, "your registered number") + " shortly.", new JSONObject());
        });
    }

    /**
     * The login answer's data: the user, balances and a fresh view of the account. Every plain value of User.data
     * (String, number, boolean) goes into it too, so a test can set any field the session reads from the login answer.
     */
    static JSONObject userData(BackendServer s, BackendServer.User u) throws Exception {
        JSONObject d = new JSONObject().put("id", u.userId).put("username", u.username)
                .put("firstname", u.username).put("lastname", "").put(OUTLET, u.username + " Store")
                .put(BALANCE, "0.00").put(DMR_BALANCE, "0.00").put(SEPARATE_DMR, "true")
                .put("dmrtype", "IPAY").put("ipayoutletid", "OUT" + u.userId).put("kyccharge", "0")
                .put("kycprofilepicturepath", "").put("filesdomain", s.baseUrl());
        accountValues(u);
        for (Map.Entry<String, Object> e : u.data.entrySet())
            if (e.getValue() instanceof String || e.getValue() instanceof Number || e.getValue() instanceof Boolean)
                d.put(e.getKey(), e.getValue());
        return d.put("token", u.token);
    }

    /**
     * Gives the account, once, its AEPS provider (by its id), that provider's 2FA charge, an Aadhaar number (also the
     * one its remitter KYC carries), a DMT reference key and a registration id.
     */
    static void accountValues(BackendServer.User u) {
        String[] provider = AEPS_PROVIDERS[Integer.parseInt(u.userId) % AEPS_PROVIDERS.length];
        u.data.putIfAbsent(AEPS_PROVIDER, provider[0]);
        u.data.putIfAbsent(AEPS_2FA_CHARGE, provider[1]);
        u.data.putIfAbsent(AADHAAR, String.format("%04d%08d", 2000 + RANDOM.nextInt(8000), RANDOM.nextInt(100_000_000)));
        u.data.putIfAbsent(REMITTER_AADHAAR, u.data.get(AADHAAR));
        u.data.putIfAbsent(REFERENCE_KEY, "RK" + u.userId + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE));
        u.data.putIfAbsent(REG_ID, String.format("35%06d%07d", Integer.parseInt(u.userId), RANDOM.nextInt(10_000_000)));
    }

    static String slider(BackendServer s, BackendServer.Request r, String name) throws Exception {
        if (r.user == null) return failed("LOGIN FAILED");
        JSONArray a = new JSONArray();
        for (String[] o : operators)
            a.put(new JSONObject().put("image", s.baseUrl() + "files/" + name + "_" + o[0] + ".png").put("title", o[1]));
        return success(name, a);
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> notifications(BackendServer.User u) {
        return (List<Map<String, Object>>) u.data.computeIfAbsent(NOTIFICATIONS, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    @SuppressWarnings("unchecked")
    public static List<Long> callbacks(BackendServer.User u) {
        return (List<Long>) u.data.computeIfAbsent(CALLBACKS, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    static String str(BackendServer.User u, String key, String def) {
        Object v = u.data.get(key);
        return v == null ? def : String.valueOf(v);
    }

    static String success(String status, Object data) throws Exception {
        return new JSONObject().put("statuscode", "SUCCESS").put("status", status).put("data", data).toString();
    }

    static String failed(String status) throws Exception {
        return new JSONObject().put("statuscode", "FAILED").put("status", status).toString();
    }
}
