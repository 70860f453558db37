/*
 * Turns the configured menu actions, in their given order, into items carrying only a title
 * string, so a tapped item is identified by that title and not by its MenuAction.
 */
package com.lordafen.aepssdk.data

import android.content.Context
import com.lordafen.aepssdk.R

data class MainMenu(val title: String)

/** Each configured action becomes a menu item titled with the string MainActivity routes by. */
fun convertToMainMenu(context: Context, menus: List<MenuAction>): ArrayList<MainMenu> {
    val list = ArrayList<MainMenu>()
    for (menu in menus) {
        // The when covers every MenuAction without an else, so a new action does not compile until
        // it gets a title here.
        val title = when (menu) {
            MenuAction.CASH_WITHDRAWAL -> R.string.aeps_menu_withdrawal
            MenuAction.AADHAR_PAY -> R.string.aeps_menu_aadhar_pay
            MenuAction.BALANCE_ENQUIRY -> R.string.aeps_menu_enquiry
            MenuAction.MINI_STATEMENT -> R.string.aeps_menu_mini_statement
            MenuAction.EKYC -> R.string.aeps_menu_ekyc
            MenuAction.DAILY_2FA_AEPS -> R.string.aeps_menu_daily_2fa_aeps
            MenuAction.DAILY_2FA_AADHAR_PAY -> R.string.aeps_menu_daily_2fa_aadhar_pay
        }
        list.add(MainMenu(context.getString(title)))
    }
    return list
}
