/*
 * Builds an AlertDialog from values kept in the fragment's arguments, which a recreated fragment
 * gets back. The listener is a plain field set after newInstance and is not stored in the
 * arguments, so after recreation the buttons call nothing until setListener runs again.
 */
package com.lordafen.aepssdk.ui.action

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** Shows a server answer. A button whose text is empty is left out. */
class ResponseDisplayDialog : DialogFragment() {

    interface Listener {
        fun onShown(dialog: ResponseDisplayDialog)
        fun onPositive(dialog: ResponseDisplayDialog)
        fun onNegative(dialog: ResponseDisplayDialog)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    companion object {
        fun newInstance(
            message: String,
            cancelable: Boolean = true,
            btnPositive: String = "OK",
            btnNegative: String = "",
            extraMsg: String = ""
        ) = ResponseDisplayDialog().apply {
            arguments = Bundle().apply {
                putString("message", message)
                putString("btnPositive", btnPositive)
                putString("btnNegative", btnNegative)
                putString("extraMsg", extraMsg)
            }
            // Set on the fragment, not the dialog, so back presses and outside taps follow it.
            isCancelable = cancelable
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val extraMsg = args.getString("extraMsg").orEmpty()
        val builder = AlertDialog.Builder(requireContext())
            .setMessage(args.getString("message") + if (extraMsg.isEmpty()) "" else "\n\n$extraMsg")
        val positive = args.getString("btnPositive").orEmpty()
        val negative = args.getString("btnNegative").orEmpty()
        if (positive.isNotEmpty()) builder.setPositiveButton(positive) { _, _ -> listener?.onPositive(this) }
        if (negative.isNotEmpty()) builder.setNegativeButton(negative) { _, _ -> listener?.onNegative(this) }
        return builder.create().also { it.setOnShowListener { listener?.onShown(this) } }
    }
}
