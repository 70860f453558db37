// Stand-in for the payment gateway SDK class com.paytm.pgsdk.PaytmPGService (the SDK is not to be had), with only the
// members the app calls. It is BILLING: no payment page, no money. Every transaction answers NOT PAID: the registered
// callback gets onTransactionCancel with STATUS=TXN_FAILURE for the order. Only a test's own call to
// setAnswerPaid(true) makes it answer paid (onTransactionResponse with STATUS=TXN_SUCCESS). Answers arrive on the
// main looper, as the SDK's do after its payment screen closes.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

    private static boolean answerPaid;

    private PaytmOrder order;

    /** For tests only: whether the following transactions answer paid (the default, false, answers not paid). */
    public static synchronized void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /** The second argument (client certificate) is passed as null by the app and is not used. */
    public void initialize(PaytmOrder order, Object clientCertificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final boolean paid;
        synchronized (PaytmPGService.class) {
            paid = answerPaid;
        }
        final Bundle response = new Bundle();
        response.putString("ORDERID", order.orderId);
        response.putString("MID", order.mid);
        response.putString("TXNAMOUNT", order.amount);
        response.putString("STATUS", paid ? "TXN_SUCCESS" : "TXN_FAILURE");
        response.putString("RESPCODE", paid ? "01" : "141");
        response.putString("RESPMSG", paid ? "Txn Success" : "User has not completed transaction.");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.onTransactionResponse(response);
                } else {
                    callback.onTransactionCancel("Transaction cancelled", response);
                }
            }
        });
    }
}
