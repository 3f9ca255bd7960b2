/*
 * Two-method callback that PermissionDialog calls from its positive and cancel buttons, passing
 * itself.
 */
package com.zendavex.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Receives the button taps of a dialog. The dialog is passed along so the receiver can dismiss it.
 */
public interface DialogCallback {

    void onPositive(DialogFragment dialog);

    void onNegative(DialogFragment dialog);
}
