/*
 * Intent actions, codes and extra keys shared by the AEPS screens.
 */
package com.lordafen.aepssdk.util

object Constants {
    const val CUSTOM_ACTION_INFO_FINGERPRINT = "in.gov.uidai.rdservice.fp.INFO"
    const val CUSTOM_ACTION_CAPTURE_FINGERPRINT = "in.gov.uidai.rdservice.fp.CAPTURE"
    const val AUTH_TXN_REQUEST = 1201

    /**
     * Intent extra keys: DisplayMessageListener reads AUTH_2FA_TYPE and returns TXN_AUTH_STATUS
     * and TXN_2FA_ID in its result.
     */
    object INTENTS {
        const val AUTH_SP_KEY = "AUTH_SP_KEY"
        const val AUTH_2FA_TYPE = "AUTH_2FA_TYPE"
        const val AUTH_BANK_IIN = "AUTH_BANK_IIN"
        const val AUTH_ENABLE_SP_KEY_SELECTION = "AUTH_ENABLE_SP_KEY_SELECTION"
        const val TXN_AUTH_STATUS = "TXN_AUTH_STATUS"
        const val TXN_2FA_ID = "TXN_2FA_ID"
    }
}
