// Backend stand-in endpoints of the add-money area: payment-mode charges, the payment gateway checksum (order) and its
// status callback, the checksum request, Eko customer registration, UPI QR orders with their status and image.
// Orders, customers and charges live in this class; wallets are the users' balances.
package com.obneza.stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class PaymentEndpoints {

    /** One add-money order: a gateway order or a UPI QR order. */
    public static class Order {
        public final String id, username, wallet, mode;
        public final BigDecimal amount;
        public volatile String status = "PENDING";

        Order(String id, String username, String wallet, String mode, BigDecimal amount) {
            this.id = id;
            this.username = username;
            this.wallet = wallet;
            this.mode = mode;
            this.amount = amount;
        }
    }

    static final String MID = "OBNEZA00000000000001";
    static final String SECRET = "stand-in-merchant-key";

    /** Charges of each payment mode, as the charges endpoint answers them. */
    public static final Map<String, String> charges = new ConcurrentHashMap<>(Map.of(
            "dcupi", "0.40%", "ccwallet", "1.80%", "netbanking", "Rs 12"));
    public static final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** Registered Eko customers by customer number: their fields as sent. */
    public static final Map<String, Map<String, String>> customers = new ConcurrentHashMap<>();
    private static final AtomicInteger nextOrder = new AtomicInteger(1);
    private static BackendServer server;

    static void register(BackendServer s) {
        server = s;
        s.on("/pgcharges", r -> {
            if (r.user == null) return failed("Invalid API token");
            JSONObject o = status("SUCCESS", "Charges");
            for (Map.Entry<String, String> e : charges.entrySet()) o.put(e.getKey(), e.getValue());
            return o.toString();
        });
        s.on("/paytmchecksum", r -> checksum(r, false));
        s.on("/paytmchecksumupiintent", r -> checksum(r, true));
        s.on("/callbackpgpaytmapp", PaymentEndpoints::gatewayCallback);
        s.on("/calchecksum", r -> {
            if (r.user == null) return failed("Invalid API token");
            BigDecimal amount = amount(r.param("TXN_AMOUNT"));
            if (amount == null) return failed("Invalid amount");
            String orderId = r.param("ORDER_ID").isEmpty() ? newOrderId("CHK") : r.param("ORDER_ID");
            JSONObject o = status("SUCCESS", "Checksum generated");
            o.put("ORDER_ID", orderId);
            o.put("TXN_AMOUNT", amount.toPlainString());
            o.put("CHECKSUMHASH", hash(MID + "|" + orderId + "|" + amount.toPlainString()));
            return o.toString();
        });
        s.on("/eko/createcustomer", PaymentEndpoints::createCustomer);
        s.on("/upi/generateqrcode", r -> {
            if (r.user == null) return failed("Invalid API token");
            BigDecimal amount = amount(r.param("AMT"));
            if (amount == null) return failed("Invalid amount");
            Order order = newOrder("QR", r.user, "dmr".equals(r.param("TYPE")) ? "dmr" : "main", "phonepeqr", amount);
            JSONObject o = status("SUCCESS", "QR code generated");
            o.put("orderid", order.id);
            o.put("callback", server.baseUrl() + "qrstatus?orderid=" + order.id);
            o.put("qrcodelink", server.baseUrl() + "qrimage?orderid=" + order.id);
            return o.toString();
        });
        s.on("/qrstatus", r -> {
            Order order = orders.get(r.param("orderid"));
            if (order == null) return failed("No such order");
            return status(order.status, "Order " + order.id + " of Rs " + order.amount.toPlainString() + " is "
                    + order.status.toLowerCase()).toString();
        });
        s.on("/qrimage", r -> {
            Order order = orders.get(r.param("orderid"));
            if (order == null) return failed("No such order");
            return BackendServer.PNG_PREFIX + Base64.getEncoder().encodeToString(qrImage(order.id));
        });
    }

    /** User.data keys of the settings this area reads, each with its default. */
    public static final String[] SETTINGS = {"enablepgmain", "true", "enablepgdmr", "true", "pgupiminamount", "100",
            "pgupimaxamount", "10000"};

    /** The settings answer's part of this area: payment gateway wallets and the UPI QR amount limits. */
    static void settings(BackendServer.User u, JSONObject d) throws Exception {
        for (int i = 0; i < SETTINGS.length; i += 2) d.put(SETTINGS[i], String.valueOf(u.data.getOrDefault(SETTINGS[i], SETTINGS[i + 1])));
    }

    /** A UPI QR order is paid at the server (the customer paid it): the order's wallet is credited. */
    public static void markQrPaid(String orderId) {
        settle(orders.get(orderId), true);
    }

    /** The wallet balance of a user ("main" or "dmr"), as this area credits it. */
    public static BigDecimal balance(BackendServer.User user, String wallet) {
        Object v = user.data.get(balanceKey(wallet));
        return v == null ? BigDecimal.ZERO : new BigDecimal(v.toString());
    }

    private static String checksum(BackendServer.Request r, boolean upiIntent) throws Exception {
        if (r.user == null) return failed("Invalid API token");
        BigDecimal amount = amount(r.param("TXN_AMOUNT"));
        if (amount == null) return failed("Invalid amount");
        String wallet = "dmr".equals(r.param("type")) ? "dmr" : "main";
        Order order = newOrder(upiIntent ? "UPI" : "ORD", r.user, wallet, r.param("mode"), amount);
        String callback = server.baseUrl() + "callbackpgpaytmapp?ORDER_ID=" + order.id;
        if (upiIntent) {
            JSONObject deepLinkInfo = new JSONObject();
            deepLinkInfo.put("deepLink", "upi://pay?pa=obneza@upi&pn=Obneza&tr=" + order.id + "&am="
                    + amount.toPlainString() + "&cu=INR");
            deepLinkInfo.put("orderId", order.id);
            JSONObject body = new JSONObject();
            body.put("deepLinkInfo", deepLinkInfo.toString());
            JSONObject intentResponse = new JSONObject();
            intentResponse.put("body", body.toString());
            JSONObject o = status("SUCCESS", "Order created");
            o.put("paytmintent_response", intentResponse.toString());
            return o.toString();
        }
        JSONObject o = new JSONObject();
        o.put("MID", MID);
        o.put("ORDER_ID", order.id);
        o.put("CUST_ID", r.user.userId);
        o.put("MOBILE_NO", String.valueOf(r.user.data.getOrDefault("mobile", "")));
        o.put("EMAIL", String.valueOf(r.user.data.getOrDefault("email", "")));
        o.put("CHANNEL_ID", "WAP");
        o.put("TXN_AMOUNT", amount.toPlainString());
        o.put("WEBSITE", "DEFAULT");
        o.put("INDUSTRY_TYPE_ID", "Retail");
        o.put("CALLBACK_URL", callback);
        o.put("CHECKSUMHASH", hash(MID + "|" + order.id + "|" + amount.toPlainString()));
        return o.toString();
    }

    /**
     * The app reports the payment's answer for an order: paid when the gateway's says TXN_SUCCESS, or, for a UPI-app
     * order, when the UPI app's says Status=SUCCESS for this order's txnRef; else failed.
     */
    private static String gatewayCallback(BackendServer.Request r) {
        Order order = orders.get(r.param("ORDER_ID"));
        if (order == null) return failed("No such order " + r.param("ORDER_ID"));
        String response = r.param("RESPONSE");
        if (order.status.equals("PENDING"))
            settle(order, order.id.startsWith("UPI") ? upiPaid(order, response) : response.contains("STATUS=TXN_SUCCESS"));
        if (order.status.equals("SUCCESS")) {
            return status("SUCCESS", "Rs " + order.amount.toPlainString() + " added to the " + order.wallet
                    + " wallet (order " + order.id + ")").toString();
        }
        return failed("Payment failed for order " + order.id);
    }

    /** The UPI app's answer ("...?Status=SUCCESS&txnRef=<order id>&..."): paid for this order. */
    private static boolean upiPaid(Order order, String response) {
        Map<String, String> upi = new LinkedHashMap<>();
        BackendServer.parseForm(response.substring(response.indexOf('?') + 1), upi);
        return "SUCCESS".equalsIgnoreCase(upi.get("Status")) && order.id.equals(upi.get("txnRef"));
    }

    private static String createCustomer(BackendServer.Request r) {
        if (r.user == null) return failed("Invalid API token");
        String custId = r.param("CUST_ID");
        if (!custId.matches("[6-9][0-9]{9}")) return status("463", "Invalid customer mobile number").toString();
        if (!r.param("RESIDENCE_ADDRESS_PINCODE").matches("[1-9][0-9]{5}")) return status("463", "Invalid pincode").toString();
        for (String key : new String[]{"NAME", "RESIDENCE_ADDRESS_LINE", "RESIDENCE_ADDRESS_CITY", "RESIDENCE_ADDRESS_STATE", "RESIDENCE_ADDRESS_DISTRICT", "RESIDENCE_ADDRESS_AREA"}) {
            if (r.param(key).trim().isEmpty()) return status("463", "Missing " + key).toString();
        }
        if (customers.containsKey(custId)) return status("327", "Customer already registered").toString();
        customers.put(custId, new LinkedHashMap<>(r.params));
        return status("00", "Customer " + r.param("NAME") + " registered").toString();
    }

    private static synchronized void settle(Order order, boolean paid) {
        if (order == null || !order.status.equals("PENDING")) return;
        order.status = paid ? "SUCCESS" : "FAILED";
        if (paid) {
            BackendServer.User user = server.users.get(order.username);
            String key = balanceKey(order.wallet);
            user.data.put(key, balance(user, order.wallet).add(order.amount).toPlainString());
        }
    }

    private static String balanceKey(String wallet) {
        return "dmr".equals(wallet) ? HomeEndpoints.DMR_BALANCE : HomeEndpoints.BALANCE;
    }

    private static Order newOrder(String prefix, BackendServer.User user, String wallet, String mode, BigDecimal amount) {
        Order order = new Order(newOrderId(prefix), user.username, wallet, mode, amount);
        orders.put(order.id, order);
        return order;
    }

    private static String newOrderId(String prefix) {
        return prefix + System.currentTimeMillis() % 100000000 + nextOrder.getAndIncrement();
    }

    private static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            return amount.signum() > 0 ? amount : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JSONObject status(String statuscode, String status) {
        JSONObject o = new JSONObject();
        try {
            o.put("statuscode", statuscode);
            o.put("status", status);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static String failed(String status) {
        return status("FAILED", status).toString();
    }

    private static String hash(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest((text + "|" + SECRET).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** A small black-and-white image drawn from the order id (a stand-in for the QR code of the order). */
    private static byte[] qrImage(String orderId) throws Exception {
        BufferedImage img = new BufferedImage(21, 21, BufferedImage.TYPE_BYTE_BINARY);
        int h = orderId.hashCode();
        for (int y = 0; y < 21; y++) {
            for (int x = 0; x < 21; x++) {
                h = h * 31 + x * 7 + y;
                img.setRGB(x, y, (h & 4) == 0 ? 0xFFFFFF : 0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
