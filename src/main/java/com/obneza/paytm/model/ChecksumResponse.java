/*
 * Serializable holder for payment gateway request fields, such as merchant, order and customer
 * ids, amount, callback URL and checksum, so the set can travel between components in an Intent or
 * Bundle. Its only behaviour is plain get and set access.
 */
package com.obneza.paytm.model;

import java.io.Serializable;

public class ChecksumResponse implements Serializable {

	/**
	 * Every field starts as an empty string, so a getter returns null only if a setter was given
	 * null.
	 */
	private String MID = "";
	private String ORDER_ID = "";
	private String CUST_ID = "";
	private String MOBILE_NO = "";
	private String EMAIL = "";
	private String CHANNEL_ID = "";
	private String TXN_AMOUNT = "";
	private String WEBSITE = "";
	private String INDUSTRY_TYPE_ID = "";
	private String CALLBACK_URL = "";
	/**
	 * Holds the checksum exactly as it was set; nothing in this class computes it or checks it
	 * against the other fields.
	 */
	private String CHECKSUMHASH = "";

	public String getMID() {
		return MID;
	}

	public void setMID(String MID) {
		this.MID = MID;
	}

	public String getORDER_ID() {
		return ORDER_ID;
	}

	public void setORDER_ID(String ORDER_ID) {
		this.ORDER_ID = ORDER_ID;
	}

	public String getCUST_ID() {
		return CUST_ID;
	}

	public void setCUST_ID(String CUST_ID) {
		this.CUST_ID = CUST_ID;
	}

	public String getMOBILE_NO() {
		return MOBILE_NO;
	}

	public void setMOBILE_NO(String MOBILE_NO) {
		this.MOBILE_NO = MOBILE_NO;
	}

	public String getEMAIL() {
		return EMAIL;
	}

	public void setEMAIL(String EMAIL) {
		this.EMAIL = EMAIL;
	}

	public String getCHANNEL_ID() {
		return CHANNEL_ID;
	}

	public void setCHANNEL_ID(String CHANNEL_ID) {
		this.CHANNEL_ID = CHANNEL_ID;
	}

	public String getTXN_AMOUNT() {
		return TXN_AMOUNT;
	}

	public void setTXN_AMOUNT(String TXN_AMOUNT) {
		this.TXN_AMOUNT = TXN_AMOUNT;
	}

	public String getWEBSITE() {
		return WEBSITE;
	}

	public void setWEBSITE(String WEBSITE) {
		this.WEBSITE = WEBSITE;
	}

	public String getINDUSTRY_TYPE_ID() {
		return INDUSTRY_TYPE_ID;
	}

	public void setINDUSTRY_TYPE_ID(String INDUSTRY_TYPE_ID) {
		this.INDUSTRY_TYPE_ID = INDUSTRY_TYPE_ID;
	}

	public String getCALLBACK_URL() {
		return CALLBACK_URL;
	}

	public void setCALLBACK_URL(String CALLBACK_URL) {
		this.CALLBACK_URL = CALLBACK_URL;
	}

	public String getCHECKSUMHASH() {
		return CHECKSUMHASH;
	}

	public void setCHECKSUMHASH(String CHECKSUMHASH) {
		this.CHECKSUMHASH = CHECKSUMHASH;
	}
}
