// Stand-in endpoints of the money-transfer (iPay / DMR6) remitter flow: remitters held in memory, OTPs generated
// here (tests read them with otp(mobile)), remitter KYC captures recorded, and the RD device list for the KYC. The
// registration, OTP and KYC calls must carry the account's reference key (the KYC also its Aadhaar number).
package com.obneza.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class IPayEndpoints {

    /** A remitter as the server holds it. state "IRN" = registered incompletely, "REG" = registered. */
    public static class Remitter {
        public final String id;
        public final String mobile;
        public volatile String state = "REG";
        public volatile String verified = "0";
        public volatile boolean kycRequired;
        public volatile String otp;
        public final Map<String, String> fields = new ConcurrentHashMap<>();
        /** The KYC capture received: mobile, capture data, type, Aadhaar, reference key, location. */
        public final Map<String, String> kyc = new ConcurrentHashMap<>();

        Remitter(String id, String mobile) {
            this.id = id;
            this.mobile = mobile;
        }
    }

    public static final Map<String, Remitter> remitters = new ConcurrentHashMap<>();
    private static final Random random = new Random();
    private static int nextId = 500;

    /** The form's fields: name, title, type, mandatory, min, max, parameter name, enabled. */
    static final Object[][] FIELDS = {
            {"field1", "Remitter Name", "text", true, 3, 40, "name", true},
            {"field2", "Pincode", "numeric", true, 6, 6, "pincode", true},
            {"field3", "Address", "text", false, 0, 0, "address", false},
    };

    /** The RD devices offered for the remitter KYC: package and PID options (the same for each request kind). */
    static final String[][] DEVICES = {
            {"com.mantra.rdservice", "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" format=\"0\" pidVer=\"2.0\" wadh=\"W\"/></PidOptions>"},
            {"in.gov.uidai.facerd", "<PidOptions ver=\"1.0\"><Opts format=\"0\" pidVer=\"2.0\" env=\"P\"/></PidOptions>"},
    };

    public static synchronized Remitter add(String mobile) {
        Remitter r = new Remitter("R" + nextId++, mobile);
        remitters.put(mobile, r);
        return r;
    }

    static boolean faceReaderOffered() {
        for (String[] d : DEVICES) if (d[0].equals("in.gov.uidai.facerd")) return true;
        return false;
    }

    /** A call must carry the account's reference key (and a KYC its Aadhaar number): the refusal, or null. */
    private static String refusedIds(BackendServer.User u, String referenceKey, String aadhaar) throws Exception {
        if (!referenceKey.equals(u.data.get(HomeEndpoints.REFERENCE_KEY))) return answer("ERR", "Invalid reference key", null);
        if (aadhaar != null && !aadhaar.equals(u.data.get(HomeEndpoints.REMITTER_AADHAAR)))
            return answer("ERR", "Invalid Aadhaar number", null);
        return null;
    }

    public static String otp(String mobile) {
        Remitter r = remitters.get(mobile);
        return r == null ? null : r.otp;
    }

    static void register(BackendServer s) {
        for (String dmr : new String[]{"ipay", "dmr6"}) {
            s.on("/" + dmr + "/remitterdetails", IPayEndpoints::details);
            s.on("/" + dmr + "/remitterresendotp", IPayEndpoints::registration);
            s.on("/" + dmr + "/remittervalidate", IPayEndpoints::validate);
        }
        s.on("/ipay/remitterkyc", IPayEndpoints::kyc);
        s.on("/dmtkycdevicelist", IPayEndpoints::deviceList);
    }

    private static String answer(String code, String status, JSONObject data) throws Exception {
        JSONObject o = new JSONObject().put("statuscode", code).put("status", status);
        if (data != null) o.put("data", data);
        return o.toString();
    }

    private static JSONObject remitterJson(Remitter r) throws Exception {
        return new JSONObject().put("id", r.id).put("mobile", r.mobile).put("is_verified", r.verified)
                .put("name", r.fields.getOrDefault("name", ""));
    }

    private static JSONArray fieldsJson() throws Exception {
        JSONArray a = new JSONArray();
        for (Object[] f : FIELDS)
            a.put(new JSONObject().put("name", f[0]).put("title", f[1]).put("type", f[2]).put("ismandatory", f[3])
                    .put("minlength", f[4]).put("maxlength", f[5]).put("parametername", f[6]).put("enabled", f[7])
                    .put("defaultvalue", JSONObject.NULL)); // no default value
        return a;
    }

    private static String newOtp(Remitter r) {
        r.otp = String.format("%06d", random.nextInt(1_000_000));
        return r.otp;
    }

    private static String noUser() throws Exception {
        return answer("ERR", "Invalid API token", null);
    }

    /**
     * RNF when unknown, IRN when registered incompletely, else TXN with the verified flag; an OTP is sent to an
     * IRN or unverified remitter. RNF and IRN carry the registration form's fields.
     */
    static String details(BackendServer.Request q) throws Exception {
        if (q.user == null) return noUser();
        String mobile = q.param("mobile");
        if (!mobile.matches("\\d{10}")) return answer("ERR", "Invalid mobile number", null);
        Remitter r = remitters.get(mobile);
        JSONObject data = new JSONObject().put("registrationfields", fieldsJson());
        if (r == null) return answer("RNF", "Remitter not found", data);
        data.put("remitter", remitterJson(r));
        if (r.state.equals("IRN")) {
            newOtp(r);
            return answer("IRN", "Remitter not registered correctly", data);
        }
        if (r.verified.equals("0")) newOtp(r);
        // A registered remitter has no form left to fill.
        data.put("registrationfields", new JSONArray());
        return answer("TXN", "Remitter found", data);
    }

    /**
     * Without an OTP: stores the fields and sends an OTP. With one: completes an incomplete registration, and answers KYC
     * when the remitter must first pass a biometric KYC.
     */
    static String registration(BackendServer.Request q) throws Exception {
        if (q.user == null) return noUser();
        String refused = refusedIds(q.user, q.param("REFERENCEKEY"), null);
        if (refused != null) return refused;
        String mobile = q.param("mobile");
        Remitter r = remitters.get(mobile);
        boolean kyc = false;
        if (q.params.containsKey("otp")) {
            if (r == null || r.otp == null || !r.otp.equals(q.param("otp"))) return answer("ERR", "Invalid OTP", null);
            r.otp = null;
            if (r.kycRequired) kyc = true;
            else r.verified = "1";
        }
        Map<String, String> given = new LinkedHashMap<>();
        for (Object[] f : FIELDS) {
            if (!(Boolean) f[7]) continue;
            String v = q.param((String) f[6]);
            if ((Boolean) f[3] && (v.length() < (Integer) f[4] || v.length() > (Integer) f[5]))
                return answer("ERR", "Invalid " + f[1], null);
            given.put((String) f[6], v);
        }
        if (r == null) r = add(mobile);
        r.fields.putAll(given);
        r.state = "REG";
        if (kyc) return answer("KYC", "Complete the remitter's biometric KYC", new JSONObject().put("remitter", remitterJson(r)));
        if (r.verified.equals("1")) return answer("TXN11", "Remitter registered", new JSONObject().put("remitter", remitterJson(r)));
        newOtp(r);
        return answer("TXN11", "OTP sent to " + mobile, new JSONObject().put("remitter", remitterJson(r)));
    }

    /** Checks the remitter's OTP: TXN0 verified, or KYC when the remitter must first pass a biometric KYC. */
    static String validate(BackendServer.Request q) throws Exception {
        if (q.user == null) return noUser();
        String refused = refusedIds(q.user, q.param("REFERENCEKEY"), null);
        if (refused != null) return refused;
        Remitter r = remitters.get(q.param("mobile"));
        if (r == null || !r.id.equals(q.param("remitter_id"))) return answer("RNF", "Remitter not found", null);
        if (r.otp == null || !r.otp.equals(q.param("otp"))) return answer("ERR", "Invalid OTP", null);
        r.otp = null;
        if (r.kycRequired) return answer("KYC", "Complete the remitter's biometric KYC", new JSONObject().put("remitter", remitterJson(r)));
        r.verified = "1";
        return answer("TXN0", "Remitter verified", new JSONObject().put("remitter", remitterJson(r)));
    }

    /**
     * Records the KYC capture (JSON body, with the account's reference key and Aadhaar number) of a remitter; a PID
     * capture verifies the remitter.
     */
    public static String kyc(BackendServer.Request q) throws Exception {
        if (q.user == null) return noUser();
        JSONObject body = new JSONObject(q.body);
        Remitter r = remitters.get(body.optString("mobile"));
        if (r == null) return answer("RNF", "Remitter not found", null);
        String refused = refusedIds(q.user, body.optString("REFERENCEKEY"), body.optString("AADHAARNUMBER"));
        if (refused != null) return refused;
        String capture = body.optString("CAPTUREDATA");
        if (!capture.contains("<PidData")) return answer("ERR", "Invalid capture data", null);
        for (java.util.Iterator<String> k = body.keys(); k.hasNext(); ) {
            String key = k.next();
            r.kyc.put(key, body.optString(key));
        }
        r.kycRequired = false;
        r.verified = "1";
        return answer("TXN", "KYC completed", null);
    }

    static String deviceList(BackendServer.Request q) throws Exception {
        if (q.user == null) return noUser();
        JSONArray list = new JSONArray();
        for (String[] d : DEVICES)
            list.put(new JSONObject().put("rdservicepackage", d[0]).put("requestekyc", d[1]).put("requestaeps", d[1]).put("request2fa", d[1]));
        return new JSONObject().put("statuscode", "TXN").put("status", "Device list").put("aepsdevicelist", list).toString();
    }
}
