/*
 * Wraps one ProgressDialog per activity. It is indeterminate and cannot be cancelled by the user,
 * so the caller must call dismiss once the save ends.
 */
package com.velradex.frame.your.photo.helper;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Modal progress indicator shown while the framed photo is saved.
 */
public class ProgressHelper {
    private final ProgressDialog dialog;

    public ProgressHelper(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Saving...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Dismisses only a dialog that is showing, so extra calls do nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
