/*
 * The screens a host app can list in the menu or launch directly.
 */
package com.lordafen.aepssdk.data

enum class MenuAction {
    CASH_WITHDRAWAL,
    AADHAR_PAY,
    BALANCE_ENQUIRY,
    MINI_STATEMENT,
    EKYC,
    DAILY_2FA_AEPS,
    DAILY_2FA_AADHAR_PAY
}
