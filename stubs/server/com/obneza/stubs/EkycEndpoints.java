// Stand-in endpoints of the eKYC library's server (EKycViewModel posts to the config's domain): the KYC form (its
// Micro ATM PIN and Aadhaar photo then go with the login answer), the fingerprint eKYC that sends an OTP, and the OTP
// check that approves the merchant and gives its Micro ATM ids.
package com.obneza.stubs;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class EkycEndpoints {

    /** The super merchant every merchant of this server belongs to. */
    static final String SUPER_MERCHANT_ID = "1402";
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(BackendServer s) {
        s.on("/ekyc/submit", r -> submit(s, r));
        s.on("/ekyc/fingerprint", EkycEndpoints::fingerprint);
        s.on("/ekyc/verifyotp", EkycEndpoints::verifyOtp);
    }

    static String answer(String status, String message) {
        return "{\"status\":\"" + status + "\",\"message\":\"" + message.replace("\"", "'") + "\"}";
    }

    /**
     * Keeps the form; the merchant's Micro ATM PIN and its Aadhaar photo (served as its KYC photo) go with its next
     * login answers, and its KYC form counts as approved.
     */
    static String submit(BackendServer s, BackendServer.Request r) {
        if (r.user == null) return answer("FAILED", "Invalid token");
        if (!r.param("aadhar").matches("[0-9]{12}")) return answer("FAILED", "Invalid Aadhaar number");
        if (!r.param("pan").matches("[A-Z]{5}[0-9]{4}[A-Z]")) return answer("FAILED", "Invalid PAN");
        if (!r.param("phone").matches("[0-9]{10}")) return answer("FAILED", "Invalid phone number");
        if (r.param("aadharFront").isEmpty()) return answer("FAILED", "Aadhaar front image missing");
        Map<String, String> form = new LinkedHashMap<>(r.params);
        form.remove("API_TOKEN");
        r.user.data.put("ekyc_form", form);
        r.user.data.put(MicroAtmEndpoints.LOGIN_PIN, r.param("pin"));
        String photo = "files/kyc/" + r.user.userId + ".jpg";
        s.on("/" + photo, q -> BackendServer.JPEG_PREFIX + form.get("aadharFront"));
        r.user.data.put("kycprofilepicturepath", photo);
        r.user.data.put("isfingpaykycapproved", "true");
        return answer("SUCCESS", "KYC form of " + r.param("firstName") + " submitted");
    }

    static String fingerprint(BackendServer.Request r) {
        if (r.user == null) return answer("FAILED", "Invalid token");
        if (r.param("sessionKey").isEmpty() || r.param("hmac").isEmpty() || r.param("piddata").isEmpty()
                || !r.param("pidData").contains("<PidData")) {
            return answer("FAILED", "Invalid fingerprint data");
        }
        if (r.param("dpId").isEmpty() || r.param("mi").isEmpty()) return answer("FAILED", "Unknown device");
        String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
        r.user.data.put("ekyc_otp", otp);
        r.user.data.put("ekyc_device", r.param("dpId") + "/" + r.param("mi"));
        String mobile = mobile(r.user);
        return answer("SUCCESS", "OTP sent to " + (mobile.length() == 10 ? "XXXXXX" + mobile.substring(6) : "the registered mobile"));
    }

    static String verifyOtp(BackendServer.Request r) {
        if (r.user == null) return answer("FAILED", "Invalid token");
        Object otp = r.user.data.get("ekyc_otp");
        if (otp == null) return answer("FAILED", "No OTP sent");
        if (!otp.equals(r.param("otp"))) return answer("FAILED", "Invalid OTP");
        r.user.data.remove("ekyc_otp");
        r.user.data.put("ekyc_approved", "1");
        r.user.data.put("isfingpayv2kycapproved", "true");
        return "{\"status\":\"SUCCESS\",\"message\":\"e-KYC completed\",\"merchantUserId\":\"FP" + r.user.userId
                + "\",\"mobileNumber\":\"" + mobile(r.user) + "\",\"superMerchantId\":\"" + SUPER_MERCHANT_ID + "\"}";
    }

    @SuppressWarnings("unchecked")
    private static String mobile(BackendServer.User user) {
        Object form = user.data.get("ekyc_form");
        return form instanceof Map ? String.valueOf(((Map<String, String>) form).getOrDefault("phone", "")) : "";
    }
}
