/*
 * Shows a message dialog inflated from comm_popw_view and cancels it later. The dialog, its view
 * and the activity it was shown on are kept in static fields that both methods share.
 */
package com.ralderex.dqc.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralderex.dqc.R;
import com.ralderex.dqc.ui.BaseActivity;

/**
 * Holds one progress dialog in static fields. Showing again cancels the earlier one first, so
 * cancel reaches the one on screen.
 */
public class DialogUtil {
    public static Dialog mProgressDialog;
    private static Activity ac;
    public static View view;

    public static void showProgressDialog(Context context, String message) {
        // A null context falls back to the top activity; if that is also null, nothing happens and
        // any earlier dialog stays up.
        if (context == null) {
            context = BaseActivity.GetTopActivity();
        }
        if (context != null) {
            // This runs before ac is reassigned, so the cancel checks the earlier activity rather
            // than the new context.
            cancleProgressDialog();
            view = LayoutInflater.from(context).inflate(R.layout.comm_popw_view, null);
            TextView title_view = (TextView) view.findViewById(R.id.title);
            title_view.setText(message);

            mProgressDialog = new Dialog(context, R.style.DialogStyle);
            mProgressDialog.setContentView(view);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // context must be an Activity; this cast sits outside the try, so any other Context
            // throws.
            ac = (Activity) context;
            // If the activity is finishing, the dialog is built but never shown, and any error
            // from show is swallowed.
            if (!ac.isFinishing()) {
                try {
                    mProgressDialog.show();
                } catch (RuntimeException re) {
                } catch (Exception e) {
                }
            }
        }
    }

    public static void cancleProgressDialog() {
        if (mProgressDialog != null) {
            if (ac != null) {
                // If the stored activity is finishing, the dialog is left alone; mProgressDialog
                // is not cleared, so a later call cancels the same dialog again.
                if (!ac.isFinishing()) {
                    try {
                        mProgressDialog.cancel();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
