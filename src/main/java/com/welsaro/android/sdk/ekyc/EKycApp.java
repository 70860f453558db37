package com.welsaro.android.sdk.ekyc;

/**
 * Holds the config of the running eKYC screen. EKycActivity.launch stores it here before the
 * activity starts, and the screen reads it back from here.
 */
public class EKycApp {

    public static EKycApp instance = new EKycApp();

    private EKycConfig eKycConfig;

    public static EKycApp getInstance() {
        return instance;
    }

    public EKycConfig getEKycConfig() {
        return eKycConfig;
    }

    public void setEKycConfig(EKycConfig eKycConfig) {
        this.eKycConfig = eKycConfig;
    }
}
