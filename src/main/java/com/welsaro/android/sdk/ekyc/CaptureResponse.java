/*
 * Mutable holder of thirteen String fields, each with a getter and setter; every field is null
 * until set, and nothing here parses, checks or converts a value.
 */
package com.welsaro.android.sdk.ekyc;

/** The RD service's CAPTURE answer (PID_DATA) as SplitXML reads it. */
public class CaptureResponse {
    /**
     * Kept as text, so a caller comparing it with a numeric code must parse it first.
     */
    private String errCode;
    private String errInfo;
    private String sessionKey;
    private String ci;
    private String hmac;
    private String piddata;
    /**
     * This field and the six after it carry the same names as DeviceInfo's fields, bar the case of
     * dpID and rdsID, so device attributes can be copied across one by one.
     */
    private String pidDatatype;
    private String dpID;
    private String rdsID;
    private String rdsVer;
    private String dc;
    private String mi;
    private String mc;

    /**
     * Getters return the stored reference, null if never set.
     */
    public String getErrCode() { return errCode; }
    public void setErrCode(String errCode) { this.errCode = errCode; }
    public String getErrInfo() { return errInfo; }
    public void setErrInfo(String errInfo) { this.errInfo = errInfo; }
    public String getSessionKey() { return sessionKey; }
    public void setSessionKey(String sessionKey) { this.sessionKey = sessionKey; }
    public String getCi() { return ci; }
    public void setCi(String ci) { this.ci = ci; }
    public String getHmac() { return hmac; }
    public void setHmac(String hmac) { this.hmac = hmac; }
    public String getPiddata() { return piddata; }
    public void setPiddata(String piddata) { this.piddata = piddata; }
    public String getPidDatatype() { return pidDatatype; }
    public void setPidDatatype(String pidDatatype) { this.pidDatatype = pidDatatype; }
    public String getDpID() { return dpID; }
    public void setDpID(String dpID) { this.dpID = dpID; }
    public String getRdsID() { return rdsID; }
    public void setRdsID(String rdsID) { this.rdsID = rdsID; }
    public String getRdsVer() { return rdsVer; }
    public void setRdsVer(String rdsVer) { this.rdsVer = rdsVer; }
    public String getDc() { return dc; }
    public void setDc(String dc) { this.dc = dc; }
    public String getMi() { return mi; }
    public void setMi(String mi) { this.mi = mi; }
    public String getMc() { return mc; }
    public void setMc(String mc) { this.mc = mc; }
}
