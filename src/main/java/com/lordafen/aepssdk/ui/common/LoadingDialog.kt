/*
 * A message-only dialog that back presses and outside taps cannot close, so callers must dismiss
 * it themselves, as DisplayMessageListener does.
 */
package com.lordafen.aepssdk.ui.common

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class LoadingDialog : DialogFragment() {

    companion object {
        fun newInstance(message: String) = LoadingDialog().apply {
            arguments = Bundle().apply { putString("message", message) }
            isCancelable = false
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setMessage(requireArguments().getString("message")).create()
}
