package com.velritix.ane.AirTWShare.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one "please wait" dialog shown while a request runs.
 */
public class Progressor {

    private static ProgressDialog dialog;

    private Progressor() {}

    public static void show(Context context, String title, String message) {
        dismiss();
        dialog = ProgressDialog.show(context, title, message, true);
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
