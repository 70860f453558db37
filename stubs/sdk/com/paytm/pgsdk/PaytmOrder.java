// Stand-in for the payment gateway SDK class com.paytm.pgsdk.PaytmOrder (the SDK is not to be had): holds the order
// the app hands to PaytmPGService, with only the constructor the app calls.
package com.paytm.pgsdk;

public class PaytmOrder {
    final String orderId, mid, txnToken, amount, callbackUrl;

    public PaytmOrder(String orderId, String mid, String txnToken, String amount, String callbackUrl) {
        this.orderId = orderId;
        this.mid = mid;
        this.txnToken = txnToken;
        this.amount = amount;
        this.callbackUrl = callbackUrl;
    }
}
