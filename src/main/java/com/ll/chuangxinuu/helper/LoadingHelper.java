/*
 * Keeps at most one non-cancelable progress dialog in a static field. showLoading first dismisses
 * any earlier one, and dismissLoading clears the field, so calling it again does nothing.
 */
package com.ll.chuangxinuu.helper;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One modal progress dialog at a time.
 */
public class LoadingHelper {
    private static ProgressDialog dialog;

    public static void showLoading(Context context) {
        dismissLoading();
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismissLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
