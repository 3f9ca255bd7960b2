/*
 * Builds its AlertDialog in onCreateDialog from the ints that newInstance stores, so a recreated
 * fragment rebuilds the same texts and theme. The callback lives only in a field. A recreated
 * instance therefore has no callback until setCallback is called on it again.
 */
package com.zendavex.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Message dialog with a positive button and a cancel button. The message, the positive button's
 * text and the dialog theme are kept in the arguments, the callback only in the instance.
 */
public class PermissionDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE_TEXT = "positive_text";
    private static final String ARG_STYLE = "style";

    private DialogCallback callback;

    /**
     * All three values are resource ids, not text. styleRes is passed to the AlertDialog builder
     * as its theme.
     */
    public static PermissionDialog newInstance(int messageRes, int positiveTextRes, int styleRes) {
        PermissionDialog dialog = new PermissionDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, messageRes);
        args.putInt(ARG_POSITIVE_TEXT, positiveTextRes);
        args.putInt(ARG_STYLE, styleRes);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Both button handlers pass the fragment, not the platform dialog d, so a receiver can
        // call dismiss on the DialogFragment itself.
        return new AlertDialog.Builder(getActivity(), args.getInt(ARG_STYLE))
                .setMessage(args.getInt(ARG_MESSAGE))
                .setPositiveButton(args.getInt(ARG_POSITIVE_TEXT), (d, which) -> callback.onPositive(this))
                .setNegativeButton(android.R.string.cancel, (d, which) -> callback.onNegative(this))
                .create();
    }
}
