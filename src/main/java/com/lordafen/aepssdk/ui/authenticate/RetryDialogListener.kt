package com.lordafen.aepssdk.ui.authenticate

import android.app.Activity
import com.lordafen.aepssdk.ui.action.ResponseDisplayDialog

/** After a failed 2FA call: OK leaves the screen open for another device pick, a negative button closes it. */
internal class RetryDialogListener(private val activity: Activity) : ResponseDisplayDialog.Listener {

    override fun onShown(dialog: ResponseDisplayDialog) {}

    override fun onPositive(dialog: ResponseDisplayDialog) {}

    override fun onNegative(dialog: ResponseDisplayDialog) = activity.finish()
}
