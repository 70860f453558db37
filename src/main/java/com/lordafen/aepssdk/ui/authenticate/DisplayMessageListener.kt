package com.lordafen.aepssdk.ui.authenticate

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.lordafen.aepssdk.ui.action.ResponseDisplayDialog
import com.lordafen.aepssdk.ui.common.LoadingDialog
import com.lordafen.aepssdk.util.Constants
import org.json.JSONObject

/**
 * Closes the loading dialog once the 2FA answer shows, then returns the 2FA result to the caller
 * (TXN_AUTH_STATUS = the answer's statuscode, TXN_2FA_ID) and closes the screen: on a button, or,
 * for TXN (a dialog without buttons), after a short pause.
 */
internal class DisplayMessageListener(
    private val activity: Activity,
    private val loadingDialog: LoadingDialog,
    private val txnId2fa: String,
    private val jsonResponse: JSONObject
) : ResponseDisplayDialog.Listener {

    override fun onShown(dialog: ResponseDisplayDialog) {
        loadingDialog.dismiss()
        if (activity.intent.getStringExtra(Constants.INTENTS.AUTH_2FA_TYPE) == "TXN") {
            Handler(Looper.getMainLooper()).postDelayed({ goBack() }, 2000)
        }
    }

    override fun onPositive(dialog: ResponseDisplayDialog) = goBack()

    override fun onNegative(dialog: ResponseDisplayDialog) = goBack()

    private fun goBack() {
        val intent = Intent()
        intent.putExtra(Constants.INTENTS.TXN_AUTH_STATUS, jsonResponse.optString("statuscode"))
        intent.putExtra(Constants.INTENTS.TXN_2FA_ID, txnId2fa)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }
}
