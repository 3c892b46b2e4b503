/*
 * Shows the app's toasts, a blocking loading dialog, and OK, OK/cancel and list dialogs. Overloads
 * that lack a context or button labels fill them in from the application and from the platform's
 * ok and cancel strings. All OK/cancel calls then meet in one private builder, which passes the
 * pressed button on to a DialogListener.
 */
package com.dalnetix.providerchina.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.ProviderApp;
import com.dalnetix.providerchina.contract.ListDialogItemClickListener;

import java.util.List;

public class DialogUtils {

    /**
     * Told which of the two buttons of an OK/cancel dialog was pressed.
     */
    public interface DialogListener {
        void onOkClick();

        void onCancelClick();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * For callers with no screen at hand.
     */
    public static void showToast(String message) {
        showToast(ProviderApp.getInstance(), message);
    }

    /**
     * A null context (a caller with none at hand) falls back to the application's.
     */
    public static void showServerErrorToast(Context context) {
        Context c = context == null ? ProviderApp.getInstance() : context;
        showToast(c, c.getString(R.string.error_server_unknown));
    }

    /**
     * Creates the loading dialog and shows it.
     */
    public static ProgressDialog getProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Back and outside taps do not close it, so the caller must keep the returned dialog and
        // dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void showOkDialog(Context context, String title, String message) {
        // With a null listener the OK button only closes the dialog.
        showOkDialog(context, title, message, null);
    }

    public static void showOkDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener).show();
    }

    public static void showOkCancelDialog(Context context, String title, String message, DialogListener listener) {
        showOkCancelDialog(context, title, message, context.getString(android.R.string.ok), context.getString(android.R.string.cancel), listener);
    }

    public static void showOkCancelDialog(Context context, String message, String ok, String cancel, DialogListener listener) {
        showOkCancelDialog(context, null, message, ok, cancel, listener);
    }

    private static void showOkCancelDialog(Context context, String title, String message, String ok, String cancel, final DialogListener listener) {
        // The dialog is not cancelable, so it ends only through a button and the listener always
        // hears one of the two. The listener must not be null, because both buttons call it.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(ok, (d, w) -> listener.onOkClick())
                .setNegativeButton(cancel, (d, w) -> listener.onCancelClick()).show();
    }

    public static void showListDialog(Context context, String title, final List<String> items, final ListDialogItemClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title)
                .setItems(items.toArray(new String[0]), (d, which) -> listener.onItemClick(which, items.get(which))).show();
    }
}
