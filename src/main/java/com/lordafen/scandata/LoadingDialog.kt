/*
 * A message-only dialog whose message comes from its arguments, so a recreated fragment shows it
 * again.
 */
package com.lordafen.scandata

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class LoadingDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Set when the dialog is built, so back presses and outside taps cannot close it, and
        // callers must dismiss it.
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setMessage(arguments?.getString(MESSAGE))
            .create()
    }

    companion object {
        private const val MESSAGE = "message"

        fun newInstance(message: String): LoadingDialog = LoadingDialog().apply {
            arguments = Bundle().apply { putString(MESSAGE, message) }
        }
    }
}
