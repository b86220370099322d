/*
 * Builds AlertDialogs whose buttons do not close the dialog on their own. Each button gets a null
 * listener when the dialog is built, and bind replaces its click handler once the dialog is shown,
 * so the callback's return value decides whether the dialog closes. The short message overload is
 * cancelable by back and by touching outside. The input dialog passes the trimmed text to onOk,
 * and its cancel button always closes it.
 */
package com.valnelor.earphonesetup.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

/**
 * The app's dialogs: a message with up to two buttons, and a one-line input. A button whose text
 * is null or empty is not shown; the dialog closes when the button's listener returns true.
 */
public class DialogUtilsV2 {

    public interface CommonDialogListener {
        /**
         * Return true to close the dialog, or false to keep it open, e.g. to keep the dialog up
         * after a failed check.
         */
        boolean onOk();

        boolean onCancel();
    }

    public interface CommonInputListener {
        void onCancel();

        /**
         * Gets the text with leading and trailing spaces trimmed, so an empty field gives ""; true
         * closes the dialog.
         */
        boolean onOk(String inputValue);
    }

    public static Dialog createMessageDialog(Context context, String title, String msg, String okText,
                                             String cancelText, CommonDialogListener listener) {
        return createMessageDialog(context, title, msg, okText, cancelText, true, true, listener);
    }

    public static Dialog createMessageDialog(Context context, String title, String msg, String okText,
                                             String cancelText, boolean cancelable, boolean cancelOnTouchOutside,
                                             CommonDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable);
        if (!TextUtils.isEmpty(msg)) builder.setMessage(msg);
        if (!TextUtils.isEmpty(okText)) builder.setPositiveButton(okText, null);
        if (!TextUtils.isEmpty(cancelText)) builder.setNegativeButton(cancelText, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // The buttons exist only after the dialog is shown, so the handlers are attached here; a
        // listener set on the builder would close the dialog on every click.
        dialog.setOnShowListener(d -> {
            // Without a listener, each button simply closes the dialog.
            bind(dialog, DialogInterface.BUTTON_POSITIVE, () -> listener == null || listener.onOk());
            bind(dialog, DialogInterface.BUTTON_NEGATIVE, () -> listener == null || listener.onCancel());
        });
        return dialog;
    }

    public static Dialog createInputDialog(Context context, String title, String hint, String okText,
                                           String cancelText, boolean cancelable, boolean cancelOnTouchOutside,
                                           CommonInputListener listener) {
        EditText input = new EditText(context);
        input.setHint(hint);
        input.setSingleLine();
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(input)
                .setCancelable(cancelable).setPositiveButton(okText, null).setNegativeButton(cancelText, null).create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setOnShowListener(d -> {
            bind(dialog, DialogInterface.BUTTON_POSITIVE, () -> listener.onOk(input.getText().toString().trim()));
            bind(dialog, DialogInterface.BUTTON_NEGATIVE, () -> {
                listener.onCancel();
                return true;
            });
        });
        return dialog;
    }

    private interface Action {
        boolean run();
    }

    private static void bind(AlertDialog dialog, int which, Action action) {
        // Null for a button that was not added, e.g. when its text was empty.
        Button button = dialog.getButton(which);
        if (button != null) {
            button.setOnClickListener(v -> {
                if (action.run()) dialog.dismiss();
            });
        }
    }
}
