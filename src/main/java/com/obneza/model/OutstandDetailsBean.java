package com.obneza.model;

/**
 * Totals of an outstanding-details answer (filled by Gson from its "data" object).
 */
public class OutstandDetailsBean {

    private String totalamtgiven = "";
    private String totalamtreceived = "";
    private String totalamtoutstanding = "";

    public String getTotalamtgiven() {
        return totalamtgiven;
    }

    public String getTotalamtreceived() {
        return totalamtreceived;
    }

    public String getTotalamtoutstanding() {
        return totalamtoutstanding;
    }
}
