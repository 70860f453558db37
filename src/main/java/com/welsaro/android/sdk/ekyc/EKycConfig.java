/*
 * Builder writes into a single EKycConfig and build returns that same object; outside this class
 * only the Builder sets fields, and the config exposes only getters. Most builder methods store
 * their argument as given, while deviceList turns JSON text into EKycDevice objects with Gson.
 */
package com.welsaro.android.sdk.ekyc;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** What the host hands to the eKYC screen: its server, the merchant's session and the screen's options. */
public class EKycConfig {

    private String name;
    private String domain;
    private String token;
    private String imei;
    private String fileProvider;
    /**
     * lat and lng stay 0.0 when the builder never sets them.
     */
    private double lat;
    private double lng;
    /**
     * Starts empty and deviceList never stores null, so getDeviceList never returns null.
     */
    private List<EKycDevice> deviceList = new ArrayList<>();
    private boolean isfingpaykycapproved;
    private boolean isfingpayv2kycapproved;
    private EkycTheme ekycTheme;
    /**
     * Boxed, so it can be null where the primitive flags above default to false.
     */
    private Boolean showMatmSerialNumberInput;

    public String getName() {
        return name;
    }

    public String getDomain() {
        return domain;
    }

    public String getToken() {
        return token;
    }

    public String getImei() {
        return imei;
    }

    public String getFileProvider() {
        return fileProvider;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public List<EKycDevice> getDeviceList() {
        return deviceList;
    }

    public boolean getIsfingpaykycapproved() {
        return isfingpaykycapproved;
    }

    public boolean getIsfingpayv2kycapproved() {
        return isfingpayv2kycapproved;
    }

    public EkycTheme getEkycTheme() {
        return ekycTheme;
    }

    public Boolean getShowMatmSerialNumberInput() {
        return showMatmSerialNumberInput;
    }

    public static class Builder {
        /**
         * build returns this instance without copying, so a builder call after build still changes
         * the config already handed out.
         */
        private final EKycConfig config = new EKycConfig();

        public Builder name(String name) {
            config.name = name;
            return this;
        }

        public Builder domain(String domain) {
            config.domain = domain;
            return this;
        }

        public Builder token(String token) {
            config.token = token;
            return this;
        }

        public Builder imei(String imei) {
            config.imei = imei;
            return this;
        }

        public Builder fileProvider(String fileProvider) {
            config.fileProvider = fileProvider;
            return this;
        }

        public Builder lat(double lat) {
            config.lat = lat;
            return this;
        }

        public Builder lng(double lng) {
            config.lng = lng;
            return this;
        }

        /**
         * The device list as the host stores it: a JSON array of {name, rdservicepackage, requestekyc}, or the
         * AEPS settings object that holds it as "aepsdevicelist".
         */
        public Builder deviceList(String deviceListJson) {
            List<EKycDevice> list = null;
            // Null, empty or blank text skips parsing and leaves an empty list.
            if (deviceListJson != null && !deviceListJson.trim().isEmpty()) {
                // Text that is not valid JSON makes parseString throw JsonSyntaxException, which
                // is not caught here.
                JsonElement json = JsonParser.parseString(deviceListJson);
                // An object is unwrapped to its "aepsdevicelist" member; e.g.
                // {"aepsdevicelist":[{...}]} gives the array, and an object without that key gives
                // null, ending in an empty list.
                if (json.isJsonObject()) json = json.getAsJsonObject().get("aepsdevicelist");
                // Gson matches each array element's keys to EKycDevice's field names; keys with no
                // matching field are ignored.
                list = new Gson().fromJson(json, new TypeToken<List<EKycDevice>>() {}.getType());
            }
            config.deviceList = list == null ? new ArrayList<>() : list;
            return this;
        }

        public Builder isfingpaykycapproved(boolean approved) {
            config.isfingpaykycapproved = approved;
            return this;
        }

        public Builder isfingpayv2kycapproved(boolean approved) {
            config.isfingpayv2kycapproved = approved;
            return this;
        }

        public Builder theme(EkycTheme theme) {
            config.ekycTheme = theme;
            return this;
        }

        public EKycConfig build() {
            return config;
        }
    }
}
