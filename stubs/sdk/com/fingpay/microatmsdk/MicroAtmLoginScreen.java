// Stand-in for the Micro ATM SDK's MicroAtmLoginScreen (the vendor SDK is not to be had; see README "Stand-ins").
// It plays the card-reader device with one test card in it: a plain screen that shows the extras it was given and,
// on "Read card", returns the result extras the calling code reads (TRANS_STATUS, MESSAGE, amounts, RRN, card and
// terminal fields, TRANS_ID) computed from those extras and the card's balance; back returns RESULT_CANCELED.
package com.fingpay.microatmsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MicroAtmLoginScreen extends Activity {

    /** Balance of the card in the reader (one card per process). */
    static double cardBalance = 25000.00;
    private static long nextRrn = 400000000001L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(this);
        info.setText("Micro ATM  TYPE " + in.getIntExtra("TYPE", 0) + "  AMOUNT " + in.getStringExtra("AMOUNT")
                + "  TXN_ID " + in.getStringExtra("TXN_ID"));
        Button read = new Button(this);
        read.setText("Read card");
        read.setOnClickListener(v -> {
            setResult(RESULT_OK, result(in));
            finish();
        });
        root.addView(info);
        root.addView(read);
        setContentView(root);
    }

    static synchronized Intent result(Intent in) {
        int type = in.getIntExtra("TYPE", 0);
        String txnId = in.getStringExtra("TXN_ID");
        double amount = 0;
        String message;
        boolean ok = false;
        if (blank(in.getStringExtra("MERCHANT_USERID")) || blank(in.getStringExtra("SUPER_MERCHANTID"))
                || blank(in.getStringExtra("MERCHANT_PASSWORD"))) {
            message = "Merchant not logged in";
        } else if (blank(txnId)) {
            message = "Invalid transaction id";
        } else if (type == 4) {
            ok = true;
            message = "Balance Enquiry Successful";
        } else if (type == 2) {
            try {
                amount = Double.parseDouble(in.getStringExtra("AMOUNT"));
            } catch (Exception e) {
                amount = 0;
            }
            if (amount <= 0) {
                message = "Invalid amount";
            } else if (amount > cardBalance) {
                message = "Insufficient funds";
            } else {
                cardBalance -= amount;
                ok = true;
                message = "Transaction Successful";
            }
        } else {
            message = "Transaction type not supported";
        }
        Intent out = new Intent();
        out.putExtra("TRANS_STATUS", ok);
        out.putExtra("MESSAGE", message);
        out.putExtra("TRANS_AMOUNT", ok ? amount : 0.0);
        out.putExtra("BALANCE_AMOUNT", cardBalance);
        out.putExtra("RRN", String.valueOf(nextRrn++));
        out.putExtra("TRANS_TYPE", type == 2 ? "CW" : type == 4 ? "BE" : "");
        out.putExtra("TYPE", type);
        out.putExtra("CARD_NAME", "TEST CARDHOLDER");
        out.putExtra("BANK_NAME", "TEST BANK");
        out.putExtra("CARD_TYPE", "DEBIT");
        out.putExtra("TERMINAL_ID", "MATM" + in.getIntExtra("MICROATM_MANUFACTURER", 0));
        out.putExtra("FP_TRANS_ID", "FP" + txnId);
        out.putExtra("TRANS_ID", txnId);
        return out;
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }
}
