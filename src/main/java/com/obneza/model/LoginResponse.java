/*
 * Read-only model of the stored login JSON. It has no setters, so only Gson's reflection fills it,
 * which means each field name has to match its JSON key exactly.
 */
package com.obneza.model;

/**
 * The login answer as the session keeps it (parsed with Gson from the stored JSON): the fields the
 * screens read through SessionManager.LOGIN_RESPONSE().
 */
public class LoginResponse {
    /**
     * Defaults to "" because Gson builds the object with the no-arg constructor, so an absent key
     * leaves an empty string instead of null.
     */
    private String ipayoutletid = "";
    /**
     * Every flag defaults to false, so each feature stays off unless the stored login JSON carries
     * its key set to true.
     */
    private boolean enableverifications, enablepanverify, enablebankacverify, enableaadhaarverify,
            enableaadhaardemographicverify, enablegstinverify, enablesearchgstinbypan, enablecompanysearch,
            enablecompanyverify, enabledinverify, enabledlverify, enablercverify, enablevoteridverify,
            enableudyogaadhaarverify, enablesearchifsc, enablecardbinverify;

    public String getIpayoutletid() { return ipayoutletid; }
    public boolean isEnableverifications() { return enableverifications; }
    public boolean isEnablepanverify() { return enablepanverify; }
    public boolean isEnablebankacverify() { return enablebankacverify; }
    public boolean isEnableaadhaarverify() { return enableaadhaarverify; }
    public boolean isEnableaadhaardemographicverify() { return enableaadhaardemographicverify; }
    public boolean isEnablegstinverify() { return enablegstinverify; }
    public boolean isEnablesearchgstinbypan() { return enablesearchgstinbypan; }
    public boolean isEnablecompanysearch() { return enablecompanysearch; }
    public boolean isEnablecompanyverify() { return enablecompanyverify; }
    public boolean isEnabledinverify() { return enabledinverify; }
    public boolean isEnabledlverify() { return enabledlverify; }
    public boolean isEnablercverify() { return enablercverify; }
    public boolean isEnablevoteridverify() { return enablevoteridverify; }
    public boolean isEnableudyogaadhaarverify() { return enableudyogaadhaarverify; }
    public boolean isEnablesearchifsc() { return enablesearchifsc; }
    public boolean isEnablecardbinverify() { return enablecardbinverify; }
}
