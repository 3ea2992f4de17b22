/*
 * Shows a progress dialog the user cannot cancel, and hides it later on request.
 */
package com.peldadex.sdk;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Small UI helpers shared by the SDK's tasks.
 */
public class SDKTools {

    public static ProgressDialog showProgressTip(Context context, String title) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(title);
        // The back key cannot close it; only hideProgressTip or dismiss can.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void hideProgressTip(ProgressDialog dialog) {
        // A null dialog, or one already hidden, is skipped, so hiding twice does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
