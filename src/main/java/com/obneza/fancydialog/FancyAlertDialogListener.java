/*
 * Callback that a dialog button runs just before it dismisses the dialog.
 */
package com.obneza.fancydialog;

public interface FancyAlertDialogListener {
    void OnClick();
}
