package com.welsaro.android.sdk.ekyc;

/** One RD service of the host's device list (a JSON array of these): its name, app package and PID options. */
public class EKycDevice {
    public String name = "";
    public String rdservicepackage;
    public String requestekyc;
}
