package com.obneza.ipaydmr.utils;

import com.obneza.ipaydmr.model.IPayRegistrationFields;

import java.util.ArrayList;
import java.util.List;

public class IPayConstant {

    /** The two money-transfer services this flow serves: the screen title and its message. */
    public static class DmrService {
        private final String name;
        private final String displaymessage;

        DmrService(String name, String displaymessage) {
            this.name = name;
            this.displaymessage = displaymessage;
        }

        public String getName() { return name; }
        public String getDisplaymessage() { return displaymessage; }
    }

    public static final DmrService IPAYDMR = new DmrService("Money Transfer", "Send money to any bank account in India.");
    public static final DmrService DMRSIX = new DmrService("Money Transfer 6", "Send money to any bank account in India.");

    /** The registration fields of the last remitter details answer (IPayRemitterDetailsRequest). */
    public static List<IPayRegistrationFields> IPAY_REGISTRATIONFIELDS = new ArrayList<>();
}
