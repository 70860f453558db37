// Stand-in for the AEPS library's server (https://<domain>/ws/mobile/v5/...): bank list, eKYC OTP send/verify, the
// agent's eKYC status and the agent 2FA POST (for the agent's own provider only). They are served over TLS on loopback
// by a second server with a certificate made at start-up; the JVM's HttpsURLConnection (Volley) trusts that
// certificate. The domain ("127.0.0.1:<port>") is published in the system property obneza.aeps.domain.
package com.obneza.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class AepsEndpoints {

    public static final String DOMAIN_PROPERTY = "obneza.aeps.domain";

    /** The banks the AEPS server offers: name and IIN. */
    public static final Map<String, String> banks = new LinkedHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static int nextTxn = 5000;

    static {
        banks.put("State Bank of India", "607094");
        banks.put("Punjab National Bank", "607027");
        banks.put("Bank of Baroda", "606985");
    }

    static void register(BackendServer s) {
        startTls(s);
        s.on("/ws/mobile/v5/aepsbanks", r -> {
            if (user(s, r) == null) return answer("ERR", "Invalid token");
            StringBuilder list = new StringBuilder();
            for (Map.Entry<String, String> b : banks.entrySet()) {
                if (list.length() > 0) list.append(',');
                list.append("{\"bankName\":\"").append(b.getKey()).append("\",\"iin\":\"").append(b.getValue()).append("\"}");
            }
            return "{\"statuscode\":\"SUCCESS\",\"status\":\"" + banks.size() + " banks\",\"banks\":[" + list + "]}";
        });
        s.on("/ws/mobile/v5/aepsekycsendotp", r -> {
            BackendServer.User u = user(s, r);
            if (u == null) return answer("ERR", "Invalid token");
            String otp = String.valueOf(100000 + random.nextInt(900000));
            String hash = UUID.randomUUID().toString();
            u.data.put("aepsEkycOtp", otp);
            u.data.put("aepsEkycHash", hash);
            return "{\"statuscode\":\"SUCCESS\",\"status\":\"OTP sent to the registered mobile\",\"hash\":\"" + hash + "\"}";
        });
        s.on("/ws/mobile/v5/aepsekycverifyotp", r -> {
            BackendServer.User u = user(s, r);
            if (u == null) return answer("ERR", "Invalid token");
            JsonObject req = body(r).getAsJsonObject("request");
            if (!req.get("hash").getAsString().equals(u.data.get("aepsEkycHash"))
                    || !req.get("otp").getAsString().equals(u.data.get("aepsEkycOtp"))) {
                return answer("ERR", "Invalid OTP");
            }
            u.data.remove("aepsEkycOtp");
            u.data.put("aepsEkyc", "VERIFIED");
            return answer("SUCCESS", "eKYC OTP verified");
        });
        s.on("/ws/mobile/v5/aepsekycstatus", r -> {
            BackendServer.User u = user(s, r);
            if (u == null) return answer("ERR", "Invalid token");
            return "VERIFIED".equals(u.data.get("aepsEkyc")) ? answer("SUCCESS", "eKYC verified")
                    : answer("PENDING", "eKYC not verified");
        });
        s.on("/ws/mobile/v5/aeps2fa", r -> {
            BackendServer.User u = user(s, r);
            if (u == null) return answer2fa("ERR", "Invalid token", "");
            if (!r.param("type").equalsIgnoreCase(String.valueOf(u.data.get(HomeEndpoints.AEPS_PROVIDER))))
                return answer2fa("ERR", "Not your AEPS provider: " + r.param("type"), "");
            JsonObject req = body(r).getAsJsonObject("request");
            String raw = req.get("raw").getAsString();
            if (!raw.contains("<Skey") || !raw.contains("<Hmac") || !raw.contains("<Data")) {
                return answer2fa("ERR", "Invalid PID data", "");
            }
            String txn;
            synchronized (AepsEndpoints.class) {
                txn = "2FA" + nextTxn++;
            }
            Map<String, String> record = new LinkedHashMap<>(r.params);
            record.put("latitude", req.get("latitude").getAsString());
            record.put("longitude", req.get("longitude").getAsString());
            record.put("raw", raw);
            record.put("txnid2fa", txn);
            @SuppressWarnings("unchecked")
            List<Map<String, String>> done = (List<Map<String, String>>) u.data.computeIfAbsent("aeps2fa", k -> new ArrayList<>());
            done.add(record);
            return answer2fa("SUCCESS", r.param("2fatype") + " 2FA done for " + r.param("sp_key") + " (" + r.param("type") + ")", txn);
        });
    }

    /** A second server on loopback, over TLS, dispatching to the same endpoints; this JVM trusts its certificate. */
    private static void startTls(BackendServer s) {
        try {
            HeldCertificate certificate = new HeldCertificate.Builder()
                    .addSubjectAlternativeName("127.0.0.1")
                    .addSubjectAlternativeName("localhost")
                    .build();
            HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                    .heldCertificate(certificate).build();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(serverCertificates.sslContext()));
            https.setExecutor(Executors.newCachedThreadPool());
            https.createContext("/", s::serve);
            https.start();
            HandshakeCertificates clientCertificates = new HandshakeCertificates.Builder()
                    .addTrustedCertificate(certificate.certificate())
                    .addPlatformTrustedCertificates().build();
            HttpsURLConnection.setDefaultSSLSocketFactory(clientCertificates.sslSocketFactory());
            System.setProperty(DOMAIN_PROPERTY, "127.0.0.1:" + https.getAddress().getPort());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject body(BackendServer.Request r) {
        return JsonParser.parseString(r.body).getAsJsonObject();
    }

    private static BackendServer.User user(BackendServer s, BackendServer.Request r) {
        JsonObject body = body(r);
        return body.has("apiToken") ? s.userByToken(body.get("apiToken").getAsString()) : null;
    }

    private static String answer(String statuscode, String status) {
        return "{\"statuscode\":\"" + statuscode + "\",\"status\":\"" + status + "\"}";
    }

    private static String answer2fa(String statuscode, String status, String txnid2fa) {
        return "{\"statuscode\":\"" + statuscode + "\",\"status\":\"" + status + "\",\"txnid2fa\":\"" + txnid2fa + "\"}";
    }
}
