package com.valnelor.earphonesetup.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * The older dialogs: a tip with one OK button, and a question with OK and cancel; both close on
 * any button.
 */
public class DialogUtils {

    public interface CommonDialogListener {
        void onOk();

        void onCancel();
    }

    public static Dialog createSimpleDialog(Context context, String title, String msg, CommonDialogListener listener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (listener != null) listener.onOk();
                }).create();
    }

    public static Dialog createCommonDialog(Context context, String title, String msg, CommonDialogListener listener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, (d, w) -> listener.onOk())
                .setNegativeButton(android.R.string.cancel, (d, w) -> listener.onCancel()).create();
    }
}
