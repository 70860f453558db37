/*
 * Read-only model that Gson fills from one element of an outstanding-details "details" array. It
 * has no setters, so reflection is the only way its fields get set.
 */
package com.obneza.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One outstanding transaction of an outstanding-details answer, with its cash denominations and
 * the collections made against it (filled by Gson from the "details" array).
 */
public class DataDetailsBean {

    /**
     * The server's amounts and timestamp, kept as the strings it sent.
     */
    private String tranid, amtgiven, amtpending, amtreceived, denoms, timestamp;
    /**
     * Numeric copies of the three amounts; when a key is absent its value stays 0.
     */
    private int decamtgiven, decamtpending, decamtreceived;
    /**
     * One string per note or coin value of the denominations, as the server sent them.
     */
    private String two_thousand, one_thousand, five_hundred, two_hundred, one_hundred, fifty, twenty, ten, five, two, one;
    /**
     * Starts out empty, so a missing "amtcollection" key yields an empty list instead of null.
     */
    private List<AmtCollection> amtcollection = new ArrayList<>();

    public String getTranid() { return tranid; }
    public String getAmtgiven() { return amtgiven; }
    public String getAmtpending() { return amtpending; }
    public String getAmtreceived() { return amtreceived; }
    public String getDenoms() { return denoms; }
    public String getTimestamp() { return timestamp; }
    public int getDecamtgiven() { return decamtgiven; }
    public int getDecamtpending() { return decamtpending; }
    public int getDecamtreceived() { return decamtreceived; }
    public String getTwo_thousand() { return two_thousand; }
    public String getOne_thousand() { return one_thousand; }
    public String getFive_hundred() { return five_hundred; }
    public String getTwo_hundred() { return two_hundred; }
    public String getOne_hundred() { return one_hundred; }
    public String getFifty() { return fifty; }
    public String getTwenty() { return twenty; }
    public String getTen() { return ten; }
    public String getFive() { return five; }
    public String getTwo() { return two; }
    public String getOne() { return one; }
    public List<AmtCollection> getAmtcollection() { return amtcollection; }
}
