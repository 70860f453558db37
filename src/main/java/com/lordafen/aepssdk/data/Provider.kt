/*
 * The values a host app can set as AepsConfiguration.provider.
 */
package com.lordafen.aepssdk.data

enum class Provider {
    PAYSPRINT,
    YESBANK,
    LORDAFEN,
    EKO,
    PAYTM,
    INSTANTPAY,
    FINGPAY
}
