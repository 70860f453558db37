package com.obneza.model;

/**
 * One collection made against an outstanding transaction (filled by Gson).
 */
public class AmtCollection {

    private String amtreceived;
    private String timestamp;

    public String getAmtreceived() {
        return amtreceived;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
